// Stand-in for the Twitter Kit, which no registry serves: nobody is ever signed in and nothing reaches Twitter.
package com.twitter.sdk.android.core;

public class Twitter {
    private static volatile Twitter sInstance;

    private final TwitterConfig mConfig;

    private Twitter(TwitterConfig config) {
        mConfig = config;
    }

    public static void initialize(TwitterConfig config) {
        synchronized (Twitter.class) {
            if (sInstance == null) {
                sInstance = new Twitter(config);
            }
        }
    }

    public static Twitter getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        }
        return sInstance;
    }

    public TwitterAuthConfig getTwitterAuthConfig() {
        return mConfig.twitterAuthConfig;
    }

    public boolean isDebug() {
        return mConfig.debug;
    }
}
