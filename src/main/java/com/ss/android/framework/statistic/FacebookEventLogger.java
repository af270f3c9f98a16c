/*
 * Forwards selected app analytics events to the Facebook App Events SDK. init must run first: it
 * sets up the SDK, creates the logger and fills the event-name map and the ignored key prefixes.
 * Until then, logEvent drops every event because the logger is null. Each logged event is renamed
 * through mapEventName and gated by shouldLogEvent. Its JSON extras are copied into a Bundle,
 * skipping keys with ignored prefixes and cleaning keys the SDK would reject.
 */
package com.ss.android.framework.statistic;

import android.content.Context;
import android.os.Bundle;

import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import com.ss.android.utils.kit.Logger;

public class FacebookEventLogger {
  private static boolean initialized = false;

  /**
   * Synchronized, and guarded by the flag, so repeated or concurrent calls set up the SDK only
   * once. The flag is set before any SDK call, so a failure later on is not retried.
   */
  public synchronized static void init(Context context) {
    if (!initialized) {
      initialized = true;
      com.facebook.FacebookSdk.sdkInitialize(context);
      // An exception from activation is swallowed so that the logger and both tables are still
      // created.
      try {
        AppEventsLogger.activateApp(context);
      } catch (Exception e) {
      }
      if (Logger.isDebug()) {
        com.facebook.FacebookSdk.setIsDebugEnabled(Logger.isDebug());
        com.facebook.FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
      }
      facebookLogger = AppEventsLogger.newLogger(context);
      initEventNameMap();
      initIgnoredKeyPrefixes();
    }
  }

  /**
   * Keys are tested with startsWith, so "ABTest" also excludes a key such as "ABTest Group".
   */
  private static void initIgnoredKeyPrefixes() {
    ignoredKeyPrefixes = new HashSet<>();
    ignoredKeyPrefixes.add("Recall");
    ignoredKeyPrefixes.add("View Recall");
    ignoredKeyPrefixes.add("Source Recall");
    ignoredKeyPrefixes.add("View ABTest");
    ignoredKeyPrefixes.add("Source ABTest");
    ignoredKeyPrefixes.add("ABTest");
  }

