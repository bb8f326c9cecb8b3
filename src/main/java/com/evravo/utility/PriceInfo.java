/*
 * Pairs a price's display text with its numeric id in a plain mutable holder that can be built
 * empty and filled through setters.
 */
package com.evravo.utility;

public class PriceInfo {
	
	private String priceString;
	private int priceId;

	public PriceInfo() {
		super();
	}

	public PriceInfo(String priceString, int priceId) {
		super();
		this.priceString = priceString;
		this.priceId = priceId;
	}

	public String getPriceString() {
		return priceString;
	}

	public void setPriceString(String priceString) {
		this.priceString = priceString;
	}

	public int getPriceId() {
		return priceId;
	}

	public void setPriceId(int priceId) {
		this.priceId = priceId;
	}
	

}
