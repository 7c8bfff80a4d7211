// Stand-in for AMap location 1.x (a device service that can't be had): reports a fix on the main
// thread every minTime ms until destory(), taken from the setting amap.location =
// "city,latitude,longitude"; nothing without it.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationManagerProxy {
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	public void requestLocationUpdates(String provider, final long minTime, float minDistance,
			final AMapLocationListener listener) {
		String setting = System.getProperty("amap.location");
		if (setting == null) {
			return;
		}
		String[] parts = setting.split(",");
		final AMapLocation location = new AMapLocation(provider, parts[0]);
		location.setLatitude(Double.parseDouble(parts[1]));
		location.setLongitude(Double.parseDouble(parts[2]));
		handler.post(new Runnable() {
			public void run() {
				listener.onLocationChanged(location);
				handler.postDelayed(this, minTime);
			}
		});
	}

	public void destory() {
		handler.removeCallbacksAndMessages(null);
	}
}
