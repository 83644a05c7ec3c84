package com.pelsania.sync.dbitems;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.pelsania.cloud.pelsania.model.UserInfo;
import com.pelsania.sync.SyncTools;
import com.pelsania.sync.provider.PelsaniaContract.Users;
import com.pelsania.sync.user.ClientUser;

/**
 * manage the user table
 */

public class UserDb {

	/**
	 * update User fields of local table to be in sync with remote one 
	 * (managing last-sync information)
	 * @return number of updated rows
	 */
	public static final int updateUser(ContentResolver cr,
			UserInfo distantUser, ClientUser localUser) {
		final ContentValues values = new ContentValues();
		// Only the last-synced revision column is written; the other user fields are left as they
		// are.
		values.put("user_lastsync_revnum", Long.valueOf(distantUser.getRevNum()));
		
		long clientUserId = localUser.getId();
		
		final Uri uri = SyncTools.getUriForItem(Users.CONTENT_URI, clientUserId, false);
		int nb = cr.update(uri, values, null, null);
		return nb;
	}

	/**
	 * restart next sync as FIRST_FULL_SYNC
	 */
	public static final int forceFullSync(ContentResolver cr, 
			ClientUser user,
			boolean categories, boolean events) {
		int nb = 0;
		final ContentValues values = new ContentValues();
		// The in-memory ClientUser and its table row get the same status, so both agree before the
		// next sync.
		final String status = Users.SyncStatus.FIRST_FULL_SYNC.name();
		if (events) {
			user.setEvent_SyncStatus(status);
			values.put("event_sync_status", status);
		}
		if (categories) {
			user.setCategory_SyncStatus(status);
			values.put("category_sync_status", status);
		}
		
		// With both flags false nothing is written and 0 is returned.
		if (values.size() > 0) {
			// update the user status through the contentProvider
			long clientUserId = user.getId();
			final Uri uri = SyncTools.getUriForItem(Users.CONTENT_URI, clientUserId, false);
			nb = cr.update(uri, values, null, null);
		}

		return nb;
	}
}
