// Stand-in for the Baidu location SDK (BDLocation): one position fix. Not the vendor's code.
package com.baidu.location;

public class BDLocation {
	private final double latitude, longitude;
	private final String addrStr;

	public BDLocation(double latitude, double longitude, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
	}

	public double getLatitude() { return latitude; }

	public double getLongitude() { return longitude; }

	/** Null when no address was asked for or none was found. */
	public String getAddrStr() { return addrStr; }
}
