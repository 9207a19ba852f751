/*
 * AsyncTask that POSTs a form-encoded body to a fixed URL on a worker thread. For SEND_ORDER it
 * parses the XML reply into an Order, which onPostExecute later hands to the callback on the main
 * thread. Call setHttpCallBack before execute, because doInBackground reads the callback too.
 */
package ua.renlalix.beershop.network.HttpRequester;

import android.os.AsyncTask;
import android.util.Log;

import org.w3c.dom.Document;

import ua.renlalix.beershop.core.BeerShopApplication;
import ua.renlalix.beershop.models.Order;
import ua.renlalix.beershop.util.XMLParser;

@SuppressWarnings("unused")
public class AsynkTask extends AsyncTask<Object, Object, Object> {

  public static final String URL = "https://shop.example/index.php";

  public static final String TAG = "AsynkTask";

  private String request;

  private BeerShopApplication application;

  private TypeParser typeParser;

  private HTTPCallBack httpCallBack;

  private Order order;

  private boolean isError;

  /**
   * Builds the POST body as message + "=" + request, e.g. "xml" and "<root/>" give "xml=<root/>".
   * The value is appended as passed, so callers supply any encoding it needs.
   */
  public AsynkTask(String message, BeerShopApplication application, String request, TypeParser typeParser) {
    this.application = application;
    this.request = message + "=" + request;
    this.typeParser = typeParser;
  }

  @Override protected Object doInBackground(Object... arg0) {

    try {

      // This is a blocking call, so it runs here on the worker thread, never on the UI thread.
      String responce = Http.Request(URL, "POST", request, "application/x-www-form-urlencoded", true, 9000);

      Log.i(TAG, responce);

      // CONFIRM_ORDER has no case, so order stays null and onPostOk receives null.
      switch (typeParser) {
        case SEND_ORDER:
          order = parcingOrder(responce);
      }

      isError = false;
    } catch (Exception e) {
      e.printStackTrace();
      String message = e.getMessage();

      if (httpCallBack != null) {
        // Runs on the worker thread, unlike onPostOk, so any callback that touches views must post
        // back to the main thread. The message may be null.
        httpCallBack.onError(message);
      }
      isError = true;
    }

    return null;
  }

  /**
   * Reads the text of root's first child as the id and the text of its last child as the amount.
   * For example, "<root><id_order>42</id_order><amt>100</amt></root>" gives id "42" and amt "100".
   * Whitespace nodes directly under root would shift which child is picked. A missing node throws,
   * and doInBackground reports that through onError.
   */
  private Order parcingOrder(String xml) throws Exception {

    Order order = new Order();
    Document doc = XMLParser.stringToDom(xml);
    String id_order = doc.getElementsByTagName("root").item(0).getFirstChild().getChildNodes().item(0).getNodeValue();
    String amt = doc.getElementsByTagName("root").item(0).getLastChild().getChildNodes().item(0).getNodeValue();

    order.setId_order(id_order);
    order.setAmt(amt);

    return order;
  }

  @Override protected void onPostExecute(Object o) {
    super.onPostExecute(o);

    if (!isError && httpCallBack != null) {
      httpCallBack.onPostOk(order);
    }
  }

  public void setHttpCallBack(HTTPCallBack httpCallBack) {
    this.httpCallBack = httpCallBack;
  }

  public enum TypeParser {
    SEND_ORDER,
    CONFIRM_ORDER
  }
}
