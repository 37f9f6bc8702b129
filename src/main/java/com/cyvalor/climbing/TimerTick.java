package com.cyvalor.climbing;

final class TimerTick implements Runnable {
	final GpsActivity activity;

	TimerTick(GpsActivity activity) {
		this.activity = activity;
	}

	public final void run() {
	// Elapsed time counts from recordingStartTime. Each run schedules the next one 1000 ms later
	// until it is removed from timerHandler.
	activity.updateTimer(System.currentTimeMillis() - GpsActivity.recordingStartTime);
	activity.timerHandler.postDelayed(this, 1000);
	}
}
