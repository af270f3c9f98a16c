// Stand-in for the HTC BlinkFeed plug-in API, which no registry serves: the data types and provider interfaces that a plug-in fills in.
package com.htc.blinkfeed.plugin;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;

public final class NRBlinkFeedUtils {
    public static final String ACTION_SUBSCRIPTION_CHANGED = "com.htc.blinkfeed.action.SUBSCRIPTION_CHANGED";
    public static final String EXTRA_ACCOUNT = "account";

    private NRBlinkFeedUtils() {
    }

    /** Tells the BlinkFeed host, by a broadcast inside this app's package, that the filters changed. */
    public static void notifySubscriptionChange(Context context, Account account) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(ACTION_SUBSCRIPTION_CHANGED);
        intent.setPackage(context.getPackageName());
        if (account != null) {
            intent.putExtra(EXTRA_ACCOUNT, account);
        }
        context.sendBroadcast(intent);
    }
}
