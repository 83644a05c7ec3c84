/*
 * Models one friend that can combine an address-book contact and a G+ person, and stores it as a
 * row of the Friends content provider. Instances are built from a contact id, a G+ Person or a
 * provider Cursor. mId stays -1 until a Cursor supplies _id or insertInDataBase stores the new
 * row's id. The contact and G+ halves are written separately by the two update methods, and
 * mergeWithFriend uses them to fold a second friend's data into this row before deleting the other
 * row. Friends sort by display name, and asyncReadFriends applies that order to the list it loads
 * in the background.
 */
package com.pelsania.cronoapp.friend;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.pelsania.sync.provider.PelsaniaContract;
import com.google.android.gms.plus.model.people.Person;

import java.util.Collections;
import java.util.Locale;
import java.util.Vector;

public class Friend implements Comparable<Friend> {
	/**
	 * Provider row id; -1 means this instance is not yet tied to a stored row.
	 */
	private long mId;
	/**
	 * Kept as a string; its presence alone marks the contact half as set (hasContactInformation,
	 * insertInDataBase).
	 */
	private String mContactId;
	private String mContactDisplayName;
	private String mContactEMail;
	private String mContactPhoto;
	/**
	 * Its presence alone marks the G+ half as set (hasGPlusInformation, insertInDataBase).
	 */
	private String mGPlusId;
	private String mGPlusDisplayName;
	private String mGPlusPhoto;

	public Friend() {
		mId = -1;
	}

	public long getId() {
		return mId;
	}
	
	public String getContactId() {
		return mContactId;
	}

	public String getContactDisplayName() {
		return mContactDisplayName;
	}
	
	public String getContactEMail() {
		return mContactEMail;
	}

	public String getContactPhoto() {
		return mContactPhoto;
	}
	
	public String getContactCompactName() {
		return ((mContactDisplayName == null) ? null : toCompactForm(mContactDisplayName));
	}

	void setContactDisplayName(String name) {
		mContactDisplayName = name;
	}
	
	void setContactEMail(String email) {
		mContactEMail = email;
	}
	
	void setContactPhoto(String photo) {
		mContactPhoto = photo;
	}

	public String getGPlusId() {
		return mGPlusId;
	}

	public String getGPlusDisplayName() {
		return mGPlusDisplayName;
	}
	
	public String getGPlusPhoto() {
		return mGPlusPhoto;
	}
	
	public String getGPlusCompactName() {
		return ((mGPlusDisplayName == null) ? null : toCompactForm(mGPlusDisplayName));
	}
	
	void setGPlusDisplayName(String name) {
		mGPlusDisplayName = name;
	}

	void setGPlusPhoto(String photo) {
		mGPlusPhoto = photo;
	}

	/**
	 * The numeric contact id is kept as its decimal string, e.g. 42 becomes "42".
	 */
	public Friend(long contactId, String contactName, String contactPhoto) {
		this();
		mContactId = String.valueOf(contactId);
		mContactDisplayName = contactName;
		mContactPhoto = contactPhoto;
	}

	/**
	 * Fills only the G+ half; the Person's image URL becomes the photo.
	 */
	public Friend(Person person) {
		this();
		mGPlusId = person.getId();
		mGPlusDisplayName = person.getDisplayName();
		mGPlusPhoto = person.getImage().getUrl();
	}
	
