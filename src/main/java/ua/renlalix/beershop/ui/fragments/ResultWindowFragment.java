/*
 * Shows the outcome of a placed order: a row per checked item, totals with delivery and VAT, the
 * delivery date and address, a phone link, share buttons and the user's photo. newInstance stores
 * the item list in the arguments and keeps the callback in a field. onCreate reads the list back
 * and takes the customer and application from the hosting activity. onCreateView then builds every
 * view through initComponentsUI, which depends on those three fields. Share and phone clicks go
 * through one listener that forwards to the OnActionsResultFragment callback and does nothing
 * while it is null.
 */
package ua.renlalix.beershop.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import java.io.Serializable;
import java.util.List;

import ua.renlalix.beershop.R;
import ua.renlalix.beershop.core.BeerShopApplication;
import ua.renlalix.beershop.models.Customer;
import ua.renlalix.beershop.models.DateModel;
import ua.renlalix.beershop.models.InfoCheck;

public class ResultWindowFragment extends SherlockFragment {

    /**
     * Arguments key under which newInstance stores the item list and onCreate reads it back.
     */
    public static final String LIST_INFO_CHECKS = "LIST_INFO_CHECKS";
    /**
     * List of information checks.
     */
    private List<InfoCheck> infoCheckList;

    /**
     * List container.
     */
    private LinearLayout listContainer;

    /**
     * ID Order
     */
    private TextView idOrder;

    /**
     * Total amount including delivery.
     */
    private TextView allAmt;

    /**
     * VAT amount.
     */
    private TextView nds;

    /**
     * Address text view
     */
    private TextView address;

    /**
     * Contact phone.
     */
    private TextView contactPhone;

    /**
     * Share message.
     */
    private EditText shareMessage;

    /**
     * Twitter button.
     */
    private ImageView twitterBTN;
    private ImageView facebookBTN;

    /**
     * delivery Date.
     */
    private TextView deliveryDate;

    private ImageView vkBTN;

    /**
     * Delivery container.
     */

    private LinearLayout deliveryContainer;

    private ImageView userIcon;

    /**
     * Set in onCreate and used to inflate item rows, load the saved address, start the call and
     * read the order photo.
     */
    private BeerShopApplication application;

    /**
     * Taken from the application in onCreate; supplies the order id and the delivery date.
     */
    private Customer customer;

    /**
     * Root of the inflated layout, kept so initComponentsUI can look up its children.
     */
    private View returnView;

    /**
     * Held only in this field, not in the arguments, so a fragment the system recreates from its
     * default constructor has no callback until setOnActionsResultFragment is called again, and
     * its clicks then do nothing.
     */
    private OnActionsResultFragment onActionsResultFragment;


    /**
     * Use this rather than the constructor, since onCreate expects the list in the arguments.
     */
    public static ResultWindowFragment newInstance(List<InfoCheck> infoCheckList, Customer customer,
                                                   OnActionsResultFragment onActionsResultFragment) {
        ResultWindowFragment resultWindowFragment = new ResultWindowFragment();

        Bundle bundle = new Bundle();
        // The cast throws ClassCastException unless the list's class implements Serializable, as
        // ArrayList does.
        bundle.putSerializable(LIST_INFO_CHECKS, (Serializable) infoCheckList);
        bundle.putSerializable("customer", customer);

        resultWindowFragment.setArguments(bundle);

        resultWindowFragment.setOnActionsResultFragment(onActionsResultFragment);

        return resultWindowFragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is null for a fragment created without newInstance, so this line would
        // throw there.
        infoCheckList = (List<InfoCheck>) getArguments().getSerializable(LIST_INFO_CHECKS);

        customer = ((BeerShopApplication) getActivity().getApplication()).getCustomer();

        application = (BeerShopApplication) getSherlockActivity().getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view itself.
        returnView = inflater.inflate(R.layout.result_fragment, null);
        // Must run after onCreate, because it reads infoCheckList, customer and application.
        initComponentsUI();

        return returnView;
    }

    /**
     * Init components UI.
     */
    private void initComponentsUI() {
        listContainer = (LinearLayout) returnView.findViewById(R.id.list_container);

        double allAmtVal = 0;

        // Each item adds its row and its price times count to the sum. Every amount must parse as
        // a double, because a NumberFormatException here is not caught as it is inside
        // getItemView. Example: "12.50" x 2 and "5" x 1 sum to 30.0, so the total shows 60.00 and
        // the VAT 6.00.
        for (InfoCheck list : infoCheckList) {
            listContainer.addView(getItemView(list));
            allAmtVal += Double.parseDouble(list.getAmt()) * list.getCount();
        }

        idOrder = (TextView) returnView.findViewById(R.id.id_order);
        idOrder.setText(getIdOrderText());

        allAmt = (TextView) returnView.findViewById(R.id.allamt);
        nds = (TextView) returnView.findViewById(R.id.nds);

        // 30.0 is the delivery cost
        allAmt.setText(String.format("%.2f грн.", 30.0 + allAmtVal));

        // VAT is 20% of the item sum and excludes delivery: items worth 100 show "20.00 грн."
        // while the total shows "130.00 грн.".
        double ndsVal = (allAmtVal / 100) * 20;

        // String.format uses the default locale, so the decimal separator may be a comma.
        nds.setText(String.format("%.2f грн.", ndsVal));

        deliveryDate = (TextView) returnView.findViewById(R.id.delivery_date);

        DateModel date = customer.getDate();

        int month = date.month;

        // The month and the minute are zero-padded: day 5, month 3 at 9:05 prints "5.03  9:05".
        deliveryDate.setText(date.date + "." + (month < 10 ? "0" + month : month) + "  " +
                date.hour + ":" + (date.minute < 10 ? "0" + date.minute : date.minute));

        address = (TextView) returnView.findViewById(R.id.address);
        // The address is read again from the application's saved customer, not from the customer
        // field.
        address.setText("По адрессу: " + application.loadCustomer().getAddressCustomer());

        contactPhone = (TextView) returnView.findViewById(R.id.contact_phone);

        // Tapping the phone line starts a call through call(), but only while a callback is set,
        // since the listener checks it first.
        contactPhone.setOnClickListener(clickListener);

        shareMessage = (EditText) returnView.findViewById(R.id.share_mess);

        twitterBTN = (ImageView) returnView.findViewById(R.id.twitter);
        vkBTN = (ImageView) returnView.findViewById(R.id.vk);

        facebookBTN = (ImageView) returnView.findViewById(R.id.face);


        twitterBTN.setOnClickListener(clickListener);
        vkBTN.setOnClickListener(clickListener);
        facebookBTN.setOnClickListener(clickListener);
        // The Google button is looked up inline because no field keeps it.
        returnView.findViewById(R.id.ibGoogle).setOnClickListener(clickListener);

        userIcon = (ImageView) returnView.findViewById(R.id.user_photo);
        // Needs userIcon, which is assigned on the line above.
        refreshUserPic();
    }

