/*
 * An immutable check line: all fields are final, so a line keeps its values after the basket
 * changes or is cleared. amt is the unit price, so "25" with count 2 means 50, a total that isn't
 * stored here.
 */
package ua.renlalix.beershop.models;

import java.io.Serializable;

/**
 * One line of the check: name, volume, unit amount and count.
 */
public class InfoCheck implements Serializable {
	private final String name;
	private final String volume;
	private final String amt;
	private final int count;

	public InfoCheck(String name, String volume, String amt, int count) {
		this.name = name;
		this.volume = volume;
		this.amt = amt;
		this.count = count;
	}

	public String getName() {
		return name;
	}

	public String getVolume() {
		return volume;
	}

	public String getAmt() {
		return amt;
	}

	public int getCount() {
		return count;
	}
}
