/*
 * Routes analytics events to Amplitude, the app log, Facebook and Umeng, and tracks foreground
 * sessions. Until init builds the Amplitude client, sendToAmplitude queues events in unsentEvents,
 * and retryUnsentEvents replays them on a background worker once the client exists. sendEvent
 * waits for an asynchronously built header, then dispatchEvent fans the event out by category
 * string. onEnterPage and onLeavePage pair up through foregroundStartTime and shared preferences
 * to report launch and stay events with elapsed times.
 */
package com.ss.android.framework.statistic;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;

import com.amplitude.api.AmplitudeClient;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.guide.GuideScheduler;
import com.ss.android.application.app.notify.PushStatHelper;
import com.ss.android.framework.applog.AppLogHelper;
import com.ss.android.framework.page.ForegroundMonitor;
import com.ss.android.framework.setting.AppSettings;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatisticEvents;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.framework.tracker.FacebookTracker;
import com.ss.android.modules.umeng.UmengTracker;
import com.ss.android.network.threadpool.ThreadPools;
import com.ss.android.utils.app.AppUtils;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Scheduler;
import rx.functions.Action0;

public class StatisticManager {
    public static Application application;
    public static AmplitudeClient amplitudeClient = null;
    /**
     * Elapsed-realtime mark of the current foreground session; zero or less means no session is
     * open, which is how onEnterPage and onLeavePage tell a first entry from repeat calls.
     */
    public static long foregroundStartTime = 0;
    public static String prefsName = "app_setting";
    public static String activeTimeKey = "key_active_time";
    public static String enterForegroundTimeKey = "key_enter_foreground_time";
    /**
     * Amplitude events received before the client is ready. sendToAmplitude fills it,
     * retryUnsentEvents drains and clears it, and init clears it on a StackOverflowError.
     */
    public static List<LogEvent> unsentEvents = new ArrayList<>();
    /**
     * User properties merged into every Amplitude event and pushed to the client; refreshed when
     * login or notification settings change.
     */
    public static JSONObject commonInfo = null;
    private static String appKey;
    private static Context appContext;
    /**
     * Launch source reported with the next app-active event, then reset to "Click App" after that
     * report.
     */
    private static String appLaunchBy = "Click App";
    /**
     * Volatile because retryUnsentEvents reads it on a worker thread, while init sets it under the
     * class lock.
     */
    private static volatile boolean amplitudeInitialized = false;
    private static boolean amplitudeDisabled = false;
    /**
     * A single worker from the shared pool, used to replay queued events off the caller's thread.
     */
    private static Scheduler.Worker threadScheduler = ThreadPools.getScheduler().createWorker();

    private static boolean isAmplitudeDisabled() {
        return amplitudeDisabled;
    }

