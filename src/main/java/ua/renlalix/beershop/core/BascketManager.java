/*
 * Keeps the basket as an ordered list of entries keyed by beer id and packaging id, and derives
 * everything else from it: counts through findOrder, the total, the bottle count, the check lines
 * and the order document. Counts move by one at a time, and an entry exists only while its count
 * is above zero. Entries need a non-null id and packaging id, because findOrder calls equals on
 * them.
 */
package ua.renlalix.beershop.core;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import ua.renlalix.beershop.models.Bascket;
import ua.renlalix.beershop.models.Customer;
import ua.renlalix.beershop.models.DateModel;
import ua.renlalix.beershop.models.InfoCheck;

/**
 * The basket: one entry per beer and packaging with its count. The list object stays the same,
 * so adapters that hold it see every change.
 */
public class BascketManager {

	/**
	 * Insertion order is kept, and both the XML items and the check lines follow it.
	 */
	private final List<Bascket> bascketList = new ArrayList<>();

	public List<Bascket> getBascketList() {
		return bascketList;
	}

	/**
	 * An entry for the same beer and packaging is counted up; otherwise the entry is added with
	 * count 1.
	 */
	public void addInBascet(Bascket order) {
		// A new entry is the passed object itself, so later counting changes the caller's object.
		Bascket entry = findOrder(order.getId(), order.getIdPack());
		if (entry == null) {
			entry = order;
			bascketList.add(entry);
		}
		entry.setCounter(entry.getCounter() + 1);
	}

	/**
	 * Counts the matching entry down and drops it at zero. An order that is not in the basket is
	 * ignored.
	 */
	public void removeOrderFromBascket(Bascket order) {
		Bascket entry = findOrder(order.getId(), order.getIdPack());
		if (entry != null) {
			entry.setCounter(entry.getCounter() - 1);
			// An entry at 1 drops to 0 here and is removed, so no zero or negative count stays in
			// the list.
			if (entry.getCounter() <= 0) {
				bascketList.remove(entry);
			}
		}
	}

	/**
	 * The entry for that beer and packaging, null when the basket has none.
	 */
	public Bascket findOrder(String beerId, String packagingId) {
		for (Bascket entry : bascketList) {
			if (entry.getId().equals(beerId) && entry.getIdPack().equals(packagingId)) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * Sum of price times count over all entries.
	 */
	public Double getAllAmount() {
		double amount = 0;
		for (Bascket entry : bascketList) {
			// With "25.5" at count 2 and "30" at count 1 the sum is 81.0; a price that isn't a
			// number throws NumberFormatException.
			amount += Double.parseDouble(entry.getPrice()) * entry.getCounter();
		}
		return amount;
	}

	/**
	 * How many bottles are ordered, all entries together.
	 */
	public int getCountOrders() {
		int count = 0;
		for (Bascket entry : bascketList) {
			count += entry.getCounter();
		}
		return count;
	}

	/**
	 * A new list, so it outlives clearBascket.
	 */
	public List<InfoCheck> getListInfoCheckData() {
		List<InfoCheck> infoChecks = new ArrayList<>();
		for (Bascket entry : bascketList) {
			// The count is copied as it is now, so later counting doesn't change lines already
			// made.
			infoChecks.add(new InfoCheck(entry.getName(), entry.getVolume(), entry.getPrice(), entry.getCounter()));
		}
		return infoChecks;
	}

	public void clearBascket() {
		bascketList.clear();
	}

	/**
	 * The order as the shop's server takes it, form-encoded for the order field of the request.
	 */
	public String getXmlOrder(Customer customer) {
		StringBuilder xml = new StringBuilder("<order>");
		appendTag(xml, "name", customer.getNameCustomer());
		appendTag(xml, "phone", customer.getTelCustomer());
		appendTag(xml, "city", customer.getCity());
		appendTag(xml, "street", customer.getStreet());
		appendTag(xml, "house", customer.getHouse());
		appendTag(xml, "flat", customer.getFlat());
		DateModel date = customer.getDate();
		if (date != null) {
			appendTag(xml, "date", date.date + "." + date.month + "." + date.year + " " + date.hour + ":" + date.minute);
		}
		appendTag(xml, "card", customer.isPayWithCard() ? "1" : "0");
		xml.append("<items>");
		for (Bascket entry : bascketList) {
			xml.append("<item>");
			appendTag(xml, "id", entry.getId());
			appendTag(xml, "packaging", entry.getIdPack());
			appendTag(xml, "count", String.valueOf(entry.getCounter()));
			xml.append("</item>");
		}
		xml.append("</items></order>");
		try {
			// UTF-8 is a charset every Java platform supports, so the catch only wraps the checked
			// exception; the encoding turns <order> into %3Corder%3E and spaces into +.
			return URLEncoder.encode(xml.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private void appendTag(StringBuilder xml, String tag, String value) {
		// Values are HTML-escaped, so a name with & or < can't break the markup, and null gives an
		// empty tag.
		xml.append('<').append(tag).append('>').append(TextUtils.htmlEncode(value == null ? "" : value))
				.append("</").append(tag).append('>');
	}
}
