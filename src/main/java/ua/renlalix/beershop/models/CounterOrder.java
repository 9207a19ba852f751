/*
 * Holds an item id, a packaging id and an integer count, and exposes them through getters only.
 */
package ua.renlalix.beershop.models;

public class CounterOrder {

  private String beerItemId;

  private int counter;

  private String packagingId;

  public String getBeerItemId() {
    return beerItemId;
  }

  public String getPackagingId() {
    return packagingId;
  }

  public int getCounter() {
    return counter;
  }
}
