/*
 * Deletes every row of the Friends table through the content resolver taken from the given
 * context, logs how many rows went and returns that count.
 */
package com.pelsania.sync.dbitems;

import android.content.ContentResolver;
import android.content.Context;
import android.util.Log;

import com.pelsania.sync.provider.PelsaniaContract;

public class FriendDb {

	private final static String TAG = "FriendDb";

	public static int removeAllFriendsFromDatabase(Context context) {
		ContentResolver contentResolver = context.getContentResolver(); 
		int nbRow = contentResolver.delete(PelsaniaContract.Friends.CONTENT_URI, 
				null, null);
		Log.i(TAG, nbRow + " rows deleted for Friends");
		return nbRow;
	}
	
}
