/*
 * Holds per-keyword interaction counts read from a database cursor and turns them into rows for
 * export. prepareDataForExport must run first to fill in the ratios, each one a count divided by
 * the matching maximum in a KeywordStat. getExportTitles and getExportData then give a header line
 * and one matching comma-separated line per keyword.
 */
package com.pelsania.cronoapp.event;

import android.database.Cursor;

import com.pelsania.cronoapp.algo.ExportInterface;
import com.pelsania.sync.SyncTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class Keyword implements ExportInterface
{
   private String mSyncId;
   private Long mModificationDate;
   private long mLikeCount;
   private long mJoinCount;
   private long mSawDetailCount;
   private float mLikeRatio;
   private float mJoinRatio;
   private float mDetailRatio;

   /**
    * Reads the cursor's current row, with 0 as the given default for each count; the modification
    * date stays a nullable Long.
    */
   public Keyword(Cursor cursor)
   {
      mSyncId = SyncTools.getString(cursor, "syncid");
      mModificationDate = SyncTools.getLong(cursor, "stat_update_date");
      mLikeCount = SyncTools.getLongValue(cursor, "likecount", 0L);
      mJoinCount = SyncTools.getLongValue(cursor, "joincount", 0L);
      mSawDetailCount = SyncTools.getLongValue(cursor, "sawdetailcount", 0L);
   }

   public String getSyncId()
   {
      return mSyncId;
   }

   public Long getModificationDate()
   {
      return mModificationDate;
   }

   public long getLikeCount()
   {
      return mLikeCount;
   }

   public long getJoinCount()
   {
      return mJoinCount;
   }

   public long getSawDetailCount()
   {
      return mSawDetailCount;
   }

   /**
    * Maximum counts across keywords, used as the divisors for the ratios.
    */
   static public class KeywordStat
   {
      long mMaxLikeCount;
      long mMaxJoinCount;
      long mMaxSawDetailCount;

      public KeywordStat(long maxLikeCount, long maxJoinCount, long maxSawDetailCount)
      {
         mMaxLikeCount = maxLikeCount;
         mMaxJoinCount = maxJoinCount;
         mMaxSawDetailCount = maxSawDetailCount;
      }

      public long getMaxLikeCount()
      {
         return mMaxLikeCount;
      }

      public long getMaxJoinCount()
      {
         return mMaxJoinCount;
      }

      public long getMaxSawDetailCount()
      {
         return mMaxSawDetailCount;
      }
   }

   /**
    * Sets the ratios on the objects already in the map and returns them in the map's iteration
    * order, which HashMap leaves unspecified. For example, 5 likes with a maximum of 20 give a
    * like ratio of 0.25. Under float division, a zero maximum gives Infinity, or NaN when the
    * count is also zero.
    */
   public static ArrayList<Keyword> prepareDataForExport(KeywordStat maxStats, HashMap<String, Keyword> hashMap)
   {
      ArrayList<Keyword> keywords = new ArrayList<>();
      Set<String> keySet = hashMap.keySet();
      for (String key : keySet)
      {
         Keyword keyword = hashMap.get(key);
         keyword.mLikeRatio = (float) keyword.mLikeCount / (float) maxStats.mMaxLikeCount;
         keyword.mJoinRatio = (float) keyword.mJoinCount / (float) maxStats.mMaxJoinCount;
         keyword.mDetailRatio = (float) keyword.mSawDetailCount / (float) maxStats.mMaxSawDetailCount;
         keywords.add(keyword);
      }
      return keywords;
   }

   @Override
   public String getExportTitles()
   {
      return "ID, LikeCount, LikeRatio, JoinCount, JoinRatio, DetailCount, DetailRatio";
   }

   @Override
   public String getExportData()
   {
      // The field order matches getExportTitles; the ratios read 0.0 until prepareDataForExport
      // has run.
      return mSyncId + ", " + mLikeCount + ", " + mLikeRatio + ", " + mJoinCount + ", " + mJoinRatio + ", " + mSawDetailCount + ", " + mDetailRatio;
   }
}
