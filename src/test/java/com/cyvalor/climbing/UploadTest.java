/*
 * Runs UploadRunnable and the save path of TrackStorage against a local StatsServer reached
 * through the climbing.server property, with one Google account in the AccountManager. It checks
 * that the account id is fetched once and stored, that a nick is sent only when marked, and that
 * saved climbs are posted or kept unsent according to the publish and share settings and whether
 * the server answers. The server's log and its id, nick and climb tables are read directly to see
 * what arrived.
 */
package com.cyvalor.climbing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.preference.PreferenceManager;

import com.cyvalor.climbing.stubs.StatsServer;
import com.cyvalor.climbing.trackingservice.MountainTracker;
import com.cyvalor.climbing.trackingservice.TrackStorage;

import java.lang.reflect.Constructor;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Account id, nick and upload against the stand-in statistics server of stubs/, reached through climbing.server. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
	/**
	 * Name of the only account added; the server's id table is keyed by it.
	 */
	private static final String JANE = "jane.doe@gmail.com";
	private StatsServer server;
	private Context ctx;
	private SharedPreferences prefs;

	@Before public void setUp() throws Exception {
		server = StatsServer.start(0);
		System.setProperty("climbing.server", "http://127.0.0.1:" + server.port());
		ctx = RuntimeEnvironment.getApplication();
		// getInstance first makes sure AccountInfo exists; its static context is then pointed at
		// this test's application.
		AccountInfo.getInstance(ctx);
		AccountInfo.context = ctx; // the static outlives the previous test's application
		prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		shadowOf(AccountManager.get(ctx)).addAccount(new Account(JANE, "com.google"));
	}

	@After public void tearDown() {
		server.stop();
		System.clearProperty("climbing.server");
	}

	private void upload() {
		// Runs the upload on the test thread, so its effects are visible as soon as it returns.
		new UploadRunnable(AccountInfo.getInstance(ctx)).run();
	}

	private long storedId() {
		// The id is kept under ca_id in the account preference file; -1 means none was stored.
		return ctx.getSharedPreferences("cycle-apps-account.pref", 0).getLong("ca_id", -1);
	}

	private long calls(String call) {
		// The server appends to its log from its own threads, so reads lock the list; a call
		// counts once per log line starting with its name.
		synchronized (server.log) {
			return server.log.stream().filter(l -> l.startsWith(call)).count();
		}
	}

	private void settings(boolean publish, boolean share) {
		// commit writes synchronously, so the next upload reads these flags.
		prefs.edit().putBoolean(ctx.getString(R.string.pref_publish), publish)
				.putBoolean(ctx.getString(R.string.pref_share), share).commit();
	}

	/** Saves a climb of mountain mtn as MountainTracker does, and waits for the upload save starts. */
	private void saveClimb(int mtn) throws Exception {
		// Splitting on the empty string gives 13 one-letter column names, one per value in the
		// row, whose first value is the mountain id.
		MatrixCursor c = new MatrixCursor("abcdefghijklm".split(""));
		c.addRow(new Object[] {mtn, 0, "Hill", 0, 0, 0, "", 0, 0, 0, 0, 0, 0});
		c.moveToFirst();
		Mountain m = new Mountain(c);
		c.close();
		m.start = m.end = new GeoPoint(10.0, 10.0);
		Location l = new Location("gps");
		l.setLatitude(52.1);
		l.setLongitude(4.3);
		l.setTime(5000);
		// The tracker and storage constructors are not public, so they are reached by reflection.
		Constructor<MountainTracker> mt = MountainTracker.class
				.getDeclaredConstructor(Mountain.class, Location.class, Context.class);
		mt.setAccessible(true);
		MountainTracker tracker = mt.newInstance(m, l, ctx);
		// Start 1000 and stop 61000 give the 60 000 ms the server later sees as t1 minus t0.
		tracker.startTime = 1000;
		tracker.stopTime = 61000;
		Constructor<TrackStorage> ts = TrackStorage.class
				.getDeclaredConstructor(MountainTracker.class, AccountInfo.class);
		ts.setAccessible(true);
		TrackStorage storage = ts.newInstance(tracker, AccountInfo.getInstance(ctx));
		storage.addLocation(l);
		// save starts its upload on a new thread; every thread that appears during save is joined
		// for up to 5 s so the test sees the outcome.
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		storage.save();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(t)) t.join(5000);
		}
	}

	private long unsent() {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(ctx.getDatabasePath("tracks.sqlite").getPath(),
				null, SQLiteDatabase.OPEN_READONLY);
		// Counts rows still marked sent=0.
		long n = DatabaseUtils.queryNumEntries(db, "tracks", "sent=0");
		db.close();
		return n;
	}

	@Test public void accountIdRegisteredOnceStoredAndRetriedAfterFailure() throws Exception {
		int port = server.port();
		// With the server down no id is stored; restarting on the same port keeps the configured
		// address valid.
		server.stop();
		upload();
		assertEquals(-1, storedId());
		server = StatsServer.start(port);
		// Two uploads make one userid call, because the first successful one stores the id.
		upload();
		upload();
		assertEquals(1, calls("userid"));
		assertEquals((long) server.ids.get(JANE), storedId());
	}

	@Test public void nickSentOnceWhenMarked() {
		prefs.edit().putString(ctx.getString(R.string.pref_name), "Jane D")
				.putBoolean("need_to_send_nick", true).commit();
		// The nick goes out on the first upload only, and the mark is cleared.
		upload();
		upload();
		assertEquals(1, calls("nick"));
		assertEquals("Jane D", server.nicks.get(server.ids.get(JANE)));
		assertFalse(prefs.getBoolean("need_to_send_nick", true));
	}

	@Test public void publishPostsUnsentClimbsWithUserIdButBothOffSendsNothing() throws Exception {
		settings(false, false);
		// With both settings off the climb stays unsent and nothing is posted.
		saveClimb(7);
		upload();
		assertEquals(0, server.climbs.size());
		assertEquals(1, unsent());
		settings(true, false);
		// With publish on, the next save uploads both unsent climbs, 7 then 8, with the account's
		// id as user.
		saveClimb(8);
		assertEquals(2, server.climbs.size());
		assertEquals(server.ids.get(JANE), server.climbs.get(0).get("user"));
		assertEquals(7L, server.climbs.get(0).get("mtn"));
		assertEquals(60000L, (long) server.climbs.get(1).get("t1") - (long) server.climbs.get(1).get("t0"));
		assertEquals(0, unsent());
	}

	@Test public void shareSendsIdZeroAndServerDownLeavesRowsUnsent() throws Exception {
		// With only share on and the server down the row stays unsent; once the server is back the
		// upload posts it with user 0 and marks it sent.
		settings(false, true);
		int port = server.port();
		server.stop();
		saveClimb(7);
		assertEquals(1, unsent());
		server = StatsServer.start(port);
		upload();
		assertEquals(1, server.climbs.size());
		assertEquals(0L, server.climbs.get(0).get("user"));
		assertEquals(0, unsent());
	}
}
