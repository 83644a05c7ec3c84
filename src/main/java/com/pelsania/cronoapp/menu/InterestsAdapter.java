/*
 * Adapts the category list for the interests menu, showing a filtered, sorted subset in which each
 * row toggles its follow state. The constructor keeps the full vector, which InterestsFragment
 * shares, and filterCategories builds mFilteredCategories from it; getCount, getItem and
 * getPosition read that filtered copy. A row click flips follow, realigns communities through
 * onChangeCommunity, then refilters and redraws. Changes stay in the Category objects until
 * flushCategories writes the dirty ones to CategoryDb, requests a sync and pushes the flags
 * through KonoHelper.
 */
package com.pelsania.cronoapp.menu;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsania.common.analytics.Analytics;
import com.pelsania.common.log.Log;
import com.pelsania.cronoapp.PelsaniaApp;
import com.pelsania.cronoapp.R;
import com.pelsania.cronoapp.category.Category;
import com.pelsania.cronoapp.konotor.KonoHelper;
import com.pelsania.cronoapp.tools.AuthTools;
import com.pelsania.sync.SyncTools;
import com.pelsania.sync.dbitems.CategoryDb;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Collections;
import java.util.Vector;

public class InterestsAdapter extends ArrayAdapter<Category>
{
	private static final String TAG = "InterestsAdapter";
	/**
	 * The rows actually shown. Every filterCategories call rebuilds it, and only non-community
	 * categories are ever added.
	 */
	private Vector<Category> mFilteredCategories;
	private Vector<Category> mAllCategories;

	public InterestsAdapter(Context context, Vector<Category> categories)
	{
		super(context, 0, categories);
		mAllCategories = categories;
		// Must run here, because getCount dereferences mFilteredCategories.
		filterCategories();
	}

	@Override
	public int getCount()
	{
		return mFilteredCategories.size();
	}

	@Override
	public Category getItem(int position)
	{
		return mFilteredCategories.get(position);
	}

	@Override
	public int getPosition(Category item)
	{
		int position;
		// Matches by identity (==), not equals, so only the exact instance found in the filtered
		// list gives a filtered position.
		for (position=0; position<mFilteredCategories.size(); position++)
		{
			final Category cat = mFilteredCategories.get(position);
			if (cat == item) {
				return position;
			}
		}
		// Not found in the filtered list: falls back to ArrayAdapter's lookup, which searches the
		// full list given to the constructor.
		position = super.getPosition(item);
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view;
		if (convertView != null) {
			view = convertView;
		}
		else
		{
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.menu_item_withicons, parent, false);
		}

