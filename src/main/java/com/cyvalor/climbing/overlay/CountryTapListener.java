package com.cyvalor.climbing.overlay;

/**
 * Tap callbacks for the items of the country overlay. The first
 * callback does not consume the tap, the second one does.
 */
final class CountryTapListener implements
		org.osmdroid.views.overlay.ItemizedIconOverlay.OnItemGestureListener<org.osmdroid.views.overlay.OverlayItem> {

	public CountryTapListener() {
	}

	/**
	 * The index is ignored, so all country items behave the same.
	 */
	@Override
	public final boolean onItemSingleTapUp(int index, org.osmdroid.views.overlay.OverlayItem item) {
		return false;		
	}

	@Override
	public final boolean onItemLongPress(int index, org.osmdroid.views.overlay.OverlayItem item) {
		return true;
	}

}
