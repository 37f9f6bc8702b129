package com.cyvalor.climbing.overlay;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cyvalor.climbing.Coordinate;
import com.cyvalor.climbing.Country;
import com.cyvalor.climbing.Mountain;
import com.cyvalor.climbing.MountainDatabase;
import com.cyvalor.climbing.R;
import com.cyvalor.climbing.TrackSample;
import com.cyvalor.climbing.map.MapViewActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicIntegerArray;

import org.osmdroid.ResourceProxy;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * This is the central access point for all mountain data on the map.
 * It loads the mountains, countries and tracks for the requested map
 * region on a background message loop and assigns them to the mountain
 * overlay, the country overlay and the track overlays.
 * 
 * Small mountain icons are shown at medium zoom levels, the labels
 * at higher zoom levels, and the country labels at low zoom levels.
 * The tracks are only loaded when zoomed in.
 */
public final class MountainOverlayManager {
	/**
	 * Holds one TrackOverlay per mountain, in the same order as the mountain list and ids, so a
	 * mountain index is also its track index. It is null when not zoomed in.
	 */
	List trackOverlays = null;
	/**
	 * Maps marker index to mountain id. createMarkers replaces it on every load.
	 */
	private AtomicIntegerArray ids = new AtomicIntegerArray(0);
	MountainLabelOverlay mountainOverlay = null;
	CountryLabelOverlay countryOverlay = null;
	/**
	 * Handles its messages on the loader thread.
	 */
	Handler handler; // message loop queue for requesting mountains
	Coordinate minCorner = null;
	Coordinate maxCorner = null;
	boolean zoomedIn = false;
	/**
	 * Counts queued loads. Each load decrements it, and only the one that finds no later request
	 * does the work.
	 */
	AtomicInteger pendingRequests = new AtomicInteger();
	
	/**
	 * The resources for the icons.
	 */
	private static BitmapDrawable mountainIcon1 = null;
	/**
	 * These are static, so each new manager replaces the icons for all of them.
	 */
	private static BitmapDrawable mountainIcon2 = null;
	private static BitmapDrawable mountainIcon3 = null;
	private static BitmapDrawable mountainIcon4 = null;
	private static BitmapDrawable countryIcon = null;

	final MapView mapView; // the view
	Context appContext; // the application context
	MapViewActivity activity; // the corresponding map view activity
	MountainDatabase dataLoader; // the data loader
	ResourceProxy resourceProxy; // the resource proxy

	public MountainOverlayManager(MapViewActivity mapActivity, MapView view, final ResourceProxy resourceProxy) {
		super();
		this.mapView = view;
		this.appContext = mapActivity.getApplicationContext();
		this.activity = mapActivity;
		this.resourceProxy = resourceProxy;
		// get the data loader that gives us access to the DB
		this.dataLoader = MountainDatabase.getInstance(appContext);
		// create the resources for the icons once...
		mountainIcon1 = new BitmapDrawable(BitmapFactory.decodeResource(
				appContext.getResources(), R.drawable.mountain1));
		mountainIcon2 = new BitmapDrawable(BitmapFactory.decodeResource(
				appContext.getResources(), R.drawable.mountain2));
		mountainIcon3 = new BitmapDrawable(BitmapFactory.decodeResource(
				appContext.getResources(), R.drawable.mountain3));
		mountainIcon4 = new BitmapDrawable(BitmapFactory.decodeResource(
				appContext.getResources(), R.drawable.mountain4));
		countryIcon = new BitmapDrawable(BitmapFactory.decodeResource(
				appContext.getResources(), R.drawable.country));
		
		// The loader thread is started last, after every field it reads has been set. getLooper
		// waits for its loop, so the handler is set before the first request.
		LooperThread looperThread = new LooperThread(this);
		looperThread.start();
		handler = new MessageHandler(looperThread);
	}

	/**
	 * Create a set of markers from a list of mountains.
	 * @param list The list of mountains
	 * @return The list of markers
	 */
	private List createMarkers(final List list) {
		// create a marker for each mountain
		List markers = new ArrayList();
		// Rebuilt in list order, so tap indices map back to mountain ids.
		ids = new AtomicIntegerArray(list.size());
		for (int i = 0; i < list.size(); i++) {
			// get the mountain
			Mountain mountain = (Mountain) list.get(i);
			ids.set(i, mountain.id);

			// set up the marker
			OverlayItem marker = new OverlayItem(
					mountain.name, "" + mountain.id, mountain.top);

			// select icon
			BitmapDrawable icon = mountainIcon1;
			// Difficulties outside 1 to 4 keep the first icon.
			if (mountain.difficulty == 1) {
				icon = mountainIcon1;
			} else if (mountain.difficulty == 2) {
				icon = mountainIcon2;
			} else if (mountain.difficulty == 3) {
				icon = mountainIcon3;
			} else if (mountain.difficulty == 4) {
				icon = mountainIcon4;
			}
			marker.setMarker(icon);
			marker.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
			markers.add(marker);
		}

		return markers;
	}

