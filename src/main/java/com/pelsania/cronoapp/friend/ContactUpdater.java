/*
 * Reconciles the device address book with the app's friends table in steps chained through loaders
 * and async tasks. Building the object starts the contacts loader. Its result keeps visible
 * contacts that have an id and a display name, then a background task keeps only those with an
 * email. That task's completion starts the friends loader, whose rows become mFriends. A final
 * task matches contacts to friends by contact id, updates a changed name, email or photo, and
 * inserts unmatched contacts. The listener gets start and stop calls around each step, and the
 * tasks share mContacts and mFriends.
 */
package com.pelsania.cronoapp.friend;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;

import com.pelsania.sync.provider.PelsaniaContract;

import java.util.Vector;

public class ContactUpdater implements LoaderManager.LoaderCallbacks<Cursor> {

    private Activity mActivity;
    private ContactUpdaterCallbacks mListener;

    public interface ContactUpdaterCallbacks {

        void onFriendReadStart();
        void onFriendReadStop(final Vector<Friend> friends);
        void onContactReadStart();
        void onContactReadStop(final Vector<Friend> contacts);
        void onUpdateStart();
        void onUpdateStop(final Vector<Friend> friends);
    }

    public ContactUpdater(final Activity activity,
                          final ContactUpdaterCallbacks listener) {
        this.mActivity = activity;
        this.mListener = listener;
        // The activity's LoaderManager owns the loader. This call triggers onCreateLoader with
        // READ_CONTACTS_ID when no loader with that id exists yet.
        this.mActivity.getLoaderManager().initLoader(READ_CONTACTS_ID, null, this);
    }

    private static final String[] CONTACTS_PROJECTION = new String[]{
            ContactsContract.Contacts._ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.PHOTO_THUMBNAIL_URI,
            ContactsContract.Contacts.IN_VISIBLE_GROUP,
            ContactsContract.Contacts.CONTACT_STATUS_TIMESTAMP,
    };

    private static final int READ_CONTACTS_ID = 1;
    private static final int READ_FRIENDS_ID = 2;

    // List of friends read from the device address book
    private Vector<Friend> mContacts;

    // List of friends read from the database
    private Vector<Friend> mFriends;

    /**
     * These fields tell which load finished. Each is cleared once its result is handled, so a
     * later delivery from the same loader is ignored. The contacts one is cleared only for a
     * non-null cursor.
     */
    private Loader<Cursor> mContactLoader;
    private Loader<Cursor> mFriendsLoader;

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {

        // Unknown ids return null.
        Loader<Cursor> loader = null;

        if (id == READ_CONTACTS_ID) {
            if (this.mListener != null) {
                this.mListener.onContactReadStart();
            }
            final Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;
            this.mContactLoader = new CursorLoader(this.mActivity, CONTENT_URI, CONTACTS_PROJECTION, null, null, null);
            loader = this.mContactLoader;
        } else if (id == READ_FRIENDS_ID) {
            if (this.mListener != null) {
                this.mListener.onFriendReadStart();
            }
            final Uri CONTENT_URI = PelsaniaContract.Friends.CONTENT_URI;
            this.mFriendsLoader = new CursorLoader(this.mActivity, CONTENT_URI, null, null, null, null);
            loader = this.mFriendsLoader;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> cursorLoader, final Cursor data) {

        if ((cursorLoader != null) && (cursorLoader == this.mContactLoader)) {
            if (data != null) {
                this.mContactLoader = null;
                this.mContacts = new Vector<Friend>();

                final int col_id = data.getColumnIndex(ContactsContract.Contacts._ID);
                final int col_displayname = data.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                final int col_photo = data.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI);
                final int col_visible = data.getColumnIndex(ContactsContract.Contacts.IN_VISIBLE_GROUP);

                // All four columns must exist. Otherwise mContacts stays empty, no email task
                // starts, and neither the friends loader nor any later callback follows.
                if ((col_id != -1) && (col_displayname != -1)
                        && (col_photo != -1) && (col_visible != -1)) {

                    while (data.moveToNext()) {
                        // A nonzero IN_VISIBLE_GROUP counts as visible.
                        final boolean in_visible_group = !(data.getInt(col_visible) == 0);
                        if (in_visible_group) {
                            // The id is read as an int and widened. Rows with id 0 are skipped.
                            long contactId = data.getInt(col_id);
                            if (contactId != 0) {
                                final String contactDisplayName = data.getString(col_displayname);
                                if ((contactDisplayName != null) && (!contactDisplayName.isEmpty())) {
                                    final String photoURI = data.getString(col_photo);
                                    Friend friend = new Friend(contactId, contactDisplayName, photoURI);
                                    this.mContacts.add(friend);
                                }
                            }
                        }
                    }

                    // Email lookup needs one query per contact, so it runs off the main thread.
                    new ReadContactEmails().execute(null, null, null);
                }
            }
        }

        // A separate check rather than else, matched by identity against the friends loader.
        if ((cursorLoader != null) && (cursorLoader == this.mFriendsLoader)) {
            this.mFriendsLoader = null;
            this.mFriends = new Vector<Friend>();

            Log.i("ContactUpdater", "LOGGING FRIENDS FROM DATABASE");
            if (data != null) {
                while (data.moveToNext()) {
                    final Friend friend = new Friend(data);
                    friend.log();
                    this.mFriends.add(friend);
                }
            }
            Log.i("ContactUpdater", "END OF DATABASE");

            if (this.mListener != null) {
                this.mListener.onFriendReadStop(this.mFriends);
            }

            // Starts only after onFriendReadStop has received the freshly read list.
            new MixFriends().execute(null, null, null);
        }
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> cursorLoader) {
    }

