package com.cyvalor.climbing.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;

import org.osmdroid.ResourceProxy;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

/*
 * Overlay that draws one track as a line with arrows showing the
 * direction. Points that are no more than one pixel away from the
 * previously drawn point are skipped.
 */
public final class TrackOverlay extends Overlay {
	/**
	 * The direction vector is rotated by +/-36 degrees (2*pi/10) to form the two arrow wings. cos
	 * is about 0.809 and sin about 0.588.
	 */
	private static final double cosPos = Math.cos(2 * Math.PI / 10);
	private static final double sinPos = Math.sin(2 * Math.PI / 10);
	private static final double cosNeg = Math.cos(2 * Math.PI / -10);
	private static final double sinNeg = Math.sin(2 * Math.PI / -10);
	
	private GeoPoint[] startLine;
	private GeoPoint[] endLine;
	protected Paint linePaint = new Paint();
	protected Paint arrowPaint = new Paint();
	protected Paint dotPaint = new Paint();
	private final Path linePath = new Path(); // the path to trace one track
	private final Path arrowPath = new Path(); // a path for showing the
	// direction on the track
	private final Point scratchPoint = new Point(); // used to project geo
	// points to the screen
	private final Point scratchPoint2 = new Point(); // used to project geo
	// points to the screen
	private final Rect boundingRect = new Rect(); // to check for screen
	// intersection

	private ArrayList points; // keeps the projected points in pixels
	/**
	 * Only grows: addPoint appends and nothing removes points, so each point passes the projection
	 * loop once.
	 */
	private int projectedCount; // keeps the projected number of elements

	public TrackOverlay(final Context ctx) {
		this(new org.osmdroid.DefaultResourceProxyImpl(ctx));
	}

	private TrackOverlay(final ResourceProxy resourceProxy) {
		super(resourceProxy);

		// prepare the paint for the track
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setColor(Color.BLACK);
		// Stroke widths and the dot radius in this class are raw pixels, not scaled by density.
		linePaint.setStrokeWidth(4);
		linePaint.setAlpha(255);
		linePaint.setAntiAlias(true);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		linePaint.setStrokeJoin(Paint.Join.ROUND);

		// paint for the end points
		dotPaint.setColor(Color.BLACK);
		dotPaint.setStyle(Paint.Style.FILL);

		// prepare the paint for the arrows
		arrowPaint.setStyle(Paint.Style.STROKE);
		arrowPaint.setColor(Color.BLACK);
		arrowPaint.setStrokeWidth(1);
		arrowPaint.setAlpha(255);
		arrowPaint.setAntiAlias(true);

		// set up the array to keep the screen coordinates
		points = new ArrayList();
		projectedCount = 0;
		
		// Gives all three paints the default black.
		setHighlighted(false);
	}

