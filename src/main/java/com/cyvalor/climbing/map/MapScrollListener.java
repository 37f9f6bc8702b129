package com.cyvalor.climbing.map;

import com.cyvalor.climbing.LocationMode;

final class MapScrollListener implements org.osmdroid.b.a_2
{

	MapScrollListener(MapViewActivity activity)
	{
		this.activity = activity;
	}

	final MapViewActivity activity;
	
	/**
	 * The scrolling flag is consumed once. An unflagged scroll counts as a user drag and switches
	 * to MODE_MOVE.
	 */
	@Override
	public final boolean a()
	{
		if (activity.scrolling) {
			activity.scrolling = false;
		} else {
			activity.setLocationMode(LocationMode.MODE_MOVE);
		}
		if (activity.slopeOverlay != null && activity.mapView != null) {
			activity.slopeOverlay.updateVisibleArea(activity.mapView.d());
		}
		return false;
	}
   }
