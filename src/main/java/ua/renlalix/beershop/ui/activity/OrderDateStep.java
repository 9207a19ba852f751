/*
 * Final order step: it shows the basket total, lets the user choose a delivery date and time, and
 * then either sends the order as cash-on-delivery or charges a card through the payment Api before
 * sending. onPressBtnContinue checks the order and builds the XML into payResult; payMoney works
 * out the amount to charge; sendOrder hands payResult to OrderSender, whose callback opens the
 * result screen. The activity can be reopened through the paypb scheme after card linking. For
 * that, onPause stores payResult and customer in the application object, and onCreate and
 * cardLinkSuccess/cardLinkFail read them back.
 */
package ua.renlalix.beershop.ui.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;

import ua.renlalix.beershop.R;
import ua.renlalix.beershop.models.Customer;
import ua.renlalix.beershop.models.DateModel;
import ua.renlalix.beershop.models.Order;
import ua.renlalix.beershop.models.PayResult;
import ua.renlalix.beershop.network.payment.OrderSender;
import ua.renlalix.beershop.ui.dialogs.CustomProgressDialog;
import ua.renlalix.beershop.ui.dialogs.TwoButtonDialog;
import ua.renlalix.beershop.util.NetworkUtil;
import ua.renlalix.beershop.util.SettingManager;
import ua.renlalix.onetouchpay.Api;

public class OrderDateStep extends ActivityBase {

    /**
     * Intent scheme checked in onCreate to tell a return from card linking apart from a normal
     * launch.
     */
    public static final String SCHEME = "paypb";

    /**
     * Captured once in onCreate; it seeds the default delivery day and the initial values of both
     * pickers.
     */
    private Calendar calendar;
    /**
     * Holds the chosen day, 1-based month, year, hour and minute. It is copied into customer again
     * before every save or send.
     */
    private DateModel dateModel = new DateModel();
    
    private TextView amt;
    private Button dateBTN;
    private Button timeBtn;
    private Button continueBTN;
    
    private Customer customer;
    /**
     * Set only when no customer extra arrives. onResume then keeps the screen disabled with the
     * progress indicator, because payment or card linking is in progress.
     */
    private boolean needDisable;
    private Order order;
    /**
     * Accumulates card use, Kyiv flag, XML order, amounts and paid state for OrderSender. It is
     * replaced by the application's copy after returning from card linking.
     */
    private PayResult payResult = new PayResult();

    private CustomProgressDialog progressDialog;

    /**
     * Chooses between two modes from the intent: a normal step with a customer extra, or a return
     * or resume without one, where the customer and result come from the application object.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_date_step);
        isNeedShowOrderIndicator = false;
        
        amt = (TextView) findViewById(R.id.amt);
        dateBTN = (Button) findViewById(R.id.date_btn);
        timeBtn = (Button) findViewById(R.id.time_btn);
        continueBTN = (Button) findViewById(R.id.next);
        
        // Shows the basket total with the hryvnia suffix; the same total decides the 300 minimum
        // later.
        amt.setText(beerShopApplication.getBascetManager().getAllAmount() + " грн.");
        
        dateBTN.setOnClickListener(clickListener);
        timeBtn.setOnClickListener(clickListener);
        continueBTN.setOnClickListener(clickListener);
        
        calendar = Calendar.getInstance();
        
        customer = (Customer) getIntent().getSerializableExtra("customer");
        
        // Once settings have been saved, the top area is swapped for the date-only header.
        if (SettingManager.isHaveSettings( OrderDateStep.this )) {
            clearTop();
        }
        
        // With no customer extra, the button always reads as pay, since this path only continues a
        // card payment.
        if(customer == null){
            needDisable = true;
            continueBTN.setText("Оплатить");
            order = beerShopApplication.getOrder();
            
            if(getIntent().getScheme() != null && getIntent().getScheme().equals(SCHEME)){
                customer = beerShopApplication.getCustomer();
                // The date model is restored from the saved customer. initTime then resets day,
                // month and year to the default delivery day, while the hour and minute stay as
                // restored.
                dateModel = customer.getDate();
                initTime();
                // The character right after "paypb://" tells whether card linking succeeded
                if(getIntent().getData().toString().substring(8).startsWith("S") || getIntent().getData().toString().substring(8).startsWith("s")){
                    cardLinkSuccess();
                }else{
                    cardLinkFail();
                }
            }
            
        }else{
            // A fresh customer gets the default delivery day written into it straight away, so a
            // send without touching the picker still carries a date.
            initTime();
            if(customer.isPayWithCard()){
                continueBTN.setText("Оплатить");    
            }else{
                continueBTN.setText("Сделать заказ");
            }
            
        }
    }
    
    /**
     * Runs after onCreate and after every return from another screen, so the enabled state always
     * follows needDisable.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(needDisable){
            showActionBarProgress();
            setActivityEnabled( false );    
        }else{
            hideActionBarProgress();
            setActivityEnabled( true );
        }
        
    }
    
    /**
     * Everything inside top_container is removed before the date_top_view layout is inflated, so
     * the header is replaced rather than added a second time.
     */
    private void clearTop() {
        LinearLayout lr = (LinearLayout) findViewById( R.id.top_container );
        lr.removeAllViews();
        View v = LayoutInflater.from( this ).inflate( R.layout.date_top_view, null, false );
        lr.addView( v );
    }
    
