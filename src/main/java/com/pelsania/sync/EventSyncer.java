/*
 * Synchronises cloud events into the local event store and, when enabled, the Android calendar.
 * syncAll first picks a full or incremental sync from the user's stored state and the server's
 * SyncState. It then pages events by revision number from getEvents until an empty page comes
 * back, handing each page to syncEventList, which queues per-event operations from syncEvent into
 * two batches and applies them. A full sync flags every local event for deletion first; events
 * seen during paging are unflagged, and the flagged remainder is deleted once the server has no
 * more events. clientUser carries the sync status and last synced revision across these calls and
 * is flushed at each checkpoint, while syncForJoinChange and updateEventDetail write single-event
 * changes directly without batches.
 */
package com.pelsania.sync;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.pelsania.cloud.pelsania.model.PelsaniaEvent;
import com.pelsania.cloud.pelsania.model.EventActiveInfo;
import com.pelsania.cloud.pelsania.model.SyncState;
import com.pelsania.common.log.Log;
import com.pelsania.services.api.CloudPelsaniaApi;
import com.pelsania.services.api.PelsaniaApi;
import com.pelsania.services.api.PelsaniaCloudException;
import com.pelsania.sync.batch.AndroidOperations;
import com.pelsania.sync.batch.CronoOperations;
import com.pelsania.sync.dbitems.AndroidDb;
import com.pelsania.sync.dbitems.EventDb;
import com.pelsania.sync.provider.PelsaniaContract.Users;
import com.pelsania.sync.user.ClientUser;
import com.google.api.client.util.DateTime;

/**
 * Static functions to synchronise cloud events with the local database and the Android calendar.
 *
 */
public class EventSyncer {

    public static final String TAG = "EventSyncer";



