/*
 * Wraps Twitter sign-in. A lazily created singleton initializes the Twitter kit once, and login
 * starts authorization from an Activity. That Activity must forward onActivityResult here so the
 * current auth client can finish the flow. isBound combines the active Twitter session with a
 * share setting.
 */
package com.ss.android.application.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.article.share.ShareSettings;
import com.ss.android.network.threadpool.ThreadPools;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

public class TwitterLoginManager {
    private static volatile TwitterLoginManager instance;
    private TwitterAuthClient authHandler;

    private TwitterLoginManager() {
        configureTwitter(BaseApplication.getInstance());
    }

    /**
     * Double-checked locking on the volatile field ensures only one constructor call initializes
     * the kit.
     */
    public static TwitterLoginManager getInstance() {
        if (instance == null) {
            synchronized (TwitterLoginManager.class) {
                if (instance == null) {
                    instance = new TwitterLoginManager();
                }
            }
        }
        return instance;
    }


    /**
     * Uses the application instance, the app's shared executor and debug logging off.
     */
    private void configureTwitter(Context context) {
        Twitter.initialize(new TwitterConfig.Builder(context)
                .twitterAuthConfig(new TwitterAuthConfig("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET"))
                .executorService(ThreadPools.getExecutorService())
                .debug(false)
                .build());
    }

    public void login(Activity activity, Callback<TwitterSession> callback) {
        if (activity != null && callback != null) {
            // Each login replaces authHandler with a new client, so only the latest attempt
            // receives results.
            authHandler = new TwitterAuthClient();
            authHandler.authorize(activity, callback);
        }
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // getRequestCode is 0 before the first login, and results are ignored while authHandler is
        // null.
        if (requestCode == getRequestCode() && authHandler != null) {
            authHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    public int getRequestCode() {
        return authHandler == null ? 0 : authHandler.getRequestCode();
    }

    public boolean isBound() {
        TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
        int oneKeyShareToPlatform = ShareSettings.getInstance().getOneKeyShareToPlatform();
        // True only when the share setting is 1 or 2 and an active session exists.
        return (oneKeyShareToPlatform == 1 ||
                oneKeyShareToPlatform == 2 ) && session != null;
    }
}
