/*
 * Holds the tracking state shared with the location thread: the mountain database, the open
 * MountainTracker sessions, the active and last reported sessions, and the fix that triggered the
 * last mountain search. start creates a handler thread and the handler on it, then requests
 * location updates through LocationForwarder. stop must follow start; it tears these down in
 * reverse order and then closes the database. setState forwards state transitions to the service's
 * observer.
 */
package com.cyvalor.climbing.trackingservice;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;

import com.cyvalor.climbing.DelegatingLocationListener;
import com.cyvalor.climbing.MountainDatabase;

import java.util.Vector;

public final class PositionTracker {

	/**
	 * Set statically by the constructor and read by LocationHandler when it creates new
	 * MountainTracker sessions.
	 */
	public static Context appContext;
	public static int versionCode;
	
	MountainDatabase database;
	
	/**
	 * In the code shown, sessions are changed only inside LocationHandler, which runs on the
	 * location thread.
	 */
	Vector<MountainTracker> sessions;
	MountainTracker activeSession;
	MountainTracker lastReportedSession = null;
	Location lastLocation;
	Handler locationHandler;
	
	TrackingService service = null;
	
	public PositionTracker(Context applicationContext, TrackingService service) {
		this.database = MountainDatabase.getInstance(applicationContext);
		this.sessions = new Vector<MountainTracker>();
		
		this.service = service;
		appContext = applicationContext;
		
		PackageManager pm = applicationContext.getPackageManager();
		try {
			versionCode = pm.getPackageInfo(appContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    }
	
	private TrackingState state = TrackingState.NONE;

	final void setState(TrackingState newState)
	{
		TrackerObserver observer = this.service.getObserver();
		if (observer != null) {
			try {
				// Observers hear only real transitions. state is still updated below when no
				// observer is attached, so an observer attached later is not told the current
				// state.
				if (newState!=state) {
					// On entering RECORDING, onRecordingStarted is sent before onStateChanged. On
					// entering IDLE, the finished recording's duration is sent after it when the
					// active session has a nonzero stopTime.
					if (newState==TrackingState.RECORDING)
						if (activeSession != null)
							observer.onRecordingStarted(activeSession.startTime);

					observer.onStateChanged(newState.ordinal());

					if (newState == TrackingState.IDLE && this.activeSession != null && this.activeSession.stopTime != 0) {
						observer.onElapsedTime(this.activeSession.stopTime - this.activeSession.startTime);
					}
				}
			} catch (RemoteException e) {
				Log.d("PositionTracker", "RemoteException: " + e);
			}
		}
		state = newState;
	}
	
	private DelegatingLocationListener locationProvider = null;
	
	private LocationListener locationListener = new LocationForwarder(this);

	public final void start()
	{
		LocationThread locationThread = new LocationThread(this);
		
		// getLooper waits for the new thread's loop, so the handler exists before the first fix.
		locationThread.start();
		locationHandler = new LocationHandler(locationThread);
		
		LocationManager locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
		this.locationProvider = new DelegatingLocationListener(locationManager);
		
        locationProvider.requestUpdates(locationListener, 0);
	}

	public final void stop() {
		// Updates stop before the looper quits, so no new fixes are sent to a looper that has
		// already quit.
		this.locationProvider.stopUpdates();
		
		locationHandler.getLooper().quit();
		// The fix being handled finishes before the database it queries is closed.
		try {
			locationHandler.getLooper().getThread().join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		this.database.close();
	}

}