    /**
     * Get html string id order.
     */
    private Spanned getIdOrderText() {
        // Only the number and its prefix sit inside the font tag, so Html.fromHtml colors just
        // that part of the sentence.
        String s = "<font color=\"#4a7e2d\">" + "№:" + customer.getOrderID() + "</font>";
        return Html.fromHtml("Ваш заказ " + s + " принят в работу");
    }

    /**
     * Click listener.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A null callback drops every click, including the phone call, which does not itself
            // use the callback.
            if (onActionsResultFragment != null) {
                switch (view.getId()) {
                    case R.id.contact_phone: {
                        call();
                        break;
                    }
                    case R.id.twitter: {
                        // Each share button passes the message as it reads at click time.
                        onActionsResultFragment.onPressBtnShare(SharingType.twitter, shareMessage.getText().toString());
                        break;
                    }
                    case R.id.face: {
                        onActionsResultFragment.onPressBtnShare(SharingType.facebook, shareMessage.getText().toString());
                        break;
                    }
                    case R.id.ibGoogle: {
                        onActionsResultFragment.onPressBtnShare(SharingType.google, shareMessage.getText().toString());
                        break;
                    }
                    case R.id.vk: {
                        onActionsResultFragment.onPressBtnShare(SharingType.VK, shareMessage.getText().toString());
                        break;
                    }
                }
            }
        }
    };

    /**
     * Call to contact phone.
     */
    private void call() {
        // ACTION_CALL dials at once and needs the CALL_PHONE permission; without it startActivity
        // throws SecurityException.
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:+380000000000"));
        // Required because the activity is started from the application context, not from an
        // activity.
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(callIntent);
    }

    private String getNumberString() {
        return null;

    }

    private View getItemView(InfoCheck infoCheck) {

        View itemView = LayoutInflater.from(application).inflate(R.layout.check_item, null, false);

        TextView amt = (TextView) itemView.findViewById(R.id.amt);
        TextView count = (TextView) itemView.findViewById(R.id.count);
        TextView name = (TextView) itemView.findViewById(R.id.name);

        // If the amount does not parse, the exception is printed and the name and count lines stay
        // as inflated, since the amount line is set first.
        try {
            // The row total is the count times the parsed amount, printed as a raw double with no
            // rounding: count 3 at "2.5" shows "7.5 грн.".
            amt.setText(infoCheck.getCount() * Double.parseDouble(infoCheck.getAmt()) + " грн.");
            name.setText(infoCheck.getName());
            count.setText(infoCheck.getCount() + " x " + infoCheck.getAmt() + " грн.");
        } catch (Exception e) {
            e.printStackTrace();
        }


        return itemView;
    }

    public void setOnActionsResultFragment(OnActionsResultFragment onActionsResultFragment) {
        this.onActionsResultFragment = onActionsResultFragment;
    }

    /**
     * Lets the host start a VK share with the current message; it reads shareMessage, so it must
     * be called only after onCreateView.
     */
    public void callVkSharing() {
        if (onActionsResultFragment != null)
            onActionsResultFragment.onPressBtnShare(SharingType.VK, shareMessage.getText().toString());

    }

    public static interface OnActionsResultFragment {
        /**
         * Receives the chosen network and the share text, which may be empty.
         */
        void onPressBtnShare(SharingType sharingType, String message);
    }

    /**
     * Networks a share button can request, passed unchanged to the callback.
     */
    public enum SharingType {
        google,
        twitter,
        facebook,
        VK
    }

    /**
     * The order manager's bitmap wins over its image URI, and with neither set the icon keeps its
     * layout image. The host can call this after the photo changes, once the view exists; any
     * exception is printed and the icon is left as it was.
     */
    public void refreshUserPic() {
        try {
            if (application.getOrderManager().getBitmapPhoto() != null) {
                userIcon.setImageBitmap(application.getOrderManager().getBitmapPhoto());
            } else if (application.getOrderManager().getImageUri() != null)
                userIcon.setImageURI(application.getOrderManager().getImageUri());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
