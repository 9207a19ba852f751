/*
 * Shows basket entries as rows with image, name, price, count and a remove button. The list is the
 * one the application's basket manager returns when the adapter is built. It isn't fetched again,
 * so the rows change only when that same list object changes. Pressing remove passes the entry's
 * id, pack id and the entry itself to the OnPressButton listener, and with no listener set the
 * press is ignored.
 */
package ua.renlalix.beershop.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import ua.renlalix.beershop.R;
import ua.renlalix.beershop.core.BeerShopApplication;
import ua.renlalix.beershop.models.Bascket;

public class OrdersAdapter extends BaseAdapter {


    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Points at the basket manager's list once the constructor runs.
     */
    private List<Bascket> orderItemList = new ArrayList<>();
    private OnPressButton onPressButton;
    private BeerShopApplication application;


    public OrdersAdapter(Context _context) {

        this.context = _context;
        application = (BeerShopApplication) context.getApplicationContext();
        orderItemList = application.getBascetManager().getBascketList();
        this.layoutInflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return orderItemList.size();
    }

    @Override
    public Bascket getItem(int i) {
        return orderItemList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        final ViewHolder holder;

        // Inflation and view lookup happen only for a new row; recycled rows reuse the holder from
        // the tag.
        if (view==null)
        { holder = new ViewHolder();
            view =layoutInflater.inflate(R.layout.orders_item_adapter,viewGroup,false);
            holder.ivInfo = (ImageView) view.findViewById(R.id.ivLogo);
            holder.tvName = (TextView) view.findViewById(R.id.tvName);
            holder.tvAmt = (TextView) view.findViewById(R.id.tvAmt);
            holder.tvCount = (TextView) view.findViewById(R.id.tvCount);
            holder.btnRemove = (Button) view.findViewById(R.id.btnRemove);

            view.setTag(holder);

        }else
        {
            holder = (ViewHolder) view.getTag();
        }
        // Loaded with the loader's default display options, unlike the beer list, which passes the
        // application's options.
        ImageLoader.getInstance().displayImage(getItem(position).getImgUrl(), holder.ivInfo);

        holder.tvName.setText(getItem(position).getNameRus());

            holder.tvAmt.setText(getItem(position).getPrice() + " грн");

        // The counter is turned into a string, since an int passed straight to setText would be
        // read as a string resource id.
        holder.tvCount.setText(String.valueOf(getItem(position).getCounter()));
        // The click listener is replaced on every bind so a recycled row reports the entry at its
        // current position.
        holder.btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPressButton!=null)
                {

                    onPressButton.onPressRemoveBeerItem(getItem(position).getId(), getItem(position).getIdPack(), getItem(position));

                }
            }
        });

        return view;
    }

    public void setOnPressButton(OnPressButton onPressButton)
    {
        this.onPressButton = onPressButton;
    }


    public static class ViewHolder
    {
        private ImageView ivInfo;
        private TextView tvName;
        private TextView tvAmt;
        private TextView tvCount;
        private Button btnRemove;
    }
    public interface OnPressButton
    {
        void onPressRemoveBeerItem(String id, String idPack, Bascket bascket );
    }
}
