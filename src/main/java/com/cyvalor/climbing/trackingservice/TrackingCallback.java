/*
 * Lets a remote observer attach to or detach from the service, and gives a newly set observer an
 * initial site update.
 */
package com.cyvalor.climbing.trackingservice;

import android.os.RemoteException;

final class TrackingCallback extends TrackerStub {
	final TrackingService service;

	TrackingCallback( final TrackingService service)
	{
		this.service = service;
	}

	@Override
	public final void clearObserver() {
		service.observer = null;
	}

	@Override
	public final void setObserver(final TrackerObserver value ) throws RemoteException{
		service.observer = value;
		// Sends the new observer an initial state right away.
		value.onSiteChanged(0, false, 10);
	}
}
