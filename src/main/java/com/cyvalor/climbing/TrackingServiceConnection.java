/*
 * Handles the binding to the tracking service. On connect it stores the service interface in the
 * activity and registers the activity's tracking callback as the observer.
 */
package com.cyvalor.climbing;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.cyvalor.climbing.trackingservice.TrackerStub;

final class TrackingServiceConnection implements ServiceConnection {
	final GpsActivity activity;

	TrackingServiceConnection(GpsActivity activity) {
		this.activity = activity;
	}

	public final void onServiceConnected(ComponentName className, IBinder service) {
	activity.trackingService = TrackerStub.asInterface(service);

	try {
		// If registration throws RemoteException, the trace is printed and trackingService stays
		// set, with no observer registered by this call.
		activity.trackingService.setObserver(activity.trackingCallback);
	} catch (RemoteException e) {
		e.printStackTrace();
	}
	}

	public final void onServiceDisconnected(ComponentName className) {
	// trackingService is null after a disconnect, so users must check it before calling.
	activity.trackingService = null;
	}

}
