package com.pelsania.sync.dbitems;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.pelsania.cloud.pelsania.model.Category;
import com.pelsania.common.log.Log;
import com.pelsania.sync.SyncTools;
import com.pelsania.sync.provider.PelsaniaContract.Categories;

import java.util.List;
import java.util.Vector;

import junit.framework.Assert;

/**
 * manage Categories table
 * 
 */
public class CategoryDb {

	public final static String TAG = "CategoryDb";

	private static Uri getInsertCategoryUri(boolean notifyChange) {
		return SyncTools.getUri(Categories.CONTENT_URI, notifyChange);
	}

	private static Uri getDeleteCategoryUri(long databaseId, boolean notifyChange) {
		return SyncTools.getUriForItem(Categories.CONTENT_URI, databaseId,
				notifyChange);
	}

	private static Uri getDeleteAllCategoriesUri(boolean notifyChange) {
		return SyncTools.getUri(Categories.CONTENT_URI, notifyChange);
	}

	private static Uri getUpdateCategoryUri(long databaseId, boolean notifyChange) {
		return SyncTools.getUriForItem(Categories.CONTENT_URI, databaseId,
				notifyChange);
	}

	private static Uri getUpdateAllCategoriesUri(boolean notifyChange) {
		return SyncTools.getUri(Categories.CONTENT_URI, notifyChange);
	}

	
	/**
	 * return the cursor
	 */
	public static Cursor readCategory(ContentResolver contentResolver,	String syncId) {

		// The caller owns the returned cursor and must close it. ContentResolver.query may return
		// null.
		String[] selectionArgs = { syncId };
		Uri.Builder uriBuilder = Categories.CONTENT_URI.buildUpon();
		Uri query = uriBuilder.build();

		Cursor c = contentResolver.query(query, null, "syncid=?",
				selectionArgs, null);
		return c;
	}

	public static Cursor readAllCategories(ContentResolver contentResolver) {
		Cursor c = contentResolver.query(Categories.CONTENT_URI, null, null, null,
				null);
		return c;
	}
	public static Cursor readAllCategories(ContentResolver contentResolver, String[] fromColumns) {
		Cursor c = contentResolver.query(Categories.CONTENT_URI, fromColumns, null, null,
				null);
		return c;
	}

	/**
	 * create a new entry in Categories
	 * 
	 * @param contentResolver
	 */
	public static long insertCategory(ContentResolver contentResolver,
			Category category, boolean notifyChange) {
		Log.i(TAG, "Insert Category " + category.getId());
		ContentValues values = new ContentValues();
		values.put("syncid", category.getId());
		values.put("name", category.getName());
		values.put("type", category.getType());
		values.put("catorder", category.getOrder());
		values.put("dirty", 0);

		Uri uri = getInsertCategoryUri(notifyChange);
		Uri newUri = contentResolver.insert(uri, values);

		// This assumes the provider returns the new row's Uri with its numeric _id as the last
		// segment. A null Uri or a non-numeric segment throws here.
		long catDatabaseId = Long.parseLong(newUri.getLastPathSegment());
		return catDatabaseId;
	}

	/**
	 * delete a category using a Cursor
	 * @param contentResolver
	 * @param databaseCursor  must be on a Category
	 */
	public static int deleteCategory(ContentResolver contentResolver, Cursor databaseCursor, boolean notifyChange) {
		int databaseIdIndex = databaseCursor.getColumnIndex("_id");
		// Fails with AssertionFailedError if the cursor has no _id column, so the caller's
		// projection must include it.
		Assert.assertTrue(databaseIdIndex >= 0);
		Long databaseId = databaseCursor.getLong(databaseIdIndex);
		return deleteCategory(contentResolver, databaseId, notifyChange);
	}
	/**
	 * delete a category using the id in the local database directly
	 * @param contentResolver
	 * @param databaseId		id in the local database
	 */
	public static int deleteCategory(ContentResolver contentResolver, long databaseId, boolean notifyChange) {
		// delete the category through its Uri
		Uri del = getDeleteCategoryUri(databaseId, notifyChange);
		int nb = contentResolver.delete(del, null, null);
		return nb;
	}

	/**
	 * change the Follow flag for a category
	 * 
	 * @return number of rows updated
	 */
	public static int updateCategoryFollow(ContentResolver contentResolver,	long databaseId, boolean follow, boolean dirty) {
		Log.i(TAG, "Update updateCategoryFollow");
		ContentValues values = new ContentValues();

		// Booleans are stored as 1/0 so that the "follow=?" and "dirty=?" selections with "1"/"0"
		// match them.
		values.put("follow", follow ? 1 : 0);
		values.put("dirty", dirty ? 1 : 0);

		// Always passes notifyChange false, whatever the caller needs.
		Uri uri = getUpdateCategoryUri(databaseId, false);
		int nb = contentResolver.update(uri, values, null, null);
		return nb;
	}

