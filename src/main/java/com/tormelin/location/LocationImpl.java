/*
 * Implements LocationService. When a listener is set, it takes the newest last-known fix among the
 * enabled providers, geocodes it on a worker thread and delivers the address on the main thread.
 * onCreate must run first to supply the context. onDestroy clears the context and listener, which
 * stops any later delivery.
 */
package com.tormelin.location;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

/**
 * The LocationService that LocationServiceFactory creates by name: takes the device's last known
 * location and hands its geocoded address to the listener.
 */
public class LocationImpl implements LocationService {

	private Context context;
	private LocationListener listener;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	@Override
	public void onCreate(Activity activity) {
		context = activity.getApplicationContext();
	}

	@Override
	public void onDestroy(Activity activity) {
		listener = null;
		context = null;
	}

	@Override
	public void setListener(LocationListener listener) {
		this.listener = listener;
		final Location location = lastKnownLocation();
		if (location == null || context == null)
			return;
		// The thread keeps its own reference because onDestroy may set the field to null while
		// geocoding runs.
		final Context appContext = context;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Geocoder lookups can block on the network, so this runs off the main thread.
				final LocationInfo info = geocode(appContext, location);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// The listener is read again at delivery time, so a result arriving after
						// onDestroy or after a listener change is dropped or goes to the current
						// listener.
						if (LocationImpl.this.listener != null && info != null)
							LocationImpl.this.listener.onLocationChanged(info);
					}
				});
			}
		}).start();
	}

	@SuppressLint("MissingPermission")
	private Location lastKnownLocation() {
		if (context == null)
			return null;
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null)
			return null;
		Location best = null;
		try {
			// Across all enabled providers, the fix with the latest getTime wins; if every
			// provider has no fix, the result stays null.
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime()))
					best = location;
			}
		} catch (SecurityException e) {
			// Without location permission, nothing is delivered.
			return null;
		}
		return best;
	}

	private static LocationInfo geocode(Context context, Location location) {
		try {
			List<Address> addresses = new Geocoder(context, Locale.getDefault())
					.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (addresses == null || addresses.isEmpty())
				return null;
			Address address = addresses.get(0);
			LocationInfo info = new LocationInfo();
			info.countryName = address.getCountryName();
			info.adminArea = address.getAdminArea();
			info.locality = address.getLocality();
			info.subLocality = address.getSubLocality();
			return info;
		} catch (Exception e) {
			// A geocoder failure (for example no network) or an address with no result gives null,
			// and the listener is not called.
			return null;
		}
	}
}
