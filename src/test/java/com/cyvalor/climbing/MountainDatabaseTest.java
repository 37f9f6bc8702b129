/*
 * Checks MountainDatabase against the mountain data it ships with: reading one mountain and its
 * decoded track, lookups by name and country, box and nearest-point queries, and when the bundled
 * asset replaces the database file on disk. Every test gets a newly built singleton through
 * fresh(), and reset() clears it afterwards. Some tests edit the mountains.mp3 file directly and
 * then reopen the database, so the effect shows in its answers.
 */
package com.cyvalor.climbing;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The mountain database on the bundled asset 1.mp3 (src/main/sql/mountains.sql). */
@RunWith(RobolectricTestRunner.class)
public class MountainDatabaseTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Set in setUp and replaced whenever a test calls fresh().
	 */
	private MountainDatabase db;

	/** The singleton outlives a test: each test starts (and leaves) without one. */
	@After
	public void reset() throws Exception {
		// Reaches the private static singleton by reflection; closing it before setting null
		// releases its open database, and the null makes the next getInstance build a new one.
		Field f = MountainDatabase.class.getDeclaredField("instance");
		f.setAccessible(true);
		if (f.get(null) != null) ((MountainDatabase) f.get(null)).close();
		f.set(null, null);
	}

	/**
	 * Drops any current instance first, so getInstance runs its whole opening path again,
	 * including the comparison of the stored file with the asset.
	 */
	private MountainDatabase fresh() throws Exception {
		reset();
		return MountainDatabase.getInstance(context);
	}

	@Before
	public void setUp() throws Exception { db = fresh(); }

	@Test
	public void mountainByIdHasItsDecodedTrack() {
		// Mountain 1 decodes to 12 track points; its length is the totalDistance of the last one,
		// index 11, about 2431.8 m, and its altitudes run from 720.0 to 935.89.
		Mountain m = db.getMountain(1);
		assertEquals("Montée de la Garde", m.name);
		assertEquals(936f, m.elevation, 0f);
		assertEquals(33, m.regionId);
		assertEquals(12, m.points.size());
		assertEquals(((TrackSample) m.points.get(11)).totalDistance, m.getLength(), 0);
		assertEquals(2431.8, m.getLength(), 1.0);
		assertEquals(720.0, m.minAltitude(), 1e-9);
		assertEquals(935.89, m.maxAltitude(), 1e-9);
		assertEquals(new GeoPoint(45.075, 6.048), m.start);
		assertEquals(new GeoPoint(45.086, 6.065), m.end);
		// Start and end lines hold three points each, with the start or end in the middle and the
		// two outer points about 40 m from it.
		assertEquals(m.start, m.startLine[1]);
		assertEquals(m.end, m.endLine[1]);
		for (GeoPoint p : new GeoPoint[] { m.startLine[0], m.startLine[2] })
			assertEquals(40, m.start.distanceTo(p), 1);
		for (GeoPoint p : new GeoPoint[] { m.endLine[0], m.endLine[2] })
			assertEquals(40, m.end.distanceTo(p), 1);
		// A repeated id returns the very same object, and an unknown id gives null.
		assertSame(m, db.getMountain(1));
		assertNull(db.getMountain(99));
	}

	@Test
	public void mountainsByNameAndCountry() {
		// Name lookup returns the whole Mountain; an unknown name gives null.
		assertEquals(4, db.getMountainByName("Cauberg").id);
		assertNull(db.getMountainByName("Mont Inconnu"));
		List countries = db.getCountries();
		assertEquals(2, countries.size());
		// In this data the countries come back with 31 before 33, holding 2 and 3 mountains.
		Country nl = (Country) countries.get(0), fr = (Country) countries.get(1);
		assertEquals(31, nl.countryId);
		assertEquals(2, nl.mountainCount);
		assertEquals(33, fr.countryId);
		assertEquals(3, fr.mountainCount);
		// Names come back in alphabetical order here; a country without mountains gives an empty
		// list, not null.
		assertEquals(Arrays.asList("Cauberg", "Eyserbosweg"), db.getMountainNamesByCountry(31));
		assertEquals(Arrays.asList("Col de Villard", "Côte de la Paute", "Montée de la Garde"),
				db.getMountainNamesByCountry(33));
		assertTrue(db.getMountainNamesByCountry(49).isEmpty());
	}

	/**
	 * Sorts in place and returns the same array, so the assertions do not depend on the order
	 * getMountainIdsInBox returns.
	 */
	private static int[] sorted(int[] ids) {
		Arrays.sort(ids);
		return ids;
	}

	@Test
	public void mountainsInABoxAndTheNearest() {
		// Boxes (north, east, south, west) find every mountain whose bounding box overlaps them.
		assertArrayEquals(new int[] { 1, 2 }, sorted(db.getMountainIdsInBox(new BoundingBoxE6(45.09, 6.085, 45.08, 6.055))));
		// A box about 0.001 degrees wide around 45.08, 6.056 overlaps only mountain 1, and a box
		// far from every track gives an empty array.
		assertArrayEquals(new int[] { 1 }, sorted(db.getMountainIdsInBox(new BoundingBoxE6(45.0805, 6.0565, 45.0795, 6.0555))));
		assertEquals(0, db.getMountainIdsInBox(new BoundingBoxE6(48.0, 3.0, 47.0, 2.0)).length);
		// Lower-left corner first, then upper-right.
		List between = db.getMountainsBetween(new Coordinate(50.80, 5.80), new Coordinate(50.87, 5.90), true);
		// The corners 50.80, 5.80 and 50.87, 5.90 enclose only Cauberg, id 4, returned with its 12
		// track points.
		assertEquals(1, between.size());
		assertEquals(4, ((Mountain) between.get(0)).id);
		assertEquals(12, ((Mountain) between.get(0)).points.size());
		// Null corners with the flag false return all five mountains.
		assertEquals(5, db.getMountainsBetween(null, null, false).size());
		// Each probe point lying near one track yields just that mountain's id.
		assertArrayEquals(new int[] { 1 }, db.getClosestMountainIds(new Coordinate(45.083127, 6.060376)));
		assertArrayEquals(new int[] { 4 }, db.getClosestMountainIds(new Coordinate(50.862, 5.825)));

		// Edits the copied database file directly: an empty Intermediates for mountain 5 drops it
		// when the flag is true, leaving 4 of the 5.
		SQLiteDatabase file = SQLiteDatabase.openDatabase(context.getDatabasePath("mountains.mp3").getPath(),
				null, SQLiteDatabase.OPEN_READWRITE);
		file.execSQL("UPDATE Mountain SET Intermediates = ? WHERE Id = ?", new Object[] { "", 5 });
		file.close();
		assertEquals(4, db.getMountainsBetween(null, null, true).size()); // a mountain without a track is left out
	}

	@Test
	public void assetIsCopiedOnlyWhenNewer() throws Exception {
		String path = context.getDatabasePath("mountains.mp3").getPath();
		SQLiteDatabase file = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
		// Removing Eyserbosweg, id 5, marks the stored file so it can be told apart from a fresh
		// copy of the asset.
		file.execSQL("DELETE FROM Mountain WHERE Id = ?", new Object[] { 5 });
		file.close();
		db = fresh(); // asset version 1 is not newer than the stored 1: the file stays
		assertEquals(Arrays.asList("Cauberg"), db.getMountainNamesByCountry(31));
		file = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
		// Version 0 in the file makes the asset's version 1 the newer one, so the next open copies
		// it over and Eyserbosweg returns.
		file.execSQL("UPDATE Version SET VersionNr = ?", new Object[] { 0 });
		file.close();
		db = fresh(); // an older database is replaced by the asset
		assertEquals(Arrays.asList("Cauberg", "Eyserbosweg"), db.getMountainNamesByCountry(31));
	}
}
