package com.pelsania.sync.dbitems;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.net.Uri.Builder;
import android.text.TextUtils;

import com.pelsania.cloud.pelsania.model.PelsaniaEvent;
import com.pelsania.common.log.Log;
import com.pelsania.sync.SyncTools;
import com.pelsania.sync.provider.PelsaniaContract;
import com.google.api.client.util.DateTime;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import junit.framework.Assert;

/**
 * Reads and writes rows of the events table through a ContentResolver. Rows are addressed either
 * by the local row id "_id" or by the cloud identifier "syncid"; the two are never
 * interchangeable. Most writes come in two forms, one applied at once and one returned as a
 * ContentProviderOperation for a batch, and each pair builds the same values, so a column added to
 * one must be added to the other.
 */
public class EventDb {
	
	public static final String TAG = "PelsaniaCalendar";

	/**
	 * Publish dates, keywords and hashtags are stored as one comma-joined text column, so an
	 * element that itself contains a comma cannot be split back into the same list.
	 */
	public static final String PUBLISHDATES_SEPARATOR = ",";
	/**
	 * Categories are stored comma-joined in one column, which is why readEventsInCategory matches
	 * them with LIKE instead of equality.
	 */
	public static final String CATEGORY_SEPARATOR = ",";
	
    /**
     * Don't call this unless you know what you are doing ! Get an Uri for event
     * insertion in the database.
     * 
     * @param notifyOnChange whether the change should be notified
     * @return an uri to insert the event.
     */
    private static Uri getInsertEventUri (boolean notifyOnChange)
    {
    	return SyncTools.getUri( PelsaniaContract.Events.CONTENT_URI, notifyOnChange );
    }
    
    /**
     * Don't call this unless you know what you are doing ! Get an Uri to delete a event.
     * @param eventId identifier of the event.
     * @param notifyOnChange whether the change should be notified
     * @return an uri to delete the event.
     */
    private static Uri getDeleteEventUri (long eventId, boolean notifyOnChange)
    {
        return SyncTools.getUriForItem( PelsaniaContract.Events.CONTENT_URI, eventId, notifyOnChange );
    }
    
    /**
     * Don't call this unless you know what you are doing ! Get an Uri to delete all events in database.
     * @param notifyOnChange whether the change should be notified
     * @return an uri to delete all events.
     */
    private static Uri getDeleteAllEventsUri (boolean notifyOnChange)
    {
        // Same collection URI as the insert helper; a delete through it with no selection removes
        // every row, so the selection alone decides the scope.
        return SyncTools.getUri( PelsaniaContract.Events.CONTENT_URI, notifyOnChange );
    }
    
    /**
     * Don't call this unless you know what you are doing ! Get an Uri to update an event.
     * @param eventId identifier of the event. Local id, *NOT* Cloud id.
     * @param notifyOnChange whether the change should be notified
     * @return an uri to update the event.
     */
    public static Uri getUpdateEventUri (long eventId, boolean notifyOnChange)
    {
        // Public, unlike the other URI helpers; the id is the local row id, and a cloud identifier
        // passed here would address an unrelated row or none.
        return SyncTools.getUriForItem( PelsaniaContract.Events.CONTENT_URI, eventId, notifyOnChange );
    }
    
    /**
     * Don't call this unless you know what you are doing ! Get an Uri to update all events.
     * @param notifyOnChange whether the change should be notified
     * @return an uri to update all events.
     */
    private static Uri getUpdateAllEventsUri (boolean notifyOnChange)
    {
        // Collection URI: an update through it with no selection changes every row in the table.
        return SyncTools.getUri( PelsaniaContract.Events.CONTENT_URI, notifyOnChange );
    }
    
    /**
     * Get event information based on its row identifier
     * 
     * @param resolver
     *            content resolver.
     * @param projection columns to return.
     * @param eventId
     *            column identifier the event.
     * @return
     *            cursor on the matching row
     */
    public static Cursor readEvent(ContentResolver resolver, String[] projection, long eventId)
    {
        // Goes through the collection URI with an "_id" selection instead of an item URI, so a
        // missing id yields an empty cursor.
        String[] selectionArg = new String[]{String.valueOf(eventId)};
        Builder builder = PelsaniaContract.Events.CONTENT_URI.buildUpon();
        Uri uri = builder.build();
        Cursor cursor = resolver.query(uri, projection, "_id=?", selectionArg, null);
        return cursor;
    }
    
    /**
     * Get event information based on its cloud identifier
     * 
     * @param resolver
     *            content resolver.
     * @param projection columns to return.
     * @param syncId
     * 			  cloud identifier
     * @return
     *            cursor on the matching row
     */
    public static Cursor readEvent(ContentResolver resolver, String[] projection, String syncId)
    {
        String[] selectionArg = new String[]{ syncId };
        Builder builder = PelsaniaContract.Events.CONTENT_URI.buildUpon();
        Uri uri = builder.build();
        Cursor cursor = resolver.query(uri, projection, "syncid=?", selectionArg, null);
        return cursor;
    }
    
    /**
     * Read all events in the database
     * 
     * @param resolver content provider reference
     * @param projection columns to return.
     * @return the cursor containing all events in the database or null.
     */
    public static Cursor readAllEvents (ContentResolver resolver, String[] projection)
    {
        Cursor cursor = resolver.query(PelsaniaContract.Events.CONTENT_URI, projection, null, null, null);
        return cursor;
    }
    
