// Stand-in for AMap location 1.x (a device service that can't be had).
package com.amap.api.location;

public class LocationProviderProxy {
	public static final String AMapNetwork = "lbs";
}
