/*
 * Shows all beers from the application's data manager in a grid. Tapping a cell passes its grid
 * position to the OnSelectedBeers listener, if one is set. That position is the item's index in
 * getBeerItemList.
 */
package ua.renlalix.beershop.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.actionbarsherlock.app.SherlockFragment;

import ua.renlalix.beershop.R;
import ua.renlalix.beershop.core.BeerShopApplication;
import ua.renlalix.beershop.ui.adapters.BeerItemAdapter;

public class BeerListFragment extends SherlockFragment implements AdapterView.OnItemClickListener, BeerItemAdapter.OnItemBeerClickListener {

    private View returnView;

    private BeerShopApplication app;

    private GridView gvBeers;

    private BeerItemAdapter adapter;

    private BeerListFragment.OnSelectedBeers onSelectedBeers;

    public interface OnSelectedBeers {
        void onSelectedBeers(int position);
    }

    public static BeerListFragment newInstance() {
        return new BeerListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        returnView = inflater.inflate(R.layout.list_beers_fragment, null);
        // The application is fetched before initComponentsUI, which needs it to reach the data
        // manager.
        app = (BeerShopApplication) getSherlockActivity().getApplication();
        initComponentsUI();
        return returnView;
    }

    private void initComponentsUI() {
        gvBeers = (GridView) returnView.findViewById(R.id.gvBeers);
        gvBeers.setOnItemClickListener(this);
        // The adapter is built over the data manager's beer list, and notifyDataGridBeers redraws
        // it.
        adapter = new BeerItemAdapter(getSherlockActivity(), app.getBeersDataManager().getBeerItemList());

        gvBeers.setAdapter(adapter);
    }

    public void setOnSelectedBeers(OnSelectedBeers onSelectedBeers) {
        this.onSelectedBeers = onSelectedBeers;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (onSelectedBeers != null) {
            onSelectedBeers.onSelectedBeers(position);
        }
    }

    @Override
    public void onItemBeerClickListener(int position) {

    }

    /**
     * The adapter is created in onCreateView, so this must only be called after the view exists.
     */
    public void notifyDataGridBeers() {
        adapter.notifyDataSetChanged();
    }
}
