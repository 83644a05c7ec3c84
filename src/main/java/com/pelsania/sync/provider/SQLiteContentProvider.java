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
	public Uri insert(final Uri uri, final ContentValues values)
	{
		return write(uri, new Write<Uri>()
		{
			@Override
			public Uri run()
			{
				return insertInTransaction(uri, values, false);
			}
		});
	}

	@Override
	public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs)
	{
		return write(uri, new Write<Integer>()
		{
			@Override
			public Integer run()
			{
				return updateInTransaction(uri, values, selection, selectionArgs, false);
			}
		});
	}

	@Override
	public int delete(final Uri uri, final String selection, final String[] selectionArgs)
	{
		return write(uri, new Write<Integer>()
		{
			@Override
			public Integer run()
			{
				return deleteInTransaction(uri, selection, selectionArgs, false);
			}
		});
	}

	private interface Write<T>
	{
		T run();
	}

	/**
	 * Runs one write in the batch's transaction, or in one of its own, and notes whether it
	 * changed rows: an insert that gave a URI, or an update or delete that counted some.
	 */
	private <T> T write(Uri uri, Write<T> write)
	{
		if (applyingBatch())
		{
			T result = write.run();
			changed(uri, result);
			return result;
		}
		SQLiteDatabaseHelper helper = getDatabaseHelper();
		SQLiteDatabase db = helper.getWritableDatabase();
		T result;
		helper.beginTransaction(db);
		try
		{
			result = write.run();
			changed(uri, result);
			helper.setTransactionSuccessful(db);
		}
		finally
		{
			helper.endTransaction(db);
		}
		onEndTransaction();
		return result;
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

	private void changed(Uri uri, Object result)
	{
		boolean rowsChanged = result instanceof Integer ? (Integer) result > 0 : result != null;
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
