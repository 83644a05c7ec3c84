/*
 * Produces round single-letter calendar logos: a circle in the calendar's color, or a fixed purple
 * when forceCrono is set, with the first letter of the name in white, cached per instance by
 * calendar id. setEventLogo and setCalendarLogo put the logo on an ImageView, getBitmapLogo
 * queries the calendar on a cache miss, and displayCategoryLogoInActionBar loads either a category
 * icon or such a logo through a BgTask and sets it as the action bar logo.
 */
package com.pelsania.cronoapp.event;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.SparseArray;
import android.widget.ImageView;

import com.pelsania.common.thread.BgTask;
import com.pelsania.cronoapp.PelsaniaApp;
import com.pelsania.cronoapp.R;
import com.pelsania.cronoapp.category.Category;
import com.pelsania.cronoapp.tools.DimensionHelper;
import com.pelsania.cronoapp.tools.Roboto;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Locale;

public class AndroidLogos {

	private DimensionHelper mDimensionHelper;
	/**
	 * Keyed by the calendar id cast to int; only drawLogo fills it, and it lives as long as this
	 * instance.
	 */
	private SparseArray<Bitmap> mLogos = new SparseArray<Bitmap>();
	private int mPurple = 0xFFB96FAF;

	private AndroidLogos() {
		mLogos = new SparseArray<Bitmap>();
	}

	public AndroidLogos(Context context) {
		this();
		mDimensionHelper = new DimensionHelper(context);
		mPurple = context.getResources().getColor(R.color.purple_icon);
	}

	public void setEventLogo(AndroidEvent event, ImageView img,
			boolean forceCrono) {
		long calendarId = event.getCalendarId();
		// The cache is keyed by id alone, so a logo drawn once is reused whatever color or
		// forceCrono a later call passes.
		Bitmap bitmap = getLogo(calendarId);
		if (bitmap == null) {
			int color = forceCrono ? mPurple : event.getColor();
			// The calendar name must be non-empty, since substring(0, 1) is taken unconditionally.
			String letter = event.getCalendarName().substring(0, 1)
					.toUpperCase(Locale.getDefault());
			bitmap = drawLogo(img.getContext(), calendarId, color, letter);
		}
		if (bitmap != null) {
			img.setImageBitmap(bitmap);
		}
	}

	public void setCalendarLogo(AndroidCalendar calendar, ImageView img,
			boolean forceCrono) {
		long calendarId = calendar.getId();
		Bitmap bitmap = getLogo(calendarId);
		if (bitmap == null) {
			int color = forceCrono ? mPurple : calendar.getColor();
			String letter = calendar.getDisplayName().substring(0, 1)
					.toUpperCase(Locale.getDefault());
			bitmap = drawLogo(img.getContext(), calendarId, color, letter);
		}
		if (bitmap != null) {
			img.setImageBitmap(bitmap);
		}
	}

	public Bitmap getBitmapLogo(Context context, long calendarId,
			boolean forceCrono) {
		Bitmap bitmap = getLogo(calendarId);
		if (bitmap == null) {
			// The calendar is queried only on a cache miss; if it is not found the result stays
			// null.
			AndroidCalendar calendar = EventReader.readCalendar(context, calendarId);
			if (calendar != null) {
				int color = forceCrono ? mPurple : calendar.getColor();
				String letter = calendar.getDisplayName().substring(0, 1)
						.toUpperCase(Locale.getDefault());
				bitmap = drawLogo(context, calendarId, color, letter);
			}
		}
		return bitmap;
	}

	private Bitmap getLogo(long calId) {
		int calendarId = (int) calId;
		Bitmap bitmap = mLogos.get(calendarId);
		return bitmap;
	}

	private Bitmap drawLogo(Context context, long calId, int color,
			String letter) {
		int calendarId = (int) calId;
		Bitmap bitmap = null;
		// A 40dp square; the circle of radius size/2 fills it exactly.
		int size = mDimensionHelper.dpWidthToPix(40);

		bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		if (bitmap == null){
			return null;
		}
		
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setAntiAlias(true);
		canvas.drawCircle(size / 2, size / 2, size / 2, paint);

		{ // Draw the character
			Rect bounds = new Rect();
			paint.setColor(Color.WHITE);
			paint.setTextSize(mDimensionHelper.dpHeightToPix(24));
			paint.setTypeface(Roboto.getTypeFace(context, Roboto.REGULAR));
			paint.getTextBounds(letter, 0, letter.length(), bounds);
			// Text bounds are relative to the drawing origin, so subtracting left and top centers
			// the glyph box; e.g. size 80 with bounds left 2, right 42, top -30, bottom 0 gives x
			// = 20 - 2 = 18 and baseline y = 25 + 30 = 55.
			int x = (size - (bounds.right - bounds.left)) / 2 - bounds.left;
			int y = (size - (bounds.bottom - bounds.top)) / 2 - bounds.top;
			canvas.drawText(letter, x, y, paint);
		}

		mLogos.put(calendarId, bitmap);

		return bitmap;
	}

	public static void displayCategoryLogoInActionBar(final Activity activity,
			final String categorySyncId, final long calendarId,
			final boolean forceCrono) {
		final Context context = activity;
		// Work is split in two: doInBackground produces mBitmap and onPostExecute applies it to
		// the action bar.
		BgTask task = new BgTask("setActionBarLogo") {

			Bitmap mBitmap;

			@Override
			protected void doInBackground() {
				if (context != null) {
					// A category sync id takes precedence; the calendar logo is used only when it
					// is null.
					if (categorySyncId != null) {
						String url = Category.getIconUrl(context,
								categorySyncId);
						DisplayImageOptions options = new DisplayImageOptions.Builder()
								.delayBeforeLoading(0).cacheInMemory(true)
								.cacheOnDisk(true).build();
						ImageLoader imageLoader = PelsaniaApp
								.getImageLoader(context);
						mBitmap = imageLoader.loadImageSync(url, options);
					} else {
						// A new AndroidLogos starts with an empty cache, so the logo is drawn
						// again on each call.
						AndroidLogos logos = new AndroidLogos(context);
						mBitmap = logos
								.getBitmapLogo(context, calendarId, forceCrono);
					}
				}
			}

			@Override
			protected void onPostExecute() {
				if (context != null && mBitmap != null) {
					BitmapDrawable drawable = new BitmapDrawable(
							context.getResources(), mBitmap);
					if (drawable != null) {
						ActionBar actionBar = activity.getActionBar();
						if (actionBar != null)
							actionBar.setLogo(drawable);
					}
					mBitmap = null;
				}
			}
		};
		task.execute();
	}
}
