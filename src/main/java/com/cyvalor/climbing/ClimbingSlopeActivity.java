/*
 * Shows one climb's slope graph, remaining distance, speed and best time, and keeps a flag button
 * and a mountain spinner matched to the chosen mountain. A pick can come from the spinner, from
 * the "mountain" intent extra on resume, or from tracking updates, and each of these goes through
 * selectMountain. selectMountain reloads the spinner for that mountain's country and then selects
 * the mountain in the new list. Best-time lookups go to a separate thread through requestHandler,
 * keyed by mountain id.
 */
package com.cyvalor.climbing;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class ClimbingSlopeActivity extends GpsActivity {
	private ImageView graphView;
	TextView distanceText;
	private TextView speedText;
	TextView bestTimeText;
	private Spinner mountainSpinner;
	ArrayAdapter mountainAdapter;

	Button flagButton;
	ArrayAdapter countryAdapter;

	Handler requestHandler;
	/**
	 * Id of the mountain shown. 0 means none, which is the same value onTrackingUpdate treats as
	 * no mountain, so any pick with a non-zero id passes the check in selectMountain.
	 */
	private int currentMountainId = 0;
	Mountain currentMountain = null;
	/**
	 * Set by onTrackingUpdate just before it moves the spinner itself. The spinner callback then
	 * skips its own selectMountain call and clears the flag, so only one event is swallowed.
	 */
	boolean suppressSelection=false;
	/**
	 * Set when a tracking update moves the graph marker, so the next pick clears it first.
	 */
	boolean needsReset = false;
	private AdapterView.OnItemSelectedListener mountainSelectedListener = new MountainSelectedListener(this);
	
	// Update slope of selected mountain based on Item selected 
	private AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() { 
	    @Override
	    public void onItemSelected(AdapterView<?> spinner, View view, int pos, long id) {
	    	if (!suppressSelection) {
	    		// The spinner holds names, so the pick is mapped back to a Mountain by name.
	    		// selectMountain ignores a mountain whose id is already current, so the
	    		// setSelection it makes does not start the same selection again.
	    		selectMountain(mountains.getMountainByName((String)spinner.getItemAtPosition(pos)));
	    	}
	    	suppressSelection = false;
	    	// Shows the graph, length and best time of the picked mountain.
	    	mountainSelectedListener.onItemSelected(spinner, view, pos, id);
	    }
	    @Override
	    public void onNothingSelected(AdapterView<?> parent) {
	      // Do nothing.
	    }
	};
	
	View.OnClickListener flagClickListener = new CountryClickListener(this);
	View.OnClickListener graphClickListener = new MapClickListener(this);

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("Climbing", "Create");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.slope_screen);
		// The thread is started before the handler is built around it, and onDestroy quits that
		// handler's looper.
		BestTimeThread bestTimeThread = new BestTimeThread(this);
		bestTimeThread.start();
		requestHandler = new BestTimeHandler(bestTimeThread);

		// Find the widgets UI
		slopeGraph = (SlopeGraph) findViewById(R.id.SlopeGraph);
		distanceText = (TextView) findViewById(R.id.DistanceText);
		speedText = (TextView) findViewById(R.id.SpeedText);
		stopWatchText = (TextView) findViewById(R.id.StopWatchText);
		
		bestTimeText = (TextView) findViewById(R.id.BestTimeText);
		// This is the same view as slopeGraph, looked up again as a plain ImageView to take the
		// click listener.
		graphView = (ImageView) findViewById(R.id.SlopeGraph);
		graphView.setOnClickListener(graphClickListener);
										
										
		mountainSpinner = (Spinner)findViewById(R.id.mountainSpinner);
		mountainAdapter = new ArrayAdapter<String>(this, R.layout.spinnertext);
		mountainSpinner.setAdapter(mountainAdapter);
		mountainSpinner.setOnItemSelectedListener(spinnerListener);
		
		flagButton = (Button) findViewById(R.id.FlagButton);
		flagButton.setOnClickListener(flagClickListener);
		countryAdapter = new ArrayAdapter<String>(this, R.layout.spinnertext);
		countryAdapter.add(this.getString(R.string.nl));
		countryAdapter.add(this.getString(R.string.be));
		countryAdapter.add(this.getString(R.string.fr));
		countryAdapter.add(this.getString(R.string.jp));
		countryAdapter.add(this.getString(R.string.us));
		countryAdapter.add(this.getString(R.string.it));
		countryAdapter.add(this.getString(R.string.es));
		countryAdapter.add(this.getString(R.string.uk));
		countryAdapter.add(this.getString(R.string.de));

		// A null comparator sorts the country names in their natural String order.
		countryAdapter.sort(null);
		// Starts with the country whose id matches the nl case in showCountryFlag. This call fills
		// the spinner but sets no flag image.
		loadMountains(31);

		currentMountainId = 0;
	}

	@Override
	public void onDestroy() {
		// Quits the best-time looper before the base class unbinds the tracking service and quits
		// its own worker.
		requestHandler.getLooper().quit();
	    super.onDestroy();
	}
	
	@Override
	public void onNewIntent(final Intent intent) {
		Log.d("Climbing", "onNewIntent");
		this.setIntent(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("Climbing", "Resume");
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null && bundle.containsKey("mountain")) {
			// - Bundle sets the mode to GPS
			setMode(LocationMode.MODE_GPS);
			// "mountain" must be a decimal integer string, or parseInt throws
			// NumberFormatException. This runs on every resume while the extra is present.
			selectMountain(mountains.getMountain(Integer.parseInt(bundle.getString("mountain"))));
		}
	}

	/**
	 * Acts only on a non-null mountain that differs from the current one. The order matters:
	 * showCountryFlag refills the spinner with the mountains of that country, and only after that
	 * can the mountain's name be found in the new list and selected.
	 */
	private final void selectMountain(Mountain mountain) {
		if (mountain != null && this.currentMountainId != mountain.id) {
			this.currentMountainId = mountain.id;
			showCountryFlag(mountain.regionId);
			mountainSpinner.setSelection(mountainAdapter.getPosition(mountain.name), false);
		}
	}

	private final void loadMountains(int countryId) {
		mountainAdapter.clear();
		for (String s : (ArrayList<String>) mountains.getMountainNamesByCountry(countryId)) {
			mountainAdapter.add(s);
		}
		
		// notify spinner that data was changed
		mountainSpinner.setAdapter(mountainAdapter);

		mountainSpinner.setSelection(0, false);
	}

	// Country ids are international dialling codes
	final void showCountryFlag(int countryId) {
		// The list is reloaded before the switch, so an id with no case still gets its mountains
		// but keeps the previous flag image.
		loadMountains(countryId);
		switch (countryId) {
		case 31:
			flagButton.setBackgroundResource(R.drawable.nl);
			break;
		case 32:
			flagButton.setBackgroundResource(R.drawable.be);
			break;
		case 33:
			flagButton.setBackgroundResource(R.drawable.fr);
			break;
		case 39:
			flagButton.setBackgroundResource(R.drawable.it);
			break;
		case 1:
			flagButton.setBackgroundResource(R.drawable.us);
			break;
		case 49:
			flagButton.setBackgroundResource(R.drawable.de);
			break;
		case 81:
			flagButton.setBackgroundResource(R.drawable.jp);
			break;
		case 44:
			flagButton.setBackgroundResource(R.drawable.uk);
			break;
		case 34:
			flagButton.setBackgroundResource(R.drawable.es);
			break;
		}
	}

	/**
	 * Puts the graph marker back at distance 0, on the left margin, and clears needsReset.
	 */
	static void reset(ClimbingSlopeActivity activity) {
		activity.slopeGraph.setMarkerPosition(0f);
		activity.needsReset = false;
	}

	@Override
	protected final void requestMountainData() {
		if (currentMountain != null) {
			// The mountain id is sent boxed in msg.obj. Nothing is sent while currentMountain is
			// null.
			Message msg = requestHandler.obtainMessage();
			msg.obj = currentMountain.id;
			requestHandler.sendMessage(msg);
		}
	}

	@Override
	protected final void showSpeed(int speed) {
		speedText.setText(Integer.toString(speed) + " km/h");
	}

	@Override
	public final void onTrackingUpdate(int mountainId, boolean changed, float distance) {
		// An id of 0 means the tracker has no mountain, so nothing changes.
		if (mountainId != 0) {
			Mountain mountain = mountains.getMountain(mountainId);
			if (mountain != null) {
				if (changed) {
					// The graph gets the new mountain before the marker is set below, so its
					// scales are already computed for it.
					slopeGraph.setMountain(mountain);
					// Only a new selection causes the event that the flag swallows.
					suppressSelection = mountain.id != currentMountainId;
					selectMountain(mountain);
				}
				// A distance at or below 0.01 leaves the marker and the text as they were.
				// Example: length 2500 and distance 730.6 give 1769.4, truncated to "1769m".
				if (distance>0.01) {
					slopeGraph.setMarkerPosition(distance);
					needsReset = true;
					distanceText.setText((int)(mountain.getLength()-distance)+"m");
				}
			}
		}
	}

	@Override
	protected final void onGpsLocation(Location location) {
		// Not in this activity
	}

	@Override
	protected final void onModeChanged(LocationMode mode) {
	}

}
