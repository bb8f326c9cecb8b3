/*
 * Immutable pair of a display name and a numeric id for one filter area, both fixed in the
 * constructor.
 */
package com.evravo.utility;

/**
 * One area of the home list's filter.
 */
public class LocationInfo {
	private String cityName;
	private int cityId;

	public LocationInfo(String cityName, int cityId) {
		this.cityName = cityName;
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public int getCityId() {
		return cityId;
	}
}
