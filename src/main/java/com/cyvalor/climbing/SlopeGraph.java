/*
 * Draws a mountain's altitude profile, with distance along the route on x and altitude on y, both
 * scaled into the view between density-scaled margins. setMountain and onSizeChanged each
 * recompute the scales first and rebuild the point arrays second, because the smoothing tolerance
 * is converted from pixels to metres through yScale. onDraw fills each segment of the simplified
 * profile down to the axis, coloured and labelled by its gradient, and then draws the raw profile
 * line on top. It also draws the axis ticks and the altitude grid, which mini mode skips, and a
 * red marker at the current distance; with no mountain it draws a cross instead.
 */
package com.cyvalor.climbing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.List;

public class SlopeGraph extends ImageView {
	private float density;
	Paint axisPaint = new Paint();
	Paint gridPaint = new Paint();
	Paint markerPaint = new Paint();
	/**
	 * Fill colours are chosen by the gradient of each segment in percent. Anything below 5,
	 * descents included, counts as flat.
	 */
	int flatColor = 0xff60f760;   // flat (<5%)
	int mildColor = 0xfff7f760;   // easy (5-10%)
	int steepColor = 0xfff76060;   // steep (10-15%)
	int extremeColor = 0xffa03030;   // extreme (15%-->)
	private boolean miniMode = false;

	/**
	 * Margins, the tolerance and the spacings are given in dp here and multiplied by the screen
	 * density in the constructor.
	 */
	private float leftMargin = 10F;
	private float bottomMargin = 20F;
	private float bottomOffset = 25F;
	private float smoothTolerance = 9F;
	private float minXSpacing = 35F;   // Minimum space in pixels between grid lines
	private float minYSpacing = 100F;

	private float xScale = 0F;   // Number of pixels that make up 1 meter horizontally
	private float yScale = 0F;   // Number of pixels that make up 1 meter vertically
	private float minAltitude = 0F;
	private float xGridStep = 0F;   // distance between consecutive positions of grid lines horizontally, in meters
	private float yGridStep = 0F;
	/**
	 * Distance along the route in metres, turned into pixels through xScale when drawn.
	 */
	private float markerPosition = 0F;

	private Mountain mountain;
	private FloatPoint[] profilePoints;   // the unsmoothed mountain profile points
	private FloatPoint[] smoothedPoints;   // the smoothed mountain profile points
	
	public SlopeGraph(Context context, AttributeSet attributes) {
		super(context, attributes);
		density = context.getResources().getDisplayMetrics().density;
		leftMargin *= density;
		bottomMargin *= density;
		bottomOffset *= density;
		smoothTolerance *= density;
		minXSpacing *= density;
		minYSpacing *= density;

		axisPaint.setStyle(Style.FILL);
		axisPaint.setColor(0xff909090);
		axisPaint.setStrokeWidth(2 * density);
		axisPaint.setTextSize(14 * density);
		axisPaint.setAntiAlias(true);
		axisPaint.setTextAlign(Align.CENTER);
		gridPaint.setStyle(Style.FILL);
		gridPaint.setColor(Color.GRAY);
		gridPaint.setStrokeWidth(1 * density);
		gridPaint.setTextSize(12 * density);
		gridPaint.setAntiAlias(true);
		gridPaint.setTextAlign(Align.RIGHT);
		markerPaint.setStyle(Style.FILL);
		markerPaint.setColor(Color.RED);
		markerPaint.setStrokeWidth(2 * density);
		markerPaint.setAntiAlias(true);

		if (attributes != null) {
			// A null namespace reads a plain isMini attribute from the layout XML.
			miniMode = attributes.getAttributeBooleanValue(null, "isMini",
					false);
		} else {
			miniMode = false;
		}
		// Mini mode overwrites values that were already scaled, so it applies the density itself,
		// and it drops both margins.
		if (miniMode) {
			leftMargin = 0F;
			bottomMargin = 0F;
			bottomOffset = 5F * density;
			minXSpacing = 30F * density;
			minYSpacing = 50F * density;
			smoothTolerance = 3F * density;
		}
	}

