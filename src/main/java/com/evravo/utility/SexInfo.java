/*
 * Pairs display text with a numeric id, which the constructor and setter receive as sexValue and
 * store in sexId.
 */
package com.evravo.utility;

public class SexInfo {
	
	private String sexString;
	private int sexId;

	public SexInfo() {
		super();
	}

	public SexInfo(String sexString, int sexValue) {
		super();
		this.sexString = sexString;
		this.sexId = sexValue;
	}

	public String getSexString() {
		return sexString;
	}

	public void setSexString(String sexString) {
		this.sexString = sexString;
	}

	public int getSexId() {
		return sexId;
	}

	public void setSexId(int sexValue) {
		this.sexId = sexValue;
	}
	

}