	/**
	 * Each column is read only if the cursor has it, so a partial projection leaves the other
	 * fields at their defaults (mId -1, strings null); a null cursor yields an empty friend.
	 */
	public Friend(Cursor cursor) {
		this();

		if (cursor != null) {
			int index = -1;

			index = cursor.getColumnIndex("_id");
			if (index != -1) {
				mId = cursor.getLong(index);
			}
			
			index = cursor.getColumnIndex("contact_id");
			if (index != -1) {
				mContactId = cursor.getString(index);
			}

			index = cursor
					.getColumnIndex("contact_displayname");
			if (index != -1) {
				mContactDisplayName = cursor.getString(index);
			}
			
			index = cursor
					.getColumnIndex("contact_email");
			if (index != -1) {
				mContactEMail = cursor.getString(index);
			}

			index = cursor.getColumnIndex("contact_photo");
			if (index != -1) {
				mContactPhoto = cursor.getString(index);
			}

			index = cursor.getColumnIndex("gplus_id");
			if (index != -1) {
				mGPlusId = cursor.getString(index);
			}

			index = cursor
					.getColumnIndex("gplus_displayname");
			if (index != -1) {
				mGPlusDisplayName = cursor.getString(index);
			}
			
			index = cursor
					.getColumnIndex("gplus_photo");
			if (index != -1) {
				mGPlusPhoto = cursor.getString(index);
			}
		}
	}

	
	/**
	 * A non-empty G+ name wins; otherwise the contact name is returned even if it is empty, and ""
	 * is returned when both are null, so compareTo never receives null.
	 */
	public String getDisplayName() {
		if (mGPlusDisplayName != null && !mGPlusDisplayName.isEmpty()) {
			return mGPlusDisplayName;
		}
		if (mContactDisplayName != null) {
			return mContactDisplayName;
		}
		return "";
	}
	
	public boolean hasContactInformation() {
		return mContactId != null;
	}
	
	public boolean hasGPlusInformation() {
		return mGPlusId != null;
	}

	/**
	 * Only the halves whose id is set go into the values, so a G+-only friend leaves the contact
	 * columns out of the insert. The returned row URI ends in the new id, which parseId extracts
	 * into mId so later updates and deletes can select this row.
	 */
	public long insertInDataBase(Context context) {
		Log.i("Friend", "Adding new Friend in DataBase: ");

		Uri url = PelsaniaContract.Friends.CONTENT_URI;
		ContentValues values = new ContentValues();

		if (getContactId() != null) {
			Log.i("Friend", "Contact Info: " + getContactId() + ", " + getContactDisplayName() + ", " + getContactEMail() + ", " + getContactPhoto());
			values.put("contact_id", getContactId());
			values.put("contact_displayname",
					getContactDisplayName());
			values.put("contact_email",
					getContactEMail());
			values.put("contact_photo",
					getContactPhoto());
		}
		if (getGPlusId() != null) {
			Log.i("Friend", "GPlus Info: " + getGPlusId() + ", " + getGPlusDisplayName() + ", " + getGPlusPhoto());
			values.put("gplus_id", getGPlusId());
			values.put("gplus_displayname",
					getGPlusDisplayName());
			values.put("gplus_photo",
					getGPlusPhoto());
		}
		Uri uri = context.getContentResolver().insert(url, values);
		
		this.mId = ContentUris.parseId(uri);
		return this.mId;
	}

	/**
	 * Writes all four contact columns, nulls included, to the row whose _id matches the string
	 * form of mId, and returns the count reported by the resolver; mId must already hold a stored
	 * row's id.
	 */
	public int updateContactInfoInDataBase(Context context) {
		Log.i("Friend", "Updating Contact in DataBase: " + getContactDisplayName());

		Uri url = PelsaniaContract.Friends.CONTENT_URI;
		ContentValues values = new ContentValues();

		String where = "_id LIKE ?";
		String[] args = { String.valueOf(getId()) };

		values.put("contact_id", getContactId());
		values.put("contact_displayname",
				getContactDisplayName());
		values.put("contact_email",
				getContactEMail());
		values.put("contact_photo",
				getContactPhoto());

		return context.getContentResolver().update(url, values, where, args);
	}

	/**
	 * Same selection and return value as updateContactInfoInDataBase, but writes the three G+
	 * columns.
	 */
	public int updateGPlusInfoInDataBase(Context context) {
		Log.i("Friend", "Updating GPlus in DataBase: " + getGPlusDisplayName());

		Uri url = PelsaniaContract.Friends.CONTENT_URI;
		ContentValues values = new ContentValues();

		String where = "_id LIKE ?";
		String[] args = { String.valueOf(getId()) };

		values.put("gplus_id", getGPlusId());
		values.put("gplus_displayname",
				getGPlusDisplayName());
		values.put("gplus_photo",
				getGPlusPhoto());

		return context.getContentResolver().update(url, values, where, args);
	}
	
