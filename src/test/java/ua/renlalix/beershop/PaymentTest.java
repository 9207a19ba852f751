package ua.renlalix.beershop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ua.renlalix.beershop.CheckoutTest.addressStep;
import static ua.renlalix.beershop.CheckoutTest.awaitResult;
import static ua.renlalix.beershop.CheckoutTest.basketOf300;
import static ua.renlalix.beershop.CheckoutTest.dialog;
import static ua.renlalix.beershop.CheckoutTest.lastOrder;
import static ua.renlalix.beershop.CheckoutTest.screen;
import static ua.renlalix.beershop.StartApp.text;
import static ua.renlalix.beershop.TestSupport.click;
import static ua.renlalix.beershop.TestSupport.toast;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import android.app.Instrumentation;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubserver.PayServer;
import stubserver.StubServers;
import ua.renlalix.beershop.core.BeerShopApplication;
import ua.renlalix.beershop.models.Bascket;
import ua.renlalix.beershop.models.BeerItem;
import ua.renlalix.beershop.ui.activity.OrderDateStep;
import ua.renlalix.beershop.ui.activity.SettingsActivity;
import ua.renlalix.beershop.ui.dialogs.CardListDialog;
import ua.renlalix.beershop.ui.dialogs.TwoButtonDialog;
import ua.renlalix.onetouchpay.Api;
import ua.renlalix.onetouchpay.Card;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    @Before
    public void unpaidService() {
        StubServers.start();
        PayServer.reset();
        // The payment client is a process-wide singleton: each test's process starts without one.
        ReflectionHelpers.setStaticField(Api.class, "mInstance", null);
    }

    private static View awaitDialog(FragmentActivity activity, String message) {
        StartApp.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(TwoButtonDialog.class.getName()) != null);
        View dialog = dialog(activity);
        assertEquals(message, text(dialog, R.id.message));
        return dialog;
    }

    @Test
    public void unpaidCardShowsPayErrorAndCashSendsTheOrderUnpaid() {
        BeerShopApplication app = basketOf300();
        OrderDateStep date = addressStep(app, R.id.cardBTN);
        assertEquals("Оплатить", text(screen(date), R.id.next));
        click(screen(date), R.id.next);
        click(awaitDialog(date, "Ошибка оплаты"), R.id.no_btn);
        awaitResult(app);
        assertEquals("0", lastOrder().ispay());
        assertFalse(app.getResult().isUseCard());
        assertTrue(PayServer.payments().isEmpty());
    }

    @Test
    public void paidCardSendsThePaidOrderWithKyivDelivery() {
        PayServer.acceptPayments(true);
        BeerShopApplication app = basketOf300();
        BeerItem beer = app.getBeersDataManager().getBeerItem(0);
        Bascket bottle = new Bascket();
        bottle.setDataFromBeerItem(beer);
        bottle.setDataFromPackage(beer.getPackage(0));
        app.getBascetManager().addInBascet(bottle);
        click(screen(addressStep(app, R.id.cardBTN)), R.id.next);
        awaitResult(app);
        assertEquals("1", lastOrder().ispay());
        assertEquals("[375.0]", PayServer.payments().toString());
    }

    @Test
    public void otherCardBrowsesAndPaypbLinksPayAgainOrOfferCash() {
        BeerShopApplication app = basketOf300();
        OrderDateStep date = addressStep(app, R.id.cardBTN);
        click(screen(date), R.id.next);
        click(awaitDialog(date, "Ошибка оплаты"), R.id.ok_btn);
        StartApp.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Uri browse = shadowOf(app).getNextStartedActivity().getData();
        assertEquals("pay-browse.example", browse.getHost());
        assertEquals("/addcard", browse.getPath());
        assertTrue(browse.getQueryParameter("signature").length() > 0);
        new Instrumentation().callActivityOnPause(date);

        PayServer.acceptPayments(true);
        Robolectric.buildActivity(OrderDateStep.class, new Intent(Intent.ACTION_VIEW, Uri.parse("paypb://Success"))).setup();
        awaitResult(app);
        assertEquals("1", lastOrder().ispay());
        assertEquals("[330.0]", PayServer.payments().toString());

        OrderDateStep failed = Robolectric.buildActivity(OrderDateStep.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("paypb://fail"))).setup().get();
        click(awaitDialog(failed, "Ошибка привязки карты"), R.id.no_btn);
        awaitResult(app);
        assertEquals("0", lastOrder().ispay());
    }

    private static ListView awaitCards(SettingsActivity settings, int count) {
        StartApp.idleUntil(() -> {
            DialogFragment dialog = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag(CardListDialog.class.getName());
            return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()
                    && ((ListView) dialog.getDialog().findViewById(R.id.listView)).getAdapter().getCount() == count;
        });
        DialogFragment dialog = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag(CardListDialog.class.getName());
        return (ListView) dialog.getDialog().findViewById(R.id.listView);
    }

    @Test
    public void settingsListSetDefaultAndDeleteCards() {
        PayServer.addCard("c1", "**** 1111", true);
        PayServer.addCard("c2", "**** 2222", false);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView cards = awaitCards(settings, 2);
        View second = cards.getAdapter().getView(1, null, cards);
        assertEquals("**** 2222", text(second, R.id.name));
        assertEquals(View.INVISIBLE, second.findViewById(R.id.check).getVisibility());

        cards.performItemClick(null, 1, 1);
        click(awaitDialog(settings, "Выберите действие:"), R.id.ok_btn);
        cards = awaitCards(settings, 2);
        assertEquals(View.VISIBLE, cards.getAdapter().getView(1, null, cards).findViewById(R.id.check).getVisibility());
        assertTrue(((BeerShopApplication) settings.getApplication()).getCards().get(1).isDefault);

        cards.performItemClick(null, 0, 0);
        click(awaitDialog(settings, "Выберите действие:"), R.id.no_btn);
        cards = awaitCards(settings, 1);
        assertEquals("c2", PayServer.cards().get(0).id());

        PayServer.answerPlainText(true);
        cards.performItemClick(null, 0, 0);
        click(awaitDialog(settings, "Выберите действие:"), R.id.no_btn);
        StartApp.idleUntil(() -> toast() != null);
        assertEquals("Ошибка платежного сервиса: e_answer_format", toast());
    }

    @Test
    public void apiMapsPlainTextAndRefusedConnection() {
        Api api = Api.getInstance(basketOf300(), SettingsActivity.MERCHANT_ID);
        AtomicReference<Api.ErrorCode> error = new AtomicReference<>();
        Api.GetCardsCallback callback = new Api.GetCardsCallback() {
            @Override
            public void onGetCardsSuccess(Card[] cards) {
            }

            @Override
            public void onGetCardsFailed(Api.ErrorCode errorCode) {
                error.set(errorCode);
            }
        };
        PayServer.answerPlainText(true);
        api.getCards(callback);
        StartApp.idleUntil(() -> error.get() != null);
        assertEquals(Api.ErrorCode.e_answer_format, error.get());

        error.set(null);
        StubServers.stop();
        try {
            api.getCards(callback);
            StartApp.idleUntil(() -> error.get() != null);
            assertEquals(Api.ErrorCode.e_io, error.get());
        } finally {
            StubServers.start();
        }
    }
}
