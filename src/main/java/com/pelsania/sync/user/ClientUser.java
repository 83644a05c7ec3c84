/*
 * Holds in memory the Users table row: the synced account name, the database version, and a sync
 * status and last revision number for events, categories and event actions. getUser reads the row
 * with the lowest id, and getOrCreateUser inserts one when none exists. Each setter updates its
 * field and records the column in mChanges, and flush sends only those columns in one update, so
 * columns left untouched keep whatever was written to the row in the meantime. flush targets the
 * row by mId, so the object must come from getUser or go through insertInDatabase first.
 */
package com.pelsania.sync.user;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pelsania.sync.SyncTools;
import com.pelsania.sync.provider.PelsaniaContract.Users;
import com.pelsania.sync.provider.PelsaniaContract.Users.SyncStatus;
import com.pelsania.sync.provider.PelsaniaDatabase;

/**
 * The one row of the Users table: the account this device syncs and where each sync stands. The
 * setters change the object only; flush writes the changed columns, and only those, so a column
 * written elsewhere in between (UserDb.updateUser writes user_lastsync_revnum) is not overwritten.
 */
public class ClientUser
{
	/**
	 * Stays -1 until the object is read from a row or inserted.
	 */
	private long mId = -1;
	private final String mCommonAccountName;
	private final String mCommonDatabaseVersion;
	private Long mCommon_LastSync_ServerVersion;
	private Long mUser_LastSync_RevNum;
	private String mEvent_SyncStatus;
	private Long mEvent_LastSync_RevNum;
	private String mCategory_SyncStatus;
	private Long mCategory_LastSync_RevNum;
	private String mEventAction_SyncStatus;
	private Long mEventAction_LastSync_RevNum;

	/**
	 * Maps column name to new value for each setter call since the last insert or flush. Setting
	 * the same column twice keeps only the latest value.
	 */
	private final ContentValues mChanges = new ContentValues();

	public ClientUser(String accountName, int dbVersion)
	{
		mCommonAccountName = accountName;
		// Stored as a string to match how the row-reading constructor reads it back.
		mCommonDatabaseVersion = Integer.toString(dbVersion);
	}

	private ClientUser(Cursor cursor)
	{
		mId = SyncTools.getLongValue(cursor, Users._ID, -1);
		mCommonAccountName = SyncTools.getString(cursor, Users.COMMON_ACCOUNT_NAME);
		mCommonDatabaseVersion = SyncTools.getString(cursor, Users.COMMON_DATABASE_VERSION);
		mCommon_LastSync_ServerVersion = SyncTools.getLong(cursor, Users.COMMON_LASTSYNC_SERVERVERSION);
		mUser_LastSync_RevNum = SyncTools.getLong(cursor, Users.USER_LASTSYNC_REVNUM);
		mEvent_SyncStatus = SyncTools.getString(cursor, Users.EVENT_SYNC_STATUS);
		mEvent_LastSync_RevNum = SyncTools.getLong(cursor, Users.EVENT_LASTSYNC_REVNUM);
		mCategory_SyncStatus = SyncTools.getString(cursor, Users.CATEGORY_SYNC_STATUS);
		mCategory_LastSync_RevNum = SyncTools.getLong(cursor, Users.CATEGORY_LASTSYNC_REVNUM);
		mEventAction_SyncStatus = SyncTools.getString(cursor, Users.EVENTACTION_SYNC_STATUS);
		mEventAction_LastSync_RevNum = SyncTools.getLong(cursor, Users.EVENTACTION_LASTSYNC_REVNUM);
	}

	/**
	 * Returns null when the table has no row.
	 */
	public static ClientUser getUser(ContentResolver cr)
	{
		ClientUser user = null;
		// Ordered by id, so if several rows exist, the lowest id is the one read.
		Cursor cursor = cr.query(Users.CONTENT_URI, null, null, null, Users._ID);
		if (cursor != null)
		{
			if (cursor.moveToFirst())
			{
				user = new ClientUser(cursor);
			}
			cursor.close();
		}
		return user;
	}

	public static ClientUser getOrCreateUser(ContentResolver cr, String accountName, boolean notify)
	{
		ClientUser user = getUser(cr);
		if (user == null)
		{
			// The new row starts with the current database version, and every sync field starts
			// null.
			user = new ClientUser(accountName, PelsaniaDatabase.DB_VERSION);
			user.insertInDatabase(cr, notify);
		}
		return user;
	}

	public static int removeAllUsersFromDatabase(Context context, boolean notify)
	{
		// Deletes with no selection, so every user row goes, and the method returns the number of
		// rows deleted.
		return context.getContentResolver().delete(SyncTools.getUri(Users.CONTENT_URI, notify), null, null);
	}

