/*
 * Copies every category's follow flag into Konotor user metadata. updateCategories starts a
 * BgTask, and its doInBackground reads the syncid and follow columns of all category rows. It
 * stages one metadata key per row on the Konotor instance and then calls update once;
 * onPostExecute does nothing. InterestsAdapter.flushCategories calls this after it writes follow
 * changes to the database.
 */
package com.pelsania.cronoapp.konotor;

import android.content.Context;
import android.database.Cursor;

import com.pelsania.common.thread.BgTask;
import com.pelsania.sync.SyncTools;
import com.pelsania.sync.dbitems.CategoryDb;
import com.demach.konotor.Konotor;

public class KonoHelper
{
	private static final String CATEGORY_PREFIX = "cat_";
	private static final String CATEGORY_SUFFIX = "_follow";
	private static final String CATEGORY_YES = "yes";
	private static final String CATEGORY_NO = "no";

	public static void updateCategories(final Context context) {
		BgTask task = new BgTask("KonoUpdateCategories") {
			@Override
			protected void onPostExecute() {}

			@Override
			protected void doInBackground() {
				if (context != null)
				{
					String[] projection = new String[] {
						"syncid",
						"follow",
					};
					Cursor cursor = CategoryDb.readAllCategories(context.getContentResolver(), projection);
					if (cursor != null)
					{
						Konotor konotor = Konotor.getInstance(context.getApplicationContext());
						while (cursor.moveToNext())
						{
							String syncId = SyncTools.getString(cursor, "syncid");
							// False is passed as the default, so a row without a follow value is
							// reported as no.
							boolean follow = SyncTools.getBooleanValue(cursor, "follow", false);
							// Key and value per row: for example, syncid 42 that is followed gives
							// cat_42_follow = yes.
							String key = CATEGORY_PREFIX + syncId + CATEGORY_SUFFIX;
							konotor.withUserMeta(key, follow ? CATEGORY_YES : CATEGORY_NO);
						}
						konotor.update();
						cursor.close();
					}
				}
			}
		};
		task.execute();
	}
}