    /**
     * Read the events that start and stop in the given range.
     * 
     * @param resolver content provider reference
     * @param projection columns to return.
     * @param minDate start of the range in milliseconds since the epoch
     * @param maxDate end of the range in milliseconds since the epoch
     * @return the cursor containing events inside the range
     */
    public static Cursor readInsideRangeEvents (ContentResolver resolver, String[] projection, long minDate, long maxDate)
    {
        // Argument order follows the placeholders: maxDate binds to stopdate and minDate to
        // startdate. With minDate 1000 and maxDate 5000, an event from 2000 to 3000 matches, but
        // one from 500 to 3000 does not because it starts before the range.
        String[] selectionArgs = new String[] {
                String.valueOf(maxDate),
                String.valueOf(minDate) };
        Builder builder = PelsaniaContract.Events.CONTENT_URI.buildUpon();
        Uri uri = builder.build();
        Cursor cursor = resolver.query(uri, projection, "stopdate<=? AND startdate>=?", selectionArgs, null);
        return cursor;
    }

    /**
     * Read the events that start and stop in the given range and are in the requested category.
     * 
     * @param resolver content provider reference
     * @param projection columns to return.
     * @param minDate start of the range in milliseconds since the epoch
     * @param maxDate end of the range in milliseconds since the epoch
     * @param categoryIdentifier id of the category associated to the category description
     * @return the cursor containing events inside the range of a given category
     */
    public static Cursor readEventsInCategory (ContentResolver resolver, String[] projection, long minDate, long maxDate, String categoryIdentifier)
    {
        // A text search in the comma-joined column, with a separator added at both ends, so the
        // identifier matches only a whole entry. Any '%' or '_' inside the identifier also acts as
        // a wildcard.
        String requestedCategory = "%" + CATEGORY_SEPARATOR + categoryIdentifier + CATEGORY_SEPARATOR + "%";
        String[] selectionArgs = new String[] {
                String.valueOf(maxDate),
                String.valueOf(minDate),
                requestedCategory,
                };
        Builder builder = PelsaniaContract.Events.CONTENT_URI.buildUpon();
        Uri uri = builder.build();
        Cursor cursor = resolver.query(uri, projection, 
        		"stopdate <=? AND " + 
        		"startdate >=? AND " +
        		"(',' || categories || ',') LIKE ?",
        		selectionArgs, null);
        return cursor;
    }
    
    /**
     * Read the joined events that overlap the given range.
     * 
     * @param resolver content provider reference
     * @param projection columns to return.
     * @param minDate start of the range in milliseconds since the epoch
     * @param maxDate end of the range in milliseconds since the epoch
     * @return the cursor containing only joined events overlapping the range
     */
    public static Cursor readJoinedEvents (ContentResolver resolver, String[] projection, long minDate, long maxDate)
    {
        // Overlap test, so minDate binds to stopdate and maxDate to startdate. With range 1000 to
        // 5000, an event from 500 to 1000 still matches because both bounds are inclusive.
        String[] selectionArgs = new String[] {
                String.valueOf(minDate),
                String.valueOf(maxDate) };
        Builder builder = PelsaniaContract.Events.CONTENT_URI.buildUpon();
        Uri uri = builder.build();
        Cursor cursor = resolver.query(uri, projection, "stopdate>=? AND startdate<=? AND joined=1", selectionArgs, null);
        return cursor;
    }
    
    /**
     * Read the events that start or stop in the given range or are just over-crossing the range.
     * 
     * @param resolver content provider reference
     * @param projection columns to return.
     * @param minDate start of the range in milliseconds since the epoch
     * @param maxDate end of the range in milliseconds since the epoch
     * @return the cursor containing events crossing the range
     */
    public static Cursor readCrossingRangeEvents (ContentResolver resolver, String[] projection, long minDate, long maxDate)
    {
        // Same overlap test as readJoinedEvents without the joined filter. With range 1000 to
        // 5000, events from 500 to 1200, 4000 to 9000 and 0 to 9000 all match; one ending at 999
        // does not.
        String[] selectionArgs = new String[] {
                String.valueOf(minDate),
                String.valueOf(maxDate) };
        Builder builder = PelsaniaContract.Events.CONTENT_URI.buildUpon();
        Uri uri = builder.build();
        Cursor cursor = resolver.query(uri, projection, "stopdate>=? AND startdate<=?", selectionArgs, null);
        return cursor;
    }
    
