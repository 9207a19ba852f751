/*
 * Every card change goes through the payment service's Api and, on success, reloads the card list,
 * so each change ends in a fresh CardListDialog. Loading refills the card list kept by
 * BeerShopApplication before the dialog opens, and this activity listens to the dialog for default
 * and delete actions. Any failure hides the progress indicator and shows the error code in a long
 * toast.
 */
package ua.renlalix.beershop.ui.activity;

import android.os.Bundle;

import org.holoeverywhere.widget.Toast;

import java.util.Arrays;

import ua.renlalix.beershop.ui.dialogs.CardListDialog;
import ua.renlalix.onetouchpay.Api;
import ua.renlalix.onetouchpay.Card;

/**
 * Card settings: loads the payment service's cards and lists them in CardListDialog, where one
 * is made the default or deleted.
 */
public class SettingsActivity extends ActivityBase implements CardListDialog.CardActionListener {

    public static final String MERCHANT_ID = "YOUR_PAY_APP_ID";

    private Api payApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isNeedShowOrderIndicator = false;
        payApi = Api.getInstance(this, MERCHANT_ID);
        loadCards();
    }

    private void loadCards() {
        showActionBarProgress();
        payApi.getCards(new Api.GetCardsCallback() {
            @Override
            public void onGetCardsSuccess(Card[] cards) {
                hideActionBarProgress();
                // Refilled in place: the application's card list is final, so it can only be
                // changed, not replaced.
                beerShopApplication.getCards().clear();
                beerShopApplication.getCards().addAll(Arrays.asList(cards));
                showCards();
            }

            @Override
            public void onGetCardsFailed(Api.ErrorCode errorCode) {
                showError(errorCode);
            }
        });
    }

    private void showCards() {
        // The answer can arrive after the screen has begun finishing; in that case no dialog is
        // shown.
        if (!isFinishing()) {
            CardListDialog dialog = CardListDialog.newInstance();
            dialog.setCardActionListener(this);
            dialog.show(getSupportFragmentManager(), CardListDialog.class.getName());
        }
    }

    private void showError(Api.ErrorCode errorCode) {
        // Hidden here because the failure callbacks don't hide it themselves.
        hideActionBarProgress();
        Toast.makeText(this, "Ошибка платежного сервиса: " + errorCode, Toast.LENGTH_LONG).show();
    }

    @Override
    public void setDefaultCard(Card card) {
        // No progress is shown for the change itself; it appears only with the reload that follows
        // success.
        payApi.setDefaultCard(card.id, new Api.SetDefaultCardCallback() {
            @Override
            public void onSetDefaultCardSuccess() {
                loadCards();
            }

            @Override
            public void onSetDefaultCardFailed(Api.ErrorCode errorCode) {
                showError(errorCode);
            }
        });
    }

    @Override
    public void deleteCard(Card card) {
        payApi.deleteCard(card.id, new Api.DeleteCardCallback() {
            @Override
            public void onDeleteCardSuccess() {
                loadCards();
            }

            @Override
            public void onDeleteCardFailed(Api.ErrorCode errorCode) {
                showError(errorCode);
            }
        });
    }

    @Override
    public void onClickHome() {
        // The home button leaves the screen exactly as the back key does.
        onBackPressed();
    }

    @Override
    public void onNetworkResponse(Object o) {
    }

    @Override
    protected void refreshUserPic() {
    }
}
