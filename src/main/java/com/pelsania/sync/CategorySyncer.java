/*
 * Brings the local category table in line with the cloud and adjusts which categories the user
 * follows. syncAll picks full or incremental sync from the server SyncState and the status and
 * revision stored on ClientUser. It then pages categories by revision through PelsaniaApi, applies
 * each with syncCategory, and saves the last revision after every page. A full sync flags local
 * categories for deletion, unflags each one the cloud sends again, and deletes what is still
 * flagged once the cloud returns an empty page. forceFollowUnfollow settles on one community,
 * updates follow flags and sends the followed list to the cloud.
 */
package com.pelsania.sync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.pelsania.cloud.pelsania.model.Category;
import com.pelsania.cloud.pelsania.model.SyncState;
import com.pelsania.common.log.Log;
import com.pelsania.services.api.PelsaniaApi;
import com.pelsania.services.api.PelsaniaCloudException;
import com.pelsania.sync.dbitems.CategoryDb;
import com.pelsania.sync.provider.PelsaniaContract;
import com.pelsania.sync.user.ClientUser;

import java.util.ArrayList;
import java.util.List;

public class CategorySyncer {

    public static final String TAG = "CategorySyncer";

    /**
     * Synchronize all categories.
     * <p/>
     * A full sync is done when required (first sync, requested by the server or
     * outdated revision). Then, modifications are fetched from the cloud until
     * no modifications remain.
     */
    public static PelsaniaSyncResult syncAll(Context context, PelsaniaApi pelsaniaApi, Account account,
            ClientUser clientUser, SyncState serverSyncState) {
        PelsaniaSyncResult syncResult = new PelsaniaSyncResult();
        // The starting mode comes from ClientUser. The blocks below can only move it to
        // FIRST_FULL_SYNC, except that the stored status string can also select OTHER_FULL_SYNC.
        PelsaniaContract.Users.SyncStatus userSyncStatus = clientUser.getCategorySyncStatus();
        if (userSyncStatus != PelsaniaContract.Users.SyncStatus.FIRST_FULL_SYNC) {
            Boolean serverNeedFullSync = serverSyncState.getNeedFullSync();
            // A null flag from the server counts as false.
            if (serverNeedFullSync != null && serverNeedFullSync) {
                userSyncStatus = PelsaniaContract.Users.SyncStatus.FIRST_FULL_SYNC;
            }
        }
        if (userSyncStatus != PelsaniaContract.Users.SyncStatus.FIRST_FULL_SYNC) {
            // The stored string is compared with enum names. Null means no sync was recorded and
            // forces a full sync. OTHER_FULL_SYNC marks a full sync that never reached its empty
            // page, and it resumes from the saved revision. Any other value keeps the status read
            // from getCategorySyncStatus.
            String storedSyncStatus = clientUser.getCategory_SyncStatus();
            if (storedSyncStatus == null) {
                userSyncStatus = PelsaniaContract.Users.SyncStatus.FIRST_FULL_SYNC;
            }
            else if (storedSyncStatus.equals(PelsaniaContract.Users.SyncStatus.FIRST_FULL_SYNC.name())) {
                userSyncStatus = PelsaniaContract.Users.SyncStatus.FIRST_FULL_SYNC;
            }
            else if (storedSyncStatus.equals(PelsaniaContract.Users.SyncStatus.OTHER_FULL_SYNC.name())) {
                userSyncStatus = PelsaniaContract.Users.SyncStatus.OTHER_FULL_SYNC;
            }
        }
        if (userSyncStatus != PelsaniaContract.Users.SyncStatus.FIRST_FULL_SYNC) {
            // the server asks for a full sync above this revision
            Long clientLastSyncRevNum = clientUser.getCategory_LastSync_RevNum();
            String serverFullSyncRevNum = serverSyncState.getCategoryFullSyncRevNum();
            // Example: last synced revision 120 and server full-sync revision "150" give 120 <
            // 150, so a full sync is forced; if either value is missing the check is skipped.
            if (clientLastSyncRevNum != null && serverFullSyncRevNum != null
                    && clientLastSyncRevNum < Long.parseLong(serverFullSyncRevNum)) {
                userSyncStatus = PelsaniaContract.Users.SyncStatus.FIRST_FULL_SYNC;
            }
        }
        // Only incremental mode may stop early. A resumed OTHER_FULL_SYNC always continues, so its
        // leftover flagged rows still get deleted.
        if (userSyncStatus == PelsaniaContract.Users.SyncStatus.INCREMENTAL_SYNC) {
            if (isAlreadySynced(serverSyncState, clientUser)) {
                String revNum = serverSyncState.getCategoryLastRevNum();
                Log.i(TAG, "Categories already synced to revision " + revNum);
                syncResult.setNoSyncRequired();
                return syncResult;
            }
        }
        // Recorded on ClientUser here; it is written to storage by the flush below.
        clientUser.setCategory_SyncStatus(userSyncStatus.name());
        Log.i(TAG, "EVENT SYNC STATUS: " + userSyncStatus.name());
        ContentResolver cr = pelsaniaApi.getContentResolver(context);
        // Switched to OTHER_FULL_SYNC and flushed before the loop, with fetching restarted from
        // revision 0. A run that stops midway then resumes without flagging everything again.
        // Re-flagging would delete categories already received, because fetching continues from
        // the saved revision.
        if (userSyncStatus == PelsaniaContract.Users.SyncStatus.FIRST_FULL_SYNC) {
            // categories not received during the full sync will be deleted at the end
            userSyncStatus = PelsaniaContract.Users.SyncStatus.OTHER_FULL_SYNC;
            clientUser.setCategory_SyncStatus(userSyncStatus.name());
            clientUser.setCategory_LastSync_RevNum(0L);
            CategoryDb.flagAllCategoriesToBeDeleted(cr);
            // A full sync always asks for a notification, even when no category ends up changing.
            syncResult.setRequiresNotification();
        }
        // Persists the chosen status, and for a full sync the zero revision, before the first
        // request goes out.
        clientUser.flush(cr);
        while (true) {
            try {
                // Re-read on every pass because syncCategoryList stores the last received revision
                // after each page; a null revision starts from 0.
                Long lastRevNum = clientUser.getCategory_LastSync_RevNum();
                List<Category> cloudCategoryList = pelsaniaApi.getCategories(lastRevNum==null?0L:lastRevNum);
                if (cloudCategoryList != null && !cloudCategoryList.isEmpty()) {
                    syncCategoryList(context, pelsaniaApi, account, clientUser, userSyncStatus, cloudCategoryList, syncResult);
                    // A failure inside a page stops the sync, with the revision saved up to the
                    // failing category.
                    if (syncResult.failure()) {
                        return syncResult;
                    }
                }
                else {
                    // An empty or null page ends the sync. In either full-sync mode the rows still
                    // flagged were not sent again by the cloud, so they are deleted here and the
                    // mode returns to incremental.
                    if (userSyncStatus != PelsaniaContract.Users.SyncStatus.INCREMENTAL_SYNC) {
                        CategoryDb.deleteCategoriesWithFlagToBeDeleted(cr);
                        userSyncStatus = PelsaniaContract.Users.SyncStatus.INCREMENTAL_SYNC;
                        clientUser.setCategory_SyncStatus(userSyncStatus.name());
                    }
                    // The saved revision becomes the last category revision from the SyncState
                    // passed in, or 0 when the server gave none, so a later isAlreadySynced call
                    // can match it.
                    String serverCategoryRevNum = serverSyncState.getCategoryLastRevNum();
                    if (serverCategoryRevNum == null) {
                        clientUser.setCategory_LastSync_RevNum(0L);
                    }
                    else {
                        clientUser.setCategory_LastSync_RevNum(Long.parseLong(serverCategoryRevNum));
                    }
                    clientUser.flush(cr);
                    Log.i(TAG, "All Categories Synced");
                    syncResult.setSyncSuccessful();
                    return syncResult;
                }
            } catch (PelsaniaCloudException cce) {
                // Only cloud errors are caught. Revisions flushed by earlier pages stay saved, so
                // a later run continues from them.
                cce.printStackTrace();
                syncResult.setSyncError(cce);
                syncResult.addErrorMessage("CategorySyncer.syncAll " + cce.toString());
                return syncResult;
            }
        }
    }