    /**
     * Joins a list with commas, e.g. ["a", "b"] gives "a,b". A null or empty list gives null, so
     * insertEvent leaves the column out and updateEvent compares against null.
     */
    private static String arrayToString(List <String> array)
    {
    	String result;

    	if (array == null || array.isEmpty())
    	{
    		result = null;
    	}
    	else
    {
		result = null;
    	for (String element : array)
    	{
    		// first element initialises the result
    		if (result == null)
    		{
    			// Because result stays null until it is set here, a null first element is skipped
    			// and the next element starts the text; a null in a later position is appended as
    			// the text "null".
    			result = element;
    		}
    		else
    		{ // following elements are appended
    			result += PUBLISHDATES_SEPARATOR + element;
    	}
    }
    }

    	return result;
    }

    
    /**
     * Insert an event into the database
     * 
     * @param resolver content provider reference
     * @param cloudEvent object coming from the cloud that we want to store in our database
     * @param notifyOnChange whether the change should be notified
     * @return the row Id of the new inserted event.
     */
    public static long insertEvent(ContentResolver resolver, PelsaniaEvent cloudEvent, boolean notifyOnChange)
    {
        ContentValues values = new ContentValues ();
        
        // A missing start or end date throws here before anything is written; the same holds for a
        // revnum that is null or not a decimal long.
        values.put( "syncid", cloudEvent.getId() );
        values.put( "title", cloudEvent.getTitle() );
        values.put( "description", cloudEvent.getDescription() );
        values.put( "startdate", cloudEvent.getStartDate().getValue() );
        values.put( "stopdate", cloudEvent.getEndDate().getValue() );
        // Long.parseLong throws NumberFormatException on a non-numeric revision, and the whole
        // insert is abandoned.
        values.put( "revnum", Long.parseLong( cloudEvent.getRevNum() ) );
        
	    // A new row always starts neither liked nor joined. This is also what lets
	    // purgeOldInactiveEvents remove it later, since a NULL in these columns would fail its
	    // "!=1" tests.
	    values.put( "like", "0" );
	    values.put( "joined", "0" );
			
    	// Optional fields are put only when present, so absent ones are left out of the insert
    	// instead of being written as explicit nulls.
    	String categories = getEventCategories(cloudEvent);
    	if (categories != null) values.put( "categories", categories );

    	String photoUrl = cloudEvent.getImageUrl();
    	if (photoUrl != null) values.put( "photourl", photoUrl);
    	
    	Boolean allday = cloudEvent.getAllDay();
    	if (allday != null) values.put( "allday", allday ? 1 : 0 );

    	String location = cloudEvent.getLocation();
    	if (location != null) values.put( "place", location );

    	String address = cloudEvent.getLocationAddress();
    	if (address != null) values.put( "address", address );

    	String publishDatesString = getPublishDates(cloudEvent);
    	if (publishDatesString != null) values.put( "publishdates", publishDatesString);

    	String kws = arrayToString(cloudEvent.getKeywords());
    	if (kws != null) values.put( "keywords", kws );
    	
    	String hashtags = arrayToString(cloudEvent.getHashtags());
    	if (hashtags != null) values.put( "hashtags", hashtags );
    	
    	String ticketing_price_range = cloudEvent.getPriceRange();
    	if (ticketing_price_range != null) values.put( "ticket_price_range", ticketing_price_range );
    	
    	String ticketing_url = cloudEvent.getTicketingUrl();
    	if (ticketing_url != null) values.put( "ticket_url", ticketing_url );
    	
        // One timestamp is used for both columns, so a freshly inserted row has equal update and
        // creation dates.
        long now = new Date().getTime();
		values.put( "stat_update_date", now ); 
		values.put( "stat_event_creation_date" , now ); 
    	
    	Uri uri = getInsertEventUri(notifyOnChange);
        uri = resolver.insert(uri, values);
        // Expects the provider to return a URI whose last segment is the new row id; a null URI
        // throws NullPointerException and a non-numeric segment throws NumberFormatException.
        long eventId = Long.parseLong(uri.getLastPathSegment());
        return eventId;
    }


	/**
	 * Builds the same values as insertEvent but nothing is written until the batch is applied, so
	 * the new row id is only known from the batch results.
	 */
	public static ContentProviderOperation createInsertEventOperation(PelsaniaEvent cloudEvent, boolean notifyOnChange) 
	{
	    ContentValues values = new ContentValues ();
	    
	    values.put( "syncid", cloudEvent.getId() );
	    values.put( "title", cloudEvent.getTitle() );
	    values.put( "description", cloudEvent.getDescription() );
	    values.put( "startdate", cloudEvent.getStartDate().getValue() );
	    values.put( "stopdate", cloudEvent.getEndDate().getValue() );
	    values.put( "revnum", Long.parseLong( cloudEvent.getRevNum() ) );
	    
	    values.put( "like", "0" );
	    values.put( "joined", "0" );

    	String categories = getEventCategories(cloudEvent);
    	if (categories != null) values.put( "categories", categories );

	    String photoUrl = cloudEvent.getImageUrl();
	    if (photoUrl != null) values.put( "photourl", photoUrl);
	    
	    Boolean allday = cloudEvent.getAllDay();
	    if (allday != null) values.put( "allday", allday ? 1 : 0 );
	
	    String location = cloudEvent.getLocation();
	    if (location != null) values.put( "place", location );
	
	    String address = cloudEvent.getLocationAddress();
	    if (address != null) values.put( "address", address );
	
	    String publishDatesString = getPublishDates(cloudEvent);
	    if (publishDatesString != null) values.put( "publishdates", publishDatesString);
	
	    String kws = arrayToString(cloudEvent.getKeywords());
	    if (kws != null) values.put( "keywords", kws );
	    
	    String hashtags = arrayToString(cloudEvent.getHashtags());
	    if (hashtags != null) values.put( "hashtags", hashtags );
	    
	    String ticketing_price_range = cloudEvent.getPriceRange();
	    if (ticketing_price_range != null) values.put( "ticket_price_range", ticketing_price_range );
	    
	    String ticketing_url = cloudEvent.getTicketingUrl();
	    if (ticketing_url != null) values.put( "ticket_url", ticketing_url );
	    
        long now = new Date().getTime();
		values.put( "stat_update_date", now ); 
		values.put( "stat_event_creation_date" , now ); 
	
	    Uri uri = getInsertEventUri(notifyOnChange);
	    ContentProviderOperation.Builder cpo = ContentProviderOperation.newInsert(uri);
	    cpo.withValues(values);
	    return cpo.build();
	}
    
    /**
     * delete the event using a content resolver.
     * 
     * @param resolver content provider reference
     * @param databaseCursor current cursor that moves on events database.
     * The event identifier will be extracted from this cursor.
     * @param notifyOnChange whether the change should be notified
	 * @return the number of rows affected.
     */
    public static int deleteEvent(ContentResolver resolver, Cursor databaseCursor, boolean notifyOnChange)
    {
        // The cursor must already be positioned on a row and must include the "_id" column.
        int columnIndex = databaseCursor.getColumnIndex("_id");
        // junit's Assert throws AssertionFailedError whenever the condition is false; unlike the
        // Java assert keyword it cannot be switched off at run time.
        Assert.assertTrue( columnIndex >= 0 );
        Long eventId = databaseCursor.getLong(columnIndex);
        return deleteEvent( resolver, eventId.longValue(), notifyOnChange );
    }

