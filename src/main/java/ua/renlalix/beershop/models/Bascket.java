/*
 * Filled in two steps, setDataFromBeerItem and setDataFromPackage, and both are needed before
 * BascketManager uses it, because matching needs id and idPack and the total parses price. The
 * counter starts at 0, and BascketManager adds one on each add.
 */
package ua.renlalix.beershop.models;

import java.io.Serializable;

/**
 * One basket entry: a beer in one packaging and how many of it are ordered.
 */
public class Bascket implements Serializable {
	private String id;
	private String idPack;
	private String name;
	private String nameRus;
	private String imgUrl;
	private String price;
	private String volume;
	private int counter;

	public void setDataFromBeerItem(BeerItem beerItem) {
		id = beerItem.getId();
		name = beerItem.getName();
		nameRus = beerItem.getNameRus();
		// Only these four fields are taken; the big image, info, country and packagings stay on
		// the BeerItem.
		imgUrl = beerItem.getImgUrl();
	}

	public void setDataFromPackage(Packaging packaging) {
		idPack = packaging.getId();
		price = packaging.getPrice();
		volume = packaging.getVolume();
	}

	public String getId() {
		return id;
	}

	public String getIdPack() {
		return idPack;
	}

	public String getName() {
		return name;
	}

	public String getNameRus() {
		return nameRus;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getPrice() {
		return price;
	}

	public String getVolume() {
		return volume;
	}

	public int getCounter() {
		return counter;
	}

	public void setCounter(int counter) {
		this.counter = counter;
	}
}
