package com.cyvalor.climbing;

final class TimerTick implements Runnable {
	final GpsActivity activity;

	TimerTick(GpsActivity activity) {
		this.activity = activity;
	}

	public final void run() {
	// Elapsed time counts from startTime. Each run schedules the next one 1000 ms later
	// until it is removed from uiHandler.
	activity.updateTimer(System.currentTimeMillis() - GpsActivity.startTime);
	activity.uiHandler.postDelayed(this, 1000);
	}
}
