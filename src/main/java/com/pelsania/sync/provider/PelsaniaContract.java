/*
 * Defines the content URIs and the SQLite table and column names that PelsaniaDatabase uses to
 * build the schema and that PelsaniaProvider uses to route requests to tables. Each table URI is
 * the root content URI plus "/" and a path segment. Those segments must stay equal to the literal
 * paths registered in the provider's UriMatcher. The users table holds sync bookkeeping columns
 * such as revision numbers and per-entity sync states, and SyncStatus turns a stored state text
 * back into an enum value. None of the classes here can be instantiated; they only carry static
 * constants.
 */
package com.pelsania.sync.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class PelsaniaContract
{
    /**
     * The private constructor leaves the class as a holder of static constants only.
     */
    private PelsaniaContract() {};

	/**
	 * The provider registers every path under this authority, so a URI with any other authority
	 * gets no match and the provider throws IllegalArgumentException.
	 */
	public static final String AUTHORITY = "com.pelsania.cronoapp.provider";
	public static final String SCHEME = "content://";
	
	public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY);
	
    public static final class Users implements BaseColumns 
	{
    	/**
    	 * Every nested contract class has a private constructor and implements BaseColumns, which
    	 * supplies the _id column used as each table's autoincrement key.
    	 */
    	private Users() {}

    	public static final String TABLE_NAME = "users";
		/**
		 * PelsaniaDatabase creates the *_SYNC_STATUS columns as TEXT and the revision number and
		 * server version columns as INTEGER.
		 */
		public static final String COMMON_DATABASE_VERSION  = "common_database_version";
		public static final String COMMON_ACCOUNT_NAME = "common_account_name";
		public static final String COMMON_LASTSYNC_SERVERVERSION = "common_lastsync_serverversion";
		public static final String EVENT_LASTSYNC_REVNUM = "event_lastsync_revnum";
		public static final String USER_LASTSYNC_REVNUM = "user_lastsync_revnum";
		
		public static final String CONTENT_PATH = "Users";	
		/**
		 * Resolves to the root URI plus "/Users"; appending a numeric id, as in .../Users/3,
		 * addresses one row by _id.
		 */
		public static final Uri CONTENT_URI = Uri.parse(PelsaniaContract.CONTENT_URI + "/" +CONTENT_PATH );
    	
		public static final String EVENT_SYNC_STATUS = "event_sync_status";
		public static final String CATEGORY_SYNC_STATUS = "category_sync_status";
		public static final String CATEGORY_LASTSYNC_REVNUM = "category_lastsync_revnum";
		public static final String EVENTACTION_SYNC_STATUS = "eventaction_sync_status";
		public static final String EVENTACTION_LASTSYNC_REVNUM  = "eventaction_lastsync_revnum" ;

		/**
		 * These are the values kept as text in the users table's sync status columns and read back
		 * through getStatus.
		 */
		public enum SyncStatus
		{
			FIRST_FULL_SYNC,
			OTHER_FULL_SYNC,
			INCREMENTAL_SYNC;

            /**
             * Compares statusName exactly with each constant's name(), so the match is
             * case-sensitive: "FIRST_FULL_SYNC" gives FIRST_FULL_SYNC, while "first_full_sync",
             * any unknown text or null gives defaultvalue, which may itself be null.
             */
            public static SyncStatus getStatus(String statusName,SyncStatus defaultvalue)
            {
                if(statusName!=null)
                {
                    for(SyncStatus status : SyncStatus.values())
                    {
                        if(statusName.equals(status.name()))
                        {
                            return status;
                        }
                    }
                }
                return defaultvalue;
            }
		}

    }	


    public static final class Friends implements BaseColumns
    {
		private Friends() {}

		public static final String TABLE_NAME = "friends";
		
		public static final String CONTENT_PATH = "Friends";	
		public static final Uri CONTENT_URI = Uri.parse(PelsaniaContract.CONTENT_URI + "/" +CONTENT_PATH );

		/**
		 * Package-private, and read by PelsaniaDatabase for the friends table's INTEGER "_version"
		 * column.
		 */
		static final String VERSION = "_version";
		
		/**
		 * Each prefix group (PELSANIA_, CONTACT_, GPLUS_, FACEBOOK_) has its own id, version,
		 * display name, email and photo columns in the same row; only pelsania_id is indexed.
		 */
		public static final String PELSANIA_ID = "pelsania_id";
		public static final String PELSANIA_VERSION= "pelsania_version";
		public static final String PELSANIA_DISPLAYNAME = "pelsania_displayname";
		public static final String PELSANIA_EMAIL = "pelsania_email";
		public static final String PELSANIA_PHOTO = "pelsania_photo";
		
		public static final String CONTACT_ID = "contact_id";
		public static final String CONTACT_VERSION= "contact_version";
		public static final String CONTACT_DISPLAYNAME = "contact_displayname";
		public static final String CONTACT_EMAIL = "contact_email";
		public static final String CONTACT_PHOTO = "contact_photo";
		
		public static final String GPLUS_ID = "gplus_id";
		public static final String GPLUS_VERSION= "gplus_version";
		public static final String GPLUS_DISPLAYNAME = "gplus_displayname";
		public static final String GPLUS_EMAIL = "gplus_email";
		public static final String GPLUS_PHOTO = "gplus_photo";
		
		public static final String FACEBOOK_ID = "facebook_id";
		public static final String FACEBOOK_VERSION= "facebook_version";
		public static final String FACEBOOK_DISPLAYNAME = "facebook_displayname";		
		public static final String FACEBOOK_EMAIL = "facebook_email";
		public static final String FACEBOOK_PHOTO = "facebook_photo";

    } 
	
    public static final class Events implements BaseColumns
    {
		private Events() {}

		public static final String TABLE_NAME = "events";
		
		public static final String CONTENT_PATH = "Events";	
		public static final Uri CONTENT_URI = Uri.parse(PelsaniaContract.CONTENT_URI + "/" +CONTENT_PATH );

		
		/**
		 * syncid, revnum and to_be_removed have the same column names in the categories table, and
		 * syncid is indexed in events, categories and keywords.
		 */
		public static final String SYNC_ID = "syncid";
		public static final String REVNUM = "revnum";
		public static final String TO_BE_REMOVED_AFTER_FULL_SYNC = "to_be_removed";
		
		public static final String DIRTYACTIONS = "dirtyactions";
		public static final String LIKE_COUNT = "likecount" ;
		public static final String PUBLISH_DATES = "publishdates" ;
		
		public static final String ACTIVEINFO_REVNUM = "activeinfo_revnum";
		public static final String ACTIVEINFO_SYNCDATE = "activeinfo_syncdate";
		
		public static final String LIKE = "like";
		public static final String JOIN = "joined";
		public static final String JOIN_COUNT = "joincount";

		public static final String KEYWORDS = "keywords";
		public static final String HASHTAGS = "hashtags";
		
		/**
		 *  Title of the event
		 */
		public static final String TITLE  = "title";
		
		/**
		 *  Summary / abstract of the event
		 */
		public static final String SUMMARY = "summary";

		/**
		 *  Full Description of the event
		 */
		public static final String DESCRIPTION = "description";

		/**
		 *  Start date of the event
		 */
		public static final String START_DATE  ="startdate";

		/**
		 *  Stop date of the event
		 */
		public static final String STOP_DATE  = "stopdate";
		
		/**
		 *  URL of the photo representing the event
		 */
		public static final String PHOTO_URL = "photourl";

		/**
		 *  All-day flag of the event
		 */
		public static final String ALLDAY   = "allday";
		
		/**
		 *  Place where the event takes place
		 */
		public static final String PLACE = "place";
		
		/**
		 *  Address of the place where the event takes place
		 */
		public static final String ADDRESS = "address";
		
		/**
		 *  Categories of the event
		 */
		public static final String CATEGORIES  ="categories";

		/**
		 *  Ticket price range
		 */
		public static final String TICKET_PRICE_RANGE  ="ticket_price_range";

		/**
		 *  Ticket URL
		 */
		public static final String TICKET_URL  ="ticket_url";

		/**
		 * Stored under "stat_update_date", the same column name as Keywords.MODIFICATION_DATE.
		 */
		public static final String STAT_MODIFICATION_DATE = "stat_update_date";
		
		public static final String STAT_EVENT_CREATION_DATE = "stat_event_creation_date";
		public static final String STAT_EVENT_CONTENT_MODIFIED_DATE = "stat_event_content_modified_date";
		public static final String STAT_EVENT_LAST_ACTIVITY_DATE = "stat_event_last_activity_date";
		public static final String STAT_EVENT_SAW_DATE = "stat_event_saw_date";
		public static final String STAT_EVENT_SAW_DETAIL_DATE = "stat_event_saw_detail_date";

		@Deprecated
		public static final String DEPRECATED_STAT_USER_SAW_DETAIL = "stat_n_details";
			
		
    } 	
	
    public static final class Categories implements BaseColumns
    {
		private Categories() {}

		public static final String TABLE_NAME = "categories";
		
		public static final String CONTENT_PATH = "Categories";	
		public static final Uri CONTENT_URI = Uri.parse(PelsaniaContract.CONTENT_URI + "/" +CONTENT_PATH );

		
		public static final String SYNC_ID = "syncid";
		public static final String REVNUM = "revnum";
		public static final String TO_BE_REMOVED_AFTER_FULL_SYNC = "to_be_removed";
		
		public static final String NAME = "name";
		public static final String FOLLOW = "follow";
		public static final String DIRTY = "dirty";
		public static final String TYPE = "type";
		/**
		 * The constant is ORDER but the column is "catorder", so selections and sort orders must
		 * use the constant and not the word order.
		 */
		public static final String ORDER = "catorder";
		
		/**
		 * All three stat counters are INTEGER columns of the categories table.
		 */
		public static final String STAT_NUMBER_OF_LIKES = "stat_n_like";
		public static final String STAT_NUMBER_OF_JOINS = "stat_n_join";
		public static final String STAT_NUMBER_OF_SAW_DETAILS = "stat_n_details";
    } 		
    
    /**
     * Only databases at schema version 15 or later have this table; older ones gain it in
     * PelsaniaDatabase.migrate14To15.
     */
    public static final class Keywords implements BaseColumns
    {
		private Keywords() {}

		public static final String TABLE_NAME = "keywords";
		
		public static final String CONTENT_PATH = "Keywords";	
		public static final Uri CONTENT_URI = Uri.parse(PelsaniaContract.CONTENT_URI + "/" +CONTENT_PATH );

		public static final String SYNC_ID = "syncid";
		
		public static final String MODIFICATION_DATE = "stat_update_date";
		
		public static final String LIKE_COUNT = "likecount";
		public static final String JOIN_COUNT = "joincount";
		public static final String SAW_DETAIL_COUNT = "sawdetailcount";		
    } 	
    
}
