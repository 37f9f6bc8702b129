/*
 * Collects the GPS fixes of one timed climb and stores them. MountainTracker creates an instance
 * when the start line is crossed, passes each fix to addLocation while measuring, and calls save
 * at the stop line. save packs the fixes into a polyline-style string and inserts a row into the
 * tracks table of the local SQLite file. uploadUnsent later posts each row still flagged as not
 * sent and flips the flag for every post that succeeds, while getShortestDuration reads the best
 * recorded time for a mountain.
 */
package com.cyvalor.climbing.trackingservice;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.location.Location;
import android.util.Log;

import com.cyvalor.climbing.AccountInfo;
import com.cyvalor.climbing.HttpUtil;

import java.util.Iterator;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public final class TrackStorage {
	private MountainTracker tracker;
	private Vector locations;
	/**
	 * Column order matters: uploadUnsent reads the cursor by position 0 to 7, so any reordering
	 * here must be mirrored there.
	 */
	private static String columns[] = new String[]{"_id","sw_version","userId",
		"startTime","stopTime", "startGpsTime", "mountain","track_data"};
	private AccountInfo account;

	TrackStorage(MountainTracker tracker, AccountInfo account){
		this.tracker=tracker;
		this.locations=new Vector();
		this.account=account;
	}

	// Get the shortest duration for a mountain
	public static final int getShortestDuration(int mountainId){
		SQLiteDatabase db;
		Cursor c;
		int value=0;     
		try{
			// The database is opened read-only, so a missing file raises SQLiteException and the
			// method returns 0, as it also does when the mountain has no rows.
			db=SQLiteDatabase.openDatabase(AccountInfo.context.getDatabasePath("tracks.sqlite").getPath(),
					null, SQLiteDatabase.OPEN_READONLY);
			// Sorting durations ascending with a limit of 1 yields the shortest stopTime minus
			// startTime for that mountain.
			c=db.query("tracks", new String[]{"(stopTime-startTime)"}, "mountain=?", new String[]{Integer.toString(mountainId)},
					null,null,"(stopTime-startTime) ASC", "1");
			if(c.moveToFirst()){
				value=c.getInt(0);
			}
			if(c != null && !c.isClosed()) {
				c.close();
			}
			db.close();
		}
		catch (SQLiteException e){
		}
		return value;
	}

	// Encode a value following the Polyline algorithm specification
	private final static String encodeSigned(int value) {
		// Zig-zag step: doubling, and inverting negatives, maps 0, -1, 1, -2 to 0, 1, 2, 3; for
		// example -1 << 1 is -2 and ~(-2) is 1.
		if (value < 0)
			return encodeUnsigned(~(value << 1));
		return encodeUnsigned(value << 1);
	}

	// Upload DB values that are marked as "not sent" to the cloud
	public final static void uploadUnsent(){
		Cursor c; 
		SQLiteDatabase db;
		long userId;
		// No action if neither publishing nor sharing is enabled
		if(AccountInfo.isPublishEnabled()){
			userId=AccountInfo.getAccountId();
		}else{
			if (AccountInfo.isShareEnabled()){
				userId=0;
			}else{
				return;
			}
		}
		// An account id of -1 skips the upload entirely.
		if(userId != -1){
			try{
				db=SQLiteDatabase.openDatabase(AccountInfo.context.getDatabasePath("tracks.sqlite").getPath(),
						null, SQLiteDatabase.OPEN_READWRITE);
				// Only rows inserted by save with sent false, and not yet acknowledged by a
				// successful post, match this filter.
				c=db.query("tracks",columns, "sent='0'", null,null,null,null);
				if(c.moveToFirst()){
					do{
						JSONObject msg= new JSONObject();
						msg.put("locid", c.getInt(0));	// ID
						msg.put("sw", c.getInt(1));		// SW_Version
						msg.put("user", userId); 		// UserID
						msg.put("t0", c.getLong(3));	// startTime
						msg.put("t1", c.getLong(4));	// stopTime
						msg.put("t0gps", c.getLong(5));	// startGpsTime
						msg.put("mtn", c.getInt(6));	// Mountain
						msg.put("trk", c.getString(7));	// TrackData
						// Send values to server
						if (HttpUtil.postJson(HttpUtil.server("http://www.tracks.example/upload"), msg)){
							// Mark the row as sent
							int id=c.getInt(0);
							Log.d("TrackLog", "Succes, setting bit in DB, row: "+ id);
							ContentValues cv = new ContentValues();
							cv.put("sent",true);
							int updated=db.update("tracks", cv, "_id="+id, null);
							Log.d("TrackLog", "updated " + updated);
						}
					}while(c.moveToNext());
				}
				c.close();
				db.close();
			}catch (SQLiteException ex){
				Log.d("TrackLog", "SQLITE Exception: "+ex);
			}catch (JSONException e){
				Log.d("TrackLog", "JSON Exception: " +e);
				e.printStackTrace();
			}

		}
	}

	// Encode track following the Polyline algorithm specification
	private String encodeTrack(){
		StringBuffer res=new StringBuffer();
		// Previous-point values start at 0, so the first point is written in full and each later
		// point as a difference from the one before it.
		int plat=0,plng=0, pele=0, ptime=0, lat=0, lng=0, ele=0, time=0;
		// Times are made relative to the first fix, so this needs at least one location, as save
		// does too.
		long time0=((Location) locations.get(0)).getTime();
		Iterator i = locations.iterator();
		while(i.hasNext()){
			Location l=(Location) i.next();
			// Latitude and longitude keep 5 decimals and altitude is kept in centimetres; floor
			// rounds down, e.g. 52.123456 becomes 5212345.
			lat=(int) Math.floor(l.getLatitude()*1e5);
			lng=(int) Math.floor(l.getLongitude()*1e5);
			ele=(int) Math.floor(l.getAltitude()*1e2);
			time=(int) (l.getTime()-time0);
			res.append(encodeSigned(lat-plat));
			res.append(encodeSigned(lng-plng));
			res.append(encodeSigned(ele-pele));
			// Time differences skip the sign step, so fixes are expected in non-decreasing time
			// order.
			res.append(encodeUnsigned(time - ptime));
			plat=lat; plng=lng; pele=ele; ptime=time;
		}
		return res.toString();
	}

	// Encode a value following the Polyline algorithm specification
	private final static String encodeUnsigned(int value) {
		StringBuffer res=new StringBuffer();
		// Emits 5-bit groups, low bits first; 0x20 flags that another group follows, and adding 63
		// keeps each char printable. For 10 the output is the single char 73, 'I'; for 40 it is
		// (0x20|8)+63 = 103, 'g', then 1+63 = 64, '@'.
		while (value >= 0x20) {
			res.append((char) ((0x20 | (value & 0x1f)) + 63));
			value >>= 5;
		}

		res.append((char) (value + 63));

		return res.toString();
	}

	// Save track to local DB (Sqlite)
	public final void save(){
		Log.d("TrackLog", "SAVING");
		SQLiteDatabase db;
		try{
			try{
				db=SQLiteDatabase.openDatabase(AccountInfo.context.getDatabasePath("tracks.sqlite").getPath(),
						null, SQLiteDatabase.CREATE_IF_NECESSARY);
				db.execSQL(
						"CREATE TABLE IF NOT EXISTS tracks ("
						+"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
						+"sw_version INTEGER, "
						+"userId INTEGER, "
						+"sent BOOLEAN, "
						+"startTime BIGINT, "
						+"stopTime BIGINT, "
						+"startGpsTime BIGINT, "
						+"mountain STRING, "
						+"track_data STRING"
						+");"
				);
				// The row is stored with userId 0 and sent false; the real user id is only added
				// when the row is uploaded.
				ContentValues cv = new ContentValues(8);
				cv.put("sw_version", PositionTracker.versionCode);
				cv.put("userId", 0);
				cv.put("sent", false);
				cv.put("startTime", tracker.startTime);
				cv.put("stopTime", tracker.stopTime);
				Location l0=(Location) locations.get(0);
				cv.put("startGpsTime", l0.getTime());
				cv.put("mountain", tracker.mountain.id);
				cv.put("track_data", encodeTrack());
				db.insert("tracks", null, cv);
				db.close();

			}catch (SQLiteException ex){
				ex.printStackTrace();
			}
		}catch (SQLiteException ex){
		}
		// This runs after the insert whether or not the insert succeeded.
		HttpUtil.runAsync(account);
	}

	// Add a location to the track
	public final void addLocation(Location l){
		locations.add(l);
	}

}
