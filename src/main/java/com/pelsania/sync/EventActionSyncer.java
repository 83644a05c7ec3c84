package com.pelsania.sync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.pelsania.cloud.pelsania.model.EventAction;
import com.pelsania.cloud.pelsania.model.EventActiveInfo;
import com.pelsania.cloud.pelsania.model.SyncState;
import com.pelsania.common.log.Log;
import com.pelsania.services.api.PelsaniaApi;
import com.pelsania.services.api.PelsaniaApi.PelsaniaList;
import com.pelsania.services.api.PelsaniaCloudException;
import com.pelsania.sync.dbitems.EventDb;
import com.pelsania.sync.provider.PelsaniaContract.Users.SyncStatus;
import com.pelsania.sync.user.ClientUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class EventActionSyncer {

    /**
     * Log tag for this class.
     */
    public static final String TAG = "EventActionSyncer";

    /**
     *  Determine if a full sync of Event Actions is needed.
     *  Then get the action lists from the last synced revnum,
     *  and call syncEventActionList() for each of them.
     */
    public final static PelsaniaSyncResult syncAll(final Context context,
                                                   final PelsaniaApi api,
                                                   final Account account,
                                                   final ClientUser clientUser,
                                                   final SyncState serverSyncState) {

        // One result object collects the state and errors of the whole run.
        PelsaniaSyncResult syncResult = new PelsaniaSyncResult();

        /** Determine if we need a full sync of EventAction **/
        SyncStatus syncStatus = clientUser.getEventActionSyncStatus();
        // The sync mode is settled in three steps, each able only to escalate to FIRST_FULL_SYNC:
        // the server's needFullSync flag, then the status stored on the user, then a stored revnum
        // older than the server's full-sync revnum.
        if (syncStatus != SyncStatus.FIRST_FULL_SYNC) {
            if (serverSyncState.getNeedFullSync() != null
                    && serverSyncState.getNeedFullSync()) {
                syncStatus = SyncStatus.FIRST_FULL_SYNC;
            }
        }
        if (syncStatus != SyncStatus.FIRST_FULL_SYNC) {
            String eventActionSyncStatus = clientUser.getEventAction_SyncStatus();
            if (eventActionSyncStatus == null) {
                syncStatus = SyncStatus.FIRST_FULL_SYNC;
            } else if (eventActionSyncStatus.equals(SyncStatus.FIRST_FULL_SYNC.name())) {
                syncStatus = SyncStatus.FIRST_FULL_SYNC;
            } else if (eventActionSyncStatus.equals(SyncStatus.OTHER_FULL_SYNC.name())) {
                syncStatus = SyncStatus.OTHER_FULL_SYNC;
            }
        }
        if (syncStatus != SyncStatus.FIRST_FULL_SYNC) {
            Long clientLastSyncRevNum = clientUser.getEventAction_LastSync_RevNum();
            String serverEventActionFullSyncRevNum = serverSyncState.getEventActionFullSyncRevNum();
            // If the client last synced revnum 40 and the server's full-sync revnum is 50, local
            // data predates the server's reset and everything is fetched again. Long.parseLong
            // throws NumberFormatException on a non-numeric server value.
            if (clientLastSyncRevNum != null
                    && serverEventActionFullSyncRevNum != null
                    && clientLastSyncRevNum < Long.parseLong(serverEventActionFullSyncRevNum)) {
                syncStatus = SyncStatus.FIRST_FULL_SYNC;
            }
        }

        if (syncStatus == SyncStatus.INCREMENTAL_SYNC) {
            // If last RevNum is the same than last revnum synced, do not check further
            String serverLastRevNum = serverSyncState.getEventActionLastRevNum();
            Long clientLastRevNum = clientUser.getEventAction_LastSync_RevNum();
            if (serverLastRevNum != null
                    && clientLastRevNum != null
                    && Long.parseLong(serverLastRevNum) == clientLastRevNum) {
                syncResult.setNoSyncRequired();
                return syncResult;
            }
        }

        // Set the local sync status in User record
        clientUser.setEventAction_SyncStatus(syncStatus.name());

        // Fetched only after the early return, since a run with no new revnum never touches the
        // database.
        ContentResolver cr = api.getContentResolver(context);

        /** Fresh Start **/
        if (syncStatus == SyncStatus.FIRST_FULL_SYNC) {
            // Reset database
            EventDb.clearAllEventActionData(cr);
            // Once local data is cleared, the stored status becomes INCREMENTAL_SYNC before the
            // flush below, so a later run does not clear the data again.
            syncStatus = SyncStatus.INCREMENTAL_SYNC;
            clientUser.setEventAction_SyncStatus(syncStatus.name());
            syncResult.setRequiresNotification();
        }

        // Write all status in DB, prior to start
        clientUser.flush(cr);

        /** Loop through EventAction revnum by revnum **/
        boolean finish = false;
        // Each pass asks the server for actions after the stored revnum, and only
        // syncEventActionList moves that revnum forward. The loop ends only on an empty or null
        // page, on a failure, or on a PelsaniaCloudException.
        while (true) {
            Long lastSync_revNum = clientUser.getEventAction_LastSync_RevNum();
            if (lastSync_revNum == null) {
                // A null revnum means nothing was synced yet, so the request starts from revnum 0.
                lastSync_revNum = 0L;
            }
            try {
                PelsaniaList<EventAction> cronoList = api.getEventActions(lastSync_revNum);
                if (cronoList == null || cronoList.isEmpty()) {
                    String serverLastRevNum = serverSyncState.getEventActionLastRevNum();
                    // An empty page means the client has caught up, so the server's last revnum is
                    // stored (0 when absent). The next syncAll then finds equal revnums at the
                    // incremental check and stops early.
                    clientUser.setEventAction_LastSync_RevNum(serverLastRevNum != null ? Long.parseLong(serverLastRevNum) : 0L);
                    clientUser.flush(cr);
                    finish = true; // no more sync required
                } else {
                    // On failure the result is returned at once, so no later page is requested.
                    syncEventActionList(context, api, account, clientUser, syncStatus, cronoList, syncResult);
                    if (syncResult.failure()) {
                        return syncResult;
                    }
                }
                if (finish == true) {
                    break;
                }
            } catch (PelsaniaCloudException e) {
                e.printStackTrace();
                syncResult.setSyncError(e);
                syncResult.addErrorMessage("EventActionSyncer.syncAll Cannot get ActionList" + e.toString());
                return syncResult;
            }
        }

        Log.i(TAG, "All EventAction Synced");
        syncResult.setSyncSuccessful();
        return syncResult;
    }

    /**
     * Ask the API for an EventActiveInfo for this list of events.
     * Then, for each event action, do a local sync.
     *
     * After the loop, the User Revnum is updated with the last processed action revnum
     */
    private final static void syncEventActionList(final Context context,
                                                  final PelsaniaApi pelsaniaApi,
                                                  final Account account,
                                                  final ClientUser clientUser,
                                                  final SyncStatus syncStatus,
                                                  final PelsaniaList<EventAction> cronoList,
                                                  final PelsaniaSyncResult syncResult) {

        // Holds the actions of one page; ActiveInfo entries are matched back to them by event id.
        final List<EventAction> cloudEventActions = cronoList.list;

        ContentResolver cr = pelsaniaApi.getContentResolver(context);

        // Request ActiveInfoAll for these events
        List<EventActiveInfo> activeInfoList;
        ArrayList<String> eventIdList = new ArrayList<String>(cloudEventActions.size());
        {
            for (EventAction eventAction : cloudEventActions) {
                String eventId = eventAction.getEventId();
                // Actions without an event id are left out of the ActiveInfoAll request.
                if (eventId == null || eventId.isEmpty()) {
                    // Possible? Move on
                } else {
                    eventIdList.add(eventAction.getEventId());
                }
            }

            // Do not request if the list is empty...
        if (! eventIdList.isEmpty()) {
            try {
                activeInfoList = pelsaniaApi.getEventActiveInfoAll(eventIdList);
            } catch (PelsaniaCloudException e) {
                e.printStackTrace();
                syncResult.setSyncError(e);
                syncResult.addErrorMessage("EventActionSyncer.syncEventActionList Cannot get ActiveInfoAll" + e.toString());
                return;
            }
        } else {
            // With no usable event id there is nothing to ask; the page is passed over below.
            activeInfoList = null;
        }
    }

        if (activeInfoList == null || activeInfoList.isEmpty()) {
            // Nothing to sync in this page: the stored revnum moves past it, so the next request
            // goes on from there.
            clientUser.setEventAction_LastSync_RevNum(Long.parseLong(cloudEventActions.get(cloudEventActions.size() - 1).getRevNum()));
            clientUser.flush(cr);
            return;
        }

        // Sync each event with data received
        long latestRevNum = -1;
        for (EventActiveInfo activeInfo : activeInfoList) {
            String eventId = activeInfo.getEventId();
            final EventAction eventAction = getEventAction(cloudEventActions, eventId);
            syncEventActiveInfo(context, pelsaniaApi, account, clientUser, syncStatus, eventAction, activeInfo, syncResult);
            // latestRevNum ends as the largest revnum of the entries processed, whatever the
            // response order: if actions come back with revnums 12, 15, 14, the stored value is 15.
            // It is set before the failure check, so an entry whose sync failed still moves the
            // stored revnum.
            long actionRevNum = Long.parseLong(eventAction.getRevNum());
            latestRevNum = Math.max(latestRevNum, actionRevNum);
            if (syncResult.failure() == true) {
                break;
            }
        }

        // Set new RevNum
        clientUser.setEventAction_LastSync_RevNum(latestRevNum);
        clientUser.flush(cr);
    }

    /**
     * Get EventAction which matches this event ID
     */
    private static EventAction getEventAction(List<EventAction> cloudEventActions, String eventId) {
        for (EventAction eventAction : cloudEventActions) {
            String otherEventId = eventAction.getEventId();
            // Returns the first action with this event id, or null when none matches.
            if (eventId.equals(otherEventId)) {
                return eventAction;
            }
        }
        return null;
    }

    /**
     * This method will verify if our local data is the same as this cloudAction.
     * If not use the cloudData for local sync.
     */
    private final static void syncEventActiveInfo(final Context context,
                                                  final PelsaniaApi pelsaniaApi,
                                                  final Account account,
                                                  final ClientUser clientUser,
                                                  final SyncStatus syncStatus,
                                                  final EventAction cloudEventAction,
                                                  final EventActiveInfo cloudActiveInfo,
                                                  final PelsaniaSyncResult syncResult) {

        // The event id is the local sync id used to find the row.
        String syncId = cloudEventAction.getEventId();
        if (syncId == null || syncId.isEmpty()) {
            Log.w(TAG, "Sync cancelled: No Id");
            return;
        }

        // Can this even happen that there's no type ?
        String type = cloudEventAction.getType();
        if (type == null) {
            Log.w(TAG, "EventAction Sync cancelled for event " + syncId + ": No Type");
            return;
        }

        ContentResolver cr = pelsaniaApi.getContentResolver(context);
        String[] projection = {
                "_id",
                "syncid",
                "activeinfo_revnum",
                "like",
                "joined",
                "likecount",
                "joincount",
                "dirtyactions",
        };
        // The projection includes dirtyactions so local like and join can be kept over the cloud.
        Cursor cursor = EventDb.readEvent(cr, projection, syncId);
        if (cursor != null && cursor.moveToFirst()) {
            Long localRevNum = SyncTools.getLong(cursor, "activeinfo_revnum");
            Long cloudRevNum = cloudEventAction.getRevNum() == null ? null : Long.valueOf(cloudEventAction.getRevNum());
            // Equal revnums mean this event's actions were already applied, so no write is made.
            if (localRevNum != null && cloudRevNum != null && localRevNum.longValue() == cloudRevNum.longValue()) {
                syncResult.setNoSyncRequired();
                cursor.close();
            } else {
                Long newJoinCount = cloudActiveInfo.getJoinCount();
                Long newLikeCount = cloudActiveInfo.getLikeCount();
                boolean newLike = SyncTools.getBooleanValue(cloudActiveInfo.getLike(), false);
                boolean newJoin = SyncTools.getBooleanValue(cloudActiveInfo.getJoin(), false);

                // If dirty actions is set, local should have priority over cloud
                boolean dirtyActions = SyncTools.getBooleanValue(cursor, "dirtyactions", false);
                // With dirty actions, only the cloud's counts are taken: the user's own like and
                // join flags and the dirty mark are left for sendDirtyLikeJoinIfNeeded to send.
                if (dirtyActions) {
                    EventDb.updateLikeJoinCounts(cr, syncId, newLikeCount, newJoinCount);
                    cursor.close();
                    return;
                }

                // Update like and join status
                Long id = SyncTools.getLong(cursor, "_id");
                if (id == null) {
                    Log.w(TAG, "Event has no _ID !! " + syncId);
                    cursor.close();
                    return;
                }
                EventDb.updateLikeJoin(cr, id, newLike, newLikeCount, newJoin, newJoinCount);
                cursor.close();
            }
        } else {
            // Events with no local row are skipped; this method only updates existing events and
            // never inserts.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Read each EVENT with DIRTY_ACTIONS=TRUE
     * Send their data (like & join) to the API
     */
    public final static PelsaniaSyncResult sendDirtyLikeJoinIfNeeded(final Context context,
                                                                     final PelsaniaApi pelsaniaApi,
                                                                     final ClientUser clientUser) {

        PelsaniaSyncResult syncResult = new PelsaniaSyncResult();

        // Only events flagged with dirty actions are read here.
        ContentResolver cr = pelsaniaApi.getContentResolver(context);
        String[] projection = {
                "_id",
                "syncid",
                "activeinfo_revnum",
                "like",
                "joined",
        };
        Cursor cursor = EventDb.readEventsWithDirtyActionFlag(cr, projection);
        int eventProcessed = 0;
        if (cursor != null) {

            /** Loop through actions which need to be performed **/
            while (cursor.moveToNext()) {
                String syncId = SyncTools.getString(cursor, "syncid");
                // A missing revnum is sent as "0".
                Long rev = SyncTools.getLongValue(cursor, "activeinfo_revnum", 0L);
                boolean like = SyncTools.getBooleanValue(cursor, "like", false);
                boolean join = SyncTools.getBooleanValue(cursor, "joined", false);
                try {
                    {
                        EventAction putEventAction = new EventAction();
                        putEventAction.setEventId(syncId);
                        putEventAction.setOn(like);
                        putEventAction.setRevNum(rev.toString()); // revNum is a String
                        putEventAction.setType("like");
                        // Two calls go out per event, like first and then join, both carrying the
                        // same revnum.
                        pelsaniaApi.putEventAction(putEventAction);
                    }
                    {
                        EventAction putEventAction = new EventAction();
                        putEventAction.setEventId(syncId);
                        putEventAction.setOn(join);
                        putEventAction.setRevNum(rev.toString()); // revNum is a String
                        putEventAction.setType("join");
                        pelsaniaApi.putEventAction(putEventAction);
                    }
                    eventProcessed ++;
                } catch (PelsaniaCloudException e) {
                    e.printStackTrace();
                    syncResult.setSyncError(e);
                    syncResult.addErrorMessage("EventActionSyncer.sendDirtyLikeJoinIfNeeded Cannot update Like/Join " + e.toString());
                    cursor.close();
                    return syncResult;
                }
            }

            // Only reset flag if successful
            EventDb.removeDirtyActionFlag(cr);

            cursor.close();
            syncResult.setSyncSuccessful();
        } else {
            syncResult.setNoSyncRequired();
        }
        Log.i(TAG, eventProcessed + " like/join updated");
        return syncResult;
    }

    /**
     * Get the events which have not been updated during the last 60 seconds
     * Call an API with the full list, and get back an events list.
     * For each event returned, cross check the DB value with the new one
     * and if not the same, update!
     */
    public static void syncLikeJoinFromCloudIfNeeded(final Context context,
                                                     final PelsaniaApi pelsaniaApi,
                                                     final ClientUser clientUser) {

        ContentResolver cr = pelsaniaApi.getContentResolver(context);
        String[] projection = {
                "syncid",
        };
        // 60 * 1000L is 60000 ms, the window passed to the refresh query.
        Cursor eventsIdCursor = EventDb.getEventsWhoNeedLikeJoinRefresh(cr, projection, 60 * 1000L /* in last 60 seconds */);
        if (eventsIdCursor != null) {
            // Sync ids of events due for a refresh, sent together in one ActiveInfoAll request.
            Vector<String> eventSyncIdVectorList = new Vector<String>();
            while (eventsIdCursor.moveToNext()) {
                String id = SyncTools.getString(eventsIdCursor, "syncid");
                eventSyncIdVectorList.add(id);
            }
            eventsIdCursor.close();
            eventsIdCursor = null;

            // No event to refresh
            if (eventSyncIdVectorList.isEmpty()) {
                // Nothing is due, so no network call is made.
                return;
            }
            long utc_now = (new Date()).getTime();

            // Get the current number of like and join. Keep local in-memory for comparison later
            String[] localProjection = {
                    "syncid",
                    "likecount",
                    "joincount",
            };
            // Local counts for events in the range from now to Long.MAX_VALUE are cached here, so
            // the cloud values can be compared without one query per event.
            eventsIdCursor = EventDb.readInsideRangeEvents(cr, localProjection, utc_now, Long.MAX_VALUE);
            ArrayList<EventResult> eventResultList = new ArrayList<EventResult>();
            if (eventsIdCursor != null) {

                // Build the list so we can retrieve info from events we already know
                while (eventsIdCursor.moveToNext()) {
                    EventResult eventResult = new EventResult();
                    eventResult.mSyncId = SyncTools.getString(eventsIdCursor, "syncid");
                    eventResult.mLikeCount = SyncTools.getLongValue(eventsIdCursor, "likecount", 0L);
                    eventResult.mJoinCount = SyncTools.getLongValue(eventsIdCursor, "joincount", 0L);
                    eventResultList.add(eventResult);
                }
                eventsIdCursor.close();
                eventsIdCursor = null;
            }

            List<EventActiveInfo> retrievedResultList;
            try {
                retrievedResultList = pelsaniaApi.getEventActiveInfoAll(eventSyncIdVectorList);
            } catch (PelsaniaCloudException e) {
                // Errors here are not reported to the caller; the refresh is simply skipped until
                // the next call.
                e.printStackTrace();
                // Silently
                return;
            }

            if (retrievedResultList != null) {
                for (EventActiveInfo eventActiveInfo : retrievedResultList) {

                    // Verify if need to update with this info...
                    boolean requiresUpdate = true;
                    for (EventResult eventResult : eventResultList) {
                        if (eventResult.mSyncId.equals(eventActiveInfo.getEventId())) {
                            // Counts match when both are zero, with a null cloud count taken as
                            // zero, or when both hold the same positive value. Like and join must
                            // both match to skip the write.
                            boolean bothLikeZero = (eventResult.mLikeCount == 0) && (eventActiveInfo.getLikeCount() == null || eventActiveInfo.getLikeCount().longValue() == 0L);
                            boolean matchingLike = eventResult.mLikeCount > 0 && eventResult.mLikeCount == SyncTools.getLongValue(eventActiveInfo.getLikeCount(), 0L);
                            boolean bothJoinZero = (eventResult.mJoinCount == 0) && (eventActiveInfo.getJoinCount() == null || eventActiveInfo.getJoinCount().longValue() == 0L);
                            boolean matchingJoin = eventResult.mJoinCount > 0 && eventResult.mJoinCount == SyncTools.getLongValue(eventActiveInfo.getJoinCount(), 0L);
                            if ((bothLikeZero || matchingLike)
                                    && (bothJoinZero || matchingJoin)) {
                                // Local data is the same as the API result, no need to update
                                requiresUpdate = false;
                            }
                            // Only the first local entry with this sync id is compared.
                            break;
                        }
                    }

                    // An event with no cached local entry is always written.
                    if (requiresUpdate) {
                        updateLikeJoinCounts(cr, eventActiveInfo);
                    }
                }
            }
        }
    }

    /**
     * Update a single event
     */
    private static void updateLikeJoinCounts(ContentResolver cr, EventActiveInfo eventActiveInfo) {
        // A null cloud count is taken as zero.
        long newLikeCount = SyncTools.getLongValue(eventActiveInfo.getLikeCount(), 0L);
        long newJoinCount = SyncTools.getLongValue(eventActiveInfo.getJoinCount(), 0L);
        String syncId = eventActiveInfo.getEventId();
        EventDb.updateLikeJoinCounts(cr, syncId, newLikeCount, newJoinCount);
    }

    /**
     * Update eventActiveInfo info in EventsProvider (Update LikeCount, JoinCount)
     */
    public static boolean updateLikeJoinCounts(Context context,
                                               ContentResolver cr,
                                               Cursor eventCursor,
                                               EventActiveInfo eventActiveInfo) {

        long newLikeCount = SyncTools.getLongValue(eventActiveInfo.getLikeCount(), 0L);
        long newJoinCount = SyncTools.getLongValue(eventActiveInfo.getJoinCount(), 0L);
        String syncId = eventActiveInfo.getEventId();

        int eventsUpdated = EventDb.updateLikeJoinCounts(cr, syncId, newLikeCount, newJoinCount, eventCursor);
        // Returns true when at least one row was updated.
        if (eventsUpdated > 0) {
            Log.i(TAG, "Updated likeCount=" + newLikeCount + " and joinCount=" + newJoinCount + " for event " + syncId);
            return true;
        }
        return false;
    }

    /**
     * Utility private class to retain all the data from retrieved event.
     */
    private static class EventResult {
        /**
         * Counts hold 0 when the column is null, which the zero-match test above relies on.
         */
        String mSyncId;
        long mLikeCount;
        long mJoinCount;
    }
}