	/**
	 * Change the Follow flag for a category using the syncid
	 * 
	 * @return number of rows updated
	 */
	public static int updateCategoryFollow(ContentResolver contentResolver,
			String categorySyncId, boolean follow, boolean dirty) {
		Log.i(TAG, "Update updateCategoryFollow");
		String[] selectionArgs = { categorySyncId };
		ContentValues values = new ContentValues();

		values.put("follow", follow ? 1 : 0);
		values.put("dirty", dirty ? 1 : 0);

		// Matches by syncid. If no row has that syncid, 0 is returned and nothing is inserted.
		Uri uri = getUpdateAllCategoriesUri(false);
		int nb = contentResolver.update(uri, values, "syncid=?",	selectionArgs);
		return nb;
	}

	/**
	 * update information of an existing Category
	 * 
	 * @param contentResolver
	 * @param category
	 * @param databaseCursor must be on the Category
	 * @return number of updated rows
	 */
	public static int updateCategory(ContentResolver contentResolver,
			Category category, Cursor databaseCursor, boolean notifyChange) {
		Log.i(TAG, "Update Category");
		ContentValues values = new ContentValues();
		String s;
		Long l;

		// Only columns that differ from the cursor row go into values, so the update writes just
		// those.
		s = category.getName();
		if (SyncTools.stringHasChanged(databaseCursor,
				"name", s))
			values.put("name", s);

		s = category.getType();
		if (SyncTools.stringHasChanged(databaseCursor,
				"type", s)) {
			values.put("type", s);
			Log.i(TAG, "Category " + category.getName() + " changed to type " + s);
		}

		l = category.getOrder();
		// A null order leaves the stored catorder untouched.
		if (l != null)
			if (SyncTools.longHasChanged(databaseCursor,
					"catorder", l))
				values.put("catorder", l);

		s = category.getRevNum();
		// -1 means "no revision". A null revnum skips the column, and a non-numeric one throws
		// NumberFormatException.
		long catRevNum = -1;
		if (s != null)
			catRevNum = Long.parseLong(s);
		if (catRevNum != -1)
			if (SyncTools.longHasChanged(databaseCursor,
					"revnum", catRevNum))
				values.put("revnum", catRevNum);

		// only update if there is something to update
		int nb = 0;
		// When nothing changed, no update is sent and 0 is returned.
		if (values.size() > 0) {
			int databaseIdIndex = databaseCursor.getColumnIndex("_id");
			// The cursor's projection must include _id, or the assertion fails.
			Assert.assertTrue(databaseIdIndex >= 0);
			Long databaseId = databaseCursor.getLong(databaseIdIndex);
			Uri uri = getUpdateCategoryUri(databaseId, notifyChange);
			nb = contentResolver.update(uri, values, null, null);

		} else
			Log.i(TAG, "Category " + category.getName() + " already up-to-date");

		return nb;
	}


	/**
	 * flag all categories to be deleted
	 */
	public static int flagAllCategoriesToBeDeleted(ContentResolver contentResolver) {
		final ContentValues values = new ContentValues();
		values.put("to_be_removed", 1);
		Uri uri = getUpdateAllCategoriesUri(false);
		int nb = contentResolver.update(uri, values, null, null);
		return nb;
	}
	public static int unflagCategoryToBeDeleted(ContentResolver contentResolver, long databaseId) {
		final ContentValues values = new ContentValues();
		values.put("to_be_removed", 0);
		Uri uri = getUpdateCategoryUri(databaseId, false);
		int nb = contentResolver.update(uri, values, null, null);
		return nb;
	}
	/**
	 * remove all categories that remain flagged to be deleted
	 */
	public static int deleteCategoriesWithFlagToBeDeleted(ContentResolver contentResolver) {
		// Only rows still marked 1 by flagAllCategoriesToBeDeleted are removed.
		String[] selectionArgs = { "1" };
		Uri uri = getDeleteAllCategoriesUri(false);
		int nb = contentResolver.delete(uri, "to_be_removed=?",selectionArgs);
		return nb;
	}

	/**
	 * remove the Follow flag for all categories that are not dirty
	 */
	public final static int unfollowNotDirtyCategories(ContentResolver cr) {

		// Only rows with dirty=0 lose follow, so follow changes not yet sent keep their value.
		final String[] selectionArgs = { "0" };
		final ContentValues values = new ContentValues();
		values.put("follow", 0);

		Uri uri = getUpdateAllCategoriesUri(false);
		final int nb = cr.update(uri, values, "dirty=?",
				selectionArgs);
		return nb;
	}

	/**
	 * remove the Dirty flag from all categories
	 * 
	 * @param cr
	 * @return number of updated rows
	 */
	public final static int removeDirtyFlags(ContentResolver cr) {

		final String[] selectionArgs = { "1" };
		final ContentValues values = new ContentValues();
		values.put("dirty", 0);

		Uri uri = getUpdateAllCategoriesUri(false);
		final int nb = cr.update(uri, values, "dirty=?",
				selectionArgs);
		Log.i(TAG, "Removed Dirty flag in " + nb + " categories");
		return nb;
	}

