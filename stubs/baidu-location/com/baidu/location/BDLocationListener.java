/*
 * Stand-in for the Baidu location SDK's listener interface (the SDK is not served by any
 * registry here). Only the member that this app calls.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
