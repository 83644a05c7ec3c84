/*
 * Keeps per-keyword counters for detail views, likes and joins in the Keywords table. Each public
 * increment method picks one counter column and a step of +1 or -1, then hands off to a shared
 * read-modify-write loop that updates existing keyword rows or inserts missing ones, stamping each
 * with the current time.
 */
package com.pelsania.sync.dbitems;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.pelsania.sync.provider.PelsaniaContract.Keywords;

import java.util.ArrayList;
import java.util.GregorianCalendar;

/**
 * manage Keywords table
 */
public class KeywordsDb {

	/**
	 * increment the # of details for these keywords
	 * 
	 */
	public static void incSawDetailCount(ContentResolver cr, ArrayList<String> keywords) {
		incFieldCount(cr, keywords, "sawdetailcount", 1);
	}
	
	/**
	 * when user likes/unlikes an event, increment or decrement #likes
	 */
	public static void incLikeCount(ContentResolver cr, ArrayList<String> keywords, boolean addValue) {
		incFieldCount(cr, keywords, "likecount", addValue?1:-1);
	}
	
	/**
	 * when user joins/unjoins an event, increment or decrement #joins
	 */
	public static void incJoinCount(ContentResolver cr, ArrayList<String> keywords, boolean addValue) {
		incFieldCount(cr, keywords, "joincount", addValue?1:-1);
	}
	
	public static void incFieldCount(ContentResolver cr, ArrayList<String> keywords, String field, int value) {
		// A null list does nothing, and an empty list loops zero times.
		if (keywords == null) return;
		final long now = new GregorianCalendar().getTimeInMillis();
		for (String keyword : keywords) {
			final String[] selectionArgs = { keyword };
			final String[] projection = { field };
			Cursor cur = cr.query(Keywords.CONTENT_URI, projection, 
					"syncid=?", selectionArgs, null);
			if (cur != null && cur.moveToFirst()) {
				// Reads the counter, adds the step and clamps at zero, so a -1 on a count of 0
				// stays 0.
				int nb = cur.getInt(0);
				nb += value;
				if (nb<0) nb=0;
				final ContentValues values = new ContentValues();
				values.put(field, nb);
				values.put("stat_update_date", now);
				cr.update(Keywords.CONTENT_URI, values, "syncid=?", selectionArgs);
			} else {
				// the Keyword does not exist
				final ContentValues values = new ContentValues();
				values.put("syncid", keyword);
				// A new keyword starts at 1 for a positive step and at 0 otherwise, so an unlike
				// on an unknown keyword inserts a zero count.
				values.put(field, value>0?1:0);
				values.put("stat_update_date", now);
				cr.insert(Keywords.CONTENT_URI, values);
			}
			if (cur != null) cur.close();
		}
	}

	public static Cursor readAllKeywords(ContentResolver contentResolver, String[] fromColumns) {
		Cursor c = contentResolver.query(Keywords.CONTENT_URI, fromColumns, null, null,
				null);
		return c;
	}

}
