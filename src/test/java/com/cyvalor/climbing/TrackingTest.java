/*
 * Feeds simulated GPS fixes into the TrackingService bound by a real MapViewActivity and checks
 * what comes out: observer reports, state changes, the stopwatch and its icon, the saved track row
 * and the best time on the slope screen. Each fix is spaced 2 s apart both in Location time and on
 * the main looper clock, and fix() waits until the service's location thread has handled it. Where
 * a test needs the raw sequence of reports, a recording observer replaces the screen's one. Setup
 * resets statics left by earlier tests and starts a local StatsServer reached through
 * climbing.server.
 */
package com.cyvalor.climbing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvalor.climbing.map.MapViewActivity;
import com.cyvalor.climbing.stubs.StatsServer;
import com.cyvalor.climbing.trackingservice.TrackerObserverStub;
import com.cyvalor.climbing.trackingservice.TrackingService;
import com.cyvalor.climbing.trackingservice.TrackingState;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The tracking service, its reports and the stopwatch: GPS fixes along Cauberg (mountain 4) through the service the map screen binds. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
	// 30 m before its start, 30 m past it, track points 2 to 10, 30 m before and past its end
	static final double[] BEFORE = {50.864667, 5.830833}, AFTER = {50.864333, 5.830167},
			P4 = {50.86230, 5.82640}, MID = {50.86110, 5.82420}, FAR = {50.88, 5.83},
			EYSERBOSWEG = {50.832733, 5.934933};
	/**
	 * A full climb of Cauberg, nine fixes: the two start-line points, then seven more, the last
	 * beyond the end line, so the saved track runs from AFTER to the fix before that.
	 */
	static final double[][] CLIMB = {BEFORE, AFTER, {50.86350, 5.82840}, P4, MID,
			{50.85990, 5.82210}, {50.85860, 5.82000}, {50.85818, 5.8193}, {50.85782, 5.8187}};
	private final Application app = RuntimeEnvironment.getApplication();
	private StatsServer server;
	private TrackingService service;
	private ActivityController<MapViewActivity> map;
	/**
	 * Every fix sent, in order; an index into it links a saved track sample back to its Location.
	 */
	private final List<Location> fixes = new ArrayList<>();
	/**
	 * Reports received by recorder, as short strings in arrival order.
	 */
	private final List<String> heard = new ArrayList<>();
	/**
	 * Times from the latest start and elapsed callbacks, compared with the saved row.
	 */
	private long started, elapsed;

	/**
	 * Turns each callback into a line such as "site 4 true 0", with the distance rounded, the
	 * state named by its ordinal, and the start and elapsed times kept.
	 */
	private final TrackerObserverStub recorder = new TrackerObserverStub() {
		public void onSiteChanged(int id, boolean changed, float d) { heard.add("site " + id + " " + changed + " " + Math.round(d)); }
		public void onStateChanged(int state) { heard.add(TrackingState.values()[state].name()); }
		public void onRecordingStarted(long time) { heard.add("start"); started = time; }
		public void onElapsedTime(long time) { heard.add("elapsed"); elapsed = time; }
	};

	@Before public void setUp() throws Exception {
		server = StatsServer.start(0);
		System.setProperty("climbing.server", "http://127.0.0.1:" + server.port());
		// getInstance is called first so AccountInfo exists, then its static context is pointed at
		// this test's application.
		AccountInfo.getInstance(app);
		AccountInfo.context = app; // the statics outlive the previous test's application
		// Static stopwatch flag, reset so each test starts with it off.
		GpsActivity.timerRunning = false;
		// The binder is registered before the map is built, so the map screen binds to this
		// instance; idling delivers the connection.
		service = Host.bindTrackingService();
		map = Robolectric.buildActivity(MapViewActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After public void tearDown() {
		service.onDestroy();
		System.clearProperty("climbing.server");
		server.stop();
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's runtime class, so the field must be declared
		// there and not in a superclass.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** One fix 2 s after the last, handled by the location thread and shown on the screens. */
	private void fix(double[] p) throws Exception {
		// Moves the main looper clock on 2 s, matching the 2000 ms step of each fix's time, so
		// screen timers run between fixes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Location l = new Location("gps");
		l.setLatitude(p[0]);
		l.setLongitude(p[1]);
		l.setAccuracy(5);
		// Fix n gets time 1 700 000 000 000 + 2000 × n ms; for example the seventh fix, n = 6, is
		// 12 000 ms after the first.
		l.setTime(1_700_000_000_000L + 2000L * fixes.size());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		fixes.add(l);
		// Delivers the fix to the listeners registered with the LocationManager.
		shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
		Handler handler;
		// The position tracker makes its handler on its own thread, so the field is polled until
		// it appears.
		while ((handler = (Handler) field(field(service, "positionTracker"), "locationHandler")) == null)
			Thread.sleep(10);
		CountDownLatch done = new CountDownLatch(1);
		// A countdown posted behind the fix runs only after that thread has dealt with the fix, so
		// waiting up to 5 s for it means the fix was handled.
		handler.post(done::countDown);
		assertTrue(done.await(5, TimeUnit.SECONDS));
		// Runs whatever the location thread posted to the main thread, such as screen updates and
		// observer calls.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Swaps the map screen's observer for recorder.
	 */
	private void listen() throws Exception {
		((GpsActivity) map.get()).trackingService.setObserver(recorder);
		// setObserver sends one site report straight away; clearing drops it, so the log holds
		// only what later fixes cause.
		heard.clear();
	}

	private List<String> states() {
		List<String> out = new ArrayList<>();
		// Keeps state, start and elapsed lines, leaving out site reports.
		for (String s : heard) if (!s.startsWith("site")) out.add(s);
		return out;
	}

	private SQLiteDatabase tracks() {
		return SQLiteDatabase.openDatabase(app.getDatabasePath("tracks.sqlite").getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
	}

	private int icon() {
		// The resource id the timer icon's drawable came from tells which stopwatch picture is
		// shown.
		return shadowOf(((ImageView) map.get().findViewById(R.id.timerIcon)).getDrawable()).getCreatedFromResId();
	}

	private String text(int id) {
		return ((TextView) map.get().findViewById(id)).getText().toString();
	}

	@Test public void serviceRunsInForegroundAndTakesTheScreensObserver() throws Exception {
		// While the map screen is resumed its callback is the service's observer, and the
		// foreground notification opens MapViewActivity.
		assertSame(((GpsActivity) map.get()).trackingCallback, service.getObserver());
		Notification n = shadowOf(service).getLastForegroundNotification();
		assertEquals(MapViewActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		((GpsActivity) map.get()).trackingService.setObserver(recorder);
		// Setting an observer brings one immediate report: site 0, not changed, distance 10.
		assertEquals("[site 0 false 10]", heard.toString());
		map.pause();
		// Pausing the map screen clears the observer, and the next resumed screen, here the slope
		// screen, takes it over.
		assertNull(service.getObserver());
		ClimbingSlopeActivity slope = Robolectric.buildActivity(ClimbingSlopeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(((GpsActivity) slope).trackingCallback, service.getObserver());
		// A second service is created and destroyed at once, without binding.
		Robolectric.setupService(TrackingService.class).onDestroy(); // stopped as soon as started
	}

	@Test public void eachFixReportsStateAndSiteWithItsDistance() throws Exception {
		listen();
		// BEFORE reaches Cauberg's start as a new site, READY; MID lies on it away from the start,
		// IDLE with distance 583; EYSERBOSWEG is the new site 5, READY; FAR gives IDLE with no
		// site line.
		for (double[] p : new double[][] {BEFORE, MID, EYSERBOSWEG, FAR}) fix(p);
		assertEquals("[READY, site 4 true 0, IDLE, site 4 false 583, READY, site 5 true 0, IDLE]",
				heard.toString());
	}

	@Test public void startLineStartsAndCancelsEndLineStopsAndSaves() throws Exception {
		listen();
		// Crossing the start line starts a recording; going back before it returns to READY,
		// crossing again restarts, and FAR ends it as IDLE; none of these is saved.
		for (double[] p : new double[][] {BEFORE, AFTER, BEFORE, AFTER, FAR}) fix(p);
		// Index of the climb's AFTER fix: five fixes precede CLIMB, so first is 6, the fix right
		// after the climb's BEFORE.
		int first = fixes.size() + 1;
		for (double[] p : CLIMB) fix(p);
		// Only the climb that crosses the end line ends with IDLE followed by elapsed.
		assertEquals("[READY, start, RECORDING, READY, start, RECORDING, IDLE, READY, start, RECORDING, IDLE, elapsed]",
				states().toString());
		try (SQLiteDatabase db = tracks(); Cursor c = db.rawQuery(
				"SELECT mountain, startTime, stopTime, startGpsTime, track_data FROM tracks", null)) {
			// One row only, so the cancelled recordings left nothing in the table.
			assertEquals(1, c.getCount());
			c.moveToFirst();
			assertEquals(4, c.getInt(0));
			// startTime matches the start callback, stop minus start equals the reported elapsed
			// time, and startGpsTime is the time of the first fix past the start line.
			assertEquals(started, c.getLong(1));
			assertEquals(elapsed, c.getLong(2) - c.getLong(1));
			assertEquals(fixes.get(first).getTime(), c.getLong(3));
			// the track: from the fix past the start line to the last one before the end line,
			// each as polyline deltas of lat, lon, altitude (signed) and time since its first fix
			String s = c.getString(4);
			// Decodes the polyline string: each char minus 63 carries 5 bits, lowest group first,
			// with 0x20 meaning more follow; per sample the first three fields are zigzag signed
			// deltas and the fourth unsigned. For example "o}@" gives 16 + 30×32 + 1×1024 = 2000,
			// and a signed "D" gives 5, odd, so ~2 = −3.
			long[] sum = new long[4];
			int k = 0, i = 0;
			for (; i < s.length(); k++) {
				long v = 0, b;
				int shift = 0;
				do { b = s.charAt(i++) - 63; v |= (b & 0x1f) << shift; shift += 5; } while (b >= 0x20);
				sum[k % 4] += k % 4 == 3 ? v : (v & 1) != 0 ? ~(v >> 1) : v >> 1;
				if (k % 4 == 3) {
					Location l = fixes.get(first + k / 4);
					// Coordinates are compared as the floor of degrees times 100 000, the altitude
					// sum stays 0 as the fixes set no altitude, and time counts from the first
					// recorded fix.
					assertEquals((long) Math.floor(l.getLatitude() * 1e5), sum[0]);
					assertEquals((long) Math.floor(l.getLongitude() * 1e5), sum[1]);
					assertEquals(0, sum[2]);
					assertEquals(l.getTime() - fixes.get(first).getTime(), sum[3]);
				}
			}
			// Seven samples of four fields: the fixes from AFTER up to the one before the end-line
			// crossing.
			assertEquals(4 * (CLIMB.length - 2), k);
		}
	}

	@Test public void slopeScreenShowsTheShortestSavedTime() throws Exception {
		// The slope screen opened on mountain 4 takes the reports and shows formatTime(0) before
		// any climb is saved.
		Intent intent = new Intent(app, ClimbingSlopeActivity.class).putExtra("mountain", "4");
		// the slope screen in front takes the reports, and refreshes its best time when the climb stops
		TextView best = bestTime(Robolectric.buildActivity(ClimbingSlopeActivity.class, intent).setup().get(), 0);
		fix(BEFORE);
		fix(AFTER);
		// A 1.2 s wall-clock pause between the start and the rest of the climb; the saved time is
		// later checked to be at least 1200 ms.
		Thread.sleep(1200);
		for (int i = 2; i < CLIMB.length; i++) fix(CLIMB[i]);
		try (SQLiteDatabase db = tracks(); Cursor c = db.rawQuery("SELECT stopTime - startTime FROM tracks", null)) {
			c.moveToFirst();
			elapsed = c.getLong(0);
			// When the climb stops, the open screen's best time updates to the saved duration.
			bestTime(best, elapsed);
			// Adds a slower climb of mountain 4, 3 723 000 ms, and a faster one of mountain 1, 500
			// ms; a newly opened screen must still show the recorded time, the shortest for
			// mountain 4 alone.
			for (int[] row : new int[][] {{4, 3_723_000}, {1, 500}}) {
				ContentValues cv = new ContentValues();
				cv.put("mountain", row[0]);
				cv.put("startTime", 0);
				cv.put("stopTime", row[1]);
				db.insert("tracks", null, cv);
			}
		}
		assertTrue(elapsed >= 1200);
		bestTime(Robolectric.buildActivity(ClimbingSlopeActivity.class, intent).setup().get(), elapsed);
	}

	private TextView bestTime(Object screen, long time) throws Exception {
		// Takes either a slope screen or the TextView an earlier call returned, and polls for up
		// to about 2 s for the expected text.
		TextView best = screen instanceof TextView ? (TextView) screen
				: (TextView) ((ClimbingSlopeActivity) screen).findViewById(R.id.BestTimeText);
		for (int i = 0; i < 100 && !GpsActivity.formatTime(time).equals(best.getText().toString()); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(GpsActivity.formatTime(time), best.getText().toString());
		return best;
	}

	@Test public void newSiteIsSelectedAndMarkerAndRemainingDistanceFollow() throws Exception {
		fix(BEFORE);
		// The site name reaches the map screen through the main thread, so it is polled like the
		// best time.
		for (int i = 0; i < 100 && !"Cauberg".equals(text(R.id.MountainText)); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("Cauberg", text(R.id.MountainText));
		fix(P4);
		// At P4 the graph marker sits near 378.75 and 707 m remain to the top.
		assertEquals(378.75f, (Float) field(map.get().slopeGraph, "markerPosition"), 0.5f);
		assertEquals("707m", text(R.id.DistanceToTopText));
	}

	@Test public void stopwatchShowsReadyRecordingIdleAndTheFinalTime() throws Exception {
		TextView watch = map.get().stopWatchText;
		fix(BEFORE);
		// Before the start line the watch shows zero in white with the plain stopwatch icon.
		assertEquals(" 0:00:00", watch.getText().toString());
		assertEquals(Color.WHITE, watch.getCurrentTextColor());
		assertEquals(R.drawable.stopwatch, icon());
		// Crossing the start line turns it orange with the recording icon and a START toast.
		fix(AFTER);
		assertEquals(app.getColor(R.color.orange), watch.getCurrentTextColor());
		assertEquals(R.drawable.stopwatch_rec, icon());
		assertEquals("START", ShadowToast.getTextOfLatestToast());
		// Both the wall clock and the looper clock move on a second, so the next tick shows
		// 0:00:01.
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(" 0:00:01", watch.getText().toString());
		// Leaving the climb goes idle: dark gray, the idle icon and the graph marker back at 0.
		fix(FAR);
		assertEquals(R.drawable.stopwatch_idle, icon());
		assertEquals(Color.DKGRAY, watch.getCurrentTextColor());
		assertEquals(0f, (Float) field(map.get().slopeGraph, "markerPosition"), 0f);
		// A full climb ends in green with the complete icon and a STOP toast, the watch holding
		// the saved duration.
		for (double[] p : CLIMB) fix(p);
		assertEquals(R.drawable.stopwatch_complete, icon());
		assertEquals(app.getColor(R.color.green), watch.getCurrentTextColor());
		assertEquals("STOP", ShadowToast.getTextOfLatestToast());
		try (SQLiteDatabase db = tracks(); Cursor c = db.rawQuery("SELECT stopTime - startTime FROM tracks", null)) {
			c.moveToFirst();
			assertEquals(GpsActivity.formatTime(c.getLong(0)), watch.getText().toString());
		}
	}
}
