/*
 * Declares an empty class with no fields or methods, so its instances carry no data.
 */
package ua.renlalix.beershop.events;

@SuppressWarnings("unused")
public class ItemRemovedFromBasket {
}
