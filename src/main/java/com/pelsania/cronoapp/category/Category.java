/*
 * Models one category row read from a database cursor. It tracks whether the user follows it, with
 * a dirty flag that records an unsaved change to that state. It builds image URLs sized to the
 * screen density, and it sorts categories with communities first and then by their order value.
 * Sub-categories are recognised by a sync id that contains "/".
 */
package com.pelsania.cronoapp.category;

import android.content.Context;
import android.database.Cursor;
import android.util.DisplayMetrics;

import com.pelsania.sync.SyncTools;

public class Category implements Comparable<Category> {
	private static final String REMOTE_PATH = "http://storage.example/static-assets/category/";

	private long mId;
	private String mSyncId;
	private String mDisplayName;
	private String mType;
	private Boolean mFollow;
	private boolean mDirty;
	private Long mOrder;
	private Long mRevNum;

	/**
	 * Shared by every instance and filled on the first call that has a non-null context; any
	 * context passed later is ignored.
	 */
	private static DisplayMetrics sDisplayMetrics = null;

	private Category() {
	}

	// Read from DB.
	public Category(Cursor cursor) {
		this();
		mId = SyncTools.getLong(cursor, "_id");
		mSyncId = SyncTools.getString(cursor, "syncid");
		mDisplayName = SyncTools.getString(cursor, "name");
		mType = SyncTools.getString(cursor, "type");
		mFollow = SyncTools.getBoolean(cursor, "follow");
		mDirty = SyncTools.getBooleanValue(cursor, "dirty", false);
		mOrder = SyncTools.getLong(cursor, "catorder");
		mRevNum = SyncTools.getLong(cursor, "revnum");
	}

	public final long getId() {
		return mId;
	}

	public final String getSyncId() {
		return mSyncId;
	}

	public final String getDisplayName() {
		return mDisplayName;
	}

	public final String getType() {
		return mType;
	}

	public final boolean isCommunity() {
		// A null type counts as not a community.
		return mType == null ? false : mType.equals("community");
	}

	public final Boolean getFollow() {
		return mFollow;
	}

	public final Boolean getFollowValue(boolean defaultvalue) {
		// When the follow state was never set, the boxed default is returned instead.
		return mFollow != null ? mFollow : defaultvalue;
	}

	public final boolean getDirty() {
		return mDirty;
	}

	public final void setDirty(boolean dirty) {
		mDirty = dirty;
	}

	public final Long getOrder() {
		return mOrder;
	}

	public final Long getRevNum() {
		return mRevNum;
	}

	public final void setFollow(boolean follow) {
		// Setting the follow state for the first time always marks the category dirty.
		if (mFollow == null) {
			mFollow = follow;
			mDirty = true;
		} else if (follow != mFollow) {
			// A real change toggles the flag, so reverting clears it. For example, with follow
			// true and dirty false, setFollow(false) sets dirty to true, and a later
			// setFollow(true) sets it back to false. Passing the current value changes nothing.
			mFollow = follow;
			mDirty = !mDirty;
		}
	}

	public String getIconUrl(Context context) {
		return getIconUrl(context, mSyncId);
	}

	public static final String getIconUrl(Context context, String categoryTag) {
		// For a tag "music" on a 320 dpi screen, this gives REMOTE_PATH followed by
		// "music/icon_xhdpi.png".
		String url = REMOTE_PATH + categoryTag
				+ "/icon_"
				+ getDpiForUrl(context)
				+ ".png";
		return url;
	}

	public String getSquareOnUrl(Context context) {
		return getSquareOnUrl(context, mSyncId);
	}

	private static final String getSquareOnUrl(Context context, String categoryTag) {
		String url = REMOTE_PATH + categoryTag
				+ "/square_on_"
				+ getDpiForUrl(context)
				+ ".png";
		return url;
	}

	public final String getCommunityLogoUrl(Context context) {
		return getCommunityLogoUrl(context, mSyncId);
	}

	public static final String getCommunityLogoUrl(Context context, String categoryTag) {
		String url = REMOTE_PATH + categoryTag
				+ "/community_"
				+ getDpiForUrl(context)
				+ ".png";
		return url;
	}

	// TODO : support other resolutions. Could be found through Display, Device, dunno.
	private static String getDpiForUrl(Context context) {
		String res;
		// A null context falls back to hdpi and leaves the cached metrics untouched.
		if (context == null) {
			res = "hdpi";
		} else {
			DisplayMetrics metrics = getDisplayMetrics(context);
			// Below 320 dpi gives hdpi, 320 to 479 gives xhdpi, and 480 or more gives xxhdpi. For
			// example, 240 gives hdpi and 480 gives xxhdpi.
			if (metrics.densityDpi < 320)
				res = "hdpi";
			else if (metrics.densityDpi < 480)
				res = "xhdpi";
			else
				res = "xxhdpi";
		}
		return res;
	}

	public boolean isSubcategoryOf(Category community) {
		// The community's sync id followed by "/", as CategorySyncer tests it. Both sync ids must
		// be non-null.
		return mSyncId.startsWith(community.mSyncId + "/");
	}

	public boolean isSubcategory() {
		// Throws if the sync id is null. A community is never a sub-category, even when its id
		// contains "/".
		return !isCommunity() && mSyncId.contains("/");
	}

	@Override
	public int compareTo(Category another) {
		int ret;

		// The order is communities first, then by ascending order value, with null orders last.
		// For example, a community with order 5 sorts before a non-community with order 1.
		if (this.isCommunity() != another.isCommunity()) {
			// Put communities first.
			ret = this.isCommunity()?-1:1;
		} else if (this.mOrder == another.mOrder) {
			ret = 0;
		} else if (this.mOrder == null || another.mOrder == null) {
			// Keeps null order at the end
			ret = (this.mOrder==null)?1:-1;
		} else {
			ret = this.mOrder.compareTo(another.mOrder);
		}

		return ret;
	}

	public boolean isValid() {
		// Both the type and the display name must have been present in the row.
		return mType != null && mDisplayName != null;
	}

	private static DisplayMetrics getDisplayMetrics(Context context) {
		if (sDisplayMetrics == null) {
			sDisplayMetrics = context.getResources().getDisplayMetrics();
		}
		return sDisplayMetrics;
	}
}
