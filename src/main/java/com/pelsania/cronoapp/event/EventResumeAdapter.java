/*
 * Feeds a sticky-header event list whose layout depends on the tab given at construction. In the
 * personal tab, the row is chosen by event kind: a large photo row for Crono events, a compact
 * colored row for Android calendar events, and a month banner for month marker items. Sticky
 * headers group those rows by start day. Other tabs render each item as a Crono event card with
 * price, description, background photo and footer, and each card gets its own header. Clicks,
 * footer like/join changes and category taps go back through the listener, while
 * smartRefresh_PreserveEventOrder merges a freshly loaded list into the shown one and keeps the
 * scroll position.
 */
package com.pelsania.cronoapp.event;

import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsania.common.analytics.Analytics;
import com.pelsania.common.log.Log;
import com.pelsania.cronoapp.MainPagerAdapter;
import com.pelsania.cronoapp.PelsaniaApp;
import com.pelsania.cronoapp.R;
import com.pelsania.cronoapp.category.Category;
import com.pelsania.cronoapp.tools.Roboto;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;
import java.util.Vector;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class EventResumeAdapter extends ArrayAdapter<BaseEvent> implements EventFooterAdapter.EventFooterCallbacks,
      StickyListHeadersAdapter
{
   /**
    * Callbacks to the hosting screen. Every call site checks for a null listener first, so the
    * adapter works without one but then ignores those actions.
    */
   public interface EventResumeAdapterListener
   {
      void onAdapterLikeChanged(CronoEvent cronoEvent);

      void onAdapterJoinChanged(CronoEvent cronoEvent);

      void onAdapterStartCategoryViewActivity(BaseEvent baseEvent);

      void onAdapterFooterChangeRequiresReadRefresh();

      void onAdapterClickOnMonth(MonthFakeEvent monthFakeEvent);
   }

   private static final String TAG = "EventResumeAdapter";
   /**
    * Compared against MainPagerAdapter.POS_PERSONAL to switch between the personal layout and the
    * card layout in getView, in the headers and in the view types.
    */
   private int mTabType;
   private EventResumeAdapterListener mListener;

   /**
    * Backing list read by getCount and getItem, and changed in place by onEventFooterChanged and
    * smartRefresh_PreserveEventOrder.
    */
   private Vector<BaseEvent> mEvents;
   /**
    * Followed categories, used to pick which category icon a Crono event shows in its header.
    */
   private List<String> mFollowingCategories;
   private AndroidLogos mLogos;
   /**
    * When not null, this category's icon is shown for every Crono event instead of the first
    * followed category that matches.
    */
   private String mForceDisplayIconThisCategory;

   /**
    * Row kinds for the personal tab. Each mValue equals the constant's position, so the values 0
    * to 2 fit the count returned by getViewTypeCount, and a recycled view always has the layout
    * its type expects.
    */
   private enum PersonalViewTypes
   {
      BigPhoto_Type(0),
      Standard_Type(1),
      MonthFake_Type(2);

      private PersonalViewTypes(int value)
      {
         mValue = value;
      }

      private int mValue;

      /**
       * Only Crono events get the big photo row.
       */
      public static boolean isBigPhotoType(BaseEvent event)
      {
         return event.isCronoEvent();
      }

      public static PersonalViewTypes getEventType(BaseEvent event)
      {
         // The month-marker test runs first, so a marker never reaches the Crono check; anything
         // that is neither a marker nor a Crono event falls to the standard row.
         return event.isMonthFakeEvent() ? MonthFake_Type : isBigPhotoType(event) ? BigPhoto_Type : Standard_Type;
      }

      public static int getEventTypeValue(BaseEvent event)
      {
         return getEventType(event).mValue;
      }
   }

   public EventResumeAdapter(Context context, StickyListHeadersListView listView, Vector<BaseEvent> events,
                             List<String> followingCategories, int tabType, EventResumeAdapterListener listener,
                             String forceDisplayIconThisCategory)
   {
      // Resource id 0 is passed because getView inflates its own layouts and never uses a default
      // one.
      super(context, 0, events);
      mEvents = events;
      mFollowingCategories = followingCategories;
      mTabType = tabType;
      mLogos = new AndroidLogos(context);
      mListener = listener;
      mForceDisplayIconThisCategory = forceDisplayIconThisCategory;
   }

   @Override
   public int getCount()
   {
      // A null backing list counts as empty.
      return mEvents == null ? 0 : mEvents.size();
   }

   @Override
   public BaseEvent getItem(int position)
   {
      // An empty list gives null, and a position past the end gives the first element instead of
      // throwing; for example, size 3 and position 5 return item 0.
      return mEvents.isEmpty() ? null : position < mEvents.size() ? mEvents.get(position) : mEvents.firstElement();
   }

   @Override
   public View getView(final int position, View view, ViewGroup parent)
   {
      View returnedView;

      if (mTabType == MainPagerAdapter.POS_PERSONAL)
      {
         // Personal tab.
         returnedView = getPersonalView(position, view, parent);
      }
      else
      {
         returnedView = getHotNewView(position, view, parent);
      }

      // Set to open the event on regular click
      returnedView.setOnClickListener(new View.OnClickListener()
      {
         public void onClick(View v)
         {
            // The item is looked up again through getItem(position) at click time, and the
            // listener is set on every bind, so a recycled row always opens the event now at its
            // position.
            onClickOnEvent(getItem(position));
         }
      });

      return returnedView;
   }

   /**
    * Builds the card row for non-personal tabs; the cast requires these tabs to hold only Crono
    * events.
    */
   private View getHotNewView(int position, View view, ViewGroup parent)
   {
      final CronoEvent cronoEvent = (CronoEvent) getItem(position);

      // If we can't recycle this view, create a new one.
      View eventView;
      if (view == null)
      {
         LayoutInflater inflater = (LayoutInflater) getContext()
               .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         eventView = inflater.inflate(R.layout.event_resume_item_new, parent, false);
      }
      else
      {
         eventView = view;
      }

      // Price
      final String priceRange = cronoEvent.getPriceRange();
      final String priceURL = cronoEvent.getPriceURL();
      final LinearLayout priceLayout = (LinearLayout) eventView.findViewById(R.id.priceLayout);
      // The price block shows only when both the range and the link exist. Otherwise it is hidden
      // and its listener cleared, so a recycled view does not keep the previous event's link.
      if (priceRange != null && priceURL != null)
      {
         priceLayout.setVisibility(View.VISIBLE);
         TextView priceRangeView = (TextView) priceLayout.findViewById(R.id.priceRangeView);
         priceRangeView.setText(priceRange);
         priceLayout.setOnClickListener(new View.OnClickListener()
         {
            @Override
            public void onClick(View v)
            {
               String url = priceURL;
               if (!url.toLowerCase().startsWith("http"))
               {
                  url = "http://" + url;
               }
               Intent i = new Intent(Intent.ACTION_VIEW);
               i.setData(Uri.parse(url));
               Log.i(TAG, "Click on URL: " + url);
               try
               {
                  v.getContext().startActivity(i);
               }
               catch (ActivityNotFoundException ex)
               {
                  // With no app able to open the link, the failure is only logged and the click
                  // does nothing.
                  Log.e(TAG, "ActivityNotFoundException when click on link: " + priceURL);
               }
            }
         });
      }
      else
      {
         priceLayout.setVisibility(View.GONE);
         priceLayout.setOnClickListener(null);
      }

      // Description
      TextView descriptionTextView = (TextView) eventView.findViewById(R.id.descriptionView);
      String description = cronoEvent.getDescription();
      if (description != null)
      {
         descriptionTextView.setText(description);
         descriptionTextView.setVisibility(View.VISIBLE);
      }
      else
      {
         // The text is cleared as well as hidden, so a recycled row holds no stale description.
         descriptionTextView.setText(null);
         descriptionTextView.setVisibility(View.GONE);
      }

      ImageView imageBackground = (ImageView) eventView.findViewById(R.id.imageBackground);
      handlePictureForEvent(cronoEvent, imageBackground);

      // A new EventFooterAdapter binds the footer view to this event with this adapter as its
      // callbacks; the object itself is not kept.
      new EventFooterAdapter(eventView.findViewById(R.id.event_resume_footer), cronoEvent, this, false);

      return eventView;
   }

   /**
    * Fills the parts shared by all header styles: the category or calendar logo, the title, and
    * click handlers that open the category screen from the logo and the event from the rest of the
    * header.
    */
   private void setViewHeaderCommon(Context context, View header, final BaseEvent event)
   {
      // Logo
      final ImageView cronolineLogo = (ImageView) header.findViewById(R.id.cronolineLogo);
      if (event.isCronoEvent())
      {
         // If this is a Cronoevent.
         ImageLoader imageLoader = PelsaniaApp.getImageLoader(context);
         if (imageLoader != null)
         {
            // The placeholder is set before the asynchronous load, so a recycled view does not
            // show another event's icon while loading.
            cronolineLogo.setImageResource(R.drawable.i_category_item_null);

            CronoEvent cronoEvent = (CronoEvent) event;
            String displayedCategory
                  = mForceDisplayIconThisCategory != null ? mForceDisplayIconThisCategory
                  : cronoEvent.getFirstMatchingCategory(mFollowingCategories);
            // With no forced category and no matching followed category, only the placeholder
            // stays.
            if (displayedCategory != null)
            {
               // We ask for the icon URL associated with this category.
               String categoryLogoUrl = Category.getIconUrl(getContext(), displayedCategory);
               DisplayImageOptions options = new DisplayImageOptions.Builder()
                     .delayBeforeLoading(0)
                     .cacheInMemory(true)
                     .cacheOnDisk(true)
                     .build();
               imageLoader.displayImage(categoryLogoUrl, cronolineLogo, options);
            }
         }
      }
      else
      {
         // Any event that is not a Crono event is cast to AndroidEvent here, so month markers must
         // not be passed to this method.
         AndroidEvent androidEvent = (AndroidEvent) event;
         mLogos.setEventLogo(androidEvent, cronolineLogo, true);
      }

      // Title
      TextView titleTextView = (TextView) header.findViewById(R.id.titleTextView);
      titleTextView.setText(event.getTitleForDisplay());


      // Register to callbacks.
      cronolineLogo.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            startCategoryViewActivity(event);
         }
      });
      View clickView = header.findViewById(R.id.clickView);
      clickView.setClickable(true);
      clickView.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            onClickOnEvent(event);
         }
      });
   }

   /**
    * Adds the left (date) and right (hour) subtitles from EventDateFormatter to the common header.
    * The subtitle row is hidden only when both strings are null, and layouts without
    * subtitlesLayout skip that step.
    */
   private void setViewHeaderDefault(Context context, View header, BaseEvent event)
   {
      // Common elements
      setViewHeaderCommon(context, header, event);

      // Date
      String leftText;
      TextView leftSubtitle = (TextView) header.findViewById(R.id.leftSubtitleTextView);
      leftText = EventDateFormatter.getLeftString(context, mTabType, event);
      leftSubtitle.setText(leftText);

      // Hour
      String rightText;
      TextView rightSubtitle = (TextView) header.findViewById(R.id.rightSubtitleTextView);
      rightText = EventDateFormatter.getRightString(context, mTabType, event);
      rightSubtitle.setText(rightText);

      // Hide this zone if this is blank
      View subtitles = header.findViewById(R.id.subtitlesLayout);
      if (subtitles != null)
      {
         if (leftText == null && rightText == null)
         {
            subtitles.setVisibility(View.GONE);
         }
         else
         {
            subtitles.setVisibility(View.VISIBLE);
         }
      }
   }

   private void setViewHeaderPersonalPhoto(Context context, View header, BaseEvent event)
   {
      // Big-photo rows get exactly the same header content as the default style.
      setViewHeaderDefault(context, header, event);
   }

   /**
    * Routes a tap by event kind: Android events open the system calendar's view of that event,
    * Crono events open EventDetailActivity, and month markers go to the listener.
    */
   private void onClickOnEvent(BaseEvent event)
   {
      Context context = getContext();
      if (event.isAndroidEvent())
      {
         AndroidEvent androidEvent = (AndroidEvent) event;
         long eventID = androidEvent.getEventId();
         // The content URI names the calendar row by its id, and the begin and end extras pass the
         // event's start and end times to the calendar app.
         Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventID);
         Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
         intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, androidEvent.getStartDate().getTimeInMillis());
         intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, androidEvent.getStopDate().getTimeInMillis());
         context.startActivity(intent);

         // Analytics
         Analytics.track(Analytics.Action.OPEN_ANDROID_EVENT);
         Analytics.trackFirstAction();
      }
      else if (event.isCronoEvent())
      {
         CronoEvent cronoEvent = (CronoEvent) event;
         long eventId = cronoEvent.getId();
         String eventSyncId = cronoEvent.getSyncId();
         Intent intent = new Intent(context, EventDetailActivity.class);
         // Both the local id and the sync id are passed to the detail screen.
         intent.putExtra(EventDetailActivity.BUNDLEPARAM_EVENT_ID, eventId);
         intent.putExtra(EventDetailActivity.BUNDLEPARAM_EVENT_SYNCID, eventSyncId);
         context.startActivity(intent);

         // Analytics
         Analytics.track(Analytics.Action.OPEN_EVENT);
         Analytics.trackFirstAction();
      }
      else if (event.isMonthFakeEvent())
      {
         if (mListener != null)
         {
            MonthFakeEvent fakeEvent = (MonthFakeEvent) event;
            mListener.onAdapterClickOnMonth(fakeEvent);
         }
      }
   }

   @Override
   public void onLikeChanged(CronoEvent cronoEvent)
   {
      // Forwards the footer's like change to the listener unchanged.
      if (mListener != null)
         mListener.onAdapterLikeChanged(cronoEvent);
   }

   @Override
   public void onJoinChanged(CronoEvent cronoEvent)
   {
      // Forwards the footer's join change to the listener unchanged.
      if (mListener != null)
         mListener.onAdapterJoinChanged(cronoEvent);
   }

   /**
    * Copies the like/join state and counts from the changed event into the list entry with the
    * same id, so the list matches even when the two are different objects. Only the first match is
    * updated, and notifyDataSetChanged runs only when a match is found.
    */
   public void onEventFooterChanged(CronoEvent cronoEvent, boolean isJoinChange)
   {
      // Update the mEvents vector (to keep it's consistence with DB).
      if (mEvents != null)
      {
         long eventId = cronoEvent.getId();
         for (BaseEvent event : mEvents)
         {
            if (event.isCronoEvent())
            {
               CronoEvent otherCronoEvent = (CronoEvent) event;
               if (eventId == otherCronoEvent.getId())
               {
                  // If we found the event.
                  otherCronoEvent.setLike(cronoEvent.getLike());
                  otherCronoEvent.setJoined(cronoEvent.getJoined());
                  otherCronoEvent.setLikeCount(cronoEvent.getLikeCount());
                  otherCronoEvent.setJoinCount(cronoEvent.getJoinCount());
                  notifyDataSetChanged();
                  break;
               }
            }
         }
      }

      // If we may need to update the Calendar (for isJoin changed)
      if (isJoinChange && mTabType == MainPagerAdapter.POS_PERSONAL)
      {
         if (mListener != null)
         {
            mListener.onAdapterFooterChangeRequiresReadRefresh();
         }
      }

   }

   @Override
   public void footerChangeRequiresReadRefresh()
   {
   }

   /**
    * Merges a new list into the shown one, keeping surviving events in their old order, and
    * restores the scroll. The events vector passed in is changed too, since matched entries are
    * removed from it. Example: shown [A,B,C] and new [C2,D,A2], where A2 and C2 share ids with A
    * and C, give A→A2, B removed, C→C2, then D appended, for [A2,C2,D].
    */
   public void smartRefresh_PreserveEventOrder(StickyListHeadersListView eventListView, Vector<BaseEvent> events)
   {
      // Remembers the first visible event and how far its row sits from the top padding, so the
      // same event can be put back at the same pixel offset.
      int indexScroll = eventListView.getFirstVisiblePosition();
      BaseEvent eventScroll = indexScroll < mEvents.size() ? mEvents.get(indexScroll) : null;
      View firstMessageView = eventListView.getChildAt(0);
      int topViewPos = firstMessageView == null ? 0 : firstMessageView.getTop() - eventListView.getPaddingTop();

      // For each old event, look first for the corresponding event in the new list.
      // If we found it, replace the old event with it, and remove it from the new list.
      // In the other case, just remove the old event from the list.
      int sizeOld = mEvents.size();
      for (int iOld = 0; iOld < sizeOld; iOld++)
      {
         BaseEvent oldEvent = mEvents.get(iOld);
         long oldId = oldEvent.getId();

         boolean found = false;
         int sizeNew = events.size();
         for (int iNew = 0; iNew < sizeNew; iNew++)
         {
            BaseEvent newEvent = events.get(iNew);
            long newId = newEvent.getId();

            if (newId == oldId)
            {
               // If those are the same ID, replace the old event
               found = true;
               mEvents.setElementAt(newEvent, iOld);
               // Remove the newEvent from the newEvents vector.
               events.remove(iNew);
               iNew--;
               break;
            }
         }
         if (!found)
         {
            // Remove this event from the array.
            mEvents.remove(iOld);
            // After the removal at iOld, the index and the size are both lowered, so the next step
            // reads the element that slid into this slot.
            iOld--;
            sizeOld--;
         }
      }

      // Now, add all the other events.
      mEvents.addAll(events);

      // Search for the previous index event.
      int newIndexScroll = indexScroll;
      // If the previously first visible event was dropped, or the index was past the list's end,
      // newIndexScroll keeps the old index and the scroll is left alone.
      if (eventScroll != null)
      {
         long idScroll = eventScroll.getId();
         int size = mEvents.size();
         for (int i = 0; i < size; i++)
         {
            if (idScroll == mEvents.get(i).getId())
            {
               newIndexScroll = i;
               break;
            }
         }
      }

      // Update the global list and put back the scrolling view
      notifyDataSetChanged();
      // The list is repositioned only when that event moved, for example C going from index 2 to 1
      // in the example above, using the saved offset.
      if (newIndexScroll != indexScroll)
      {
         eventListView.setSelectionFromTop(newIndexScroll, topViewPos);
      }
   }

   private void startCategoryViewActivity(BaseEvent event)
   {
      // Open the category activity.
      if (mListener != null)
      {
         mListener.onAdapterStartCategoryViewActivity(event);
      }
   }

   /**
    * HEADERS
    */

   @Override
   public long getHeaderId(int position)
   {
      // In the personal tab the header id is the start day's midnight in milliseconds, so events
      // starting at 09:00 and 18:30 on one day get equal ids and share one sticky header. Other
      // tabs use the position, giving each row its own header.
      long headerId;
      if (mTabType == MainPagerAdapter.POS_PERSONAL)
      {
         BaseEvent event = getItem(position);
         EventDate morning = new EventDate(event.getStartDate());
         morning.setHour(0, 0);
         headerId = morning.getTimeInMillis();
      }
      else
      {
         headerId = position;
      }
      return headerId;
   }

   /**
    * Personal headers are a plain date line, while other tabs use the event header layout with
    * title and subtitles. A recycled view is reused as it comes, which relies on the list handing
    * back a header of the same style.
    */
   @Override
   public View getHeaderView(int position, View view, ViewGroup parent)
   {
      BaseEvent event = getItem(position);

      // If we can't recycle this view, create a new one.
      if (mTabType == MainPagerAdapter.POS_PERSONAL)
      {
         if (view == null)
         {
            LayoutInflater inflater = (LayoutInflater) getContext()
                  .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.personal_event_header, parent, false);
         }
         fillPersonalStickyHeader(event, view);
      }
      else
      {
         if (view == null)
         {
            LayoutInflater inflater = (LayoutInflater) getContext()
                  .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.event_resume_header, parent, false);
         }
         fillHotNowStickyHeader(event, view);
      }

      return view;
   }

   private void fillPersonalStickyHeader(BaseEvent event, View view)
   {
      // The personal header layout's root must be a TextView, because the view itself is cast.
      TextView dateView = (TextView) view;
      String dateMonday1January = event.getStartDate().getDate_Monday1January(getContext());
      dateView.setText(dateMonday1January);
   }

   private void fillHotNowStickyHeader(BaseEvent event, View view)
   {
      setViewHeaderDefault(getContext(), view, event);

      // Reset the background
      final ImageView background = (ImageView) view.findViewById(R.id.backgroundView);
      // The background is cleared so a recycled header shows no image from another event.
      background.setImageDrawable(null);
   }

   /**
    * VIEW TYPES
    */

   @Override
   public int getViewTypeCount()
   {
      // The personal tab declares three view types matching PersonalViewTypes; other tabs keep
      // ArrayAdapter's own count.
      return mTabType == MainPagerAdapter.POS_PERSONAL ? PersonalViewTypes.values().length : super.getViewTypeCount();
   }

   @Override
   public int getItemViewType(int position)
   {
      BaseEvent event = getItem(position);
      return mTabType == MainPagerAdapter.POS_PERSONAL ? PersonalViewTypes.getEventTypeValue(event) : super.getItemViewType(position);
   }

   /**
    * Any view passed in was produced for the same view type, so its layout matches personalType.
    * Each branch casts the event to the class its type implies.
    */
   public View getPersonalView(int position, View view, ViewGroup parent)
   {
      BaseEvent event = getItem(position);
      PersonalViewTypes personalType = PersonalViewTypes.getEventType(event);

      if (view == null)
      {
         LayoutInflater inflater = (LayoutInflater) getContext()
               .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         if (personalType == PersonalViewTypes.BigPhoto_Type)
         {
            view = inflater.inflate(R.layout.event_resume_header_calendar_big, parent, false);
         }
         else if (personalType == PersonalViewTypes.Standard_Type)
         {
            view = inflater.inflate(R.layout.event_resume_header_calendar_small, parent, false);
         }
         else
         {
            view = inflater.inflate(R.layout.event_resume_header_month, parent, false);
         }
      }

      if (personalType == PersonalViewTypes.BigPhoto_Type)
      {
         setViewHeaderPersonalPhoto(getContext(), view, event);
         // Background
         final ImageView backgroundView = (ImageView) view.findViewById(R.id.backgroundView);
         handlePictureForEvent((CronoEvent) event, backgroundView);
      }
      else if (personalType == PersonalViewTypes.Standard_Type)
      {
         setViewHeaderDefault(getContext(), view, event);
         View colorView = view.findViewById(R.id.clickView);
         // Standard rows are Android events and show the event's color on the click area.
         int color = ((AndroidEvent) event).getColor();
         colorView.setBackgroundColor(color);
      }
      else
      {
         MonthFakeEvent fakeEvent = (MonthFakeEvent) event;
         // The month layout's root is itself a TextView.
         TextView textView = (TextView) view;
         textView.setBackgroundResource(fakeEvent.getResId());
         textView.setText(fakeEvent.getText());
         Roboto.toRegular(textView);
      }

      return view;
   }

   /**
    * Placeholder backgrounds, used one after another while event photos load.
    */
   private static int[] sDefaultBackgrounds
         = {R.drawable.b_def_blue, R.drawable.b_def_gold, R.drawable.b_def_gray, R.drawable.b_def_green,
         R.drawable.b_def_orange, R.drawable.b_def_pink, R.drawable.b_def_purple};
   /**
    * Static, so the rotation is shared by every adapter instance and continues across lists; for
    * example, the ninth call overall picks index 8 % 7 = 1, the gold drawable.
    */
   private static int sDefaultBackgroundCounter = 0;

   /**
    * Shows a default background at once, then loads the event photo asynchronously and applies it
    * only if the view is still waiting for that photo.
    */
   private void handlePictureForEvent(CronoEvent cronoEvent, final ImageView backgroundView)
   {
      // Set a default image at the start, cycling through the list
      int defaultBackground = sDefaultBackgrounds[sDefaultBackgroundCounter % sDefaultBackgrounds.length];
      sDefaultBackgroundCounter++;
      backgroundView.setImageResource(defaultBackground);

      // Load the custom event background image.
      final String photoURL = cronoEvent.getPhotoURL();
      if (photoURL != null && !photoURL.isEmpty())
      {
         // The tag marks which URL this view is waiting for. When the row is recycled for another
         // event, the tag changes and the late result is dropped in onLoadingComplete.
         backgroundView.setTag(photoURL);

         // Use the imageLoader to display the background picture.
         ImageLoader imageLoader = PelsaniaApp.getImageLoader(getContext());
         if (imageLoader != null)
         {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                  .delayBeforeLoading(0)
                  .cacheInMemory(true)
                  .cacheOnDisk(true)
                  .build();

            // loadImage is used instead of displayImage so that the bitmap is applied by hand,
            // after the tag check.
            imageLoader.loadImage(photoURL, options, new ImageLoadingListener()
            {
               @Override
               public void onLoadingStarted(String s, View view)
               {
               }

               // On failure or cancellation the default background stays.
               @Override
               public void onLoadingFailed(String s, View view, FailReason failReason)
               {
               }

               @Override
               public void onLoadingComplete(String imageURL, final View view, final Bitmap loadedBitmap)
               {
                  // Only apply the bitmap if the (possibly recycled) view still expects this photo
                  Object tag = backgroundView.getTag();
                  if (tag != null && photoURL.equals(tag))
                  {
                     backgroundView.setImageBitmap(loadedBitmap);
                  }
               }

               @Override
               public void onLoadingCancelled(String s, View view)
               {
               }
            });
         }
      }
      else
      {
         // Clearing the tag makes any load still pending for a previous event be ignored.
         backgroundView.setTag(null);
      }
   }

}