    private static boolean isAlreadySynced(SyncState serverSyncState, ClientUser clientUser) {
        String serverLastRevNum = serverSyncState.getCategoryLastRevNum();
        Long clientLastRevNum = clientUser.getCategory_LastSync_RevNum();
        // Both sides must be present. The parsed long is compared with the unboxed Long, so the
        // values are compared numerically. Example: server "42" and client 42 give true; a null
        // client revision gives false.
        boolean isAlreadySynced =
            serverLastRevNum != null && clientLastRevNum != null &&
            Long.parseLong(serverLastRevNum) == clientLastRevNum;
        return isAlreadySynced;
    }

    /**
     * Applies one page in order, then stores the last category's revision. The caller passes only
     * non-empty lists; an empty one would make get(size-1) throw.
     */
    private static void syncCategoryList(Context context, PelsaniaApi pelsaniaApi, Account account,
            ClientUser clientUser, PelsaniaContract.Users.SyncStatus syncStatus, List<Category> cloudCategoryList,
            PelsaniaSyncResult syncResult) {
        ContentResolver cr = pelsaniaApi.getContentResolver(context);
        for (Category cloudCategory : cloudCategoryList) {
            syncCategory(context, pelsaniaApi, account, clientUser, syncStatus, cloudCategory, syncResult);
            if (syncResult.failure()) {
                // Saves the revision of the category after which the failure was seen and flushes,
                // so the stored position reflects progress up to that item.
                clientUser.setCategory_LastSync_RevNum(Long.parseLong(cloudCategory.getRevNum()));
                clientUser.flush(cr);
                return;
            }
        }
        // the rev num of the last category received is the last synced one
        clientUser.setCategory_LastSync_RevNum(Long.parseLong(cloudCategoryList.get(cloudCategoryList.size()-1).getRevNum()));
        // Flushing after each page lets progress survive an interrupted run, which the resume path
        // in syncAll depends on.
        clientUser.flush(cr);
    }