	/**
	 * set the Follow flag for the Category identified by catSyncId
	 * if the category is not known by the database, create it
	 */
	public final static int followCategory(ContentResolver cr, String catSyncId) {
		return followCategory(cr, catSyncId, true);
	}

	/**
	 * unset the Follow flag for the Category identified by catSyncId
	 */
	public final static int unfollowCategory(ContentResolver cr, String catSyncId) {
		return followCategory(cr, catSyncId, false);
	}

	private final static int followCategory(ContentResolver cr, String catSyncId,
			boolean follow) {
		final String[] selectionArgs = { catSyncId };
		final ContentValues values = new ContentValues();
		values.put("follow", follow ? 1 : 0);

		Uri uri = getUpdateAllCategoriesUri(false);
		int nb = cr.update(uri, values, "syncid=?",
				selectionArgs);
		// No row has this syncid, so a row holding only syncid and follow is inserted. The call
		// therefore acts as an upsert and still reports 1 row.
		if (nb == 0) {
			values.put("syncid", catSyncId);
			// pas le drapeau Dirty
			Uri uri2 = getInsertCategoryUri(false);
			uri2 = cr.insert(uri2, values);
			// As in insertCategory, the returned Uri must end in the numeric row id, or parseLong
			// throws.
			long insertedId = Long.parseLong(uri2.getLastPathSegment());
			Log.i(TAG, "created new empty following category " + insertedId
					+ ": " + catSyncId);
			if (insertedId != -1)
				nb = 1;
		}
		return nb;
	}

	/**
	 * return the list of all categories that are followed (Follow flag is true)
	 */
	public final static List<String> getFollowingCategories(ContentResolver cr) {
		final String[] projection = { "syncid" };
		final String[] selectionArgs = { "1" };
		Cursor cur = cr.query(Categories.CONTENT_URI, projection,
				"follow=?", selectionArgs, null);
		// Returns null, not an empty list, when the query yields no cursor, so callers must check.
		if (cur != null) {
			final List<String> catListe = new Vector<String>();
			while (cur.moveToNext()) {
				final String syncid =  SyncTools.getString(cur, "syncid");
				// Rows without a syncid are logged and left out of the list.
				if (syncid == null) {
					Log.e(TAG, "Category with no Sync Id");
				} else {
					catListe.add(syncid);
				}
			}
			cur.close();
			return catListe;
		} else
			return null;
	}

	/**
	 * compute the number of dirty Categories
	 */
	public final static int getNbDirtyCategories(ContentResolver cr) {
		final String[] projection = { "syncid" };
		final String[] selectionArgs = { "1" };
		Cursor cur = cr.query(Categories.CONTENT_URI, projection,
				"dirty=?", selectionArgs, null);
		int result = 0;
		if (cur != null) {
			// Counts rows with dirty=1. The result is also 0 when the query yields no cursor.
			result = cur.getCount();
			cur.close();
		}
		return result;
	}

	/**
	 * read info (syncid, follow, dirty) for all categories from the Categories table
	 */
	public final static List<SyncInfo> readCategoryInfos(ContentResolver cr) {
		final String[] projection = { "syncid", "follow",	"dirty" };
		Cursor cur = cr.query(Categories.CONTENT_URI, projection, null, null, null);
		if (cur != null) {
			final List<SyncInfo> catListe = new Vector<SyncInfo>();
			while (cur.moveToNext()) {
				final String syncid =  SyncTools.getString(cur, "syncid");
				// need a syncid for this Category !
				if (syncid == null) continue;
				final boolean follow = SyncTools.getBooleanValue(cur, "follow", false);
				final boolean dirty  = SyncTools.getBooleanValue(cur, "dirty", false);
				SyncInfo info = new SyncInfo();
				info.mSyncId = syncid;
				info.mFollow = follow;
				info.mDirty = dirty;
				catListe.add(info);
			}
			cur.close();
			return catListe;
		} else
			return null;
	}
	
	/**
	 * user stats for a category
	 */
	static public class CategoryStat {
		public String mSyncId;
		public long mUserLikes;
		public long mUserJoins;
		public long mUserSawDetails;
	}

	/**
	 * Snapshot of one row's syncid, follow and dirty flags. A missing follow or dirty value is
	 * read as false.
	 */
	static public class SyncInfo {
		public String mSyncId;
		public boolean mFollow;
		public boolean mDirty;
	}
	
	/**
	 * send stats to the local database
	 */
	public final static int updateCategoryStats(ContentResolver cr, CategoryStat stat) {
		// Matched by syncid. If the category is not in the table, 0 is returned and no row is
		// created.
		final String[] selectionArgs = {stat.mSyncId};
		final ContentValues values = new ContentValues();

		values.put("stat_n_like", stat.mUserLikes);
		values.put("stat_n_join", stat.mUserJoins);
		values.put("stat_n_details", stat.mUserSawDetails);

		int nb = cr.update(Categories.CONTENT_URI, values, 
				"syncid=?",
				selectionArgs);
		return nb;
	}
}
