/*
 * Runs on the UI thread when the service reports a final elapsed time. It shows that time with the
 * completed stopwatch icon in green, lets the activity finish tracking, then toasts STOP.
 */
package com.cyvalor.climbing;

import android.widget.ImageView;
import android.widget.Toast;

final class TrackingStopper implements Runnable {
	final TrackingCallback callback;
	private final long time;

	TrackingStopper(TrackingCallback callback, long time) {
		this.callback = callback;
		this.time = time;
	}

	public final void run() {
		ImageView view = (ImageView) callback.activity.findViewById(R.id.timerIcon);
		// The final time is shown only when the views exist. onTrackingStopped and the toast
		// always run.
		if (view != null && callback.activity.stopWatchText != null) {
			view.setImageResource(R.drawable.stopwatch_complete);
			callback.activity.stopWatchText.setTextColor(callback.activity.getResources().getColor(R.color.green));
			// Shows the reported elapsed time directly, not a value computed from startTime.
			callback.activity.updateTimer(this.time);
		}
		callback.activity.onTrackingStopped();
		Toast.makeText(callback.activity.getBaseContext(), "STOP", Toast.LENGTH_SHORT).show();
	}
}
