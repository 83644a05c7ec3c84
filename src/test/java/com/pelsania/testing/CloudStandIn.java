package com.pelsania.testing;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.pelsania.cloud.server.PelsaniaCloudServer;
import com.pelsania.common.utils.AccountUtils;
import com.pelsania.services.CloudConstants;
import com.pelsania.services.utils.PelsaniaAccountUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;

/**
 * Starts a fresh cloud stand-in for a test and points the app's settings at it, as a user of the
 * app would with the stand-in running. It also clears what the app keeps from an earlier test of
 * the same JVM (the cached default URLs and account manager).
 */
public final class CloudStandIn {
    private CloudStandIn() {
    }

    public static PelsaniaCloudServer start() throws Exception {
        PelsaniaCloudServer server = new PelsaniaCloudServer().start(0);
        System.setProperty(CloudConstants.ROOT_SERVER_URL_SETTING, server.getRootUrl());
        System.setProperty(CloudConstants.PUBLIC_ROOT_SERVER_URL_SETTING, server.getRootUrl() + "/public");
        clear(PelsaniaAccountUtils.class, "serverUrl");
        clear(PelsaniaAccountUtils.class, "serverPublicUrl");
        clear(AccountUtils.class, "_accountManager");
        return server;
    }

    private static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Puts a Google account on the device and returns the app's account of the same name. */
    public static Account googleAccount(String name) {
        Context context = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(AccountManager.get(context)).addAccount(new Account(name, "com.google"));
        return new Account(name, PelsaniaAccountUtils.getAccountType(context));
    }
}
