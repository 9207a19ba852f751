/*
 * Pages through beer detail fragments, starting at the index passed in the launching intent, and
 * shows a checkout button whose state follows the basket total. Adding or removing beers from a
 * page updates the basket manager, the action-bar indicator and the button. The activity
 * subscribes to the application's event bus between onCreate and onDestroy, so basket removals
 * made from the popup menu also re-check the button.
 */
package ua.renlalix.beershop.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.google.common.eventbus.Subscribe;

import ua.renlalix.beershop.R;
import ua.renlalix.beershop.events.ItemRemovedFromBasket;
import ua.renlalix.beershop.models.Bascket;
import ua.renlalix.beershop.ui.adapters.BeerInfoPageAdapter;

public class BeerInfoPagerActivity extends ActivityBase implements BeerInfoPageAdapter.OnButtonListener, View.OnClickListener {
    public static final String SELECTED_INDEX = "SELECTED_INDEX";
    private BeerInfoPageAdapter beerInfoPageAdapter;
    private ViewPager viewPager;
    private Button btnContinue;
    private int selectedIndex;
    /**
     * Mirrors the enabled state last applied by setButtonEnabled.
     */
    private boolean buttonState;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beer_info);
        // The launching intent must carry extras, or getExtras returns null and this line throws;
        // a missing key gives 0, the first page.
        selectedIndex = getIntent().getExtras().getInt(SELECTED_INDEX);
        // btnContinue is created here, so it must run before checkButtonStatus uses it.
        initComponentsUI(savedInstanceState);
        checkButtonStatus();
        // Registration is paired with the unregister in onDestroy; this keeps the bus from holding
        // the activity after it is destroyed.
        beerShopApplication.getEventBus().register(this);
    }

    @Override
    protected void onDestroy() {
        beerShopApplication.getEventBus().unregister(this);
        super.onDestroy();
    }


    @Override
    protected void refreshUserPic() {

    }

    private void checkButtonStatus(){
        // The button is enabled only when the basket total is at least 300. For example, a total
        // of 299.5 shows the disabled minimum-amount text.
        if (beerShopApplication.getBascetManager().getAllAmount() < 300) {
            setButtonEnabled(false);
        }else{
            setButtonEnabled(true);
        }
    }

    private void setButtonEnabled(boolean value){
        if (value){
            btnContinue.setTextColor(beerShopApplication.getResources().getColor(R.color.white));
            btnContinue.setText("Оформить заказ");
            btnContinue.setEnabled(true);
            btnContinue.setTextSize(20f);
        }else{
            btnContinue.setTextColor(beerShopApplication.getResources().getColor(R.color.disable));
            btnContinue.setTextSize(15f);
            btnContinue.setText("Минимальная сумма заказ 300грн.");
            btnContinue.setEnabled(false);
        }
        buttonState = value;
    }

    private void initComponentsUI(Bundle savedInstanceState) {
        viewPager = (ViewPager)findViewById(R.id.pager);
        beerInfoPageAdapter = new BeerInfoPageAdapter(getSupportFragmentManager(), beerShopApplication);
        beerInfoPageAdapter.setOnButtonListener(this);
        viewPager.setAdapter(beerInfoPageAdapter);
        viewPager.setCurrentItem(selectedIndex);
        btnContinue = (Button)findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(this);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The pager's own state is added to the bundle before the base class saves the progress
        // state.
        outState.putParcelable("list_state", viewPager.onSaveInstanceState());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClickHome() {
        onBackPressed();
    }

    @Override
    public void onNetworkResponse(Object o) {
        hideActionBarProgress();
    }

    @Override
    public void onAddBeer(Bascket model) {
        // Each add plays a sound and then refreshes both the action-bar counter and the checkout
        // button from the new total.
        beerShopApplication.getBascetManager().addInBascet(model);
        getSoundsUtil().playAddOrdersSound(this);
        updateBasketIndicator();
        checkButtonStatus();
    }

    @Override
    public void onRemoveBeer(Bascket model) {
        beerShopApplication.getBascetManager().removeOrderFromBascket(model);
        updateBasketIndicator();
        checkButtonStatus();
    }

    @Subscribe
    public void refreshList(ItemRemovedFromBasket event){
        checkButtonStatus();
    }

    @Override
    public void onCreateOrders() {
        Double amt = beerShopApplication.getBascetManager().getAllAmount();
        // Checks in this order: a non-empty basket with 300 or more opens checkout, any total
        // below 300 shows the minimum-amount toast, and only a basket with no entries and a total
        // of at least 300 reaches the missing-order toast.
        if (beerShopApplication.getBascetManager().getBascketList().size() > 0 && amt >= 300) {
            beerShopApplication.getActivityMediator().startOrderActivity();
        }else if (amt < 300){
            showToastAmtMinOrder();
        } else {
            showToastOrderIsMissing();
        }
    }

    @Override
    public void onClick(View v) {
        // Unlike onCreateOrders, this checks for an empty basket first, so an empty basket always
        // gives the missing-order toast.
        if (beerShopApplication.getBascetManager().getBascketList().size() > 0) {
            if (beerShopApplication.getBascetManager().getAllAmount() < 300) {
                showToastAmtMinOrder();
            }else{
                beerShopApplication.getActivityMediator().startOrderActivity();
            }
        } else {
            showToastOrderIsMissing();
        }
    }

    @Override
    public void onRemoveItemFromPopupMenu() {
        super.onRemoveItemFromPopupMenu();
        // Rebuilds the adapter's pages after a popup removal, so quantities shown on the pages
        // match the basket.
        beerInfoPageAdapter.notifyDataSetChanged();
    }


}
