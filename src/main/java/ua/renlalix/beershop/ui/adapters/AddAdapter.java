/*
 * Lists the packaging options of one beer as rows, each showing volume, unit price, ordered count
 * and line total, with add and remove buttons. The count comes from the application's order
 * counter manager, keyed by the beer id given to the constructor and the packaging id of the row.
 * A button press first calls the OnPressBtnOrders listener with the row position. It then re-reads
 * the count and recomputes the total in that same row, so the row shows whatever the listener
 * changed. With no listener set, presses do nothing.
 */
package ua.renlalix.beershop.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import ua.renlalix.beershop.R;
import ua.renlalix.beershop.core.BeerShopApplication;
import ua.renlalix.beershop.models.Packaging;

public class AddAdapter extends BaseAdapter {

    private Context context;
    private List<Packaging> packagingList;
    private LayoutInflater layoutInflater;
    private OnPressBtnOrders onPressBtnOrders;
    /**
     * Beer id that, paired with each row's packaging id, forms the key for the order counter.
     */
    private String idBeer;
    private BeerShopApplication beerShopApplication;

    public AddAdapter(Context _context, List<Packaging> _items, String _idBeer) {
        this.packagingList = _items;
        this.context = _context;
        this.beerShopApplication = ((BeerShopApplication) context.getApplicationContext());
        this.layoutInflater = LayoutInflater.from(context);
        this.idBeer = _idBeer;
    }

    @Override
    public int getCount() {
        return packagingList.size();
    }

    @Override
    public Packaging getItem(int position) {
        return packagingList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        // Rows are recycled: a new row is inflated and its views cached in a ViewHolder tag only
        // when no old view is passed in.
        if (view == null) {
            holder = new ViewHolder();

            view = layoutInflater.inflate(R.layout.view_add_order, viewGroup, false);
            holder.tvName = (TextView) view.findViewById(R.id.tvName);
            holder.tvAmt = (TextView) view.findViewById(R.id.tvAmt);
            holder.btnAdd = (Button) view.findViewById(R.id.btnAdd);
            holder.btnRemove = (Button) view.findViewById(R.id.btnRemove);
            holder.tvCountOrder = (TextView) view.findViewById(R.id.tvCountOrder);
            holder.tvAmtOrder = (TextView) view.findViewById(R.id.tvAmtOrder);

            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The volume gets the litre suffix only when present, so a null or empty volume gives
        // "Тара - ", and "0.5" gives "Тара - 0.5 л.".
        String volume = "";
        if (getItem(position).getVolume()!=null && getItem(position).getVolume().length()>0)
        {
            volume = getItem(position).getVolume() + " л.";
        }

        // Line total is price times count, both parsed from strings, so a non-numeric value throws
        // here. Example: price "20.5" and count "3" give "61.50 грн".
        Double amtOrder = Double.parseDouble(getItem(position).getPrice())* Integer.parseInt(beerShopApplication.getOrdersCounterManager().getCounterOrder(idBeer, getItem(position).getId()));

        holder.tvAmtOrder.setText(String.format("%.2f грн", amtOrder));
        holder.tvName.setText("Тара - " + volume);
        holder.tvAmt.setText(getItem(position).getPrice() + " грн.");
        holder.tvCountOrder.setText(beerShopApplication.getOrdersCounterManager().getCounterOrder(idBeer, getItem(position).getId()));

        // Listeners are set again on each bind so a recycled row acts on its current position, and
        // the captured holder lets the click refresh this row's own views.
        holder.btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPressBtnOrders !=null)
                {
                    // The listener runs before the re-read so the count and total shown reflect
                    // any change it made.
                    onPressBtnOrders.onPressAdd(position);
                            holder.tvCountOrder.setText(beerShopApplication.getOrdersCounterManager().getCounterOrder(idBeer, getItem(position).getId()));
                            Double amtOrder = Double.parseDouble(getItem(position).getPrice())* Integer.parseInt(beerShopApplication.getOrdersCounterManager().getCounterOrder(idBeer, getItem(position).getId()));
                            holder.tvAmtOrder.setText(String.format("%.2f грн", amtOrder));
                }

            }
        });
        holder.btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (onPressBtnOrders !=null)
                {
                    onPressBtnOrders.onPressRemove(position);
                    holder.tvCountOrder.setText(beerShopApplication.getOrdersCounterManager().getCounterOrder(idBeer, getItem(position).getId()));
                    Double amtOrder = Double.parseDouble(getItem(position).getPrice())* Integer.parseInt(beerShopApplication.getOrdersCounterManager().getCounterOrder(idBeer, getItem(position).getId()));
                    holder.tvAmtOrder.setText(String.format("%.2f грн", amtOrder));
                }
            }
        });

        return view;
    }

    public static class ViewHolder {
        private TextView tvName;
        private TextView tvAmt;
        private Button btnAdd;
        private Button btnRemove;
        private TextView tvCountOrder;
        private TextView tvAmtOrder;

    }

    /**
     * Receives add and remove presses by row position; until one is set the buttons do nothing.
     */
    public void setOnPressBtnOrders(OnPressBtnOrders _onPressBtnOrders) {
        this.onPressBtnOrders = _onPressBtnOrders;
    }

    public interface OnPressBtnOrders {
        void onPressAdd(int _position);

        void onPressRemove(int _position);
    }
}
