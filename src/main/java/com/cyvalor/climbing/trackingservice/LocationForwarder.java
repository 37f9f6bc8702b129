/*
 * Passes each non-null fix from the GPS provider to the tracker's location handler, so it is
 * processed on the location thread. Fixes that arrive before the handler exists are dropped, and
 * provider and status callbacks are ignored.
 */
package com.cyvalor.climbing.trackingservice;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;

final class LocationForwarder implements LocationListener {
	final PositionTracker tracker;
	
	LocationForwarder(PositionTracker positionTracker) {
		this.tracker = positionTracker;
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			if (LocationManager.GPS_PROVIDER.equals(location.getProvider()) && this.tracker.locationHandler != null) {
				Message msg = this.tracker.locationHandler.obtainMessage();
				msg.obj = location;
				this.tracker.locationHandler.sendMessage(msg);
			}
		}
	}

	@Override
	public void onProviderDisabled(String provider) {}
	@Override
	public void onProviderEnabled(String provider) {}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}
}
