package com.ss.android.ad.splash;

import org.json.JSONObject;

/**
 * Receives the splash ad's log events.
 */
public interface SplashEventListener {
    void onEvent(String tag, String label, long value, long extValue, JSONObject extJson);
}
