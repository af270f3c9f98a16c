/*
 * Moves the app to a new locale and resets the state tied to the old one. switchLanguage returns
 * at once if the locale is already current. Otherwise it stores and applies the locale, notifies
 * both observers, broadcasts an exit action, updates logging and config, clears hosts, caches and
 * the subscription list, and launches another app package. The boolean from
 * UrlConfig.isSupportedLocale decides whether ids are resynced or app data is wiped. It also sets
 * the static restartPending, which later makes restartApp end the process.
 */
package com.ss.android.application.app.mine;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.jalnelin.token.SendGCMTokenThread;
import com.jalnelin.util.MessageConfig;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.ArticleDbHelper;
import com.ss.android.application.app.lockscreen.PushManager;
import com.ss.android.application.article.category.CategoryManager;
import com.ss.android.application.article.subscribe.SubscribeManager;
import com.ss.android.application.fantasy.FantasyHelper;
import com.ss.android.framework.config.AppConfigModel;
import com.ss.android.framework.config.UrlConfig;
import com.ss.android.framework.applog.AppLogHelper;
import com.ss.android.framework.blinkfeed.BlinkFeedModel;
import com.ss.android.framework.locale.LocaleSettingController;
import com.ss.android.framework.statistic.AppLog;
import com.ss.android.framework.statistic.StatisticManager;

import java.util.HashMap;
import java.util.Locale;

public class LanguageSwitcher {

  /**
   * This is written only by the launch helper at the end of this class and read only by
   * restartApp.
   */
  static public boolean restartPending = false;

  static public void switchLanguage(final Context context, final Locale locale) {
    if (locale.equals(AppCore.getInstance().getAppLocale())) {
      return;
    }

    AppCore.getInstance().setLocale(locale);
    // For a locale that UrlConfig supports this is true: syncIds is skipped, app data is wiped,
    // and a restart becomes pending. For an unsupported locale it is false, which gives the
    // opposite on all three.
    boolean localeChanged = UrlConfig.isSupportedLocale(locale);

    LocaleSettingController.applyLocale(context);

    AppCore.getInstance().languageObserver.onLocaleChanged(context);
    AppCore.getInstance().localeObserver.onLocaleChanged(context);

    // A local broadcast reaches only receivers registered in this process.
    Intent intent = new Intent("com.ss.android.common.app.action.exit_app");
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

    AppLog.getInstance(context).flushSession();

    // apply the locale to AppLog
    AppLog.getInstance(context).updateLocaleHeader(locale);

    // flush stats events before requesting the config update
    StatisticManager.flush();
    AppLog.getInstance(context).requestConfigUpdate(true);
    // The ids are resynced only in the false case, that is, when the data below is not wiped.
    if (!localeChanged) {
      AppLogHelper.syncIds("switch_locale");
    }

    // clear cached hosts
    AppCore.getInstance().clearCachedHosts();

    // notify GCM of the app language change
    MessageConfig.getInst().handleAppLanguageChanged();

    AppCore.getInstance().startSettingsSync();

    // refresh subscribed category list
    SubscribeManager.getInstance().refresh(true);
    SubscribeManager.getInstance().setCachedList(null);

    applyLanguageChange(context, localeChanged);

    openTopBuzzVideo(context, localeChanged);

    FantasyHelper.setup();

    PushManager.unregisterPush();
  }

  /**
   * Caches and the token send time are reset on every switch. Preferences, config, the
   * feed-history flag and the cursor map are reset only when localeChanged is true.
   */
  private static void applyLanguageChange(Context context, boolean localeChanged) {
    clearCaches(context);
    SendGCMTokenThread.resetTokenSendTime();

    if (localeChanged) {
      clearAppData(context);
      BlinkFeedModel.getInstance().needDeleteHistory.set(true);
      BlinkFeedModel.getInstance().cursorMap.set(new HashMap<>());
    }
  }

  /**
   * This does nothing unless a switch set restartPending. Otherwise it clears caches and then
   * System.exit(0) ends the process, so no code after this call runs.
   */
  public static void restartApp(Context context) {
    if (restartPending) {
      // clear AppLog cache before exiting the process
      AppLogHelper.clearCache(context);
      clearCaches(context);
      System.exit(0);
    }
  }

  private static void clearAppData(Context context) {
    // clear shared preferences, except the default one
    context.getSharedPreferences("ss_app_config", Context.MODE_PRIVATE).edit().clear().apply();
    AppConfigModel.getInstance().clear();
  }

  private static void clearCaches(Context context) {
    AppCore.getInstance().clearCachedData();
    CategoryManager.getInstance(context).clearAll();
    ArticleDbHelper.getInstance(context).clearArticles();
  }

  // 启动 TopBuzz Video 应用
  public static void openTopBuzzVideo(final Context context, final boolean needRestart) {
    // Any exception from the lookup or the launch is caught and printed, so the flag below is
    // still set.
    try {
      Intent topbuzzIntent = context.getPackageManager().getLaunchIntentForPackage(
              "com.ss.android.article.topbuzzvideo.general");
      context.startActivity(topbuzzIntent);
    } catch (Exception e) {
      e.printStackTrace();
    }
    restartPending = needRestart;
  }
}