    private void initTime(){
        // Orders placed from 13:00 on are delivered the next day
        Calendar deliveryDay = (Calendar) calendar.clone();
        if(calendar.get( Calendar.HOUR_OF_DAY ) >= 13){
            deliveryDay.add( Calendar.DAY_OF_MONTH, 1 );
        }
        // Calendar.MONTH is 0-based, hence the +1. For example, day 9 with MONTH 2 is shown as
        // 09.03 followed by the year.
        dateModel.date = deliveryDay.get( Calendar.DAY_OF_MONTH );
        dateModel.year = deliveryDay.get( Calendar.YEAR );
        dateModel.month = deliveryDay.get( Calendar.MONTH ) + 1;
        
        // customer must be non-null here; both callers set it before calling.
        customer.setDate( dateModel );
        
        String dayStr;
        if(dateModel.date < 10){
            dayStr = "0" + dateModel.date;
        }else{
            dayStr = dateModel.date + "";
        }
        
        String monthStr;
        if(dateModel.month < 10){
            monthStr = "0" + dateModel.month;
        }else{
            monthStr = dateModel.month + "";
        }
        
        dateBTN.setText(dayStr + "." + monthStr + "." + dateModel.year);
        
    }

    @Override
    public void onClickHome() {
    }

    @Override
    public void onNetworkResponse(Object response) {
    }

    /**
     * Marks settings as saved before validation runs, so clearTop takes effect on the next launch
     * even if the minimum-sum check stops the order.
     */
    private void payClicked() {
        SettingManager.setHasSettings( true, OrderDateStep.this );
        customer.setDate( dateModel );
        onPressBtnContinue( customer );
        
    }
    
