/*
 * Brings the local user row and the list of followed categories into line with the cloud user.
 * syncAll fetches the cloud UserInfo and skips all work when its revision string equals the
 * client's last synced revision. Otherwise it updates the local user row and then reconciles
 * categories, and it stops at the first step whose result reports failure. Reconciliation keeps
 * local dirty edits, re-follows the other cloud categories, uploads the merged list only if it
 * differs, and then clears the dirty flags. PelsaniaCloudException failures are recorded on the
 * PelsaniaSyncResult instead of being thrown to the caller.
 */
package com.pelsania.sync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;

import com.pelsania.cloud.pelsania.model.SyncState;
import com.pelsania.cloud.pelsania.model.UserInfo;
import com.pelsania.common.log.Log;
import com.pelsania.services.api.PelsaniaApi;
import com.pelsania.services.api.PelsaniaCloudException;
import com.pelsania.sync.dbitems.CategoryDb;
import com.pelsania.sync.dbitems.CategoryDb.SyncInfo;
import com.pelsania.sync.dbitems.UserDb;
import com.pelsania.sync.user.ClientUser;

import java.util.Collections;
import java.util.List;

public class UserSyncer 
{
	public static final String TAG = "UserSyncer";
	
	
// Sync *******************************************************************************
	
	public static final PelsaniaSyncResult syncAll(Context context, PelsaniaApi pelsaniaApi, Account account, ClientUser clientUser, SyncState state)
	{
		PelsaniaSyncResult result = new PelsaniaSyncResult();
		
		try 
		{
			UserInfo cloudUser = pelsaniaApi.getUserInfo();
			
			String clientLastSyncRevNum = null;
			if (clientUser.getUser_LastSync_RevNum()!= null)
				clientLastSyncRevNum = clientUser.getUser_LastSync_RevNum().toString();
			
			// Revisions are compared as strings, so a stored 17 matches a cloud "17"; a client
			// with no last revision always goes on to sync.
			if (clientLastSyncRevNum!=null && cloudUser.getRevNum().equals(clientLastSyncRevNum)) {
				Log.i(TAG, "User already Synced to revision " + cloudUser.getRevNum());
				result.setNoSyncRequired();
				return result;
			}
			
			syncUser(context, pelsaniaApi, cloudUser, clientUser, result);
			if (result.failure())
			{
				result.addErrorMessage("UserSyncer.syncAll Err syncing User");
				return result;
			}
			
			// Categories are reconciled only after the user row has been updated.
			syncFollowingCategories(context, pelsaniaApi, clientUser, result);
			if (result.failure())
			{
				result.addErrorMessage("UserSyncer.syncAll Err syncing FollowCat");
				return result;
			}
			
			result.setSyncSuccessful();
			
		} catch (PelsaniaCloudException e) {
			Log.e(TAG, "syncAll failed: " + e.getMessage());
			e.printStackTrace();
			// The error is recorded on the result and the method still returns normally.
			result.setSyncError(e);
			result.addErrorMessage("UserSyncer.syncAll Cannot get UserInfo " + e.toString()); 
		}
		
		
		return result;
	}
	

// User *******************************************************************************
	
	private static final void syncUser(Context context, PelsaniaApi pelsaniaApi, UserInfo cloudUser, ClientUser clientUser, PelsaniaSyncResult result)
	{
		ContentResolver resolver = pelsaniaApi.getContentResolver(context);
		UserDb.updateUser(resolver, cloudUser, clientUser);
	}
	
	
// Follow Categories ***************************************************************************
	
	
	public static final PelsaniaSyncResult sendDirtyFollowingCategoriesIfNeeded(Context context, PelsaniaApi pelsaniaApi, ClientUser clientUser)
	{
		PelsaniaSyncResult result = new PelsaniaSyncResult();
		// Any dirty category triggers a full reconciliation, not only an upload, and success is
		// set only if that reconciliation recorded no failure.
		if (areDirtyCategories(context, pelsaniaApi)) {
			Log.i(TAG, "Dirty Categories to send!");
			syncFollowingCategories(context, pelsaniaApi, clientUser, result);
			if (!result.failure())
				result.setSyncSuccessful();
		}
		else {
			result.setNoSyncRequired();
		}
		return result;
	}	
	
