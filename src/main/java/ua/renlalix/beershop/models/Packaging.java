/*
 * A mutable holder set field by field; its id is matched together with the beer id in the basket.
 * The price is later read by Double.parseDouble, so "25.50" works and "25,50" throws.
 */
package ua.renlalix.beershop.models;

import java.io.Serializable;

/**
 * One packaging of a beer: its id, price and volume, kept as the strings received.
 */
public class Packaging implements Serializable {
	private String id;
	private String price;
	private String volume;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getVolume() {
		return volume;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}
}
