package com.cyvalor.climbing;

final class DistanceUpdater implements Runnable {
	final TrackingCallback callback;
	private final int siteId;
	private final boolean changed;
	private final float distance;

	/**
	 * Holds the values captured when the callback fired until onTrackingUpdate runs on the UI thread.
	 */
	DistanceUpdater(TrackingCallback callback, int siteId, boolean changed, float distance) {
		this.callback = callback;
		this.siteId = siteId;
		this.changed = changed;
		this.distance = distance;
	}

	public final void run() {
		callback.activity.onTrackingUpdate(siteId, changed, distance);
	}
}
