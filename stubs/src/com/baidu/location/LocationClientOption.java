/*
 * Stand-in for the Baidu location SDK's request options (com.baidu.location.LocationClientOption).
 * The device's location is not rebuilt, so the options are accepted and change nothing.
 */
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Battery_Saving
	}

	public LocationClientOption() {
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
	}
}
