/*
 * Sets up and triggers image sync through ContentResolver under one fixed authority, for the
 * account that TMSAccountUtils.getExistingAccount returns. restartImageSync and manualImageSync do
 * nothing when there is no account, and configureImageSync turns on automatic and periodic
 * syncing.
 */
package com.lannovel.tms.framework.imagesync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.os.Bundle;

import com.lannovel.tms.framework.account.TMSAccountUtils;
import com.lannovel.tms.utils.DebugUtils;

public class TMSSyncUtils {

    private static final String TAG = TMSSyncUtils.class.getSimpleName();

    // Authority of the image sync adapter
    private static final String CONTENT_AUTHORITY = "com.lannovel.tms.framework.imagesync";
    public static final long SECONDS_PER_MINUTE = 60L;
    public static final long SYNC_INTERVAL_IN_MINUTES = 5L;
    /**
     * The period is in seconds, as addPeriodicSync expects: 60 × 5 = 300.
     */
    public static final long SYNC_INTERVAL = SECONDS_PER_MINUTE * SYNC_INTERVAL_IN_MINUTES;

    public static void restartImageSync() {
        final Account account = TMSAccountUtils.getExistingAccount();
        if (account != null) {
            // Reconfiguring is skipped while a sync for this account and authority is running.
            if (!ContentResolver.isSyncActive(account, TMSSyncUtils.CONTENT_AUTHORITY)) {
                configureImageSync(account);
            }
        }
    }

    public static void configureImageSync(final Account account) {
        // Turns on automatic sync for the whole device, not just this account; without it, the
        // per-account setting below has no effect.
        ContentResolver.setMasterSyncAutomatically(true);
        ContentResolver.setIsSyncable(account, TMSSyncUtils.CONTENT_AUTHORITY, 1);
        ContentResolver.setSyncAutomatically(account, TMSSyncUtils.CONTENT_AUTHORITY, true);
        // Calling this again with the same account, authority and empty extras updates the
        // existing period instead of adding a second periodic sync.
        ContentResolver.addPeriodicSync(account, TMSSyncUtils.CONTENT_AUTHORITY, new Bundle(), TMSSyncUtils.SYNC_INTERVAL);
    }

    public static void manualImageSync() {
        final Account account = TMSAccountUtils.getExistingAccount();

        if (account != null) {
            Bundle b = new Bundle();
            // MANUAL lets the request run even when automatic sync is off, and EXPEDITED asks for
            // it to be scheduled ahead of other pending syncs.
            b.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            b.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            ContentResolver.requestSync(account, TMSSyncUtils.CONTENT_AUTHORITY, b);
        } else {
            DebugUtils.printLog(TMSSyncUtils.TAG, "manualImageSync::no account associated");
        }

    }
}
