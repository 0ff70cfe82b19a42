/*
 * Answers the Android account framework's authenticator callbacks and logs the entry to each one
 * through DebugUtils. addAccount and confirmCredentials return null, while editProperties,
 * getAuthToken, getAuthTokenLabel, updateCredentials and hasFeatures throw
 * UnsupportedOperationException. The class therefore neither creates accounts nor issues tokens,
 * and it holds no state beyond what the base class keeps.
 */
package com.lannovel.tms.framework.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.Bundle;

import com.lannovel.tms.utils.DebugUtils;

public class TMSAccountAuthenticator extends AbstractAccountAuthenticator {

    /**
     * Log tag taken from the simple class name, so it reads TMSAccountAuthenticator.
     */
    private static final String TAG = TMSAccountAuthenticator.class.getSimpleName();
    public TMSAccountAuthenticator(final Context context) {
        // The base class keeps the context, and nothing else is set up here apart from the log
        // line.
        super(context);
        DebugUtils.printLog(TMSAccountAuthenticator.TAG, "Inside AccountAuthenticator Constructor");
    }

    @Override
    public Bundle editProperties(final AccountAuthenticatorResponse response,
            final String accountType) {
        DebugUtils.printLog(TMSAccountAuthenticator.TAG, "Inside editProperties");
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle addAccount(final AccountAuthenticatorResponse response,
            final String accountType, final String authTokenType,
            final String[] requiredFeatures, final Bundle options)
            throws NetworkErrorException {
        // Returns null and leaves the response untouched, so this method adds no account and
        // supplies no intent or result Bundle.
        DebugUtils.printLog(TMSAccountAuthenticator.TAG, "Inside addAccount");
        return null;
    }

    @Override
    public Bundle confirmCredentials(final AccountAuthenticatorResponse response,
            final Account account, final Bundle options) throws NetworkErrorException {
        // Like addAccount, this returns null without checking any credentials or writing to the
        // response.
        DebugUtils.printLog(TMSAccountAuthenticator.TAG, "Inside confirmCredentials");
        return null;
    }

    @Override
    public Bundle getAuthToken(final AccountAuthenticatorResponse response,
            final Account account, final String authTokenType, final Bundle options)
            throws NetworkErrorException {
        DebugUtils.printLog(TMSAccountAuthenticator.TAG, "Inside getAuthToken");
        // Throwing means a token request for an account of this authenticator fails instead of
        // yielding a token. The label, update and feature calls below behave the same way.
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAuthTokenLabel(final String authTokenType) {
        DebugUtils.printLog(TMSAccountAuthenticator.TAG, "Inside getAuthTokenLabel");
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle updateCredentials(final AccountAuthenticatorResponse response,
            final Account account, final String authTokenType, final Bundle options)
            throws NetworkErrorException {
        DebugUtils.printLog(TMSAccountAuthenticator.TAG, "Inside updateCredentials");
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle hasFeatures(final AccountAuthenticatorResponse response,
            final Account account, final String[] features) throws NetworkErrorException {
        DebugUtils.printLog(TMSAccountAuthenticator.TAG, "Inside hasFeatures");
        throw new UnsupportedOperationException();
    }

}
