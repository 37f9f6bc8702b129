package com.cyvalor.climbing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvalor.climbing.settings.AboutActivity;
import com.cyvalor.climbing.settings.HelpActivity;
import com.cyvalor.climbing.settings.Preferences;
import com.cyvalor.climbing.trackingservice.Tracker;
import com.cyvalor.climbing.trackingservice.TrackerObserverStub;
import com.cyvalor.climbing.trackingservice.TrackingService;

import java.util.List;

// This is the file that defines a simple GPS activity.
public abstract class GpsActivity extends Activity {

	/**
	 * Static, so the stopwatch state and the exit request are shared by every activity of this
	 * type and survive recreation.
	 */
	protected static long startTime = 0;
	protected static boolean timerRunning = false;
	private static boolean exitRequested = false;

	private LocationManager locationManager;

	protected SharedPreferences preferences;
	protected TextView stopWatchText;
	public SlopeGraph slopeGraph;

	protected LocationMode mode = LocationMode.MODE_GPS;

	protected Handler uiHandler = new Handler();

	Location lastLocation;

	protected abstract void requestMountainData();

	protected abstract void showSpeed(int speed);

	protected abstract void onTrackingUpdate(int mountainId, boolean changed,
			float distance);

	protected abstract void onGpsLocation(Location location);

	protected abstract void onModeChanged(LocationMode mode);

	// A finished climb changes the best time, so the screen asks for its data again.
	protected void onTrackingStopped() {
		requestMountainData();
	}

	final void updateTimer(long time) {
		stopWatchText.setText(formatTime(time));
	}

	public MountainDatabase mountains;

	private DelegatingLocationListener locationUpdater = null;

	int counter = 0;

	int speedKmh;

	Tracker trackingService = null;
	boolean serviceBound = false;

	protected Runnable timerTick = new TimerTick(this);

	/**
	 * GPS switches to MOVE, and any mode other than NOGPS returns to GPS. NOGPS cannot be left
	 * here.
	 */
	public final void toggleMode() {
		if (mode == LocationMode.MODE_GPS) {
			setMode(LocationMode.MODE_MOVE);
		} else if (mode == LocationMode.MODE_NOGPS) {
			Toast.makeText(getApplicationContext(), "GPS is not available",
					Toast.LENGTH_SHORT).show();
		} else {
			setMode(LocationMode.MODE_GPS);
		}
	}

	/**
	 * Subclasses are notified only when the mode really changes. NOGPS gets the best provider
	 * location, which may be the fixed fallback. Other modes get lastLocation, which may be null.
	 */
	public final void setMode(final LocationMode newMode) {
		boolean modeChanged = newMode != mode;
		mode = newMode;

		// On mode change, notify subsystems
		if (modeChanged) {
			onModeChanged(mode);
			if (mode == LocationMode.MODE_NOGPS) {
				onGpsLocation(getBestLocation());
			} else {
				onGpsLocation(lastLocation);
			}
		}
	}

	// Global status of GPS service.
	// Updated by GPS fix events, and queried by GPS required methods.
	protected GpsFixState gpsStatus = GpsFixState.UNKNOWN;
	private LocationListener gpsListener = new GpsLocationListener(this);

	private ServiceConnection serviceConnection = new TrackingServiceConnection(
			this);

	// This is the callback client for the tracking service
	final TrackerObserverStub trackingCallback = new TrackingCallback(this);

	final void refreshGpsStatus() {
		// The notifier runs on the UI thread, so callers can be on any thread.
		runOnUiThread(new GpsDisabledNotifier(this));
	}

	/**
	 * Example: 3725000 ms gives 3725 s, 62 min and 1 h, formatted as " 1:02:05". Hours are
	 * space-padded to two characters.
	 */
	protected static String formatTime(long time) {
		int seconds = (int) (time / 1000);
		int minutes = seconds / 60;
		int hours = minutes / 60;
		return String.format("%2d:%02d:%02d", hours, minutes - (hours * 60),
				seconds - (minutes * 60));
	}

	/**
	 * A fix counts only if it is younger than 60 s and its reported accuracy is under 100 m.
	 */
	private static final double MIN_ACCURACY = 100.0D;
	private static final double MIN_AGE = 60.0D;

