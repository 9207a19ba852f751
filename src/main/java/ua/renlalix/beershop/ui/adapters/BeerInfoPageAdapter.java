/*
 * Pages through beers, one BeerInfoFragment per position, with the page count taken from the
 * application's beer data manager. Each fragment it builds reports add, remove and create-order
 * presses to this adapter. The adapter passes them on to a single outer OnButtonListener, and when
 * none is set the events are dropped.
 */
package ua.renlalix.beershop.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import ua.renlalix.beershop.core.BeerShopApplication;
import ua.renlalix.beershop.models.Bascket;
import ua.renlalix.beershop.ui.fragments.BeerInfoFragment;

public class BeerInfoPageAdapter extends FragmentPagerAdapter implements BeerInfoFragment.OnButtonListener {

    private OnButtonListener onButtonListener;
    private BeerShopApplication application;

    public BeerInfoPageAdapter(FragmentManager _fragmentManager, BeerShopApplication _beerShopApplication) {
        super(_fragmentManager);
        this.application = _beerShopApplication;
    }

    @Override
    public Fragment getItem(int _position) {
        // The fragment gets this adapter as its listener so its button events come back through
        // the forwarding methods below.
        BeerInfoFragment beerInfoFragment = BeerInfoFragment.newInstance(_position);
        beerInfoFragment.setOnButtonListener(this);
        return beerInfoFragment;
    }

    @Override
    public int getCount() {
        // Read from the data manager on every call, so the page count follows the current number
        // of beer brands.
        return application.getBeersDataManager().getSizeBeerBrand();
    }

    @Override
    public void onAddBeer(Bascket model) {
        if (onButtonListener != null) {
            onButtonListener.onAddBeer(model);
        }
    }

    @Override
    public void onRemoveBeer(Bascket model) {
        if (onButtonListener != null) {
            onButtonListener.onRemoveBeer(model);
        }
    }

    @Override
    public void onCreateOrders() {
        if (onButtonListener != null) {
            onButtonListener.onCreateOrders();
        }
    }

    /**
     * Replaces any earlier listener; null turns forwarding off.
     */
    public void setOnButtonListener(OnButtonListener _onButtonListener) {
        this.onButtonListener = _onButtonListener;
    }

    public interface OnButtonListener {
        void onAddBeer(Bascket model);

        void onRemoveBeer(Bascket model);

        void onCreateOrders();
    }

}