    /**
     * Returns early with no sync required when an incremental sync finds the stored revision equal
     * to the server's last revision; otherwise it runs the paging loop and returns the result
     * accumulated there. isFirstSync is only passed through to syncEvent.
     */
    public static final PelsaniaSyncResult syncAll(
            final Context context
            , final PelsaniaApi pelsaniaApi
            , final Account account
            , final ClientUser clientUser
            , final SyncState serverSyncState
            , final boolean isFirstSync )  {

        PelsaniaSyncResult syncResult = new PelsaniaSyncResult();

        // Determine the event sync status. A full sync is needed if:
        // - the server requests a full sync
        // - no sync status is stored for the user
        // - the last synced revision number is below the server's full sync revision number


        Users.SyncStatus eventSyncStatus = clientUser.getEventSyncStatus();

        // The three checks run in order, and each runs only while the status is not yet
        // FIRST_FULL_SYNC, so any one of them alone can force a full sync.
        if (eventSyncStatus != Users.SyncStatus.FIRST_FULL_SYNC ) {
            // A null flag from the server counts as false.
            Boolean needFullSync = serverSyncState.getNeedFullSync();
            if ( (needFullSync!=null) && (needFullSync) ) {
                eventSyncStatus = Users.SyncStatus.FIRST_FULL_SYNC;
            }
        }

        if (eventSyncStatus != Users.SyncStatus.FIRST_FULL_SYNC ) {
            // The stored string refines the value from getEventSyncStatus: null means nothing was
            // ever stored, so a full sync; any string other than the two full-sync names leaves
            // the earlier value unchanged.
            String userEventSyncStatus = clientUser.getEvent_SyncStatus();
            if (userEventSyncStatus == null) {
                eventSyncStatus = Users.SyncStatus.FIRST_FULL_SYNC;
            } else {
                // Check the string to set the enum status
                if ( userEventSyncStatus.equals(Users.SyncStatus.FIRST_FULL_SYNC.name())) {
                    eventSyncStatus = Users.SyncStatus.FIRST_FULL_SYNC;
                } else if ( userEventSyncStatus.equals(Users.SyncStatus.OTHER_FULL_SYNC.name())  ) {
                    eventSyncStatus = Users.SyncStatus.OTHER_FULL_SYNC;
                }
            }
        }

        if (eventSyncStatus != Users.SyncStatus.FIRST_FULL_SYNC ) {
            Long eventLastSyncRevNum = clientUser.getEvent_LastSync_RevNum();
            String eventFullSyncRevNum = serverSyncState.getEventFullSyncRevNum();
            if ( (eventLastSyncRevNum !=null) && (eventFullSyncRevNum !=null)) {
                // Example: last synced revision 40 and server full-sync revision "55" give 40 <
                // 55, forcing a full sync. A non-numeric string makes parseLong throw
                // NumberFormatException.
                if (eventLastSyncRevNum < Long.parseLong(eventFullSyncRevNum) ) {
                    eventSyncStatus = Users.SyncStatus.FIRST_FULL_SYNC;
                }
            }
        }

        // Only INCREMENTAL_SYNC can short-circuit; a stored OTHER_FULL_SYNC means a full sync was
        // started but never reached its empty page, so paging must continue.
        if (eventSyncStatus == Users.SyncStatus.INCREMENTAL_SYNC) {
            String eventLastRevNumStr = serverSyncState.getEventLastRevNum();
            Long eventLastRevNum = clientUser.getEvent_LastSync_RevNum();


            if ( (eventLastRevNumStr!=null) && (eventLastRevNum!=null) ) {
                // Example: server last revision "120" and stored 120 means nothing to fetch, so
                // the method returns before touching clientUser or the database.
                if ( Long.parseLong(eventLastRevNumStr) == eventLastRevNum.longValue() ) {
                    Log.i(TAG,"Events already synced to revision "+eventLastRevNumStr );
                    syncResult.setNoSyncRequired()  ;
                    return syncResult;
                }
            }

        }


        clientUser.setEvent_SyncStatus(eventSyncStatus.name());
        Log.i(TAG, "EVENT SYNC STATUS: "+eventSyncStatus.name() );
        ContentResolver cr = pelsaniaApi.getContentResolver(context);


        // FIRST_FULL_SYNC is consumed here and stored as OTHER_FULL_SYNC before any work, so a
        // later run after an interruption resumes paging instead of flagging events and deleting
        // the calendar again.
        if (eventSyncStatus == Users.SyncStatus.FIRST_FULL_SYNC) {
            eventSyncStatus = Users.SyncStatus.OTHER_FULL_SYNC;
            clientUser.setEvent_SyncStatus(eventSyncStatus.name());

            EventDb.flagAllEventsToBeDeleted(cr);
            if (pelsaniaApi.shouldSyncAndroidCalendar()) {
                AndroidDb.deleteCalendar(cr, account);
            }

            // Paging of a full sync starts from the server's relevant revision; if it is null the
            // stored revision is left as it was and only an error is logged.
            String relevantFullEventRevNum = serverSyncState.getEventRelevantRevNum();
            if (relevantFullEventRevNum != null) {
                clientUser.setEvent_LastSync_RevNum(Long.parseLong(relevantFullEventRevNum));
            } else {
                Log.e(TAG, "syncState.getEventRelevantRevNum() returned null!");
            }
            syncResult.setRequiresNotification();
        }
        // Persists the new status and starting revision before the first network request.
        clientUser.flush(cr);



        // fetch event lists until the server returns no more events
        boolean contUntilLastSync = false;
        // Each pass asks for events after the stored revision; syncEventList moves that revision
        // to the last event of the page, so the next pass fetches the following page. The loop
        // ends on an empty or null page, a failure result, or a PelsaniaCloudException.
        while (!contUntilLastSync) {

            Long eventLastRevNum = clientUser.getEvent_LastSync_RevNum();
            try {
                PelsaniaApi.PelsaniaList<PelsaniaEvent> result = pelsaniaApi.getEvents(eventLastRevNum);

                // An empty page marks the end: only now does a full sync delete the events still
                // flagged (not seen on any page) and switch to incremental. The stored revision
                // becomes the server's last revision, e.g. "130" gives 130, or 0 when it is null.
                if ((result == null) || result.isEmpty() ) {
                    if (eventSyncStatus != Users.SyncStatus.INCREMENTAL_SYNC) {
                        EventDb.deleteEventsWithFlagToBeDeleted(cr);
                        eventSyncStatus = Users.SyncStatus.INCREMENTAL_SYNC;
                        clientUser.setEvent_SyncStatus(eventSyncStatus.name());
                    }
                    String syncStateRevNumStr = serverSyncState.getEventLastRevNum();
                    clientUser.setEvent_LastSync_RevNum(
                            (syncStateRevNumStr != null) ? Long.parseLong(syncStateRevNumStr) : 0L);
                    clientUser.flush(cr);
                    contUntilLastSync = true;
                    Log.i(TAG,"All Events Synced" );
                    syncResult.setSyncSuccessful();

                } else {
                    syncEventList(context, pelsaniaApi, account, clientUser, eventSyncStatus, result, syncResult, isFirstSync);
                    // syncEventList has already applied the queued work and saved the revision
                    // before returning a failure, so stopping here loses nothing already
                    // processed.
                    if (syncResult.failure()) {
                        break;
                    }
                }

            } catch (PelsaniaCloudException e) {
                e.printStackTrace();
                // The stored revision still points at the last completed page, so the next run
                // resumes fetching from there.
                syncResult.setSyncError(e);
                syncResult.addErrorMessage("EventSyncer.syncAll Cannot get EventList "+e.toString());
                break;
            }
        }
        return syncResult;

    }

