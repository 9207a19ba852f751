/*
 * Shows the lines of a check, each with volume, name and line total, taken from the InfoCheck list
 * given to the constructor. The adapter keeps that list itself and reads it on every count and
 * item call.
 */
package ua.renlalix.beershop.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ua.renlalix.beershop.R;
import ua.renlalix.beershop.models.InfoCheck;

public class ItemCheckAdapter extends BaseAdapter

{

    private Context context;
    private LayoutInflater layoutInflater;

    /**
     * Starts empty so a null list passed to the constructor gives zero rows.
     */
    private List<InfoCheck> infoCheckList = new ArrayList<>();

    public ItemCheckAdapter(Context _context, List<InfoCheck> _infoList) {

        this.context = _context;

        // Only a non-null list replaces the empty default; the given list is kept as is, not
        // copied.
        if (_infoList!=null)
            this.infoCheckList = _infoList;

        this.layoutInflater = LayoutInflater.from(_context);
    }

    @Override
    public int getCount() {

        return infoCheckList.size();
    }

    @Override
    public InfoCheck getItem(int i) {

        return infoCheckList.get(i);
    }

    @Override
    public long getItemId(int i) {

        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        final ViewHolder holder ;

        // New row views are inflated and their text views cached in a ViewHolder tag only when
        // there is no view to reuse.
        if (view==null)
        {holder = new ViewHolder();

            view = layoutInflater.inflate(R.layout.item_infocheck, viewGroup,false);
            holder.tvAmt = (TextView) view.findViewById(R.id.tvAmt);
            holder.tvName = (TextView) view.findViewById(R.id.tvName);
            holder.tvVolume = (TextView) view.findViewById(R.id.tvVolume);

            view.setTag(holder);

        }else
        { holder = (ViewHolder) view.getTag();}

        InfoCheck item = getItem(position);
        // All three fields are set on every bind, so a recycled row shows nothing from its earlier
        // item.
        holder.tvVolume.setText(item.getVolume());
        holder.tvName.setText(item.getName());
        // Line total is the unit amount times the count. The amount is parsed as a double and
        // throws if it isn't numeric. Example: "12.5" and count 4 give "50.00 грн.".
        holder.tvAmt.setText(String.format("%.2f грн.", Double.parseDouble(item.getAmt())*item.getCount()));

        return view;
    }

    public class ViewHolder
    {
        private TextView tvVolume;
        private TextView tvName;
        private TextView tvAmt;


    }
}
