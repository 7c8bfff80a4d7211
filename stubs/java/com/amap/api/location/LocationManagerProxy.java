// Stand-in for AMap location 1.x (a device service that can't be had): while a listener is
// registered, checks the position every minTime ms on the main thread and reports it when first had
// and after each move of minDistance metres or more, until destory(). The position is the setting
// amap.location = "city,latitude,longitude"; nothing without it.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationManagerProxy {
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	public void requestLocationUpdates(final String provider, final long minTime, final float minDistance,
			final AMapLocationListener listener) {
		if (System.getProperty("amap.location") == null) {
			return;
		}
		handler.post(new Runnable() {
			private AMapLocation last;

			public void run() {
				String[] parts = System.getProperty("amap.location", "").split(",");
				if (parts.length == 3) {
					AMapLocation location = new AMapLocation(provider, parts[0]);
					location.setLatitude(Double.parseDouble(parts[1]));
					location.setLongitude(Double.parseDouble(parts[2]));
					if (last == null || last.distanceTo(location) >= minDistance) {
						last = location;
						listener.onLocationChanged(location);
					}
				}
				handler.postDelayed(this, minTime);
			}
		});
	}

	public void destory() {
		handler.removeCallbacksAndMessages(null);
	}
}
