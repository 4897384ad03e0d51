/*
 * Stand-in for the Baidu location SDK's client (com.baidu.location.LocationClient). The device's
 * location is not rebuilt: start() and requestLocation() report the city, latitude and longitude
 * given by the Java system properties location.city, location.latitude and location.longitude
 * (an unset latitude or longitude is 0), and report nothing when none of them is set. Like the
 * real client, it calls its listeners back on the main thread; nothing is delivered after stop().
 */
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
		report();
	}

	public void requestLocation() {
		if (started) {
			report();
		}
	}

	public void stop() {
		started = false;
	}

	private void report() {
		String city = System.getProperty("location.city");
		String latitude = System.getProperty("location.latitude");
		String longitude = System.getProperty("location.longitude");
		if (city == null && latitude == null && longitude == null) {
			return;
		}
		final BDLocation location = new BDLocation(city,
				latitude == null ? 0 : Double.parseDouble(latitude),
				longitude == null ? 0 : Double.parseDouble(longitude));
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					// A listener that stopped the client gets no further fix, nor do the rest.
					if (!started) {
						return;
					}
					listener.onReceiveLocation(location);
				}
			}
		});
	}
}
