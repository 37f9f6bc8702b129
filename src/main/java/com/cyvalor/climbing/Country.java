/*
 * Holds one country row read at the cursor's current position: id, name, middle latitude and
 * longitude, mountain count.
 */
package com.cyvalor.climbing;

import android.database.Cursor;

public final class Country {
	public int countryId;
	public String countryName;
	public Coordinate center;
	public int mountainCount;

	public Country(Cursor db) {
		countryId = db.getInt(0);
		countryName = db.getString(1);
		center = new Coordinate(db.getDouble(2), db.getDouble(3));
		mountainCount = db.getInt(4);
	}
}
