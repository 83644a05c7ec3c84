/*
 * Shows the communities found among all categories as a sorted list and, on a tap, sets follow
 * flags across the whole category list before passing it to the host. The tapped community becomes
 * the only followed community, its subcategories are followed and others are not, and every plain
 * category is followed. init must come before onCreateView, since displayCommunities and the click
 * handler read the stored list and listener.
 */
package com.pelsania.cronoapp.firstlaunch;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelsania.cronoapp.R;
import com.pelsania.cronoapp.category.Category;
import com.pelsania.cronoapp.tools.DimensionHelper;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class CommunitySelectionFragment extends Fragment {

    public interface CommunitySelectionCallbacks {
        void onCommunitySelected(Vector<Category> categories);
    }

    private View mView;
    /**
     * Full category list from init; the tap handler updates these objects in place.
     */
    private Vector<Category> mCategories;
    private CommunitySelectionCallbacks mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.university_selection_layout, container, false);

        displayCommunities();

        return mView;
    }

    /*
     * @param categories   All available categories
     */
    public void init(Vector<Category> categories, CommunitySelectionCallbacks listener) {
        mCategories = categories;
        mListener = listener;
        assert ((mCategories != null) && (mListener != null));
    }

    private void displayCommunities() {
        final Context context = getActivity();

        // The adapter gets the same Category objects as mCategories, which lets onClickOnCommunity
        // compare by identity.
        List<Category> communities = getCommunities(mCategories);
        ListView listView = (ListView) mView.findViewById(R.id.communityListView);
        final CommunitySelectionAdapter adapter = new CommunitySelectionAdapter(context, communities);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Category community = (Category) adapter.getItem(position);
                onClickOnCommunity(community);
            }
        });
        DimensionHelper dimensionHelper = new DimensionHelper(context);
        // The divider drawable is removed and its height kept at 20 dp converted to pixels,
        // leaving blank space between rows.
        listView.setDivider(null);
        listView.setDividerHeight(dimensionHelper.dpHeightToPix(20));
    }

    private List<Category> getCommunities(List<Category> categories) {
        List<Category> communities = new Vector<Category>();
        if (categories != null) {
            for (Category category : categories) {
                if (category.isCommunity()) {
                    communities.add(category);
                }
            }
            // Sorted by the natural order of Category. No communities, like a null input, gives an
            // empty list.
            Collections.sort(communities);
        }
        return communities;
    }

    private void onClickOnCommunity(Category community) {
        for (Category category : mCategories) {
            if (category.isCommunity()) {
                // Identity comparison, so exactly the tapped object is followed and each other
                // community is unfollowed.
                category.setFollow(category == community);
            } else if (category.isSubcategory()) {
                boolean follow = category.isSubcategoryOf(community);
                category.setFollow(follow);
            } else {
                category.setFollow(true);    //category
            }
        }
        if (mListener != null) {
            // Receives the whole list, communities included, not just the followed entries.
            mListener.onCommunitySelected(mCategories);
        }
    }

};
