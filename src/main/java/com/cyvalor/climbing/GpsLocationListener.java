package com.cyvalor.climbing;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;

final class GpsLocationListener implements LocationListener {
	final GpsActivity activity;

	GpsLocationListener(GpsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onLocationChanged(Location location) {
		if (location != null) {
			// updateGpsStatus runs for every location until gpsStatus becomes HAS_FIX, and always
			// before lastLocation is replaced.
			if (activity.gpsStatus != GpsFixState.HAS_FIX) {
				activity.updateGpsStatus(location);
			}

			activity.lastLocation = location;
			activity.onGpsLocation(location);

			if (location.hasSpeed()) {
				// Converts m/s to km/h by multiplying by 3.6. Example: 5 m/s gives 18 km/h.
				int kmHSpeed = (int)Math.round(location.getSpeed() * 3.6);

				// The display is updated only when the rounded speed changes.
				if (kmHSpeed != activity.speedKmh) {
					activity.speedKmh = kmHSpeed;
					activity.showSpeed(activity.speedKmh);
				}
			}
		}
	}

	@Override
	public final void onProviderDisabled(String provider) {
		activity.gpsStatus = GpsFixState.GPS_DISABLED;
		activity.refreshGpsStatus();
		activity.setMode(LocationMode.MODE_NOGPS);
	}

	@Override
	public final void onProviderEnabled(String provider) {
		activity.gpsStatus = GpsFixState.UNKNOWN;
		activity.setMode(LocationMode.MODE_GPS);
	}

	/**
	 * Called when the Gps provider's status changes
	 * 
	 * @param provider provider
	 * @param status OUT_OF_SERVICE, TEMPORARILY_UNAVAILABLE or AVAILABLE
	 * @param extras a set of provider-specific status info from the provider, if available
	 */
	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) {
		// Any status change resets the fix state, so the next location goes through updateGpsStatus
		// again.
		activity.gpsStatus = GpsFixState.UNKNOWN;
		if (status == LocationProvider.OUT_OF_SERVICE) {
			this.activity.gpsStatus = GpsFixState.GPS_DISABLED;
			this.activity.refreshGpsStatus();
		}
	}
}
