package com.cyvalor.climbing;

/**
 * The current mode of location updates from the GPS.
 */
public enum LocationMode {
	/**
	 * GpsLocationListener sets this when the GPS provider is enabled or disabled.
	 */
	MODE_GPS, MODE_MOVE, MODE_NOGPS
}
