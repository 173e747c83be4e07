/*
 * Opens or creates area.db at version 1, with one table holding each area's name and the name it
 * belongs to. insertData adds a batch of AreaWord names under one belong. Nothing here is keyed or
 * unique, so inserting the same list twice stores every row twice.
 */
package com.garmenia.jinmuzhi.ui.search.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garmenia.jinmuzhi.ui.search.entiy.AreaWord;

import java.util.List;

/** Area names by the area they belong to, in area.db. */
public class AreaDBHelper extends SQLiteOpenHelper {

	public AreaDBHelper(Context context) {
		super(context, "area.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE areas (name TEXT, belong TEXT)");
	}

	/**
	 * Version 1 is the only one, and upgrading does nothing; a schema change needs a higher
	 * version and code here.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Adds the areas under belong in one transaction. */
	public void insertData(List<AreaWord> areas, String belong) {
		SQLiteDatabase db = getWritableDatabase();
		// Either all rows are stored or none. If an insert throws, endTransaction runs without
		// setTransactionSuccessful and rolls the batch back.
		db.beginTransaction();
		try {
			for (AreaWord area : areas) {
				// Values go in as bound arguments, so quotes in a name need no escaping.
				db.execSQL("INSERT INTO areas (name, belong) VALUES (?, ?)",
						new Object[] { area.getName(), belong });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
