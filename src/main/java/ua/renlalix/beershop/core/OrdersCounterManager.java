/*
 * Keeps no counts of its own: each call searches the shared basket through findOrder, so the
 * answer is always the basket's current count, returned as text.
 */
package ua.renlalix.beershop.core;

import ua.renlalix.beershop.models.Bascket;

/**
 * Counts of the basket by beer and packaging, read from the basket itself.
 */
public class OrdersCounterManager {

	private final BascketManager bascketManager;

	public OrdersCounterManager(BascketManager bascketManager) {
		this.bascketManager = bascketManager;
	}

	/**
	 * The count as a number string, "0" when the basket has no such entry.
	 */
	public String getCounterOrder(String beerId, String packagingId) {
		Bascket entry = bascketManager.findOrder(beerId, packagingId);
		return entry == null ? "0" : String.valueOf(entry.getCounter());
	}
}