		final Category category = getItem(position);
		if (category != null)
		{
			View accountHeader = view.findViewById(R.id.accountHeader);
			// Rows are recycled, so the header is set visible or gone on every bind, never left as
			// it was.
			final boolean shouldDisplayHeader = shouldDisplayHeader(position);
			if (shouldDisplayHeader)
			{
				accountHeader.setVisibility(View.VISIBLE);
				TextView headerTextView = (TextView)view.findViewById(R.id.headerTextView);
				if (category.isCommunity()) {
					headerTextView.setText(R.string.menu_interest_communitytitle);
				}
				else {
					headerTextView.setText(R.string.menu_interest_categorytitle);
				}
			}
			else {
				accountHeader.setVisibility(View.GONE);
			}

			ImageView calendarPicture = (ImageView) view.findViewById(R.id.calendarPicture);
			setCategoryImage(category, calendarPicture);

			TextView itemTextView = (TextView)view.findViewById(R.id.itemName);
			itemTextView.setText(category.getDisplayName());
			Resources res = view.getContext().getResources();
			if (category.getFollowValue(false)) {
				itemTextView.setTextColor(res.getColor(R.color.black_Color));
			}
			else {
				itemTextView.setTextColor(res.getColor(R.color.black54_Color));
			}

			ImageView visibleIcon = (ImageView)view.findViewById(R.id.visibleIcon);
			TextView followTextView = (TextView)view.findViewById(R.id.followTextView);
			setFollowIcon(category, visibleIcon, followTextView);

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean follow = !category.getFollowValue(false);
					category.setFollow(follow);
					if (category.isCommunity()) {
						onChangeCommunity(category);
					}
					// Refiltering is needed because a follow change can add or remove subcategory
					// rows; notifyDataSetChanged then redraws with the new count.
					filterCategories();
					notifyDataSetChanged();
					Analytics.trackFirstAction();
				}
			});
		}

		return view;
	}

	private void setFollowIcon(Category category, ImageView imageView, TextView followTextView)
	{
		// Communities show an open eye or a dimmed closed eye; other categories show a followed or
		// follow label. The unused view is hidden because rows are recycled.
		if (category.isCommunity()) {
			imageView.setVisibility(View.VISIBLE);
			followTextView.setVisibility(View.GONE);
			if (category.getFollowValue(false)) {
				imageView.setImageResource(R.drawable.i_eye_opened);
				imageView.setAlpha(1.0f);
			}
			else {
				imageView.setImageResource(R.drawable.i_eye_closed);
				imageView.setAlpha(0.54f);
			}
		}
		else {
			followTextView.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.GONE);
			if (category.getFollowValue(false)) {
				followTextView.setText(R.string.followed);
			}
			else {
				followTextView.setText(R.string.follow);
			}
		}
	}

	private boolean shouldDisplayHeader(int position)
	{
		// Shown at position 0 and wherever isCommunity differs from the row above; for example,
		// rows category, category, community get headers at 0 and 2 only.
		boolean result = true;
		if (position > 0)
		{
			final Category prevCategory = getItem(position - 1);
			final Category currentCategory = getItem(position);
			if (prevCategory.isCommunity() == currentCategory.isCommunity()) {
				result = false;
			}
		}
		return result;
	}

	private void setCategoryImage(Category category, ImageView imageView)
	{
		// The placeholder is set first, so a recycled row does not show the previous category's
		// icon while the loader fetches this one.
		imageView.setImageResource(R.drawable.i_category_item_null);
		if (category.getFollowValue(false)) {
			imageView.setAlpha(1.0f);
		}
		else {
			imageView.setAlpha(0.54f);
		}
		ImageLoader imageLoader = PelsaniaApp.getImageLoader(imageView.getContext());
		if (imageLoader != null)
		{
			final String iconUrl = category.getIconUrl(getContext());
			DisplayImageOptions options =new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
			imageLoader.displayImage(iconUrl, imageView, options);
		}
	}

	private void filterCategories()
	{
		// Only the first followed community in list order counts as active; any later followed
		// communities are ignored here.
		Category activeCommunity = null;
		for (Category cat : mAllCategories)
		{
			if (cat.isCommunity() && cat.getFollowValue(false)) {
				activeCommunity = cat;
				break;
			}
		}

		mFilteredCategories = new Vector<>(mAllCategories.size());
		for (Category cat : mAllCategories)
		{
			if (cat.isValid())
			{
				if (!cat.isCommunity())
				{
					if (cat.isSubcategory())
					{
						// Subcategories are listed only under the active community; any other
						// subcategory is unfollowed, which means all of them when no community is
						// followed.
						if (activeCommunity != null && cat.isSubcategoryOf(activeCommunity)) {
							mFilteredCategories.add(cat);
						}
						else {
							cat.setFollow(false);
						}
					}
					else {
						// Top-level categories are always listed; valid communities are neither
						// listed nor changed.
						mFilteredCategories.add(cat);
					}
				}
			}
			else
			{
				Log.i(TAG, "Unfollow invalid Category " + cat.getSyncId());
				// Invalid categories are unfollowed and never listed; if they have a database id
				// other than -1, their row is deleted.
				cat.setFollow(false);
				long id = cat.getId();
				if (id != -1) {
					CategoryDb.deleteCategory(getContext().getContentResolver(), id, false);
				}
			}
		}
		Collections.sort(mFilteredCategories);
	}

	public void flushCategories(Context context)
	{
		// Set only when at least one row is written, so the sync and the Konotor update are
		// skipped when nothing changed.
		boolean syncRequired = false;
		if (mAllCategories != null)
		{
			ContentResolver cr = context.getContentResolver();
			for (Category cat : mAllCategories)
			{
				if (cat.getDirty())
				{
					final long id = cat.getId();
					// Categories with id -1 keep their dirty flag and are not written.
					if (id != -1)
					{
						CategoryDb.updateCategoryFollow(cr, id, cat.getFollow(), cat.getDirty());
						cat.setDirty(false);
						syncRequired = true;
						// Boolean.TRUE.equals counts a null follow value as an unfollow.
						boolean follow = Boolean.TRUE.equals(cat.getFollow());
						Analytics.Action action = follow ? Analytics.Action.FOLLOW_CATEGORY : Analytics.Action.UNFOLLOW_CATEGORY;
						Analytics.track(action, cat.getSyncId());
						Analytics.trackFirstAction();
					}
				}
			}
		}
		if (syncRequired)
		{
			Account account = AuthTools.getUserAccount(context);
			if (account != null) {
				SyncTools.requestSyncNow(account);
			}
			// Runs even without an account, after all rows are written, so the background read
			// sees the new follow values.
			KonoHelper.updateCategories(context);
		}
	}

	private void onChangeCommunity(Category community)
	{
		// Leaves the passed community as the only followed one, even when onClick has just toggled
		// it off. Subcategories are followed exactly when they belong to that community; top-level
		// categories keep their state.
		for (Category category : mAllCategories)
		{
			if (category.isCommunity()) {
				category.setFollow(category == community);
			}
			else if (category.isSubcategory())
			{
				boolean follow = category.isSubcategoryOf(community);
				category.setFollow(follow);
			}
		}
	}
}