    /**
     * build an operation deleting the event.
     * 
     * @param databaseCursor current cursor that moves on events database.
     * The event identifier will be extracted from this cursor.
     * @param notifyOnChange whether the change should be notified
	 * @return the delete operation.
     */
    public static ContentProviderOperation createDeleteEventOperation(Cursor databaseCursor, boolean notifyOnChange)
    {
        // Same cursor preconditions as deleteEvent: positioned on a row, with "_id" in the
        // projection.
        int columnIndex = databaseCursor.getColumnIndex("_id");
        Assert.assertTrue( columnIndex >= 0 );
        Long eventId = databaseCursor.getLong(columnIndex);
        Uri eventUri = getDeleteEventUri( eventId, notifyOnChange );
        ContentProviderOperation.Builder cpo = ContentProviderOperation.newDelete( eventUri );
        return cpo.build();
    }
    
    /**
     * delete the event using a content resolver.
     * 
     * @param resolver content provider reference
     * @param eventId database identifier of the event (row)
     * @param notifyOnChange whether the change should be notified
	 * @return the number of rows affected.
     */
    public static int deleteEvent(ContentResolver resolver, long eventId, boolean notifyOnChange)
    {
        Uri calUri = getDeleteEventUri( eventId, notifyOnChange );
        int rowsAffected = resolver.delete(calUri, null, null);
        return rowsAffected;
    }
    
	/**
	 * Writes only the columns whose cloud value differs from the cursor's current row, so the
	 * cursor must be positioned on that event's row. When nothing differs no update is issued and
	 * 0 is returned.
	 */
	public static int updateEvent(ContentResolver resolver, PelsaniaEvent cloudEvent, Cursor databaseCursor, String syncId, boolean notifyOnChange )
	{
        ContentValues values = new ContentValues ();
        String strValue;
        long longValue;
        
        strValue = cloudEvent.getTitle();
        if ( SyncTools.stringHasChanged( databaseCursor, "title", strValue ) )
            values.put( "title", strValue );
            
        strValue = cloudEvent.getDescription();
        if ( SyncTools.stringHasChanged( databaseCursor, "description", strValue ) )
        values.put( "description", strValue );

        longValue = cloudEvent.getStartDate().getValue();
        if ( SyncTools.longHasChanged( databaseCursor, "startdate", longValue ) )
            values.put( "startdate", longValue );
        
        longValue = cloudEvent.getEndDate().getValue();
        if ( SyncTools.longHasChanged( databaseCursor, "stopdate", longValue ) )
            values.put( "stopdate", longValue );
        
        // Parsed before the comparison, so a non-numeric revision throws and nothing is written.
        longValue = Long.parseLong( cloudEvent.getRevNum() );
        if ( SyncTools.longHasChanged( databaseCursor, "revnum", longValue ) )
            values.put( "revnum", longValue );

        strValue = cloudEvent.getImageUrl();
        if ( SyncTools.stringHasChanged( databaseCursor, "photourl", strValue ) )
            values.put( "photourl", strValue );
        
        strValue = getEventCategories(cloudEvent);
        if ( SyncTools.stringHasChanged( databaseCursor, "categories", strValue ) )
        	values.put( "categories", strValue );

        // On update a missing allday counts as 0, whereas insertEvent leaves the column out
        // entirely when it is missing.
        Boolean booleanObj = cloudEvent.getAllDay();
        int intValue = (booleanObj != null && booleanObj.booleanValue()) ? 1 : 0;
        if ( SyncTools.intHasChanged( databaseCursor, "allday", intValue ) )
            values.put( "allday", intValue );

        strValue = cloudEvent.getLocation();
        if ( SyncTools.stringHasChanged( databaseCursor, "place", strValue ) )
            values.put( "place", strValue );
        
        strValue = cloudEvent.getLocationAddress();
        if ( SyncTools.stringHasChanged( databaseCursor, "address", strValue ) )
            values.put( "address", strValue );
    
        strValue = getPublishDates(cloudEvent);
        if ( SyncTools.stringHasChanged( databaseCursor, "publishdates", strValue ) )
        	values.put( "publishdates", strValue );
        
        strValue = arrayToString( cloudEvent.getKeywords() );
        if ( SyncTools.stringHasChanged( databaseCursor, "keywords", strValue ) )
        	values.put( "keywords", strValue );

        strValue = arrayToString( cloudEvent.getHashtags() );
        if ( SyncTools.stringHasChanged( databaseCursor, "hashtags", strValue ) )
        	values.put( "hashtags", strValue );

        strValue = cloudEvent.getPriceRange();
        if ( SyncTools.stringHasChanged( databaseCursor, "ticket_price_range", strValue ) )
        	values.put( "ticket_price_range", strValue );

        strValue = cloudEvent.getTicketingUrl();
        if ( SyncTools.stringHasChanged( databaseCursor, "ticket_url", strValue ) )
        	values.put( "ticket_url", strValue );

        int rowNumber = 0;
        
        if (values.size() > 0)
        {
            // The statistics dates move only when content actually changed; they are added after
            // the size check so they never trigger an update on their own.
            long date = new Date().getTime();
    		values.put( "stat_update_date", date );
    		values.put( "stat_event_content_modified_date", date ); 
            
        	int columnIndex = databaseCursor.getColumnIndex("_id");
        	Assert.assertTrue( columnIndex >= 0 );
        	Long eventId = databaseCursor.getLong(columnIndex);
        	Uri eventUri = getUpdateEventUri(eventId, notifyOnChange);
        	rowNumber = resolver.update( eventUri, values, null, null );
        }
        
        return rowNumber;
	}
	
