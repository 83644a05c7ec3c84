/*
 * Picks server root URLs for the cloud API and the public site, and tells whether an API root
 * needs authentication. A system property always takes precedence. Otherwise the test account type
 * selects the dev servers, debug builds select the staging ones and all other builds select
 * release.
 */
package com.pelsania.services;

import com.pelsania.common.utils.BuildUtils;
import com.pelsania.common.utils.PelsaniaBuildConfig;

public class CloudConstants
{
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google"; // Google account.
    public static final String DEV_PELSANIA_ACCOUNT_TYPE = "com.pelsania.test"; // test account type.

    @Deprecated
    public static final String TEMP_DEBUG_ROOT_SERVER_URL = "https://api.eventapp.example"; // same as the release server
    public static final String DEFAULT_EMUL_ROOT_SERVER_URL = "https://api-staging.eventapp.example"; // staging server on emulator
    public static final String DEFAULT_DEBUG_ROOT_SERVER_URL = "https://api-staging.eventapp.example"; // staging server for debug builds
    public static final String DEFAULT_RELEASE_ROOT_SERVER_URL = "https://api.eventapp.example"; // default release server URL.
    public static final String DEFAULT_DEV_ROOT_SERVER_URL = "https://api-dev.eventapp.example"; // dev server
    public static final String DEFAULT_DEV_PUBLIC_ROOT_SERVER_URL = "https://dev.eventapp.example";
    public static final String DEFAULT_DEBUG_PUBLIC_ROOT_SERVER_URL = "https://staging.eventapp.example";
    public static final String DEFAULT_RELEASE_PUBLIC_ROOT_SERVER_URL = "https://eventapp.example";

    /**
     * Settings (Java system properties) that point the default root server URL and the public one
     * elsewhere, e.g. at the cloud stand-in on this machine. Unset, the URLs below are used.
     */
    public static final String ROOT_SERVER_URL_SETTING = "pelsania.rootServerUrl";
    public static final String PUBLIC_ROOT_SERVER_URL_SETTING = "pelsania.publicRootServerUrl";


    /**
     * With the property set, accountType is never read; without it, accountType must be non-null
     * because equals is called on it.
     */
    public static String getDefaultRootServerUrl(String accountType)
    {
        String result = System.getProperty(ROOT_SERVER_URL_SETTING);

        if (result != null) return result;
        if (accountType.equals(CloudConstants.DEV_PELSANIA_ACCOUNT_TYPE))
            result = DEFAULT_DEV_ROOT_SERVER_URL;
        else if (PelsaniaBuildConfig.DEBUG)
        {
            // Emulator and device debug builds have separate constants, which currently hold the
            // same URL.
            if (BuildUtils.isEmulator()) result = DEFAULT_EMUL_ROOT_SERVER_URL;
            else result = DEFAULT_DEBUG_ROOT_SERVER_URL;
        }
        else result = DEFAULT_RELEASE_ROOT_SERVER_URL;

        return result;
    }


    /**
     * Same precedence as getDefaultRootServerUrl, but with no separate emulator branch.
     */
    public static String getDefaultPublicRootServerUrl(String accountType)
    {
        String result = System.getProperty(PUBLIC_ROOT_SERVER_URL_SETTING);

        if (result != null) return result;
        if (accountType.equals(CloudConstants.DEV_PELSANIA_ACCOUNT_TYPE))
            result = DEFAULT_DEV_PUBLIC_ROOT_SERVER_URL;
        else if (PelsaniaBuildConfig.DEBUG)
        {
            result = DEFAULT_DEBUG_PUBLIC_ROOT_SERVER_URL;
        }
        else result = DEFAULT_RELEASE_PUBLIC_ROOT_SERVER_URL;

        return result;
    }

    /**
     * Matches by exact string equality, so an overridden URL or one with a trailing slash returns
     * false. The emulator URL matches through the debug case because the two strings are equal,
     * and a null argument throws NullPointerException from the String switch.
     */
    public static boolean serverUrlRequireAuth(String rootServerUrl)
    {
        boolean result = false;

        switch (rootServerUrl)
        {
            case DEFAULT_DEV_ROOT_SERVER_URL:
            case DEFAULT_RELEASE_ROOT_SERVER_URL:
            case DEFAULT_DEBUG_ROOT_SERVER_URL:
                result = true;
                break;
        }

        return result;
    }

}
