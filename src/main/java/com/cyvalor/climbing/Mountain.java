/*
 * Describes one climb loaded from a database row and, once decodePolyline has run, its route as a
 * list of TrackSample points. Each point carries position, altitude and a running distance.
 * Decoding the packed polyline also fixes the start and end points and short V-shaped lines around
 * them. Distance and altitude queries read the decoded points, and getLength falls back to the
 * stored length while there are none.
 */
package com.cyvalor.climbing;

import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;

public final class Mountain {
	public int id;
	public float elevation;
	public String name;
	/**
	 * Length read from the database row; used only when no points are decoded.
	 */
	private float length;
	/**
	 * Holds TrackSample objects in route order; decodePolyline appends to it and never clears it.
	 */
	public List points = new ArrayList();
	public GeoPoint top;
	public String polyline;
	public int difficulty;
	public BoundingBoxE6 bounds;
	public int regionId;

	public GeoPoint start;
	public GeoPoint end;

	public final String logTag = "Climbing";

	/**
	 * Three points: a point 40 m to one side, the route start, and a point 40 m to the other side;
	 * left null when fewer than two points decode.
	 */
	public GeoPoint[] startLine = new GeoPoint[3];
	public GeoPoint[] endLine = new GeoPoint[3];

	@Override
	public final String toString() {
		return "Mountain: " + this.name + "  Length = " + this.length + "/" + getLength();
	}

	/**
	 * After decoding, this is the running distance of the last sample; before that, the stored
	 * length.
	 */
	public final double getLength() {
		if (points.size() > 0) {
			// Computed from points
			return ((TrackSample) points.get(points.size() - 1)).totalDistance;
		} else {
			// Length from database
			return length;
		}
	}

	/**
	 * Reads a row whose columns are id, elevation, name, length, top latitude and longitude,
	 * polyline, difficulty, four bound values in BoundingBoxE6 constructor order, and region id;
	 * the cursor must be positioned on a row.
	 */
	public Mountain(Cursor cursor) {
		this.id = cursor.getInt(0);
		this.elevation = cursor.getFloat(1);
		this.name = cursor.getString(2);
		this.length = cursor.getFloat(3);
		this.top = new GeoPoint(cursor.getDouble(4), cursor.getDouble(5));
		this.polyline = cursor.getString(6);
		this.difficulty = cursor.getInt(7);
		this.bounds = new BoundingBoxE6(cursor.getDouble(8),
				cursor.getDouble(9), cursor.getDouble(10), cursor.getDouble(11));
		this.regionId = cursor.getInt(12);
	}

	/**
	 * Distance from point to the segment between samples idx and idx + 1; idx + 1 must exist.
	 */
	private float segmentDistance(int idx, Coordinate point) {
		Coordinate p1 = ((TrackSample) this.points.get(idx)).getPoint();
		Coordinate p2 = ((TrackSample) this.points.get(idx + 1)).getPoint();
		return GeoUtils.distanceToSegment(p1, p2, point);
	}

	/**
	 * Scans every consecutive pair of samples; with fewer than two points no segment is checked
	 * and 1.0E9 is returned.
	 */
	public final float minDistanceTo(Coordinate point) {
		float minDist = 1.0E9F;
		int count = this.points.size();
		for (int i = 0; i < count - 1; i++) {
			float dist = segmentDistance(i, point);
			if (dist < minDist) {
				minDist = dist;
			}
		}
		return minDist;
	}

	/**
	 * Picks the nearest segment and adds the distance along it to the running distance at its
	 * first sample. Needs at least two points, otherwise minIdx stays -1 and get throws.
	 */
	public final float getDistanceAlong(Coordinate point) {
		float minDist = 1.0E9F;
		int count = this.points.size();
		int minIdx = -1;
		for (int i = 0; i < count - 1; i++) {
			float dist = segmentDistance(i, point);
			if (dist < minDist) {
				minDist = dist;
				minIdx = i;
			}
		}
		TrackSample p1 = (TrackSample) this.points.get(minIdx);
		TrackSample p2 = (TrackSample) this.points.get(minIdx + 1);
		return (float) p1.totalDistance
				+ GeoUtils.distanceAlongSegment(p1.getPoint(), p2.getPoint(),
						point);
	}

	/**
	 * Returns -10000 when there are no points.
	 */
	public final double maxAltitude() {
		double maxAltitude = -10000.0D;
		for (ListIterator it = this.points.listIterator(); it.hasNext();) {
			TrackSample p = (TrackSample) it.next();
			if (p.altitude > maxAltitude) {
				maxAltitude = p.altitude;
			}
		}
		return maxAltitude;
	}

	/**
	 * Returns 10000 when there are no points.
	 */
	public final double minAltitude() {
		double minAltitude = 10000.0D;
		for (ListIterator it = this.points.listIterator(); it.hasNext();) {
			TrackSample p = (TrackSample) it.next();
			if (p.altitude < minAltitude) {
				minAltitude = p.altitude;
			}
		}
		return minAltitude;
	}