	/**
	 * Returns the new row's id, which this object keeps.
	 */
	public long insertInDatabase(ContentResolver cr, boolean notify)
	{
		ContentValues values = new ContentValues();
		values.put(Users.COMMON_ACCOUNT_NAME, mCommonAccountName);
		values.put(Users.COMMON_DATABASE_VERSION, mCommonDatabaseVersion);
		values.put(Users.COMMON_LASTSYNC_SERVERVERSION, mCommon_LastSync_ServerVersion);
		values.put(Users.USER_LASTSYNC_REVNUM, mUser_LastSync_RevNum);
		values.put(Users.EVENT_SYNC_STATUS, mEvent_SyncStatus);
		values.put(Users.EVENT_LASTSYNC_REVNUM, mEvent_LastSync_RevNum);
		values.put(Users.CATEGORY_SYNC_STATUS, mCategory_SyncStatus);
		values.put(Users.CATEGORY_LASTSYNC_REVNUM, mCategory_LastSync_RevNum);
		values.put(Users.EVENTACTION_SYNC_STATUS, mEventAction_SyncStatus);
		values.put(Users.EVENTACTION_LASTSYNC_REVNUM, mEventAction_LastSync_RevNum);
		// notify picks the URI variant built by SyncTools.getUri. The new id is taken from the
		// last path segment of the returned URI.
		Uri uri = cr.insert(SyncTools.getUri(Users.CONTENT_URI, notify), values);
		mId = Long.parseLong(uri.getLastPathSegment());
		// The insert wrote every field, so no pending change is left to flush.
		mChanges.clear();
		return mId;
	}

	/**
	 * Writes the columns changed since the last flush, without notification. Returns the number of
	 * rows written: 0 when nothing changed.
	 */
	public int flush(ContentResolver cr)
	{
		int nb = 0;
		if (mChanges.size() > 0)
		{
			// The URI is addressed by mId and built with notify false.
			nb = cr.update(SyncTools.getUriForItem(Users.CONTENT_URI, mId, false), mChanges, null, null);
			mChanges.clear();
		}
		return nb;
	}

	public long getId()
	{
		return mId;
	}

	public String getCommonAccountName()
	{
		return mCommonAccountName;
	}

	public Long getCommon_LastSync_ServerVersion()
	{
		return mCommon_LastSync_ServerVersion;
	}

	public void setCommon_LastSync_ServerVersion(Long serverVersion)
	{
		mCommon_LastSync_ServerVersion = serverVersion;
		// A null value is recorded too, so flush writes the column as NULL.
		mChanges.put(Users.COMMON_LASTSYNC_SERVERVERSION, serverVersion);
	}

	/**
	 * Has no setter, so flush never writes this column, and the value here may lag behind the
	 * database.
	 */
	public Long getUser_LastSync_RevNum()
	{
		return mUser_LastSync_RevNum;
	}

	public String getEvent_SyncStatus()
	{
		return mEvent_SyncStatus;
	}

	/**
	 * A status that is not stored, or not known, reads as FIRST_FULL_SYNC.
	 */
	public SyncStatus getEventSyncStatus()
	{
		return SyncStatus.getStatus(mEvent_SyncStatus, SyncStatus.FIRST_FULL_SYNC);
	}

	/**
	 * The raw string is stored as given; only the typed getter interprets it.
	 */
	public void setEvent_SyncStatus(String status)
	{
		mEvent_SyncStatus = status;
		mChanges.put(Users.EVENT_SYNC_STATUS, status);
	}

	public Long getEvent_LastSync_RevNum()
	{
		return mEvent_LastSync_RevNum;
	}

	public void setEvent_LastSync_RevNum(Long revNum)
	{
		mEvent_LastSync_RevNum = revNum;
		mChanges.put(Users.EVENT_LASTSYNC_REVNUM, revNum);
	}

	public String getCategory_SyncStatus()
	{
		return mCategory_SyncStatus;
	}

	public SyncStatus getCategorySyncStatus()
	{
		// Uses the same fallback as getEventSyncStatus: a missing or unknown status reads as
		// FIRST_FULL_SYNC.
		return SyncStatus.getStatus(mCategory_SyncStatus, SyncStatus.FIRST_FULL_SYNC);
	}

	public void setCategory_SyncStatus(String status)
	{
		mCategory_SyncStatus = status;
		mChanges.put(Users.CATEGORY_SYNC_STATUS, status);
	}

	public Long getCategory_LastSync_RevNum()
	{
		return mCategory_LastSync_RevNum;
	}

	public void setCategory_LastSync_RevNum(Long revNum)
	{
		mCategory_LastSync_RevNum = revNum;
		mChanges.put(Users.CATEGORY_LASTSYNC_REVNUM, revNum);
	}

	public String getEventAction_SyncStatus()
	{
		return mEventAction_SyncStatus;
	}

	public SyncStatus getEventActionSyncStatus()
	{
		// Uses the same FIRST_FULL_SYNC fallback for event actions.
		return SyncStatus.getStatus(mEventAction_SyncStatus, SyncStatus.FIRST_FULL_SYNC);
	}

	public void setEventAction_SyncStatus(String status)
	{
		mEventAction_SyncStatus = status;
		mChanges.put(Users.EVENTACTION_SYNC_STATUS, status);
	}

	public Long getEventAction_LastSync_RevNum()
	{
		return mEventAction_LastSync_RevNum;
	}

	public void setEventAction_LastSync_RevNum(Long revNum)
	{
		mEventAction_LastSync_RevNum = revNum;
		mChanges.put(Users.EVENTACTION_LASTSYNC_REVNUM, revNum);
	}
}
