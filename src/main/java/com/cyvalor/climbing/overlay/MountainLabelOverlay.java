/*
 * Draws mountain icons through the osmdroid base overlay whenever the zoom is above 6, and from
 * zoom 13 on, also a rounded green title box above each icon. Taps go to a MountainTapListener
 * built with the given manager. The constructor also stores that manager in a static field. Sizes
 * come from the density argument rather than from a context.
 */
package com.cyvalor.climbing.overlay;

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
 * ItemizedOverlay for showing peak labels and mountain icons
 * on the map.
 */
public final class MountainLabelOverlay extends org.osmdroid.views.overlay.ItemizedIconOverlay<OverlayItem> {
	/**
	 * Static, so each new overlay replaces the manager seen by all instances; MountainTapListener
	 * reads this field on single taps.
	 */
	static MountainOverlayManager manager = null;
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

	public MountainLabelOverlay(
			final float density, final MountainOverlayManager manager, final Drawable defaultIcon,
			final List items, final ResourceProxy resourceProxy) {
		super(items, defaultIcon, new MountainTapListener(manager), resourceProxy);
		this.defaultIcon = defaultIcon;
		
		MountainLabelOverlay.manager = manager;

		fillPaint = new Paint();
		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		textPaint = new Paint();
		textPaint.setFakeBoldText(true);
		textPaint.setAntiAlias(true);

		// work out the box size from the screen density
		this.pad = (int) (3 * density);
		this.radius = (int) (6 * density);
		this.arrowHeight = (int) (8 * density);
		this.gap = (int) (2 * density);
		this.maxWidth = (int) (200 * density);
		// At density 1.5, pad becomes 4 (4.5 truncated), radius 9, arrowHeight 12, gap 3, maxWidth
		// 300 and the text 15 pixels.
		textPaint.setTextSize(10 * density);
	}

	/**
	 * Draw the mountain icons above zoom level 6, and their labels
	 * from zoom level 13 on.
	 */
	@Override
	public final void draw(final Canvas canvas, final MapView mapView, final boolean shadow) {		
		// Complements CountryLabelOverlay, which draws only when getZoomLevel() is 6 or less.
		if (mapView.getZoomLevel() > 6) {
			super.draw(canvas, mapView, shadow);

			// From zoom 7 to 12 only the icons appear; labels are added from 13 on, in the
			// non-shadow pass.
			if (!shadow && mapView.getZoomLevel() >= 13) {
				for (int i = 0; i < mItemList.size(); i++) {
					final OverlayItem item = mItemList.get(i);
					// Get the item's icon.
					Drawable iconToDraw = item.getMarker(OverlayItem.ITEM_STATE_FOCUSED_MASK);
					// Items without their own marker fall back to the default icon's bounds.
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
					
					// Longer titles still get a box of only maxWidth.
					final int width = (int) Math.min(textPaint.measureText(title), maxWidth);
					
					// With icon left 0, icon width 16, text width 30 and pad 4, left is -11 and
					// right is 27, centred on the icon at 8. The box ends at the icon top.
					int left = iconBounds.left - width / 2 - pad
							+ iconBounds.width() / 2;
					int right = left + width + 2 * pad;
					int bottom = iconBounds.top;
					int top = iconBounds.top - gap - (arrowHeight * 1) - 2 * pad;
	
					// draw box
					fillPaint.setColor(0xFF000000);
					// The one-pixel-larger outline is drawn first, so the fill covers all of it
					// except a rim.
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
