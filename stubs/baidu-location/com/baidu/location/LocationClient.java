/*
 * Stand-in for the Baidu location SDK's client, which drives the location device (the SDK is not
 * served by any registry here). start() delivers one fix, on the main thread, to each listener:
 * read from the system property "stub.location" ("latitude,longitude,address"), of the type that
 * "stub.location.type" names (a network fix, 161, without it), or, without "stub.location", a
 * location of type TypeNone with no address.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean started;

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
		final BDLocation location = readLocation();
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					if (started) {
						listener.onReceiveLocation(location);
					}
				}
			}
		});
	}

	public void stop() {
		started = false;
	}

	private static BDLocation readLocation() {
		String setting = System.getProperty("stub.location");
		if (setting != null) {
			String[] parts = setting.split(",", 3);
			if (parts.length == 3) {
				try {
					return new BDLocation(Integer.getInteger("stub.location.type", BDLocation.TypeNetWorkLocation),
							Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()),
							parts[2].trim());
				} catch (NumberFormatException e) {
					// falls through to no fix
				}
			}
		}
		return new BDLocation(BDLocation.TypeNone, 0, 0, null);
	}
}
