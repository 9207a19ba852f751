/*
 * Receives either the parsed Order on success or an error message on failure.
 */
package ua.renlalix.beershop.network.HttpRequester;

import ua.renlalix.beershop.models.Order;

public interface HTTPCallBack {
  public void onPostOk(Order order);
  public void onError(String message);
}
