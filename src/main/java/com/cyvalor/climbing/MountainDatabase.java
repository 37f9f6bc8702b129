/*
 * Opens a read-only SQLite mountain database that ships as an app asset, replacing the local copy
 * when the asset carries a higher version number, and answers lookups of mountains and countries.
 * The single instance comes from getInstance, and its constructor does the version check and copy
 * before opening the handle the queries use. Mountains fetched by id or by name, and those met by
 * the two id queries, are decoded and kept in a static cache of up to 50 entries. getMountain and
 * getMountainByName check that cache before the database. Each query reopens the handle first if
 * it was closed, and most catch SQLException and return an empty or null result.
 */
package com.cyvalor.climbing;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.osmdroid.util.BoundingBoxE6;

public final class MountainDatabase extends SQLiteOpenHelper {
	/**
	 * Column order for the Mountain queries built from this array; the raw SQL in
	 * fetchMountainByName lists the same columns in the same order, so rows have one shape
	 * everywhere.
	 */
	private final String[] columns = new String[] { "Id", "Height", "Name", "Length", "Middle_lat", "Middle_lon", "Intermediates", "ColorCode", "lowerleft_lat", "lowerleft_lon", "upperright_lat", "upperright_lon", "CountryCode" };
	/** Maximum number of entries in mountain cache */
	private static final int cacheLimit = 50;
	/**
	 * Name of the helper's database file and of the file copyDatabase overwrites; the version
	 * lives in the asset's own name, not here.
	 */
	private static String databaseFileName = "mountains.mp3";
	private Context context;
	private static MountainDatabase instance;
	private SQLiteDatabase database;
	/**
	 * Static, so it is shared by every use of the class; it maps a mountain id to a Mountain whose
	 * polyline decode has already been attempted.
	 */
	private static ConcurrentHashMap mountainCache = new ConcurrentHashMap<Integer, Mountain>();

	/**
	 * Singleton constructor
	 */
	private MountainDatabase(Context context) {
		// The helper version is fixed at 1; newer data arrives by replacing the file below, not
		// through onUpgrade.
		super(context, databaseFileName, null, 1);
		this.context=context;

		int assetVersion, dbVersion;
		assetVersion=readAssetVersion();
		dbVersion=readDatabaseVersion();
		// Example: an asset named 3.mp3 gives assetVersion 3, so a local database whose Version
		// table holds 2 is overwritten. A missing table gives 0 and is overwritten too. With no
		// .mp3 asset assetVersion is 0, so a stored version of 0 or more is kept.
		if (assetVersion>dbVersion) {
			Log.d("DBHelper","New database available: v"+assetVersion);
			try {
				copyDatabase(findDatabaseAsset());
			} catch (IOException e) {
				// An Error leaves the constructor, so getInstance never assigns instance and the
				// next call tries the copy again.
				throw new Error("Error copying database");
			}
		} else {
			Log.d("DBHelper","No new database found, current: v"+assetVersion);
		}

		// readDatabaseVersion closed the helper, so a readable handle is opened here; the first is
		// closed and the second stays in database for the query methods.
		database = getReadableDatabase();
		database.close();
		database = getReadableDatabase();
	}

	/**
	 * Get singleton instance
	 */
	public static synchronized MountainDatabase getInstance(Context context) {
		// Synchronized, so concurrent first calls build one instance; later calls ignore their
		// context and keep the first one.
		if (instance == null) {
			instance = new MountainDatabase(context);
		}
		return instance;
	}

	private static void cacheMountain(Mountain mountain) {
		// A full cache is emptied entirely rather than losing one entry, so after the put it holds
		// 1 to 50 entries. Putting an id already present replaces its Mountain.
		if (mountainCache.size() >= cacheLimit) {
			mountainCache.clear();
			Log.d("DBHelper", "WARNING: cleared mountain cache");
		}
		mountainCache.put(mountain.id, mountain);
	}

	/**
	 * Left empty because the schema comes from the copied asset; a newly created file has no
	 * Version table, so readDatabaseVersion's query throws and yields 0.
	 */
	public void onCreate(SQLiteDatabase db) {}

