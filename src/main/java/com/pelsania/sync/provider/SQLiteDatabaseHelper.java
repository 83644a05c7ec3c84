package com.pelsania.sync.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the provider's database. A null name gives an in-memory database, as for unit tests. The
 * transaction calls go through here so that the provider and the schema code share one way of
 * running them.
 */
public abstract class SQLiteDatabaseHelper extends SQLiteOpenHelper
{
	public SQLiteDatabaseHelper(Context context, String name, CursorFactory factory, int version)
	{
		super(context, name, factory, version);
	}

	public void beginTransaction(SQLiteDatabase db)
	{
		db.beginTransaction();
	}

	public void setTransactionSuccessful(SQLiteDatabase db)
	{
		db.setTransactionSuccessful();
	}

	public void endTransaction(SQLiteDatabase db)
	{
		db.endTransaction();
	}
}
