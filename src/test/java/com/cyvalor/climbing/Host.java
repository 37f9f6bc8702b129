/*
 * Test helper that creates a TrackingService under Robolectric and returns it, after wiring the
 * application so that binding to that service yields this same instance.
 */
package com.cyvalor.climbing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import com.cyvalor.climbing.trackingservice.TrackingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part that Android does from the manifest and Robolectric does not: bindService hands
 * out the binder of a created TrackingService.
 */
public final class Host {
	private Host() {
	}

	public static TrackingService bindTrackingService() {
		Application app = RuntimeEnvironment.getApplication();
		TrackingService service = Robolectric.setupService(TrackingService.class);
		// onBind(null) gives the binder that any later bindService call naming TrackingService's
		// component receives.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, TrackingService.class), service.onBind(null));
		return service;
	}
}