	/**
	 * Returns the first name in the root asset listing that ends in .mp3, or an empty string when
	 * there is none or listing throws IOException.
	 */
	private String findDatabaseAsset() {
		String ret = "";
		try {
			for (String assetName : context.getAssets().list("")) {
				if (assetName.endsWith(".mp3")) {
					ret = assetName;
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	}

	//Copy the database asset into the databases folder
	private void  copyDatabase(String assetName) throws IOException{
		// Overwrites the database file from the asset in 1024-byte chunks, looping until read
		// returns no more bytes.
		InputStream databaseInput = context.getAssets().open(assetName);
		String outputFile = context.getDatabasePath(databaseFileName).getPath();
		OutputStream databaseOutput = new FileOutputStream(outputFile);
		//transfer bytes from the databaseInput to the databaseOutput
		byte[] data = new byte[1024];
		int count;
		while ((count = databaseInput.read(data)) > 0){
			databaseOutput.write(data, 0, count);
		}

		databaseOutput.flush();
		databaseOutput.close();
		databaseInput.close();
	}

	/**
	 * Parses the asset name without its four-character .mp3 suffix, so 12.mp3 gives 12. A
	 * non-numeric name or no asset gives 0.
	 */
	private int readAssetVersion() {
		int ret = 0;
		String assetName = findDatabaseAsset();
		if (assetName.endsWith(".mp3")) {
			String version = assetName.substring(0, assetName.length() - 4);
			try {
				ret = Integer.parseInt(version);
			} catch (NumberFormatException ex) {
				ex.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Reads VersionNr from the first row of the Version table, then closes the helper. An empty
	 * table or any SQLiteException gives 0.
	 */
	private int readDatabaseVersion(){
		int ret = 0;
		try {
			reopenDatabase();
			Cursor cursor=database.query("'Version'",
					new String[]{ "VersionNr"},
					null, null, null, null, null);
			ret = cursor.moveToFirst() ? cursor.getInt(0) : 0;
			cursor.close();
			close();
		} catch (SQLiteException e) {}
		return ret;
	}

	private static boolean isCached(int mountainId) {
		return mountainCache.containsKey(mountainId);
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
 
	/**
	 * Reads the row with the given Id, decodes its polyline and caches it whatever decodePolyline
	 * returns. Returns null when no row matches or a SQLException is caught.
	 */
	private Mountain fetchMountainById(int mountainId) {
		Mountain ret = null;
		Cursor cursor=null;
		try {
			if (database!=null && !database.isOpen())
				reopenDatabase();
			
			cursor=database.query("'Mountain'",
					columns,
					"Mountain.Id==" + mountainId, null, null, null, null);

			if(cursor.moveToFirst()){
				ret = new Mountain(cursor);
				ret.decodePolyline();
				cacheMountain(ret);
				Log.d("DBHelper", ret.toString());
			}
			else{
				//Resource should be recognized in database
				ret=null;
			}
			if (cursor!=null&&(!cursor.isClosed()))
				cursor.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Like fetchMountainById, but the exact Name is bound as a query argument; only the first
	 * matching row is used.
	 */
	private Mountain fetchMountainByName(String name) {
		Mountain ret = null;
		Cursor cursor=null;
		try {
			String sqlcommand = "select Id, Height, Name, Length, Middle_lat, Middle_lon, Intermediates, ColorCode, lowerleft_lat, lowerleft_lon,upperright_lat,upperright_lon,CountryCode from Mountain where Mountain.Name = ?";
			cursor=database.rawQuery(sqlcommand, new String[]{ name });
			if (database!=null&&(!database.isOpen()))
				reopenDatabase();
			if(cursor.moveToFirst()){
				ret = new Mountain(cursor);
				ret.decodePolyline();
				cacheMountain(ret);
				Log.d("DBHelper", "Fetched Mountain by name: " + ret.toString());
			}
			else{
				//Resource should be recognized in database
				ret=null;
			}
			if (cursor!=null&&(!cursor.isClosed()))
				cursor.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Cache first. On a miss the fetch also caches the result, so repeat lookups skip the query
	 * until the cache is next cleared.
	 */
	public Mountain getMountain(int mountainId) {
		Mountain mountain = (Mountain)mountainCache.get(mountainId);
		return mountain == null ? fetchMountainById(mountainId) : mountain;
	}

	/**
	 * Scans cached mountains for an exact, case-sensitive name match before querying. If two
	 * cached mountains share a name, map iteration order picks which one is returned.
	 */
	public Mountain getMountainByName(String mountainName) {
		Iterator it = mountainCache.entrySet().iterator();
		Mountain cachedMountain = null;
		while (it.hasNext()) {
			Map.Entry pairs = (Map.Entry)it.next();
			if (((Mountain)pairs.getValue()).name.equals(mountainName)) {
				cachedMountain = (Mountain)pairs.getValue();
				break;
			}
		}
		return cachedMountain == null ? fetchMountainByName(mountainName) : cachedMountain;
	}

	/**
	 * Returns every country ordered by Id, or an empty list for an empty table. The five selected
	 * columns match the indices Country reads. Unlike the mountain queries, it does not catch
	 * SQLException.
	 */
	public List getCountries() {
		List countries = new ArrayList<Country>();
		long t0;
		Cursor cursor = null;
		t0 = System.currentTimeMillis();
		if (database!=null&&(!database.isOpen()))
			reopenDatabase();
		cursor=database.query("'Country'",
				new String[]{ "Id", "Name", "Middle_lat", "Middle_lon", "Nr_mountains" },
				null, null, null, null, "Id");
		if(cursor.moveToFirst()){
			do {
				countries.add(new Country(cursor));
			} while (cursor.moveToNext());
		}

		Log.d("TAG", "country query took: " + (System.currentTimeMillis() - t0));
		if (cursor != null && !cursor.isClosed())
			cursor.close();
		return countries;
	}

	/**
	 * Get a list of all mountains between/within the 2 coordinates
	 */
	public List getMountainsBetween(Coordinate upperRight, Coordinate lowerLeft, boolean filterWithoutPolyline) {
		// Returns Mountain objects ordered by Id rather than ids, and does not add them to the
		// cache.
		List mountains = new ArrayList<Mountain>();
		long t0, t1, t2;
		try {
			Cursor cursor=null;
			t0=System.currentTimeMillis();

			if (database!=null && !database.isOpen())
				reopenDatabase();

			String qs=null;
			// With either corner null there is no WHERE clause and every mountain is read.
			// Otherwise a row is kept only when upperright_lon exceeds upperRight.longitude and
			// lowerleft_lon is below lowerLeft.longitude, with the same tests on latitude, all
			// strict.
			if (upperRight!=null && lowerLeft!=null) {
				qs = "(" + upperRight.longitude + "< upperright_lon) AND"+
					" (" + lowerLeft.longitude + "> lowerleft_lon) AND"+
					" (" + upperRight.latitude + "< upperright_lat) AND"+
					" (" + lowerLeft.latitude + "> lowerleft_lat)";
			}

			cursor=database.query("'Mountain'",
					columns,
					qs, null, null, null, "Id");
			t1=System.currentTimeMillis();
			if(cursor.moveToFirst()){
				do {
					Mountain mt = new Mountain(cursor);
					// With filtering on, rows whose decodePolyline returns false are dropped; with
					// it off, polylines are never decoded here.
					if (filterWithoutPolyline) {
						if (mt.decodePolyline()) {
							mountains.add(mt);
						}
					} else {
						mountains.add(mt);
					}
				} while (cursor.moveToNext());
			}
			t2=System.currentTimeMillis();
			Log.d("DBHelper","query took: "+(t1-t0));
			Log.d("DBHelper","copy took: "+(t2-t1));
			if (cursor!=null&&(!cursor.isClosed()))
				cursor.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return mountains;
	}

	/**
	 * Returns an array with the id of the mountain whose middle point is nearest biasLocation, or
	 * an empty array when the table has no rows or the query throws.
	 */
	public int[] getClosestMountainIds(Coordinate biasLocation) {
		int[] ret = new int[0];
		long t0;
		t0 = System.currentTimeMillis();
		Cursor cursor=null;
		int count = 0;
		try {
			if (database!=null&&(!database.isOpen()))
				reopenDatabase();

			// Orders by squared planar distance in degrees, with the longitude term scaled by cos²
			// of the bias latitude. Example: at latitude 60 cos² is 0.25, so a 2° longitude gap
			// counts the same as a 1° latitude gap.
			String distance = "((" + biasLocation.latitude + "- Middle_lat) * (" + biasLocation.latitude + " - Middle_lat) + (" + biasLocation.longitude + " - Middle_lon) *" + " (" + biasLocation.longitude + " - Middle_lon) * " + Math.pow(Math.cos(Math.toRadians(biasLocation.latitude)), 2) + ")";
			cursor = database.query(
				"'Mountain'", // Tables
				columns, // Columns
				null, // Selection
				null, // SelectionArgs
				null, // GroupBy
				null, // Having
				distance, // OrderBy
				"1"); // Limit

			// The limit of "1" caps the row count, so the array holds at most one id.
			ret = new int[cursor.getCount()];
			if (cursor.moveToFirst()) {

				do {
					Mountain mt = new Mountain(cursor);
					ret[count] = mt.id;
					if (!isCached(mt.id)) {
						mt.decodePolyline();
						cacheMountain(mt);
					}
					count++;
				} while (cursor.moveToNext());
			}

			if (cursor != null && !cursor.isClosed())
				cursor.close();

			Log.d("DBHelper", "Finding " + count + " results closest mountains took:" + (System.currentTimeMillis() - t0) + "ms");

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Get the ids of all mountains within a bounding box
	 */
	public int[] getMountainIdsInBox(BoundingBoxE6 bb) {
		int[] ret = new int[0];
		String query = "";
		long t0;
		t0 = System.currentTimeMillis();
		Cursor cursor=null;
		int count=0;
		try {
			// Turns the E6 microdegree bounds into degrees, so 47500000 becomes 47.5. It keeps
			// mountains whose own box overlaps bb with strict tests, so boxes that only touch at
			// an edge are left out. A null bb leaves the selection empty, and every mountain is
			// returned.
			if (bb != null){
				query = "(" + bb.getLonWestE6() / 1E6 + "< upperright_lon) AND"+
				" (" +bb.getLonEastE6() / 1E6 + "> lowerleft_lon) AND"+
				" (" + bb.getLatSouthE6() / 1E6+ "< upperright_lat) AND"+
				" (" + bb.getLatNorthE6() / 1E6 + "> lowerleft_lat)";
			}

			if (database!=null&&(!database.isOpen()))
				reopenDatabase();

			cursor = database.query(
				"'Mountain'",
				columns,
				query,
				null, null, null, null, null);

			ret = new int[cursor.getCount()];
			if(cursor.moveToFirst()){
				do {
					Mountain mt = new Mountain(cursor);
					// Each id not yet cached is decoded and cached, so on a large box the cache
					// can be cleared during this loop.
					if (!isCached(mt.id)) {
						mt.decodePolyline();
						cacheMountain(mt);
					}

					//start counting from zero
					ret[count]= mt.id;
					count++;
				}
				while(cursor.moveToNext());
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			Log.d("DBHelper", "Finding " + count + " results within bounding box took:" + (System.currentTimeMillis() - t0) + "ms");

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Returns the names of mountains with the given country code, sorted by Name; the list is
	 * empty on no match or a caught SQLException.
	 */
	public ArrayList getMountainNamesByCountry(int countryCode) {
		ArrayList ret = new ArrayList<String>();
		long t0;
		Cursor cursor=null;
		try {
			t0 = System.currentTimeMillis();
			String selectCountry="countryCode="+countryCode;
			if (database!=null&&(!database.isOpen()))
				reopenDatabase();
			cursor=database.query("'Mountain'",
					new String[]{"Name"},
					selectCountry, null, null, null, "Name");
			if(cursor.moveToFirst()){
				do {
					ret.add(cursor.getString(0));
				} while(cursor.moveToNext());
			}
			Log.d("DBHelper", "name query took: " + (System.currentTimeMillis() - t0));
			if (cursor!=null&&(!cursor.isClosed()))
				cursor.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ret;
	} 

	private void reopenDatabase() {
		// Replaces database with the helper's readable handle, opening it again if needed.
		database=getReadableDatabase();
	}

	public void finalize() throws Throwable {
		// Closes the query handle and the helper, then drops the reference before the superclass
		// finalizer runs.
		if (database!=null && database.isOpen())
			database.close();
		close();
		database=null;
		super.finalize();
	}
}