    /**
     * The guard only flips once the Amplitude client is built. While the user ID or device ID is
     * still empty, each call reruns the setup steps below.
     */
    public static synchronized void init(Context context) {
        if (!amplitudeInitialized) {
            final boolean isDebug = Logger.isDebug();

            appContext = context.getApplicationContext();

            FacebookEventLogger.init(context);
            UmengTracker.setReportEnabled(!isDebug);
            UmengTracker.setDebugMode(isDebug);
            commonInfo = AppLog.getCommonInfo(context);
            // The application is resolved from the context type. Any other kind of context leaves
            // it as an earlier call set it, and if that is null an IllegalArgumentException is
            // thrown.
            if (context instanceof Activity) {
                application = ((Activity) context).getApplication();
            } else if (context instanceof Service) {
                application = ((Service) context).getApplication();
            } else if (context instanceof Application) {
                application = (Application) context;
            }

            if (application == null) {
                throw new IllegalArgumentException("application must not be null for event initialize");
            }

            try {
                // Amplitude is set up only when both the server user ID and the device ID are
                // known and no earlier StackOverflowError has disabled it.
                if (!StringUtils.isEmpty(AppLogHelper.getServerUserId())
                        && !StringUtils.isEmpty(AppLogHelper.getDeviceId())
                        && !isAmplitudeDisabled()) {
                    amplitudeClient = new AmplitudeClient();
                    amplitudeClient.initialize(context, AppLogHelper.getServerUserId())
                            .enableForegroundTracking(application);
                    amplitudeClient.setDeviceId(AppLogHelper.getDeviceId());
                    if (!TextUtils.isEmpty(AppLogHelper.getAmplitudeApiKey())) {
                        // Overrides the user ID with the value from getAmplitudeApiKey, but only
                        // when that value is non-empty.
                        amplitudeClient.setUserId(AppLogHelper.getAmplitudeApiKey());
                    }
                    amplitudeClient.setUserProperties(commonInfo);
                    // Uploads start once 10 events are queued, and each batch sends at most 30.
                    amplitudeClient.setEventUploadThreshold(10);
                    amplitudeClient.setEventUploadMaxBatchSize(30);
                    appKey = AppLogHelper.getServerUserId();
                    // Set before the replay is scheduled, so the worker sees the client as ready.
                    amplitudeInitialized = true;
                    retryUnsentEvents();
                }
            } catch (StackOverflowError e) {
                // A StackOverflowError during setup disables Amplitude for the process and drops
                // queued events, so later sends return early instead of queuing.
                Logger.e("Amplitude", "STACKOVERFLOWERROR");
                amplitudeDisabled = true;
                amplitudeClient = null;
                unsentEvents.clear();
            }

            AppSettings.getInstance().addListener(new AppSettings.SettingsListener() {
                @Override
                public void onLoginChanged() {
                    StatisticManager.updateCommonInfo();
                }

                @Override
                public void onNotifyChanged() {
                    StatisticManager.updateCommonInfo();
                }
            });

        }
    }

    public static synchronized void warmUp(Context context) {
    }

