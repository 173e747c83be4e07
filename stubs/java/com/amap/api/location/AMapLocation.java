/*
 * Stand-in for the location device SDK (com.amap.api.location.AMapLocation), written from the
 * app's calls: a fix as android.location.Location, copied from the fix Android reports.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	public AMapLocation(Location location) {
		super(location);
	}
}
