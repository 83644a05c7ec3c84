/*
 * Application class that, on start-up, sets the shared debug flag from the build settings, sets
 * the log prefix and tag, initialises analytics and starts Konotor with the device user's account,
 * if there is one. Static helpers later switch the Konotor user to a given email. They also lazily
 * build one process-wide ImageLoader whose cache size limits are the screen width and 180 dp of
 * height.
 */
package com.pelsania.cronoapp;

import android.accounts.Account;
import android.app.Application;
import android.content.Context;

import com.pelsania.common.analytics.Analytics;
import com.pelsania.common.log.Log;
import com.pelsania.common.utils.PelsaniaBuildConfig;
import com.pelsania.cronoapp.tools.AuthTools;
import com.pelsania.cronoapp.tools.DimensionHelper;
import com.demach.konotor.Konotor;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class PelsaniaApp extends Application
{
    /** Tag used for logging. */
    public  static String TAG;

    protected Analytics.AppAnalytics analytics;
    private static ImageLoader sImageLoader;

    @Override
    public void onCreate() {
        super.onCreate();

        // Non-short-circuit OR of two booleans: debug mode is on when either build flag is true.
        PelsaniaBuildConfig.DEBUG = BuildConfig.DEBUG | BuildConfig.ENABLE_LOGS;
        Log.setPrefix("crnm");
        TAG = Log.tag("PelsaniaApp");
        Log.i(TAG, "Starting pelsania app");

        // Init analytics.
        initAnalytics();

        // Init Konotor
        startKonotor();
    }

    private void initAnalytics() {
        analytics = Analytics.init(this);
    }

    /**
     * Initialization of Konotor
     */
    private void startKonotor() {
        Context context = getApplicationContext();
        // May be null, in which case Konotor starts without any user details.
        Account userAccount = AuthTools.getUserAccount(context);

        Konotor konotor = Konotor.getInstance(context);
        if (userAccount != null) {
            // The account name serves as the user name, the identifier and the email alike.
            konotor.withUserName(userAccount.name);
            konotor.withIdentifier(userAccount.name);
            konotor.withUserEmail(userAccount.name);
        }

        konotor.withWelcomeMessage(getString(R.string.konotor_welcome_message));
        // Init runs last, after the user details and welcome message have been applied.
        konotor.init("KONOTOR_APP_ID", "KONOTOR_APP_KEY");
    }

    /**
     * Updates current konotor session with specified email
     *
     * @param context
     * @param email to be set
     */
    public static void updateKonotorUser(final Context context, final String email) {
        // A null context is ignored without error; otherwise update() applies the three new values
        // to the current session.
        if (context != null) {
            Konotor konotorInstance = Konotor.getInstance(context.getApplicationContext());
            konotorInstance.withUserName(email);
            konotorInstance.withIdentifier(email);
            konotorInstance.withUserEmail(email);
            konotorInstance.update();
        }
    }

    public static ImageLoader getImageLoader(Context context) {
        // Only the first call configures the loader; later calls return the same instance and
        // ignore their context.
        if (sImageLoader == null) {
            DimensionHelper dimensionHelper = new DimensionHelper(context);

            int maxWidth = dimensionHelper.getScreenWidthPx();
            // 180 dp converted to pixels for the current screen; together with the screen width,
            // this bounds the image sizes kept in the memory and disk caches.
            int maxHeight = dimensionHelper.dpHeightToPix(180);

            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .memoryCacheExtraOptions(maxWidth, maxHeight)
                    .diskCacheExtraOptions(maxWidth, maxHeight, null)
                    .build();

            sImageLoader = ImageLoader.getInstance();
            sImageLoader.init(config);
        }
        return sImageLoader;
    }
}
