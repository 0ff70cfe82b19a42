package com.lannovel.tms.framework.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.lannovel.tms.TMS;

/**
 * The device account of the app's account type, which the image sync adapter runs on.
 */
public class TMSAccountUtils {

    /**
     * The same type as res/xml/authenticator.xml and the sync adapter XML.
     */
    public static final String ACCOUNT_TYPE = "com.lannovel.tms";

    /**
     * Returns the existing account, or adds one under the given name; null when it can't be added.
     */
    public static Account createAccount(final Context context, final String name) {
        Account account = getExistingAccount();
        if (account == null) {
            account = new Account(name, ACCOUNT_TYPE);
            if (!AccountManager.get(context).addAccountExplicitly(account, null, null)) {
                return null;
            }
        }
        return account;
    }

    public static Account getExistingAccount() {
        Account[] accounts = AccountManager.get(TMS.getContext()).getAccountsByType(ACCOUNT_TYPE);
        return accounts.length > 0 ? accounts[0] : null;
    }
}