    private static void syncCategory(Context context, PelsaniaApi pelsaniaApi, Account account,
            ClientUser clientUser, PelsaniaContract.Users.SyncStatus syncStatus, Category cloudCategory,
            PelsaniaSyncResult stats) {
        // A category without an id or type is logged and skipped, with no change to the database
        // or the stats.
        String syncId = cloudCategory.getId();
        if (syncId == null || syncId.isEmpty()) {
            Log.w(TAG, "Sync cancelled: No Id");
            return;
        }
        String type = cloudCategory.getType();
        if (type == null) {
            Log.w(TAG, "Sync cancelled for category " + syncId + ": No Type");
            return;
        }
        // A missing deleted flag counts as not deleted.
        boolean deleted = cloudCategory.getDeleted() == null ? false : cloudCategory.getDeleted();

        ContentResolver cr = pelsaniaApi.getContentResolver(context);

        // The cursor may hold several rows with the same sync id. Only the first is updated or
        // deleted here; the extra rows are removed at the end.
        Cursor categoryInDatabase = CategoryDb.readCategory(cr, syncId);
        if (categoryInDatabase != null && categoryInDatabase.moveToFirst()) {
            // found category which already exists
            if (deleted) {
                // A cloud deletion removes the local row and adds to the delete count; no
                // unflagging is needed because the row is gone.
                int deletedCategories = CategoryDb.deleteCategory(cr, categoryInDatabase, false);
                stats.setRequiresNotification();
                stats.addDeletedCategory(syncId);
                stats.getStat().categories.local.numDeletes += deletedCategories;
            }
            else {
                // During a full sync, unflagging keeps this row from being removed by
                // deleteCategoriesWithFlagToBeDeleted when the page loop ends.
                if (syncStatus != PelsaniaContract.Users.SyncStatus.INCREMENTAL_SYNC) {
                    Long cursorId = SyncTools.getLong(categoryInDatabase, "_id");
                    CategoryDb.unflagCategoryToBeDeleted(cr, cursorId);
                }
                // update local category from cloud (as syncids are equal, the category is already in database)
                Long databaseCategoryRevNum = SyncTools.getLong(categoryInDatabase, "revnum");
                // Revisions are compared numerically after unboxing. Example: local 7 and cloud
                // "9" differ, so the row is rewritten; a null local revision always leads to an
                // update.
                final boolean accurate = databaseCategoryRevNum != null && (databaseCategoryRevNum == Long.parseLong(cloudCategory.getRevNum()));
                if (! accurate) {
                    int updatedCategories = CategoryDb.updateCategory(cr, cloudCategory, categoryInDatabase, false);
                    Log.i(TAG, updatedCategories + " updated for Category " + syncId + " in database");
                    stats.setRequiresNotification();
                    stats.getStat().categories.local.numUpdates += updatedCategories;
                }
            }
        }
        else if (!deleted) {
            // Category not found in database: insert it
            long pelsaniaId = CategoryDb.insertCategory(cr, cloudCategory, false);
            // Reached only for an unknown category that is not deleted; an unknown deleted one
            // changes nothing.
            stats.setRequiresNotification();
            stats.addNewCategory(syncId);
            Log.i(TAG, "Category " + pelsaniaId + " inserted in database: " + syncId);
            stats.getStat().categories.local.numInserts++;
        }
        if (categoryInDatabase != null) {
            // remove duplicates of the same category
            while (categoryInDatabase.moveToNext()) {
                // Deleted duplicates are not counted in the stats. When the first row was already
                // deleted above, this still moves past it and removes the rest.
                CategoryDb.deleteCategory(cr, categoryInDatabase, false);
            }
            // Closed on every path that got a cursor, including the insert path where the cursor
            // was empty.
            categoryInDatabase.close();
        }
    }

