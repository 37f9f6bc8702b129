/*
 * Reduces a polyline with Douglas–Peucker recursion. Segments are split at the point farthest from
 * their chord whenever that distance exceeds the pixel tolerance. The tolerance is a static field
 * that simplify sets and every recursive call reads. A single point comes back twice.
 */
package com.cyvalor.climbing;

public final class PolylineSimplifier {
	private static double tolerance;

	public static FloatPoint[] simplify(FloatPoint[] points, float tolerancePixels) {
		tolerance = tolerancePixels;
		return douglasPeucker(points, 0, points.length - 1);
	}

	private static FloatPoint[] douglasPeucker(FloatPoint[] points, int i_p1, int i_p2){
		int index=0;
		double dmax=0;
		double c,d;
		FloatPoint[] ret;
		double dx=(points[i_p2].x-points[i_p1].x);
		double dy=(points[i_p2].y-points[i_p1].y);
		// Line through the two endpoints in implicit form; |x·dy − y·dx + c| / d is a point's
		// perpendicular distance to it.
		c= -(points[i_p1].x*dy-points[i_p1].y*dx);
		d=Math.sqrt(Math.pow(dx, 2)+Math.pow(dy, 2));

		for (int i=i_p1+1; i<i_p2; i++) {
			//compute distance to line
			double s=points[i].x*dy-points[i].y*dx+c;
			s=Math.abs(s)/d;
			if (s>dmax) { 
				dmax=s;
				index=i;
			}
		}		
		// Example: if the farthest middle point is 5 px off the chord, tolerance 2 keeps it and
		// splits there, while tolerance 10 keeps only the endpoints.
		if (dmax > tolerance) {
			FloatPoint[] rec1 = douglasPeucker(points, i_p1, index);
			FloatPoint[] rec2 = douglasPeucker(points, index, i_p2);
			// rec1 ends and rec2 starts at points[index], so one copy of that shared point is
			// dropped.
			ret=new FloatPoint[rec1.length-1+rec2.length];
			System.arraycopy(rec1,0,ret,0,rec1.length-1);
			System.arraycopy(rec2,0,ret,rec1.length-1,rec2.length);
		} else {
			//at least 2 elements in the polyline
			ret = new FloatPoint[] {points[i_p1], points[i_p2]};
		}
		return ret;
	}
}
