package com.cyvalor.climbing.trackingservice;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.cyvalor.climbing.AccountInfo;
import com.cyvalor.climbing.Coordinate;
import com.cyvalor.climbing.GeoUtils;
import com.cyvalor.climbing.Mountain;

import org.osmdroid.util.GeoPoint;

/**
 * Tracking of a mountain; during tracking it will record automatically the
 * progress of the climber and it will record the measuring of the time barrier
 * starts.
 * 
 * At the end of measuring it stores the measurement in the local database.
 */
public final class MountainTracker {

	public Mountain mountain;
	public boolean measuring = false;
	public long startTime = 0;
	public long stopTime = 0;
	private TrackStorage currentTrack;
	private GeoPoint lastPoint;
	private GeoPoint[] stopArea;
	private GeoPoint stopPoint;
	private GeoPoint[] startArea;
	private GeoPoint startPoint;
	private boolean nearStart = false;
	private Location lastLocation;
	private Context context;
	private int proximityScore = 0;

	/**
	 * Processes the first fix at once. lastPoint is still null then, so no line can be crossed
	 * yet.
	 */
	MountainTracker(Mountain mountain, Location location, Context c) {
		this.mountain = mountain;
		startPoint = this.mountain.start;
		stopPoint = this.mountain.end;
		startArea = this.mountain.startLine;
		stopArea = this.mountain.endLine;
		context = c;
		onLocation(location);
	}

	/**
	 * Checks if a segment crosses a line made of two segments
	 * 
	 * @param line
	 *            The line (three points) to check against
	 * @param p1
	 *            The first point of the segment
	 * @param p2
	 *            The second point of the segment
	 * @return If the segment crosses the line or not
	 */
	private static boolean crossesArea(GeoPoint line[], GeoPoint p1,
			GeoPoint p2) {
		// Start or stop line needs three points, forming two segments. A missing previous point
		// never counts as a crossing.
		if ((p1 == null) || (p2 == null)) {
			return false;
		} else {
			return (GeoUtils.segmentsIntersect(p1.getLongitudeE6(), p1.getLatitudeE6(), p2.getLongitudeE6(), p2.getLatitudeE6(),
					line[0].getLongitudeE6(), line[0].getLatitudeE6(), line[1].getLongitudeE6(),
					line[1].getLatitudeE6()) || GeoUtils.segmentsIntersect(p1.getLongitudeE6(),
					p1.getLatitudeE6(), p2.getLongitudeE6(), p2.getLatitudeE6(), line[1].getLongitudeE6(),
					line[1].getLatitudeE6(), line[2].getLongitudeE6(), line[2].getLatitudeE6()));
		}
	}

	/**
	 * Cancels the actual time measurement
	 */
	private final void cancelMeasurement() {
		// Drops the recorded track without saving it.
		Log.d("TrackedMountain", "PIPO cancel time measurement");
		if (measuring) {
			currentTrack = null;
			measuring = false;
		}
	}

	/**
	 * Return the score for the proximity of the user to the mountain
	 * 
	 * @return The score for the proximity of this mountain
	 */
	public final int getScore() {
		return proximityScore;
	}

	/**
	 * Gets called when the location is updated
	 * 
	 * @param location
	 *            The new location of the user
	 */
	public final void onLocation(Location location) {
		// Set the proximity score
		Coordinate position = new Coordinate(location.getLatitude(), location
				.getLongitude());
		float distance = mountain.minDistanceTo(position);

		// Beyond 570 the score is 0. Between 50 and 570 it falls from 104 to 0, one point per 5
		// units (300 gives 54). Below that it rises to 154 at distance 0. Both ranges meet at 104
		// for a distance of 50.
		if (distance > 570) {
			proximityScore = 0;
			cancelMeasurement();

		} else {
			if (distance > 50) {
				// Less steep
				proximityScore = 104-((int)distance - 50)/5;
			} else {
				proximityScore = 154-(int)distance;
			}
		}

		GeoPoint newPoint = new GeoPoint(location.getLatitude(), location
				.getLongitude());
		int distanceToStart = newPoint.distanceTo(startPoint);
		// Wider than the 60 used below for crossing checks.
		nearStart = distanceToStart < 150;

		// If we are not to far away from the start, check for crossing
		if (distanceToStart < 60) {
			// Cross from out of area to within area: start measurement
			if (crossesArea(startArea, lastPoint, newPoint)) {
				Log.d("TrackedMountain", "PIPO start time measurement");
				// Crossing again while measuring restarts the timer and replaces the current
				// track.
				measuring = true;
				startTime = System.currentTimeMillis();
				stopTime=0;
				// Start recording the track
				currentTrack = new TrackStorage(this,
						AccountInfo.getInstance(context));
			}
			// Crossing the start line backwards cancels the measurement
			if (crossesArea(startArea, newPoint, lastPoint)) {
				cancelMeasurement();
			}
		}

		// If we are not to far away from the goal, check crossing
		if (newPoint.distanceTo(stopPoint) < 60) {
			// Cross the stop line: stop measurement
			if (crossesArea(stopArea, lastPoint, newPoint)) {
				Log.d("TrackedMountain", "PIPO stop time measurement");
				// We only compute timings if previous crosses have been made
				// of the startLine
				if (measuring) {
					stopTime = System.currentTimeMillis();
					Log.d("STOP", "->" + mountain.name);
					// Send values to be saved
					currentTrack.save();
					// Clear temporary variable
					currentTrack = null;					
					measuring = false;
				}
			}
		}
		// Record latest iteration in track list
		if (measuring) {
			currentTrack.addLocation(location);
		}
		lastLocation = location;
		lastPoint = newPoint;
	}

	public final boolean isNearStart() {
		return nearStart;
	}

	/**
	 * Gets the distance to the mountain
	 * 
	 * @return The distance to the mountain
	 */
	public final float getDistanceToMountain() {
		// A score above 50 means a distance under 320. Otherwise -1 is returned.
		if (proximityScore > 50) {
			return mountain.getDistanceAlong(new Coordinate(lastLocation
					.getLatitude(), lastLocation.getLongitude()));
		}
		return -1;
	}
}
