/*
 * Derives the "enter_from" and "detail_source" tracking values for content opened from a URI or
 * intent, and reports app shortcut launches. parseEnterFrom reads the URI's enter_from into a
 * bundle's detail_source JSON and into event params. putEnterFromExtras then picks a default
 * enter_from from bundle flags and copies the params into the intent. putDetailSource fills
 * detail_source on the intent. All methods are static, and TAG is the only shared field.
 */
package com.ss.android.application.app.schema;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.framework.statistic.StatisticManager;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SourceTracker {
  public static final String TAG = SourceTracker.class.getSimpleName();

  /**
   * Does nothing when intent is null. A detail_source containing "search", in any case, wins over
   * the notification flags; with neither, "click_open_url" is used.
   */
  public static void putEnterFromExtras(Bundle bundle,
      EventParams eventParams, Intent intent) {
    if (intent != null) {
      String enterFrom = "click_open_url";
      if (bundle != null) {
        String detailSource = bundle.getString("detail_source");
        if (detailSource != null && detailSource.toLowerCase().contains("search")) {
          enterFrom = "click_search";
        } else if (bundle.getBoolean("from_notification", false)) {
          // A missing msg_from defaults to 1 and gives "click_news_notify"; only 2 gives
          // "click_news_alert".
          int msgFrom = bundle.getInt("msg_from", 1);
          if (msgFrom == 2) {
            enterFrom = "click_news_alert";
          } else {
            enterFrom = "click_news_notify";
          }
        }
      }

      if (eventParams == null) {
        eventParams = new EventParams(SchemeRouter.class);
      }
      // An enter_from already in the params, such as one put there by parseEnterFrom, is kept
      // rather than overwritten.
      if (!eventParams.hasParam("enter_from")) {
        eventParams.putString("enter_from", enterFrom);
      }
      intent.putExtras(eventParams.attachToBundle(null));
    }
  }

  /**
   * Expects a non-null uri and acts only when its "from" parameter equals "app_shortcut", ignoring
   * case.
   */
  public static void handleAppShortcut(Uri uri) {
    if ("app_shortcut".equalsIgnoreCase(uri.getQueryParameter("from"))) {
      StatisticManager.setAppLaunchBy("App Shortcut");

      String shortcutId = uri.getQueryParameter("shortcut_id");
      ArticleEvents.AppShortcutClick event = new ArticleEvents.AppShortcutClick();
      event.mShortcutId = shortcutId;
      EventReporter.report(BaseApplication.getInstance(), event);
    }
  }

  /**
   * Returns the bundle unchanged when uri is null, the bundle is marked from_notification, or
   * enter_from is empty. For example, enter_from=push sets detail_source to {"Source":"push"}.
   * Exceptions are logged, and the bundle built so far is returned.
   */
  public static Bundle parseEnterFrom(Uri uri, Bundle bundleFromSchema, EventParams eventParams) {
    Bundle bundle = bundleFromSchema;
    try {
      if (uri == null) {
        return bundle;
      }
      if (bundle != null && bundle.getBoolean("from_notification", false)) {
        return bundle;
      }
      String enterFrom = uri.getQueryParameter("enter_from");
      if (TextUtils.isEmpty(enterFrom)) {
        return bundle;
      }
      if (bundle == null) {
        bundle = new Bundle();
      }
      // A params object created here is local, so the caller never sees it.
      if (eventParams == null) {
        eventParams = new EventParams(SchemeRouter.class);
      }
      String source = buildSourceJson(enterFrom);
      if (!TextUtils.isEmpty(source)) {
        bundle.putString("detail_source", source);
      }
      eventParams.putString("enter_from", enterFrom);
    } catch (Throwable e) {
      CrashReporter.logException(e);
    }
    return bundle;
  }

  /**
   * Returns "" for empty input or on failure, which the caller skips.
   */
  private static String buildSourceJson(String source) {
    String s = "";
    if (!TextUtils.isEmpty(source)) {
      try {
        JSONObject sourceJson = new JSONObject();
        sourceJson.put("Source", source);
        s = sourceJson.toString();
      } catch (JSONException e) {
        Logger.e(TAG, "", e);
      } catch (Throwable e) {
        CrashReporter.logException(e);
      }
    }
    return s;
  }


  /**
   * An absent or empty detail_source becomes {"Source":"Open Url"}. Exceptions are caught, leaving
   * the intent as it was.
   */
  public static void putDetailSource(Bundle bundleFromSchema, Intent intent) {
    try {
      JSONObject jRes = new JSONObject();
      String newDetailSource = (bundleFromSchema == null)? null: bundleFromSchema.getString("detail_source");
      if (StringUtils.isEmpty(newDetailSource)) {
        jRes.put("Source", "Open Url");
        intent.putExtra("detail_source", jRes.toString());
      } else {
        intent.putExtra("detail_source", newDetailSource);
      }
    } catch (Exception e) {
    }
  }

}
