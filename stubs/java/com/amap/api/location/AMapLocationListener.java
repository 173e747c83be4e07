/*
 * Stand-in for the location device SDK (com.amap.api.location.AMapLocationListener), written
 * from the app's calls: an Android LocationListener that also hears each fix as an AMapLocation.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