    /**
     * Returns null when no column changed, so callers must drop null results before adding them to
     * a batch.
     */
    public static ContentProviderOperation createUpdateEventOperation( PelsaniaEvent cloudEvent, Cursor databaseCursor, String syncId, boolean notifyOnChange ) 
    {
        ContentValues values = new ContentValues ();
        String strValue;
        long longValue;
        
        strValue = cloudEvent.getTitle();
        if ( SyncTools.stringHasChanged( databaseCursor, "title", strValue ) )
            values.put( "title", strValue );
            
        strValue = cloudEvent.getDescription();
        if ( SyncTools.stringHasChanged( databaseCursor, "description", strValue ) )
        values.put( "description", strValue );

        longValue = cloudEvent.getStartDate().getValue();
        if ( SyncTools.longHasChanged( databaseCursor, "startdate", longValue ) )
            values.put( "startdate", longValue );
        
        longValue = cloudEvent.getEndDate().getValue();
        if ( SyncTools.longHasChanged( databaseCursor, "stopdate", longValue ) )
            values.put( "stopdate", longValue );
        
        longValue = Long.parseLong( cloudEvent.getRevNum() );
        if ( SyncTools.longHasChanged( databaseCursor, "revnum", longValue ) )
            values.put( "revnum", longValue );

        strValue = cloudEvent.getImageUrl();
        if ( SyncTools.stringHasChanged( databaseCursor, "photourl", strValue ) )
            values.put( "photourl", strValue );
        
        strValue = getEventCategories(cloudEvent);
        if ( SyncTools.stringHasChanged( databaseCursor, "categories", strValue ) )
        	values.put( "categories", strValue );

        Boolean booleanObj = cloudEvent.getAllDay();
        int intValue = (booleanObj != null && booleanObj.booleanValue()) ? 1 : 0;
        if ( SyncTools.intHasChanged( databaseCursor, "allday", intValue ) )
            values.put( "allday", intValue );

        strValue = cloudEvent.getLocation();
        if ( SyncTools.stringHasChanged( databaseCursor, "place", strValue ) )
            values.put( "place", strValue );
        
        strValue = cloudEvent.getLocationAddress();
        if ( SyncTools.stringHasChanged( databaseCursor, "address", strValue ) )
            values.put( "address", strValue );
    
        strValue = getPublishDates(cloudEvent);
        if ( SyncTools.stringHasChanged( databaseCursor, "publishdates", strValue ) )
        	values.put( "publishdates", strValue );
        
        strValue = arrayToString( cloudEvent.getKeywords() );
        if ( SyncTools.stringHasChanged( databaseCursor, "keywords", strValue ) )
        	values.put( "keywords", strValue );

        strValue = arrayToString( cloudEvent.getHashtags() );
        if ( SyncTools.stringHasChanged( databaseCursor, "hashtags", strValue ) )
        	values.put( "hashtags", strValue );

        strValue = cloudEvent.getPriceRange();
        if ( SyncTools.stringHasChanged( databaseCursor, "ticket_price_range", strValue ) )
        	values.put( "ticket_price_range", strValue );

        strValue = cloudEvent.getTicketingUrl();
        if ( SyncTools.stringHasChanged( databaseCursor, "ticket_url", strValue ) )
        	values.put( "ticket_url", strValue );

        ContentProviderOperation cpo;
        
        // Same rule as updateEvent: the statistics dates are added only after real content changes
        // were found.
        if (values.size() > 0)
        {
            long now = new Date().getTime();
    		values.put( "stat_update_date", now );
    		values.put( "stat_event_content_modified_date", now ); 
            
        	int columnIndex = databaseCursor.getColumnIndex("_id");
        	Assert.assertTrue( columnIndex >= 0 );
        	Long eventId = databaseCursor.getLong(columnIndex);
        	Uri eventUri = getUpdateEventUri(eventId, notifyOnChange);
            ContentProviderOperation.Builder cpob = ContentProviderOperation.newUpdate( eventUri );
            cpob.withValues(values);
            cpo = cpob.build();
        }
        else
        {
        	cpo = null;
        }
        
        return cpo;
    }
	
	
	/**
	 * flag all events that are in the database to be deleted
	 * @param resolver content provider reference
	 * @return number of events flagged to be deleted
	 */
	public static int flagAllEventsToBeDeleted( ContentResolver resolver )
	{
        // Marks every row; any row not cleared by unflagEventToBeDeleted before
        // deleteEventsWithFlagToBeDeleted runs is then removed by it. No change notification is
        // sent.
        ContentValues values = new ContentValues ();
        values.put( "to_be_removed", 1 );
        Uri eventUri = getUpdateAllEventsUri(false);
        int rowNumber = resolver.update( eventUri, values, null, null );
        return rowNumber;
	}

	
	/**
	 * flag all events that are in the database to be deleted, put this into a batch operation.
	 * @return ContentProviderOperation pointer
	 */
	public static ContentProviderOperation createFlagAllEventsToBeDeleted()
	{
        // Batch form of flagAllEventsToBeDeleted; place it before the unflag operations in the
        // same batch, or it would re-flag the rows they cleared.
        ContentValues values = new ContentValues ();
        values.put( "to_be_removed", 1 );
        Uri eventUri = getUpdateAllEventsUri(false);
        ContentProviderOperation.Builder cpob = ContentProviderOperation.newUpdate( eventUri );
        cpob.withValues(values);
        ContentProviderOperation cpo = cpob.build();
        return cpo;
	}

	
	/**
	 * cancel the deletion of an event
	 * @param resolver content provider reference
	 * @param eventId database identifier of the event (row)
	 * @return number of events unflagged to be deleted (should be 1)
	 */
	public static int unflagEventToBeDeleted( ContentResolver resolver, long eventId )
	{
        // Clears the removal mark on a single row given by its local id, so
        // deleteEventsWithFlagToBeDeleted will keep it.
        ContentValues values = new ContentValues ();
        values.put( "to_be_removed", 0 );
        Uri eventUri = getUpdateEventUri(eventId, false);
        int rowNumber = resolver.update( eventUri, values, null, null );
        return rowNumber;
	}


