/*
 * A mutable holder filled field by field through its setters, with the packagings kept as the list
 * passed to setPackagingList, not a copy. Bascket takes its id, names and small image from here,
 * and each packaging supplies the rest of a basket entry.
 */
package ua.renlalix.beershop.models;

import java.io.Serializable;
import java.util.List;

/**
 * One beer of the catalogue with its packagings.
 */
public class BeerItem implements Serializable {
	private String id;
	private String name;
	private String nameRus;
	private String imgUrl;
	private String imgBigUrl;
	private String info;
	private String country;
	private List<Packaging> packagingList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNameRus() {
		return nameRus;
	}

	public void setNameRus(String nameRus) {
		this.nameRus = nameRus;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getImgBigUrl() {
		return imgBigUrl;
	}

	public void setImgBigUrl(String imgBigUrl) {
		this.imgBigUrl = imgBigUrl;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public List<Packaging> getPackagingList() {
		return packagingList;
	}

	public void setPackagingList(List<Packaging> packagingList) {
		this.packagingList = packagingList;
	}

	public Packaging getPackage(int position) {
		// Throws NullPointerException before a packaging list is set, and
		// IndexOutOfBoundsException for a position outside 0 to size minus 1.
		return packagingList.get(position);
	}
}
