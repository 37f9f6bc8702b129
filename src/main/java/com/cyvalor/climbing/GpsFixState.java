package com.cyvalor.climbing;

/**
 * The current status of the gps
 *
 */
public enum GpsFixState {
	/**
	 * GpsLocationListener calls updateGpsStatus for every location while the state is not HAS_FIX.
	 */
	UNKNOWN, GPS_DISABLED, NO_FIX, HAS_FIX
}