	/**
	 * Load the mountains (and, when zoomed in, their tracks) for the
	 * current region and replace the overlays on the map. Only the last
	 * of several pending requests does the work.
	 * @param manager The manager whose overlays are updated
	 * @param zoomedIn Whether the track overlays are created as well
	 */
	static void loadOverlays(MountainOverlayManager manager, boolean zoomedIn) {
		// A previous value of 1 or less means no later request is queued. With three queued, the
		// first two calls see 3 and 2 and return at once. The work reads the manager's current
		// corners, so the last run uses the newest region.
		if (manager.pendingRequests.getAndDecrement() <= 1) {
			List mountains = manager.dataLoader.getMountainsBetween(manager.minCorner, manager.maxCorner, zoomedIn);
			// highlight and unhighlight wait until the tracks, ids and overlays are replaced together.
			synchronized (manager) {
				List overlays = manager.mapView.getOverlays();

				// remove the old tracks
				if (manager.trackOverlays != null) {
					for (TrackOverlay track : (List<TrackOverlay>) manager.trackOverlays) {
						overlays.remove(track);
					}
				}

				if (zoomedIn) {
					// create a track overlay for each mountain
					List tracks = new ArrayList();
					// Tracks are built in mountain order, matching ids, which highlight and
					// unhighlight depend on.
					for (int i = 0; i < mountains.size(); i++) {
						TrackOverlay track = new TrackOverlay(manager.appContext);
						Mountain mountain = (Mountain) mountains.get(i);
						for (TrackSample sample : (List<TrackSample>) mountain.points) {
							Coordinate point = sample.getPoint();
							track.addPoint(new GeoPoint(point.latitude, point.longitude));
						}
						track.setSegments(mountain.startLine, mountain.endLine);
						tracks.add(track);
					}
					manager.trackOverlays = tracks;
					for (TrackOverlay track : (List<TrackOverlay>) manager.trackOverlays) {
						// Inserting at size() - 1 keeps the existing last entry of the list last.
						overlays.add(overlays.size() - 1, track);
					}
				} else {
					manager.trackOverlays = null;
				}

				// replace the mountain overlay
				List markers = manager.createMarkers(mountains);
				// The old overlay is removed before the replacement is added, so two mountain overlays
				// are never in the list. On the first run the field is still null.
				overlays.remove(manager.mountainOverlay);
				manager.mountainOverlay = new MountainLabelOverlay(
						manager.appContext.getResources().getDisplayMetrics().density, manager,
						manager.appContext.getResources().getDrawable(R.drawable.mountain1), markers,
						manager.resourceProxy);
				overlays.add(overlays.size() - 1, manager.mountainOverlay);

				// the country overlay is only created once
				if (manager.countryOverlay == null) {
					List countryMarkers = manager.createCountryMarkers();
					manager.countryOverlay = new CountryLabelOverlay(manager.appContext, countryMarkers,
							manager.appContext.getResources().getDrawable(R.drawable.country),
							manager.resourceProxy);
					overlays.add(overlays.size() - 1, manager.countryOverlay);
				}
				manager.activity.refreshOverlay();
			}
		}
	}

	/**
	 * Create a set of markers for the country labels
	 * @return The list of markers
	 */
	final List createCountryMarkers() {
		// create a marker for each country
		List markers = new ArrayList();
		final List countries = dataLoader.getCountries();
		for (int i = 0; i < countries.size(); i++) {
			// get the country
			Country country = (Country) countries.get(i);

			// set up the marker
			Resources res = appContext.getResources();
			String text = "N/A";
			// Unlisted ids keep the label N/A.
			switch (country.countryId) {
			case 1:
				text = res.getString(R.string.us);
				break;
			case 31:
				text = res.getString(R.string.nl);
				break;
			case 32:
				text = res.getString(R.string.be);
				break;
			case 33:
				text = res.getString(R.string.fr);
				break;
			case 34:
				text = res.getString(R.string.es);
				break;
			case 39:
				text = res.getString(R.string.it);
				break;
			case 44:
				text = res.getString(R.string.uk);
				break;
			case 49:
				text = res.getString(R.string.de);
				break;
			case 81:
				text = res.getString(R.string.jp);
				break;
			}

			OverlayItem marker = new OverlayItem(text,
					"Mountains: " + country.mountainCount, new GeoPoint(
							country.center.latitude,
							country.center.longitude));
			marker.setMarker(countryIcon);
			marker.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
			markers.add(marker);
		}

		return markers;
	}

