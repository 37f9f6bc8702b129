/*
 * Runs on the UI thread when recording starts. It stores the reported time as the startTime that
 * TimerTick subtracts from System.currentTimeMillis(), then toasts START.
 */
package com.cyvalor.climbing;

import android.widget.Toast;

final class TrackingStarter implements Runnable {
	final TrackingCallback callback;
	private final long time;

	TrackingStarter(TrackingCallback callback, long time) {
		this.callback = callback;
		this.time = time;
	}

	public final void run() {
		GpsActivity.startTime = this.time;
		Toast.makeText(callback.activity.getBaseContext(), "START", Toast.LENGTH_SHORT).show();
	}
}