	/**
	 * Draws nothing in the shadow pass, when getZoomLevel() is below 11, or with fewer than two points.
	 * Points are walked from last to first. Runs whose bounding box misses the view are dropped.
	 */
	@Override
	protected final void draw(final Canvas canvas, final MapView mapView,
			final boolean shadow) {
		// should we draw at all?
		if (shadow || mapView.getZoomLevel() < 11)
			return;

		// is there something to draw?
		int size = points.size();
		if (size < 2)
			return;

		final MapView.Projection proj = mapView.getProjection();

		// make sure everything is projected
		while (projectedCount < size) {
			final Point pt = (Point) points.get(projectedCount);
			microsoft.mappoint.TileSystem.LatLongToPixelXY(pt.x * 1E-6, pt.y * 1E-6, MapView.MAXIMUM_ZOOMLEVEL,
					pt);
			projectedCount++;
		}

		// prepare the path
		final Rect viewBox = proj.fromPixelsToProjected(proj.getScreenRect());
		// Both paths are reused across draws and must be rewound before being refilled.
		linePath.rewind();
		arrowPath.rewind();
		Point pt;
		Point lastPt = (Point) points.get(size - 1);
		Point lastArrowPt = null;
		Point arrowStartPt = null;
		Point firstArrowPt = null;
		// boundingRect grows over all points since the last rendered one. A run of skipped points
		// therefore counts as on screen if its whole extent crosses the view.
		boundingRect.set(lastPt.x, lastPt.y, lastPt.x, lastPt.y);

		// for all the points...
		for (int i = size - 2; i >= 0; i--, lastPt = pt) {
			pt = (Point) points.get(i);
			boundingRect.union(pt.x, pt.y);

			// is the segment on screen?
			if (!Rect.intersects(viewBox, boundingRect)) {
				// no, discard this segment
				lastArrowPt = null;
				// Clearing lastArrowPt makes the next visible segment start a new subpath with
				// moveTo, instead of a line drawn across the gap.
				continue;
			}

			if (lastArrowPt == null) {
				// (re)start on screen
				lastArrowPt = proj.toMapPixelsTranslated(lastPt, scratchPoint);
				linePath.moveTo(lastArrowPt.x, lastArrowPt.y);
				arrowPath.moveTo(lastArrowPt.x, lastArrowPt.y);
			}
			
			Point proPt = proj.toMapPixelsTranslated(pt, scratchPoint2);

			// should we put an arrow on this segment?
			if ((mapView.getZoomLevel() > 12) && (i > 5)) {
				if (firstArrowPt == null) {
					firstArrowPt = new Point(lastArrowPt.x, lastArrowPt.y);
				}

				// This is the Manhattan distance in pixels, so arrows are spaced more than 70 px
				// apart along the drawn line.
				if (Math.abs(proPt.x - firstArrowPt.x)
						+ Math.abs(proPt.y - firstArrowPt.y) > 70) {
					// we went more than 70px - put an arrow to this point
					if (arrowStartPt == null) {
						arrowStartPt = new Point(lastArrowPt.x, lastArrowPt.y);
					}

					// difference between the vectors
					int diffx = proPt.x - arrowStartPt.x;
					int diffy = proPt.y - arrowStartPt.y;
					// Short vectors are skipped. The vector is then scaled to about 11 px, and 1
					// is added before truncating. For example, (30, 40) has length 50 and becomes
					// (int)(6.6+1)=7 and (int)(8.8+1)=9.
					if ((Math.abs(diffy) > 10) || (Math.abs(diffx) > 10)) {
						// difference is large enough, draw an arrow
						double vl = Math.sqrt(diffx * diffx + diffy * diffy);
						// normalize to 11px length
						diffx = (int) (diffx * (11 / vl) + 1);
						diffy = (int) (diffy * (11 / vl) + 1);

						// draw the two arrow wings, rotated by +/-36 degrees
						arrowPath.moveTo(proPt.x + (int) (diffx * cosPos - diffy
								* sinPos), proPt.y + (int) (diffx * sinPos + diffy
								* cosPos));
						// The tip is at proPt and the wings lie on the side of earlier track
						// points. The arrow therefore points along the track from the first point
						// toward the last.
						arrowPath.lineTo(proPt.x, proPt.y);						
						arrowPath.lineTo(proPt.x + (int) (diffx * cosNeg - diffy
								* sinNeg), proPt.y + (int) (diffx * sinNeg + diffy
								* cosNeg));

						// the next vector starts at this point
						firstArrowPt.x = proPt.x;
						firstArrowPt.y = proPt.y;
						arrowStartPt = null;
					}
				}
			}

			// is the next point far enough from the last one to be rendered?
			if (Math.abs(proPt.x - lastArrowPt.x)
					+ Math.abs(proPt.y - lastArrowPt.y) > 1) {
				// add last point to the path
				linePath.lineTo(proPt.x, proPt.y);
				// Points within 1 px (Manhattan) of the last rendered point are skipped.
				// lastArrowPt always holds the last point added to linePath.
				lastArrowPt.x = proPt.x;
				lastArrowPt.y = proPt.y;
				// and start a new bounding box
				boundingRect.set(pt.x, pt.y, pt.x, pt.y);
			} else {
				// the point is too close to the previous one - do not render
				pt = lastPt;
			}
		}

		// and draw the paths
		canvas.drawPath(this.linePath, this.linePaint);
		canvas.drawPath(this.arrowPath, this.arrowPaint);

		// End dots are tested against viewBox using the stored point values and drawn with a fixed
		// 6 px radius.
		if (mapView.getZoomLevel() > 13) {
			// draw the end points if visible (like a shape point)
			// starting point
			pt = (Point) points.get(0);
			Point dot = new Point();
			if (viewBox.contains(pt.x, pt.y)) {
				proj.toMapPixelsTranslated(pt, dot);
				canvas.drawCircle(dot.x, dot.y, 6, dotPaint);
			}

			// ending point

			pt = (Point) points.get(points.size() - 1);
			if (viewBox.contains(pt.x, pt.y)) {
				proj.toMapPixelsTranslated(pt, dot);
				canvas.drawCircle(dot.x, dot.y, 6, dotPaint);
			}
		}
	}

	/**
	 * Add one point to the list
	 * 
	 * @param pt
	 *            The new point to be added (in micro-degree)
	 */
	public final void addPoint(final GeoPoint pt) {
		// Points are only appended. Call order is track order, and the first and last points get
		// the end dots.
		final Point point = new Point(pt.getLatitudeE6(), pt.getLongitudeE6());
		points.add(point);
	}

	/**
	 * Used to switch highlighting on and off. If highlighted, the track
	 * will be dark red (until unhighlighted), otherwise the track will use
	 * the default black.
	 */
	public final void setHighlighted(final boolean val) {
		// Only the colours change. A redraw is needed for the change to show.
		if (val) {
			linePaint.setColor(Color.argb(255, 120, 0, 0));
			arrowPaint.setColor(Color.argb(255, 120, 0, 0));
			dotPaint.setColor(Color.argb(255, 120, 0, 0));
		} else {
			linePaint.setColor(Color.BLACK);
			arrowPaint.setColor(Color.BLACK);
			dotPaint.setColor(Color.BLACK);
		}
	}

	/**
	 * Store the start and end lines; they are not used for drawing.
	 */
	public final void setSegments(final GeoPoint[] startLine,
			final GeoPoint[] endLine) {
		// The arrays are kept by reference, not copied.
		this.startLine = startLine;
		this.endLine = endLine;
	}
}
