package com.cyvalor.climbing.overlay;

/**
 * Tap callbacks for the items of the country overlay. The first
 * callback does not consume the tap, the second one does.
 */
final class CountryTapListener implements
		org.osmdroid.views.overlay.e {

	public CountryTapListener() {
	}

	/**
	 * The index is ignored, so all country items behave the same.
	 */
	@Override
	public final boolean a(int index) {
		return false;		
	}

	@Override
	public final boolean b(int index) {
		return true;
	}

}
