/*
 * Builds the first-launch grid where the user picks which categories to follow, then returns every
 * category to the host. init must run before the view is created, because createAdapter and the
 * continue button read the lists and listener that init stores. init keeps the full list and
 * derives a displayed subset: plain categories, plus the subcategories of the first followed
 * community. The subset holds the same Category objects as the full list, so each tap that toggles
 * a follow flag in the grid also changes the list later passed to onCategorySelected.
 */
package com.pelsania.cronoapp.firstlaunch;

import android.app.Fragment;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.pelsania.cronoapp.PelsaniaApp;
import com.pelsania.cronoapp.R;
import com.pelsania.cronoapp.category.Category;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Vector;

public class CategorySelectionFragment extends Fragment {

    /**
     * Implemented by the host, which receives the full category list with the follow flags as left
     * by this grid.
     */
    public interface CategorySelectionCallbacks {
        void onCategorySelected(Vector<Category> categories);
    }

    private View mView;
    /**
     * Full list from init, handed back as is when the user continues.
     */
    private Vector<Category> mAllCategories;
    /**
     * Grid contents; its elements are the same objects as in mAllCategories, not copies.
     */
    private Vector<Category> mDisplayedCategories;
    private CategorySelectionCallbacks mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.first_category_layout, container, false);

        // The adapter reads mDisplayedCategories, so this relies on init having been called first.
        createAdapter();

        Button continueButton = (Button) mView.findViewById(R.id.continueButton);
        continueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hands over the full list rather than the displayed subset, so communities and
                // hidden subcategories reach the listener with their flags unchanged.
                mListener.onCategorySelected(mAllCategories);
            }
        });

        return mView;
    }

    /*
     * @param categories   All available categories
     */
    public void init(Vector<Category> categories, CategorySelectionCallbacks listener) {
        mAllCategories = categories;
        mDisplayedCategories = removeCommunitiesFrom(categories);
        mListener = listener;
        assert((categories != null) && (mListener != null));
    }

    private void createAdapter() {
        final GridView gridView = (GridView) mView.findViewById(R.id.gridView);

        ListAdapter adapter = new ListAdapter() {
            @Override
            public void registerDataSetObserver(DataSetObserver observer) {
                // Nothing here
            }

            @Override
            public void unregisterDataSetObserver(DataSetObserver observer) {
            }

            @Override
            public int getCount() {
                // Without init the list is null and the grid shows no cells.
                return mDisplayedCategories != null ? mDisplayedCategories.size() : 0;
            }

            @Override
            public Object getItem(int position) {
                return mDisplayedCategories.get(position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public boolean hasStableIds() {
                return false;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // A recycled cell is reused as is and only refilled below.
                if (view == null) {
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    view = inflater.inflate(R.layout.first_category_item, parent, false);
                }
                final Category category = (Category) getItem(position);
                updateDisplay(category, view);
                // The listener is set again on every bind because a recycled cell may now show
                // another category; a tap flips that category's follow flag and redraws only this
                // cell.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean follow = !category.getFollowValue(false);
                        category.setFollow(follow);
                        updateDisplay(category, v);
                    }
                });
                return view;
            }

            @Override
            public int getItemViewType(int position) {
                return 0; //All items are the same type
            }

            @Override
            public int getViewTypeCount() {
                return 1; //Only one type of viewType
            }

            @Override
            public boolean isEmpty() {
                return false;
            }

            @Override
            public boolean areAllItemsEnabled() {
                return true;
            }

            @Override
            public boolean isEnabled(int position) {
                Category category = (Category) getItem(position);
                // The displayed list holds no communities, so this returns true for each shown
                // position.
                return !category.isCommunity();
            }
        };
        gridView.setAdapter(adapter);
    }

    private void updateDisplay(Category category, View view) {
        // Read once and passed to all four helpers so text, icon, background and checkbox show the
        // same state.
        boolean follow = category.getFollowValue(false);
        updateCategoryText(category, view, follow);
        updateCategoryImage(category, view, follow);
        updateCategoryBackground(category, view, follow);
        updateCategoryCheckbox(category, view, follow);
    }

    private void updateCategoryText(Category category, View view, boolean follow) {
        TextView textView = (TextView) view.findViewById(R.id.categoryTextView);
        textView.setText(category.getDisplayName());
        Context context = view.getContext();
        int color = context.getResources().getColor(follow ? R.color.white87_Color : R.color.white54_Color);
        textView.setTextColor(color);
    }

    private void updateCategoryImage(Category category, View view, boolean follow) {
        ImageView imageView = (ImageView) view.findViewById(R.id.iconView);
        // The local placeholder appears at once; when a loader exists it then replaces it with the
        // square-on icon for either state, and the followed state shows through the alpha below.
        imageView.setImageResource(follow ? R.drawable.i_category_item_null_square : R.drawable.i_category_item_null_squareoff);
        ImageLoader imageLoader = PelsaniaApp.getImageLoader(imageView.getContext());
        if (imageLoader != null) {
            String iconUrl = category.getSquareOnUrl(getActivity());
            DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            imageLoader.displayImage(iconUrl, imageView, imageOptions);
        }
        imageView.setAlpha(follow ? 1.0f : 0.54f);
    }

    private void updateCategoryBackground(Category category, View view, boolean follow) {
        View background = view.findViewById(R.id.backgroundView);
        int colorOn = view.getContext().getResources().getColor(R.color.tabSelection_Color);
        // Keeps the RGB bytes of the selection color and puts 0x8a in the alpha byte, e.g.
        // 0xFF3366CC becomes 0x8A3366CC.
        int colorOff = (0x8a << 24) | (colorOn & 0x00FFFFFF);
        background.setBackgroundColor(follow ? colorOn : colorOff);
    }

    private void updateCategoryCheckbox(Category category, View view, boolean follow) {
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.categoryCheckBox);
        checkBox.setChecked(follow);
        checkBox.setAlpha(follow ? 0.66f: 0.33f);
    }

    /*
     * @param categories  Remove all the communities from this array, and keep only the
     * categories and the subcategories of the first followed community
     */
    private Vector<Category> removeCommunitiesFrom(Vector<Category> categories) {
        //Search first followed community against which subcategories will be tested
        Category community = null;
        // Only the first followed community in list order counts; later followed communities do
        // not affect the filter.
        for (Category category : categories) {
            if (category.isCommunity() && category.getFollowValue(false)) {
                community = category;
                break;
            }
        }
        //Create result
        Vector<Category> result = new Vector<Category>();
        //Parse categories
        if (categories != null) {
            // Order is kept. Example: [community A followed, community B, sub of A, sub of B,
            // category C] gives [sub of A, C].
            for (Category category : categories) {
                if (category.isCommunity()) {
                    //Do nothing
                } else if (category.isSubcategory()) {
                    // With no followed community, every subcategory is dropped.
                    if ( (community != null) && category.isSubcategoryOf(community) ) {
                        result.add(category);
                    }
                } else {
                    result.add(category);
                }
            }
        }
        return result;
    }


};