    private View.OnClickListener clickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.next:
                payClicked();
                break;
            case R.id.date_btn:
                showDateDialog();
                break;
            case R.id.time_btn:
                showTimeDialog();
                break;
            }
            
        }
    };
    
    private void showDateDialog(){
        // The picker opens at the current year and month but at dateModel's day. After a 13:00
        // rollover, that day can belong to the next month.
        DatePickerDialog datePickerDialog = new DatePickerDialog( this, new DatePickerDialog.OnDateSetListener() {
            
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                
                dateModel.year = year;
                // DatePicker reports a 0-based month; the stored month is 1-based to match
                // initTime. For example, index 0 with day 5 is shown as 05.01.
                dateModel.month = monthOfYear + 1;
                dateModel.date = dayOfMonth;
                customer.setDate( dateModel );
                
                String month;
                if(dateModel.month < 10){
                    month = "0" + dateModel.month;
                }else{
                    month = dateModel.month + "";
                }
                
                String day;
                if(dateModel.date < 10){
                    day = "0" + dateModel.date;
                }else{
                    day = dateModel.date + "";
                }
                dateBTN.setText(day + "." + month + "." + year);
            }
        }, calendar.get( Calendar.YEAR ), calendar.get( Calendar.MONTH ), dateModel.date );
        
        datePickerDialog.show();
    }

    private void showTimeDialog(){
        // A 24-hour picker starting at the time captured in calendar. Choosing 9:05 shows "09:05"
        // and stores hour 9, minute 5.
        TimePickerDialog timePickerDialog = new TimePickerDialog( this, new TimePickerDialog.OnTimeSetListener() {
            
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                
                String hourStr;
                if(hourOfDay < 10){
                    hourStr = "0" + hourOfDay;
                }else{
                    hourStr = hourOfDay + "";
                }
                
                String minuteStr;
                if(minute < 10){
                    minuteStr = "0" + minute;
                }else{
                    minuteStr = minute + "";
                }
                
                timeBtn.setText(hourStr + ":" + minuteStr);
                
                dateModel.hour = hourOfDay;
                dateModel.minute = minute;
                customer.setDate( dateModel );
            }
        }, calendar.get( Calendar.HOUR_OF_DAY ), calendar.get( Calendar.MINUTE ), true );
        
        timePickerDialog.show();
    }

    @Override
    protected void refreshUserPic() {
    }
    
    /**
     * Gatekeeper for placing the order. Each early return leaves the screen enabled and nothing
     * saved.
     */
    public void onPressBtnContinue( Customer customer ) {
        // An order below 300 is rejected with a toast; the Kyiv delivery fee in payMoney is
        // calculated from the same threshold.
        if(beerShopApplication.getBascetManager().getAllAmount() < 300){
            Toast.makeText( this, "Минимальная сумма заказа 300 грн.", Toast.LENGTH_LONG ).show();
            return;
        }

        if(!NetworkUtil.isOnline( this )){
            Toast.makeText( this, "Отсутствует интернет", Toast.LENGTH_LONG ).show();
            return;
        }
        
        customer.setDate( dateModel );
        
        // The customer is persisted before the network work starts, so the entered details survive
        // a failed payment or send.
        SettingManager.setHasSettings(true, this);
        SettingManager.saveCustomer(customer, this);
        
        payResult.setIsUseCard( customer.isPayWithCard() );
        
        // The screen stays disabled until OrderSender calls back or a payment dialog moves the
        // flow on.
        showActionBarProgress();
        setActivityEnabled(false);
        
        String city = beerShopApplication.getCity();
        // The Kyiv flag is only ever set true here, never cleared. payMoney uses it to decide
        // whether delivery is charged up front.
        if(city.equalsIgnoreCase("kyiv")){
            payResult.setIsKiev(true);
        }
        
        // The XML order is built from the basket while it is still full; ResultPayActivity clears
        // the basket later.
        String req = beerShopApplication.getBascetManager().getXmlOrder(customer);
        
        payResult.setXmlOrder( req );
        
        // Cash orders skip payment entirely and are sent as unpaid and not by card.
        if(customer.isPayWithCard()){
            payMoney();
        }else{
            payResult.setPaid( false );
            payResult.setIsUseCard( false );
            sendOrder();
        }
    }
    
    /**
     * Also re-entered from cardLinkSuccess and the retry in cardLinkFail, so it disables the
     * screen itself.
     */
    private void payMoney(){
        setActivityEnabled( false );
        showActionBarProgress();
        Double amt = beerShopApplication.getBascetManager().getAllAmount();
        // The stored amount is the basket total before any delivery fee is added.
        payResult.setAmt( amt );
        // Kyiv orders from 300 up to 599.99 pay 30 extra, for example 450 is charged as 480. From
        // 600 delivery is free and 700 stays 700. Outside Kyiv, 450 is charged as 450 and delivery
        // is paid on receipt.
        if(amt >= 300 && payResult.isKiev()){
            if(amt < 600){
                amt += 30;
                payResult.setDeliveryDetails( "Заказ отправлен - доставка 30 грн." );
            }else{
                payResult.setDeliveryDetails( "Заказ отправлен - бесплатная доставка." );
                payResult.setFreeDelivery( true );
            }
        }else if(amt >= 300){
            payResult.setDeliveryDetails( "Заказ отправлен - доставка оплачивается при получении товара." );
        }
        
        final Api payApi = Api.getInstance(this, "YOUR_PAY_APP_ID");
        payApi.pay(String.valueOf(amt), "980", "Оплата товара магазина BeerShop, amt=" + amt, new Api.PayCallback() {
            
            @Override
            public void onPaySuccess() {
                // Only a confirmed payment marks the result as paid before the order is sent.
                payResult.setPaid( true );
                payApi.destroy();
                sendOrder();
            }
            
            @Override
            public Api.PayFailedAction onPayFailedSync(Api.ErrorCode errorCode) {
                // ACTION_ASYNC leaves the reaction to onPayFailedASync below, which shows the
                // choice dialog.
                return Api.PayFailedAction.ACTION_ASYNC;
            }
            
            @Override
            public void onPayFailedASync(Api.ErrorCode errorCode, Api.ASyncFailedActionController controller) {
                onPayFail(controller);            
            }
        });
    }
    
    /**
     * Offers two choices after a failed payment: another card, passed back to the payment
     * controller, or cash, which sends the order unpaid.
     */
    private void onPayFail(final Api.ASyncFailedActionController controller) {
        final TwoButtonDialog twoButtonDialog = TwoButtonDialog.newInstance("Ошибка оплаты", "Другая карта", "Наличные", new TwoButtonDialog.ClickCallback() {
            
            @Override
            public void onOkClicked() {
                controller.actionBrowse();
            }
            
            @Override
            public void onNoClicked() {
                payResult.setPaid( false );
                payResult.setIsUseCard( false );
                sendOrder();
            }
        });
        twoButtonDialog.show(getSupportFragmentManager(), twoButtonDialog.getClass().getName());
    }
    
    /**
     * A null result means the send failed: the user gets a toast and the screen is re-enabled for
     * another try.
     */
    private OrderSender.OrderSenderCallBack orderSenderCallBack = new OrderSender.OrderSenderCallBack() {
        
        @Override
        public void orderCreated(PayResult payResult) {
            if(payResult != null){
                hideActionBarProgress();
                setActivityEnabled(true);
                // The activity's own payResult is what gets stored. The callback argument only
                // supplies the order ID copied into customer for the result screen.
                beerShopApplication.setResult( OrderDateStep.this.payResult );
                customer.setOrderID(payResult.getOrderId());
                Bundle bundle = new Bundle();
                bundle.putSerializable("customer", customer);
                beerShopApplication.getActivityMediator().startActivityResultInfo(bundle);
            }else{
                Toast.makeText( OrderDateStep.this, "Ошибка при отправке заказа, свяжитесь с администрацией" , Toast.LENGTH_LONG ).show();
                hideActionBarProgress();
                setActivityEnabled(true);
            }            
        }
    };
    
    /**
     * A new OrderSender is created on every call, so each retry path sends the current payResult.
     */
    private void sendOrder(){
        OrderSender orderSender = new OrderSender(payResult, orderSenderCallBack);
        orderSender.execute();
    }
    
    /**
     * Restores the result saved in onPause and continues straight to payment.
     */
    private void cardLinkSuccess() {
        payResult = beerShopApplication.getResult();
        payMoney();
    }
    
    /**
     * The application's saved result replaces the field first, so the cash choice sends the order
     * built before card linking.
     */
    private void cardLinkFail() {
        payResult = beerShopApplication.getResult();
        final TwoButtonDialog twoButtonDialog = TwoButtonDialog.newInstance("Ошибка привязки карты", "Другая карта", "Наличные", new TwoButtonDialog.ClickCallback() {
            
            @Override
            public void onOkClicked() {
               // Retrying starts payMoney again with the restored result.
               payMoney(); 
            }
            
            @Override
            public void onNoClicked() {
                payResult.setPaid( false );
                payResult.setIsUseCard( false );
                sendOrder();
            }
        });
        twoButtonDialog.show(getSupportFragmentManager(), twoButtonDialog.getClass().getName());
    }
    
    /**
     * Keeps the current result and customer, with the latest date, in the application object so a
     * relaunch through the scheme can pick them up.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(payResult != null){
            beerShopApplication.setResult( payResult );
        }
        if(customer != null){
            customer.setDate( dateModel );
            beerShopApplication.setCustomer(customer);
        }
    }
    
}
