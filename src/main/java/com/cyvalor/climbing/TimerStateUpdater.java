/*
 * Runs on the UI thread to show a tracking state reported as an int. The int is compared with
 * TrackingState ordinals to choose the stopwatch icon, the text color and whether the per-second
 * tick runs.
 */
package com.cyvalor.climbing;

import android.graphics.Color;
import android.widget.ImageView;

import com.cyvalor.climbing.trackingservice.TrackingState;

final class TimerStateUpdater implements Runnable {
	final TrackingCallback callback;
	private final int state;

	TimerStateUpdater(TrackingCallback callback, int state) {
		this.callback = callback;
		this.state = state;
	}

	public final void run() {
	// If the icon or stopWatchText is missing, nothing changes, not even the recording flag.
	ImageView view = (ImageView) callback.activity.findViewById(R.id.timerIcon);
	if (view != null && callback.activity.stopWatchText != null) {
		// Recording sets the shared running flag and runs timerTick at once; that run updates the
		// display and reschedules itself every second.
		if(state == TrackingState.RECORDING.ordinal()) {
		view.setImageResource(R.drawable.stopwatch_rec);
		callback.activity.stopWatchText.setTextColor(callback.activity.getResources().getColor(R.color.orange));
		GpsActivity.timerRunning = true;
		callback.activity.timerTick.run();
		} else if (state == TrackingState.READY.ordinal()) {
		view.setImageResource(R.drawable.stopwatch);
		callback.activity.stopWatchText.setTextColor(Color.WHITE);
		callback.activity.updateTimer(0L);
		GpsActivity.timerRunning = false;
		callback.activity.uiHandler.removeCallbacks(callback.activity.timerTick);
		} else {
		view.setImageResource(R.drawable.stopwatch_idle);
		callback.activity.stopWatchText.setTextColor(Color.DKGRAY);
		callback.activity.slopeGraph.setMarkerPosition(0f);
		GpsActivity.timerRunning = false;
		callback.activity.uiHandler.removeCallbacks(callback.activity.timerTick);
		}
	}
	}
}