	/**
	 * cancel the deletion of an event, put this into a batch operation.
	 */
	public static ContentProviderOperation createUnflagEventToBeDeletedOperation( long eventId )
	{
        ContentValues values = new ContentValues ();
        values.put( "to_be_removed", 0 );
        Uri eventUri = getUpdateEventUri(eventId, false);
        ContentProviderOperation.Builder cpob = ContentProviderOperation.newUpdate( eventUri );
        cpob.withValues(values);
        ContentProviderOperation cpo = cpob.build();
        return cpo;
	}
	
	
	public static int deleteEventsWithFlagToBeDeleted( ContentResolver resolver )
	{
        // Removes only rows still marked with 1; unmarked rows and rows where the column is NULL
        // are kept.
        String where = "to_be_removed=?";
        String[] args = new String[]{ "1" };
        Uri eventUri = getDeleteAllEventsUri(false);
        int rowNumber = resolver.delete(eventUri, where, args);
        return rowNumber;
	}


	public static ContentProviderOperation createDeleteEventsWithFlagToBeDeletedOperation()
	{
        // Batch form of deleteEventsWithFlagToBeDeleted, with the same selection.
        String[] args = new String[]{ "1" };
        Uri eventUri = getDeleteAllEventsUri(false);
        ContentProviderOperation.Builder cpob = ContentProviderOperation.newDelete( eventUri );
        cpob.withSelection( "to_be_removed=?", args );
        ContentProviderOperation cpo = cpob.build();
        return cpo;
	}

	
    /**
     * delete all events from the database.
     * 
     * @param resolver content provider reference
	 * @param notifyOnChange whether the change should be notified
	 * @return the number of rows affected.
     */
    public static int removeAllEventsFromDatabase( ContentResolver resolver, boolean notifyOnChange )
    {
        // No selection is given, so every event row is deleted.
        Uri eventUri = getDeleteAllEventsUri( notifyOnChange );
        int rowNumber = resolver.delete( eventUri, null, null );
    	Log.i( TAG, rowNumber + " events deleted from Pelsania Calendar" );
        return rowNumber;    	
    }
    
    
    /**
     * Purge old inactive events from the database.
     * 
     * @param resolver content provider reference
     * @param beforeNbDays minimum number of days where the event must have stopped to be removed.
	 * @return the number of rows affected.
     */
    public static int purgeOldInactiveEvents( ContentResolver resolver, int beforeNbDays )
    {
    	int rowNumber;
    	
    	Assert.assertTrue( beforeNbDays > 0 );
    	
    	if ( beforeNbDays > 0 )
    	{
    		// DAY_OF_YEAR with add() carries across year boundaries. With beforeNbDays 30, the
    		// cutoff is the current local time 30 days earlier.
    		GregorianCalendar beforeTime = new GregorianCalendar();
    		beforeTime.add(GregorianCalendar.DAY_OF_YEAR, -beforeNbDays );
    		long beforeTimeMillis = beforeTime.getTimeInMillis();
    		// Keeps liked and joined events whatever their age. Rows with NULL in like or joined
    		// are kept too, because a NULL comparison is never true in SQL.
    		String where = "stopdate<" + beforeTimeMillis + " AND like!=1 AND joined!=1";
    		
            Uri eventUri = getDeleteAllEventsUri( false );
            rowNumber = resolver.delete( eventUri, where, null );
        	Log.i( TAG, rowNumber + " events deleted from Pelsania Calendar" );
    	}
    	else
    	{
    		Log.e( TAG, "purgeOldInactiveEvents: negative parameter" );
    		rowNumber = 0;
    	}
    	
        return rowNumber;    	
    }

	
    ///////////////////////////////
    //
    // helpers
    //
	
