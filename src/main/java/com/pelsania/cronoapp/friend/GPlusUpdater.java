/*
 * Signs into G+ through a GoogleApiClient, loads the people visible in the user's circles and
 * merges them into a shared friends vector and the Friends provider. The constructor starts
 * connecting at once. onConnected then requests the visible people, and onResult turns them into
 * Friend objects in mCircles and launches MixFriends. MixFriends updates or inserts rows and
 * appends new friends to the shared vector. Failed connections are resolved through the activity,
 * whose onActivityResult must forward results here, and mResolvingLogin keeps a single resolution
 * pending at a time. Each stage is reported through GPlusUpdaterCallbacks.
 */
package com.pelsania.cronoapp.friend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.Vector;

public class GPlusUpdater implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, ResultCallback<People.LoadPeopleResult> {

	/**
	 * Request code passed to startResolutionForResult and matched again in onActivityResult.
	 */
	private static final int REQUEST_CODE_SIGN_IN = 12221;
	private static final int REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES = 23334;

	/**
	 * True while a sign-in resolution is pending; set in onConnectionFailed before launching one,
	 * cleared in onConnected and onActivityResult.
	 */
	private boolean mResolvingLogin = false;

	private GoogleApiClient mGoogleApiClient;

	private Activity mActivity;
	/**
	 * Filled by onResult and read by MixFriends, so a merge only follows a successful people load.
	 */
	private Vector<Friend> mCircles;
	/**
	 * Shared with the caller; MixFriends edits its elements and appends newly inserted friends to
	 * it.
	 */
	private Vector<Friend> mFriends;
	private GPlusUpdaterCallbacks mListener;
	