    private class ReadContactEmails extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            final ContentResolver cr = mActivity.getContentResolver();
            final String[] EMAIL_PROJECTION = new String[] {
                    ContactsContract.CommonDataKinds.Email.DATA1,
            };

            // An index loop is used because contacts are removed in place. With [A, B, C] and B
            // lacking an email, B is removed at index 1, the index drops to 0, then the increment
            // moves to 1, which now holds C.
            for (int iContact=0; iContact<mContacts.size(); iContact++) {
                Friend contact = mContacts.get(iContact);
                boolean found = false;
                final String contactId = contact.getContactId();

                final String[] selectionArgs = new String[] { contactId };
                Cursor cursor = null;
                try {
                    cursor = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                            EMAIL_PROJECTION,
                            ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                            selectionArgs,
                            null);
                } catch (IllegalArgumentException e) {
                }
                if (cursor != null) {
                    final int col_email = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1);
                    // Only the first non-empty address is kept.
                    while (cursor.moveToNext()) {
                        String email = cursor.getString(col_email);
                        if ((email != null) && (!email.isEmpty())) {
                            contact.setContactEMail(email);
                            found = true;
                            break;
                        }
                    }
                    cursor.close();
                }
                if (!found) {
                    // If there is no EMail address, we cannot do anything
                    mContacts.remove(iContact);
                    iContact --;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (mListener != null) {
                mListener.onContactReadStop(mContacts);
            }

            // Instantiate the loader for reading friends
            mActivity.getLoaderManager().initLoader(READ_FRIENDS_ID, null, ContactUpdater.this);
        }
    }

    // This task is used to decide if we add/update friends in the database
    private class MixFriends extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (mListener != null) {
                mListener.onUpdateStart();
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (mListener != null) {
                mListener.onUpdateStop(mFriends);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Matching compares contact id strings across every contact and every friend.
            for (Friend contact : mContacts) {
                boolean found = false;
                String contactId = contact.getContactId();

                for (Friend friend : mFriends) {
                    if (contactId.equals(friend.getContactId())) {
                        found = true;
                        boolean needToUpdate = false;

                        // Test display name
                        String contactDisplayName = contact.getContactDisplayName();
                        // The contact's name cannot be null or empty, since onLoadFinished skipped
                        // such rows.
                        if (!contactDisplayName.equals(friend.getContactDisplayName())) {
                            // Display name changed
                            needToUpdate = true;
                            friend.setContactDisplayName(contactDisplayName);
                        }

                        // Test EMail
                        String contactEMail = contact.getContactEMail();
                        String friendEMail = friend.getContactEMail();
                        // The fields differ when exactly one is null or when both are set and
                        // unequal, while two nulls count as equal. For example, contact email set
                        // and friend email null triggers an update.
                        if (((contactEMail != null) && (friendEMail == null))
                                || ((contactEMail == null) &&(friendEMail != null))
                                || ((contactEMail != null) && (!contactEMail.equals(friendEMail)))) {

                            // EMail changed
                            needToUpdate = true;
                            friend.setContactEMail(contactEMail);
                        }

                        // Test photo
                        String contactPhoto = contact.getContactPhoto();
                        String friendPhoto = friend.getContactPhoto();
                        if (((contactPhoto != null) && (friendPhoto == null))
                                || ((contactPhoto == null) && (friendPhoto != null))
                                || ((contactPhoto != null) && (!contactPhoto.equals(friendPhoto)))) {

                            // Photo changed
                            needToUpdate = true;
                            friend.setContactPhoto(contactPhoto);
                        }

                        // Several changed fields still cause a single database write for this
                        // friend.
                        if (needToUpdate == true) {

                            // Some information of this contact changed -> update it
                            friend.updateContactInfoInDataBase(mActivity);
                        }
                        // Stops at the first friend with this id, so later friends sharing it are
                        // left unchanged.
                        break;
                    }
                }
                if (!found) {

                    // Not found in database: new friend
                    contact.insertInDataBase(mActivity);
                    // Adding the new contact lets onUpdateStop report stored and inserted friends
                    // together.
                    mFriends.add(contact);
                }
            }

            return null;
        }
    }

}
