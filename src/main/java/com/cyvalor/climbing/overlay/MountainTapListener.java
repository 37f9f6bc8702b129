package com.cyvalor.climbing.overlay;

/**
 * Defines the actions taken when a (mountain) overlay item is tapped.
 * The first callback shows the mountain details, the second one
 * opens the mountain page.
 */
final class MountainTapListener implements org.osmdroid.views.overlay.ItemizedIconOverlay.OnItemGestureListener<org.osmdroid.views.overlay.OverlayItem> {
	private final MountainOverlayManager manager;

	MountainTapListener(final MountainOverlayManager manager) {
		this.manager = manager;
	}

	@Override
	public final boolean onItemSingleTapUp(final int index, final org.osmdroid.views.overlay.OverlayItem item) {
		// Reads the static field, so the call goes to the manager of the most recently built
		// overlay.
		if (MountainLabelOverlay.manager != null) {
			MountainLabelOverlay.manager.showMountainDetails(index);
		}
		
		// Returning false leaves the first tap unconsumed. The second callback returns true to
		// consume it.
		return false;
	}

	@Override
	public final boolean onItemLongPress(final int index, final org.osmdroid.views.overlay.OverlayItem item) {
		if (manager != null) {
			MountainLabelOverlay.manager.openMountainPage(index);
		}

		return true;
	}
}