	public GPlusUpdater(Activity activity, Vector<Friend> friends, GPlusUpdaterCallbacks listener) {
		this.mActivity = activity;
		this.mFriends = friends;
		this. mListener = listener;

		// The client is built with the Plus API and login scope, and this object receives its
		// connection events; connect is started right away, so callers need not call connect
		// first.
		mGoogleApiClient = new GoogleApiClient.Builder(activity)
				.addApi(
						Plus.API,
						Plus.PlusOptions
								.builder()
								.addActivityTypes(
										"http://schemas.google.com/AddActivity",
										"http://schemas.google.com/BuyActivity")
								.build()).addScope(Plus.SCOPE_PLUS_LOGIN)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).build();
		mGoogleApiClient.connect();
	}

	public void connect(Context context) {
		if (mGoogleApiClient != null) {
			mGoogleApiClient.connect();
		}
	}

	public void disconnect(Context context) {
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
	}


	@Override
	public void onConnected(Bundle connectionHint) {
		mResolvingLogin = false;
				
		Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
		Log.i("GPlusUpdater", "Username: " + (currentPerson != null ? currentPerson.getDisplayName() : null));
		
		if (mListener != null) {
			mListener.onGPlusConnectionSuccess(Plus.AccountApi
					.getAccountName(mGoogleApiClient));
		}
		
		// Once login is succeeded, fetch friends from circles 
		if ( mListener != null) {
			mListener.onGPlusReadCircleFriendsStart();
		}
		Plus.PeopleApi.loadVisible(mGoogleApiClient, null).setResultCallback(this);
	}

	@Override
	public void onConnectionSuspended(int cause) {
		mGoogleApiClient.connect();
	}


	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Could not connect to Google Play Services.
		// Connection errors may be fixed by "sign-in for Google Play services".
		int errorCode = result.getErrorCode();
		Log.i("GPlusUpdater", "onConnectionFailed errorCode:" + errorCode);

		if (mResolvingLogin) {
			Log.i("GPlusUpdater", "already resolving login...");
			
			// Sign-in is already in progress.
			return;
		} else if (errorCode == ConnectionResult.SIGN_IN_REQUIRED) {

			mResolvingLogin = true;
			// The user has to sign in.
			signIn(result);

		} else if (result.hasResolution()) {
			// A connection resolution is available. Attempts to resolve
			try {
				mResolvingLogin = true;
				result.startResolutionForResult(mActivity, REQUEST_CODE_SIGN_IN);
			} catch (IntentSender.SendIntentException e) {
				// The intent was canceled before it was sent. Return to the
				// default state and attempt to connect to get an updated
				// ConnectionResult.
				mGoogleApiClient.connect();

			}
		} else {
			// Nothing to resolve. Notify the listener
			if (mListener != null) {
				mListener.onGPlusConnectionFailed();
			}
		}
	}

	/**
	 * Launches the sign-in resolution when one exists; otherwise it does nothing and
	 * mResolvingLogin stays set as onConnectionFailed left it.
	 */
	private void signIn(ConnectionResult result) {
		if (result.hasResolution()) {
			try {
				result.startResolutionForResult(mActivity, REQUEST_CODE_SIGN_IN);
			} catch (IntentSender.SendIntentException e) {
				// The intent was canceled before it was sent. Return to the
				// default
				// state and attempt to connect to get an updated
				// ConnectionResult.
				mGoogleApiClient.connect();
			}
		}
	}

	/**
	 * The hosting activity must forward its results here. Either request code clears the flag; a
	 * cancel reports failure, while RESULT_OK reconnects unless the client is already connected or
	 * connecting.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_SIGN_IN || requestCode == REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES) {
			mResolvingLogin = false;
			if (resultCode == Activity.RESULT_CANCELED) {
				// The user canceled login.
				if (mListener != null) {
					mListener.onGPlusConnectionFailed();
				}
			} else if (resultCode == Activity.RESULT_OK) {
				if (!mGoogleApiClient.isConnected()
						&& !mGoogleApiClient.isConnecting()) {
					// This time, connect should succeed.
					mGoogleApiClient.connect();
				}
			}
		}
	}


	@Override
	public void onResult(People.LoadPeopleResult peopleData) {
		switch (peopleData.getStatus().getStatusCode()) {
		case CommonStatusCodes.SUCCESS:
			// Convert peopleData to a list of Friends
			mCircles = new Vector<Friend>();
			PersonBuffer personBuffer = peopleData.getPersonBuffer();
			try {
				int count = personBuffer.getCount();
				for (int i = 0; i < count; i++) {
					Person person = personBuffer.get(i);
					Friend friend = new Friend(person);
					mCircles.add(friend);
				}
			} finally {
				personBuffer.close();
			
				if ( mListener != null) {
					mListener.onGPlusReadCircleFriendsStop(mCircles);
				}
				// Merge this new set with the one in Data Base
				new MixFriends().execute(null, null, null);
			}
			break;
		case CommonStatusCodes.SIGN_IN_REQUIRED:
			// We have to sign in.
			mGoogleApiClient.disconnect();
			mGoogleApiClient.connect();
			break;
		default:
			// Unknown error.
			Log.e("GPlusUpdater",
					"Error when listing people: " + peopleData.getStatus());
		}
	}
	
	
	/**
	 * Does nothing unless connected; once revocation completes, whatever its status, the client
	 * disconnects and reconnects.
	 */
	public void revoke() {
		if (mGoogleApiClient.isConnected()) {
			Plus.AccountApi.revokeAccessAndDisconnect(mGoogleApiClient)
					.setResultCallback(
							new ResultCallback<Status>() {
								@Override
								public void onResult(Status status) {
									if (status.isSuccess()) {
									}
									mGoogleApiClient.disconnect();
									mGoogleApiClient.connect();
								}
							});
		}
	}



	/**
	 * Callbacks for the G+ connection and the friends update progress
	 */
	public interface GPlusUpdaterCallbacks {
		public void onGPlusConnectionFailed();

		public void onGPlusConnectionSuccess(String account);

		public void onGPlusSignInTentative();
		
		public void onGPlusReadCircleFriendsStart();

		public void onGPlusReadCircleFriendsStop(Vector<Friend> circle);

		public void onGPlusUpdateStart();

		public void onGPlusUpdateStop(Vector<Friend> friends);
	}

	

	/**
	 * onPreExecute and onPostExecute run on the UI thread around the background merge and bracket
	 * it with onGPlusUpdateStart and onGPlusUpdateStop.
	 */
	private class MixFriends extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			if ( mListener != null) {
				mListener.onGPlusUpdateStart();
			}
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
			if (mListener != null) {
				mListener.onGPlusUpdateStop(mFriends);
			}
			
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// New friends are collected here and appended to mFriends only after every circle
			// person is matched, so each is compared only against friends that existed before this
			// pass.
			Vector<Friend> friendsAdded = new Vector<Friend>();
			
			for (Friend circlePeople : mCircles) {
				boolean found = false;
				String circleGPlusId = circlePeople.getGPlusId();
				
				// Parse all current Friends with GPlus ID
				for (Friend friend : mFriends) {
					// Matching is by G+ id; a friend without one never matches, because
					// equals(null) is false.
					if (!circleGPlusId.equals(friend.getGPlusId())) {
						continue;
					}
											
					found = true;
					
					boolean dirty = false;
					
					String personCircleDisplayName = circlePeople.getGPlusDisplayName();
					if (!personCircleDisplayName.equals(friend.getGPlusDisplayName())) {
						dirty = true;
						friend.setGPlusDisplayName(personCircleDisplayName);
					}
					
					String circlePhoto = circlePeople.getGPlusPhoto();
					String dbPhoto = friend.getGPlusPhoto();
					// True when exactly one photo is null or both are set and differ, e.g. a
					// circle photo of null and a stored "x" sets the photo to null; two nulls
					// count as unchanged.
					if (   (circlePhoto != null && dbPhoto == null)
						|| (circlePhoto == null && dbPhoto != null)
						|| (circlePhoto != null && !circlePhoto.equals(dbPhoto))) 
					{
						dirty = true;
						friend.setGPlusPhoto(circlePhoto);
					}
						
					// The row is written only when the name or photo changed.
					if (dirty) {
						friend.updateGPlusInfoInDataBase(mActivity);
					}					
					break;
				}

				// Circle people with no match are inserted, which also gives them their row id.
				if (found == false) {
					circlePeople.insertInDataBase(mActivity);
					friendsAdded.add(circlePeople);
				}
			}				

			mFriends.addAll(friendsAdded);
			return null;
		}
	}
}
