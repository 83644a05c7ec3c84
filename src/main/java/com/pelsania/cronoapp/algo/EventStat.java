/*
 * Carries the per-event ratios and final score computed by Algorithm.setImportance, plus the rank
 * and weight map set after sorting. It renders them as one CSV row whose columns line up with a
 * header built from the same weights. Algorithm reads the ratios back through the getters to build
 * the score and sorts on getFinalScore.
 */
package com.pelsania.cronoapp.algo;

import com.pelsania.cronoapp.event.CronoEvent;

import java.util.HashMap;

public class EventStat implements ExportInterface {
    private String mSyncId;
    private String mTitle;
    /**
     * Zero-based rank after sorting, set only for exported rows.
     */
    private int mOrder;
    private float mLikeForCategoryRatio;
    private float mJoinForCategoryRatio;
    private float mGlobalLikeRatio;
    private float mGlobalJoinRatio;
    private float mNearStartTime;
    private float mNearPublishDate;
    private float mNoveltyRatio;
    private float mKeywordLikeRatio;
    private float mKeywordJoinRatio;
    private float mKeywordDetailsRatio;
    /**
     * Weighted sum built in setImportance and used as the sort key.
     */
    private float mFinalScore;
    /**
     * Shared by reference with Algorithm; it must be set before getExportTitles, which
     * dereferences it.
     */
    private HashMap<String, Float> mAlgoParams;

    /**
     * Makes the title CSV-friendly: spaces become underscores and commas become periods so the ",
     * " separator is not split, then it is cut to 30 characters. For example, "Jazz, Live Night"
     * becomes "Jazz._Live_Night". replaceAll takes regexes, but " " and "," have no special
     * meaning in them.
     */
    public EventStat(CronoEvent event) {
        mSyncId = event.getSyncId();
        mTitle = event.getTitle();
        mTitle = mTitle.replaceAll(" ", "_");
        mTitle = mTitle.replaceAll(",", ".");
        if (mTitle.length() > 30) {
            mTitle = mTitle.substring(0, 30);
        }
    }

    public void setAlgoParams(HashMap<String, Float> algoParams) {
        this.mAlgoParams = algoParams;
    }

    /**
     * Each weighted column's header carries its weight in parentheses, and an absent weight prints
     * as null. The column order must match getExportData.
     */
    @Override
    public String getExportTitles() {
        return "ID, Rank, " +
            "FINAL SCORE, " +
            "Title, " +
            "GlobalLike (" + String.valueOf(mAlgoParams.get("globalLike")) + "), " +
            "GlobalJoin (" + String.valueOf(mAlgoParams.get("globalJoin")) + "), " +
            "LikeForCategory (" + String.valueOf(mAlgoParams.get("likeForCategory")) + "), " +
            "JoinForCategory (" + String.valueOf(mAlgoParams.get("joinForCategory")) + "), " +
            "NearStartTime (" + String.valueOf(mAlgoParams.get("nearStartTime")) + "), " +
            "NearPublishDate (" + String.valueOf(mAlgoParams.get("nearPublishDate")) + "), " +
            "KeywordLike (" + String.valueOf(mAlgoParams.get("likedEventKeyword")) + "), " +
            "KeywordJoin (" + String.valueOf(mAlgoParams.get("joinedEventKeyword")) + "), " +
            "KeywordDetails (" + String.valueOf(mAlgoParams.get("sawEventKeyword")) + "), " +
            "Novelty (" + String.valueOf(mAlgoParams.get("novelty")) + ")";
    }

    /**
     * Ratios appear raw, not multiplied by their weights, and the flat user weights have no
     * column, so the final score is not a plain sum of the row.
     */
    @Override
    public String getExportData() {
        return mSyncId + ", " + mOrder + ", " +
            mFinalScore + ", " +
            mTitle + ", " +
            mGlobalLikeRatio + ", " +
            mGlobalJoinRatio + ", " +
            mLikeForCategoryRatio + ", " +
            mJoinForCategoryRatio + ", "  +
            mNearStartTime + ", " +
            mNearPublishDate  + ", " +
            mKeywordLikeRatio + ", " +
            mKeywordJoinRatio + ", " +
            mKeywordDetailsRatio + ", " +
            mNoveltyRatio;
    }

    public float getLikeForCategoryRatio() {
        return mLikeForCategoryRatio;
    }

    public void setLikeForCategoryRatio(float likeForCategoryRatio) {
        this.mLikeForCategoryRatio = likeForCategoryRatio;
    }

    public float getJoinForCategoryRatio() {
        return mJoinForCategoryRatio;
    }

    public void setJoinForCategoryRatio(float joinForCategoryRatio) {
        this.mJoinForCategoryRatio = joinForCategoryRatio;
    }

    public float getGlobalLikeRatio() {
        return mGlobalLikeRatio;
    }

    public void setGlobalLikeRatio(float globalLikeRatio) {
        this.mGlobalLikeRatio = globalLikeRatio;
    }

    public float getGlobalJoinRatio() {
        return mGlobalJoinRatio;
    }

    public void setGlobalJoinRatio(float globalJoinRatio) {
        this.mGlobalJoinRatio = globalJoinRatio;
    }

    public float getNearStartTime() {
        return mNearStartTime;
    }

    public void setNearStartTime(float nearStartTime) {
        this.mNearStartTime = nearStartTime;
    }

    public float getNearPublishDate() {
        return mNearPublishDate;
    }

    public void setNearPublishDate(float nearPublishDate) {
        this.mNearPublishDate = nearPublishDate;
    }

    public float getFinalScore() {
        return mFinalScore;
    }

    public void setFinalScore(float computedCriteriaValue) {
        this.mFinalScore = computedCriteriaValue;
    }

    public float getNoveltyRatio() {
        return mNoveltyRatio;
    }

    public void setNoveltyRatio(float noveltyRatio) {
        this.mNoveltyRatio = noveltyRatio;
    }

    public int getOrder() {
        return mOrder;
    }

    public void setOrder(int order) {
        this.mOrder = order;
    }

    public float getKeywordLikeRatio() {
        return mKeywordLikeRatio;
    }

    public void setKeywordLikeRatio(float keywordLikeRatio) {
        this.mKeywordLikeRatio = keywordLikeRatio;
    }

    public float getKeywordJoinRatio() {
        return mKeywordJoinRatio;
    }

    public void setKeywordJoinRatio(float keywordJoinRatio) {
        this.mKeywordJoinRatio = keywordJoinRatio;
    }

    public float getKeywordDetailsRatio() {
        return mKeywordDetailsRatio;
    }

    public void setKeywordDetailsRatio(float keywordDetailsRatio) {
        this.mKeywordDetailsRatio = keywordDetailsRatio;
    }
}
