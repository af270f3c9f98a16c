/*
 * Handles launches without showing a screen of its own: push taps, dynamic links, app-indexing web
 * links and plain deep links are turned into a route through SchemeRouter, and the activity
 * finishes in onResume. In onCreate, intents carrying a positive "google.sent_time" first have
 * their extras rewritten by handlePushExtras. handleLaunchIntent then picks the launch URI,
 * records the launch source with StatisticManager and falls back to the app's launch intent when
 * routing fails. App-indexing launches start an App Indexing view action, which onStop ends.
 * Static helpers map the local schemes to "snssdk" plus the app id and build intents for the
 * in-app browser.
 */
package com.ss.android.application.app.schema;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ss.android.ad.R;
import com.ss.android.application.app.browser.BrowserActivity;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.debug.DebugLog;
import com.ss.android.common.util.UriUtils;
import com.ss.android.framework.config.AppSettingsManager;
import com.ss.android.framework.page.AbsActivity;
import com.ss.android.framework.page.slideback.SlideBackExempt;
import com.ss.android.framework.statistic.StatisticManager;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.utils.app.AppUtils;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;

import java.net.URLDecoder;

public abstract class AdsAppBaseActivity extends AbsActivity implements SlideBackExempt {

    /**
     * Read from the "is_from_self" extra, which routeUrl sets when a push link uses the app's own
     * scheme.
     */
    protected boolean isFromSelf = false;
    protected boolean fromNotification = false;
    protected int msgFrom = -1;
    /**
     * Chosen in handleLaunchIntent in this order: dynamic link, app-indexing URL, intent data,
     * then the "open_url" extra.
     */
    protected Uri launchUri;
    protected SocialAccountManager launchHelper;
    protected String launchSource = null;
    protected Bundle extrasBundle;
    protected long launchTime = 0;

    /**
     * Non-null only between connectAppIndex(true) and connectAppIndex(false).
     */
    private GoogleApiClient appIndexClient;
    private String indexedUrl;

    public static String getSchemePrefix() {
        return "snssdk" + AppSettingsManager.getAppId();
    }

    public static String normalizeScheme(String uri) {
        if (!StringUtils.isEmpty(uri)) {
            try {
                Uri u = Uri.parse(uri);
                String scheme = u.getScheme();
                String finalScheme = "snssdk" + AppSettingsManager.getAppId();
                if ("sslocal".equals(scheme) || "localsdk".equals(scheme)) {
                    uri = finalScheme + uri.substring(scheme.length());
                }
            } catch (Exception e) {
                // ignore
            }
        }
        return uri;
    }

    public static boolean openUrl(Context context, String url) {
        return openUrlWithBundle(context, url, null);
    }

    public static boolean openUrlWithBundle(Context context, String url, Bundle bundle) {
        return SchemeRouter.getInstance().openUriWithExtras(context, url, bundle, null);
    }

    /**
     * True for "sslocal" or the exact "snssdk" plus app id scheme. "localsdk" gives false even
     * though normalizeScheme rewrites it.
     */
    public static boolean isSelfScheme(String scheme) {
        if (StringUtils.isEmpty(scheme)) {
            return false;
        }
        if ("sslocal".equals(scheme)) {
            return true;
        }
        String prefix = getSchemePrefix();
        return (!StringUtils.isEmpty(prefix) && prefix.equals(scheme));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d("SsBlinkFeed", "AdsAppBaseActivity onCreate");
        DebugLog.log("PushDetail");
        super.onCreate(savedInstanceState);

        if(Logger.isDebug()) {
            Logger.d("AdsAppBaseActivity", "onCreate start task_id = " + getTaskId());
        }

        Logger.d("PushDetail", "onCreate: " + AdsAppBaseActivity.class.getSimpleName());
        launchHelper = SocialAccountManager.getInstance();
        Intent intent = getIntent();

        if (intent != null) {
            long sentTime = -1;
            Bundle bundle = intent.getExtras();
            if (bundle != null)
                sentTime = bundle.getLong("google.sent_time", -1);
            // Push extras are rewritten before handleLaunchIntent because it reads the data URI
            // and the "from_notification" and "msg_from" extras that this step sets.
            if (sentTime > 0) {
                handlePushExtras(intent);
            }
            handleLaunchIntent(intent);
        }
    }

