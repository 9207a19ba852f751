/*
 * Shows the delivery-information screen as a single fragment, turns the fragment's home and
 * return-to-menu actions into navigation, and hides the basket indicator.
 */
package ua.renlalix.beershop.ui.activity;

import ua.renlalix.beershop.ui.fragments.AboutDeliverFragment;

public class AboutDeliverActivity extends SingleFragmentActivity<AboutDeliverFragment>
        implements AboutDeliverFragment.OnActionsDeliverFragment {

    @Override
    protected AboutDeliverFragment onCreateFragment() {
        AboutDeliverFragment result = AboutDeliverFragment.newInstance();
        result.setOnActionsDeliverFragment(this);
        // Clearing this flag makes onPrepareOptionsMenu remove the orders menu item, so no basket
        // counter or popup appears on this screen.
        isNeedShowOrderIndicator = false;
        return result;
    }

    @Override
    public void onClickHome() {
        onBackPressed();
    }

    @Override
    public void onNetworkResponse(Object o) {

    }

    @Override
    protected void refreshUserPic() {

    }


    @Override
    public void onClickReturnMainMenu() {
        beerShopApplication.getActivityMediator().startActivityBeerListMenu(this);
    }
}
