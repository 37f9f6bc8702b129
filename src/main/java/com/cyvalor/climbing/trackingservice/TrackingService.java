/*
 * Foreground service that runs position tracking while it lives. onCreate builds the
 * PositionTracker, shows a persistent notification that opens the map screen, and starts tracking.
 * onDestroy stops tracking before removing the notification. Clients bind to get the tracker
 * binder, and the tracker reads the current observer through getObserver on each update.
 */
package com.cyvalor.climbing.trackingservice;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.cyvalor.climbing.R;
import com.cyvalor.climbing.map.MapViewActivity;

public class TrackingService extends Service {
	public final TrackerObserver getObserver() {
		return observer;
	}

	/**
	 * Read from the location thread by PositionTracker and LocationHandler; while it is null,
	 * updates are not reported to anyone.
	 */
	TrackerObserver observer = null;
	private PositionTracker positionTracker = null;

	@Override
    public IBinder onBind(Intent intent) {
        // Return the interface
        return binder;
    }
    
    private final TrackerStub binder = new TrackingCallback(this);

    @Override
    public void onCreate() {
        super.onCreate();
        
        positionTracker = new PositionTracker(getApplicationContext(), this);
        
        int icon = R.drawable.icon;
        CharSequence tickerText = "App d'Huez";
        long when = System.currentTimeMillis();

        Notification notification = new Notification(icon, tickerText, when);
        Context context = getApplicationContext();
        CharSequence contentTitle = getString(R.string.app_name);
        CharSequence contentText = context.getString(R.string.servicetext);
        Intent notificationIntent = new Intent(this, MapViewActivity.class);
        // CLEAR_TOP together with SINGLE_TOP reuses a map screen already in the task instead of
        // stacking a new one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        notification.setLatestEventInfo(this, contentTitle, contentText, contentIntent);
        notification.flags |= Notification.FLAG_NO_CLEAR;

        startForeground(1, notification);
        
        positionTracker.start();
    }

    @Override
    public void onDestroy() {
    	positionTracker.stop();
    	stopForeground(true);
    

    }

    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it has been killed.
        return Service.START_STICKY;
    }

}
