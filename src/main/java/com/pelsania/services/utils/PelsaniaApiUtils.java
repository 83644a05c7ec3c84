/*
 * Builds Pelsania cloud clients in two ways: authenticated ones use an OAuth2 credential for the
 * chosen Google account and that account's stored root server URL, while unauthenticated ones use
 * no credential and the default root. The overloads all end in createPelsania(ContextAccount) or
 * createPelsaniaNoAuth, and the CloudPelsaniaApi factories wrap the client those return.
 * validateEmail and getEventPublicUrl build on these to check an email with the cloud and to form
 * a public event URL.
 */
package com.pelsania.services.utils;

import android.accounts.Account;
import android.content.Context;

import com.pelsania.cloud.pelsania.Pelsania;
import com.pelsania.cloud.shared.utils.EventUrlUtils;
import com.pelsania.common.utils.AccountUtils;
import com.pelsania.services.R;
import com.pelsania.services.api.CloudPelsaniaApi;
import com.pelsania.services.api.PelsaniaApi;
import com.pelsania.services.api.PelsaniaCloudException;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;

import java.util.Arrays;

public class PelsaniaApiUtils {

    /**
     * Create an API object for the given account name, using the account type
     * configured in {@link PelsaniaAccountUtils}.
     *
     * @return Pelsania cloud object.
     */
    public static Pelsania createPelsania(Context context, String accountName) {
        return createPelsania(context, PelsaniaAccountUtils.getAccount(context, accountName));
    }

    public static Pelsania createPelsania(Context context, Account account) {
        return createPelsania(new AccountUtils.ContextAccount(context, account));
    }

    public static Pelsania createPelsania(AccountUtils.ContextAccount account) {
        final Context context = account.getContext();
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                account.getContext(), Arrays.asList("https://www.googleapis.com/auth/userinfo.email"));
        credential.setSelectedAccountName(account.getName());
        String rootUrl = PelsaniaAccountUtils.getRootServerUrl(account);
        // Falls back to the default root when the account has no stored URL; a root R then becomes
        // R/_ah/api/ below.
        if (rootUrl == null)
            rootUrl = PelsaniaAccountUtils.getDefaultRootServerUrl(context);
        rootUrl += "/_ah/api/";
        Pelsania.Builder builder = new Pelsania.Builder(
                AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential)
                .setRootUrl(rootUrl)
                .setApplicationName(context.getString(R.string.crnm_srvc_app_name));
        return builder.build();
    }

    public static Pelsania createPelsaniaNoAuth(Context context) {
        // Always uses the default root, because there is no account whose stored URL could be
        // read.
        String rootUrl = PelsaniaAccountUtils.getDefaultRootServerUrl(context);
        rootUrl += "/_ah/api/";
        // A null credential means requests are built without any OAuth2 authorization.
        Pelsania.Builder builder = new Pelsania.Builder(
                AndroidHttp.newCompatibleTransport(), new GsonFactory(), null)
                .setRootUrl(rootUrl)
                .setApplicationName(context.getString(R.string.crnm_srvc_app_name));

        return builder.build();
    }

    public static PelsaniaApi createCloudPelsaniaApi(AccountUtils.ContextAccount account) {
        return new CloudPelsaniaApi(createPelsania(account));
    }

    public static PelsaniaApi createCloudPelsaniaApi(Context context, Account account) {
        return createCloudPelsaniaApi(new AccountUtils.ContextAccount(context, account));
    }

    public static PelsaniaApi createCloudPelsaniaApiNoAuth(Context context) {
        return new CloudPelsaniaApi(createPelsaniaNoAuth(context));
    }

    /**
     * Makes an unauthenticated network call; cloud errors propagate as PelsaniaCloudException.
     */
    public static boolean validateEmail(Context context, String email) throws PelsaniaCloudException {
        // A fresh unauthenticated client is built on each call.
        PelsaniaApi api = createCloudPelsaniaApiNoAuth(context);
        return api.checkEmail(email);
    }

    public static String getEventPublicUrl(Context context, String eventId) {
        // Uses the public root rather than the API root, and without the /_ah/api/ suffix.
        return EventUrlUtils.getUrl(PelsaniaAccountUtils.getDefaultPublicRootServerUrl(context), eventId);
    }
}
