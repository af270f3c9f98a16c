/*
 * Services the app supplies to a lock-screen implementation through initialize: activity attach
 * and detach, session, device, user, region, channel, version and locale values, opening scheme
 * urls, loading images, posting requests that return a string, sending events and reading
 * preferences.
 */
package com.ss.lockscreen.api;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public interface LockScreenHost {
    void attachActivity(Activity activity);
    void detachActivity(Activity activity);
    String getSessionId();
    String getDeviceId();
    String getRegion();
    String getUpdateChannel();
    int    getVersionCode();
    String getUserId();
    boolean isDebug();
    Locale getLocale();
    String getCountry();
    void openScheme(Context ctx, String schemeUrl);
    void loadImage(Context context, ImageView imageView, String url, int defaultResId);
    String postRequest(String url, Map<String, String> headers, byte[] body, String contentType);
    void sendEvent(String tag, JSONObject eventJSON);
    String getPref(String key);
}
