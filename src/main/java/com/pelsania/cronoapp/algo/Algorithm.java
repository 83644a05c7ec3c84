/*
 * Ranks a list of events by a weighted score and, for some accounts, writes the scoring inputs to
 * CSV files. The constructor loads one named section of numeric weights from a JSON file, and a
 * copy in external storage takes precedence over the bundled asset. setNowLimits then fixes the
 * reference window. sortByImportance reads category and keyword statistics through the content
 * resolver and computes per-event ratios in setImportance. It stores each result on its event and
 * sorts the vector in place by descending final score.
 */
package com.pelsania.cronoapp.algo;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.widget.Toast;

import com.pelsania.common.log.Log;
import com.pelsania.cronoapp.event.BaseEvent;
import com.pelsania.cronoapp.event.CronoEvent;
import com.pelsania.cronoapp.event.EventDate;
import com.pelsania.cronoapp.event.Keyword;
import com.pelsania.cronoapp.tools.AuthTools;
import com.pelsania.sync.dbitems.CategoryDb;
import com.pelsania.sync.dbitems.KeywordsDb;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class Algorithm {
    private static final String TAG = "Algorithm";
    private static final String ALGORITHM_FILENAME = "algorithm_params.txt";
    /**
     * Window length handed to computeNoveltyFactor in setImportance.
     */
    private static final long NOVELTY_DURATION = 1000L * 3600 * 24;  // 24H

    /**
     * Clock and window half-width read by computeNearStartTime; only setNowLimits assigns them.
     */
    private long mNow;
    private long mRefPeriod;
    /**
     * Maps each weight name to its weight and is filled once by readParams. It is package-visible
     * and handed by reference to every exported EventStat row.
     */
    HashMap<String, Float> mParams = new HashMap<String, Float>();
    /**
     * Set when the weights came from the external-storage file rather than the asset.
     */
    private boolean mUseExternalFile = false;

    /**
     * Each constant names the top-level JSON object whose weights the constructor loads.
     */
    public enum Section {
        HOT_SECTION("hot"),
        NOW_SECTION("now");

        private String mSection;

        private Section(String section) {
            mSection = section;
        }
    }

    /**
     * A read or parse failure is reported by a toast and leaves mParams without the missing
     * entries, so those weights later read as 0.
     */
    public Algorithm(Context context, Section section) {
        readParams(context, ALGORITHM_FILENAME, section.mSection);
    }

    /**
     * The window width is end minus begin, and the same width is applied both before and after the
     * current time. A 2-hour range therefore scores starts strictly between now-2h and now+2h
     * above the 0.1 floor. Call this before sortByImportance.
     */
    public void setNowLimits(EventDate begin, EventDate end) {
        mRefPeriod = end.getTimeInMillis() - begin.getTimeInMillis();
        mNow = new GregorianCalendar().getTimeInMillis();
    }

    /**
     * A missing weight yields 0, so its term drops out of the score. Each lookup also logs a
     * warning and shows a toast, which means one toast per event per missing name.
     */
    private float getValue(Context context, String param) {
        Float temp = mParams.get(param);
        float value;

        if (temp != null) {
            value = temp;
        }
        else {
            Log.w(TAG, "cannot find Algorithm param " + param);
            value = 0;
            Toast.makeText(context, "cannot find Algorithm param " + param, Toast.LENGTH_SHORT).show();
        }

        return(value);
    }

    /**
     * Expects a JSON object whose value under section is an object of name-to-number pairs; for
     * example {"hot": {"globalLike": 2.0}} stores globalLike = 2.0.
     */
    private void readParams(Context context, String filename, String section) {
        InputStream inputStream;
        String jsonStrings;
        int size;
        byte[] buffer;
        JSONObject jsonObject;
        JSONObject jsonSection;

        try {
            inputStream = openExternalFile(context, filename);
            if (inputStream == null) {
                inputStream = context.getAssets().open(filename);
            }

            size = inputStream.available();
            buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            jsonStrings = new String(buffer, "UTF-8");
            jsonObject = new JSONObject(jsonStrings);
            // getJSONObject throws JSONException when the section is absent, which lands in the
            // second catch. Keys read before a bad value stay in mParams.
            jsonSection = jsonObject.getJSONObject(section);

            Iterator<?> keys = jsonSection.keys();
            while(keys.hasNext()) {
                String key = (String) keys.next();
                // Both integer and floating-point JSON values are accepted and narrowed to float.
                float value = (float) jsonSection.getDouble(key);
                mParams.put(key, value);
            }
        } catch (IOException ex) {
            Log.i(TAG, "cannot read Json File");
            Toast.makeText(context, "Cannot read " + filename + " section " + section, Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            Log.i(TAG, "error in Json String");
            Toast.makeText(context, "Problem with Json format in file " + filename + " section " + section, Toast.LENGTH_SHORT).show();
        }
    }

    public boolean useExternalFile() {
        return mUseExternalFile;
    }

    /**
     * Looks for filename directly in the external storage root. It returns null when the file is
     * absent, so readParams falls back to the asset of the same name.
     */
    private InputStream openExternalFile(Context context, String filename) {
        InputStream inputStream;

        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), filename);

        if (file.exists()) {
            try {
                inputStream =  new FileInputStream(file);
                if (inputStream != null) {
                    mUseExternalFile = true;
                }
            } catch (FileNotFoundException e) {
                inputStream = null;
            }
        }
        else {
            inputStream = null;
            }

        return inputStream;
    }

    /**
     * When the category query returns null, nothing happens: events are neither scored nor
     * reordered. Otherwise the steps run in order: category maxima, optional export, keyword
     * maxima, per-event maxima, scoring, sort and optional export.
     */
    public void sortByImportance(Context context, Vector<BaseEvent> events) {
        ContentResolver cr = context.getContentResolver();

        Cursor categoryCursor = CategoryDb.readAllCategories(cr, CategoryStat.PROJECTION);
        if (categoryCursor != null) {
            ArrayList<CategoryStat> categoryStatList = new ArrayList<CategoryStat>();
            CategoryStat.MaxStats categoryMaxStats = new CategoryStat.MaxStats();
            // Seeding with 1 keeps every later division by these maxima from dividing by zero,
            // even when there are no categories.
            categoryMaxStats.update(1, 1, 1);

            while (categoryCursor.moveToNext()) {
                CategoryStat categoryStat = new CategoryStat(categoryCursor);
                categoryStatList.add(categoryStat);
                categoryMaxStats.update(categoryStat.getNbLikes(), categoryStat.getNbJoins(), categoryStat.getNbDetails());
            }
            categoryCursor.close();

            // Statistics are only exported for internal accounts
            Account account = AuthTools.getUserAccount(context);
            boolean isPelsaniaAccount = (account != null && account.name.endsWith("@staff.example"));
            if (isPelsaniaAccount) {
                CategoryStat.prepareDataForExport(categoryMaxStats, categoryStatList);
                Exporter.exportData("algo_category_stats.txt", categoryStatList);
            }

            // Keywords are indexed by sync id so setImportance can resolve an event's keyword ids
            // directly. The maxima start at 1 for the same reason as the category maxima.
            Cursor keywords = KeywordsDb.readAllKeywords(cr, null);
            HashMap<String, Keyword> keywordHashMap = new HashMap<String, Keyword>();
            long maxLike = 1;
            long maxJoin = 1;
            long maxSawDetail = 1;

            if (keywords != null) {
                while (keywords.moveToNext()) {
                    Keyword keyword = new Keyword(keywords);
                    keywordHashMap.put(keyword.getSyncId(), keyword);
                    long likeCount = keyword.getLikeCount();
                    long joinCount = keyword.getJoinCount();
                    long sawDetailCount = keyword.getSawDetailCount();
                    maxLike = (likeCount > maxLike) ? likeCount : maxLike;
                    maxJoin = (joinCount > maxJoin) ? joinCount : maxJoin;
                    maxSawDetail = (sawDetailCount > maxSawDetail) ?  sawDetailCount : maxSawDetail;
                }
                keywords.close();
            }

            Keyword.KeywordStat keywordStat = new Keyword.KeywordStat(maxLike, maxJoin, maxSawDetail);
            if (isPelsaniaAccount) {
                ArrayList<Keyword> keywordsForExport = Keyword.prepareDataForExport(keywordStat, keywordHashMap);
                Exporter.exportData("algo_keyword_stats.txt", keywordsForExport);
            }

            // Takes the like and join maxima over the events being ranked, skipping Android
            // events; for example, counts of 5, 20 and 0 give 20.
            long allTimeMaxLike = 1;
            long allTimeMaxJoin = 1;
            for (BaseEvent event : events) {
                if (event.isCronoEvent()) {
                    CronoEvent cronoEvent = (CronoEvent) event;
                    allTimeMaxLike = Math.max(allTimeMaxLike, cronoEvent.getLikeCount());
                    allTimeMaxJoin = Math.max(allTimeMaxJoin, cronoEvent.getJoinCount());
                }
            }

            // One timestamp is shared by every event so novelty is measured against the same
            // instant. It is separate from the mNow set in setNowLimits.
            long now = new GregorianCalendar().getTimeInMillis();
            for (BaseEvent event : events) {
                setImportance(context, event, categoryStatList, categoryMaxStats, allTimeMaxLike, allTimeMaxJoin, keywordHashMap, keywordStat, now);
            }

            // Sorts by descending final score, and events without statistics (Android events)
            // count as 0. Collections.sort is stable, so equal scores keep their input order.
            Collections.sort(events, new Comparator<BaseEvent>() {
                @Override
                public int compare(BaseEvent lhs, BaseEvent rhs) {
                    float leftImportance = 0;
                    float rightImportance = 0;

                    EventStat statistics = lhs.getAlgoStatistics();
                    if (statistics != null) {
                        leftImportance = statistics.getFinalScore();
                    }

                    statistics = rhs.getAlgoStatistics();
                    if (statistics != null) {
                        rightImportance = statistics.getFinalScore();
                    }

                    return((leftImportance > rightImportance) ? -1 : (leftImportance < rightImportance) ? 1 : 0);
                }
            });


            if (isPelsaniaAccount) {
                ArrayList<EventStat> eventStatList = new ArrayList<EventStat>();
                // i is the rank after sorting. Events with no statistics still take a rank but are
                // not exported.
                for (int i = 0; i < events.size(); i++) {
                    EventStat eventStat = events.get(i).getAlgoStatistics();
                    if (eventStat != null) {
                        eventStat.setOrder(i);
                        eventStat.setAlgoParams(mParams);
                        eventStatList.add(eventStat);
                    }
                }

                Exporter.exportData("algo_event_stats.txt", eventStatList);
            }
        }
    }

    /**
     * Android events get null statistics. For a CronoEvent, each ratio is stored on a new
     * EventStat and multiplied by the weight of the same name, and the user's own flags add flat
     * weights. The sum becomes the final score stored on the event.
     */
    private void setImportance(Context context, BaseEvent event,
                               ArrayList<CategoryStat> categoryStatList,
                               CategoryStat.MaxStats categoryMaxStats,
                               long eventMaxLike, long eventMaxJoin,
                               HashMap<String, Keyword> keywordHashMap, Keyword.KeywordStat keywordStat,
                               long now) {
        if (event.isAndroidEvent()) {
            event.setAlgoStatistics(null);
        }
        else {
            CronoEvent cronoEvent = (CronoEvent) event;
            // Every field starts at 0, so an event with no followed category gets 0 for both
            // category ratios.
            CategoryStat.MaxStats eventStatMaxStats = new CategoryStat.MaxStats();

            String[] catSyncIdList = cronoEvent.getCategoryList();
            // Only followed categories count, and the event takes the highest like and join counts
            // among them. For example, followed categories with 10 and 30 likes against a global
            // maximum of 40 give a ratio of 0.75.
            for (String catSyncId : catSyncIdList) {
                for (CategoryStat categoryStat : categoryStatList) {
                    if (categoryStat.getSyncId().equals(catSyncId)) {
                        if (categoryStat.getFollow()) {
                            long nbLikes = categoryStat.getNbLikes();
                            long nbJoins = categoryStat.getNbJoins();
                            long nbDetails = categoryStat.getNbDetails();

                            eventStatMaxStats.update(nbLikes, nbJoins, nbDetails);
                        }
                    }
                }
            }

            EventStat eventStat = new EventStat(cronoEvent);
            eventStat.setLikeForCategoryRatio((float) eventStatMaxStats.mMaxLikes / (float) categoryMaxStats.mMaxLikes);
            eventStat.setJoinForCategoryRatio((float) eventStatMaxStats.mMaxJoins / (float) categoryMaxStats.mMaxJoins);
            // For example, 5 likes when the most-liked ranked event has 20 gives 0.25.
            eventStat.setGlobalLikeRatio((float) cronoEvent.getLikeCount() / (float) eventMaxLike);
            eventStat.setGlobalJoinRatio((float) cronoEvent.getJoinCount() / (float) eventMaxJoin);

            boolean userLiked = cronoEvent.getLike();
            boolean userJoined = cronoEvent.getJoined();

            // Within an hour of the nearest publish date the factor is 1; beyond that it is the
            // cube root of 1/hours. So 8 hours gives 0.5 and 27 hours gives about 0.333.
            long delta = cronoEvent.getDeltaToClosestPublishDate();
            float nearPublishDate = 1;
            if (delta > EventDate.MILLISECONDS_PER_HOUR) {
                float deltaHour = delta / EventDate.MILLISECONDS_PER_HOUR;
                nearPublishDate = (float) Math.pow(1 / deltaHour, 1.0 / 3.0);
            }
            eventStat.setNearPublishDate(nearPublishDate);

            ArrayList<String> keywords = cronoEvent.getKeywords();
            // These start at 1 like the global maxima, so an event with no known keywords still
            // gets 1 divided by the keywordStat maximum rather than 0. Ids missing from
            // keywordHashMap are ignored.
            long eventKeywordMaxLike = 1;
            long eventKeywordMaxJoin = 1;
            long eventKeywordMaxSawDetail = 1;
            if (keywords != null) {
                for (String syncId: keywords) {
                    Keyword unit = keywordHashMap.get(syncId);
                    if (unit != null) {
                        if (unit.getLikeCount() > eventKeywordMaxLike) {
                            eventKeywordMaxLike = unit.getLikeCount();
                        }
                        if (unit.getJoinCount() > eventKeywordMaxJoin) {
                            eventKeywordMaxJoin = unit.getJoinCount();
                        }
                        if (unit.getSawDetailCount() > eventKeywordMaxSawDetail) {
                            eventKeywordMaxSawDetail = unit.getSawDetailCount();
                        }
                    }
                }
            }
            eventStat.setKeywordLikeRatio((float) eventKeywordMaxLike / (float) (keywordStat.getMaxLikeCount()));
            eventStat.setKeywordJoinRatio((float) eventKeywordMaxJoin / keywordStat.getMaxJoinCount());
            eventStat.setKeywordDetailsRatio((float) eventKeywordMaxSawDetail / keywordStat.getMaxSawDetailCount());

            eventStat.setNearStartTime(computeNearStartTime(event));
            eventStat.setNoveltyRatio(cronoEvent.computeNoveltyFactor(now, NOVELTY_DURATION));

            // For example, with nearStartTime = 2, globalLike = 1 and every other weight 0, a
            // near-start value of 0.775 and a global-like ratio of 0.25 give 1.8.
            float computedCriteriaValue = 0;

            computedCriteriaValue += eventStat.getNearStartTime() * getValue(context, "nearStartTime");
            computedCriteriaValue += eventStat.getNearPublishDate() * getValue(context, "nearPublishDate");
            computedCriteriaValue += eventStat.getGlobalLikeRatio() * getValue(context, "globalLike");
            computedCriteriaValue += eventStat.getGlobalJoinRatio() * getValue(context, "globalJoin");
            computedCriteriaValue += eventStat.getLikeForCategoryRatio() * getValue(context, "likeForCategory");
            computedCriteriaValue += eventStat.getJoinForCategoryRatio() * getValue(context, "joinForCategory");

            // When the user opened the details, exactly one of the two detail weights is added,
            // chosen by whether they also liked or joined. The like and join weights below add on
            // top of it.
            if (cronoEvent.userSawDetails()){
                if (!userLiked && !userJoined) {
                    computedCriteriaValue += getValue(context, "userSawDetailsAndDidNothing");
                }
                else {
                    computedCriteriaValue += getValue(context, "userSawDetailsAndLikedOrJoined");
                }
            }

            computedCriteriaValue += (userLiked) ? getValue(context, "userLiked") : 0;
            computedCriteriaValue += (userJoined) ? getValue(context, "userJoined") : 0;

            computedCriteriaValue += eventStat.getKeywordLikeRatio() * getValue(context, "likedEventKeyword");
            computedCriteriaValue += eventStat.getKeywordJoinRatio() * getValue(context, "joinedEventKeyword");
            computedCriteriaValue += eventStat.getKeywordDetailsRatio() * getValue(context, "sawEventKeyword");

            computedCriteriaValue += eventStat.getNoveltyRatio() * getValue(context, "novelty");

            eventStat.setFinalScore(computedCriteriaValue);
            event.setAlgoStatistics(eventStat);
        }
    }

    // 1 when the event starts now, decreasing to 0.1 at the edges of the reference period
    private float computeNearStartTime(BaseEvent event){
        float importance;

        // delta is the event's start time in milliseconds, compared against the window edges mNow
        // minus and plus mRefPeriod.
        long delta = event.getStartDate().getTimeInMillis();

        long pastDelta = mNow - mRefPeriod;
        long futureDelta = mNow + mRefPeriod;

        // Before the window, the score starts at 0.1 and is divided by the minutes past the edge,
        // so 10 minutes before the edge gives 0.01. Within one minute of the edge it stays 0.1.
        if (delta < pastDelta) {
            float deltaMinute = (pastDelta - delta) / 60000.0f;
            importance = 0.1f;
            if (deltaMinute > 1 ) {
                importance *= 1 / deltaMinute;
            }
        }
        else {
            // Inside the window the score falls linearly with distance from mNow on either side.
            // With a 2-hour period, a start 30 minutes away gives 1 - 0.9 × 0.25 = 0.775.
            if (delta <= futureDelta) {
                float deltaTime = Math.abs (mNow - delta);
                if (deltaTime == 0) {
                    importance = 1;
                }
                else {
                    float ratio = deltaTime / mRefPeriod;
                    importance = 1 - 0.9f * ratio;
                }
            }
            else {
                // Every start after the window gets the flat 0.1.
                importance = 0.1f;
            }
        }

        return (importance);
    }
}