	// Update the GPS status
	void updateGpsStatus(Location location) {
		if (location == null) {
			return;
		}

		// Not doing this if GPS disabled
		if (gpsStatus == GpsFixState.GPS_DISABLED) {
			return;
		}

		// Check age
		final double secondsSinceFix = (System.currentTimeMillis() - location
				.getTime()) / 1000.0;
		// A location without an accuracy value always counts as NO_FIX.
		if (secondsSinceFix < MIN_AGE && location.hasAccuracy()
				&& location.getAccuracy() < MIN_ACCURACY) {
			gpsStatus = GpsFixState.HAS_FIX;
		} else {
			gpsStatus = GpsFixState.NO_FIX;
		}

		// Show message
		TextView waitForGpsText = (TextView) findViewById(R.id.waitforgpstext);
		// The wait text is optional in the layout.
		if (waitForGpsText != null) {
			if (gpsStatus == GpsFixState.NO_FIX) {
				waitForGpsText.setText(R.string.wait_for_gps);
				waitForGpsText.setVisibility(TextView.VISIBLE);
			} else {
				waitForGpsText.setVisibility(TextView.GONE);
			}
		}
	}

	// This method returns the best location based on all providers.
	// In case no last-known location is available anywhere, use placeholder location.
	private Location getBestLocation() {
		Location location = null;
		if (locationManager != null) {
			List<String> providers = locationManager.getProviders(true);
			// Start at the end of the provider list
			for (int i = (providers.size() - 1); i >= 0; i--) {
				location = locationManager
						.getLastKnownLocation(providers.get(i));
				if (location != null) {
					break;
				}
			}
			if (location == null) {
				location = new Location("NoProvider");
				// Fixed fallback location
				location.setLatitude(45.083127D);
				location.setLongitude(6.060376D);
			}
			return location;
		} else {
			return location;
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// newhandler is a new thread for non-UI work
		HandlerThread newThread = new HandlerThread("workerThread");
		newThread.start();

		// Handlers built on this looper run their work off the UI thread.
		workerHandler = new Handler(newThread.getLooper());

		preferences = PreferenceManager.getDefaultSharedPreferences(this
				.getBaseContext());

		mountains = MountainDatabase.getInstance(getApplicationContext());
	}

	protected Handler workerHandler;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Item ids 1 to 4 must match the cases in onOptionsItemSelected.
		menu.add(0, 1, 1, R.string.prefs);
		menu.add(0, 2, 2, R.string.help);
		menu.add(0, 3, 3, R.string.about);
		menu.add(0, 4, 4, R.string.exit);

		return true;
	}

	@Override
	public void onDestroy() {
		this.unbindService(serviceConnection);
		workerHandler.getLooper().quit();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			startActivity(new Intent(this.getBaseContext(), Preferences.class));
			break;
		case 2:
			startActivity(new Intent(this.getBaseContext(), HelpActivity.class));
			break;
		case 3:
			startActivity(new Intent(this.getBaseContext(), AboutActivity.class));
			break;
		case 4:
			// Each activity of this type finishes in onRestart when it comes back to the front, so
			// Exit closes the whole stack.
			GpsActivity.exitRequested = true;
			finish();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onPause() {
		// trackingService is null until the service connects. The observer is only set while the
		// activity is in the foreground.
		if (trackingService != null) {
			try {
				trackingService.clearObserver();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		// locationUpdater is created in onStart, which always runs before onResume and onPause.
		locationUpdater.stopUpdates();
		uiHandler.removeCallbacks(timerTick);
		super.onPause();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// onRestart runs before onStart, and onStart clears the flag unless the activity is
		// finishing, so the check has to happen here. The flag stays set for the screens below.
		if (exitRequested) {
			this.finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Set up callback for service
		if (trackingService != null) {
			try {
				trackingService.setObserver(trackingCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		// A false return is taken to mean GPS is disabled.
		if (locationUpdater.requestUpdates(gpsListener, 5.0F) == false) {
			// GPS disabled
			gpsStatus = GpsFixState.GPS_DISABLED;
			refreshGpsStatus();
		}

		// Keeps phone screen on
		if (preferences.getBoolean(this.getResources().getString(
				R.string.pref_screen_on), true)) {
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		if (GpsActivity.timerRunning) {
			// Runs one tick at once, so the stopwatch shows the current time without waiting.
			// onPause removes pending ticks.
			timerTick.run();
			stopWatchText.setTextColor(getResources().getColor(R.color.orange));
		} else {
			stopWatchText.setTextColor(Color.DKGRAY);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		if (!isFinishing()) {
			GpsActivity.exitRequested = false;
		}

		// Bind to the tracking service
		bindService(new Intent(this, TrackingService.class),
				serviceConnection, Context.BIND_AUTO_CREATE);

		// Get the location manager
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		locationUpdater = new DelegatingLocationListener(locationManager);

		// Pass the best known location on
		Location bestLocation = getBestLocation();
		if (bestLocation != null) {
			lastLocation = bestLocation;
			onGpsLocation(bestLocation);
		}

		// Update GPS fix status
		if (locationManager != null) {
			// The fix state uses only the GPS provider's last-known location, not the fallback.
			updateGpsStatus(locationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER));
		}
	}

}