    /**
     * Builds one batch for the local event store and one for the Android calendar, fills them
     * through syncEvent in list order, then applies both and stores the revision of the last event
     * in the list. The initial -1 could only be stored for an empty list, which syncAll never
     * passes.
     */
    private static final void syncEventList(
            final Context context
            , final PelsaniaApi pelsaniaApi
            , final Account account
            , final ClientUser clientUser
            , final Users.SyncStatus syncStatus
            , final PelsaniaApi.PelsaniaList<PelsaniaEvent> result
            , final PelsaniaSyncResult syncResult
            , final boolean isFirstSync
    )  {

        ContentResolver cr = pelsaniaApi.getContentResolver(context);
        CronoOperations cronoOperations = new CronoOperations();
        AndroidOperations androidOperations = new AndroidOperations();

        long localEventRevNum = -1;
        int nbEventSynced = 0;
        for (PelsaniaEvent event : result.list) {
            EventSyncer.syncEvent(  context
                    , pelsaniaApi
                    , account
                    , clientUser
                    , syncStatus
                    , event
                    , syncResult
                    , isFirstSync
                    , cronoOperations
                    , androidOperations
            );

            // The revision is taken even for events syncEvent skipped for a missing id, title or
            // date, so skipped events still advance the stored revision. A null revision string
            // makes parseLong throw.
            localEventRevNum = Long.parseLong(event.getRevNum());

            // On failure the batches queued so far, including the current event, are applied and
            // that event's revision is stored, so the next fetch starts after it.
            if (!syncResult.failure()) {
                nbEventSynced++;
            } else {
                // apply what has been queued so far and stop
                cronoOperations.applyBatch(cr);
                androidOperations.applyBatch(cr);
                clientUser.setEvent_LastSync_RevNum(localEventRevNum);
                clientUser.flush(cr);
                return;
            }
        }
        // apply the operations
        Log.i(TAG, "Batching " + nbEventSynced + " events");
        // The local batch is applied before the Android batch.
        cronoOperations.applyBatch(cr);
        androidOperations.applyBatch(cr);
        clientUser.setEvent_LastSync_RevNum(localEventRevNum);
        clientUser.flush(cr);

    }