	/**
	 * Get the index of a mountain by ID.
	 * @param id The mountain ID
	 * @return The index, or -1 if the ID is unknown
	 */
	private int indexOf(final int id) {
		// Linear search. The first match wins, so a duplicate id resolves to its lowest index.
		for (int i = 0; i < ids.length(); i++) {
			if (ids.get(i) == id) {
				return i;
			}
		}
		
		return -1;
	}

	/**
	 * Force the message loop thread to quit.
	 */
	public final void quitLooper() {
		if (handler != null) {
			Looper looper = handler.getLooper();
			if (looper != null) {
				looper.quit();
			}
		}
	}

	/**
	 * Highlight a particular mountain trail. Used to mark
	 * the trail currently under the cursor.
	 * @param id The ID of the mountain to highlight
	 */
	public final synchronized void highlight(final int id) {
		// Unknown ids, and indices past the track list, only trigger the redraw.
		int index = indexOf(id);
		if (index >= 0) {
			if ((trackOverlays != null) && (index < trackOverlays.size())) {
				TrackOverlay activeTrack = (TrackOverlay) trackOverlays.get(index);
				activeTrack.setHighlighted(true);
			}
		}
		mapView.postInvalidate();
	}
	
	/**
	 * Request mountains and track segments for a given map view region
	 * @param box The boundary box in E6 coordinates
	 */
	final public void requestMountains(BoundingBoxE6 box) {
		// check if we even have to do this operation - if we have already
		// loaded a bigger extent, we keep that one
		if ((minCorner != null) && 
			(maxCorner != null) &&
			(box.getLonWestE6() / 1e6 > minCorner.longitude) &&
			(box.getLonEastE6() / 1e6 < maxCorner.longitude) &&
			(box.getLatSouthE6() / 1e6 > minCorner.latitude) &&
			(box.getLatNorthE6() / 1e6 < maxCorner.latitude) &&
			((zoomedIn) || (mapView.getZoomLevel() < 11))) {
			// everything done already
			return;
		}
		
		if (mapView == null)
			return;

		// At 6 or less only the country overlay draws, so no mountains are requested.
		if (mapView.getZoomLevel() <= 6) return;
		
		// reset state
		zoomedIn = (mapView.getZoomLevel() > 10);
		
		// Half of box.getDiagonalLengthInMeters() is used, or 12000 when it is 0. It is passed with 225 for the south-west
		// corner and 45 for the north-east one. The stored corners are what the early return
		// compares later boxes against.
		int span = box.getDiagonalLengthInMeters() / 2;
		if (box.getDiagonalLengthInMeters() == 0) span = 12000;
		
		GeoPoint bottomLeft = new GeoPoint(
				box.getLatSouthE6(),
				box.getLonWestE6());
		GeoPoint topRight = new GeoPoint(
				box.getLatNorthE6(),
				box.getLonEastE6());
		bottomLeft = bottomLeft.destinationPoint(
				span,
				225);
		topRight = topRight.destinationPoint(
				span,
				45);
		minCorner = new Coordinate(bottomLeft.getLatitudeE6(),
				bottomLeft.getLongitudeE6());
		maxCorner = new Coordinate(topRight.getLatitudeE6(),
				topRight.getLongitudeE6());
		
		// schedule the load job and count it as pending
		if (handler != null) {
			// The counter is raised before the message is sent, so it is already counted when the
			// loader thread decrements it.
			pendingRequests.getAndIncrement();
			Message m = handler.obtainMessage();
			m.obj = new BoundsRequest(this, minCorner, maxCorner, zoomedIn);
			handler.sendMessage(m);
		}
	}
	
	/**
	 * Unhighlight. When the mouse no longer hovers on a specific
	 * peak, we make sure to switch off the highlighting of its track.
	 * @param id The ID of the mountain to unhighlight
	 */
	public final synchronized void unhighlight(final int id) {
		// Negative ids mean nothing to unhighlight.
		if (id < 0) {
			return;
		}
		int index = indexOf(id);
		if (index >= 0) {
			if ((trackOverlays != null) && (index < trackOverlays.size())) {
				TrackOverlay activeTrack = (TrackOverlay) trackOverlays.get(index);
				activeTrack.setHighlighted(false);
			}
		}
	}

	/**
	 * index comes from an overlay tap and is looked up in ids, so it must belong to the current
	 * marker list.
	 */
	public final void openMountainPage(final int index) {
		if (appContext != null) {
			// the activity is a MapViewActivity
			activity.chooseMountain(ids.get(index));
		}
	}

	public final void showMountainDetails(final int index) {
		if (appContext != null) {
			// the activity is a MapViewActivity
			ids.get(index);
			MapViewActivity.doNothing();
		}
	}
}
