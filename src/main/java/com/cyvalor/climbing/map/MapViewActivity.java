/*
 * Main map screen. onCreate wires the views, listeners and overlays; GpsActivity callbacks then
 * feed in GPS fixes and tracking progress. Mountain selection runs on a worker handler via
 * postToWorker: the selection tasks write mountainId there and post display updates back to the UI
 * thread. The listener and runnable classes in this package read and write the package-private
 * fields directly: mountainId, currentMountain, scrolling, slopeOverlay and the text views. A
 * mountainId of -1 means nothing is selected.
 */
package com.cyvalor.climbing.map;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvalor.climbing.AccountInfo;
import com.cyvalor.climbing.DialogHelper;
import com.cyvalor.climbing.GpsActivity;
import com.cyvalor.climbing.HttpUtil;
import com.cyvalor.climbing.LocationMode;
import com.cyvalor.climbing.Mountain;
import com.cyvalor.climbing.R;
import com.cyvalor.climbing.SlopeGraph;
import com.cyvalor.climbing.VerticalHeightLabel;
import com.cyvalor.climbing.overlay.LocationMarkerOverlay;
import com.cyvalor.climbing.overlay.MountainOverlayManager;

import java.util.List;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.events.MapListener;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public class MapViewActivity extends GpsActivity
{

	@Override protected final void onTrackingStopped()
	{
	}

	@Override protected final void requestMountainData()
	{
	}

	@Override protected final void showSpeed(final int speed)
	{
		// Shows the raw integer with no unit; speedText exists only after onCreate.
		speedText.setText(Integer.toString(speed));
	}

	/**
	 * A siteId of 0 means no mountain and changes nothing.
	 */
	@Override protected final void onTrackingUpdate(final int siteId, final boolean changed,
			final float distance)
	{
		if (siteId == 0)
			return;
		// An id unknown to mountains gives null, and then nothing on screen changes.
		Mountain m = mountains.getMountain(siteId);

		if (m != null) {

			if (changed) {
				Log.d(logTag, "NewCurrentMountain: " + m.name);
				// Selection is posted to the worker and applied later. currentMountain keeps the
				// id so that RestoreMountainRunnable can reselect it when GPS mode returns.
				selectMountain(siteId);
				currentMountain = siteId;
			}
			// Below 0.01 the graph and remaining distance keep their values. Remaining distance is
			// length minus distance, truncated: 5000 - 1200.5 shows "3799m".
			if (distance > 0.01) {
				slopeGraph.setMarkerPosition(distance);
				distanceText.setText((int) (m.getLength() - distance) + "m");
			}
		}
	}

	@Override protected final void onGpsLocation(final Location new_location)
	{
		if (new_location == null)
			return;
		// In every mode except MODE_MOVE the map follows the fix. Degrees become microdegrees
		// truncated toward zero, so 47.123456789 becomes 47123456.
		if (mode != LocationMode.MODE_MOVE) {
			// move map if location updated
			scrolling = true;
			mapView.getController().setCenter(
					new GeoPoint((int) (new_location.getLatitude() * 1E6),
							(int) (new_location.getLongitude() * 1E6)));
		}
		// The marker updates on every fix. The worker then tries an auto-selection, which only
		// acts while nothing is selected.
		locationOverlay.setLocation(new_location);
		postToWorker(new NearestMountainRunnable(this, new_location));
	}

	@Override protected final void onModeChanged(final LocationMode m)
	{
		// In GPS mode the move button is hidden and the last tracked mountain is reselected on the
		// worker.
		if (m == LocationMode.MODE_GPS) {
			satMoveButton.setVisibility(View.INVISIBLE);

			postToWorker(new RestoreMountainRunnable(this));

		} else {

			// MODE_NOGPS leaves the button's visibility as it was; other modes show it.
			if (m != LocationMode.MODE_NOGPS) {
				satMoveButton.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Last id that onTrackingUpdate reported as changed; it starts at 0.
	 */
	int currentMountain;

	MapView mapView;

	/* constants */
	private final String logTag = "mapViewActivity";

	/**
	 * Created in onCreate. onScroll and onDestroy check it for null.
	 */
	MountainOverlayManager slopeOverlay;

	/* app main screen controls */
	private ImageButton satMoveButton;
	
	/* UI elements */
	TextView mountainText, distanceText;

	VerticalHeightLabel heightLabel;

	/* map overlays */
	private LocationMarkerOverlay locationOverlay;

	private ResourceProxy resourceProxy;

	private TextView speedText;

	final void selectMountain(final int id)
	{
		postToWorker(new SelectMountainRunnable(this, id));
	}
	
	/**
	 * Does nothing when no mountain is selected or the id does not resolve.
	 */
	final void centerOnMountain(final int id)
	{
		// A negative id, such as the -1 meaning no selection, skips the lookup.
		if (id >= 0) {
			final Mountain m = this.mountains.getMountain(id);

			if (m != null) {
				final GeoPoint newCenter = m.top;

				// center on mountain:
				mapView.getController().setCenter(newCenter);
			}
		}
		
	}

	/**
	 * One-shot flag: set before a programmatic recenter and cleared by the next onScroll.
	 */
	boolean scrolling = false;

	/**
	 * Written on the worker thread by SelectMountainRunnable and read on the UI thread by the
	 * listeners.
	 */
	int mountainId = -1;
	
	public final void chooseMountain(final int id)
	{
		selectMountain(id);
	}
	
	private boolean hasVersionChanged()
	{
		// A missing preference reads as "NoVersion", so a version has never been saved reports a
		// change.
		final String saved_version = PreferenceManager.getDefaultSharedPreferences(
				getBaseContext()).getString(getResources().getString(
						R.string.pref_cur_version), "NoVersion");
		
        String curVersion = "";
		final PackageManager pm = getPackageManager();
		try {
			// If the lookup fails, curVersion stays "" and differs from the "NoVersion" default.
			curVersion = pm.getPackageInfo(getPackageName(), 0).versionName;
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

        if (!curVersion.equals(saved_version)) return true;
        return false;
	
	}

	/**
	 * These listeners are built at field initialisation and keep this activity; they read its
	 * fields only when events fire.
	 */
	private MapListener scrollListener = new MapScrollListener(
			this);
	
    View.OnClickListener slopeClickListener = new SlopeClickListener(this);

    View.OnClickListener mountainClickListener = new RefreshClickListener(this);
    
    View.OnClickListener moveButtonListener = new MoveButtonClickListener(this);
	
	public final void refreshOverlay()
	{
		// Re-highlights the current selection; with no selection (-1) it does nothing.
		if (mountainId >= 0) {
			slopeOverlay.highlight(mountainId);
		}
	}

	/** Called when the activity is first created. */
	@Override public void onCreate(final Bundle icicle)
	{
		super.onCreate(icicle);

		Log.d(logTag, "OnCreate");

		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.map_screen);

		satMoveButton = (ImageButton) findViewById(R.id.SatMoveButton);
		satMoveButton.setOnClickListener(moveButtonListener);
		
        this.mountainText = (TextView) findViewById(R.id.MountainText);
        mountainText.setText("<No mountain selected>");
        mountainText.setOnClickListener(mountainClickListener);

		heightLabel = (VerticalHeightLabel) findViewById(R.id.heighttext);

		distanceText = (TextView) findViewById(R.id.DistanceToTopText);

		stopWatchText = (TextView) findViewById(R.id.StopWatchText);
		speedText = (TextView) findViewById(R.id.SpeedText);
		this.slopeGraph = (SlopeGraph) findViewById(R.id.SlopeGraph);
		slopeGraph.setOnClickListener(slopeClickListener);

		mapView = (MapView) findViewById(R.id.mapview);
		mapView.setBuiltInZoomControls(true);
		mapView.setMultiTouchControls(true);
		mapView.getController().setZoom(13);
		// From here on, each scroll goes to MapScrollListener, which loads mountains for the new
		// bounds.
		mapView.setMapListener(scrollListener);

		this.resourceProxy = new DefaultResourceProxyImpl(this
				.getApplicationContext());

		final List overlays = mapView.getOverlays();

		/* add locationmarker on new layer */
		locationOverlay = new LocationMarkerOverlay(
				this.getApplicationContext(), mapView);
		overlays.add(locationOverlay);

		slopeOverlay = new MountainOverlayManager(this,
				mapView, resourceProxy);

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this
				.getBaseContext());
		// Until the settings-complete preference is true, the first-run popup shows, and its
		// callback sets that preference. Otherwise a version mismatch shows the update popup, so
		// both never appear together.
		final boolean firstTime = !prefs.getBoolean(getResources().getString(
				R.string.pref_settings_complete), false);

		if (firstTime) {
			final DialogHelper dialogs = new DialogHelper(this, new SaveSettingsCallback(this));
			dialogs.showInitialPopup();
		}
		else if (hasVersionChanged()) 
		{
			final DialogHelper dialogs = new DialogHelper(this, new SettingsDoneCallback(this));
			dialogs.showUpdatePopup();
		}
		// Only warns; startup goes on without external storage.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, R.string.no_sdcard, Toast.LENGTH_LONG).show();
		}
	}

	@Override public void onDestroy()
	{
		// stop worker threadHandler
		if (slopeOverlay != null) {
			// Stops the overlay's worker looper before the activity is torn down.
			slopeOverlay.quitLooper();
		}
		super.onDestroy();
	}

	@Override protected void onNewIntent(final Intent intent)
	{
		super.onNewIntent(intent);
		// Stores the new intent, so that onResume reads its extras rather than the ones from
		// launch.
		setIntent(intent);
		Log.d(logTag, "OnNewIntent");
	}

	@Override public void onPause()
	{
		super.onPause();
	}

	@Override public void onResume()
	{
		super.onResume();
		// Starts the account task asynchronously on every resume.
		HttpUtil.runAsync(AccountInfo
				.getInstance(this.getApplicationContext()));

		Bundle extras = this.getIntent().getExtras();
		// The "mountain" extra must hold a decimal id, as SlopeClickListener writes it. A
		// non-numeric value throws NumberFormatException; extras without it are ignored.
		if  (extras != null && extras.containsKey("mountain")) {
			// handle extras
			Log.d(logTag , "use extras "+extras.getString("mountain"));
			final int id = Integer.parseInt(extras.getString("mountain"));
			// Selection is posted to the worker, but centering looks up the id directly, so the
			// map moves without waiting for it.
			this.selectMountain(id);
			this.centerOnMountain(id);
		}

	}

	private void postToWorker(Runnable task)
	{
		// workerHandler comes from GpsActivity; without it the task is dropped and an error with a
		// stack trace is logged.
		if (workerHandler != null) {
			workerHandler.post(task);
		} else {
			Log.e("TAG", " no WorkerHandler!", new Throwable());
		}
	}

	public static void doNothing()
	{}

	final void saveCurrentVersion()
	{
		// Stores versionName, or "" if the lookup fails, under the key hasVersionChanged reads;
		// commit writes it synchronously.
		final PackageManager pm = getPackageManager();
		String curVersion = "";
		try {
			curVersion = pm.getPackageInfo(getPackageName(), 0).versionName;
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		final SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(
				getBaseContext()).edit();
		e.putString(
				this.getResources().getString(R.string.pref_cur_version),
				curVersion);
		e.commit();
	}
}