    /**
     * get the categories of an event in a formated String
     * 
     * @param cloudEvent object coming from the cloud that we want to get the categories from
     * @return A formatted String of categories (separated by commas),
     * or null if no category.
     */
	private static String getEventCategories(PelsaniaEvent cloudEvent) 
    {
		// Null or empty category list gives null so the column is skipped on insert; otherwise
		// e.g. ["12", "7"] gives "12,7".
		String result;
		List <String> categories = cloudEvent.getCategories();
    	if ( categories == null || categories.isEmpty() ) 
    	{
    		result = null;
    	}
    	else
    	{
    		result = TextUtils.join( CATEGORY_SEPARATOR, categories );
    	}
    	return result;
    }
	
	
    private static String getPublishDates(PelsaniaEvent cloudEvent) 
    {
    	String result;
    	// Stores each publish date as milliseconds since the epoch, e.g. dates at 1000 and 2000 ms
    	// give "1000,2000"; null or empty gives null.
    	List <DateTime> publishDates = cloudEvent.getPublishDates();
    	if ( publishDates == null || publishDates.isEmpty() ) 
    	{
    		result = null;
    	}
    	else
    	{
    		result = null;
    		
    		for (int i=0; i<publishDates.size(); i++)
    		{
    			DateTime publishDate = publishDates.get(i);
    			long dateMs = publishDate.getValue();
    			if (i == 0)
    			{
    				result = String.valueOf(dateMs);
    			}
    			else
    			{
    				result += PUBLISHDATES_SEPARATOR + dateMs;
    			}
    		}	
    	}
    	
    	return result;
    }
    
    
    /**
     * @return number of rows affected.
     */
 	public static int clearAllEventActionData(ContentResolver resolver) 
 	{
        ContentValues values = new ContentValues ();

		// Resets the stored action revision on every row without a change notification.
		values.put( "activeinfo_revnum", 0 );
        Uri eventUri = getUpdateAllEventsUri(false);
        int rowNumber = resolver.update(eventUri, values, null, null );
        return rowNumber;
	}

	
	/**
 	 * Update information relative to user action.
 	 * @param resolver content provider reference
     * @param eventId database identifier of the event (row)
     * @param like if true user likes this event
     * @param likeCount like counter. If null it is ignored.
     * @param join if true user has joined this event
     * @param joinCount join counter. If null it is ignored.
	 * @return the number of rows affected.
	 */
	public static int updateLikeJoin(ContentResolver resolver, long eventId, boolean like, Long likeCount, boolean join, Long joinCount) 
	{
        ContentValues values = new ContentValues ();
    	
        // like and joined are always written, while a null count leaves its column unchanged.
        values.put( "like", like ? 1 : 0 );
        if (likeCount != null) values.put( "likecount", likeCount );
        values.put( "joined", join ? 1 : 0 );
        if (joinCount != null) values.put( "joincount", joinCount );
        
		Date date = new Date();
		values.put( "activeinfo_syncdate", date.getTime() );
		// Values here are treated as already synchronized, so the dirty mark is cleared and the
		// sync date recorded, unlike updateLike and updateJoin which set it.
		values.put( "dirtyactions", false );
		
        Uri eventUri = getUpdateEventUri(eventId, false);
        int rowNumber = resolver.update(eventUri, values, null, null );
        return rowNumber;		
	}
	
	
	/**
	 * Update like and join counters.
	 * Suitable for block updates - this does no action on the external server.
	 * @param resolver content provider reference
     * @param syncId cloud server identifier of the event
     * @param likeCount like counter.
     * @param attendingCount join counter (the term is "attendingCount")
	 * @return the number of rows affected.
	 */
	public static int updateLikeJoinCounts(ContentResolver resolver, String syncId, long likeCount, long attendingCount) 
	{
        ContentValues values = new ContentValues ();
    	
        // Matches by cloud identifier, so every row with that syncid is updated. like, joined and
        // the dirty mark are left untouched.
        values.put( "likecount", likeCount );
        values.put( "joincount", attendingCount );
        
        long date = new Date().getTime();
		values.put( "activeinfo_syncdate", date );
		values.put( "stat_event_last_activity_date", date );
		
        String where = "syncid=?";
        String[] selectionArg = new String[]{ syncId };
        int rowNumber = resolver.update( PelsaniaContract.Events.CONTENT_URI, values, where, selectionArg );
        return rowNumber;		
	}
	

	/**
	 * Update like and join counters only if they changed.
	 * Suitable for block updates - this does no action on the external server.
	 * @param resolver content provider reference
     * @param syncId cloud server identifier of the event
     * @param likeCount like counter.
     * @param attendingCount join counter (the term is "attendingCount")
     * @param databaseCursor cursor to the database entry containing current values
	 * @return the number of rows affected.
	 */
	public static int updateLikeJoinCounts(ContentResolver resolver, String syncId, long likeCount, long attendingCount, Cursor databaseCursor) 
	{
        // Same as the overload above, but writes only counters that differ from the cursor's row,
        // which must be positioned on that event.
        ContentValues values = new ContentValues ();
    	
        if ( SyncTools.longHasChanged( databaseCursor, "likecount", likeCount ) )
        values.put( "likecount", likeCount );
        
        if ( SyncTools.longHasChanged( databaseCursor, "joincount", attendingCount ) )
        values.put( "joincount", attendingCount );
        
        int  rowNumber;
        
        // The dates are written only when a counter changed, so equal counts leave the row
        // untouched and 0 is returned.
        if (values.size() > 0)
        {
	        long date = new Date().getTime();
			values.put( "activeinfo_syncdate", date );
    		values.put( "stat_event_last_activity_date", date );
            
	        String where = "syncid=?";
	        String[] selectionArg = new String[]{ syncId };
	        rowNumber = resolver.update( PelsaniaContract.Events.CONTENT_URI, values, where, selectionArg );
        }
        else
        {
        	rowNumber = 0;
        }
        
        return rowNumber;		
	}

	
	/**
 	 * Update like flag
 	 * @param resolver content provider reference
     * @param eventId database identifier of the event (row). NOT the syncId to the cloud server.
     * @param like flag
     * @param likeCount like counter.
	 * @return the number of rows affected.
	 */
	public static int updateLike(ContentResolver resolver, long eventId, boolean like, long likeCount) 
	{
        ContentValues values = new ContentValues ();
    	
        // Marks the row dirty so readEventsWithDirtyActionFlag returns it; activeinfo_syncdate is
        // not touched here.
        values.put( "like", like ? 1 : 0 );
        values.put( "likecount", likeCount );
        values.put( "dirtyactions", true );
		values.put( "stat_update_date", new Date().getTime() );
		
        Uri eventUri = getUpdateEventUri( eventId, false );
        int rowNumber = resolver.update(eventUri, values, null, null );
        return rowNumber;		
	}
	
	
	/**
 	 * Update join flag
 	 * @param resolver content provider reference
     * @param eventId database identifier of the event (row). NOT the syncId to the cloud server.
     * @param join flag
     * @param joinCount join counter.
	 * @return the number of rows affected.
	 */
	public static int updateJoin(ContentResolver resolver, long eventId, boolean join, long joinCount) 
	{
        ContentValues values = new ContentValues ();
    	
        // Marks the row dirty so readEventsWithDirtyActionFlag returns it, just like updateLike.
        values.put( "joined", join ? 1 : 0 );
        values.put( "joincount", joinCount );
        values.put( "dirtyactions", true );
		values.put( "stat_update_date", new Date().getTime() );
		
        Uri eventUri = getUpdateEventUri(eventId, false);
        int rowNumber = resolver.update(eventUri, values, null, null );
        return rowNumber;		
	}


