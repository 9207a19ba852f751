/*
 * Lists the three response kinds returned by IResponce.getType.
 */
package ua.renlalix.beershop.network;

@SuppressWarnings({"unused", "InnerClassMayBeStatic"})
public enum TypeResponce {

  BEER_LIST,
  PAY_PRP,
  PAY_CMT
}
