/*
 * Draws country icons at low zoom, with a rounded green title box above each icon, on top of the
 * icon drawing done by the osmdroid base overlay. The constructor converts density-independent
 * sizes to pixels once, and draw reads them for every item on every frame. One Rect and one Point
 * are reused across items, so the per-item work allocates only the two RectF boxes.
 */
package com.cyvalor.climbing.overlay;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.util.List;

import org.osmdroid.ResourceProxy;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * ItemizedOverlay to draw labels and icons for countries
 * at lower map zoom levels.
 */
public final class CountryLabelOverlay extends
		org.osmdroid.views.overlay.ItemizedIconOverlay<OverlayItem> {
	protected final Paint fillPaint;
	protected final Paint strokePaint;
	protected final Paint textPaint;
	/**
	 * Scratch objects, overwritten for each item inside draw.
	 */
	private final Rect iconBounds = new Rect();
	private final Point offsetPoint = new Point();

	// box properties
	private int arrowHeight;
	private int gap;
	private int maxWidth;
	private int pad;
	private int radius;

	protected Drawable defaultIcon;
	protected static final int labelColor = Color.rgb(0x65, 0xb9, 0x4a);

	public CountryLabelOverlay(final Context context,
			final List list, final Drawable defaultIcon, final ResourceProxy resourceProxy) {
		super(list, defaultIcon, new CountryTapListener(), resourceProxy);
		this.defaultIcon = defaultIcon;

		fillPaint = new Paint();
		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		textPaint = new Paint();
		textPaint.setFakeBoldText(true);
		textPaint.setAntiAlias(true);

		// work out the box size from the screen density
		Resources res = context.getResources();
		// At density 2.0, pad is 6, radius 12, arrowHeight 16, gap 4, maxWidth 400 and the text 20
		// pixels; the int casts truncate fractional densities.
		final float scale = res.getDisplayMetrics().density;

		this.pad = (int) (3 * scale);
		this.radius = (int) (6 * scale);
		this.arrowHeight = (int) (8 * scale);
		this.gap = (int) (2 * scale);
		this.maxWidth = (int) (200 * scale);
		textPaint.setTextSize(10 * scale);
	}

	@Override
	public final void draw(final Canvas canvas, final MapView mapView,
			final boolean shadow) {
		// Draws only while mapView.getZoomLevel() is 6 or less. MountainLabelOverlay draws only above 6, so
		// exactly one of the two overlays draws at any value.
		if (mapView.getZoomLevel() <= 6) {
			super.draw(canvas, mapView, shadow);

			if (!shadow) {
				// The labels are drawn only in the non-shadow pass, after the base class has drawn
				// the icons.
				for (int i = 0; i < mItemList.size(); i++) {
					final OverlayItem item = mItemList.get(i);
					// Get the item's icon.
					Drawable iconToDraw = item.getMarker(OverlayItem.ITEM_STATE_FOCUSED_MASK);
					if (iconToDraw == null) {
						iconToDraw = defaultIcon;
					}
	
					// set the title bubble location
					mapView.getProjection().toMapPixels(item.getPoint(), offsetPoint);
					iconToDraw.copyBounds(iconBounds);
					iconBounds.offset(offsetPoint.x, offsetPoint.y);
					
					// paint bubble
					String title = item.getTitle();
					if (title == null) {
						title = "--";
					}
					
					// Titles wider than maxWidth keep the box at maxWidth.
					final int width = (int) Math.min(textPaint.measureText(title), maxWidth);
					
					// Centres the box on the icon: with icon left -10, icon width 20, text width
					// 40 and pad 3, left is -23 and right is 23. At density 1, top is 2 + 8 + 6 =
					// 16 pixels above the icon top.
					int left = iconBounds.left - width / 2 - pad
							+ iconBounds.width() / 2;
					int right = left + width + 2 * pad;
					int bottom = iconBounds.top;
					int top = iconBounds.top - gap - (arrowHeight * 1) - 2 * pad;
	
					// draw box
					fillPaint.setColor(0xFF000000);
					// The rectangle one pixel larger is drawn first, and the fill drawn over it
					// leaves a one-pixel rim.
					canvas.drawRoundRect(new RectF(left - 1, top - 1, right + 1,
							bottom + 1), radius, radius, strokePaint);
					fillPaint.setColor(labelColor);
					canvas.drawRoundRect(new RectF(left, top, right, bottom),
							radius, radius, fillPaint);
	
					// draw text
					canvas.drawText(title, left + pad, bottom - this.pad
							- this.gap, textPaint);
				}
			}
		}
	}
}
