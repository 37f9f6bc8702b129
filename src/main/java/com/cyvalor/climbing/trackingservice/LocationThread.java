package com.cyvalor.climbing.trackingservice;

import android.os.Looper;

final class LocationThread extends Thread {
	final PositionTracker tracker;
	
	LocationThread(PositionTracker positionTracker) {
		this.tracker = positionTracker;
	}

	@Override
	public final void run() {
		setName("LocationUpdateThread");
		// The handler binds to this thread's looper; loop runs until stop quits it.
		Looper.prepare();
		
		this.tracker.locationHandler = new LocationHandler(this);
		
		Looper.loop();
	}
}
