/*
 * Reports the payment outcome of an order that already exists to the shop server, off the main
 * thread, and tells a callback whether the request went through. doInBackground builds a PayOrder
 * from the order's amount and id with a paid flag, then posts it as the order_status form field.
 * onPostExecute passes true unless an exception was thrown. The server's reply is only printed and
 * never checked.
 */
package ua.renlalix.beershop.network.payment;

import android.os.AsyncTask;

import ua.renlalix.beershop.models.Order;
import ua.renlalix.beershop.models.PayOrder;
import ua.renlalix.beershop.models.PayResult;
import ua.renlalix.beershop.network.HttpRequester.Http;

public class OrderConfirmer extends AsyncTask<Void, Void, Boolean> {
    public static final String URL = "https://beershop.example/index.php";

    private OrderConfirmerCallBack callBack;
    private PayResult result;
    private Order order;

    public OrderConfirmer(PayResult result, OrderConfirmerCallBack callBack, Order order) {
        this.result = result;
        this.callBack = callBack;
        this.order = order;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            confirmOrderID();
        }catch (Exception e) {
            e.printStackTrace();
            // Any failure, whether building the message or sending it, is reported as false.
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean res) {
        // Runs on the UI thread; callBack is called without a null check, so it must be set.
        callBack.orderConfirmed(res);
    }

    public interface OrderConfirmerCallBack {
        void orderConfirmed(boolean result);
    }

    private void confirmOrderID() throws Exception {
        PayOrder payOrder = new PayOrder();
        payOrder.setAmt(order.getAmt());
        // A paid result becomes status "1"; anything else becomes "0".
        payOrder.setStatus(result.isPaid() ? "1" : "0");
        payOrder.setId_order(order.getId_order());

        String confirmMessage = "message=order_status&order_status=" + payOrder.getXML();
        String confirmResponse = Http.Request(URL, "POST", confirmMessage,
                "application/x-www-form-urlencoded", true, 9000);

        // The response text is only logged, so a reply that signals an error still leads to true.
        System.err.println("confirmResponse  = " + confirmResponse);
    }
}
