/*
 * Turns map scroll events into mode changes and overlay loads. A scroll that the activity caused
 * itself (flagged by scrolling) is consumed once, while a user's scroll switches to MODE_MOVE.
 * Either way the visible bounding box goes to the slope overlay.
 */
package com.cyvalor.climbing.map;

import com.cyvalor.climbing.LocationMode;

import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;

final class MapScrollListener implements MapListener
{

	MapScrollListener(MapViewActivity activity)
	{
		this.activity = activity;
	}

	final MapViewActivity activity;
	
	@Override
	public final boolean onScroll(final ScrollEvent event)
	{
		// onGpsLocation sets this flag before recentering, so that its own scroll does not leave
		// GPS-follow mode.
		if (activity.scrolling) {
			activity.scrolling = false;
		} else {
			activity.setMode(LocationMode.MODE_MOVE);
		}
		if (activity.slopeOverlay != null && activity.mapView != null) {
			activity.slopeOverlay.requestMountains(activity.mapView.getBoundingBox());
		}
		return false;
	}

	// A zoom scrolls the view too, so onScroll loads the new area.
	@Override
	public final boolean onZoom(final ZoomEvent event)
	{
		return false;
	}
   }
