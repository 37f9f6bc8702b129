/*
 * Background thread whose looper runs LocationHandler; it carries the tracker that the handler
 * updates.
 */
package com.cyvalor.climbing.trackingservice;

import android.os.HandlerThread;

final class LocationThread extends HandlerThread {
	final PositionTracker tracker;
	
	LocationThread(PositionTracker positionTracker) {
		super("LocationUpdateThread");
		this.tracker = positionTracker;
	}
}
