// Stand-in for the Baidu location SDK (LocationClientOption). Not the vendor's code.
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

	private LocationMode locationMode = LocationMode.Hight_Accuracy;
	private String coorType;
	private int scanSpan;
	private boolean needAddress;

	public void setLocationMode(LocationMode locationMode) { this.locationMode = locationMode; }

	public LocationMode getLocationMode() { return locationMode; }

	/** Kept only: the stand-in converts no coordinates. */
	public void setCoorType(String coorType) { this.coorType = coorType; }

	public String getCoorType() { return coorType; }

	public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }

	public int getScanSpan() { return scanSpan; }

	public void setIsNeedAddress(boolean needAddress) { this.needAddress = needAddress; }

	public boolean isNeedAddress() { return needAddress; }
}
