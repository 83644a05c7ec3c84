package com.demach.konotor;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Konotor feedback SDK, which no registry serves. It keeps the user identity and
 * metadata it is given and logs each call under the tag "Konotor"; the feedback screen is a log
 * line naming the user it would open for.
 */
public class Konotor {
    private static final String TAG = "Konotor";
    private static Konotor sInstance;

    private String mUserName;
    private String mIdentifier;
    private String mUserEmail;
    private String mWelcomeMessage;
    private final Map<String, String> mUserMeta = new LinkedHashMap<String, String>();

    private Konotor() {
    }

    public static synchronized Konotor getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Konotor();
        }
        return sInstance;
    }

    public synchronized Konotor withUserName(String userName) {
        mUserName = userName;
        return this;
    }

    public synchronized Konotor withIdentifier(String identifier) {
        mIdentifier = identifier;
        return this;
    }

    public synchronized Konotor withUserEmail(String userEmail) {
        mUserEmail = userEmail;
        return this;
    }

    public synchronized Konotor withUserMeta(String key, String value) {
        mUserMeta.put(key, value);
        return this;
    }

    public synchronized Konotor withWelcomeMessage(String welcomeMessage) {
        mWelcomeMessage = welcomeMessage;
        return this;
    }

    public synchronized void init(String appId, String appKey) {
        Log.i(TAG, "init " + appId + " user=" + mIdentifier + " welcome=" + mWelcomeMessage);
    }

    public synchronized void update() {
        Log.i(TAG, "update user=" + mIdentifier + " name=" + mUserName + " email=" + mUserEmail
                + " meta=" + mUserMeta);
    }

    public synchronized void launchFeedbackScreen(Activity activity) {
        Log.i(TAG, "feedback screen user=" + mIdentifier + " email=" + mUserEmail);
    }
}
