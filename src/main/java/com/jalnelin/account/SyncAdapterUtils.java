/*
 * Registers a fixed account with AccountManager and enables syncing of authority
 * "com.jalnelin.account.AccountProvider1193" for it. It adds a periodic sync at JobModel's
 * interval and requests an immediate expedited sync. That setup runs only when the account is
 * newly added, the setup preference is not yet set, or the interval from AppCore differs from the
 * stored one. initSyncWakeJob is the public entry that starts this check. getAccount rebuilds the
 * same name and type on every call.
 */
package com.jalnelin.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.bytedance.common.utility.DebugUtils;
import com.jalnelin.job.JobModel;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.framework.statistic.CrashReporter;

public class SyncAdapterUtils {

    public static final String ACCOUNT_TYPE = "com.ss.android.application1193";
    public static final String ACCOUNT_NAME = "BuzzVideo";
    public static final String TEST_TAG = "ACCOUNT_TAG";

    /**
     * We start periodic syncs immediately upon installation, so we track the initial setup of the
     * app using a preference. We can check this preference to determine whether or not this is the
     * first run of the app, and act accordingly. This is the name of that preference.
     **/
    public static final String PREF_SETUP_COMPLETE = "pref_setup_complete";

    /**
     * Safe to call repeatedly: if nothing changed since the last call, only the account lookup and
     * interval comparison run.
     */
    public static void initSyncWakeJob(Context context) {
        createSyncAccount(context);
    }

    /**
     * A null account does nothing. Any failure of the sync request is logged and not rethrown.
     */
    private static void triggerRefresh(Account account) {
        if (account != null) {
            try {
                Bundle b = new Bundle();
                // Disable sync backoff and ignore sync preferences. In other words...perform sync NOW!
                b.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                b.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
                // This authority literal must stay identical to the one used in createSyncAccount,
                // or the manual sync targets a different provider than the periodic one.
                ContentResolver.requestSync(account, "com.jalnelin.account.AccountProvider1193", b);
                DebugUtils.info(TEST_TAG, "SyncAdapterUtils triggerRefresh");
            } catch (Throwable ex) {
                DebugUtils.e(TEST_TAG, "triggerRefresh Error " + ex);
            }
        }
    }

    private static void createSyncAccount(Context context) {
        try {
            if (context != null) {
                DebugUtils.info(TEST_TAG, "initSyncWakeJob");
                // Create account, if it's missing. (Either first run, or user has deleted account.)
                Account account = getAccount();
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                boolean newlyCreated = false;
                boolean setupComplete = sp.getBoolean(PREF_SETUP_COMPLETE, false);
                AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
                // Returns false when the account already exists (or cannot be added), so
                // newlyCreated is true only on the call that actually adds it.
                if (accountManager.addAccountExplicitly(account, null, null)) {
                    newlyCreated = true;
                } else {
                    DebugUtils.d(TEST_TAG, "createSyncAccount Fail");
                }

                JobModel jobModel = JobModel.getInstance();
                // account 有延时要求时
                long secondTime = AppCore.getInstance().getSyncAdapterInterval();
                DebugUtils.info(TEST_TAG, "getSyncWakeInterval value " + secondTime);
                boolean hasDelay = false;
                // The first time a value differs from the stored one, it is saved and forces the
                // sync setup below to run again with the new period.
                if (jobModel.mSyncWakeInterval.get() != secondTime) {
                    jobModel.mSyncWakeInterval.set(secondTime);
                    hasDelay = true;
                    DebugUtils.d(TEST_TAG, "mSyncWakeInterval changed " + secondTime);
                }

                // Example: a later launch with the account present, the preference true and an
                // unchanged interval skips all of this block.
                if (newlyCreated || !setupComplete || hasDelay) {
                    // Turn on periodic syncing
                    ContentResolver.setIsSyncable(account, "com.jalnelin.account.AccountProvider1193", 1);
                    ContentResolver.setSyncAutomatically(account, "com.jalnelin.account.AccountProvider1193", true);
                    // Re-adding a periodic sync for the same account, authority and empty extras
                    // updates its period rather than adding a second one.
                    ContentResolver.addPeriodicSync(account, "com.jalnelin.account.AccountProvider1193", new Bundle(), jobModel.mSyncWakeInterval.get());
                    triggerRefresh(account);
                    // commit writes synchronously, so the next call sees setup as complete even if
                    // the process ends soon after.
                    if (!setupComplete) { // 首出现，执行Sync
                        PreferenceManager.getDefaultSharedPreferences(context).
                                edit().putBoolean(PREF_SETUP_COMPLETE, true).commit();
                    }
                }
            }
        } catch (Exception ex) {
            DebugUtils.e(TEST_TAG, "createSyncAccount Error" + ex);
            CrashReporter.logException(ex);
        }
    }

    public static Account getAccount() {
        return new Account(ACCOUNT_NAME, ACCOUNT_TYPE);
    }
}
