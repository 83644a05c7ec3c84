/*
 * Reads every row of the friends content table on a background thread, builds and logs a Friend
 * for each, then hands the whole list to the listener on the main thread.
 */
package com.pelsania.cronoapp.friend;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.pelsania.sync.provider.PelsaniaContract;

import java.util.Vector;

// This class is used to asynchronously read all the friends from database
public class AsyncFriendsReader extends AsyncTask<Void, Void, Void> {

    // Friends read from database
    private Vector<Friend> mFriends;
    private Context mContext;

    public interface AsyncFriendsReaderCallbacks {
        void onAsyncFriendReadFinished(final Vector<Friend> friends);
    }

    private AsyncFriendsReaderCallbacks mListener;

    private AsyncFriendsReader() {
    }

    public AsyncFriendsReader(final Context context,
                              final AsyncFriendsReaderCallbacks listener) {
        this();

        this.mContext = context;
        this.mListener = listener;
        // Created here, so the listener receives an empty Vector rather than null when the query
        // returns no cursor or no rows.
        this.mFriends = new Vector<Friend>();
    }

    @Override
    protected Void doInBackground(Void... params) {

            final Uri FRIENDS_URI = PelsaniaContract.Friends.CONTENT_URI;
            final ContentResolver cr = this.mContext.getContentResolver();
            // Null projection, selection and sort return all columns of all rows in the provider's
            // default order.
            final Cursor data = cr.query(FRIENDS_URI, null, null, null, null);

            if (data != null) {
                while (data.moveToNext()) {
                    Friend friend = new Friend(data);
                    friend.log();
                    this.mFriends.add(friend);
                }
                data.close();
            }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Runs on the main thread after doInBackground. mListener is not checked for null.
        this.mListener.onAsyncFriendReadFinished(this.mFriends);
    }
}