	/**
	 * Removes the row selected by this friend's mId and returns the deleted count; the in-memory
	 * object keeps its fields.
	 */
	public int deleteFriend(Context context) {

		Uri url = PelsaniaContract.Friends.CONTENT_URI;

		String where = "_id LIKE ?";
		String[] args = { String.valueOf(getId()) };

		return context.getContentResolver().delete(url, where, args);
	}

	/**
	 * A half is copied only when this friend lacks it and the other friend has it, and it is then
	 * written to this friend's row, so existing data is never overwritten. The other friend's row
	 * is deleted in every case, so when a contact-only friend merges a G+-only friend, a single
	 * row ends up holding both halves.
	 */
	public void mergeWithFriend(Context context, Friend friend) {
		// Fills in the missing contact or G+ information from the other friend
		if (mContactId == null && friend.mContactId != null) {
			mContactId = friend.mContactId;
			mContactDisplayName = friend.mContactDisplayName;
			mContactEMail = friend.mContactEMail;
			mContactPhoto = friend.mContactPhoto;
			
			updateContactInfoInDataBase(context);
		}
		if (mGPlusId == null && friend.mGPlusId != null) {
			mGPlusId = friend.mGPlusId;
			mGPlusDisplayName = friend.mGPlusDisplayName;
			mGPlusPhoto = friend.mGPlusPhoto;
			
			updateGPlusInfoInDataBase(context);
		}
		
		friend.deleteFriend(context);
		Log.i("Friend", "Merged Contact " + mContactDisplayName + " with GPlus " + mGPlusDisplayName);
	}
	
	
	/**
	 * Lower-cases with the default locale, strips spaces and the characters ! . , and folds
	 * accented vowels and ç to plain letters, e.g. "Éric Côté" becomes "ericcote". Lower-casing
	 * first lets the accent patterns, which list only lower-case letters, also catch capitals.
	 */
	private String toCompactForm(String name) {
		return name.toLowerCase(Locale.getDefault())
				.replaceAll("[ !.,]", "")
				.replaceAll("[àâä]", "a")
				.replaceAll("[éèêë]", "e")
				.replaceAll("[îï]", "i")
				.replaceAll("[öô]", "o")
				.replaceAll("[ùûü]", "u")
				.replaceAll("[ç]", "c");
	}
	
	
	public void log() {
		Log.i("Friend", "****** Logging Friend " + mId + " ******");
		Log.i("Friend", "Contact " + mContactId + ": " + mContactDisplayName + ", " + mContactEMail + ", " + mContactPhoto);
		Log.i("Friend", "GPlus " + mGPlusId + ": " + mGPlusDisplayName + ", " + mGPlusPhoto);
	}

	
	@Override
	public int compareTo(Friend another) {
		String me = getDisplayName();
		String you = another.getDisplayName();
		return me.compareToIgnoreCase(you);
	}



	// ------------- Async Friends Readers
	
	public interface FriendReaderInterface {
		public void onFriendRead(Friend friend);
		public void onFriendsRead(Vector<Friend> friends);
	}
	
	/**
	 * The reader runs in the background; its callback sorts the loaded vector in place with
	 * compareTo before handing it to listener.onFriendsRead.
	 */
	public static void asyncReadFriends(Context context, final FriendReaderInterface listener) {
		AsyncFriendsReader.AsyncFriendsReaderCallbacks callback = new AsyncFriendsReader.AsyncFriendsReaderCallbacks() {
			@Override
			public void onAsyncFriendReadFinished(Vector<Friend> friends) {
				Collections.sort(friends);
				listener.onFriendsRead(friends);
			}
		};
		AsyncFriendsReader reader = new AsyncFriendsReader(context, callback);
		reader.execute();		
	}
}
