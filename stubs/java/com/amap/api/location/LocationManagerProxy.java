/*
 * Stand-in for the location device SDK (com.amap.api.location.LocationManagerProxy), written
 * from the app's calls: getInstance, requestLocationUpdates, removeUpdates, destory. It hands on
 * to Android's LocationManager ("lbs" means the GPS and network providers that are enabled) and
 * passes each fix on to onLocationChanged(AMapLocation).
 */
package com.amap.api.location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

public class LocationManagerProxy {
	private static LocationManagerProxy sInstance;

	private final LocationManager mManager;
	private final Map<AMapLocationListener, List<LocationListener>> mListeners = new HashMap<AMapLocationListener, List<LocationListener>>();

	private LocationManagerProxy(Context context) {
		mManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	/** One proxy per device LocationManager: a new application context gets its own. */
	public static synchronized LocationManagerProxy getInstance(Context context) {
		Object manager = context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		if (sInstance == null || sInstance.mManager != manager) {
			sInstance = new LocationManagerProxy(context);
		}
		return sInstance;
	}

	/** Providers behind a name: "lbs" is every enabled one of GPS and network, or those present. */
	private List<String> providers(String provider) {
		List<String> list = new ArrayList<String>();
		if (!"lbs".equals(provider)) {
			list.add(provider);
			return list;
		}
		List<String> all = mManager.getAllProviders();
		String[] names = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
		for (String name : names) {
			if (all.contains(name) && mManager.isProviderEnabled(name)) {
				list.add(name);
			}
		}
		if (list.isEmpty()) {
			for (String name : names) {
				if (all.contains(name)) {
					list.add(name);
				}
			}
		}
		return list;
	}

	public synchronized void requestLocationUpdates(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		removeUpdates(listener);
		List<LocationListener> wrappers = new ArrayList<LocationListener>();
		for (String name : providers(provider)) {
			LocationListener wrapper = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					listener.onLocationChanged(new AMapLocation(location));
				}

				@Override
				public void onStatusChanged(String p, int status, Bundle extras) {
					listener.onStatusChanged(p, status, extras);
				}

				@Override
				public void onProviderEnabled(String p) {
					listener.onProviderEnabled(p);
				}

				@Override
				public void onProviderDisabled(String p) {
					listener.onProviderDisabled(p);
				}
			};
			try {
				mManager.requestLocationUpdates(name, minTime, minDistance, wrapper, Looper.getMainLooper());
				wrappers.add(wrapper);
			} catch (RuntimeException e) {
				Log.w("LocationManagerProxy", "no updates from " + name, e);
			}
		}
		mListeners.put(listener, wrappers);
	}

	public synchronized void removeUpdates(AMapLocationListener listener) {
		List<LocationListener> wrappers = mListeners.remove(listener);
		if (wrappers != null) {
			for (LocationListener wrapper : wrappers) {
				mManager.removeUpdates(wrapper);
			}
		}
	}

	/** Stops every request still running; the next getInstance makes a fresh proxy. */
	public void destory() {
		synchronized (this) {
			for (AMapLocationListener listener : new ArrayList<AMapLocationListener>(mListeners.keySet())) {
				removeUpdates(listener);
			}
		}
		synchronized (LocationManagerProxy.class) {
			if (sInstance == this) {
				sInstance = null;
			}
		}
	}
}
