/*
 * Drives MapViewActivity under Robolectric through the inputs it reacts to: fixes injected through
 * the shadow LocationManager, drags, taps and long presses on the map view, intents carrying a
 * mountain id, dialog buttons and menu items. It then reads back visible text, the map centre,
 * overlays, saved preferences and, by reflection, private fields. setUp starts an in-process
 * StatsServer on a free loopback port, points the climbing.server system property at it and resets
 * statics that outlive a test's application, so every activity is built only after that. start
 * binds a tracking service via Host before building each activity and keeps it for tests that call
 * its observer. Much of the activity's work finishes after queued or background steps, so checks
 * go through until, which runs the main looper while polling.
 */
package com.cyvalor.climbing.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvalor.climbing.AccountInfo;
import com.cyvalor.climbing.ClimbingSlopeActivity;
import com.cyvalor.climbing.Host;
import com.cyvalor.climbing.Mountain;
import com.cyvalor.climbing.MountainDatabase;
import com.cyvalor.climbing.R;
import com.cyvalor.climbing.overlay.CountryLabelOverlay;
import com.cyvalor.climbing.overlay.LocationMarkerOverlay;
import com.cyvalor.climbing.overlay.MountainLabelOverlay;
import com.cyvalor.climbing.overlay.TrackOverlay;
import com.cyvalor.climbing.settings.AboutActivity;
import com.cyvalor.climbing.settings.HelpActivity;
import com.cyvalor.climbing.settings.Preferences;
import com.cyvalor.climbing.stubs.StatsServer;
import com.cyvalor.climbing.trackingservice.TrackingService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicIntegerArray;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The map screen's jobs, driven as the user and the GPS drive them. */
@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {
	/**
	 * JUnit makes a new test instance per test, so these fields are fresh for each test.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Tests write flags here before start to choose which dialogs the activity shows.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	/**
	 * Its shadow injects fixes with simulateLocation and turns the GPS provider on and off.
	 */
	private final LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	/**
	 * Started in setUp and stopped in tearDown; tests read what it received, such as its nicks
	 * map.
	 */
	private StatsServer server;
	/**
	 * The service bound by the latest start call; earlier ones are not kept.
	 */
	private TrackingService service;
	/**
	 * Base for the fixes' elapsed-realtime stamps: fix adds 2 s per call, so each fix is strictly
	 * newer than the last on that clock.
	 */
	private long clock = SystemClock.elapsedRealtimeNanos();

	@Before public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, so tests never clash over a fixed one; port()
		// reads back the chosen one.
		server = StatsServer.start(0);
		System.setProperty("climbing.server", "http://127.0.0.1:" + server.port());
		// getInstance runs first so the singleton exists before its static context is replaced on
		// the next line.
		AccountInfo.getInstance(app);
		AccountInfo.context = app; // statics outlive the previous test's application
		// Sets MountainDatabase's private static instance to null by reflection, so the object
		// built for a previous test's application is not reused.
		Field db = MountainDatabase.class.getDeclaredField("instance");
		db.setAccessible(true);
		db.set(null, null);
	}

	@After public void tearDown() {
		// The next test starts its own server on a new port, so no address from this one may
		// linger.
		System.clearProperty("climbing.server");
		server.stop();
	}

	private String key(int id) { return app.getString(id); }

	/**
	 * With settings complete and the stored version "1.0", neither the first-run dialog nor the
	 * version dialog appears at start; the version test shows an older stored version brings the
	 * dialog up.
	 */
	private void settingsDone() {
		prefs.edit().putBoolean(key(R.string.pref_settings_complete), true)
				.putString(key(R.string.pref_cur_version), "1.0").commit();
	}

	/**
	 * setup() runs create, start and resume; a new service is bound first and overwrites the
	 * service field, while earlier activities stay alive in their controllers.
	 */
	private ActivityController<MapViewActivity> start(Intent intent) throws Exception {
		service = Host.bindTrackingService();
		return Robolectric.buildActivity(MapViewActivity.class, intent).setup();
	}

	/**
	 * Up to 500 rounds of running the main looper's queued work and then sleeping 10 ms, about
	 * five seconds plus idle time; the sleep gives background threads time to finish. After the
	 * last round the condition is asserted once more so a failure reports "timed out".
	 */
	private static void until(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			Thread.sleep(10);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/**
	 * getDeclaredField sees only fields declared on that exact class, so the loop climbs through
	 * superclasses until one has the name; if none does, an AssertionError carrying the name is
	 * thrown.
	 */
	private static Object get(Object o, String name) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (ReflectiveOperationException e) {
				// look in the superclass
			}
		}
		throw new AssertionError(name);
	}

	private static String text(MapViewActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * age is subtracted from wall-clock time, so an age of 61_000 gives a fix 61 s old; speed is
	 * in metres per second, and the bearing is always 90, which the marker check relies on.
	 */
	private Location fix(double lat, double lon, float accuracy, long age, float speed) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(accuracy);
		l.setTime(System.currentTimeMillis() - age);
		l.setElapsedRealtimeNanos(clock += 2_000_000_000L);
		l.setBearing(90);
		l.setSpeed(speed);
		return l;
	}

	/**
	 * E6 values are microdegrees, so dividing by 1e6 gives degrees; the tolerance of 0.0005
	 * degrees is about 55 m of latitude.
	 */
	private static void assertCentre(MapViewActivity a, double lat, double lon) {
		IGeoPoint c = a.mapView.getMapCenter();
		assertEquals(lat, c.getLatitudeE6() / 1e6, 0.0005);
		assertEquals(lon, c.getLongitudeE6() / 1e6, 0.0005);
	}

	/** The id whose track is drawn highlighted (dark red), or -1. */
	private static int highlighted(MapViewActivity a) {
		// trackOverlays and ids are read as parallel lists: the track at index i drawn in the
		// highlight colour belongs to mountain ids.get(i). A null list or no highlighted track
		// gives -1.
		List<?> tracks = (List<?>) get(a.slopeOverlay, "trackOverlays");
		for (int i = 0; tracks != null && i < tracks.size(); i++) {
			if (((Paint) get(tracks.get(i), "linePaint")).getColor() == 0xFF780000)
				return ((AtomicIntegerArray) get(a.slopeOverlay, "ids")).get(i);
		}
		return -1;
	}

	/**
	 * The name is awaited first because the selection lands after queued work; then the height
	 * label, the distance text and the graph's mountain must already match. Last, the highlighted
	 * track is awaited until it matches mountainId.
	 */
	private static void assertSelected(MapViewActivity a, String name, String height, String length) throws Exception {
		until(() -> name.equals(text(a, R.id.MountainText)));
		assertEquals(height, get(a.heightLabel, "heightText"));
		assertEquals(length, text(a, R.id.DistanceToTopText));
		assertEquals(name, ((Mountain) get(a.slopeGraph, "mountain")).name);
		until(() -> highlighted(a) == a.mountainId);
	}

	/** A fix centres the map and turns the marker; the first selects the nearest mountain. */
	@Test public void fixCentresMapTurnsMarkerSelectsNearestAndShowsSpeed() throws Exception {
		settingsDone();
		// Simulated before the activity exists, so the activity finds it already there and selects
		// the nearest mountain without any later fix.
		shadowOf(gps).simulateLocation(fix(50.858, 5.819, 10, 0, 0)); // the fix known at start
		MapViewActivity a = start(null).get();
		assertSelected(a, "Cauberg", "147m", "1086m");
		assertCentre(a, 50.858, 5.819);

		// 5 m/s times 3.6 is 18 km/h, the text awaited in SpeedText.
		shadowOf(gps).simulateLocation(fix(50.87, 5.80, 10, 0, 5));
		until(() -> "18".equals(text(a, R.id.SpeedText)));
		assertCentre(a, 50.87, 5.80);
		// The location marker is the last overlay in the list, so it is drawn above the others.
		LocationMarkerOverlay marker = (LocationMarkerOverlay) a.mapView.getOverlays().get(a.mapView.getOverlays().size() - 1);
		assertEquals(new GeoPoint(50.87, 5.80), get(marker, "position"));
		assertEquals(90f, (Float) get(marker, "bearing"), 0f);
		assertEquals("Cauberg", text(a, R.id.MountainText)); // a later fix keeps the selection
		a.mapView.scrollBy(100, 0); // in move mode a fix only moves the marker
		IGeoPoint moved = a.mapView.getMapCenter();
		shadowOf(gps).simulateLocation(fix(50.875, 5.80, 10, 0, 5));
		// A single idle is used because the check is that nothing moved; until would pass before
		// the fix had been handled at all.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(moved, a.mapView.getMapCenter());
		assertEquals(new GeoPoint(50.875, 5.80), get(marker, "position"));

		((TextView) a.findViewById(R.id.SpeedText)).setText("-");
		shadowOf(gps).simulateLocation(fix(50.88, 5.80, 10, 0, 5.1f)); // still 18 km/h
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("-", text(a, R.id.SpeedText));
		// 10 m/s is 36 km/h, a new value, so the text is written again.
		shadowOf(gps).simulateLocation(fix(50.89, 5.80, 10, 0, 10));
		until(() -> "36".equals(text(a, R.id.SpeedText)));
	}

	/** The GPS status text, and the location mode following the provider. */
	@Test public void gpsStatusFollowsFixQualityAndProvider() throws Exception {
		settingsDone();
		MapViewActivity a = start(null).get();
		TextView status = a.findViewById(R.id.waitforgpstext);
		View move = a.findViewById(R.id.SatMoveButton);
		shadowOf(gps).simulateLocation(fix(45.0, 6.0, 150, 0, 0)); // worse than 100 m
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, status.getVisibility());
		assertEquals(key(R.string.wait_for_gps), status.getText().toString());
		shadowOf(gps).simulateLocation(fix(45.01, 6.0, 10, 61_000, 0)); // older than 60 s
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, status.getVisibility());
		// Only a fix that is both accurate and fresh hides the status text.
		shadowOf(gps).simulateLocation(fix(45.02, 6.0, 10, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, status.getVisibility());

		a.mapView.scrollBy(50, 0); // a drag: move mode
		assertEquals(View.VISIBLE, move.getVisibility());
		// Turning the provider off while in move mode shows the disabled text and sets the private
		// mode field to MODE_NOGPS. The move button then only shows a toast.
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, status.getVisibility());
		assertEquals(key(R.string.gps_disabled), status.getText().toString());
		assertEquals("MODE_NOGPS", get(a, "mode").toString());
		move.performClick();
		assertEquals("GPS is not available", ShadowToast.getTextOfLatestToast());
		// Turning it back on returns to MODE_GPS and hides the move button as INVISIBLE, not GONE,
		// so it keeps its place in the layout.
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("MODE_GPS", get(a, "mode").toString());
		assertEquals(View.INVISIBLE, move.getVisibility());

		// The provider is off before the next activity is built, so its status text must come from
		// the provider state found at start, not from a change event.
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		TextView off = start(null).get().findViewById(R.id.waitforgpstext); // resumed with GPS off
		assertEquals(key(R.string.gps_disabled), off.getText().toString());
	}

	/**
	 * Returns the first overlay of the given type, or null if there is none.
	 */
	private static <T> T overlay(MapViewActivity a, Class<T> type) {
		for (Overlay o : a.mapView.getOverlays())
			if (type.isInstance(o)) return type.cast(o);
		return null;
	}

	private static int count(MapViewActivity a, Class<?> type) {
		int n = 0;
		for (Overlay o : a.mapView.getOverlays())
			if (type.isInstance(o)) n++;
		return n;
	}

	/** Loading the visible area, move mode and back, and a selection by tap-and-hold. */
	@Test public void scrollLoadsVisibleMountainsAndMoveButtonReturnsToGps() throws Exception {
		settingsDone();
		MapViewActivity a = start(null).get();
		View move = a.findViewById(R.id.SatMoveButton);
		// With no fix the map opens on a fallback location (checked at the end of this test),
		// zoomed in far enough for three tracks to be drawn.
		until(() -> count(a, TrackOverlay.class) == 3); // the three French climbs, zoomed in
		assertEquals(3, overlay(a, MountainLabelOverlay.class).size());
		// Label overlays report their own size: three mountain labels and two country labels.
		assertEquals(2, overlay(a, CountryLabelOverlay.class).size());
		// The tracking service's observer is called as the service would call it; mountain id 2 is
		// expected to become selected.
		service.getObserver().onSiteChanged(2, true, 0f); // tracking reports Col de Villard
		assertSelected(a, "Col de Villard", "1139m", "3318m");

		a.mapView.draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888))); // as drawn
		// toMapPixels gives the top of mountain 1 in map-wide pixels, and fromMapPixels(0, 0)
		// gives the view's top-left corner in the same space. Their difference is the point inside
		// the view to touch.
		Point p = a.mapView.getProjection().toMapPixels(a.mountains.getMountain(1).top, null);
		Point o = a.mapView.getProjection().fromMapPixels(0, 0, null);
		// A down, a one-second wait on the looper and an up at the same spot make a long press,
		// which selects the mountain under it.
		long t = SystemClock.uptimeMillis();
		a.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x - o.x, p.y - o.y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // tap and hold its marker
		a.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, p.x - o.x, p.y - o.y, 0));
		assertSelected(a, "Montée de la Garde", "936m", "2431m");

		a.mapView.scrollBy(40, 0); // a drag by the user
		assertEquals(View.VISIBLE, move.getVisibility());
		// Zoom 9 drops every track while the three mountain labels stay; zoom 13 brings the tracks
		// back after the visible area reloads.
		a.mapView.getController().setZoom(9);
		until(() -> count(a, TrackOverlay.class) == 0);
		assertEquals(3, overlay(a, MountainLabelOverlay.class).size());
		a.mapView.getController().setZoom(13);
		until(() -> count(a, TrackOverlay.class) == 3);

		// The button hides, the selection returns to the mountain the tracking service reported
		// rather than the one pressed, and the map recentres on the location.
		move.performClick();
		assertEquals(View.INVISIBLE, move.getVisibility());
		assertSelected(a, "Col de Villard", "1139m", "3318m");
		assertCentre(a, 45.083127, 6.060376); // back on the (fallback) location
	}

	/**
	 * The id travels as a string extra named "mountain", the same extra the slope screen's intent
	 * is checked to carry below.
	 */
	private static Intent fromSlopeScreen(String id) {
		return new Intent(RuntimeEnvironment.getApplication(), MapViewActivity.class).putExtra("mountain", id);
	}

	/** A selection from the slope screen, the name tap and the graph tap. */
	@Test public void slopeScreenSelectsAndTapsCentreOrOpenSlopeScreen() throws Exception {
		settingsDone();
		// Id "3" selects that mountain and centres the map on it rather than on a location.
		ActivityController<MapViewActivity> c = start(fromSlopeScreen("3"));
		MapViewActivity a = c.get();
		assertSelected(a, "Côte de la Paute", "941m", "3095m");
		assertCentre(a, 45.038, 6.065);

		// After scrolling away, tapping the mountain name recentres on the selected mountain.
		a.mapView.scrollBy(300, 300);
		a.findViewById(R.id.MountainText).performClick();
		assertCentre(a, 45.038, 6.065);
		// A graph tap starts the slope screen with the same id as a string extra.
		a.slopeGraph.performClick();
		Intent slope = shadowOf(a).getNextStartedActivity();
		assertEquals(ClimbingSlopeActivity.class.getName(), slope.getComponent().getClassName());
		assertEquals("3", slope.getStringExtra("mountain"));

		c.pause().stop(); // the slope screen's graph tap brings this screen back
		// The new intent is delivered while the activity is stopped; after restart and resume it
		// selects mountain 2 and centres on it.
		c.newIntent(fromSlopeScreen("2"));
		c.restart().resume();
		assertSelected(a, "Col de Villard", "1139m", "3318m");
		assertCentre(a, 45.095, 6.095);

		c.newIntent(new Intent(app, MapViewActivity.class).putExtra("from", "notification"));
		c.pause().resume(); // extras without a mountain keep the selection
		assertSelected(a, "Col de Villard", "1139m", "3318m");
	}

	/** The first-run settings dialog. */
	@Test public void firstRunDialogSavesSettingsAndSendsTheNick() throws Exception {
		// With one account registered, the name field starts with a name built from it.
		AccountManager accounts = AccountManager.get(app);
		shadowOf(accounts).addAccount(new Account("jane.doe@example.com", "com.google"));
		start(null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		EditText name = d.findViewById(R.id.editTextName);
		CheckBox publish = d.findViewById(R.id.checkBoxPublish);
		assertEquals("Jane Doe", name.getText().toString());
		publish.performClick(); // untick: the name goes
		assertEquals("", name.getText().toString());
		assertFalse(name.isEnabled());
		// Ticking publish again brings the name back and enables the field.
		publish.performClick();
		assertEquals("Jane Doe", name.getText().toString());
		assertTrue(name.isEnabled());
		((CheckBox) d.findViewById(R.id.checkBoxShare)).performClick();
		// OK saves the name, the publish and share flags, the settings-complete flag and version
		// "1.0".
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Jane Doe", prefs.getString(key(R.string.pref_name), null));
		assertTrue(prefs.getBoolean(key(R.string.pref_publish), false));
		assertTrue(prefs.getBoolean(key(R.string.pref_share), false));
		assertTrue(prefs.getBoolean(key(R.string.pref_settings_complete), false));
		assertEquals("1.0", prefs.getString(key(R.string.pref_cur_version), null));
		until(() -> server.nicks.containsValue("Jane Doe") // marked to send, uploaded and marked sent
				&& !prefs.getBoolean("need_to_send_nick", true));

		// Clearing every preference and removing the accounts brings the first-run dialog back,
		// now with "Anonymous" as the name.
		prefs.edit().clear().commit();
		shadowOf(accounts).removeAllAccounts();
		start(null); // no account: Cancel only closes
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Anonymous", ((EditText) d.findViewById(R.id.editTextName)).getText().toString());
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(d.isShowing());
		// Cancel closes the dialog without writing any preference.
		assertTrue(prefs.getAll().isEmpty());

		start(null); // publish off: the name is the account's, nothing to send
		d = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) d.findViewById(R.id.checkBoxPublish)).performClick();
		// With publish off the emptied field is not saved: the stored name is "Anonymous", and
		// need_to_send_nick is never written.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Anonymous", prefs.getString(key(R.string.pref_name), null));
		assertFalse(prefs.getBoolean(key(R.string.pref_publish), true));
		assertFalse(prefs.contains("need_to_send_nick"));
	}

	/** The version dialog shows once per version. */
	@Test public void versionDialogShowsOncePerVersion() throws Exception {
		settingsDone();
		// settingsDone stored "1.0"; overwriting it with "0.9" makes the stored version older than
		// the app's, which raises the version dialog.
		prefs.edit().putString(key(R.string.pref_cur_version), "0.9").commit();
		start(null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(key(R.string.app_name) + " v1.0", shadowOf(d).getTitle().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1.0", prefs.getString(key(R.string.pref_cur_version), null));
		// reset forgets the latest dialog, so a null below shows the second start raised none.
		ShadowAlertDialog.reset();
		start(null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** The options menu opens settings, help and about; Exit closes every screen. */
	@Test public void menuOpensScreensAndExitClosesEveryScreen() throws Exception {
		settingsDone();
		ActivityController<MapViewActivity> bottom = start(null);
		// Three activities are stacked; the lower two are paused and stopped as if covered by the
		// next.
		bottom.pause().stop();
		ActivityController<MapViewActivity> below = start(null);
		below.pause().stop();
		MapViewActivity a = start(null).get();
		Menu menu = new RoboMenu(a);
		// The activity fills the RoboMenu itself; items 0 to 2 must open settings, help and about
		// in that order.
		a.onCreateOptionsMenu(menu);
		Class<?>[] screens = { Preferences.class, HelpActivity.class, AboutActivity.class };
		for (int i = 0; i < 3; i++) {
			a.onOptionsItemSelected(menu.getItem(i));
			assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
		assertEquals(key(R.string.exit), menu.getItem(3).getTitle().toString());
		// Exit finishes the top activity at once; each stopped one is finishing after its restart,
		// as checked below.
		a.onOptionsItemSelected(menu.getItem(3));
		assertTrue(a.isFinishing());
		below.restart();
		assertTrue(below.get().isFinishing());
		bottom.restart();
		assertTrue(bottom.get().isFinishing());
	}
}
