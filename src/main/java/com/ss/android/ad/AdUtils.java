/*
 * Static helpers for the ad code: thread checks that only log, with a stack trace, while ads are
 * enabled, plus dp-to-pixel and layout-size helpers. It also opens a store details page or any URL
 * through intents. reportException rethrows while ads are enabled and otherwise sends the error to
 * Crashlytics.
 */
package com.ss.android.ad;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.ss.android.network.threadpool.ThreadPools;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.List;

public class AdUtils {

    private static final String TAG = AdUtils.class.getSimpleName();

    /**
     * Logs a new Exception so that the log shows the calling stack. It never throws and does
     * nothing while AdManager is disabled.
     */
    public static void assertAdThread() {
        if (AdManager.isEnabled() && !isAdThread()) {
            Logger.d("ad", "not in ad looper thread", new Exception());
        }
    }

    public static boolean isAdThread() {
        return Looper.myLooper() == ThreadPools.getAdLooper();
    }

    public static void assertMainThread() {
        if (AdManager.isEnabled() && Looper.myLooper() != Looper.getMainLooper()) {
            Logger.d("ad", "not in main thread", new Exception());
        }
    }

    public static float dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 makes a later cast to int round to the nearest pixel: 3 dp at density 1.5
        // gives 4.5 + 0.5 = 5.0.
        return dpValue * scale + 0.5f;
    }

    /**
     * Integer.MIN_VALUE means leave that dimension unchanged. A view with no layout params is left
     * untouched.
     */
    public static void setLayoutSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            if (width != Integer.MIN_VALUE) {
                params.width = width;
            }
            if (height != Integer.MIN_VALUE) {
                params.height = height;
            }
            view.setLayoutParams(params);
        }
    }

    // 跳转google play market 到指定app的下载页面
    public static void openPlayStore(Context context, String market_id) {
        // A null or empty id falls back to this app's own package.
        if (StringUtils.isEmpty(market_id)) {
            market_id = context.getPackageName();
        }
        Intent market_intent = new Intent(Intent.ACTION_VIEW);
        market_intent.setData(Uri.parse("market://details?id=" + market_id));
        boolean hasPlayStore = false;
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(market_intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        // Launches only an activity from the package "com.android.vending", aiming the launch
        // intent at that exact component, and stops after the first match.
        for (ResolveInfo info : list) {
            if (!info.activityInfo.packageName.equals("com.android.vending")) {
                continue;
            }
            Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.android.vending");
            intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            intent.setData(Uri.parse("market://details?id=" + market_id));
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            hasPlayStore = true;
            break;
        }
        // With no matching market activity, it opens the same details page as a web URL instead.
        if (!hasPlayStore) {
            Intent webIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + market_id));
            if (!(context instanceof Activity)) {
                webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(webIntent);
        }
    }

    /**
     * Returns false for a null or empty URL, or when startActivity throws, for example when no app
     * handles the URI. Unlike openPlayStore, it adds no NEW_TASK flag.
     */
    public static boolean openUrl(Context context, String url) {
        boolean opened = false;
        if (!TextUtils.isEmpty(url)) {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
                opened = true;
            } catch (Throwable t) {
                Logger.d(TAG, "start activity failed");
            }
        }
        return opened;
    }

    /**
     * While ads are enabled the error is wrapped and thrown, so callers stop there; otherwise it
     * is logged to Crashlytics, and any failure in that call is swallowed.
     */
    public static void reportException(Throwable t) {
        if (AdManager.isEnabled()) {
            throw new RuntimeException(t);
        } else {
            try {
                Crashlytics.logException(t);
            } catch (Throwable t2) {
                // ignore
            }
        }
    }

}
