/*
 * Serializable customer record with contact details, address parts, an order id, a card-payment
 * flag and an optional delivery DateModel. getAddressCustomer builds a Russian-labelled display
 * string from city, street, house and flat, and appends the delivery date when one is set. The
 * other members are plain accessors and do no validation, so any field may be null until its
 * setter runs.
 */
package ua.renlalix.beershop.models;

import android.text.TextUtils;

import java.io.Serializable;

public class Customer implements Serializable {

	private String telCustomer;

	private String city;

	private String addressCustomer;

	private String nameCustomer;

	private String house;

	private String flat;

	private String street;

	private boolean isFirstBy;

	private String orderID;

	private boolean isPayWithCard;

	/**
	 * Optional delivery time; when null, getAddressCustomer adds no date text.
	 */
	private DateModel date;

	public boolean isPayWithCard() {
		return isPayWithCard;
	}

	public void setPayWithCard(boolean payWithCard) {
		isPayWithCard = payWithCard;
	}

	public String getNameCustomer() {
		return nameCustomer;
	}

	public void setNameCustomer(String nameCustomer) {
		this.nameCustomer = nameCustomer;
	}

	public String getTelCustomer() {
		return telCustomer;
	}

	public void setTelCustomer(String telCustomer) {
		this.telCustomer = telCustomer;
	}

	/**
	 * Each part is added only if it is non-null and non-empty, and each is followed by ", ", so
	 * the result keeps a trailing separator unless a date follows. For example, city "Kyiv",
	 * street null, house "5" and flat "" give "Город Kyiv, Дом 5, ". With no parts and no date the
	 * result is "".
	 */
	public String getAddressCustomer() {
		StringBuilder addressBuilder = new StringBuilder();
		if (!TextUtils.isEmpty(city)) {
			addressBuilder.append("Город ").append(city).append(", ");
		}
		if (!TextUtils.isEmpty(street)) {
			addressBuilder.append("ул. ").append(street).append(", ");
		}
		if (!TextUtils.isEmpty(house)) {
			addressBuilder.append("Дом ").append(house).append(", ");
		}
		if (!TextUtils.isEmpty(flat)) {
			addressBuilder.append("кв. ").append(flat).append(", ");
		}

		if (date != null) {
			addressBuilder.append(getDateStr());
		}
		return addressBuilder.toString();
	}

	/**
	 * Called only when date is non-null. Numbers are printed exactly as stored, with no zero
	 * padding, so hour 9 and minute 5 print as "9:5". Two spaces separate the date from the time.
	 */
	private String getDateStr() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("Дата доставки: ").append(date.date).append(".").append(date.month).append(".")
				.append(date.year);

		stringBuilder.append("  ").append(date.hour).append(":").append(date.minute);
		return stringBuilder.toString();
	}

	public void setAddressCustomer(String addressCustomer) {
		this.addressCustomer = addressCustomer;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getHouse() {
		return house;
	}

	public void setHouse(String house) {
		this.house = house;
	}

	public String getFlat() {
		return flat;
	}

	public void setFlat(String flat) {
		this.flat = flat;
	}

	public boolean isFirstBy() {
		return isFirstBy;
	}

	public void setFirstBy(boolean firstBy) {
		isFirstBy = firstBy;
	}

	public void setDate(DateModel date) {
		this.date = date;
	}

	public DateModel getDate() {
		return date;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public String getOrderID() {
		return orderID;
	}
}
