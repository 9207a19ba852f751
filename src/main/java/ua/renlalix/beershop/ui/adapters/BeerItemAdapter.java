/*
 * Shows the beer list as rows of image, name and starting price. Count and items are read from the
 * application's beer data manager on every call rather than kept in the adapter, so the rows
 * follow that shared list. Images load through the ImageLoader singleton with the application's
 * display options.
 */
package ua.renlalix.beershop.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import ua.renlalix.beershop.R;
import ua.renlalix.beershop.core.BeerShopApplication;
import ua.renlalix.beershop.models.BeerItem;

public class BeerItemAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    /**
     * Application object, source of both the data manager and the image display options.
     */
    private BeerShopApplication app;
    private OnItemBeerClickListener onItemBeerClickListener;

    public BeerItemAdapter(Context _context, List<BeerItem> beerItemList)
    {
        this.layoutInflater = LayoutInflater.from(_context);
        this.app = (BeerShopApplication) _context.getApplicationContext();
    }

    @Override
    public int getCount() {
        return app.getBeersDataManager().getBeerItemList().size();
    }

    @Override
    public BeerItem getItem(int position) {
        return app.getBeersDataManager().getBeerItemList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        // A row view is inflated and its views cached in the tag only when the list passes no view
        // to reuse.
        if (view == null)
        {
            holder = new ViewHolder();

            view = layoutInflater.inflate(R.layout.adapter_beer_item, viewGroup, false);
            holder.ivInfo = (ImageView) view.findViewById(R.id.imageView);
            holder.tvName = (TextView) view.findViewById(R.id.tvName);
            holder.tvAmt = (TextView) view.findViewById(R.id.tvAmt);

            view.setTag(holder);

        } else
        {
            holder = (ViewHolder) view.getTag();
        }

        // Called on each bind so a recycled row loads the image of its current item.
        ImageLoader.getInstance().displayImage(getItem(position).getImgUrl(), holder.ivInfo, app.getOptions());
        holder.tvName.setText(getItem(position).getName());

        // The price shown is that of the first packaging, e.g. "35 грн.". A beer with no packaging
        // gets empty text, so a recycled row doesn't keep an old price.
        if (getItem(position).getPackagingList().size()>0)
            holder.tvAmt.setText(getItem(position).getPackage(0).getPrice() + " грн.");
        else
            holder.tvAmt.setText("");

        return view;
    }

    public static class ViewHolder
    {
        private ImageView ivInfo;
        private TextView tvName;
        private TextView tvAmt;
    }

    public void setOnItemBeerClickListener(OnItemBeerClickListener onItemBeerClickListener)
    {
        this.onItemBeerClickListener = onItemBeerClickListener;
    }

    public interface OnItemBeerClickListener
    {
        void onItemBeerClickListener(int position);
    }

}
