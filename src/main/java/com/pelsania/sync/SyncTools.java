/*
 * Static helpers for the sync code that request or schedule sync runs for
 * PelsaniaContract.AUTHORITY, wipe the current user's local data, build content URIs that can turn
 * off change notification, and read or compare typed cursor columns by name. Most readers treat an
 * absent column (negative index) like a SQL NULL and return null or the caller's default. The
 * change checkers do the opposite and count absence as a change. No state is kept, and each method
 * works only on its arguments.
 */
package com.pelsania.sync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.pelsania.services.utils.PelsaniaAccountUtils;
import com.pelsania.sync.dbitems.AndroidDb;
import com.pelsania.sync.dbitems.EventDb;
import com.pelsania.sync.dbitems.FriendDb;
import com.pelsania.sync.provider.PelsaniaContract;
import com.pelsania.sync.user.ClientUser;

public class SyncTools
{

	public static final void requestSyncNow(Account account)
	{
        // Manual plus expedited marks this as a user-requested sync that should run ahead of
        // queued ones, unlike requestSyncWhenItCan, which passes an empty bundle and leaves the
        // timing to the framework.
        Bundle bundle = new Bundle();
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        ContentResolver.requestSync(account, PelsaniaContract.AUTHORITY, bundle);
	}

	public static final void requestSyncWhenItCan(Account account)
	{
        Bundle bundle = new Bundle();
        ContentResolver.requestSync(account, PelsaniaContract.AUTHORITY, bundle);
	}

	/**
	 * Forwards its arguments unchanged to PelsaniaSyncAdapter.syncForJoinChange.
	 */
	static final void syncForJoinChange(Context context, Account account, long eventId, String syncId, boolean joinValue, long joinCount)
	{
	    PelsaniaSyncAdapter.syncForJoinChange(context, account, eventId, syncId, joinValue, joinCount);
    }

	/**
	 * Automatic sync is turned on and the account made syncable before the periodic entry is
	 * added; nbSecond is in seconds, and a repeat call with the same account, authority and empty
	 * extras changes that entry's period instead of adding a second one.
	 */
	public static final void startPeriodicSync(Account account, long nbSecond)
	{
        ContentResolver.setSyncAutomatically(account, PelsaniaContract.AUTHORITY, true);
        ContentResolver.setIsSyncable(account,  PelsaniaContract.AUTHORITY, 1);
        ContentResolver.addPeriodicSync(account, PelsaniaContract.AUTHORITY, Bundle.EMPTY, nbSecond);
	}
	
	/**
	 * The calendar is deleted first because its account is found through the user row, which
	 * removeAllUsersFromDatabase clears; with no user or no account name that step is skipped but
	 * every other removal still runs, and device accounts go last.
	 */
	public static final void removeAllUserData(Context context)
	{
		ContentResolver resolver = context.getContentResolver();
		ClientUser user = ClientUser.getUser(resolver);
		String accountName = null;
		if (user!=null)
			accountName = user.getCommonAccountName();
		if (accountName != null) {
			Account account = PelsaniaAccountUtils.getAccount(context, accountName);
			AndroidDb.deleteCalendar(resolver, account);
		}
		EventDb.removeAllEventsFromDatabase(resolver, false);
		ClientUser.removeAllUsersFromDatabase(context, false);
		FriendDb.removeAllFriendsFromDatabase(context);
		PelsaniaAccountUtils.removeAllAccounts(context);
	}
	
	
	
	/**
	 * For example, uri .../events with itemId 42 gives .../events/42, and with notifyOnChange
	 * false it gives .../events/42?no_change_notification=true.
	 */
	public static Uri getUriForItem(Uri uri, long itemId, boolean notifyOnChange) 
	{
	       uri = ContentUris.withAppendedId(uri, itemId);
	       if (!notifyOnChange){
	           uri = uri.buildUpon()
	                   .appendQueryParameter("no_change_notification", "true")
	                   .build();
	       }
	       return uri;
	}
	
	
	/**
	 * Same query flag as getUriForItem, with no id appended; with notifyOnChange true the uri
	 * comes back unchanged.
	 */
	public static Uri getUri(Uri uri, boolean notifyOnChange) 
	{
	       if (!notifyOnChange) {
	           uri = uri.buildUpon()
	                   .appendQueryParameter("no_change_notification", "true")
	                   .build();
	       }
	       return uri;
	}
	


