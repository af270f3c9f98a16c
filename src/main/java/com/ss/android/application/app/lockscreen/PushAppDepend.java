/*
 * Supplies the lock-screen library with host data and services by implementing LockScreenHost.
 * Device, session and user ids, the channel, a locale-based region and the version code come from
 * the app's own singletons. Scheme opening, GET and POST requests, image loading, event logging
 * and activity transition overrides are passed to the app's helpers. openScheme, getPref and
 * postRequest catch every Throwable, so their callers get null or no action instead of an
 * exception.
 */
package com.ss.android.application.app.lockscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bytedance.common.utility.CommonHttpException;
import com.bytedance.common.utility.NetworkClient;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.application.app.schema.SchemeRouter;
import com.ss.android.framework.applog.AppLogHelper;
import com.ss.android.framework.page.AbsActivity;
import com.ss.android.framework.retrofit.CustomNetworkUnavailableException;
import com.ss.android.framework.statistic.AppLog;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.utils.app.AppUtils;
import com.ss.android.utils.kit.Logger;
import com.ss.lockscreen.api.LockScreenHost;

import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class PushAppDepend implements LockScreenHost {
    private static final String TAG = PushAppDepend.class.getSimpleName();

    @Override
    public String getDeviceId() {
        return AppLogHelper.getDeviceId();
    }

    @Override
    public String getUpdateChannel() {
        return BaseApplication.getInstance().getChannel();
    }

    @Override
    public String getSessionId() {
        return AppLog.getSessionId();
    }

    @Override
    public String getUserId() {
        // String.valueOf turns the account's user id into text, so the library always receives a
        // string.
        return String.valueOf(SocialAccountManager.getInstance().getUserId());
    }

    @Override
    public String getCountry() {
        // Callers get no country here; the locale-derived code is available from getRegion.
        return null;
    }

    @Override
    public String getRegion() {
        // Locale.US makes the lowercasing independent of the device's default locale, so a country
        // code of "US" becomes "us".
        return getLocale().getCountry().toLowerCase(Locale.US);
    }

    @Override
    public Locale getLocale() {
        return AppCore.getInstance().getAppLocale();
    }

    @Override
    public int getVersionCode() {
        return AppUtils.getVersionCode(BaseApplication.getInstance());
    }

    @Override
    public void openScheme(Context context, String url) {
        try {
            // A false result means the router did not handle the URL, and the app's launch intent
            // is started instead.
            if(!SchemeRouter.getInstance().openUriWithExtras(context, url, null, null)){
                Intent intent = AppUtils.getLaunchIntent(context, "com.ss.android.article.topbuzzvideo.general");
                // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above the launched one if it is
                // already in the task.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        } catch(Throwable t){
            // Any failure, including one from the fallback launch, is reported to CrashReporter
            // and not rethrown.
            CrashReporter.logException(t);
        }
    }

    @Override
    public boolean isDebug() {
        return true;
    }

    @Override
    public String getPref(String url) {
        // Stays null for an empty URL or a failed request. HTTP and network-unavailable errors are
        // logged at debug level, and any other Throwable is dropped silently.
        String pref = null;
        if (!TextUtils.isEmpty(url)) {
            try {
                pref = NetworkClient.getDefault().get(url);
            } catch( CommonHttpException e ) {
                Logger.d(TAG, "onGet", e);
            } catch(CustomNetworkUnavailableException e) {
                Logger.d(TAG, "onGet", e);
            } catch(Throwable e) {
                ;
            }
        }

        return pref;
    }

    @Override
    public String postRequest(String url, Map<String, String> headers, byte[] data, String body) {
        // Holds the response text, or null for an empty URL or a failed request. Only
        // CommonHttpException is logged.
        String pref = null;
        if(!TextUtils.isEmpty(url)) {
            try {
                pref = NetworkClient.getDefault().post(url, data, headers, null);
            } catch( CommonHttpException e ) {
                Logger.d(TAG, "onGet CommonHttpException", e);
            } catch(Throwable e) {
                ;
            }
        }

        return pref;
    }

    @Override
    public void loadImage(Context context, ImageView poster, String url, int width) {
        ImageLoader.loadImage(context, url, poster, width);
    }

    @Override
    public void sendEvent(String eventName, JSONObject data) {
        AppLogHelper.sendEvent(eventName ,data);
    }

    @Override
    public void attachActivity(Activity pushActivity) {
        // A null activity is ignored. Otherwise the enter transition is overridden when the
        // library attaches its activity, and detachActivity does the same for the exit transition.
        if(pushActivity != null) {
            AbsActivity.overrideEnterTransition(pushActivity, 0);
        }
    }

    @Override
    public void detachActivity(Activity pushActivity) {
        if(pushActivity != null) {
            AbsActivity.overrideExitTransition(pushActivity, 0);
        }
    }
}
