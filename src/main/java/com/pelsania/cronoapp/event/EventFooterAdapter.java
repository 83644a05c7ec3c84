/*
 * Binds the footer of an event view: like and join toggles, their count labels, and Facebook and
 * Twitter share buttons. The constructor stores the listener and view mode, looks up a Twitter
 * share activity once, then wires the view through handleInteractions. A like click updates the
 * CronoEvent and writes EventDb and KeywordsDb on the click's own thread. A join click updates the
 * event in memory at once, then runs keyword counting and a sync call on a BgThread, and tells the
 * listener from that task's onPostExecute. Count labels are redrawn from the CronoEvent after each
 * toggle.
 */
package com.pelsania.cronoapp.event;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsania.common.analytics.Analytics;
import com.pelsania.common.log.Log;
import com.pelsania.common.thread.BgThread;
import com.pelsania.cronoapp.BaseFragmentActivity;
import com.pelsania.cronoapp.R;
import com.pelsania.cronoapp.tools.AuthTools;
import com.pelsania.cronoapp.tools.Roboto;
import com.pelsania.services.utils.PelsaniaApiUtils;
import com.pelsania.sync.PelsaniaSyncAdapter;
import com.pelsania.sync.dbitems.EventDb;
import com.pelsania.sync.dbitems.KeywordsDb;
import com.facebook.share.model.ShareLinkContent;

import java.util.List;

public class EventFooterAdapter {

    private EventFooterCallbacks mListener;
    private static final String TAG = "EventFooterAdapter";
    /**
     * Selects the violet icon set when true and the white set when false, for both like and join
     * icons.
     */
    private boolean mDetailView;

    /**
     * Only reached through this() from the public constructor.
     */
    private EventFooterAdapter() {

    }

    public EventFooterAdapter(View v, final CronoEvent cronoEvent,
                              final EventFooterCallbacks listener, final boolean detailView) {
        this();
        mListener = listener;
        mDetailView = detailView;
        // Must run before handleInteractions, because the Twitter branch there reads this field to
        // decide whether to show the button.
        mTwitterActivityInfo = prepareTwitter(v.getContext());
        handleInteractions(v, cronoEvent);
    }

