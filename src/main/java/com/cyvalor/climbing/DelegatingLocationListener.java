package com.cyvalor.climbing;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * DelegatingLocationListener wraps a LocationListener with state.  Updates
 * are requested with a constant minimum time and a minimum distance which
 * can change at runtime.  Starting and stopping updates is done
 * by calling stopUpdates() and requestUpdates().
 */
public final class DelegatingLocationListener implements LocationListener {
	/**
	 * While this is null, incoming callbacks are dropped instead of forwarded.
	 */
	private LocationListener delegate = null;
	private final LocationManager locationManager;

	public DelegatingLocationListener(LocationManager locationManager) {
		this.locationManager = locationManager;
	}

	/**
	 * Stop getting location updates
	 */
	public final void stopUpdates() {
		// The delegate is cleared before removing updates, so callbacks arriving in between are
		// ignored.
		this.delegate = null;
		this.locationManager.removeUpdates(this);
	}

	/**
	 * Start getting GPS location updates, immediately
	 *
	 * @param delegate The delegate for location updates
	 * @param minimumDistanceMeters The minimum distance for updating the location
	 * @return was a GPS provider active?
	 */
	public final boolean requestUpdates(LocationListener delegate, float minimumDistanceMeters) {
		boolean gpsProviderConfigured = false;
		this.delegate = delegate;
		// Only enabled providers are listed, and only the GPS provider among them is registered.
		for (final String provider : this.locationManager.getProviders(true)) {
			if (! LocationManager.GPS_PROVIDER.equals(provider)) {
				continue;
			}
			// Updates come at most once per 1000 ms and only after moving minimumDistanceMeters.
			// Re-registering this same listener replaces its earlier request.
			this.locationManager.requestLocationUpdates(provider, 1000L, minimumDistanceMeters, this);
			gpsProviderConfigured = true;
		}
		// Returns false when GPS is not enabled, but the delegate stays set and receives nothing
		// until a provider is registered.
		return gpsProviderConfigured;
	}

	@Override
	public final void onLocationChanged(Location location) {
		if (this.delegate != null) {
			this.delegate.onLocationChanged(location);
		}
	}

	@Override
	public final void onProviderDisabled(String provider) {
		if (this.delegate != null) {
			this.delegate.onProviderDisabled(provider);
		}
	}

	@Override
	public final void onProviderEnabled(String provider) {
		if (this.delegate != null) {
			this.delegate.onProviderEnabled(provider);
		}
	}

	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) {
		if (this.delegate != null) {
			this.delegate.onStatusChanged(provider, status, extras);
		}
	}
}
