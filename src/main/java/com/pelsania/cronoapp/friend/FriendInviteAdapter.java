/*
 * Adapts a vector of Friend objects to list rows that show each friend's name, contact photo and
 * icons for the sources it has. The vector passed in is kept directly and also handed to
 * ArrayAdapter, so getCount and getItem read its current contents at each call.
 */
package com.pelsania.cronoapp.friend;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsania.cronoapp.R;

import java.util.Vector;

public class FriendInviteAdapter extends ArrayAdapter<Friend> {
	private Vector<Friend> mFriends;

	public FriendInviteAdapter(Context context, int resource,
			Vector<Friend> objects) {
		super(context, resource, objects);
		this.mFriends = objects;
	}

	@Override
	public int getCount() {
		return (mFriends == null) ? 0 : mFriends.size();
	}

	/**
	 * An out-of-range position falls back to the first friend; on an empty vector firstElement
	 * throws NoSuchElementException.
	 */
	@Override
	public Friend getItem(int position) {
		return (position < mFriends.size()) ? mFriends.get(position) : mFriends
				.firstElement();
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled convertView is reused and inflation happens only when none is given, so every
		// field below is set again for each row.
		View view = convertView;
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.friend_invite_item, parent, false);
		}

		Friend item = getItem(position);

		TextView title = (TextView) view.findViewById(R.id.friendNameTextView);
		title.setText(item.getDisplayName());

		ImageView photoView = (ImageView) view.findViewById(R.id.photoView);
		// Setting the placeholder first keeps a recycled row from showing the previous friend's
		// photo when this friend has no contact photo.
		photoView.setImageResource(android.R.drawable.ic_menu_help);
		String photoUri = item.getContactPhoto();
		if (photoUri != null) {
			loadImageLocally(photoView, photoUri);
		} else if (item.getGPlusPhoto() != null) {
			// TODO: Load G+ photo
		}

		// The crono icon is always hidden, while the contact and G+ icons follow
		// hasContactInformation and hasGPlusInformation.
		view.findViewById(R.id.cronoImage).setVisibility(View.GONE);
		
		if (item.hasContactInformation()) {
			view.findViewById(R.id.contactImage).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.contactImage).setVisibility(View.GONE);
		}
		
		if (item.hasGPlusInformation()) {
			view.findViewById(R.id.gplusImage).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.gplusImage).setVisibility(View.GONE);
		}

		return view;

	}

	/**
	 * The stored photo string is parsed as a URI and loaded by the ImageView itself.
	 */
	private void loadImageLocally(ImageView photoView, String photoString) {
		Uri uri = Uri.parse(photoString);
		photoView.setImageURI(uri);
	}

}
