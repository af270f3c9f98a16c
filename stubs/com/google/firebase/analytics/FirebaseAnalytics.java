// Stand-in for Firebase Analytics (analytics are plain stand-ins here): events are kept in memory and dropped.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    private static final int MAX_KEPT = 64;
    private static volatile FirebaseAnalytics sInstance;

    private final List<String> mEvents = new ArrayList<String>();
    private String mUserId;

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            synchronized (FirebaseAnalytics.class) {
                if (sInstance == null) {
                    sInstance = new FirebaseAnalytics();
                }
            }
        }
        return sInstance;
    }

    public synchronized void setUserId(String id) {
        mUserId = id;
    }

    public synchronized String getUserId() {
        return mUserId;
    }

    /**
     * Keeps only the event name, and only the last 64 names; params are ignored and nothing is
     * sent, unlike the real SDK, which uploads events.
     */
    public synchronized void logEvent(String name, Bundle params) {
        if (mEvents.size() >= MAX_KEPT) {
            mEvents.remove(0);
        }
        mEvents.add(name);
    }
}