	private void recomputeScales() {
		if (mountain != null) {
			minAltitude = (float) mountain.minAltitude();
			// leftMargin also serves as the gap left above the highest point.
			yScale = (float) ((getHeight() - leftMargin - bottomOffset)
					/ (mountain.maxAltitude() - minAltitude));
			xScale = (float) ((getWidth() - 2 * leftMargin) / mountain.getLength());
			
			// The grid step snaps to 1, 2 or 5 times a power of ten and never falls below the
			// minimum. A minimum of 350 m gives 10^3 = 1000, which is not over 1750 but is over
			// 700, so the step is 500 m. A minimum of 150 m gives 1000/5 = 200 m, which stays
			// because it is not over 300.
			float minimumGridStepX = minXSpacing / xScale;
			xGridStep = (float) Math.pow(10, Math.ceil(Math.log10(minimumGridStepX)));
			if (xGridStep > 5 * minimumGridStepX) {
				xGridStep = xGridStep / 5; 
			}
			if (xGridStep > 2 * minimumGridStepX) {
				xGridStep = xGridStep / 2; 
			}
			
			float minimumGridStepY = minYSpacing / yScale;
			yGridStep = (float) Math.pow(10, Math.ceil(Math.log10(minimumGridStepY)));
			if (yGridStep > 5 * minimumGridStepY) {
				yGridStep = yGridStep / 5; 
			}
			if (yGridStep > 2 * minimumGridStepY) {
				yGridStep = yGridStep / 2; 
			}
		}
		// Redraws even when mountain is null, which shows the empty cross.
		postInvalidate();
	}

	
	private void rebuildPoints() {
		if (mountain != null && mountain.points != null) {
			List<TrackSample> trackPoints = mountain.points;
			profilePoints = new FloatPoint[trackPoints.size()];
			for (int i = 0; i < profilePoints.length; i++) {
				profilePoints[i] = new FloatPoint();
				profilePoints[i].x = (float) trackPoints.get(i).totalDistance;
				profilePoints[i].y = (float) trackPoints.get(i).altitude;
			}
			// Converts the pixel tolerance to metres: 9 px at density 1 with a yScale of 0.5 px/m
			// gives 18 m. Math.abs keeps the result positive if a scale comes out negative.
			float smoothingTolerance=Math.abs(smoothTolerance / yScale);
			smoothedPoints = PolylineSimplifier.simplify(profilePoints, smoothingTolerance);
		}

	}

	/**
	 * postInvalidate lets this be called from a thread other than the UI thread.
	 */
	public final void setMarkerPosition(float distance) {
		markerPosition = distance;
		postInvalidate();
	}

