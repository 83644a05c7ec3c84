package com.facebook.share.model;

import android.net.Uri;

/** Stand-in for the Facebook SDK's shared content: a link. */
public abstract class ShareContent {
    private final Uri mContentUrl;

    protected ShareContent(Uri contentUrl) {
        mContentUrl = contentUrl;
    }

    public Uri getContentUrl() {
        return mContentUrl;
    }
}
