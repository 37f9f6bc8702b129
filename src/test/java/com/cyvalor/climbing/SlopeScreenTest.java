/*
 * Drives ClimbingSlopeActivity through Robolectric against the shipped mountain database and a
 * bound TrackingService: the starting country and its flag, picking a mountain or receiving one
 * from an intent or a site report, the country dialog, the tap back to the map, and the profile
 * simplifier. Each test resets the database singleton and binds a new service before opening the
 * screen, and destroys the screen before resetting again. Checks on the best time poll the main
 * looper, because that text is computed on another thread.
 */
package com.cyvalor.climbing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.Spinner;

import com.cyvalor.climbing.map.MapViewActivity;
import com.cyvalor.climbing.trackingservice.TrackingService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The slope screen built as the host builds it, with the bundled mountain database. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlopeScreenTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Null until open() runs; tearDown only winds down a screen that was opened.
	 */
	private ActivityController<ClimbingSlopeActivity> controller;
	private ClimbingSlopeActivity activity;
	/**
	 * Kept so a test can send site reports through its observer, as the tracking service would.
	 */
	private TrackingService service;

	/** The database singleton outlives a test: each test starts and leaves without one. */
	private static void resetDatabase() throws Exception {
		// Same reflective reset as in MountainDatabaseTest: close the open instance, then clear
		// the static so the next screen opens it anew.
		Field f = MountainDatabase.class.getDeclaredField("instance");
		f.setAccessible(true);
		if (f.get(null) != null) ((MountainDatabase) f.get(null)).close();
		f.set(null, null);
	}

	@Before
	public void setUp() throws Exception {
		resetDatabase();
		// The map screen, which always runs first, has made the account info (TrackStorage's context).
		AccountInfo.context = context;
		// The binder is registered before any screen is built, so the activity's bindService
		// connects to this instance.
		service = Host.bindTrackingService();
	}

	@After
	public void tearDown() throws Exception {
		// Destroys the screen first so the database is not closed while the screen is still live.
		if (controller != null) controller.pause().stop().destroy();
		resetDatabase();
	}

	private void open(Intent intent) throws Exception {
		// setup() takes the screen through create, start, postCreate, resume and visible; settle()
		// then runs the callbacks those steps posted.
		controller = Robolectric.buildActivity(ClimbingSlopeActivity.class, intent).setup();
		activity = controller.get();
		settle();
	}

	/** Runs the spinner's callbacks on the main looper. */
	private void settle() {
		// Runs every task queued on the main looper without moving its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<Object> items(Adapter adapter) {
		// Copies the adapter's items in order, for comparison with a plain list.
		List<Object> list = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) list.add(adapter.getItem(i));
		return list;
	}

	private Spinner spinner() {
		return (Spinner) activity.findViewById(R.id.mountainSpinner);
	}

	private void assertFlag(int drawable) {
		// Drawables are compared by pixels with sameAs, since the button's background and a newly
		// loaded drawable are different objects.
		Bitmap shown = ((BitmapDrawable) activity.flagButton.getBackground()).getBitmap();
		assertTrue(shown.sameAs(((BitmapDrawable) activity.getDrawable(drawable)).getBitmap()));
	}

	/** Waits for BestTimeThread's answer to reach the screen, then checks what the user sees. */
	private void assertShows(String name, String length, long bestTime) throws Exception {
		// Polls up to 100 times, 20 ms apart, about 2 s in all, running queued callbacks each
		// time; the checks afterwards run anyway, so a timeout shows up as a wrong value.
		String time = GpsActivity.formatTime(bestTime);
		for (int i = 0; i < 100 && !time.equals(activity.bestTimeText.getText().toString()); i++) {
			Thread.sleep(20);
			settle();
		}
		assertEquals(name, spinner().getSelectedItem());
		assertEquals(name, activity.currentMountain.name);
		assertEquals(length, activity.distanceText.getText().toString());
		assertEquals(time, activity.bestTimeText.getText().toString());
	}

	@Test
	public void opensOnCountry31WithFlagAndGraph() throws Exception {
		open(new Intent(context, ClimbingSlopeActivity.class));
		// With no extras the screen opens on country 31 and lists its two mountains in order.
		assertEquals(Arrays.asList("Cauberg", "Eyserbosweg"), items(spinner().getAdapter()));
		assertEquals(View.VISIBLE, activity.flagButton.getVisibility());
		assertFlag(R.drawable.nl);
		// A positive width shows the graph was measured and laid out.
		assertTrue(activity.findViewById(R.id.SlopeGraph).getWidth() > 0);
	}

	@Test
	public void pickOrArrivalShowsGraphLengthAndBestTime() throws Exception {
		// One saved climb of Eyserbosweg (3:05), stored as TrackStorage.save stores it.
		SQLiteDatabase db = context.openOrCreateDatabase("tracks.sqlite", 0, null);
		// The columns are the ones TrackStorage writes; only mountain and the start and stop times
		// are filled, 1 000 000 and 1 185 000 ms, a best time of 185 000 ms.
		db.execSQL("CREATE TABLE IF NOT EXISTS tracks (_id INTEGER PRIMARY KEY AUTOINCREMENT, sw_version INTEGER, "
				+ "userId INTEGER, sent BOOLEAN, startTime BIGINT, stopTime BIGINT, startGpsTime BIGINT, "
				+ "mountain STRING, track_data STRING);");
		ContentValues cv = new ContentValues();
		cv.put("startTime", 1000000L);
		cv.put("stopTime", 1185000L);
		cv.put("mountain", 5);
		db.insert("tracks", null, cv);
		db.close();

		open(new Intent(context, ClimbingSlopeActivity.class));
		// Cauberg, first in the list, has no saved climb, so its best time shows as formatTime(0).
		assertShows("Cauberg", "1086m", 0);
		// Picking index 1 selects Eyserbosweg, mountain 5, whose saved row gives 185 000 ms.
		spinner().setSelection(1);
		settle();
		assertShows("Eyserbosweg", "1412m", 185000);

		// From the map, with the id of Montée de la Garde.
		controller.newIntent(new Intent(context, ClimbingSlopeActivity.class).putExtra("mountain", "1"));
		// The new intent's mountain extra takes effect when the screen pauses and resumes,
		// switching to country 33 and its list.
		controller.pause().resume();
		settle();
		assertEquals(Arrays.asList("Col de Villard", "Côte de la Paute", "Montée de la Garde"),
				items(spinner().getAdapter()));
		assertFlag(R.drawable.fr);
		assertShows("Montée de la Garde", "2431m", 0);

		// A report of the climb already shown leaves the next pick working.
		service.getObserver().onSiteChanged(1, true, 0f);
		settle();
		// After a report of the mountain already on screen, this pick must still switch to Col de
		// Villard.
		spinner().setSelection(0, false); // one selection event, as a pick in the list gives on a device
		settle();
		assertShows("Col de Villard", "3318m", 0);
		// A second report of mountain 1 moves the screen back from the user's pick to the reported
		// site.
		service.getObserver().onSiteChanged(1, true, 0f);
		settle();
		assertShows("Montée de la Garde", "2431m", 0);

		// Extras without a mountain leave the screen as it is.
		controller.newIntent(new Intent(context, ClimbingSlopeActivity.class).putExtra("from", "notification"));
		controller.pause().resume();
		assertShows("Montée de la Garde", "2431m", 0);
	}

	@Test
	public void zeroToleranceSimplifiesAStraightProfile() {
		// Three points on the line y = 50 at x 0, 100 and 200: the middle one lies exactly on the
		// segment between the ends, so even a tolerance of 0 drops it and only the two end objects
		// remain.
		FloatPoint[] points = new FloatPoint[3];
		for (int i = 0; i < 3; i++) {
			points[i] = new FloatPoint();
			points[i].x = i * 100;
			points[i].y = 50;
		}
		assertArrayEquals(new FloatPoint[] { points[0], points[2] }, PolylineSimplifier.simplify(points, 0f));
	}

	@Test
	public void flagButtonPicksCountry() throws Exception {
		open(new Intent(context, ClimbingSlopeActivity.class));
		// The flag opens a dialog listing nine country names in alphabetical order.
		activity.flagButton.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		List<Object> names = items(dialog.getListView().getAdapter());
		assertEquals(Arrays.asList("Belgium", "France", "Germany", "Italy", "Japan", "Netherlands",
				"Spain", "United Kingdom", "United States"), names);
		// France is at index 1; choosing it closes the dialog, loads its three mountains, changes
		// the flag and selects the first, Col de Villard.
		shadowOf(dialog).clickOnItem(names.indexOf("France"));
		settle();
		assertFalse(dialog.isShowing());
		assertEquals(Arrays.asList("Col de Villard", "Côte de la Paute", "Montée de la Garde"),
				items(spinner().getAdapter()));
		assertFlag(R.drawable.fr);
		assertShows("Col de Villard", "3318m", 0);
	}

	@Test
	public void graphTapBringsMapToFront() throws Exception {
		open(new Intent(context, ClimbingSlopeActivity.class));
		// A tap on the graph starts MapViewActivity with only the reorder-to-front flag, passing
		// the shown mountain, Cauberg, as the string id 4.
		activity.findViewById(R.id.SlopeGraph).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MapViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, intent.getFlags());
		assertEquals("4", intent.getStringExtra("mountain"));
	}
}
