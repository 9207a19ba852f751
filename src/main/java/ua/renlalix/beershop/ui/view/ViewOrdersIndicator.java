/*
 * Compound view showing a cart image and the basket's order count, inflating its layout into
 * itself. Each constructor takes the BeerShopApplication from the context, inflates, then wires
 * the two child views. The count is read from the basket manager at creation and again on each
 * updateCounter call, and is never cached.
 */
package ua.renlalix.beershop.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ua.renlalix.beershop.R;
import ua.renlalix.beershop.core.BeerShopApplication;

/**
 * Indicator of basket
 */
public class ViewOrdersIndicator extends RelativeLayout {

    /**
     * The inflate call with this as root attaches the layout and returns this view itself.
     */
    private View view;

    private TextView tvCounter;
    private ImageView ivCart;

    private BeerShopApplication beerShopApplication;


    public ViewOrdersIndicator(Context context) {
        super(context);
        // The application context must be a BeerShopApplication, or the cast throws.
        beerShopApplication = (BeerShopApplication) context.getApplicationContext();
        view = inflate(context, R.layout.view_orders_indicator, this);
        initComponentsUI();
    }

    /**
     * Constructor
     */
    public ViewOrdersIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        beerShopApplication = (BeerShopApplication) context.getApplicationContext();
        view = inflate(context, R.layout.view_orders_indicator, this);
        initComponentsUI();
    }

    /**
     * Constructor
     */
    public ViewOrdersIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        beerShopApplication = (BeerShopApplication) context.getApplicationContext();
        view = inflate(context, R.layout.view_orders_indicator, this);
        initComponentsUI();
    }

    /**
     * Setting initial UI.
     */
    private void initComponentsUI() {

        tvCounter = (TextView) view.findViewById(R.id.tvCounter);
        ivCart = (ImageView) view.findViewById(R.id.ivCart);

        // The counter is hidden only here, at creation. updateCounter changes the text but not the
        // visibility, so callers use setVisibilityIndicator to show it again.
        if (beerShopApplication.getBascetManager().getCountOrders() == 0)
            tvCounter.setVisibility(View.INVISIBLE);

    }


    /**
     * Call after the basket changes; it only sets the text, so a zero count still shows "0" if the
     * counter is visible.
     */
    public void updateCounter() {
        tvCounter.setText(String.valueOf(beerShopApplication.getBascetManager().getCountOrders()));
    }

    public void setImgCart(int resID) {
        ivCart.setImageResource(resID);
    }


    /**
     * Takes View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    public void setVisibilityIndicator(int indicator) {
        tvCounter.setVisibility(indicator);
    }


}
