/*
 * Serializable bean for order details: an order id, address parts, a name, a phone number and an
 * amount, all kept as strings. AsynkTask fills in only the id and the amount from a server reply.
 * No field is validated, so each one stays null until its setter is called.
 */
package ua.renlalix.beershop.models;

import java.io.Serializable;

public class Order implements Serializable {
	private String id_order;
	private String city;
	private String street;
	private String house;
	private String name;
	private String phone;
	private String flat;
	/**
	 * Kept as the text read from the reply, not parsed as a number, so callers must convert it and
	 * handle bad formats themselves.
	 */
	private String amt;

	public String getId_order() {
		return id_order;
	}

	public void setId_order(String id_order) {
		this.id_order = id_order;
	}

	public String getAmt() {
		return amt;
	}

	public void setAmt(String amt) {
		this.amt = amt;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhone() {
		return phone;
	}

	public void setHouse(String house) {
		this.house = house;
	}

	public String getHouse() {
		return house;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getStreet() {
		return street;
	}

	public void setFlat(String flat) {
		this.flat = flat;
	}

	public String getFlat() {
		return flat;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCity() {
		return city;
	}

}
