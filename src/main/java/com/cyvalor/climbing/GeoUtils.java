package com.cyvalor.climbing;

/**
 * GeoUtils contains helper methods for segment distance calculations
 */
public final class GeoUtils {
	/**
	 * Flat-projection distance in degrees. The longitude difference is scaled by the cosine of
	 * latitude, so 0.01° of longitude at 60° counts as 0.005°.
	 */
	private static double distance(Coordinate lineP1, Coordinate lineP2, double cosLat1) {
		double diy=lineP1.latitude-lineP2.latitude;
		double dix=(lineP1.longitude-lineP2.longitude)*cosLat1;
		return Math.sqrt(diy*diy + dix*dix);
	}

	/**
	 * Dot product of P1→P2 with P2→P3. A positive result means P3 lies past P2 when moving from
	 * P1.
	 */
	private static double dotProduct(Coordinate lineP1, Coordinate lineP2, Coordinate p3, double cosLat1) {
		double v1x=(lineP2.latitude-lineP1.latitude);
		double v1y=(lineP2.longitude-lineP1.longitude)*cosLat1;
		double v2x=(p3.latitude-lineP2.latitude);
		double v2y=(p3.longitude-lineP2.longitude)*cosLat1;

		return (float) (v1x*v2x+v1y*v2y);
	}

	public static float distanceToSegment(Coordinate lineP1, Coordinate lineP2, Coordinate p3) {
		// using a cosine for the cylindrical projection to avoid longitude distortion
		double cosLat1 = Math.cos(p3.latitude/57.295779513);

		double r, s;
		// The segment length is kept in r because the perpendicular case divides by it.
		r = distance(lineP1,lineP2,cosLat1);
		// P3 past P2 measures to P2, P3 before P1 measures to P1, and anything else takes the
		// perpendicular distance.
		if (dotProduct( lineP1, lineP2, p3, cosLat1)>0) {
			r = distance(lineP2,p3,cosLat1);
		} else if (dotProduct( lineP2, lineP1, p3, cosLat1)>0) {
			r = distance(lineP1,p3,cosLat1);
		} else {
			double dy=lineP2.latitude-lineP1.latitude;
			double dx=(lineP2.longitude-lineP1.longitude)*cosLat1;
			// The cross product divided by the segment length gives the perpendicular distance.
			s=dy*((p3.longitude-lineP1.longitude)*cosLat1)-dx*(p3.latitude-lineP1.latitude);
			r=s/r;
			r = Math.abs(r);
		}
		//convert to meters(less accurate now)
		return (float) (r*111000);
	}

	/**
	 * Return -1 if the value is negative,
	 * 0 is the value is equal to zero,
	 * and 1 if the value is positive
	 */
	private static int orientation(final double p1x,final double p1y,final double p2x,final double p2y,final double px,final double py) {
	  double dx = p2x - p1x, dy = p2y - p1y;
	  double dxProj = px - p1x, dyProj = py - p1y;

	  // The sign of the cross product tells which side of P1–P2 the point lies on.
	  double side = dxProj * dy - dyProj * dx;
	  // A collinear point gives -1 before P1, 1 past P2 and 0 on the segment.
	  if (side == 0.0) {
	    side = dxProj * dx + dyProj * dy;
	    if (side > 0d) {
	      side = (dxProj - dx) * dx + (dyProj - dy) * dy;
	      if (side < 0.0) side = 0.0;
	    }
	  }

	  return side < 0.0 ? -1 : side > 0 ? 1 : 0;
	}

	public static boolean segmentsIntersect(final double p1x, final double p1y, final double p2x, final double p2y,
			final double q1x, final double q1y, final double q2x, final double q2y) {

		// A product of zero or less means Q1 and Q2 lie on opposite sides of line P1–P2, or one of
		// them touches it.
		return orientation(p1x, p1y, p2x, p2y, q1x, q1y) * orientation(p1x, p1y, p2x, p2y, q2x, q2y) <= 0
			&& orientation(q1x, q1y, q2x, q2y, p1x, p1y) >= 0
			&& orientation(q1x, q1y, q2x, q2y, p2x, p2y) <= 0;
	}

	/**
	 * Return the distance along the route between line P1 and a perpendicular
	 * line originating at point P3.
	 *
	 * @return the distance in meters, 0 if P3 lies before P1 and the
	 *         segment length if P3 lies past P2
	 */
	public static float distanceAlongSegment(Coordinate p1, Coordinate p2, Coordinate p3) {
		// using a cosine for the cylindrical projection to avoid longitude distortion
		final double cosLat1 = Math.cos(p3.latitude/57.295779513);
		final double dx = (p2.longitude-p1.longitude)*cosLat1;
		final double dy=p2.latitude-p1.latitude;

		// Dot product of P1→P3 with P1→P2, later divided by the segment length. Example: P3
		// projects halfway along a 0.01° segment, giving 0.00005 / 0.01 = 0.005°, which is 555 m.
		float r=(float) (dy*(p3.latitude-p1.latitude)+dx*((p3.longitude-p1.longitude)*cosLat1));
		r = r < 0 ? 0 : 
		    (dotProduct(p1, p2, p3, cosLat1) > 0) ? (float)distance(p1,p2,cosLat1) : 
			(float)(r/distance(p1,p2,cosLat1));

		return 111000*r;
	}
}
