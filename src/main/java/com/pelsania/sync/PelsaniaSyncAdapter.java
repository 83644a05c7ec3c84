/*
 * Runs the app's data sync for an account, both when the Android sync framework calls
 * onPerformSync and through static entry points called directly. Each static entry point builds a
 * CloudPelsaniaApi for the account and holds the class-level lock, so one sync or direct cloud
 * update runs at a time in the process. A full sync fetches the server's SyncState, stores its
 * version on the local user, then runs the user, category, event and event-action syncers in
 * order, merging their results into one PelsaniaSyncResult. onPerformSync turns failures into
 * framework error counts and may start a recoverable-auth screen.
 */
package com.pelsania.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.pelsania.cloud.pelsania.Pelsania;
import com.pelsania.cloud.pelsania.model.SyncState;
import com.pelsania.common.log.Log;
import com.pelsania.common.utils.AccountUtils;
import com.pelsania.services.api.CloudPelsaniaApi;
import com.pelsania.services.api.PelsaniaApi;
import com.pelsania.services.api.PelsaniaCloudException;
import com.pelsania.services.utils.PelsaniaApiUtils;
import com.pelsania.sync.dbitems.UserDb;
import com.pelsania.sync.provider.PelsaniaContract;
import com.pelsania.sync.user.ClientUser;

import java.util.List;

/**
 * Define a Sync Adapter for the Pelsania App.
 */
public class PelsaniaSyncAdapter extends AbstractThreadedSyncAdapter {
    public static final String TAG = "PelsaniaSyncAdapter";

    private static int DEBUG_LOOP_TEST = 0;

    private ContentResolver mContentResolver;

    /**
     * Constructor for the PelsaniaSyncAdapter.
     *
     * @param context     The application context
     */
    public PelsaniaSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        mContentResolver = context.getContentResolver();

