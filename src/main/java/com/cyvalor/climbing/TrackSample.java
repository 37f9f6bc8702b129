/*
 * Stores one track point with its altitude, the distance to the previous sample and the running
 * distance from the first sample, which has both distances at zero.
 */
package com.cyvalor.climbing;

import android.location.Location;

public final class TrackSample {
	private Coordinate point;
	double altitude;
	double segmentDistance;
	double totalDistance;

	TrackSample(Coordinate point, double altitude, TrackSample previous) {
		this.point = point;
		this.altitude = altitude;
		
		if (previous != null) {
			// The one-slot array receives only the distance in metres; each total adds it to the
			// previous total, e.g. 120 + 30 = 150.
			float[] results = { 0.f };
			Location.distanceBetween(this.point.latitude, this.point.longitude,
					previous.point.latitude, previous.point.longitude,
					results);
			
			segmentDistance = results[0];
			totalDistance = previous.totalDistance + segmentDistance;
		} else {
			segmentDistance = 0.f;
			totalDistance = 0.f;
		}
	}

	public final Coordinate getPoint() {
		return point;
	}
}
