/*
 * Receives tracking-service events and passes each one, with its arguments captured in a small
 * Runnable, to runOnUiThread, so activity and view updates happen on the UI thread. onElapsedTime
 * leads to the stop handling, and onRecordingStarted to setting startTime.
 */
package com.cyvalor.climbing;

import com.cyvalor.climbing.trackingservice.TrackerObserverStub;

final class TrackingCallback extends TrackerObserverStub {
	final GpsActivity activity;

	TrackingCallback(GpsActivity activity) {
		this.activity = activity;
	}

	@Override
	/**
	 * Timer has changed it's state.
	 * @param state
	 */
	public final void onStateChanged(int state) {
	activity.runOnUiThread(new TimerStateUpdater(this, state));
	}

	@Override
	/**
	 * SiteStatistic has changed.
	 */
	public final void onSiteChanged(int siteId, boolean changed, float distance) {
	activity.runOnUiThread(new DistanceUpdater(this, siteId, changed, distance));
	}

	@Override
	public final void onElapsedTime(long time) {
	activity.runOnUiThread(new TrackingStopper(this, time));
	}

	@Override
	public final void onRecordingStarted(long time) {
		activity.runOnUiThread(new TrackingStarter(this, time));
	}
}
