/*
 * Adapts a list of community categories to rows that show each community's display name and logo.
 * The list given to the constructor backs both the base ArrayAdapter and the count and item
 * lookups, so it must not change while it is shown. Logos load through the app's image loader,
 * cached in memory and on disk, with an empty drawable shown while a logo is loading.
 */
package com.pelsania.cronoapp.firstlaunch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsania.cronoapp.PelsaniaApp;
import com.pelsania.cronoapp.R;
import com.pelsania.cronoapp.category.Category;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CommunitySelectionAdapter extends ArrayAdapter<Category> {

    List<Category> mCommunities;

    public CommunitySelectionAdapter(Context context, List<Category> communities) {
        // Resource id 0 is passed because getView inflates its own row layout instead of using the
        // base adapter's.
        super(context, 0, communities);
        mCommunities = communities;
    }

    @Override
    public int getCount() {
        // Reads the same list given to the base class, so both views of it agree.
        return mCommunities.size();
    }

    @Override
    public Category getItem(int pos) {
        return mCommunities.get(pos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Context context = getContext();
        View itemView = convertView;
        // A recycled row is refilled below rather than inflated again.
        if (itemView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = inflater.inflate(R.layout.community_button, parent, false);
        }

        Category community = getItem(position);
        TextView textView = (TextView) itemView.findViewById(R.id.nameView);
        textView.setText(community.getDisplayName());

        ImageView imageView = (ImageView) itemView.findViewById(R.id.logoView);
        String logoUrl = community.getCommunityLogoUrl(getContext());
        ImageLoader imageLoader = PelsaniaApp.getImageLoader(context);
        // The loading placeholder also replaces the previous logo of a recycled row until the new
        // one arrives.
        DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                .delayBeforeLoading(0)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.empty)
                .build();
        imageLoader.displayImage(logoUrl, imageView, imageOptions);

        // Return the completed view to render on screen
        return itemView;
    }
};