    /**
     * Queues the database and Android calendar operations for one cloud event.
     * @param context
     * @param syncStatus
     * @param cloudEvent
     * @param isFirstSync
     */
    private static final void syncEvent(
            final Context context
            , final PelsaniaApi pelsaniaApi
            , final Account account
            , final ClientUser clientUser
            , final Users.SyncStatus syncStatus
            , final PelsaniaEvent cloudEvent
            , final PelsaniaSyncResult syncResult
            , final boolean isFirstSync
            , final CronoOperations cronoOperations
            , final AndroidOperations androidOperations

    ) {
        // skip events without id, title, start date or end date
        String syncId = cloudEvent.getId();
        // Skipped events queue nothing and leave syncResult unchanged, so syncEventList still
        // counts them as synced.
        if ((syncId == null) || (syncId.isEmpty())) {

            Log.w(TAG, "Sync cancelled: No Id");
            return;
        }

        String title = cloudEvent.getTitle();
        // Only a null title is rejected; an empty title is synced.
        if (title == null) {
            Log.w(TAG, "Sync cancelled for event " + syncId + ": No Title");
            return;
        }

        DateTime startDate = cloudEvent.getStartDate();
        if (startDate == null) {
            Log.w(TAG, "Sync cancelled for event " + syncId + ": No StartDate: " + title);
            return;
        }

        DateTime stopDate = cloudEvent.getEndDate();
        if (stopDate == null) {
            Log.w(TAG, "Sync cancelled for event " + syncId + ": No EndDate: " + title);
            return;
        }


        // A null deleted flag means the event is live.
        boolean cloudEventDeleted = (cloudEvent.getDeleted() == null) ? false : cloudEvent.getDeleted();

        ContentResolver cr = pelsaniaApi.getContentResolver(context);

        boolean like = false;
        boolean joined = false;
        Cursor databaseCursor = null;
        // On a first sync no lookup is made, so every live event is queued as an insert, deleted
        // events are ignored, and no Android deletes are queued.
        if (!isFirstSync) {
            databaseCursor = EventDb.readEvent(cr, null, syncId);  // find the event in the  database
        }
        // The cursor may hold several rows with this sync id; the first is treated as the event
        // and the rest are deleted further down.
        if ((databaseCursor != null) && (databaseCursor.moveToFirst())) {
            // event has been found

            if ( cloudEventDeleted ) {
                // --- DELETE CalendarEvent from Local database ---
                ContentProviderOperation cpo = EventDb.createDeleteEventOperation(databaseCursor, false);
                cronoOperations.addOperation(cpo);
                syncResult.setRequiresNotification();
                syncResult.getStat().events.local.numDeletes++;
            }
            else {
                // During a full sync a matched event is unflagged so the end-of-paging delete
                // keeps it; this happens even when the revision matches and no update is queued.
                if ( syncStatus != Users.SyncStatus.INCREMENTAL_SYNC) {
                    // keep this event from being deleted at the end of the full sync
                    Long eventId = SyncTools.getLong(databaseCursor, "_id");
                    ContentProviderOperation cpo = EventDb.createUnflagEventToBeDeletedOperation(eventId);
                    cronoOperations.addOperation(cpo);
                }

                Long databaseEventRevNum = SyncTools.getLong(databaseCursor, "revnum");

                // Example: stored revnum 7 and cloud "7" means no update; a null stored revnum
                // always updates. The Long is unboxed, so values are compared, not references.
                boolean revNumMatch = ( (databaseEventRevNum != null) && (databaseEventRevNum == Long.parseLong(cloudEvent.getRevNum())));

                if (!revNumMatch) {
                    // --- UPDATE CalendarEvent from Local database ---


                    ContentProviderOperation cpo = EventDb.createUpdateEventOperation(cloudEvent, databaseCursor, syncId, false);
                    cronoOperations.addOperation(cpo);

                    SyncTools.getBooleanValue(databaseCursor, "like", like);
                    SyncTools.getBooleanValue(databaseCursor, "joined", joined);
                    // Notification and the update count change only when the revision differs.
                    syncResult.setRequiresNotification();
                    syncResult.getStat().events.local.numUpdates++;
                }
            }

        } else {
            // event NOT FOUND in Database --> Insert in Database
            if (!cloudEventDeleted) {
                // --- INSERT CalendarEvent in Local database ---
                ContentProviderOperation cpo = EventDb.createInsertEventOperation(cloudEvent, false);
                cronoOperations.addOperation(cpo);
                syncResult.setRequiresNotification();
                syncResult.getStat().events.local.numInserts++;
            }
        }

        // dealing with Android Calendar
        if ( (!isFirstSync) && (pelsaniaApi.shouldSyncAndroidCalendar())  ) {
            // Remove the Android Event if the CalendarEvent was deleted
            if (cloudEventDeleted) {
                // The Android delete is queued by sync id whether or not a local row was found.
                // Inserts and updates into the Android calendar are made only by syncForJoinChange
                // in this class.
                ContentProviderOperation cpo = AndroidDb.createDeleteEventOperation(account, syncId);
                androidOperations.addOperation(cpo);
            }
        }

        // The cursor is still on its first row, so moveToNext visits rows two onward; for an empty
        // cursor it returns false and nothing is deleted. Closing here covers both branches above.
        if (databaseCursor != null) {
            // remove duplicate database rows with the same sync id
            while (databaseCursor.moveToNext()) {
                ContentProviderOperation cpo = EventDb.createDeleteEventOperation(databaseCursor, false);
                cronoOperations.addOperation(cpo);
            }
            databaseCursor.close();
        }



    }