  private static boolean isIgnoredKey(final String key) {
    if (ignoredKeyPrefixes != null) {
      for (String prefix : ignoredKeyPrefixes) {
        if (key.startsWith(prefix)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Maps internal event names to the names sent to Facebook; an event whose name is absent maps to
   * null and is not logged.
   */
  private static void initEventNameMap() {
    eventNameMap = new HashMap<>();

    eventNameMap.put("Article Click", "fb_mobile_add_to_cart");

    eventNameMap.put("Stream Refresh", "fb_mobile_add_payment_info");

    eventNameMap.put("Article Digg", "fb_mobile_level_achieved");

    eventNameMap.put("Video Play", "fb_mobile_add_to_wishlist");

    eventNameMap.put("Article Share", "fb_mobile_rate");

    eventNameMap.put("Article Favorite", "fb_mobile_tutorial_completion");

    eventNameMap.put("Article Write Comment", "fb_mobile_initiated_checkout");

    eventNameMap.put("Login Success", "fb_mobile_complete_registration");

    eventNameMap.put("Search", "fb_mobile_search");

    eventNameMap.put("Subscribe Source Follow", "fb_mobile_spent_credits");

    eventNameMap.put("Channel Manage Enter", "fb_mobile_content_view");

    eventNameMap.put("Stream Loadmore", "Stream Loadmore");

    eventNameMap.put("AD Click Detail", "fb_mobile_achievement_unlocked");

    eventNameMap.put("Article Content Read Complete", "fb_mobile_purchase");

    eventNameMap.put("Video Over", "fb_mobile_purchase");

    eventNameMap.put("Stream Enter", "Channel Enter");
  }

  /**
   * mapEventName is evaluated twice here, once for the debug log and once for the real call.
   */
  public static void logEvent(String eventName, JSONObject extra) {
    if (facebookLogger != null && shouldLogEvent(eventName, extra)) {
      Logger.d(
          "FacebookSDK",
          "onFacebookEvent: "
              + eventName
              + " "
              + mapEventName(eventName, extra)
              + " "
              + extra);
      facebookLogger.logEvent(mapEventName(eventName, extra), toBundle(extra));
    }
  }

  private static boolean shouldLogEvent(String eventName, JSONObject extra) {
    boolean hasFacebookEvent = mapEventName(eventName, extra) != null;
    // "Video Over" is decided only by duration. optDouble returns NaN for a missing key, and NaN
    // >= 10.0 is false, so such events are dropped; a duration of 12.5 passes.
    if (eventName.equals("Video Over")) {
      return extra.optDouble("Video Play Duration") >= 10.0;
    }
    return hasFacebookEvent;
  }

  private static String mapEventName(String embEventName, JSONObject extra) {
    // For "Ad Click" the target name depends on the "View" extra. A missing "View" throws
    // JSONException, which is printed, and the lookup then falls through to the plain name map.
    if (embEventName.equalsIgnoreCase("Ad Click")) {
      try {
        if (extra.getString("View").equalsIgnoreCase("Channel")) {
          return eventNameMap.get("AD Click Feed");
        } else {
          if (extra.getString("View").equalsIgnoreCase("Detail")) {
            return eventNameMap.get("AD Click Detail");
          }
          // Any other view passes the event name through unchanged
          return embEventName;
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return eventNameMap.get(embEventName);
  }

  private static Bundle toBundle(JSONObject extra) {
    Bundle bundle = new Bundle();
    try {
      // The extras are pretty-printed with an indent of 2 only for the debug log; a failure here
      // does not stop the copy.
      Logger.d("FacebookSDK", extra.toString(2));
    } catch (JSONException jsonException) {
      jsonException.printStackTrace();
    }
    Iterator<String> keys = extra.keys();
    while (keys.hasNext()) {
      String key = keys.next();
      if (!isIgnoredKey(key)) {
        putBundleValue(bundle, key, extra);
      }
    }
    return bundle;
  }

  private static void putBundleValue(Bundle bundle, String key, JSONObject extra) {
    // The value is read with the original key but stored under the sanitized one
    String bundleKey = key;
    // The pattern requires a leading letter, digit or underscore, followed only by letters,
    // digits, spaces, underscores or hyphens. For example, "Time(s)" fails, is filtered to "Times"
    // and is stored under that key. A key that still fails after colons and parentheses are
    // removed is dropped.
    if (!key.matches("^[0-9a-zA-Z_]+[0-9a-zA-Z _-]*$")) {
      String filteredKey = key.replace(":", "").replace("(", "").replace(")", "");
      Logger.d("FacebookSDK", "Invalid key: " + key + " -> " + filteredKey);
      if (!filteredKey.matches("^[0-9a-zA-Z_]+[0-9a-zA-Z _-]*$")) {
        Logger.e("FacebookSDK", "Illegal key: " + filteredKey);
        return;
      }
      bundleKey = filteredKey;
    }
    try {
      Object value = extra.get(key);
      // Only Integer, Double, Long, String and Boolean values are copied, and Boolean is stored as
      // its string form. Nested objects, arrays and other types are skipped silently.
      if (value instanceof Integer) {
        bundle.putInt(bundleKey, (Integer) value);
      } else if (value instanceof Double) {
        bundle.putDouble(bundleKey, (Double) value);
      } else if (value instanceof Boolean) {
        bundle.putString(bundleKey, value.toString());
      } else if (value instanceof Long) {
        bundle.putLong(bundleKey, (Long) value);
      } else if (value instanceof String) {
        bundle.putString(bundleKey, (String) value);
      }
    } catch (Exception e) {
      Logger.e("FacebookSDK", e.getMessage());
    }
  }

  private static AppEventsLogger facebookLogger;
  private static Map<String, String> eventNameMap;
  private static Set<String> ignoredKeyPrefixes;
}