    /**
     * Builds a new bundle and replaces all the extras with it, so only the keys written here
     * survive. String ids are parsed with parseLongOrDefault, so a missing or bad id becomes -1.
     */
    private void handlePushExtras(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            Bundle sourceExtra = intent.getExtras();
            Bundle targetExtra = new Bundle();
            // Compat with old push data
            // Gets uri of open_url
            String openUrl = sourceExtra.getString("open_url");
            // Called first so the open_url link becomes the intent data, or opens the browser,
            // before the original extras are dropped. For a webview link the data stays unset, and
            // the open_url extra is gone after the replace, so handleLaunchIntent finds no URI and
            // also starts the fallback launch intent.
            routeUrl(openUrl, intent, targetExtra);

            // Parse push data in new style
            if (intent != null) {
                targetExtra.putBoolean("from_notification", true);
                // msg_from 4 is what later makes the fallback launch intent add the CLEAR_TOP and
                // NEW_TASK flags.
                targetExtra.putInt("msg_from", 4);
                String push_extra = sourceExtra.getString("push_extra");
                if (!StringUtils.isEmpty(push_extra))
                    targetExtra.putString("message_push_extra", push_extra);
                targetExtra.putLong("message_group_id", parseLongOrDefault(sourceExtra.getString("group_id")));
                targetExtra.putLong("message_msg_id", parseLongOrDefault(sourceExtra.getString("id")));
                targetExtra.putInt("map_params_key",sourceExtra.getInt("map_params_key", -1));
                EventParams eventParams = new EventParams(eventParamHelper, AdsAppBaseActivity.class);
                eventParams.putString("enter_from", "click_news_notify");
                eventParams.attachToBundle(targetExtra);
                // Parse push data in new style [END]
                intent.replaceExtras(targetExtra);
            }
        }
    }

    /**
     * Routes the push open_url: webview links open in the built-in browser,
     * other links become the intent data.
     */
    private void routeUrl(String uri, Intent intent, Bundle bundle) {
        if (!StringUtils.isEmpty(uri)) {
            Uri u = Uri.parse(uri);
            String scheme = u.getScheme();
            String host = u.getHost();

            if ("sslocal".equals(scheme) && "webview".equals(host)) {
                Intent i = AdsAppBaseActivity.buildBrowserIntent(this, u);
                if (null != i) {
                    startActivity(i);
                }
                return;
            }

            if ("sslocal".equals(scheme)) {
                uri = normalizeScheme(uri);
                u = Uri.parse(uri);
            }

            if (intent != null && null != u) {
                intent.setData(u);
            }
            if (isSelfScheme(scheme) && bundle != null) {
                bundle.putBoolean("is_from_self", true);
            }
        }
    }

    /**
     * The launch label takes the first match of: a notification tap, the dynamic-link or
     * app-indexing label, the "app_launch_by" query parameter, or "Deep Link". Notification taps
     * route the whole intent; other launches route launchUri. When nothing handles it, the app's
     * launch intent for the fixed package name is started so the user still lands in the app.
     */
    private void handleLaunchIntent(Intent intent) {
        boolean hasLink = true;
        boolean handled = false;
        String  launchBy = "";

        if (isDynamicLink()) {
            launchUri = Uri.parse(AppIndexingUtils.stripHttpScheme(getIntent().getDataString()));
            launchBy = "Dynamic Link";
        } else if (isAppIndexingLink()) {
            indexedUrl = getIntent().getDataString();
            connectAppIndex(true);
            String url = AppIndexingUtils.buildAppIndexUrl(indexedUrl);
            if (!TextUtils.isEmpty(url))
                launchUri = Uri.parse(url);
            launchBy = "App Indexing";

        } else {
            hasLink = false;
        }

        intent.getAction();

        isFromSelf = intent.getBooleanExtra("is_from_self", false);

        extrasBundle = intent.getBundleExtra("append_extra");

        if (launchUri == null) {
            launchUri = intent.getData();
        }

        if (launchUri == null) {
            try {
                // Uri.parse throws on a null extra; the throw is caught and launchUri stays null.
                launchUri = Uri.parse(intent.getStringExtra("open_url"));
            } catch (Throwable t) {
                // ignore
            }
        }

        if (launchUri != null) {
            fromNotification = intent.getBooleanExtra("from_notification",false);
            if(fromNotification){
                launchBy = "Click Notification";
            }
            if(StringUtils.isEmpty(launchBy)){
                launchBy = launchUri.getQueryParameter("app_launch_by");
            }
            if(StringUtils.isEmpty(launchBy)){
                launchBy = "Deep Link";
            }

            StatisticManager.setAppLaunchBy(launchBy);
            Logger.d("PushDetail", "setAppLaunchBy: "+ launchBy);

            if (fromNotification) {
                handled = SchemeRouter.getInstance().openNotificationIntent(this, intent);
                Logger.d("PushDetail", "performance: AdsAppBaseActivity.startActivity");

            } else {
                handled = SchemeRouter.getInstance().openUriWithOptions(this, launchUri.toString(), null, hasLink, null);
            }
        }

        if (!handled) {
            Intent mainIntent = AppUtils.getLaunchIntent(this, "com.ss.android.article.topbuzzvideo.general");
            if (intent.getIntExtra("msg_from", -1) == 4) {
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            startActivity(mainIntent);
        }
        return;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if(Logger.isDebug()) {
            Logger.d("AdsAppBaseActivity", "onNewIntent start task_id = " + getTaskId());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Finishes as soon as it is resumed. The routing has already run in onCreate, so this
        // activity never stays on screen.
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        // Ends an App Indexing view started in handleLaunchIntent. It does nothing when no session
        // was started.
        connectAppIndex(false);
        super.onStop();
    }

    /**
     * Starting connects a new client and reports a view of indexedUrl. Stopping requires both the
     * client and a non-empty indexedUrl, ends the view, then clears both fields so a second stop
     * does nothing.
     */
    private void connectAppIndex(boolean start) {
        if (start) {
            appIndexClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
            appIndexClient.connect();
            AppIndex.AppIndexApi.start(appIndexClient,
                    AppIndexingUtils.buildViewAction("title", indexedUrl));
            if(Logger.isDebug()){
                Logger.i("AdsAppBaseActivity", "onStart end: app index handled: " + indexedUrl);
            }
        } else if (appIndexClient != null && !TextUtils.isEmpty(indexedUrl)) {
            AppIndex.AppIndexApi.end(appIndexClient, AppIndexingUtils.buildViewAction("title", indexedUrl));
            appIndexClient.disconnect();
            appIndexClient = null;
            indexedUrl = null;
            if(Logger.isDebug()){
                Logger.i("AdsAppBaseActivity", "onStop end: app index handled");
            }
        }
    }

    /**
     * True only for an http or https intent whose host is exactly "snssdk1193".
     */
    protected boolean isDynamicLink(){
        if (null != getIntent()) {
            String scheme = getIntent().getScheme();
            if (("https".equals(scheme) || "http".equals(scheme)) ) {
                Uri firebaseSchemeUri = getIntent().getData();
                String host = firebaseSchemeUri.getHost();
                if (!TextUtils.isEmpty(host) && host.equals("snssdk1193")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True for a VIEW intent over http or https whose host is one of the two configured hosts and
     * whose first path segment, wrapped in slashes, equals the configured prefix. An empty path
     * compares as "/null/" and fails the check.
     */
    protected boolean isAppIndexingLink() {
        if (getIntent() != null && Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            String scheme = getIntent().getScheme();
            if (("https".equals(scheme) || "http".equals(scheme)) && getIntent().getData() != null) {
                String host = getIntent().getData().getHost();
                if (getString(R.string.app_indexing_host).equals(host)
                        || getString(R.string.app_indexing_host_1).equals(host)) {
                    String firstPathSegment;
                    if (getIntent().getData().getPathSegments() == null
                            || getIntent().getData().getPathSegments().isEmpty()) {
                        firstPathSegment = null;
                    } else {
                        firstPathSegment = getIntent().getData().getPathSegments().get(0);
                    }
                    return getString(R.string.app_indexing_prefix).equals("/"+firstPathSegment+"/");
                }
            }
        }
        return false;
    }

    /**
     * 用点击外部浏览器的uri构造用内部的 BrowserActivity
     *
     */
    public static Intent buildBrowserIntent(Context context, Uri externalUri) {
        try {
            Intent intent = new Intent(context, BrowserActivity.class);
            String url = externalUri.getQueryParameter("url");
            if (!StringUtils.isEmpty(url)) {
                String dUrl = URLDecoder.decode(url, "UTF-8");
                intent.setData(Uri.parse(dUrl));
                String title = externalUri.getQueryParameter("title");
                if (!StringUtils.isEmpty(title)) {
                    intent.putExtra("title", title);
                }
                String passthrough = externalUri.getQueryParameter("webview_track_key");
                if(!StringUtils.isEmpty(passthrough)){
                    intent.putExtra("webview_track_key", passthrough);
                }

                if (UriUtils.getBooleanParameter(externalUri, "load_no_cache")) {
                    intent.putExtra("bundle_load_no_cache", true);
                }

                // hide_bar sets two browser extras at once: a white back button and a hidden
                // navigation bar.
                if (UriUtils.getBooleanParameter(externalUri, "hide_bar")) {
                    intent.putExtra("show_white_back_btn", true);
                    intent.putExtra("hide_navigation_bar", true);
                }

                return intent;
            }
        } catch (Exception e) {
            // ignore
        }

        return null;
    }

    @Override
    protected void onPause() {
        super.onPause();

        if(Logger.isDebug()){
            Logger.d("AdsAppBaseActivity", "onPause start task_id = " + getTaskId());
        }
    }

    /**
     * Returns -1 for empty input or text that is not a number, so "12a" logs an error and gives
     * -1.
     */
    private long parseLongOrDefault(String input) {
        long ret = -1;
        if (StringUtils.isEmpty(input)) {
            return ret;
        } else {
            try {
                return Long.valueOf(input);
            } catch (NumberFormatException e) {
                Logger.e("AdsAppBaseActivity", "Parse Push Message Error:" + e.toString());
            }
        }
        return ret;
    }
}
