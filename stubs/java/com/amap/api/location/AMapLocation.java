// Stand-in for AMap location 1.x (a device service that can't be had): a fix that knows its city.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private final String city;

	public AMapLocation(String provider, String city) {
		super(provider);
		this.city = city;
	}

	public String getCity() {
		return city;
	}
}
