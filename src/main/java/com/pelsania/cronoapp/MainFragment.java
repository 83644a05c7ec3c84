package com.pelsania.cronoapp;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelsania.common.analytics.Analytics;
import com.pelsania.common.thread.BgTask;
import com.pelsania.cronoapp.category.Category;
import com.pelsania.cronoapp.categoryview.CategoryViewActivity;
import com.pelsania.cronoapp.event.AndroidEvent;
import com.pelsania.cronoapp.event.BaseEvent;
import com.pelsania.cronoapp.event.CronoEvent;
import com.pelsania.cronoapp.event.EventReader;
import com.pelsania.cronoapp.event.EventResumeAdapter;
import com.pelsania.sync.dbitems.CategoryDb;
import com.pelsania.sync.dbitems.EventDb;
import com.pelsania.sync.provider.PelsaniaContract;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Base of the event lists (Personal, Hot, Now and the category view). It asks EventReader for its
 * events each time it shows, fills an EventResumeAdapter with them, shows the progress bar while
 * reading and the "no event found" text for an empty list, and opens the category view of a row.
 * While it shows, a change notification of the store re-reads it, and each Pelsania event it lists
 * is marked seen.
 */
public abstract class MainFragment extends Fragment implements EventReader.EventReaderCallbacks,
        EventResumeAdapter.EventResumeAdapterListener {

    /** How a refreshed list keeps its rows: in their former order, or in the new date order. */
    public enum SmartAlgorithm {
        PRESERVE_EVENT_ORDER,
        PRESERVE_DATE_ORDER
    }

    /** A full refresh rebuilds the list at its default position; a smart one keeps the rows in view. */
    public enum RefreshType {
        FULL_REFRESH,
        SMART_REFRESH
    }

    private View mView;
    private EventResumeAdapter mAdapter;
    private RefreshType mRefreshType = RefreshType.FULL_REFRESH;
    private int mAdapterPosition = 0;
    private final ContentObserver mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            refreshEventsRequest(RefreshType.SMART_REFRESH);
        }
    };

    protected View createView(LayoutInflater inflater, ViewGroup container, int layoutId) {
        mView = inflater.inflate(layoutId, container, false);
        return mView;
    }

    protected abstract void readEventsRequest(Context context, EventReader eventReader);

    protected abstract int getTabNumber();

    public abstract void onClickedOnTab();

    protected abstract SmartAlgorithm getSmartAlgorithm();

    /** The category whose logo every row shows, or null for each row's own. */
    protected String getForceCategoryIcon() {
        return null;
    }

    /** Where a full refresh puts the list: at its top unless a tab says otherwise. */
    protected void setFullRefreshDefaultPosition(Vector<BaseEvent> events) {
        setAdapterPosition(0);
    }

    protected void setAdapterPosition(int position) {
        mAdapterPosition = position;
    }

    public EventResumeAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void onStart() {
        super.onStart();
        getActivity().getContentResolver().registerContentObserver(PelsaniaContract.CONTENT_URI, false, mObserver);
    }

    @Override
    public void onStop() {
        getActivity().getContentResolver().unregisterContentObserver(mObserver);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshEventsRequest(mAdapter == null ? RefreshType.FULL_REFRESH : RefreshType.SMART_REFRESH);
    }

    public void refreshEventsRequest(RefreshType refreshType) {
        Context context = getActivity();
        if (context != null) {
            mRefreshType = refreshType;
            if (mAdapter == null && mView != null) {
                mView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            }
            readEventsRequest(context, EventReader.getInstance());
        }
    }

    @Override
    public void onEventsRead(Vector<BaseEvent> events, List<String> followedCategories) {
        if (mView == null || getActivity() == null || events == null) {
            return;
        }
        StickyListHeadersListView listView = (StickyListHeadersListView) mView.findViewById(R.id.eventListView);
        mView.findViewById(R.id.progressBar).setVisibility(View.GONE);
        mView.findViewById(R.id.nothingFoundTextView).setVisibility(events.isEmpty() ? View.VISIBLE : View.GONE);

        if (mAdapter == null || mRefreshType == RefreshType.FULL_REFRESH) {
            mAdapter = new EventResumeAdapter(getActivity(), listView, events, followedCategories,
                    getTabNumber(), this, getForceCategoryIcon());
            listView.setAdapter(mAdapter);
            setFullRefreshDefaultPosition(events);
            listView.setSelection(mAdapterPosition);
        } else if (getSmartAlgorithm() == SmartAlgorithm.PRESERVE_EVENT_ORDER) {
            mAdapter.smartRefresh_PreserveEventOrder(listView, events);
        } else {
            // The rows take the new order; the first row in view stays in view.
            int first = listView.getFirstVisiblePosition();
            long firstId = first < mAdapter.getCount() ? mAdapter.getItem(first).getId() : -1;
            mAdapter.setNotifyOnChange(false);
            mAdapter.clear();
            for (BaseEvent event : events) {
                mAdapter.add(event);
            }
            mAdapter.notifyDataSetChanged();
            for (int i = 0; i < events.size(); i++) {
                if (events.get(i).getId() == firstId) {
                    listView.setSelection(i);
                    break;
                }
            }
        }
        markSeen(events);
    }

    /** Marks the Pelsania events of the list as seen, in memory at once and in the store off the main thread. */
    private void markSeen(Vector<BaseEvent> events) {
        final ContentResolver resolver = getActivity().getContentResolver();
        final List<Long> eventIds = new ArrayList<Long>();
        long now = System.currentTimeMillis();
        for (BaseEvent event : events) {
            if (event.isCronoEvent()) {
                ((CronoEvent) event).setSawDate(now);
                eventIds.add(event.getId());
            }
        }
        new BgTask("markSeen") {
            @Override
            protected void doInBackground() {
                for (long eventId : eventIds) {
                    EventDb.updateSawEvent(resolver, eventId);
                }
            }
        }.execute();
    }

    @Override
    public void onAdapterLikeChanged(CronoEvent cronoEvent) {
        onAdapterFooterChanged(cronoEvent, false);
    }

    @Override
    public void onAdapterJoinChanged(CronoEvent cronoEvent) {
        onAdapterFooterChanged(cronoEvent, true);
    }

    /** Hands a like or join change of this list on to the main screen's other lists. */
    private void onAdapterFooterChanged(CronoEvent cronoEvent, boolean isJoinChange) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).onEventFooterChanged(this, cronoEvent, isJoinChange);
        }
    }

    @Override
    public void onAdapterFooterChangeRequiresReadRefresh() {
        refreshEventsRequest(RefreshType.SMART_REFRESH);
    }

    /**
     * A Pelsania event opens its category (the forced one, or the first one followed), a phone
     * calendar event opens its calendar.
     */
    @Override
    public void onAdapterStartCategoryViewActivity(BaseEvent baseEvent) {
        Context context = getActivity();
        Intent intent = new Intent(context, CategoryViewActivity.class);
        if (baseEvent.isCronoEvent()) {
            String categorySyncId = getForceCategoryIcon() != null ? getForceCategoryIcon()
                    : ((CronoEvent) baseEvent).getFirstMatchingCategory(
                            CategoryDb.getFollowingCategories(context.getContentResolver()));
            if (categorySyncId == null) {
                return;
            }
            intent.putExtra(CategoryViewActivity.BUNDLE_DISPLAY_TYPE, 1);
            intent.putExtra(CategoryViewActivity.BUNDLE_CATEGORY_ID, categorySyncId);
            Cursor cursor = CategoryDb.readCategory(context.getContentResolver(), categorySyncId);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    intent.putExtra(CategoryViewActivity.BUNDLE_TITLE, new Category(cursor).getDisplayName());
                }
                cursor.close();
            }
            Analytics.track(Analytics.Action.OPEN_CATEGORY, categorySyncId);
        } else if (baseEvent.isAndroidEvent()) {
            AndroidEvent androidEvent = (AndroidEvent) baseEvent;
            intent.putExtra(CategoryViewActivity.BUNDLE_DISPLAY_TYPE, 0);
            intent.putExtra(CategoryViewActivity.BUNDLE_CALENDAR_ID, androidEvent.getCalendarId());
            intent.putExtra(CategoryViewActivity.BUNDLE_TITLE, androidEvent.getCalendarName());
            Analytics.track(Analytics.Action.OPEN_CALENDAR);
        } else {
            return;
        }
        intent.putExtra(CategoryViewActivity.BUNDLE_EVENT_ID, baseEvent.getId());
        Analytics.trackFirstAction();
        startActivity(intent);
    }
}