	/**
	 * Each point is three zigzag-encoded deltas (latitude, longitude, altitude) in 5-bit groups,
	 * accumulated into running totals. Returns false when the string ends inside a group or yields
	 * no points; samples decoded before the failure stay in points.
	 */
	public final boolean decodePolyline() {
		int len = this.polyline.length();
		int index = 0;
		int lat = 0;
		int lng = 0;
		int altitude = 0;
		try {
			while (index < len) {
				// Characters are XOR-masked (3, 6, 9) before the usual polyline offset.
				int b;
				int shift = 0;
				int result = 0;
				do {
					// Only the low 5 bits carry data; bit 5 (b >= 32) means another group follows.
					b = (this.polyline.charAt(index++) ^ 3) - 63;
					result |= (b & 31) << shift;
					shift += 5;
				} while (b >= 32);
				// Zigzag decode: result 4 gives 2, while result 5 has its low bit set and gives ~2
				// = -3.
				lat += (result & 0x1) != 0 ? (result >> 1 ^ 0xFFFFFFFF)
						: result >> 1;

				shift = 0;
				result = 0;
				do {
					b = (this.polyline.charAt(index++) ^ 6) - 63;
					result |= (b & 31) << shift;
					shift += 5;
				} while (b >= 32);
				lng += (result & 0x1) != 0 ? (result >> 1 ^ 0xFFFFFFFF)
						: result >> 1;

				shift = 0;
				result = 0;
				do {
					b = (this.polyline.charAt(index++) ^ 9) - 63;
					result |= (b & 31) << shift;
					shift += 5;
				} while (b >= 32);
				altitude += (result & 0x1) != 0 ? (result >> 1 ^ 0xFFFFFFFF)
						: result >> 1;

				// Totals are in hundred-thousandths of a degree, so 5212345 becomes 52.12345.
				Coordinate pos = new Coordinate(lat / 100000.0D,
						lng / 100000.0D);
				// Altitude totals are in hundredths: 12345 becomes 123.45.
				double alt = altitude / 100.0D;
				TrackSample prev = null;
				if (this.points.size() != 0) {
					prev = (TrackSample) this.points
							.get(this.points.size() - 1);
				}
				// Linked to the previous sample, null for the first, so the running distance can
				// build up along the route.
				TrackSample sample = new TrackSample(pos, alt, prev);
				this.points.add(sample);
			}
			// An empty polyline leaves no points. get(0) then throws IndexOutOfBoundsException,
			// which the catch below turns into false.
			start = new GeoPoint(((TrackSample) this.points.get(0)).getPoint().latitude,
					((TrackSample) this.points.get(0)).getPoint().longitude);
			end = new GeoPoint(
					((TrackSample) this.points.get(this.points.size() - 1))
							.getPoint().latitude,
					((TrackSample) this.points
							.get(this.points.size() - 1)).getPoint().longitude);

			// Compute start and end lines.
			float perpLength = 40.0F; // 40 meters on either side of path.
			int sz = this.points.size();
			// A bearing needs two points, so a single-point route leaves both lines unset.
			if (sz > 1) {
				Coordinate p1 = ((TrackSample) this.points.get(0)).getPoint();
				GeoPoint s1 = new GeoPoint(p1.latitude, p1.longitude);
				Coordinate p2 = ((TrackSample) this.points.get(1)).getPoint();
				GeoPoint s2 = new GeoPoint(p2.latitude, p2.longitude);
				float bearing = (float) s1.bearingTo(s2);
				// Offsets of 60 degrees either side of the first segment's bearing give a V
				// opening along the route.
				startLine[0] = s1.destinationPoint(perpLength,
						bearing - 60.0F);
				startLine[1] = s1;
				startLine[2] = s1.destinationPoint(perpLength,
						bearing + 60.0F);
				Coordinate e1 = ((TrackSample) points.get(sz - 1)).getPoint();
				GeoPoint f1 = new GeoPoint(e1.latitude, e1.longitude);
				Coordinate e2 = ((TrackSample) points.get(sz - 2)).getPoint();
				GeoPoint f2 = new GeoPoint(e2.latitude, e2.longitude);
				// Bearing points from the last sample back to the one before it, so the end V
				// opens back down the route; the swapped signs keep the outer points in mirrored
				// order.
				bearing = (float) f1.bearingTo(f2);
				endLine[0] = f1.destinationPoint(perpLength,
						bearing + 60.0F);
				endLine[1] = f1;
				endLine[2] = f1.destinationPoint(perpLength,
						bearing - 60.0F);
			}
		} catch (IndexOutOfBoundsException e) {
			Log.e(this.logTag, "Error: " + e.getClass());
			Log.e(this.logTag, "Failed decode intermediates" + this.name);
			return false;
		}
		return true;
	}
}