	private static final boolean areDirtyCategories(Context context, PelsaniaApi pelsaniaApi)
	{
		ContentResolver resolver = pelsaniaApi.getContentResolver(context);
		int nbDirty = CategoryDb.getNbDirtyCategories(resolver); 
		return nbDirty>0;
	}
	
	
	
	


	
	/**
	 * The dirty snapshot is read before unfollowNotDirtyCategories runs, so the loop below can
	 * tell which cloud ids to re-follow; an id that syncInfos marks dirty keeps its local state,
	 * whatever the cloud list says.
	 */
	private static final void syncFollowingCategories(Context context, PelsaniaApi pelsaniaApi, ClientUser clientUser, PelsaniaSyncResult result )
	{
		try {
			UserInfo cloudUser = pelsaniaApi.getUserInfo();
			ContentResolver resolver = pelsaniaApi.getContentResolver(context);
			List<SyncInfo> syncInfos = CategoryDb.readCategoryInfos(resolver); 
			List<String> oldCloud = cloudUser.getCategories();
			CategoryDb.unfollowNotDirtyCategories(resolver);
			List<String> cloudCategories = cloudUser.getCategories();
			if (cloudCategories!=null) {
				for(String syncId : cloudCategories) {
					if (!isDirty(syncId, syncInfos)) {
						CategoryDb.followCategory(resolver, syncId);
					}
				}
			}

			List<String> followCategories = CategoryDb.getFollowingCategories(resolver);
			// Order is ignored because equals sorts both lists in place, so [B, A] against [A, B]
			// matches and nothing is uploaded; on a mismatch the local list is sent to the cloud
			// and a forced sync is requested for the user row.
			if (!equals(oldCloud, followCategories)) {
				Log.i(TAG, "Now following Categories: " + followCategories);
				cloudUser.setCategories(followCategories);
				pelsaniaApi.updateUserInfo(cloudUser);
				UserDb.forceFullSync(resolver, clientUser, false, true);
			}
			else {
				Log.i(TAG, "Already following Categories: " + followCategories);
			}
			// Runs on both branches but is skipped when a cloud call throws, so the dirty flags
			// are left set for the next attempt.
			CategoryDb.removeDirtyFlags(resolver);
			
			
		}
		catch(PelsaniaCloudException e) {
			e.printStackTrace();
			result.setSyncError(e);
			result.addErrorMessage("UserSyncer.syncFollowingCategories Cannot get UserInfo " + e.toString());
		}
	}
	
	
	/**
	 * Overwrites the cloud list with followingCategories and does no merge with local dirty state;
	 * errors are recorded on result.
	 */
	static final void sendFollowingCategoriesToCloud(Context context, PelsaniaApi pelsaniaApi, List<String> followingCategories, PelsaniaSyncResult result)
	{
		try {
			UserInfo cloudUser = pelsaniaApi.getUserInfo();			
			cloudUser.setCategories(followingCategories);
			pelsaniaApi.updateUserInfo(cloudUser);
		}
		catch(PelsaniaCloudException e) {
			result.addErrorMessage("UserSyncer.sendFollowingCategoriesToCloud Cannot get UserInfo " + e.toString());
			e.printStackTrace();
			result.setSyncError(e);
		}
	}	
	
	
	
	/**
	 * The same reference or two nulls give true, and one null gives false; otherwise sizes are
	 * compared, then elements pairwise after both lists are sorted in place.
	 */
	private static final boolean equals(List<String> c1, List<String> c2)
	{
		if (c1 == c2)
			return true;
		
		if (c1==null || c2==null)
			return false;
		
		if (c1.size()!=c2.size())
			return false;
		
		Collections.sort(c1);
		Collections.sort(c2);
		
		for (int i=0; i<c1.size(); i++) {
			String s1 = c1.get(i);
			String s2 = c2.get(i);
			if (!s1.equals(s2))
				return false;
		}
	
		return true;
	}
	
	
	
	/**
	 * A linear scan that returns the dirty flag of the first entry with a matching sync id; a null
	 * list or an unknown id counts as not dirty, so that category is followed from the cloud.
	 */
	private static final boolean isDirty(String syncId, List<SyncInfo> syncInfos)
	{
		if (syncInfos==null)
			return false;
		
		for (SyncInfo syncInfo : syncInfos) {
			if (syncInfo.mSyncId.equals(syncId))
				return syncInfo.mDirty;
		}
		return false;
	}
}