    /**
     * Can be called again to bind the same footer to another event; each call replaces the click
     * listeners, but the Twitter lookup from construction is reused.
     */
    public void handleInteractions(final View v, final CronoEvent cronoEvent) {
        final Context context = v.getContext();

        v.findViewById(R.id.event_resume_footer).setVisibility(View.VISIBLE);

        //region like
        final View likeButton = v.findViewById(R.id.likeButton);
        final ImageView likeImageView = (ImageView) v.findViewById(R.id.likeImageView);
        // The initial icon shows the event's stored like state before any click.
        int defaultResource = getLikeResource(cronoEvent.getLike());
        likeImageView.setImageResource(defaultResource);
        likeButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The new state is the inverse of the event's current flag, so repeated
                        // clicks alternate between like and unlike.
                        boolean like = !cronoEvent.getLike();
                        cronoEvent.setLike(like);
                        // Updates the stored count before the label refresh below, so the label
                        // shows the new value.
                        onLikeChanged(context, cronoEvent, like);
                        likeImageView.setImageResource(getLikeResource(like));
                        refreshLikeCountDisplay(cronoEvent, v);
                        // The listener is optional; a null listener only skips the notification.
                        if (mListener != null) {
                            mListener.onLikeChanged(cronoEvent);
                        }
                        Analytics.track(like ? Analytics.Action.LIKE :
                                Analytics.Action.UNDO_LIKE);
                        Analytics.trackFirstAction();
                    }
                });

        Roboto.toMedium((TextView) v.findViewById(R.id.likeTextView));
        //endregion

        //region join
        final View joinButton = v.findViewById(R.id.joinButton);
        final ImageView joinImageView = (ImageView) v.findViewById(R.id.joinImageView);
        defaultResource = getJoinResource(cronoEvent.getJoined());
        joinImageView.setImageResource(defaultResource);
        joinButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Unlike the like handler, this one does not notify the listener directly;
                        // onJoinedChanged does so after its background task.
                        boolean joined = !cronoEvent.getJoined();
                        cronoEvent.setJoined(joined);
                        onJoinedChanged(context, cronoEvent, joined);
                        joinImageView.setImageResource(getJoinResource(joined));
                        refreshJoinCountDisplay(cronoEvent, v);
                        Analytics.track(joined ? Analytics.Action.JOIN :
                                Analytics.Action.UNDO_JOIN);
                        Analytics.trackFirstAction();
                    }
                });

        Roboto.toMedium((TextView) v.findViewById(R.id.joinTextView));
        //endregion

        //region display likes and join

        refreshLikeCountDisplay(cronoEvent, v);
        refreshJoinCountDisplay(cronoEvent, v);

        //endregion

        //region facebook
        View facebookButton = v.findViewById(R.id.facebookButton);
        // The Facebook button is optional in the layout; it is wired and its label hidden only
        // when present.
        if (facebookButton != null) {
            facebookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no listener set, a share click does nothing and is not tracked.
                    if (mListener != null) {
                        shareFacebook(view.getContext(), cronoEvent);
                        Analytics.track(Analytics.Action.SHARE);
                        Analytics.trackFirstAction();
                    }
                }
            });
            v.findViewById(R.id.facebookTextView).setVisibility(View.GONE);
        }
        //endregion

        //region twitter
        View twitterButton = v.findViewById(R.id.twitterButton);
        View twitterSpace = v.findViewById(R.id.twitterSpace);
        // When Twitter is found, the button and its spacer are shown; otherwise both are removed
        // from layout with GONE. The layout must contain both views, as they are used without a
        // null check.
        if (mTwitterActivityInfo != null) {
            twitterButton.setVisibility(View.VISIBLE);
            twitterSpace.setVisibility(View.VISIBLE);
            twitterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        shareTwitter(view.getContext(), cronoEvent);
                        Analytics.track(Analytics.Action.SHARE);
                        Analytics.trackFirstAction();
                    }
                }
            });
            v.findViewById(R.id.twitterTextView).setVisibility(View.GONE);
        } else {
            twitterButton.setVisibility(View.GONE);
            twitterSpace.setVisibility(View.GONE);
        }
        //endregion
    }

    private void refreshLikeCountDisplay(CronoEvent cronoEvent, View view) {
        TextView likeCountTextView = (TextView) view.findViewById(R.id.likeCountTextView);
        long likeCount = cronoEvent.getLikeCountForDisplay();
        // A count of zero or less hides the label with INVISIBLE, which keeps its space so the
        // footer does not shift; a count of 3 shows "3".
        if (likeCount > 0) {
            likeCountTextView.setText(String.valueOf(likeCount));
            likeCountTextView.setVisibility(View.VISIBLE);
        } else {
            likeCountTextView.setVisibility(View.INVISIBLE);
        }
    }

    private void refreshJoinCountDisplay(CronoEvent cronoEvent, View view) {
        TextView joinCountTextView = (TextView) view.findViewById(R.id.joinCountTextView);
        long joinCount = cronoEvent.getJoinCountForDisplay();
        if (joinCount > 0) {
            joinCountTextView.setText(String.valueOf(joinCount));
            joinCountTextView.setVisibility(View.VISIBLE);
        } else {
            joinCountTextView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Recomputes the raw like count (not the display count) by one step with a floor of zero: 4
     * liked becomes 5, 0 unliked stays 0. Then it persists the flag and count in EventDb and
     * adjusts the like counts of the event's keywords.
     */
    private void onLikeChanged(Context context, CronoEvent event, boolean isChecked) {
        event.setLike(isChecked);
        long likeCount = event.getLikeCount();
        if (isChecked) {
            likeCount++;
        } else {
            likeCount--;
            if (likeCount < 0) {
                likeCount = 0;
            }
        }
        event.setLikeCount(likeCount);
        ContentResolver cr = context.getContentResolver();
        EventDb.updateLike(cr, event.getId(), isChecked, likeCount);
        KeywordsDb.incLikeCount(cr, event.getKeywords(), isChecked);
        Log.i(TAG, "Event updated with " + isChecked + ", " + likeCount + " likes");
    }

    /**
     * Uses the same arithmetic as onLikeChanged, but only the in-memory event changes here;
     * database and sync work go to a BgThread.
     */
    private void onJoinedChanged(final Context context, final CronoEvent event, final boolean isChecked) {
        event.setJoined(isChecked);
        long joinCount = event.getJoinCount();
        if (isChecked) {
            joinCount++;
        } else {
            joinCount--;
            if (joinCount < 0) {
                joinCount = 0;
            }
        }
        event.setJoinCount(joinCount);
        Log.i(TAG, "Event updated with " + isChecked + ", " + joinCount + " joins");

        // A final copy lets the anonymous task read the count computed above.
        final long finalJoinCount = joinCount;
        BgThread task = new BgThread("syncForJoinChange") {
            @Override
            protected void doInBackground() {
                // Keyword join counts are updated whenever the context is non-null; the server
                // sync also needs a signed-in account.
                if (context != null) {
                    KeywordsDb.incJoinCount(context.getContentResolver(), event.getKeywords(), isChecked);
                    Account account = AuthTools.getUserAccount(context);
                    if (account != null) {
                        PelsaniaSyncAdapter.syncForJoinChange(context, account, event.getId(), event.getSyncId(), isChecked, finalJoinCount);
                    }
                }
            }

            @Override
            protected void onPostExecute() {
                // Listener notification is deferred to onPostExecute, after the keyword and sync
                // work of doInBackground.
                if (mListener != null) {
                    mListener.onJoinChanged(event);
                }
            }
        };
        task.execute();
    }

    private int getLikeResource(boolean like) {
        if (mDetailView) {
            return like ? R.drawable.i_like_active_violet : R.drawable.i_like_inactive_violet;
        } else {
            return like ? R.drawable.i_like_active_white : R.drawable.i_like_inactive_white;
        }
    }

    private int getJoinResource(boolean join) {
        if (mDetailView) {
            return join ? R.drawable.i_join_active_violet : R.drawable.i_join_inactive_violet;
        } else {
            return join ? R.drawable.i_join_active_white : R.drawable.i_join_inactive_white;
        }
    }

    /**
     * Does nothing unless the context is a BaseFragmentActivity, which performs the share. The
     * description is "<start> @<place> - <description>", and the " @<place>" part is dropped when
     * the place is null or empty.
     */
    private void shareFacebook(Context context, CronoEvent cronoEvent) {
        if (context instanceof BaseFragmentActivity) {
            BaseFragmentActivity activity = (BaseFragmentActivity)context;
            String url = PelsaniaApiUtils.getEventPublicUrl(context, cronoEvent.getSyncId());
            String title = cronoEvent.getTitle();
            title = cronoEvent.addHashtags(title);

            String description = cronoEvent.getStartDateForSharing(context);
            String place = cronoEvent.getPlace();
            if (place != null && !place.isEmpty()) {
                description += " @" + place;
            }
            description += " - " + cronoEvent.getDescription();
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(url))
                    .setContentTitle(title)
                    .setImageUrl(cronoEvent.getPhotoURL() == null ? null : Uri.parse(cronoEvent.getPhotoURL()))
                    .setContentDescription(description)
                    .build();
            activity.shareFacebookContent(content);
        }
    }

    /**
     * Null when no Twitter share activity was found; the Twitter button is shown only when this is
     * set.
     */
    private ActivityInfo mTwitterActivityInfo;

    /**
     * Lists activities that accept ACTION_SEND with text/plain and returns the first whose package
     * starts with "com.twitter.android", or null. The extra text only shapes the query and is
     * never sent.
     */
    private ActivityInfo prepareTwitter(Context context) {
        // test if twitter is installed, if yes return the activity info
        ActivityInfo ai = null;
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, "whatever");
        share.setType("text/plain");
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resInfo = pm.queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : resInfo) {
            ai = info.activityInfo;
            if (ai.packageName.startsWith("com.twitter.android"))
                return ai;
        }
        return null;
    }

    private void shareTwitter(Context context, CronoEvent cronoEvent) {
        Intent tweetIntent = new Intent(Intent.ACTION_SEND);
        String url = PelsaniaApiUtils.getEventPublicUrl(context, cronoEvent.getSyncId());
        if (!url.isEmpty() && url.startsWith("http://")) {
            url = url.substring("http://".length(), url.length());
        }
        String title = cronoEvent.getTitle();
        title = cronoEvent.addHashtags(title);
        // The tweet is the title with hashtags added, one space, then the URL.
        final String tweet = title + " " + url;
        tweetIntent.putExtra(Intent.EXTRA_TEXT, tweet);
        tweetIntent.setType("text/plain");
        // Targets the exact activity found by prepareTwitter, so no app chooser is shown; this
        // field is non-null here because the button is only shown when the lookup succeeded.
        tweetIntent.setClassName(mTwitterActivityInfo.packageName, mTwitterActivityInfo.name);
        context.startActivity(tweetIntent);
    }

    /**
     * onLikeChanged is called right after a like click; onJoinChanged is called from the join
     * task's onPostExecute.
     */
    public interface EventFooterCallbacks {
        void onLikeChanged(CronoEvent cronoEvent);
        void onJoinChanged(CronoEvent cronoEvent);
        void footerChangeRequiresReadRefresh();
    }
}