	public final void setMountain(Mountain mountain) {
		this.mountain = mountain;
		recomputeScales();
		rebuildPoints();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0x00f4f4f4);
		if (mountain != null) {
			
			int lastRawPoint = 0;
			// Each pass handles one simplified segment. For example, from (1000 m, 500 m) to (1500
			// m, 560 m) the slope is 60/500*100 = 12, so the segment is filled with steepColor and
			// labelled 12.
			for (int i = 1; i < smoothedPoints.length; i++) {
				// Get the coordinates of the new segment, then fill the
				// polygon that is made up of this segment and the bottom
				// axis.
				// Also draw vertical lines from the segment ends down to the axis (so it's visible as grid)
				float currentPosX=smoothedPoints[i - 1].x;
				float nextPosX=smoothedPoints[i].x;
				float currentPosY=smoothedPoints[i - 1].y;
				float slope = (smoothedPoints[i].y - currentPosY) / (nextPosX - currentPosX) * 100;
				canvas.drawLine(
						leftMargin + currentPosX * xScale,
						getHeight() - bottomOffset
								- (smoothedPoints[i - 1].y - minAltitude)
								* yScale, leftMargin + currentPosX * xScale,
						getHeight() - bottomMargin, gridPaint);
				
				canvas.drawLine(leftMargin + smoothedPoints[i].x * xScale,
						getHeight() - bottomOffset
								- (smoothedPoints[i].y - minAltitude)
								* yScale, leftMargin + smoothedPoints[i].x
								* xScale, getHeight() - bottomMargin,
						gridPaint);
				Path path = new Path();
				path.moveTo(leftMargin + currentPosX * xScale, getHeight() - bottomMargin);
				
				// Trace the raw profile points that fall within this segment
				lastRawPoint++;
				while(lastRawPoint <profilePoints.length && profilePoints[lastRawPoint].x<=nextPosX) {
					
					path.lineTo(leftMargin + profilePoints[lastRawPoint-1].x * xScale,
						getHeight() - bottomOffset
								- (profilePoints[lastRawPoint-1].y - minAltitude)
								* yScale);
					path.lineTo(leftMargin + profilePoints[lastRawPoint].x *xScale,
							getHeight() - bottomOffset
							- (profilePoints[lastRawPoint].y - minAltitude)
							* yScale);
					lastRawPoint++;
				}
				lastRawPoint--;
				// Ends on the baseline under the segment end. Filling the Path closes it back to
				// its start on the baseline.
				path.lineTo(leftMargin + nextPosX * xScale, getHeight() - bottomMargin);

				Paint fillPaint = new Paint();
				fillPaint.setStyle(Paint.Style.FILL);
				fillPaint.setAntiAlias(true);
				if (slope < 5) {
					fillPaint.setColor(flatColor);
				} else if (slope < 10) {
					fillPaint.setColor(mildColor);
				} else if (slope < 15) {
					fillPaint.setColor(steepColor);
				} else {
					fillPaint.setColor(extremeColor);
				}
				canvas.drawPath(path, fillPaint);
				// Math.round on a float gives an int, which is drawn centred on the baseline below
				// the segment.
				canvas.drawText(Integer.toString(Math.round(slope)),
						leftMargin + (currentPosX + nextPosX) / 2 * xScale,
						getHeight() - bottomMargin - 2 * density,
						axisPaint);
			}
			
			// Draw the mountain profile
			if (profilePoints.length > 1) {
				float pX = leftMargin;
				// pY is measured up from the bottom edge and flipped with getHeight() when drawn.
				float pY = bottomOffset + (profilePoints[0].y - minAltitude) * yScale;
				for (int i = 1; i < profilePoints.length; i++) {		
					// Draw a line between p and pPlus
					float pPlusX = leftMargin + profilePoints[i].x * xScale;
					float pPlusY = bottomOffset + (profilePoints[i].y - minAltitude) * yScale;
					canvas.drawLine(pX, getHeight()-pY, pPlusX, getHeight()-pPlusY, axisPaint);
					
					pX = pPlusX;
					pY = pPlusY;
				}
			}
			
			if (!miniMode) {
				// Draw x axis line
				canvas.drawLine(leftMargin,
						getHeight() - bottomMargin,
						getWidth() - leftMargin,
						getHeight() - bottomMargin,
						axisPaint
					);
				// Draw x-axis grid line labels & ticks
				int gridLineCount = (int) Math.floor(mountain.getLength() / xGridStep);
				for(int i = 0; i < gridLineCount + 1; i++) {
					canvas.drawLine(
							leftMargin + i * xGridStep * xScale,
							getHeight() - bottomMargin,
							leftMargin + i * xGridStep * xScale,
							getHeight() - bottomMargin + 4 * density,
							axisPaint
						);
					canvas.drawText(Integer.toString((int)(i*xGridStep)), leftMargin + i * xGridStep * xScale, getHeight() - 4*density, axisPaint);								
				}
			}
			
			if (!miniMode) {
				// Draw y axis grid lines & labels
				int startAltitude = (int) Math.ceil (mountain.minAltitude() / yGridStep);
				int endAltitude = (int) Math.floor (mountain.maxAltitude() / yGridStep);
				for (int i = startAltitude; i < endAltitude + 1; i++) {
						canvas.drawLine(leftMargin,
								getHeight() - bottomOffset - (i * yGridStep - minAltitude) * yScale,
								getWidth() - leftMargin,
								getHeight() - bottomOffset - (i * yGridStep - minAltitude) * yScale,
								gridPaint
							);
						// gridPaint right-aligns each label against the right margin, 2 px above
						// its line.
						canvas.drawText(Integer.toString((int)(i*yGridStep)),
								getWidth() - leftMargin - 5*density,
								getHeight() - bottomOffset - (i * yGridStep - minAltitude) * yScale - 2,
								gridPaint
							);
				}
			}

			// Draw red current mountain position
			float markerPositionInPixels = leftMargin + markerPosition * xScale;
			canvas.drawLine(markerPositionInPixels, getHeight() - bottomMargin, markerPositionInPixels, 0, markerPaint);
		} else {
			canvas.drawLine(0, 0, getWidth(), getHeight(), axisPaint);
			canvas.drawLine(0, getHeight(), getWidth(), 0, axisPaint);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// getWidth and getHeight already return the new size here, so the scales are recomputed
		// from it.
		recomputeScales();
		rebuildPoints();
		super.onSizeChanged(w, h, oldw, oldh);
	}

}
