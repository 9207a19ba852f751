/*
 * Creates an order on the server and then immediately reports its paid status, both in one
 * background task. createAndSendOrder posts the order XML taken from PayResult. parseOrder reads
 * the new order's id and amount from the reply, and confirmOrder posts order_status with those
 * values. The same PayResult, now carrying the order id, goes to the callback; any failure along
 * the way gives the callback null instead.
 */
package ua.renlalix.beershop.network.payment;

import android.os.AsyncTask;

import org.w3c.dom.Document;

import ua.renlalix.beershop.models.Order;
import ua.renlalix.beershop.models.PayOrder;
import ua.renlalix.beershop.models.PayResult;
import ua.renlalix.beershop.network.HttpRequester.Http;
import ua.renlalix.beershop.util.XMLParser;

public class OrderSender extends AsyncTask<Void, Void, PayResult> {
    /**
     * Captured at construction, so changes to payResult's XML after that are not sent.
     */
    private String orderXML;

    public static final String URL = "https://beershop.example/index.php";
    private OrderSenderCallBack callBack;
    private PayResult payResult;

    public OrderSender(PayResult payResult, OrderSenderCallBack callBack) {
        this.orderXML = payResult.getXmlOrder();
        this.callBack = callBack;
        this.payResult = payResult;
    }

    @Override
    protected PayResult doInBackground(Void... params) {
        try {
            Order order = createAndSendOrder();
            confirmOrder(order);
            // The returned object is the same instance passed to the constructor.
            payResult.setOrderId(order.getId_order());
            return payResult;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // null tells the callback that creation or confirmation failed.
        return null;
    }

    private void confirmOrder(Order order) throws Exception {
        PayOrder payOrder = new PayOrder();
        payOrder.setAmt(order.getAmt());
        payOrder.setStatus(payResult.isPaid() ? "1" : "0");
        payOrder.setId_order(order.getId_order());

        // Set before the confirm request, so the caller's PayResult carries the id even if that
        // request then throws and the task returns null.
        payResult.setOrderId(order.getId_order());

        String confirmMessage = "message=order_status&order_status=" + payOrder.getXML();
        String confirmResponse = Http.Request(URL, "POST", confirmMessage,
                "application/x-www-form-urlencoded", true, 9000);

        System.err.println("confirmResponse  = " + confirmResponse);
    }

    private Order createAndSendOrder() throws Exception {
        String getOrderIDReq = "message=order_add&order=" + orderXML;
        String createOrderResponse = Http.Request(URL, "POST", getOrderIDReq,
                "application/x-www-form-urlencoded", true, 9000);

        return parseOrder(createOrderResponse);
    }

    /**
     * Expects a root element whose first child's text is the order id and whose last child's text
     * is the amount; if root has only one child, both values come from it.
     */
    private Order parseOrder(String xmlResponse) throws Exception {
        Order order = new Order();
        Document doc = XMLParser.stringToDom(xmlResponse);

        String id_order = doc.getElementsByTagName("root").item(0).getFirstChild().getChildNodes().item(0).getNodeValue();
        String amt = doc.getElementsByTagName("root").item(0).getLastChild().getChildNodes().item(0).getNodeValue();

        order.setId_order(id_order);
        order.setAmt(amt);

        return order;
    }

    @Override
    protected void onPostExecute(PayResult result) {
        // Runs on the UI thread; a null result means failure, and callBack is called without a
        // null check.
        callBack.orderCreated(result);
    }

    public interface OrderSenderCallBack {
        void orderCreated(PayResult payResult);
    }
}