    /**
     * Reconciles follow flags around a single chosen community, myCommunity, applies newly
     * requested categories, and uploads the resulting list of followed sync ids. Entries of
     * newCats that get followed are removed from the caller's list.
     */
    static void forceFollowUnfollow(Context context, PelsaniaApi pelsaniaApi,
            ArrayList<String> newCats, ArrayList<String> delCats) {
        ContentResolver cr = pelsaniaApi.getContentResolver(context);
        Cursor cursor = CategoryDb.readAllCategories(cr);
        ArrayList<String> categoryList = new ArrayList<String>();
        if (cursor != null) {
            // first compute actual stuation: one or more community?
            String myCommunity = null;
            boolean forceCommunity = false;
            ArrayList<String> myCommunities = new ArrayList<String>();
            // The first pass collects the sync ids of followed rows whose type is community.
            while(cursor.moveToNext()) {
                String cat = SyncTools.getString(cursor, "type");
                if (cat != null && cat.equals("community")) {
                    boolean follow = SyncTools.getBooleanValue(cursor, "follow", false);
                    if (follow) {
                        String name = SyncTools.getString(cursor, "syncid");
                        myCommunities.add(name);
                    }
                }
            }
            // Exactly one followed community needs no forcing. Otherwise forcing is on: with none,
            // or with "prs" among several, it picks "prs", and else the first one collected.
            // Example: followed "a" and "b" give "a" with forcing.
            if (myCommunities.size() == 1) {
                forceCommunity = false;
                myCommunity = myCommunities.get(0);
            }
            else {
                forceCommunity = true;
                if (myCommunities.isEmpty()) {
                    myCommunity = "prs";
                }
                else
                if (myCommunities.contains("prs")) {
                    myCommunity = "prs";
                }
                else {
                    myCommunity = myCommunities.get(0);
                }
            }
            // With nothing requested and no forcing, the method returns before anything is
            // uploaded.
            if (newCats.isEmpty() && delCats.isEmpty() && ! forceCommunity) {
                cursor.close();
                return;
            }
            // myCommunity is set on every branch above; moveToFirst rewinds the cursor that the
            // first pass left at its end.
            if (myCommunity != null && cursor.moveToFirst()) {
                do {
                    String name = SyncTools.getString(cursor, "syncid");
                    String type = SyncTools.getString(cursor, "type");
                    // Rows without a type are only logged; they are neither followed nor added to
                    // categoryList.
                    if (type == null) {
                        Log.i(TAG, "no type for cat " + name + ", remove it (manual adding to cloud for test)");
                    }
                    else
                    if (forceCommunity) {
                        // In forced mode the chosen community and its "community/..."
                        // subcategories are followed. Any other name with a slash, or any type
                        // other than category, is unfollowed, and the remaining top-level
                        // categories are followed. Example with "prs": "prs/a" is followed, "x/b"
                        // is unfollowed.
                        if (name.equals(myCommunity)) {
                            Log.i(TAG, "Force following Community " + name);
                            categoryList.add(name);
                            CategoryDb.followCategory(cr, name);
                        }
                        else
                        if (name.startsWith(myCommunity + "/")) {
                            Log.i(TAG, "Force following Subcategory " + name);
                            categoryList.add(name);
                            CategoryDb.followCategory(cr, name);
                        }
                        else {
                            if (name.contains("/") || ! type.equals("category")) {
                                Log.i(TAG, "Force unfollowing category/community " + name);
                                CategoryDb.unfollowCategory(cr, name);
                            }
                            else {
                                // top level category, subscribe
                                Log.i(TAG, "Force following outside category " + name);
                                categoryList.add(name);
                                CategoryDb.followCategory(cr, name);
                            }
                        }
                    }
                    else {
                        // In normal mode a requested non-community is followed if it is top-level
                        // or under myCommunity. A requested name that does not qualify is left out
                        // of categoryList even if it was already followed.
                        if (newCats.contains(name)) {
                            if (! type.equals("community")) {
                                boolean add = false;
                                if (name.contains("/")) {
                                    if (name.startsWith(myCommunity + "/")) {
                                        add = true;
                                    }
                                }
                                else {
                                    add = true;
                                }
                                if (add) {
                                    Log.i(TAG, "Adding following category " + name);
                                    CategoryDb.followCategory(cr, name);
                                    newCats.remove(name);
                                    categoryList.add(name);
                                }
                            }
                            else {
                                Log.i(TAG, "ignore new community " + name);
                            }
                        }
                        else {
                            // Names that were not requested keep their current follow state in the
                            // list.
                            boolean follow = SyncTools.getBooleanValue(cursor, "follow", false);
                            if (follow) {
                                categoryList.add(name);
                            }
                        }
                    }
                }
                while(cursor.moveToNext());
            }
            cursor.close();
        }
        PelsaniaSyncResult syncResult = new PelsaniaSyncResult();
        // The whole list is sent, not only the changes; with a null cursor it is empty.
        UserSyncer.sendFollowingCategoriesToCloud(context, pelsaniaApi, categoryList, syncResult);
    }
}
