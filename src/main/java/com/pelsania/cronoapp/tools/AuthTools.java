/*
 * Resolves the Android account of the current client user. It reads the stored ClientUser, takes
 * its common account name and looks that account up, returning it only when checkAccount accepts
 * it. Otherwise it logs a warning and returns null; on a failed check it also dumps account
 * details to the log first.
 */
package com.pelsania.cronoapp.tools;

import android.accounts.Account;
import android.content.Context;

import com.pelsania.common.log.Log;
import com.pelsania.services.utils.PelsaniaAccountUtils;
import com.pelsania.sync.user.ClientUser;

public class AuthTools
{
    public static final String TAG = Log.tag("AuthTools");

    public static final Account getUserAccount(Context context)
    {
        Account result = null;

        ClientUser clientUser = ClientUser.getUser(context.getContentResolver());
        String accountName = (clientUser!=null)?clientUser.getCommonAccountName():null;
        if (accountName != null)
        {
            Account account = PelsaniaAccountUtils.getAccount(context, accountName);

            if (PelsaniaAccountUtils.checkAccount(context, account))
                result = account;
            else
            {
                PelsaniaAccountUtils.dump(context);
                Log.w(TAG, "AuthTools.getUserAccount failed: checkAccount failed with account " + accountName);
            }
        } else Log.w(TAG, "AuthTools.getUserAccount failed: no account name");

        return result;
    }

}
