/*
 * Holds the catalogue list, which is empty until setBeerItemList stores the received list; size
 * and position lookups read it directly.
 */
package ua.renlalix.beershop.core;

import java.util.ArrayList;
import java.util.List;

import ua.renlalix.beershop.models.BeerItem;

/**
 * The catalogue loaded from the shop's server.
 */
public class BeersDataManager {

	private List<BeerItem> beerItemList = new ArrayList<>();

	public List<BeerItem> getBeerItemList() {
		return beerItemList;
	}

	public void setBeerItemList(List<BeerItem> beerItemList) {
		this.beerItemList = beerItemList;
	}

	public BeerItem getBeerItem(int position) {
		// Positions run from 0 to size minus 1; any other position throws
		// IndexOutOfBoundsException.
		return beerItemList.get(position);
	}

	public int getSizeBeerBrand() {
		return beerItemList.size();
	}
}
