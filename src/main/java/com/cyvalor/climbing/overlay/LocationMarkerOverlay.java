package com.cyvalor.climbing.overlay;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.location.Location;
import android.util.Log;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

/**
 * Overlay to display the current location on the map.
 * The location is represented by an icon with a pointed tip
 * to exactly indicate the right coordinate. The icon is rotated
 * toward the travel direction, if available.
 */
public final class LocationMarkerOverlay extends
		Overlay {
	private Path arrowPath;
	/**
	 * Keeps the last bearing received. It stays 0 until a fix with a bearing arrives.
	 */
	private float bearing = 0;
	private Paint fillPaint;
	private GeoPoint position;
	private MapView mapView;
	private Paint outlinePaint;
	private float density;

	public LocationMarkerOverlay(Context ctx, MapView view) {
		super(ctx);
		
		Resources res = ctx.getResources();
		density = res.getDisplayMetrics().density;
		Log.d("CPP", "DENSITY = " + density);

		mapView = view;
		
		// prepare the paint to draw the icon
		outlinePaint = new Paint();
		outlinePaint.setColor(0xFF000000);
		outlinePaint.setStyle(Paint.Style.STROKE);
		// The stroke width and the icon geometry are dp values scaled by density, so the marker
		// keeps its physical size.
		outlinePaint.setStrokeWidth(2.0f * density);
		outlinePaint.setStrokeJoin(Paint.Join.ROUND);
		outlinePaint.setAntiAlias(true);
		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		fillPaint.setARGB(255, 255, 32, 32);
		
		// prepare the icon itself as a path
		arrowPath = new Path();
		// The icon is built around the origin, which is the location itself. The tip is at (0,
		// 20dp) pointing down and the notch at (0, -8dp). The 20dp circle drawn around the point
		// therefore passes through the tip.
		arrowPath.moveTo(-12 * density, -16 * density);
		arrowPath.lineTo(0, 20 * density);
		arrowPath.lineTo(12 * density, -16 * density);
		arrowPath.lineTo(0, -8 * density);
		arrowPath.lineTo(-12 * density, -16 * density);
	}

	@Override
	public final void draw(Canvas canvas, MapView view, boolean shadow) {
		// Nothing is drawn until setLocation has been called once.
		if (position != null) {
			// turn the GeoPoint into a Point
			MapView.Projection proj = view.getProjection();
			Point pt = new Point();
			proj.toPixels(position, pt);
			
			// draw the circle around the tip of the icon
			canvas.drawCircle(pt.x, pt.y, 20 * density, outlinePaint);
			
			// draw the icon and rotate it according to the bearing
			Path arrow = new Path();
			Matrix matrix = new Matrix();
			// The path points down at 0 degrees, so adding 180 turns the tip toward the bearing,
			// clockwise from north. The rotation happens about the origin before the move to the
			// screen point; swapping the order would rotate about the wrong centre.
			matrix.setRotate(180 + bearing);
			matrix.postTranslate(pt.x, pt.y);
			arrow.addPath(arrowPath, matrix);
			// Fill first and outline second, so the outline stays visible on top.
			canvas.drawPath(arrow, fillPaint);
			canvas.drawPath(arrow, outlinePaint);
		}
	}
	
	/**
	 * Update the marker with a new state
	 * @param loc The new location information
	 */
	public final void setLocation(Location loc) {
		// convert the location into a GeoPoint
		position = new GeoPoint((int) (loc.getLatitude() * 1E6), (int) (loc.getLongitude() * 1E6));
		
		// update the bearing for rotating the icon
		if (loc.hasBearing()) {
			// A fix without a bearing keeps the previous rotation rather than resetting to north.
			bearing = loc.getBearing();
		}
		
		// schedule a redraw
		mapView.postInvalidate();
	}
}