        Log.i(TAG, "construct: " + mContentResolver);
    }


    /**
     * Requests all four syncers with isFirstSync false. Any exception escaping performSync, not
     * only a failed result, is reported to the framework as an I/O error.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        Log.i(TAG, "onPerformSync for account: " + account);

        try {
            PelsaniaSyncResult cronoResult = performSync(getContext(), account, true, true, true, true, false);
            if (cronoResult.failure()) {
                syncResult.stats.numIoExceptions++;
                // If the failure wraps a user-recoverable auth exception, this starts its recovery
                // intent from the adapter's context with the new-task flag.
                cronoResult.handleRecoverableException(getContext());
            }
        } catch (Exception e) {
            Log.e(TAG, "Error Syncing Pelsania : " + e.toString());
            e.printStackTrace();
            // Counted like a failed result, so the framework retries.
            syncResult.stats.numIoExceptions++;

            // When AccountUtils reports the account as missing, all local user data is removed and
            // observers of CONTENT_URI are notified, so screens showing that data can refresh.
            AccountUtils.ContextAccount contextAccount = new AccountUtils.ContextAccount(getContext(), account);
            if (contextAccount != null) {
                if (AccountUtils.accountExists(contextAccount)) {
                    // todo test access to Account? if corrupted, don't we need to nuke ? or does account doesn't exists then
                    Log.w(TAG, "Account " + account + " exists, and also contextAccount " + contextAccount);
                } else {
                    Log.w(TAG, "Account " + account + " exists, but not contextAccount");
                    SyncTools.removeAllUserData(getContext());
                    getContext().getContentResolver().notifyChange(PelsaniaContract.CONTENT_URI, null, false);
                }

            } else {
                Log.w(TAG, "contextAccount for " + account + " is null");
            }
        }

    }

    /**
     * Public full-sync entry: the boolean flags choose which syncers run, and isFirstSync is
     * passed only to the event syncer. A PelsaniaCloudException becomes a failed result; other
     * exceptions, such as a NumberFormatException from an unparsable server version, propagate to
     * the caller.
     */
    public static PelsaniaSyncResult performSync(Context context, Account account, boolean syncUser, boolean syncCategory, boolean syncEvent, boolean syncEventAction, boolean isFirstSync) {
        synchronized (PelsaniaSyncAdapter.class) {
            ContentResolver cr = context.getContentResolver();

            final ClientUser user = ClientUser.getOrCreateUser(cr, account.name, false);

            // Get the last synced server version of the user
            Long common_LastSync_ServerVersion = user.getCommon_LastSync_ServerVersion();
            // Setup and execute service request
            Pelsania pelsania = PelsaniaApiUtils.createPelsania(context, account);
            CloudPelsaniaApi pelsaniaApi = new CloudPelsaniaApi(pelsania);
            // Null when the user has no stored version, so getSyncState is asked without one.
            String lastSyncServerVersion = common_LastSync_ServerVersion != null ? String.valueOf(common_LastSync_ServerVersion) : null;
            PelsaniaSyncResult result;
            int loop = 0;
            try {
                // With loop starting at 0, --loop yields -1 and the condition is false, so the
                // body runs exactly once.
                do {
                    SyncState syncState = pelsaniaApi.getSyncState(lastSyncServerVersion);
                    Log.i(TAG, "SyncState =" + syncState);
                    // The private overload takes no lock of its own and relies on this
                    // synchronized block.
                    result = PelsaniaSyncAdapter.performSync(context, pelsaniaApi, account, user, syncState, syncUser, syncCategory, syncEvent, syncEventAction, isFirstSync);

                } while (--loop > 0);

            } catch (PelsaniaCloudException e) {
                // Only PelsaniaCloudException becomes a failed result here. Other exceptions
                // propagate to the caller, e.g. to the catch in onPerformSync.
                Log.w(TAG, "Couldn't get SyncState, abort sync");
                e.printStackTrace();
                // A fresh result marked SYNC_FAILED keeps the exception, so
                // handleRecoverableException can find an auth cause wrapped inside it.
                result = new PelsaniaSyncResult();
                result.setSyncError(e);
                result.addErrorMessage("PelsaniaSyncAdapter.performSync1 " + e.toString());
            }
            return result;
        }
    }


    // calls the server API directly, not a sync
    public final static boolean syncEventNow(Context context, Account account, String eventSyncId) {

        // Sends one event's detail straight to the server under the shared lock and returns
        // EventSyncer's boolean outcome; no SyncState is fetched.
        synchronized (PelsaniaSyncAdapter.class) {
            Pelsania pelsania = PelsaniaApiUtils.createPelsania(context, account);
            CloudPelsaniaApi pelsaniaApi = new CloudPelsaniaApi(pelsania);
            return EventSyncer.updateEventDetail(context, pelsaniaApi, eventSyncId);
        }
    }

    /**
     * Syncs only user info and categories, with isFirstSync true, and starts auth recovery on
     * failure before returning the result.
     */
    public final static PelsaniaSyncResult syncUserInfoAndCategoriesNow(Context context, Account account) {
        PelsaniaSyncResult result = performSync(context, account, true, true, false, false, true);
        if (result.failure()) {
            result.handleRecoverableException(context);
        }
        return result;
    }

    /**
     * Syncs only events and event actions, with isFirstSync true; the like/join steps also run
     * because syncEvent is true.
     */
    public final static PelsaniaSyncResult syncEventsNow(Context context, Account account) {
        PelsaniaSyncResult result = performSync(context, account, false, false, true, true, true);
        if (result.failure()) {
            result.handleRecoverableException(context);
        }
        return result;

    }

    /**
     * Pushes a single join or unjoin change for the event through EventSyncer under the shared
     * lock, without fetching a SyncState.
     */
    public static final void syncForJoinChange(Context context, Account account,
                                               long eventID, String aSyncID, boolean add, long tsInMs) {

        synchronized (PelsaniaSyncAdapter.class) {

            Pelsania pelsania = PelsaniaApiUtils.createPelsania(context, account);
            CloudPelsaniaApi pelsaniaApi = new CloudPelsaniaApi(pelsania);

            EventSyncer.syncForJoinChange(context, pelsaniaApi, account, eventID, aSyncID, add, tsInMs);
        }
    }

    public static PelsaniaSyncResult sendFollowingCategoriesToCloud(Context context, Account account, List<String> categoriesToSend) {

        synchronized (PelsaniaSyncAdapter.class) {

            // Starts UNKNOWN; the category upload records any failure into this result.
            PelsaniaSyncResult syncResult = new PelsaniaSyncResult();
            Pelsania pelsania = PelsaniaApiUtils.createPelsania(context, account);
            CloudPelsaniaApi pelsaniaApi = new CloudPelsaniaApi(pelsania);

            UserSyncer.sendFollowingCategoriesToCloud(context, pelsaniaApi, categoriesToSend, syncResult);
            if (syncResult.failure()) {
                Log.e(TAG, "An error occured while sending categories to the cloud");
                syncResult.handleRecoverableException(context);
            } else {
                // setSyncSuccessful would keep an existing failure, but this branch is reached
                // only when there was none.
                syncResult.setSyncSuccessful();

                ContentResolver cr = pelsaniaApi.getContentResolver(context);

                // Force a full sync of the local user,
                // then mark its events for a first full sync
                final ClientUser user = ClientUser.getOrCreateUser(cr, account.name, false);

                UserDb.forceFullSync(cr, user, false, true);
                user.setEvent_SyncStatus(PelsaniaContract.Users.SyncStatus.FIRST_FULL_SYNC.name());
            }
            return syncResult;
        }
    }

    /**
     * Runs the syncers with a caller-supplied API and SyncState, skipping getSyncState and the
     * stored-version lookup; isFirstSync is always false here.
     */
    public static PelsaniaSyncResult performSyncTest(Context context, PelsaniaApi pelsaniaApi, Account account, ClientUser user, SyncState syncState, boolean syncUser, boolean syncCategory, boolean syncEvent, boolean syncEventAction) {

        synchronized (PelsaniaSyncAdapter.class) {
            return performSync(context, pelsaniaApi, account, user, syncState, syncUser, syncCategory, syncEvent, syncEventAction, false);
        }
    }

    /**
     * Core sequence shared by both performSync entry points; callers must hold the class lock.
     * Steps run in a fixed order and each checked failure returns at once, so later syncers never
     * run after an earlier one fails.
     */
    private static PelsaniaSyncResult performSync(Context context, PelsaniaApi pelsaniaApi, Account account, ClientUser user, SyncState syncState,
                                                  boolean syncUser, boolean syncCategory, boolean syncEvent, boolean syncEventAction, boolean isFirstSync) {

        Log.i(TAG, "performSync syncUser=" + syncUser + ", syncCategory=" + syncCategory + ", syncEvent=" + syncEvent);
        ContentResolver cr = pelsaniaApi.getContentResolver(context);

        // The server version is stored and flushed before any syncer runs, so it advances even if
        // a later step fails. Long.parseLong throws NumberFormatException on a null or non-numeric
        // version.
        user.setCommon_LastSync_ServerVersion(Long.parseLong(syncState.getServerVersion()));
        user.flush(cr);

        // Starts UNKNOWN; the first merge adopts the other result's type and SYNC_FAILED stays
        // once merged, so one failure check after each merge covers every step so far.
        PelsaniaSyncResult globalSyncResult = new PelsaniaSyncResult();
        PelsaniaSyncResult syncResult;

        //Send new Categories following/unfollowing if needed
        syncResult = UserSyncer.sendDirtyFollowingCategoriesIfNeeded(context, pelsaniaApi, user);
        globalSyncResult.mergeFromOther(syncResult);
        // This failure skips the whole else branch instead of returning: no syncer runs and no
        // change notification is sent.
        if (globalSyncResult.failure()) {
            // if user following/unfollowing couldn't be sent to backend
            // that may be because a connectivity issue
            //then we just log the error and give up
            Log.e(TAG, "An error occured while sending the new following categories");
            globalSyncResult.addErrorMessage("PelsaniaSyncAdapter.performSync failure while sending the new following categories");
        } else {

            if (syncUser) {
                syncResult = UserSyncer.syncAll(context, pelsaniaApi, account, user, syncState);
                globalSyncResult.mergeFromOther(syncResult);
                if (globalSyncResult.failure()) {
                    //we just log a notification about this failure, and abort
                    Log.e(TAG, "An error occured while syncing the user");
                    globalSyncResult.addErrorMessage("PelsaniaSyncAdapter.performSync failure while syncing User");
                    return globalSyncResult;
                }
            }

            if (syncCategory) {
                syncResult = CategorySyncer.syncAll(context, pelsaniaApi, account, user, syncState);
                globalSyncResult.mergeFromOther(syncResult);
                if (globalSyncResult.failure()) {
                    //we just log a notification about this failure, and abort
                    Log.e(TAG, "An error occured while syncing the categories");
                    globalSyncResult.addErrorMessage("PelsaniaSyncAdapter.performSync failure while syncing Categories");
                    return globalSyncResult;
                }

                // Uses the category syncer's own new and deleted lists, not the merged ones; the
                // outcome of this call is not checked.
                CategorySyncer.forceFollowUnfollow(context, pelsaniaApi, syncResult.getNewCategories(), syncResult.getDeletedCategories());
            }

            if (syncEvent) {
                syncResult = EventSyncer.syncAll(context, pelsaniaApi, account, user, syncState, isFirstSync);
                globalSyncResult.mergeFromOther(syncResult);
                if (globalSyncResult.failure()) {
                    //we just log a notification about this failure, and abort
                    Log.e(TAG, "An error occured while syncing the events");
                    globalSyncResult.addErrorMessage("PelsaniaSyncAdapter.performSync failure while syncing Events");
                    return globalSyncResult;
                }
            }

            if (syncEventAction) {
                syncResult = EventActionSyncer.syncAll(context, pelsaniaApi, account, user, syncState);
                globalSyncResult.mergeFromOther(syncResult);
                if (globalSyncResult.failure()) {
                    //we just log a notification about this failure, and abort
                    Log.e(TAG, "An error occured while syncing the EventActions");
                    globalSyncResult.addErrorMessage("PelsaniaSyncAdapter.performSync failure while syncing Actions");
                    return globalSyncResult;
                }
            }

            // Both like/join steps depend on syncEvent, not syncEventAction, and run only after
            // the action step succeeded or was skipped.
            if (syncEvent) {
                //after sync Events & Actions, have the server compute latest like/join fields
                syncResult = EventActionSyncer.sendDirtyLikeJoinIfNeeded(context, pelsaniaApi, user);
                globalSyncResult.mergeFromOther(syncResult);
                if (globalSyncResult.failure()) {
                    //we just log a notification about this failure, and abort
                    Log.e(TAG, "An error occured while sending the new likes/join");
                    globalSyncResult.addErrorMessage("PelsaniaSyncAdapter.performSync failure while syncing Like/Join");
                    return globalSyncResult;
                }
            }

            if (syncEvent) {
                // and then retrieve latests likes/joins for all events concerned
                EventActionSyncer.syncLikeJoinFromCloudIfNeeded(context, pelsaniaApi, user);
            }

            // The flag is the OR of every merged result, so any syncer that asked for it triggers
            // a single notification at the end.
            if (globalSyncResult.requiresNotification()) {
                Log.i(TAG, "send onChange notification");
                // Send a onChange notification, so current UI can be refreshed if needed
                context.getContentResolver().notifyChange(PelsaniaContract.CONTENT_URI, null, false);
            } else {
                Log.i(TAG, "no need to send onChange notification");
            }
        }
        return globalSyncResult;
    }
}
