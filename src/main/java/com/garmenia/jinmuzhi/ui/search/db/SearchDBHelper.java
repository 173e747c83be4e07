/*
 * Opens or creates search.db at version 1, with a single-column words table. insertSearchWords
 * appends each Word's text inside one transaction. There is no uniqueness, so a word inserted
 * again is stored again.
 */
package com.garmenia.jinmuzhi.ui.search.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garmenia.jinmuzhi.ui.search.entiy.Word;

import java.util.List;

/** The search words, in search.db. */
public class SearchDBHelper extends SQLiteOpenHelper {

	public SearchDBHelper(Context context) {
		super(context, "search.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE words (word TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Adds the words in one transaction. */
	public void insertSearchWords(List<Word> words) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// An empty list just commits an empty transaction.
			for (Word word : words) {
				// The word is a bound argument, so quotes in it need no escaping.
				db.execSQL("INSERT INTO words (word) VALUES (?)", new Object[] { word.getWord() });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
