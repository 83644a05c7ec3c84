package com.pelsania.sync.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;

/**
 * A content provider on one SQLite database. Each insert, update and delete runs in a transaction
 * of its own, and a batch runs whole in one transaction. Once the transaction is committed, one
 * change notification goes out if any row changed through a URI that does not carry
 * no_change_notification=true.
 */
public abstract class SQLiteContentProvider extends ContentProvider
{
	private static final String NO_CHANGE_NOTIFICATION = "no_change_notification";

	private final ThreadLocal<Boolean> mApplyingBatch = new ThreadLocal<Boolean>();
	private volatile boolean mNotifyChange;

	protected abstract SQLiteDatabaseHelper getDatabaseHelper();

	protected abstract Uri insertInTransaction(Uri uri, ContentValues values, boolean callerIsSyncAdapter);

	protected abstract int updateInTransaction(Uri uri, ContentValues values, String selection, String[] selectionArgs,
											boolean callerIsSyncAdapter);

	protected abstract int deleteInTransaction(Uri uri, String selection, String[] selectionArgs,
											boolean callerIsSyncAdapter);

	protected abstract void notifyChange(boolean syncToNetwork);

	/**
	 * The database opens on first use, not here.
	 */
	@Override
	public boolean onCreate()
	{
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		if (applyingBatch())
		{
			Uri result = insertInTransaction(uri, values, false);
			changed(uri, result != null);
			return result;
		}
		SQLiteDatabaseHelper helper = getDatabaseHelper();
		SQLiteDatabase db = helper.getWritableDatabase();
		Uri result;
		helper.beginTransaction(db);
		try
		{
			result = insertInTransaction(uri, values, false);
			changed(uri, result != null);
			helper.setTransactionSuccessful(db);
		}
		finally
		{
			helper.endTransaction(db);
		}
		onEndTransaction();
		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		if (applyingBatch())
		{
			int count = updateInTransaction(uri, values, selection, selectionArgs, false);
			changed(uri, count > 0);
			return count;
		}
		SQLiteDatabaseHelper helper = getDatabaseHelper();
		SQLiteDatabase db = helper.getWritableDatabase();
		int count;
		helper.beginTransaction(db);
		try
		{
			count = updateInTransaction(uri, values, selection, selectionArgs, false);
			changed(uri, count > 0);
			helper.setTransactionSuccessful(db);
		}
		finally
		{
			helper.endTransaction(db);
		}
		onEndTransaction();
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		if (applyingBatch())
		{
			int count = deleteInTransaction(uri, selection, selectionArgs, false);
			changed(uri, count > 0);
			return count;
		}
		SQLiteDatabaseHelper helper = getDatabaseHelper();
		SQLiteDatabase db = helper.getWritableDatabase();
		int count;
		helper.beginTransaction(db);
		try
		{
			count = deleteInTransaction(uri, selection, selectionArgs, false);
			changed(uri, count > 0);
			helper.setTransactionSuccessful(db);
		}
		finally
		{
			helper.endTransaction(db);
		}
		onEndTransaction();
		return count;
	}

	/**
	 * All operations land, or none: the first one that fails rolls the whole batch back.
	 */
	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException
	{
		SQLiteDatabaseHelper helper = getDatabaseHelper();
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentProviderResult[] results;
		helper.beginTransaction(db);
		mApplyingBatch.set(true);
		try
		{
			results = super.applyBatch(operations);
			helper.setTransactionSuccessful(db);
		}
		finally
		{
			mApplyingBatch.set(false);
			helper.endTransaction(db);
		}
		onEndTransaction();
		return results;
	}

	private boolean applyingBatch()
	{
		return Boolean.TRUE.equals(mApplyingBatch.get());
	}

	private void changed(Uri uri, boolean rowsChanged)
	{
		if (rowsChanged && !"true".equals(uri.getQueryParameter(NO_CHANGE_NOTIFICATION)))
		{
			mNotifyChange = true;
		}
	}

	private void onEndTransaction()
	{
		if (mNotifyChange)
		{
			mNotifyChange = false;
			notifyChange(true);
		}
	}
}
