/*
 * Holds one category row's follow flag and its like, join and detail counters, read through
 * PROJECTION, and exports them as a CSV row. MaxStats accumulates per-counter maxima across rows
 * so that Algorithm can turn counters into ratios.
 */
package com.pelsania.cronoapp.algo;

import android.database.Cursor;

import com.pelsania.sync.SyncTools;

import java.util.ArrayList;

public class CategoryStat implements ExportInterface {
    /**
     * Column names queried by Algorithm. The constructor reads exactly these names, so the two
     * must change together.
     */
    public static final String[] PROJECTION = {
        "syncid",
        "catorder",
        "follow",
        "stat_n_like",
        "stat_n_join",
        "stat_n_details"
    };

    private String mSyncId;
    private long mOrder;
    private boolean mFollow;
    private long mNbLikes;
    private long mNbJoins;
    private long mNbDetails;
    /**
     * Filled only by prepareDataForExport; until it runs they export as 0.
     */
    private float mLikeRatio;
    private float mJoinRatio;

    private CategoryStat() {
    }

    public CategoryStat(Cursor cursor) {
        this();

        mSyncId = SyncTools.getString(cursor, "syncid");
        // Absent values fall back to order 100, not followed and zero counts.
        mOrder = SyncTools.getLongValue(cursor, "catorder", 100);
        mFollow = SyncTools.getBooleanValue(cursor, "follow", false);
        mNbLikes = SyncTools.getLongValue(cursor, "stat_n_like", 0);
        mNbJoins = SyncTools.getLongValue(cursor, "stat_n_join", 0);
        mNbDetails = SyncTools.getLongValue(cursor, "stat_n_details", 0);
    }

    public final String getSyncId() {
        return(mSyncId);
    }

    public final boolean getFollow() {
        return(mFollow);
    }

    public final long getOrder() {
        return(mOrder);
    }

    public final long getNbLikes() {
        return (mNbLikes);
    }

    public final long getNbJoins() {
        return(mNbJoins);
    }

    public final long getNbDetails() {
        return(mNbDetails);
    }

    @Override
    public final String getExportTitles() {
        return "category, followed, likeCount, likeRatio, joinCount, joinRatio, detailsCount";
    }

    @Override
    public final String getExportData() {
        return mSyncId + ", " + mFollow + ", " + mNbLikes + ", " + mLikeRatio + ", " + mNbJoins + ", " + mJoinRatio + ", " + mNbDetails;
    }

    /**
     * Divides each row's counters by the maxima; for example, 10 likes against a maximum of 40
     * gives 0.25.
     */
    static public void prepareDataForExport(MaxStats maxStats, ArrayList<CategoryStat> categoryStatList) {
        for (CategoryStat categoryStat : categoryStatList) {
            categoryStat.mLikeRatio = (float) categoryStat.mNbLikes / maxStats.mMaxLikes;
            categoryStat.mJoinRatio = (float) categoryStat.mNbJoins / maxStats.mMaxJoins;
        }
    }

    /**
     * Fields start at 0, and update raises each maximum on its own, so the three maxima may come
     * from different rows.
     */
    static public class MaxStats {
        public long mMaxLikes;
        public long mMaxJoins;
        public long mMaxDetails;

        public void update(long likes, long joins, long details) {
            if (likes > mMaxLikes) {
                mMaxLikes = likes;
            }
            if (joins > mMaxJoins) {
                mMaxJoins = joins;
            }
            if (details > mMaxDetails) {
                mMaxDetails = details;
            }
        }
    }
}
