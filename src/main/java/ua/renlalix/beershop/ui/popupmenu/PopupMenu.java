/*
 * Builds its whole view in code: a title, a list backed by an OrdersAdapter and an order button,
 * stacked vertically inside a PopupWindow. The popup listens to its adapter's remove buttons and
 * passes removals and the order click on to one OnOperationPopupMenu listener. That listener may
 * be unset, and then both actions only dismiss or redraw.
 */
package ua.renlalix.beershop.ui.popupmenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import ua.renlalix.beershop.models.Bascket;
import ua.renlalix.beershop.ui.adapters.OrdersAdapter;

/**
 * The basket popup under the action bar's basket: a title, one OrdersAdapter row per entry with
 * its remove button, and the order button.
 */
public class PopupMenu implements OrdersAdapter.OnPressButton {

    public interface OnOperationPopupMenu {
        void onClickOrder();

        void onRemoveItemOrder(Bascket order);
    }

    private final PopupWindow popupWindow;
    private final TextView title;
    private final OrdersAdapter ordersAdapter;
    private OnOperationPopupMenu onOperationPopupMenu;

    public PopupMenu(Context context) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(context);
        title.setTextColor(Color.BLACK);
        title.setTextSize(18f);
        content.addView(title);
        ordersAdapter = new OrdersAdapter(context);
        ordersAdapter.setOnPressButton(this);
        ListView listView = new ListView(context);
        listView.setAdapter(ordersAdapter);
        // Height 0 with weight 1 makes the list take the space left between title and button, so
        // the button stays visible however long the basket is.
        content.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        Button orderButton = new Button(context);
        orderButton.setText("Оформить заказ");
        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the listener runs, so the popup is already gone when the order
                // step starts.
                popupWindow.dismiss();
                if (onOperationPopupMenu != null) {
                    onOperationPopupMenu.onClickOrder();
                }
            }
        });
        content.addView(orderButton);
        // Four fifths of the screen wide and half of it high: a 1080 by 1920 screen gives 864 by
        // 960 pixels.
        int width = context.getResources().getDisplayMetrics().widthPixels * 4 / 5;
        int height = context.getResources().getDisplayMetrics().heightPixels / 2;
        // The true argument makes the window focusable, so it takes key input while shown.
        popupWindow = new PopupWindow(content, width, height, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
    }

    public void setHeaderTitle(String headerTitle) {
        title.setText(headerTitle);
    }

    public void show(View anchor) {
        popupWindow.showAsDropDown(anchor);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public void setOnOperationPopupMenu(OnOperationPopupMenu onOperationPopupMenu) {
        this.onOperationPopupMenu = onOperationPopupMenu;
    }

    @Override
    public void onPressRemoveBeerItem(String id, String idPack, Bascket bascket) {
        if (onOperationPopupMenu != null) {
            onOperationPopupMenu.onRemoveItemOrder(bascket);
        }
        // Runs after the listener has had its turn, and also when none is set, so the rows are
        // redrawn from the adapter's current data.
        ordersAdapter.notifyDataSetChanged();
    }
}
