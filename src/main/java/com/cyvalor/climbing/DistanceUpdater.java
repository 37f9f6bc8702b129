package com.cyvalor.climbing;

final class DistanceUpdater implements Runnable {
	final TrackingCallback callback;
	private final int siteId;
	private final boolean topReached;
	private final float totalPathlengthMeter;

	/**
	 * Holds the values captured when the callback fired until onTrackingUpdate runs on the UI thread.
	 */
	DistanceUpdater(TrackingCallback callback, int siteId, boolean topReached, float totalPathlengthMeter) {
		this.callback = callback;
		this.siteId = siteId;
		this.topReached = topReached;
		this.totalPathlengthMeter = totalPathlengthMeter;
	}

	public final void run() {
		callback.activity.onTrackingUpdate(siteId, topReached, totalPathlengthMeter);
	}
}
