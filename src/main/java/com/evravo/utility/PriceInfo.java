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

	/**
	 * These accessors carry Sex names but read and write the price fields.
	 */
	public String getSexString() {
		return priceString;
	}

	public void setSexString(String sexString) {
		this.priceString = sexString;
	}

	public int getSexId() {
		return priceId;
	}

	public void setSexId(int sexId) {
		this.priceId = sexId;
	}
	

}
