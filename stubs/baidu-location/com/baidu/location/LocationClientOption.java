/*
 * Stand-in for the Baidu location SDK's options (the SDK is not served by any registry here).
 * Only the members that this app calls; the stand-in device needs none of them.
 */
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setProdName(String prodName) {
	}

	public void setIsNeedAddress(boolean needAddress) {
	}
}