	/**
	 * Only a missing column gives null here; a NULL value is passed straight to Cursor.getString.
	 */
	public static String getString(Cursor cur, String name)
	{
		int index = cur.getColumnIndex(name);
		if (index < 0)
			return null;
		return cur.getString(index);
	}
	
	/**
	 * Goes through getInt, so both a missing column and a NULL value give defVal.
	 */
	public static int getIntValue(Cursor cur, String name, int defVal)
	{
		Integer value = getInt(cur, name);
		if (value != null)
			return value.intValue();
		
		return defVal;
	}
	

	public static Integer getInt(Cursor cur, String name)
	{
		int index = cur.getColumnIndex(name);
		if (index < 0 || cur.isNull(index))
			return null;
		
		return Integer.valueOf(cur.getInt(index));
	}
	
	
	public static Long getLong(Cursor cur, String name)
	{
		int index = cur.getColumnIndex(name);
		if (index < 0 || cur.isNull(index))
			return null;
		
		return Long.valueOf(cur.getLong(index));
	}
	
	/**
	 * Same checks as getLong, but returns a primitive and uses defVal instead of null.
	 */
	public static long getLongValue(Cursor cur, String name, long defVal)
	{
		int index = cur.getColumnIndex(name);
		if (index < 0 || cur.isNull(index))
			return defVal;
		
		return cur.getLong(index);
	}
	
	
	public static long getLongValue(Long value, long defVal)
	{
		if (value != null)
			return value.longValue();
		return defVal;
	}
	
	/**
	 * Only a stored integer 1 is true; 0, 2 or -1 give false, and a missing column or NULL gives
	 * null.
	 */
	public static Boolean getBoolean(Cursor cur, String name)
	{
		int index = cur.getColumnIndex(name);
		if (index < 0 || cur.isNull(index))
			return null;
		
		return Boolean.valueOf(cur.getInt(index) == 1);
	}
	
	public static boolean getBooleanValue(Cursor cur, String name, boolean defVal)
	{
		int index = cur.getColumnIndex(name);
		if (index < 0 || cur.isNull(index))
			return defVal;
		
		// The value is read as text and compared with "1", so an integer 1 gives true, but text
		// such as "true" or "01" gives false, unlike getBoolean, which reads an int.
		return cur.getString(index).equals("1");
	}
	
	public static boolean getBooleanValue(Boolean value, boolean defVal)
	{
		if (value != null)
			return value.booleanValue();
		return defVal;
	}
	
	/**
	 * Precedence is value, then defValue, then defVal; for example (null, TRUE, false) returns
	 * true.
	 */
	public static boolean getBooleanValue(Boolean value, Boolean defValue, boolean defVal)
	{
		if (value != null) {
			defVal = value.booleanValue();
		} 
		else if (defValue != null) {
			defVal = defValue.booleanValue();
		}

		return defVal;
	}
	
	// A missing column counts as changed
	public static boolean stringHasChanged(Cursor cur, String name, String newValue)
	{
		int index = cur.getColumnIndex(name);
		if (index >= 0) {
			String oldValue = cur.getString(index);
			// A null on only one side counts as a change, two nulls count as unchanged, and two
			// non-null strings are compared with equals.
			if ((oldValue==null && newValue!=null) ||  
				(oldValue!=null && newValue==null))
				return true;
			
			if (oldValue!=null && newValue!=null && !oldValue.equals(newValue))
				return true;
			
			return false;
		}
		
		return true;
	}
	
	// A missing column or a null value counts as changed
	public static boolean longHasChanged(Cursor cur, String name, long newValue)
	{
		int index = cur.getColumnIndex(name);
		if (index >= 0 && !cur.isNull(index)) {
			long oldValue = cur.getLong(index);
			// The comparison is exact: stored 5 with newValue 5 returns false, and anything else
			// falls through to true.
			if (oldValue ==  newValue)
				return false;
		}
		
		return true;
	}
	
	// A missing column or a null value counts as changed
	public static boolean intHasChanged(Cursor cur, String name, int newValue)
	{
		int index = cur.getColumnIndex(name);
		if (index >= 0 && !cur.isNull(index)) {
			int oldValue = cur.getInt(index);
			if (oldValue ==  newValue)
				return false;
		}
		
		return true;
	}
}
