/*
 * Keeps one URL in an app-private SharedPreferences file, and each save overwrites the previous
 * value under the same key.
 */
package com.ss.android.article.ugc.core;

import android.content.Context;
import android.content.SharedPreferences;

public class CookieUrlStore {
    public static void saveUrl(Context context, String url) {
        getPrefs(context).edit().putString("url", url).apply();
    }

    public static String getUrl(Context context) {
        // Returns an empty string rather than null when nothing has been saved yet.
        return getPrefs(context).getString("url", "");
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("local_cookie_urls",
                Context.MODE_PRIVATE);
    }
}
