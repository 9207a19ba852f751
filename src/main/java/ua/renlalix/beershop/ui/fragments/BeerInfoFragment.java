/*
 * A detail screen for one beer chosen by its position. onCreate looks up the BeerItem and its
 * packaging list from the application's data manager, and onCreateView fills in the labels, the
 * logo image and a list of packages backed by AddAdapter. Add and remove presses from the adapter
 * become new Bascket objects passed to OnButtonListener, and the order button calls
 * onCreateOrders. While the view exists, the fragment is registered on the application's event bus
 * so that ItemRemovedFromBasket events refresh the package list. The list is also refreshed on
 * each resume.
 */
package ua.renlalix.beershop.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.common.eventbus.Subscribe;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import ua.renlalix.beershop.R;
import ua.renlalix.beershop.core.BeerShopApplication;
import ua.renlalix.beershop.events.ItemRemovedFromBasket;
import ua.renlalix.beershop.models.Bascket;
import ua.renlalix.beershop.models.BeerItem;
import ua.renlalix.beershop.models.Packaging;
import ua.renlalix.beershop.ui.adapters.AddAdapter;

public class BeerInfoFragment extends SherlockFragment implements AddAdapter.OnPressBtnOrders, View.OnClickListener {

    public static final String INDEX_POSITION = "INDEX_POSITION";

    private BeerShopApplication application;

    private View returnView;

    private ImageView ivLogo;

    private TextView tvCountry;

    private TextView tvEngName;

    private TextView tvRusName;

    private TextView tvVid;

    private ListView lvPackeges;

    private Button btnCreateOrder;

    private int position;

    private BeerItem beerItem;

    /**
     * This empty list is replaced in onCreate by the beer's own packaging list.
     */
    private List<Packaging> packagingList = new ArrayList<Packaging>();

    private AddAdapter addAdapter;

    private OnButtonListener onButtonListener;

    public static BeerInfoFragment newInstance(int position) {
        BeerInfoFragment beerInfoFragment = new BeerInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(INDEX_POSITION, position);
        beerInfoFragment.setArguments(bundle);
        return beerInfoFragment;
    }

    public interface OnButtonListener {
        void onAddBeer(Bascket bascket);
        void onRemoveBeer(Bascket bascket);
        void onCreateOrders();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (BeerShopApplication) getSherlockActivity().getApplication();
        // The position comes from the arguments set by newInstance and is used as the index passed
        // to getBeerItem.
        position = getArguments().getInt(INDEX_POSITION);

        beerItem = application.getBeersDataManager().getBeerItem(position);

        packagingList = beerItem.getPackagingList();
    }

    /**
     * The event bus calls this for each ItemRemovedFromBasket while the fragment is registered.
     * Registration happens only after initComponentsUI has created addAdapter.
     */
    @Subscribe
    public void refreshList(ItemRemovedFromBasket event){
        addAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        returnView = inflater.inflate(R.layout.fragment_beer_detail_backup, null);
        initComponentsUI();
        // Registration happens after the UI is built and is undone in onDestroyView, so events
        // only arrive while the views and adapter exist.
        application.getEventBus().register(this);
        return returnView;
    }

    @Override
    public void onDestroyView() {
        application.getEventBus().unregister(this);
        super.onDestroyView();
    }

    private void initComponentsUI() {
        ivLogo = (ImageView) returnView.findViewById(R.id.ivLogo);
        // Each optional view is null-checked, so a layout without one of these ids just skips that
        // field. lvPackeges is not checked and must exist.
        if (ivLogo != null) {
            ImageLoader.getInstance().displayImage(beerItem.getImgBigUrl(), ivLogo, application.getOptions());
        }

        tvEngName = (TextView) returnView.findViewById(R.id.tvEngName);
        if (tvEngName != null) {
            tvEngName.setText(beerItem.getName());
        }

        tvRusName = (TextView) returnView.findViewById(R.id.tvRusName);
        if (tvRusName != null) {
            tvRusName.setText(beerItem.getNameRus());
        }

        tvCountry = (TextView) returnView.findViewById(R.id.tvCountry);
        if (tvCountry != null) {
            tvCountry.setText(beerItem.getCountry());
        }

        tvVid = (TextView) returnView.findViewById(R.id.tvVid);
        if (tvVid != null) {

        }

        lvPackeges = (ListView) returnView.findViewById(R.id.lvPackeges);
        // The adapter receives the packaging list and the beer id. This fragment handles its add
        // and remove presses.
        addAdapter = new AddAdapter(application, packagingList, beerItem.getId());
        addAdapter.setOnPressBtnOrders(this);
        lvPackeges.setAdapter(addAdapter);

        btnCreateOrder = (Button) returnView.findViewById(R.id.btnOrder);
        if (btnCreateOrder != null) {
            btnCreateOrder.setOnClickListener(this);
        }
    }

    public void notifyDataAdapter() {
        if (addAdapter != null) {
            addAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPressAdd(int position) {
        if (onButtonListener != null) {
            // A fresh Bascket is built for each press from the beer and the pressed package.
            // Nothing is built when no listener is set.
            Bascket bascket = new Bascket();
            bascket.setDataFromBeerItem(beerItem);
            // This position is the package row index from the adapter, which shadows the beer
            // position field.
            bascket.setDataFromPackage(beerItem.getPackage(position));
            onButtonListener.onAddBeer(bascket);
        }
    }

    @Override
    public void onPressRemove(int position) {
        if (onButtonListener != null) {
            Bascket bascket = new Bascket();
            bascket.setDataFromBeerItem(beerItem);
            bascket.setDataFromPackage(beerItem.getPackage(position));
            onButtonListener.onRemoveBeer(bascket);
        }
    }

    public void setOnButtonListener(OnButtonListener onButtonListener) {
        this.onButtonListener = onButtonListener;
    }

    @Override
    public void onClick(View v) {
        if (onButtonListener != null) {
            onButtonListener.onCreateOrders();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both calls end in notifyDataSetChanged, so the package rows redraw with current data
        // every time the fragment resumes.
        this.notifyDataAdapter();
        this.refreshItems();
    }

    public void refreshItems() {
        if (addAdapter != null) {
            addAdapter.notifyDataSetChanged();
        }
    }
}