    /**
     * Synchronise database With AndroidCalendar concerning joined events.
     *
     * Updates the join state in the database, then inserts or updates the event in the Android calendar
     * if joined, or removes it otherwise.
     * @param context
     * @param eventId
     * @param syncId
     * @param joined
     * @param numberJoins
     */
    public static final void syncForJoinChange(
            final Context context
            , final PelsaniaApi pelsaniaApi
            , final Account account
            , final long eventId
            , final String syncId
            , final boolean joined
            , final long numberJoins ) {
        // Unlike the batched sync path, every change here is written to the content resolver
        // immediately.
        ContentResolver cr  = pelsaniaApi.getContentResolver(context);

        // update change in database (join + join counts)
        EventDb.updateJoin(cr, eventId, joined, numberJoins);

        // When joined, the local row is copied into the Android calendar: the first matching
        // Android event is updated and the others are deleted by _id; if none exists, the calendar
        // is looked up or created and the event inserted. When not joined, the Android event is
        // deleted by sync id.
        if (joined) {
            Cursor databaseCursor = EventDb.readEvent(cr, null, syncId);
            if ((databaseCursor != null) && (databaseCursor.moveToFirst())) {
                Cursor androidCursor = AndroidDb.readEvent(cr, syncId);
                if ((androidCursor != null) && (androidCursor.moveToFirst())) {
                    AndroidDb.updateEvent(cr, databaseCursor, androidCursor);

                    // Remove all the other events with the same sync id
                    while (androidCursor.moveToNext())  {
                        Log.w(TAG,"syncForJoinChange removed duplicate events for syncId "+syncId);
                        long androidEventId = SyncTools.getLong(androidCursor, "_id");
                        AndroidDb.deleteEvent(cr, account, androidEventId);
                    }


                } else {
                    long calendarId = AndroidDb.getOrCreateCalendarId(context, cr, account);
                    AndroidDb.insertEvent(cr, account, databaseCursor, calendarId);
                }
                if (androidCursor != null) {
                    androidCursor.close();
                }
            } else {
                // The join state and count were already written by updateJoin; only the Android
                // calendar is left untouched.
                Log.w(TAG, "syncForJoinChange can't find event " + syncId+ " in database");
            }

            if (databaseCursor != null){
                databaseCursor.close();
            }
        } else {
            AndroidDb.deleteEvent(cr, account, syncId);
        }
    }


    /**
     *
     * @param context
     * @param pelsaniaApi
     * @param syncId
     * @return true if the event has been updated
     */
    public static boolean updateEventDetail(final Context context ,final CloudPelsaniaApi pelsaniaApi,final String syncId) {

        // Returns true if the row update changed any rows or the like and join counts changed; it
        // stays false when the server returns no event or the event has no local row.
        ContentResolver cr  = pelsaniaApi.getContentResolver(context);
        boolean updated = false;
        try {
            // A PelsaniaCloudException from either request is caught; the result then reflects
            // only changes made before it.
            PelsaniaEvent cloudEvent = pelsaniaApi.getEvent(syncId);  // get the event detail
            if (cloudEvent != null) {
                Cursor databaseCursor = EventDb.readEvent(cr, null, syncId);  // find the event in the  database
                if ((databaseCursor != null) && (databaseCursor.moveToFirst())) { // update if exists in database
                    int updateCount = EventDb.updateEvent(cr, cloudEvent, databaseCursor, syncId, false);
                    // Results are OR-ed, so any one change makes the result true; e.g. updateCount
                    // 0 followed by changed counts still returns true.
                    updated |= updateCount>0;
                    EventActiveInfo cloudEventActiveInfo = pelsaniaApi.getEventActiveInfo(syncId);
                    if (cloudEventActiveInfo != null) {
                        updated |= EventActionSyncer.updateLikeJoinCounts(context,cr,databaseCursor,cloudEventActiveInfo);
                    }
                }
                if (databaseCursor != null) {
                    databaseCursor.close();
                }
            }

        } catch (PelsaniaCloudException e) {
            e.printStackTrace();
        }
        return updated;
    }
}
