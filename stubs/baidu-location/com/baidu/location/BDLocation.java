/*
 * Stand-in for the Baidu location SDK's location result (the SDK is not served by any registry
 * here). Only the members that this app calls.
 */
package com.baidu.location;

public class BDLocation {
	/** A fix from the satellite receiver. */
	public static final int TypeGpsLocation = 61;
	/** A fix from the network locator. */
	public static final int TypeNetWorkLocation = 161;
	/** No fix could be made. */
	public static final int TypeNone = 0;

	private final int locType;
	private final double latitude;
	private final double longitude;
	private final String addrStr;

	BDLocation(int locType, double latitude, double longitude, String addrStr) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
