/*
 * Builds per-category interaction counts from recently updated events and writes them back to the
 * category store. startStats first loads every category sync id into mCategoryStats with zeroed
 * counters. Only if at least one category was found does it scan the most recently updated events,
 * split each event's comma-separated category list and bump the like, join and saw-detail counters
 * of the matching categories. It then writes every category's stat back. mCategoryStats is the
 * state shared between these steps, so computeStatistics and its helpers rely on readCategories
 * having filled it first.
 */
package com.pelsania.cronoapp.stats;

import android.content.Context;
import android.database.Cursor;

import com.pelsania.common.log.Log;
import com.pelsania.sync.SyncTools;
import com.pelsania.sync.dbitems.CategoryDb;
import com.pelsania.sync.dbitems.CategoryDb.CategoryStat;
import com.pelsania.sync.dbitems.EventDb;

import java.util.Collection;
import java.util.HashMap;

public class EventStatsTask
{
    private static final String TAG = "EventStatsTask";
    /**
     * Row limit passed to the last-updated-events query, so only that many events contribute to
     * the counts.
     */
    private static final long MAXRESULTS = 100;

    private Context mContext;
    private HashMap<String, CategoryStat> mCategoryStats;


    private EventStatsTask()
    {
    }

    public EventStatsTask(Context context)
    {
        this();
        mContext = context;
    }

    public void startStats()
    {
        Log.i(TAG, "startStats" );
        // Without a context nothing is read or written, but both log lines still appear.
        if (mContext != null)
        {
            boolean success = readCategories();
            if (success)
            {
                computeStatistics();
            }
        }
        Log.i(TAG, "done!" );
    }

    /**
     * Returns false when the query yields no cursor or no row with a non-empty sync id, which
     * stops startStats before any event is read.
     */
    private boolean readCategories()
    {
        boolean result = true;

        final String[] proj =
                {"syncid"};

        Cursor cursor = CategoryDb.readAllCategories(mContext.getContentResolver(), proj);

        if (cursor != null)
        {
            // The map is created only when a cursor exists, so mCategoryStats stays null on a
            // failed query; the check below covers both null and empty.
            mCategoryStats = new HashMap<String, CategoryStat>();
            while (cursor.moveToNext())
            {
                String syncId = SyncTools.getString(cursor, "syncid");
                // Rows with a null or empty sync id are skipped; a repeated sync id replaces the
                // earlier entry with another zeroed stat.
                if (syncId != null && !syncId.isEmpty())
                {
                    CategoryStat stat = new CategoryStat();

                    stat.mSyncId = syncId;
                    stat.mUserLikes = 0;
                    stat.mUserJoins = 0;
                    stat.mUserSawDetails = 0;

                    mCategoryStats.put(syncId, stat);
                }
            }
            cursor.close();
        }

        if (mCategoryStats == null || mCategoryStats.isEmpty()) result = false;
        return result;
    }

    private void computeStatistics()
    {
        // retrieve the most recently updated events and update category stats from there.

        final String[] proj =
                {"categories", "like", "joined", "publishdates", "stat_event_saw_detail_date"};

        Cursor cursor = EventDb.readLastUpdatedEvents(mContext.getContentResolver(), proj, MAXRESULTS);

        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                // get the list of categories for the event
                String eventCategoriesString = SyncTools.getString(cursor, "categories");
                String [] eventCategories = getCategoryList(eventCategoriesString);

                // get the like and join boolean values
                boolean like = (SyncTools.getBooleanValue(cursor, "like", false));
                boolean join = (SyncTools.getBooleanValue(cursor, "joined", false));
                // Any non-null saw-detail timestamp counts as having seen the details; the time
                // itself is not used.
                boolean seeDetail = (SyncTools.getLong(cursor, "stat_event_saw_detail_date") != null);

                // store category stats for this event
                addStat(eventCategories, like, join, seeDetail);
            }
            cursor.close();

            // Saving happens only after a successful event query, and writes every category,
            // including those whose counters stayed at zero.
            saveCategoryStats();
        }
    }

    /**
     * Returns null for a null or empty string, otherwise splits on commas without trimming:
     * "c1,c2" gives ["c1","c2"], but "c1, c2" gives " c2", which matches no sync id.
     */
    private final String[] getCategoryList(String categoriesOfEvent)
    {
        String []result = null;
        if (categoriesOfEvent != null && !categoriesOfEvent.isEmpty())
            result = categoriesOfEvent.split(",");
        return result;
    }

    /**
     * Events with no positive flag or no category list change nothing; categories not loaded by
     * readCategories are ignored.
     */
    private void addStat(String [] eventCategories, boolean like, boolean join, boolean detail)
    {
        // events without categories have nothing to count
        if ((like || join || detail) && eventCategories != null)
        {
            for (String cat : eventCategories)
            {
                CategoryStat stat = mCategoryStats.get(cat);
                if (stat != null)
                {
                    if (like) stat.mUserLikes++;
                    if (join) stat.mUserJoins++;
                    if (detail) stat.mUserSawDetails++;

                    // Puts back the same object already in the map; the increments above have
                    // already changed it.
                    mCategoryStats.put(cat, stat);
                }
            }
        }
    }

    private void saveCategoryStats()
    {
        Collection<CategoryStat> stats = mCategoryStats.values();
        for (CategoryStat aStat : stats)
            CategoryDb.updateCategoryStats(mContext.getContentResolver(), aStat);
    }

}