	/**
 	 * Get a cursor on dirty events - events needing a synchronization with external server.
	 * @param resolver content provider reference
	 * @param projection Columns that we want for dirty events.
	 * @return the cursor on dirty events.
	 */
	public static Cursor readEventsWithDirtyActionFlag(ContentResolver resolver, String[] projection) 
	{
        // Only rows whose dirtyactions equals 1 are returned; rows written with false or 0 are
        // excluded.
        String[] selectionArgs = new String[] { "1" };
        Builder builder = PelsaniaContract.Events.CONTENT_URI.buildUpon();
        Uri uri = builder.build();
        Cursor cursor = resolver.query(uri, projection, "dirtyactions=?", selectionArgs, null);
        return cursor;
	}
	
	
	/**
	 * Remove the flag that marks an event as "dirty" for all database events.
	 * @param resolver content provider reference
	 * @return the number of rows affected.
	 */
	public static int removeDirtyActionFlag(ContentResolver resolver) 
	{
        // Clears the mark on every dirty row, not only on the rows an earlier
        // readEventsWithDirtyActionFlag returned.
        String[] selectionArgs = new String[] { "1" };
        ContentValues values = new ContentValues();
        values.put( "dirtyactions" , "0" );
        Uri eventUri = getUpdateAllEventsUri(false);
        int rowNumber = resolver.update( eventUri, values, "dirtyactions=?", selectionArgs );
        return rowNumber;
	}
	
	
	/**
	 * Get a cursor on events that need a like/join refresh - events needing a synchronization with external server.
	 * @param resolver content provider reference
	 * @param projection Columns that we want for refresh-needing events.
	 * @param maxTimeLapseMs time max in millisecond before performing a new refresh
	 * @return the cursor on refresh-needing events.
	 */
	public static Cursor getEventsWhoNeedLikeJoinRefresh(ContentResolver resolver, String[] projection, long maxTimeLapseMs)
	{
		// at most 50 not yet ended events: never synchronized ones first,
		// then those whose last synchronization is the oldest
		Date date = new Date();
		long now = date.getTime();
		// With maxTimeLapseMs 3600000 and now T, a row qualifies when its last sync is before T
		// minus one hour, never happened, or lies after T.
		long maxLastSync = now - maxTimeLapseMs;
		
        // Argument order follows the placeholders: now for stopdate, then the stale limit, then
        // now again for the upper test.
        String[] selectionArgs = new String[] { 
                ""+now, 
                ""+maxLastSync, ""+now, };
        
        // ContentResolver.query has no limit argument, so the LIMIT travels inside the sort order
        // and takes effect only if the provider places the sort order at the end of its SQL.
        Cursor cursor = resolver.query( 
                PelsaniaContract.Events.CONTENT_URI, 
                projection, 
                "stopdate>? AND (activeinfo_syncdate ISNULL OR activeinfo_syncdate<? OR activeinfo_syncdate>?)", 
                selectionArgs, 
                "activeinfo_syncdate IS NULL, activeinfo_syncdate LIMIT 50" );
        return cursor;
	}

	
	/**
	 * Record that the user viewed the event detail.
	 * @param resolver content provider reference
     * @param eventId database identifier of the event (row). NOT the syncId to the cloud server.
	 * @return the number of rows affected.
	 */
	public static int setUserSawDetail(ContentResolver resolver, long eventId) 
	{
		// save the activity time
		Uri eventUri = getUpdateEventUri(eventId, false);
		ContentValues values = new ContentValues();
		// Current time in milliseconds since the epoch.
		values.put( "stat_event_saw_detail_date" , new GregorianCalendar().getTimeInMillis() );
		int rowNumber = resolver.update( eventUri, values, null, null );
		return rowNumber;
	}
	
	
	/** 
	 * gets the list of the last modified events (inserted or updated) that have not ended yet
	 * @param resolver content provider reference
	 * @param projection columns to return.
	 * @param maxResults max number of results 
	 * @return ordered (desc update_date) list of updated events
	 */
	public static Cursor readLastUpdatedEvents(ContentResolver resolver, String[] projection, long maxResults) {

		
		Date date = new Date();
		// Only events that have not stopped yet are returned.
		long now = date.getTime();
		    		
		// The limit is appended to the sort order text, so maxResults must be positive for the SQL
		// to stay meaningful.
		String sortOrder = "stat_update_date DESC, stat_update_date IS NULL LIMIT " + maxResults;
        String[] selectionArgs = new String[] { 
                ""+now};
        
        Cursor cursor = resolver.query( 
                PelsaniaContract.Events.CONTENT_URI, 
                projection, 
                "stopdate>?", 
                selectionArgs, 
                sortOrder );
        return cursor;
	}

	
	/**
	 * Flag an event as "saw".
	 * @param resolver content provider reference
     * @param eventId database identifier of the event (row). NOT the syncId to the cloud server.
	 * @return the number of rows affected.
	 */
	public static int updateSawEvent(ContentResolver resolver, long eventId) 
	{
		ContentValues values = new ContentValues();
		// Records the view time, overwriting any earlier one, and does not touch stat_update_date.
		values.put( "stat_event_saw_date", new Date().getTime() );
		Uri eventUri = getUpdateEventUri(eventId, false);
		int rowNumber = resolver.update( eventUri, values, null, null );
		return rowNumber;
	}
}
