/*
 * Exposes the Pelsania SQLite tables through content URIs. A static UriMatcher maps each table
 * path, bare or followed by a numeric id, to a code, and each operation turns that code into a
 * table name and, for id URIs, an _id condition. Insert, update and delete go through the
 * ...InTransaction hooks of the SQLiteContentProvider base class into PelsaniaDatabase, while
 * query builds an SQLiteQueryBuilder and calls PelsaniaDatabase.query directly. The database is
 * created lazily on first use, and change notifications go out on the root content URI.
 */
package com.pelsania.sync.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class PelsaniaProvider extends SQLiteContentProvider 
{
	/**
	 * The literal paths must stay equal to the CONTENT_PATH constants in PelsaniaContract. "#"
	 * accepts only a numeric segment, so Events/12 gives QUERYCODE_EVENT_ID while Events/abc gives
	 * NO_MATCH.
	 */
	static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	PelsaniaDatabase mDb;
	/**
	 * Read only at the moment mDb is created, so setFromUnitTest has no effect after the first
	 * database access.
	 */
	boolean mFromUnitTest = false;

	/**
	 * Each odd code stands for a whole table, and the next even code stands for one row of that
	 * table by _id.
	 */
	static final int QUERYCODE_ALLUSERS = 1;
	static final int QUERYCODE_USER_ID = 2;
	static final int QUERYCODE_ALLFRIENDS = 3;
	static final int QUERYCODE_FRIEND_ID = 4;
	static final int QUERYCODE_ALLEVENTS = 5;
	static final int QUERYCODE_EVENT_ID = 6;
	static final int QUERYCODE_ALLCATEGORIES = 7;
	static final int QUERYCODE_CATEGORY_ID = 8;
	static final int QUERYCODE_ALLKEYWORDS = 9;
	static final int QUERYCODE_KEYWORD_ID = 10;
	
	static 
	{
		sUriMatcher.addURI(PelsaniaContract.AUTHORITY, "Users", QUERYCODE_ALLUSERS);
		sUriMatcher.addURI(PelsaniaContract.AUTHORITY, "Users/#", QUERYCODE_USER_ID);
		sUriMatcher.addURI(PelsaniaContract.AUTHORITY, "Friends", QUERYCODE_ALLFRIENDS);
		sUriMatcher.addURI(PelsaniaContract.AUTHORITY, "Friends/#", QUERYCODE_FRIEND_ID);
		sUriMatcher.addURI(PelsaniaContract.AUTHORITY, "Events", QUERYCODE_ALLEVENTS);
		sUriMatcher.addURI(PelsaniaContract.AUTHORITY, "Events/#", QUERYCODE_EVENT_ID);
		sUriMatcher.addURI(PelsaniaContract.AUTHORITY, "Categories", QUERYCODE_ALLCATEGORIES);
		sUriMatcher.addURI(PelsaniaContract.AUTHORITY, "Categories/#", QUERYCODE_CATEGORY_ID);
		sUriMatcher.addURI(PelsaniaContract.AUTHORITY, "Keywords", QUERYCODE_ALLKEYWORDS);
		sUriMatcher.addURI(PelsaniaContract.AUTHORITY, "Keywords/#", QUERYCODE_KEYWORD_ID);
	}
	
	@Override
	protected SQLiteDatabaseHelper getDatabaseHelper() 
	{
		// The null check is repeated under the provider's monitor, so concurrent first callers end
		// up sharing one PelsaniaDatabase.
		if (mDb ==null)
		{
			synchronized (this) 
			{
				if (mDb==null)
				{
					String dbName = mFromUnitTest ? null: PelsaniaDatabase.DB_NAME;  // for unit tests, we use in memory database
					mDb = new PelsaniaDatabase(getContext(),dbName);
				}
			}
		}
		
		return mDb;
	}

	PelsaniaDatabase getDb()
	{
		// The cast holds because getDatabaseHelper only ever assigns a PelsaniaDatabase.
		return (PelsaniaDatabase) getDatabaseHelper();
	}
	
	public final void setFromUnitTest()
	{
		mFromUnitTest = true;
	}

	@Override
	protected Uri insertInTransaction(Uri uri, ContentValues values, boolean callerIsSyncAdapter) 
	{
		String table;
	    // Only whole-table URIs are accepted; an id URI such as .../Events/5 falls to default and
	    // throws.
	    switch (sUriMatcher.match(uri)) 
	    {
	        case QUERYCODE_ALLUSERS:		table = PelsaniaContract.Users.TABLE_NAME;
	        								break;
	        
	        case QUERYCODE_ALLFRIENDS:	table = PelsaniaContract.Friends.TABLE_NAME;
	        								break;
	        case QUERYCODE_ALLEVENTS:	table = PelsaniaContract.Events.TABLE_NAME;
			    							break;
	        case QUERYCODE_ALLCATEGORIES:	table = PelsaniaContract.Categories.TABLE_NAME;
			    							break;
	        case QUERYCODE_ALLKEYWORDS:	table = PelsaniaContract.Keywords.TABLE_NAME;
			    							break;
	                                            
	        default:
	            throw new IllegalArgumentException("Unknown URI type " + uri);
	    }

	    long id = getDb().insert(table,values);
	    // Example: inserting through .../Events a row that gets id 42 returns .../Events/42.
	    return ContentUris.withAppendedId(uri, id);
	}
	
   /**
    * parseId reads the last path segment, so .../Users/7 gives "_id = 7"; the id is re-rendered
    * from a long, so only digits reach the SQL text.
    */
   static String idSelectionUri(String idField,Uri uri)
   {
       return  idField + " = " + Long.toString(ContentUris.parseId(uri));
   }

	@Override
	protected int updateInTransaction(Uri uri, ContentValues values, String selection, String[] selectionArgs,
											boolean callerIsSyncAdapter) 
	{
		// UpdateDelete picks the table and merges any id condition into selection. The id clause
		// has no placeholders, so selectionArgs pass through unchanged and still line up with the
		// caller's ? marks.
		UpdateDelete updateDelete = new UpdateDelete(uri,selection);
		return getDb().update(updateDelete.mTable, values, updateDelete.mSelection, selectionArgs);
	}

	@Override
	protected int deleteInTransaction(Uri uri, String selection, String[] selectionArgs,
												boolean callerIsSyncAdapter) 
	{
		UpdateDelete updateDelete = new UpdateDelete(uri,selection);
		return getDb().delete(updateDelete.mTable, updateDelete.mSelection, selectionArgs);
	}

	@Override
	protected void notifyChange(boolean syncToNetwork) 
	{
        // One notification on the root URI serves every table, whichever one changed, and
        // syncToNetwork is passed on to the ContentResolver.
        getContext().getContentResolver().notifyChange(PelsaniaContract.CONTENT_URI, null,syncToNetwork);
	}

	/**
	 * Resolves a URI once for both update and delete; an unknown URI throws
	 * IllegalArgumentException from the constructor before any database call.
	 */
	class UpdateDelete 
	{
		String mTable;
		String mSelection;
		
        UpdateDelete(Uri uri,String selection)
        {
            // Whole-table URIs keep the caller's selection as it is, so a null selection there
            // affects every row of the table.
            mSelection = selection;
            
            switch (sUriMatcher.match(uri))
            {
            
    	        case QUERYCODE_ALLUSERS:
    	        							mTable = PelsaniaContract.Users.TABLE_NAME;
    			    						break;
    	        case QUERYCODE_USER_ID:
										mTable = PelsaniaContract.Users.TABLE_NAME;
										mSelection = updateDeleteSelectionById(PelsaniaContract.Users._ID, uri, selection);
										break;
    			                        
    	        case QUERYCODE_ALLFRIENDS:
    				                    mTable = PelsaniaContract.Friends.TABLE_NAME;
    				                    break;
    	        case QUERYCODE_FRIEND_ID:
											mTable = PelsaniaContract.Friends.TABLE_NAME;
											mSelection = updateDeleteSelectionById(PelsaniaContract.Friends._ID, uri, selection);
											break;
    				                           
    	        case QUERYCODE_ALLEVENTS:
								            mTable = PelsaniaContract.Events.TABLE_NAME;
								            break;
    	        case QUERYCODE_EVENT_ID:
											mTable = PelsaniaContract.Events.TABLE_NAME;
											mSelection = updateDeleteSelectionById(PelsaniaContract.Events._ID, uri, selection);
											break;

    	        case QUERYCODE_ALLCATEGORIES:
								            mTable = PelsaniaContract.Categories.TABLE_NAME;
								            break;
    	        case QUERYCODE_CATEGORY_ID:
											mTable = PelsaniaContract.Categories.TABLE_NAME;
											mSelection = updateDeleteSelectionById(PelsaniaContract.Categories._ID, uri, selection);
											break;

    	        case QUERYCODE_ALLKEYWORDS:
								            mTable = PelsaniaContract.Keywords.TABLE_NAME;
								            break;
    	        case QUERYCODE_KEYWORD_ID:
											mTable = PelsaniaContract.Keywords.TABLE_NAME;
											mSelection = updateDeleteSelectionById(PelsaniaContract.Keywords._ID, uri, selection);
											break;
						                           
    	        default:
	            						throw new IllegalArgumentException("Unknown URI type " + uri);
            }
        }

       String updateDeleteSelectionById(String idField,Uri uri, String selection)
       {
           String idSelection = idSelectionUri(idField,uri);
           // Example: id 7 with "name = ?" gives "_id = 7 AND (name = ?)". A null or empty selection
           // leaves only "_id = 7".
           return (!TextUtils.isEmpty(selection)) 
                   ? idSelection + " AND (" + selection + ")"
                   : idSelection;
       }

    }

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,String sortOrder) 
	{
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		
	    switch (sUriMatcher.match(uri)) 
	    {
	        case QUERYCODE_ALLUSERS:	
	        							qb.setTables(PelsaniaContract.Users.TABLE_NAME);
	        							break;
	        // For id URIs, appendWhere adds "_id = N", which SQLiteQueryBuilder combines with the
	        // caller's selection by AND; for example, .../Users/3 with "common_account_name = ?"
	        // reads only row 3, and only if it matches.
	        case QUERYCODE_USER_ID:		
										qb.setTables(PelsaniaContract.Users.TABLE_NAME);
										qb.appendWhere(idSelectionUri(PelsaniaContract.Users._ID, uri));
										break;
										
	        case QUERYCODE_ALLFRIENDS:
										qb.setTables(PelsaniaContract.Friends.TABLE_NAME);
								    	break;
	        case QUERYCODE_FRIEND_ID:		
										qb.setTables(PelsaniaContract.Friends.TABLE_NAME);
                                        qb.appendWhere(idSelectionUri(PelsaniaContract.Friends._ID, uri));
										break;
										
	        case QUERYCODE_ALLEVENTS:
								    	qb.setTables(PelsaniaContract.Events.TABLE_NAME);
								    	break;
	        case QUERYCODE_EVENT_ID:		
										qb.setTables(PelsaniaContract.Events.TABLE_NAME);
                                        qb.appendWhere(idSelectionUri(PelsaniaContract.Events._ID, uri));
										break;

	        case QUERYCODE_ALLCATEGORIES:
								    	qb.setTables(PelsaniaContract.Categories.TABLE_NAME);
								    	break;
	        case QUERYCODE_CATEGORY_ID:
										qb.setTables(PelsaniaContract.Categories.TABLE_NAME);
                                        qb.appendWhere(idSelectionUri(PelsaniaContract.Categories._ID, uri));
										break;

	        case QUERYCODE_ALLKEYWORDS:
								    	qb.setTables(PelsaniaContract.Keywords.TABLE_NAME);
								    	break;
	        case QUERYCODE_KEYWORD_ID:
										qb.setTables(PelsaniaContract.Keywords.TABLE_NAME);
                                        qb.appendWhere(idSelectionUri(PelsaniaContract.Keywords._ID, uri));
										break;

										
	        default:
	            throw new IllegalArgumentException("Unknown URI type " + uri);
	    }
	    
	    // Reads run outside the ...InTransaction path used for writes, and the caller owns the
	    // returned Cursor.
	    return getDb().query(qb, projection, selection, selectionArgs, sortOrder);
		
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
