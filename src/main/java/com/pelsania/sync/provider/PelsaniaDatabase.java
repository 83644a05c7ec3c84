/*
 * Builds and migrates the SQLite schema described by PelsaniaContract, and gives PelsaniaProvider
 * thin insert, update, delete and query calls on it. onCreate builds all five tables and their
 * indexes inside one transaction. onUpgrade either rebuilds every table from scratch or runs the
 * numbered migrations in sequence, and onDowngrade drops and rebuilds. Each migrateXToY adds
 * columns or a table that the create methods also define, so changing a create method needs a
 * matching migration step and a higher DB_VERSION.
 */
package com.pelsania.sync.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

public class PelsaniaDatabase extends SQLiteDatabaseHelper
{
	public static final String DB_NAME = "pelsania.db";
	/**
	 * Given to the helper constructor; upgrade's switch has cases up to 16, so raising this past
	 * 17 needs a new migration case.
	 */
	public static final int  DB_VERSION = 17;
	
	/**
	 * name is the database file name; PelsaniaProvider passes DB_NAME, or null when running unit
	 * tests.
	 */
	public PelsaniaDatabase(Context context, String name) 
	{
		super(context, name, null, DB_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		// The finally block runs endTransaction even if a CREATE statement throws, and
		// setTransactionSuccessful is reached only after every table and index has been created.
		beginTransaction(db);
		try
		{
			createTables(db);
			setTransactionSuccessful(db);
		}
		finally
		{
			endTransaction(db);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// If any drop, create or migration step throws, setTransactionSuccessful is skipped but
		// endTransaction still runs in finally.
		beginTransaction(db);
		try
		{
			upgrade(db,oldVersion,newVersion);
			setTransactionSuccessful(db);
		}
		finally
		{
			endTransaction(db);
		}
	}
	
	
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		// Downgrading discards every stored row: all five tables are dropped and rebuilt at the
		// current schema.
		dropTables(db);		
		createTables(db);
	}
	
	private void dropTables(SQLiteDatabase db)
	{
		// IF EXISTS keeps a drop from throwing when a table is absent, such as keywords in a
		// database from before version 15.
		db.execSQL(dropTableSql(PelsaniaContract.Users.TABLE_NAME));
		db.execSQL(dropTableSql(PelsaniaContract.Friends.TABLE_NAME));
		db.execSQL(dropTableSql(PelsaniaContract.Events.TABLE_NAME));
		db.execSQL(dropTableSql(PelsaniaContract.Categories.TABLE_NAME));
		db.execSQL(dropTableSql(PelsaniaContract.Keywords.TABLE_NAME));
		
	}
	
	/**
	 * The statements carry no IF NOT EXISTS, so this may run only on an empty database or right
	 * after dropTables, which also removes the tables' indexes; otherwise the first CREATE throws.
	 */
	private void createTables(SQLiteDatabase db)
	{
		createUsersTable(db);
		createFriendsTable(db);
		createEventsTable(db);
		createCategoriesTable(db);
		createKeywordsTable(db); 
	}	
	
	private void createUsersTable(SQLiteDatabase db)
	{		
		 // Besides the _id key, the users table gets one non-unique index on common_account_name.
		 db.execSQL("CREATE TABLE " 
															+ PelsaniaContract.Users.TABLE_NAME  + " ("
															
															+ PelsaniaContract.Users._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " 

															+ PelsaniaContract.Users.COMMON_DATABASE_VERSION  + " TEXT, " 
															+ PelsaniaContract.Users.COMMON_ACCOUNT_NAME + " TEXT, "
		 													+ PelsaniaContract.Users.COMMON_LASTSYNC_SERVERVERSION + " INTEGER, "

		 													+ PelsaniaContract.Users.USER_LASTSYNC_REVNUM + " INTEGER, "
		 													
		 													+ PelsaniaContract.Users.EVENT_SYNC_STATUS + " TEXT, " 
		 													+ PelsaniaContract.Users.EVENT_LASTSYNC_REVNUM + " INTEGER, "
		 													
		 													+ PelsaniaContract.Users.CATEGORY_SYNC_STATUS + " TEXT, " 
		 													+ PelsaniaContract.Users.CATEGORY_LASTSYNC_REVNUM + " INTEGER, "
		 													
		 													+ PelsaniaContract.Users.EVENTACTION_SYNC_STATUS + " TEXT, " 
		 													+ PelsaniaContract.Users.EVENTACTION_LASTSYNC_REVNUM  + " INTEGER " 
		 													
		 							 				                       +");");
		 
		 // create indexes
		 db.execSQL(createIndexSql(PelsaniaContract.Users.TABLE_NAME,PelsaniaContract.Users.COMMON_ACCOUNT_NAME));
		
	}

	private void createFriendsTable(SQLiteDatabase db)
	{		
		 // The "_version" column name comes from the package-private Friends.VERSION, and only
		 // pelsania_id gets an index.
		 db.execSQL("CREATE TABLE " 
															+ PelsaniaContract.Friends.TABLE_NAME  + " ("
															
															+ PelsaniaContract.Friends._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
															+ PelsaniaContract.Friends.VERSION + " INTEGER, " 
															
															+ PelsaniaContract.Friends.PELSANIA_ID + " TEXT, " 
		 													+ PelsaniaContract.Friends.PELSANIA_VERSION + " INTEGER, "
		 													+ PelsaniaContract.Friends.PELSANIA_DISPLAYNAME + " TEXT, " 
		 													+ PelsaniaContract.Friends.PELSANIA_EMAIL + " TEXT, " 
		 													+ PelsaniaContract.Friends.PELSANIA_PHOTO + " TEXT, " 
		 													
		 													+ PelsaniaContract.Friends.CONTACT_ID + " TEXT, " 
		 													+ PelsaniaContract.Friends.CONTACT_VERSION + " INTEGER, "
		 													+ PelsaniaContract.Friends.CONTACT_DISPLAYNAME + " TEXT, " 
		 													+ PelsaniaContract.Friends.CONTACT_EMAIL + " TEXT, " 
		 													+ PelsaniaContract.Friends.CONTACT_PHOTO + " TEXT, " 
		 													
		 													+ PelsaniaContract.Friends.GPLUS_ID + " TEXT, " 
		 													+ PelsaniaContract.Friends.GPLUS_VERSION + " INTEGER, "
		 													+ PelsaniaContract.Friends.GPLUS_DISPLAYNAME + " TEXT, " 
		 													+ PelsaniaContract.Friends.GPLUS_EMAIL + " TEXT, " 
		 													+ PelsaniaContract.Friends.GPLUS_PHOTO + " TEXT, " 
		 													
		 													+ PelsaniaContract.Friends.FACEBOOK_ID + " TEXT, " 
		 													+ PelsaniaContract.Friends.FACEBOOK_VERSION + " INTEGER, "
		 													+ PelsaniaContract.Friends.FACEBOOK_DISPLAYNAME + " TEXT, " 
		 													+ PelsaniaContract.Friends.FACEBOOK_EMAIL + " TEXT, " 
		 													+ PelsaniaContract.Friends.FACEBOOK_PHOTO + " TEXT " 
		 							 				                       +");");

		 // create indexes
		 db.execSQL(createIndexSql(PelsaniaContract.Friends.TABLE_NAME,PelsaniaContract.Friends.PELSANIA_ID));
		
	}

	private void createEventsTable(SQLiteDatabase db)
	{
		 // The list includes the columns that later migrations add (the stat_event_* dates,
		 // keywords, hashtags and the ticket_* columns), so a fresh install needs no migration
		 // step.
		 db.execSQL("CREATE TABLE " 
															+ PelsaniaContract.Events.TABLE_NAME  + " ("
															
															+ PelsaniaContract.Events._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " 

															+ PelsaniaContract.Events.CATEGORIES + " TEXT, " 
		 													+ PelsaniaContract.Events.TITLE + " TEXT, "
		 													+ PelsaniaContract.Events.SUMMARY + " TEXT, " 
		 													+ PelsaniaContract.Events.DESCRIPTION + " TEXT, " 

		 													+ PelsaniaContract.Events.START_DATE + " INTEGER, "
		 													+ PelsaniaContract.Events.STOP_DATE + " INTEGER, "
		 													+ PelsaniaContract.Events.PHOTO_URL + " TEXT, "
		 													+ PelsaniaContract.Events.ALLDAY + " INTEGER, "
		 													
		 													+ PelsaniaContract.Events.PLACE + " TEXT, "
		 													+ PelsaniaContract.Events.ADDRESS + " TEXT, " 
		 													
		 													+ PelsaniaContract.Events.PUBLISH_DATES + " TEXT, " 

		 													+ PelsaniaContract.Events.TICKET_PRICE_RANGE + " TEXT, " 
		 													+ PelsaniaContract.Events.TICKET_URL + " TEXT, " 

		 													+ PelsaniaContract.Events.ACTIVEINFO_REVNUM + " INTEGER, " 
		 													+ PelsaniaContract.Events.ACTIVEINFO_SYNCDATE + " INTEGER, " 
		 													
		 													+ PelsaniaContract.Events.DIRTYACTIONS + " INTEGER, " 

		 													+ PelsaniaContract.Events.LIKE + " TEXT, "  
		 													+ PelsaniaContract.Events.JOIN + " TEXT, "  
		 													+ PelsaniaContract.Events.LIKE_COUNT + " INTEGER, "  
		 													+ PelsaniaContract.Events.JOIN_COUNT + " INTEGER, "  

		 													+ PelsaniaContract.Events.KEYWORDS + " TEXT, "  
		 													+ PelsaniaContract.Events.HASHTAGS + " TEXT, "  

		 													+ PelsaniaContract.Events.STAT_MODIFICATION_DATE + " INTEGER, " 
		 													+ PelsaniaContract.Events.STAT_EVENT_CREATION_DATE + " INTEGER, " 
		 													+ PelsaniaContract.Events.STAT_EVENT_CONTENT_MODIFIED_DATE + " INTEGER, " 
		 													+ PelsaniaContract.Events.STAT_EVENT_LAST_ACTIVITY_DATE + " INTEGER, " 
		 													+ PelsaniaContract.Events.STAT_EVENT_SAW_DATE + " INTEGER, " 
		 													+ PelsaniaContract.Events.STAT_EVENT_SAW_DETAIL_DATE + " INTEGER, " 
		 													
		 													+ PelsaniaContract.Events.REVNUM + " INTEGER, " 
		 													+ PelsaniaContract.Events.TO_BE_REMOVED_AFTER_FULL_SYNC + " INTEGER, "
		 													+ PelsaniaContract.Events.SYNC_ID + " TEXT " 
		 													
		 							 				                       +");");

		// Non-unique index that createIndexSql names events_syncid.
		db.execSQL(createIndexSql(PelsaniaContract.Events.TABLE_NAME, PelsaniaContract.Events.SYNC_ID));
	}

	private void createCategoriesTable(SQLiteDatabase db)
	{
		 // Categories rows carry the same syncid, revnum and to_be_removed sync columns as events,
		 // plus catorder, follow and dirty.
		 db.execSQL("CREATE TABLE " 
															+ PelsaniaContract.Categories.TABLE_NAME  + " ("
															
															+ PelsaniaContract.Categories._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
		 													+ PelsaniaContract.Categories.SYNC_ID + " TEXT, "
		 													+ PelsaniaContract.Categories.NAME + " TEXT, "
		 													+ PelsaniaContract.Categories.TYPE + " TEXT, "
		 													+ PelsaniaContract.Categories.ORDER + " INTEGER, "
		 													
		 													+ PelsaniaContract.Categories.REVNUM + " INTEGER, " 
		 													+ PelsaniaContract.Categories.TO_BE_REMOVED_AFTER_FULL_SYNC + " INTEGER, "
		 													
		 													+ PelsaniaContract.Categories.FOLLOW + " INTEGER, " 
		 													
		 													+ PelsaniaContract.Categories.STAT_NUMBER_OF_LIKES + " INTEGER, " 
		 													+ PelsaniaContract.Categories.STAT_NUMBER_OF_JOINS + " INTEGER, " 
		 													+ PelsaniaContract.Categories.STAT_NUMBER_OF_SAW_DETAILS + " INTEGER, " 
		 													
		 													+ PelsaniaContract.Categories.DIRTY + " INTEGER " 
		 					 				                       +");");

		db.execSQL(createIndexSql(PelsaniaContract.Categories.TABLE_NAME, PelsaniaContract.Categories.SYNC_ID));
	}
	
	/**
	 * migrate14To15 also calls this on existing databases, so it must keep building only the
	 * keywords table and its index.
	 */
	private void createKeywordsTable(SQLiteDatabase db)
	{
		 db.execSQL("CREATE TABLE " 
															+ PelsaniaContract.Keywords.TABLE_NAME  + " ("
															
															+ PelsaniaContract.Keywords._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " 

		 													+ PelsaniaContract.Keywords.SYNC_ID + " TEXT, "
		 													+ PelsaniaContract.Keywords.MODIFICATION_DATE + " INTEGER, "
		 													 
		 													+ PelsaniaContract.Keywords.LIKE_COUNT + " INTEGER, "
		 													+ PelsaniaContract.Keywords.JOIN_COUNT + " INTEGER, "
		 													+ PelsaniaContract.Keywords.SAW_DETAIL_COUNT + " INTEGER "
		 							 				                       +");");

		db.execSQL(createIndexSql(PelsaniaContract.Keywords.TABLE_NAME, PelsaniaContract.Keywords.SYNC_ID));
	}
	
	/**
	 * For "users" this gives DROP TABLE IF EXISTS users;.
	 */
	private static String dropTableSql(String tableName)
	{
		return "DROP TABLE IF EXISTS " + tableName + ";";
	}
	
	
	/**
	 * Builds a non-unique index named table_field. For example, ("keywords", "syncid") gives
	 * CREATE INDEX keywords_syncid ON keywords (syncid);. Because there is no IF NOT EXISTS,
	 * repeating it for the same pair throws.
	 */
	private static String createIndexSql(String table,String field)
	{
		return "CREATE INDEX " + table + "_" + field + " ON " + table  + " (" + field + ");";
	}
	
	private void upgrade(SQLiteDatabase db, int oldVersion, int newVersion )
	{
		// Databases older than 13, or a target below 14, are rebuilt rather than migrated, and
		// every row is lost: going from 12 to 17 drops and recreates all five tables.
		if (newVersion < 14 || oldVersion < 13)
		{
			dropTables(db);
			createTables(db);
			return;
		}
		
		// each migration step falls through to the next one
		switch(oldVersion)
		{
		// Starting at 13 runs all four steps in order, from 13To14 through 16To17; starting at 15
		// runs only 15To16 and 16To17. newVersion is not consulted here, so each start ends at
		// version 17, and an oldVersion with no case, such as 17, runs nothing.
		case 13:
			migrate13To14(db);
		case 14:
			migrate14To15(db);
		case 15:
			migrate15To16(db);
		case 16:
			// A later migration goes after this line as a new case; a break added anywhere above
			// would leave older databases short of the latest steps.
			migrate16To17(db);
		}
	}

	private void migrate13To14(SQLiteDatabase db)
	{
		 // **** EVENTS ADD COLUMNS *****
		String table = PelsaniaContract.Events.TABLE_NAME ;
		
		// Adds the five per-event stat date columns that createEventsTable also defines.
		addTableColumn(db,table,  PelsaniaContract.Events.STAT_EVENT_CREATION_DATE, "INTEGER");
		addTableColumn(db,table,  PelsaniaContract.Events.STAT_EVENT_CONTENT_MODIFIED_DATE, "INTEGER");
		addTableColumn(db,table,  PelsaniaContract.Events.STAT_EVENT_LAST_ACTIVITY_DATE, "INTEGER");
		addTableColumn(db,table,  PelsaniaContract.Events.STAT_EVENT_SAW_DATE, "INTEGER");
		addTableColumn(db,table,  PelsaniaContract.Events.STAT_EVENT_SAW_DETAIL_DATE, "INTEGER");

	}

	/**
	 * Creates the keywords table with its keywords_syncid index, then adds the events keywords
	 * column. It assumes no keywords table exists yet, since the CREATE TABLE has no IF NOT
	 * EXISTS.
	 */
	private void migrate14To15(SQLiteDatabase db)
	{
		 // **** CREATE KEYWORDS TABLES *****
		 createKeywordsTable(db);
		 
		 // **** EVENTS ADD COLUMNS *****
		 String table = PelsaniaContract.Events.TABLE_NAME ;
		 addTableColumn(db,table, PelsaniaContract.Events.KEYWORDS, "TEXT");
	}
	
	private void migrate15To16(SQLiteDatabase db)
	{
		// **** EVENTS ADD COLUMNS *****
		String table = PelsaniaContract.Events.TABLE_NAME ;
		addTableColumn(db, table, PelsaniaContract.Events.HASHTAGS, "TEXT");
	}
	
	private void migrate16To17(SQLiteDatabase db)
	{
		// **** EVENTS ADD COLUMN *****
		String table = PelsaniaContract.Events.TABLE_NAME ;
		// Both ticket columns are TEXT, as in createEventsTable.
		addTableColumn(db, table, PelsaniaContract.Events.TICKET_PRICE_RANGE, "TEXT");
		addTableColumn(db, table, PelsaniaContract.Events.TICKET_URL, "TEXT");
	}
	/**
	 * Builds, for example, ALTER TABLE events ADD COLUMN hashtags TEXT;, and existing rows get
	 * NULL in the new column. Adding a column that already exists makes execSQL throw, so
	 * onUpgrade never reaches setTransactionSuccessful.
	 */
	private void addTableColumn(SQLiteDatabase db,String tableName,String columnname,String type)
	{
		String migrateQuery = 
      	  "ALTER TABLE " + tableName 
      	+ " ADD COLUMN " + columnname + " " + type + ";";
		
		db.execSQL(migrateQuery);
	}
	



	/**
	 * insertOrThrow throws SQLException on a failed insert instead of returning -1, so the
	 * returned value is always the new row id.
	 */
	public long insert(String table, ContentValues cv)
	{
		SQLiteDatabase db = getWritableDatabase();
		long id = db.insertOrThrow(table, null, cv);
		return id;
	}
	
	/**
	 * Returns the number of rows changed; a null selection updates every row of the table.
	 */
	public int update(String table, ContentValues cv, String selection, String[] selectionArgs)
	{
		SQLiteDatabase db = getWritableDatabase();
		int updated = db.update(table, cv, selection, selectionArgs);
		return updated;
	}
	
	/**
	 * Returns the number of rows removed; a null selection deletes every row of the table.
	 */
	public int delete(String table, String selection, String[] selectionArgs)
	{
		SQLiteDatabase db = getWritableDatabase();
		int deleted = db.delete(table, selection, selectionArgs);
		return deleted;
	}
	
	/**
	 * No GROUP BY, HAVING or LIMIT is applied, and any WHERE already appended to qb is combined
	 * with selection by AND; the caller must close the returned Cursor.
	 */
	public Cursor query(SQLiteQueryBuilder qb, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder,null);
		
		return c;
	}


}
