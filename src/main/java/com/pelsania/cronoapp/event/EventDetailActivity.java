/*
 * Shows one event's detail screen. onCreate puts up a waiting layout and, given both an event id
 * and a sync id in the intent, starts a background load; its result step binds the views through
 * onEventLoaded and then starts a background sync that rebinds them only when the sync reports a
 * change, or closes the screen if the event has gone. The category found while loading supplies
 * the action bar title and logo and the values the unfollow action needs. Both background jobs
 * write the shared event field.
 */
package com.pelsania.cronoapp.event;

import android.accounts.Account;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsania.common.analytics.Analytics;
import com.pelsania.common.log.Log;
import com.pelsania.common.thread.BgTask;
import com.pelsania.common.thread.BgThread;
import com.pelsania.cronoapp.BaseFragmentActivity;
import com.pelsania.cronoapp.PelsaniaApp;
import com.pelsania.cronoapp.R;
import com.pelsania.cronoapp.category.Category;
import com.pelsania.cronoapp.tools.AuthTools;
import com.pelsania.cronoapp.tools.Roboto;
import com.pelsania.cronoapp.tools.TwitterUtils;
import com.pelsania.services.utils.PelsaniaApiUtils;
import com.pelsania.sync.PelsaniaSyncAdapter;
import com.pelsania.sync.dbitems.CategoryDb;
import com.pelsania.sync.dbitems.EventDb;
import com.pelsania.sync.dbitems.KeywordsDb;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class EventDetailActivity extends BaseFragmentActivity implements EventFooterAdapter.EventFooterCallbacks {
	
	private static final String TAG = "EventDetailActivity";

	public static final String BUNDLEPARAM_EVENT_ID = "eventid";
	public static final String BUNDLEPARAM_EVENT_SYNCID = "eventsyncid";

	/**
	 * Written by both background jobs and read by their result steps; after a reread, null means
	 * the event no longer exists locally.
	 */
	private CronoEvent mCronoEvent = null;
	
	/**
	 * Both stay null until a load succeeds with a category, and the unfollow action does nothing
	 * while either is null.
	 */
	private String mTitle;
	private String mCategorySyncId;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActionBar().setDisplayHomeAsUpEnabled(true);
	
		setContentView(R.layout.waiting_layout);
		
		// Loading starts on every creation, a recreation with saved state too, since no loaded
		// state is saved.
		Intent intent = getIntent();
		if (intent != null) {

			long eventId = intent.getLongExtra(BUNDLEPARAM_EVENT_ID, -1);
			String syncId = intent.getStringExtra(BUNDLEPARAM_EVENT_SYNCID);
			
			// With a missing id or sync id nothing loads and the waiting layout stays on screen.
			if (eventId != -1 && syncId != null)
				startLoadEvent(eventId, syncId);
		}
	}

	//----------------------------------------------------------------------------------------------------------
	
	private void startLoadEvent(final long eventId, final String syncId) {
		

		final EventDetailActivity activity = this;
		
		new BgThread("LoadEvent") {
			private Category mCategory;
			private List<String> mFollowingCategories;
			
			@Override
			protected void doInBackground() {
				
				// Records the detail view and keyword counts, then picks the first of the event's
				// categories that the user follows and reads it; if the event or that category
				// isn't found, mCategory stays null.
				if (activity != null) {
					
					// Click Stats
					EventDb.setUserSawDetail(activity.getContentResolver(), eventId);
					
					mCronoEvent = EventReader.readCronoEvent(activity, eventId);

					if (mCronoEvent != null) {
						
						KeywordsDb.incSawDetailCount(activity.getContentResolver(), mCronoEvent.getKeywords());
						
						mFollowingCategories = CategoryDb.getFollowingCategories(activity.getContentResolver());
						
						String categorySyncId = mCronoEvent.getFirstMatchingCategory(mFollowingCategories);
						
						Cursor cursor = CategoryDb.readCategory(getContentResolver(), categorySyncId);
						if (cursor != null) {
							if (cursor.moveToFirst()) {
								mCategory = new Category(cursor);
							}
							cursor.close();
						}
					}
				}
			}

		    @Override
			protected void onPostExecute() {
		    	// Both the event and its category are required, otherwise the screen closes rather
		    	// than showing partial data; the sync starts only after the first display, so
		    	// content is already on screen while it runs.
		    	if (mCronoEvent != null && mCategory != null) {
					Log.i(TAG, "Loaded Event " + mCronoEvent.getTitle());
					
					mTitle = mCategory.getDisplayName();
					
					mCategorySyncId = mCategory.getSyncId();
					
					// Category logo in action bar
					AndroidLogos.displayCategoryLogoInActionBar(EventDetailActivity.this, mCategorySyncId, -1, true);
					
					// Update action title
					getActionBar().setTitle(mTitle);
					
					onEventLoaded(mCronoEvent, true);
	
					
					// Refresh event in background
					syncEvent(eventId, syncId);
					
		    	} else
		    		finish();
			}
			
		}.execute();
	}

	/**
	 * Asks the sync adapter to refresh this one event; its boolean result decides whether the
	 * local copy is read again.
	 */
	private void syncEvent(final long eventId, final String syncId) {
		
		final EventDetailActivity activity = this;
		
		new BgThread("syncEvent") {
			
			private boolean mRefreshRequired = false;
			
		    @Override
			protected void onPostExecute() {
				// Only the reread can set mCronoEvent to null, so this close happens only after a
				// sync change followed by a failed read.
				if (mCronoEvent == null) {
					finish(); // Event removed
				} else if (mRefreshRequired) {
					Log.i(TAG, "syncEvent Event " + mCronoEvent.getTitle());
					onEventLoaded(mCronoEvent, false);
				}
		    }
			
			@Override
			protected void doInBackground() {
				
				if (activity != null) {
					
					Account account = AuthTools.getUserAccount(activity);
					
					mRefreshRequired = PelsaniaSyncAdapter.syncEventNow(activity, account, syncId);
					
					if (mRefreshRequired) {
						mCronoEvent = EventReader.readCronoEvent(activity, eventId);
					}
				}
			}
			
		}.execute();
	}
	
	//----------------------------------------------------------------------------------------------------------
	
	private void onEventLoaded(final CronoEvent theEvent, boolean firstDisplay) {
		
		// Picture
		if (firstDisplay) {
			// Only the first display swaps in the detail layout and loads the picture; a refresh
			// reuses those views and rebinds every other field, which is why each section below
			// sets both visibility and content.
			setContentView(R.layout.event_detail_layout);

			ImageView eventPicture = (ImageView) findViewById(R.id.eventPicture);
			String photoURL = theEvent.getPhotoURL();
			if (photoURL == null)
				eventPicture.setVisibility(View.GONE);
			else
				loadImage(photoURL, eventPicture);
		}
		
		// Title	
		TextView titleTextView = (TextView) findViewById(R.id.eventTitle);
		String title = theEvent.getTitle();
		title = theEvent.addHashtags(title);
		titleTextView.setText(title);

		// Date
		String leftStr = EventDateFormatter.getLeftString(this, 1, theEvent);
		TextView leftTextView = (TextView) findViewById(R.id.dateTextView);
		leftTextView.setText(leftStr);
		
		// Time
		String rightStr = EventDateFormatter.getRightString(this, 1, theEvent);
		TextView rightTextView = (TextView) findViewById(R.id.timeTextView);
		rightTextView.setText(rightStr);
		
		// Where
		String place = theEvent.getPlace();
		if (place == null || place.isEmpty()) {
			findViewById(R.id.addressLayout).setVisibility(View.GONE);
		} else {
			findViewById(R.id.addressLayout).setVisibility(View.VISIBLE);

			// Address
			TextView placeTextView;
			
			placeTextView = (TextView) findViewById(R.id.placeTextView);
			
			String address = theEvent.getAddress();
			if (address == null || address.isEmpty())
				address = place;
			
			// Commas are removed only from the map query; the label shows the address as given, or
			// the place name when the address is empty.
			final String mapAddress = address.replaceAll(",", "");
			
			SpannableString spanString = new SpannableString(place + ": " + address);
			
			int subStrColor = getResources().getColor(R.color.black54_Color);
			// Grey runs from the space after the colon to the end: for place "Hall" (length 4) and
			// text "Hall: Main St", the span starts at index 5 and covers " Main St".
			spanString.setSpan(new ForegroundColorSpan(subStrColor), place.length()+1, spanString.length(), 0);
			
			placeTextView.setText(spanString);
			
			findViewById(R.id.addressLayout).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// A geo URI with 0,0 coordinates and a q parameter asks a maps app to search
					// for the encoded address.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q="+ Uri.encode(mapAddress)));
					
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Log.w(TAG, "Maps Activity not found");
					}
				}
			});
		}

		
		// Price link
		final String priceURL = theEvent.getPriceURL();
		String priceRange = theEvent.getPriceRange();
		LinearLayout priceLayout = (LinearLayout) findViewById(R.id.priceLayout);
		// The price row needs both a range and a link; clearing the listener when hidden keeps a
		// refresh from leaving a click handler for older data.
		if (priceRange == null || priceURL == null) {
			priceLayout.setVisibility(View.GONE);
			priceLayout.setOnClickListener(null);
		} else {
			priceLayout.setVisibility(View.VISIBLE);
			
			TextView priceTextView = (TextView) priceLayout.findViewById(R.id.priceRangeView);
			priceTextView.setText(priceRange);
			
			priceLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = priceURL;
					if (!url.toLowerCase().startsWith("http"))
						url = "http://" + url;
					
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					
					Log.i(TAG, "Click on URL: " + url);
					
					try {
						v.getContext().startActivity(i);
					} catch (ActivityNotFoundException e) {
						Log.e(TAG, "ActivityNotFoundException when click on link: " + priceURL);
					}
				}
			});
		}

		// Twitter
		View twitterLayout = findViewById(R.id.twitterLayout);
		boolean hasHashtags = theEvent.hasHashtags();
		if (!hasHashtags) {
			twitterLayout.setVisibility(View.GONE);
		} else {
			twitterLayout.setVisibility(View.VISIBLE);
			twitterLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

			        String eventLink = PelsaniaApiUtils.getEventPublicUrl(EventDetailActivity.this, theEvent.getSyncId());

			        String urlString = TwitterUtils.buildSearchURL(eventLink, theEvent.getHashtags());

				    Uri uri = Uri.parse(urlString);
				    Intent intent = new Intent(Intent.ACTION_VIEW,uri);

				    // Narrow down to official Twitter app, if available:
				    List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
				    for (ResolveInfo info : matches) {
				        ActivityInfo activityInfo = info.activityInfo; 
						if (activityInfo.packageName.startsWith("com.twitter.android")) {
				            intent.setClassName(activityInfo.packageName, activityInfo.name);
				            break;
				        }
				    }

				    startActivity(intent);
				}
			});
		}

		// Description
		String description = theEvent.getDescription();
		ViewGroup list = (ViewGroup) findViewById(R.id.descriptionsLayout);
		// Emptied first so a refresh replaces the description instead of adding a second one.
		list.removeAllViews();
		addDescription(list, description);

		View footerView = findViewById(R.id.event_resume_footer);
		// A new footer adapter is bound on every display, with this activity receiving its
		// callbacks.
		new EventFooterAdapter(footerView, theEvent, this, true);
	}


	private void loadImage(String photoURL, ImageView view) {
		ImageLoader instance = PelsaniaApp.getImageLoader(this);
		if (instance != null) {
			instance.displayImage(photoURL, view);
		}
	}

	private void addDescription(ViewGroup list, String descriptionText) {
		LayoutInflater layoutInflater = getLayoutInflater();
		// With a root given, inflate attaches the layout and returns the root itself, so the
		// lookup below searches the whole list; it finds the new text view because the list was
		// just emptied.
		View view = layoutInflater.inflate(R.layout.event_detail_description, list);
		
		TextView textView = (TextView) view.findViewById(R.id.contentTextView);
		textView.setText(descriptionText);
		Roboto.toRegular(textView);
	}
	
	//----------------------------------------------------------------------------------------------------------

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.eventdetail, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		switch (id)
		{
			case android.R.id.home:
			{
				// Home closes the screen and then still reaches the default handling below.
				finish();
				break;
			}

			case R.id.action_unfollow: 
			{
				// Before a successful load these values are null, so the item is consumed without
				// showing the dialog.
				if (mTitle != null && mCategorySyncId != null) {

					unfollowCategoryPopup();
				}
				return true; // Always true
			}
		}

		return super.onOptionsItemSelected(item);
	}
	
	
	/**
	 * The footer's like, join and refresh callbacks do nothing on this screen.
	 */
	@Override
	public void onLikeChanged(CronoEvent event) {
		
	}

	@Override
	public void onJoinChanged(CronoEvent event) {
		
	}

	@Override
	public void footerChangeRequiresReadRefresh() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.trackScreen(Analytics.Screen.EVENT_DETAIL);
	}
	
	//----------------------------------------------------------------------------------------------------------
	
	private void unfollowCategoryPopup() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(R.string.pop_unfollow_title);

		String format = getString(R.string.pop_unfollow_content);
		// The message pattern takes the category's display name.
		String message = String.format(format, mTitle);
		
		builder.setMessage(message);

		builder.setPositiveButton(R.string.pop_unfollow_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				unfollowCategory();
			}
		});

		// The negative button has no listener, so it only closes the dialog.
		builder.setNegativeButton(R.string.pop_unfollow_no, null);

		AlertDialog dialog = builder.create();
		
		dialog.show();
	}
	
	private void unfollowCategory() {
		// Saves the unfollow in the background, then closes the screen and records the action for
		// analytics.
		BgTask task = new BgTask("unfollowCategory") {
			
			@Override
			protected void doInBackground() {
				ContentResolver cr = getContentResolver();
				CategoryDb.updateCategoryFollow(cr, mCategorySyncId, false, true);
			}
			
			@Override
			protected void onPostExecute() {
				finish();

				Analytics.track(Analytics.Action.UNFOLLOW_CATEGORY, mCategorySyncId);
				Analytics.trackFirstAction();
			}
		};
		task.execute();
	}
}