    /**
     * Builds the app-log header asynchronously and dispatches the event once per emitted header.
     * Errors from the header stream are swallowed, and the event is then sent nowhere.
     */
    public static void sendEvent(final Context context, final String category, final String eventName, final JSONObject params, final long timestamp, final boolean triggerReport, final int channel) {
        Observable<JSONObject> obsHeader = AppLog.createEventRecord(context, eventName).getObservable();
        obsHeader.subscribe(new Observer<Object>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onNext(Object o) {
                handle((JSONObject) o);
            }

            public void handle(JSONObject header) {
                dispatchEvent(context, category, eventName, params, header, timestamp, triggerReport, channel);
            }
        });
    }

    /**
     * The category selects the sinks. "all_category" hits every branch, "Amplitude" only
     * Amplitude, "Facebook" only Facebook, and "AppLog" both the app log and the Facebook tracker.
     * Any other value sends nothing.
     */
    private static void dispatchEvent(final Context context, final String category, final String eventName, final JSONObject params, JSONObject header, final long timestamp, final boolean triggerReport, int channel) {
        if ("all_category".equals(category) || "Amplitude".equals(category)) {
            sendToAmplitude(context, eventName, params, header, timestamp);
        }

        if ("all_category".equals(category) || "AppLog".equals(category)) {
            sendToAppLog(context, category, eventName, params, header, triggerReport, channel);
        }

        if ("all_category".equals(category) || "Facebook".equals(category)) {
            sendToFacebook(eventName, params);
        }

        if ("all_category".equals(category) || "AppLog".equals(category)) {
            FacebookTracker.getInstance().onEvent(eventName, params);
        }
    }

    /**
     * Synchronized with init, so queueing and the initialized flag change together.
     */
    public static synchronized void sendToAmplitude(Context context, String eventName, JSONObject params, JSONObject header, long timestamp) {
        if (StringUtils.isEmpty(eventName) || isAmplitudeDisabled() ||
                !AppCore.getInstance().isAmplitudeEnabled() || context == null) {
            return;
        }

        final boolean foreground = ForegroundMonitor.getInstance().isForeground();
        // Before init completes, the event is queued with its header and timestamp rather than
        // dropped.
        if (!amplitudeInitialized) {
            LogEvent unsentLog = new LogEvent(context, eventName, params, header, timestamp);
            unsentEvents.add(unsentLog);

            Logger.d("Amplitude", "sAmplitudeUnsentList add: " + Thread.currentThread());
            Logger.d("Amplitude", "onEvent2: onAmplitudeEvent to unsentList " + eventName);

        } else if (!AppLogHelper.shouldSendEvent(eventName)) {
            try {
                // Merge order is params, then header, then common info; which side wins on a
                // duplicate key is decided by mergeJson.
                final JSONObject paramsWithHeader = AppUtils.mergeJson(params, header);
                final JSONObject newHeader = AppUtils.mergeJson(paramsWithHeader, commonInfo);
                // The foreground flag is read at send time, so replayed events carry the state at
                // replay time, not at creation.
                amplitudeClient.logEvent(eventName, newHeader, null, timestamp, foreground);
                Logger.d("Amplitude", "onEvent2: onAmplitudeEvent " + eventName);
            } catch (Exception e) {
                Logger.e("AppLog", "Amplitude error:" + e.getMessage());
            }
        }
    }

    public static void sendToFacebook(String eventName, JSONObject params) {
        if (!StringUtils.isEmpty(eventName)) {
            Logger.d("Amplitude", "onEvent2: onFacebookEvent " + eventName);
            FacebookEventLogger.logEvent(eventName, params);
        }
    }

    public static void sendToAppLog(Context context, String category, String eventName, JSONObject params, JSONObject header, boolean triggerReport, int channel) {
        if (StringUtils.isEmpty(eventName)) {
            return;
        }

        // An empty category falls back to "Amplitude" for the app-log record.
        if (TextUtils.isEmpty(category)) {
            category = "Amplitude";
        }

        // Channel 3 turns app-log output off. Channel 0 writes the record with its header, 1 goes
        // through AppLogHelper, 2 does both, and any other value does nothing.
        if (channel != 3) {
            Logger.d("Amplitude", "onEvent2: onAppLogEvent " + eventName);
            if (channel == 0) {
                // Params are passed as their JSON string, or as null when absent.
                AppLog.recordEventObject(context, category, eventName, params == null ? null : params.toString(), header, triggerReport);
            }

            if (channel == 1) {
                AppLogHelper.sendEvent(eventName, params);
            }

            if (channel == 2 /*2: both of(0, 1)*/) {
                AppLog.recordEventObject(context, category, eventName, params == null ? null : params.toString(), header, triggerReport);
                AppLogHelper.sendEvent(eventName, params);
            }
        }
    }

    /**
     * Here the channel numbers mean something else: 1 or 3 goes to the misc log, and 2 or 3 goes
     * to AppLogHelper.onEvent.
     */
    public static void sendByChannel(Context context, String eventName, JSONObject params) {
        int channel = AppCore.getInstance().getEventChannel();

        if (channel == 3 || channel == 1 /*1: AppLog*/) {
            AppLog.onMiscLog(context, eventName, params);
        }

        if (channel == 3 || channel == 2) {
            AppLogHelper.onEvent(context, eventName, params);
        }
    }

    public static void onAppBackground(Context context) {
        // Contexts that shouldSkip accepts are not forwarded to the app log or to Umeng.
        if (!AppLogHelper.shouldSkip(context)) {
            AppLog.onActivityPaused(context);
            UmengTracker.onPause(context);
        }
    }

    public static void onAppForeground(Context context) {
        if (!AppLogHelper.shouldSkip(context)) {
            AppLog.onActivityResumed(context);
            UmengTracker.onResume(context);
        }
    }

    public static void onEnterPage(Context context, String enterPage) {
        // Opens a session only when none is open, so repeated calls during a session do nothing.
        if (foregroundStartTime <= 0) {
            foregroundStartTime = SystemClock.elapsedRealtime();
            long lastActiveTime = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getLong(activeTimeKey, 0);
            // Wall-clock time since the last leave. For example, a leave 60,000 ms ago is reported
            // as 60.0 seconds; with no stored time the value is 0.
            long elapsedTime = lastActiveTime == 0 ? 0 : System.currentTimeMillis() - lastActiveTime;

            StatisticEvents.AppActiveEvent event = new StatisticEvents.AppActiveEvent();
            event.mElapsedTime = (double) elapsedTime / 1000.0;
            event.mAppLaunchBy = appLaunchBy;
            event.mBadgeNumber = PushStatHelper.lastBadgeCount;
            event.mEnterPage = enterPage;
            Logger.d("PushDetail", "onAppEnterForeground: " + event.mAppLaunchBy);
            // The same event is reported twice: once as itself and once after conversion through
            // toV3.
            EventReporter.report(context, event);

            EventReporter.report(context, event.toV3(new EventParams(StatisticManager.class)));
            // reset app launch by
            appLaunchBy = "Click App";
            // reset guide scheduler
            GuideScheduler.getInstance().reset();

            try {
                SharedPreferences.Editor editor = context.getSharedPreferences(prefsName,
                        Context.MODE_PRIVATE).edit();
                editor.putLong(enterForegroundTimeKey, System.currentTimeMillis());
                editor.apply();
            } catch (Exception e) {
                Logger.d("Amplitude", "Save enter_foreground_time Error " + e);
            }
        }
    }

    public static void onLeavePage(Context context, String leavePage) {
        if (foregroundStartTime > 0) {
            // Uses elapsed realtime so that wall-clock changes do not affect the stay time. A
            // negative delta is clamped to 0, and 4500 ms is reported as 4.5 seconds.
            long foregroundDelta = SystemClock.elapsedRealtime() - foregroundStartTime;
            if (foregroundDelta < 0) {
                foregroundDelta = 0;
            }

            try {
                StatisticEvents.AppStayEvent event = new StatisticEvents.AppStayEvent();
                event.mStayTime = (double) foregroundDelta / 1000.0;
                event.mLeavePage = leavePage;
                EventReporter.report(context, event);
                // Any failure while building or reporting the stay event is ignored, so the
                // session still closes below.
                AppLog.getInstance(context).scheduleEventIndexWrite(true);
            } catch (Exception exception) {
                // ignore
            }

            // Closes the session and saves the leave time that the next onEnterPage uses for its
            // elapsed time.
            foregroundStartTime = 0;
            SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
            editor.putLong(activeTimeKey, System.currentTimeMillis());
            editor.apply();
        }
    }

    public static void reportUmengEvent(String eventName) {
        UmengTracker.onEvent(BaseApplication.getInstance(), "YOUR_UMENG_APP_KEY", eventName);
    }

    public static void setAppLaunchBy(String launchBy) {
        appLaunchBy = launchBy;
    }

    public static void updateCommonInfo() {
        // Uses the appContext stored by init; the client gets the new properties only if it
        // exists.
        commonInfo = AppLog.getCommonInfo(appContext);
        if (amplitudeClient != null) {
            amplitudeClient.setUserProperties(commonInfo);
            Logger.d("Amplitude", "updateCommonInfoObj called");
        }
    }

    public static void flush() {
        if (amplitudeClient != null) {
            // Forces an upload of queued Amplitude events; does nothing before init has built the
            // client.
            amplitudeClient.uploadEvents();
        }
    }

    public static void retryUnsentEvents() {
        threadScheduler.schedule(new Action0() {
            @Override
            public void call() {
                Logger.d("Amplitude", "sAmplitudeUnsentList iterate: " + Thread.currentThread());
                if (amplitudeInitialized && unsentEvents != null && !unsentEvents.isEmpty()) {
                    for (LogEvent unsentEvent : unsentEvents) {
                        // Each replay goes back through sendToAmplitude, so the enabled and
                        // shouldSendEvent checks still apply before the list is cleared.
                        sendToAmplitude(appContext, unsentEvent.eventName, unsentEvent.params, unsentEvent.header, unsentEvent.timestamp);
                    }
                    unsentEvents.clear();
                }
            }
        });
    }
}
