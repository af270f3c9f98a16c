/*
 * Collects analytics for the app: page resume and pause times, named events, miscellaneous logs
 * and crash reports, and reports them through a background sender together with a header of device
 * and app identifiers. Callers go through static entry points that return early until getInstance
 * has created the single instance, and that instance stops all intake once shutdown has set
 * disabled. Each entry point turns its input into an ActionItem on actionQueue. The ActionReaper
 * thread, started only when initHeaders succeeds and only working in the main process, first
 * builds a LogReaper around the last stored session and then drains actionQueue through
 * processAction. processAction keeps sessions and events in EventStore and pushes session changes,
 * events to send now and flush requests onto eventQueue, which LogReaper consumes. The instance
 * also derives persistent open and client udids, throttles remote config requests and chains
 * itself in front of the previous uncaught-exception handler.
 */
package com.ss.android.framework.statistic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.identifier.AdvertisingIdClient.Info;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.gson.annotations.SerializedName;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.framework.applog.AppLogConfigModel;
import com.ss.android.framework.applog.AppLogHelper;
import com.ss.android.framework.config.ProcessCheck;
import com.ss.android.framework.config.UrlConfig;
import com.ss.android.framework.handler.WeakHandler;
import com.ss.android.framework.impression.ImpressionItem;
import com.ss.android.framework.locale.LocaleSettingController;
import com.ss.android.framework.device.NotificationHelper;
import com.ss.android.framework.retrofit.RetrofitApiClient;
import com.ss.android.framework.setting.AppSettings;
import com.ss.android.framework.statistic.event.StatisticEvents.NetworkStatusEvent;
import com.ss.android.network.threadpool.BackgroundTask;
import com.ss.android.network.threadpool.ThreadPools;
import com.ss.android.network.utils.NetworkServiceHelper;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.utils.app.AppUtils;
import com.ss.android.utils.app.GsonTypeAdapter;
import com.ss.android.utils.app.LocaleUtils;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.FileMd5Util;
import com.ss.android.utils.kit.string.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.Thread.UncaughtExceptionHandler;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存事件和页面日志，交给后台线程处理并上报。
 */
public class AppLog implements WeakHandler.IHandler, UncaughtExceptionHandler {
    /**
     * Key whitelist for the config request header: requestConfigUpdate copies from headerJson only
     * the keys named here that are present, so keys such as session_id or user_id never reach that
     * request.
     */
    static final String[] headerKeys = new String[]{
            "appkey", "udid", "openudid", "sdk_version", "package", "channel", "display_name", "app_version",
            "version_code", "timezone", "access", "os", "os_version", "os_api", "device_model", "language",
            "resolution", "display_density", "mc", "carrier", "clientudid", "install_id", "device_id", "sig_hash",
            "aid", "push_sdk", "rom", "aliyun_uuid", "release_build"};

    static final String exceptionUrl = "http://" + UrlConfig.logHost + "/service/2/app_log_exception/";
    static final String statsEndpoint = UrlConfig.appEventPath;
    /**
     * Monitor for shutdown, so its queue teardown runs once, and for replacing eventConfigs while
     * preferences are loaded.
     */
    private static final Object lock = new Object();
    /**
     * Shared by formatTime; it formats in the device's default time zone.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Once shutdown sets this it is never cleared, so getInstance returns null and enqueueAction
     * drops items from then on, and ActionReaper leaves its loop.
     */
    static volatile boolean disabled = false;
    static String channel = "gp";
    static String buildFlavor = null;
    static String releaseBuild = "a8ec75d_20180328";
    /**
     * Holds the user id given to setUserId; queueEvent copies its current value into each
     * PendingEvent's eventIndex field.
     */
    static AtomicLong eventCounter = new AtomicLong();
    /**
     * Reported as "aid" both in the request header and in the common info, and returned by
     * getAppId.
     */
    static int appId = 1193;
    static String userAgent = null;
    static String romVersion = null;
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile AppLog instance;
    static SessionObserver sessionObserver;
    private static boolean activityStarted = false;
    private static GsonTypeAdapter<String> advertisingIdCache = new GsonTypeAdapter<String>() {
        @Override
        protected String load() {
            return fetchAdvertisingId();
        }

        // Asks Play Services for the advertising id on the calling thread. On success it saves the
        // id under "gaid" in applog_stats and returns it. When the info is null or one of the
        // three caught exceptions occurs, it returns the last saved id, or "" if none was ever
        // saved.
        protected String fetchAdvertisingId() {
            String id = "";
            SharedPreferences preferences = BaseApplication.getInstance().getSharedPreferences("applog_stats", Context.MODE_PRIVATE);
            try {
                Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(BaseApplication.getInstance());
                if (adInfo != null) {
                    id = adInfo.getId();
                    Editor sharedEditor = preferences.edit();
                    sharedEditor.putString("gaid", id);
                    sharedEditor.apply();
                    return id;
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException e2) {
                e2.printStackTrace();
            } catch (GooglePlayServicesRepairableException e3) {
                e3.printStackTrace();
            }
            return preferences.getString("gaid", "");
        }
    };
    /**
     * Weak, so a listener held by nothing else can be collected and then silently stops hearing
     * flush requests; setStatisticsHandler adds a strong reference for that reason.
     */
    private static WeakReference<LogFlushListener> flushListener = null;
    static String lastCreateActivity;  //上一个执行onCreate之后的Activity
    static String lastResumeActivity;  //上一个执行onResume之后的Activity
    private static WeakReference<LocationProvider> locationProvider = null;
    private static Locale locale;
    private final long sessionTimeout = 30 * 1000;  //session超时间隔30秒
    private final Context appContext;
    /**
     * Request header built up in steps: initHeaders fills the app and OS fields, loadPreferences
     * adds install and device ids, prepareUdids adds the udids, carrier and rom, loadSignatureHash
     * adds sig_hash, and loadSessionStats may restore "mc".
     */
    private final JSONObject headerJson;
    private String appVersion = "";
    private int versionCode = 1;
    private long lastNetworkCheckTime = -1;
    NetworkUtils.NetworkType networkType = null;
    /**
     * Result of initHeaders; when false no ActionReaper starts, no crash handler is installed, and
     * queueEvent, onPageResumed, onPagePaused and processAction all return at once.
     */
    volatile boolean enabled = false;
    /**
     * Bounded at 2000 entries, dropping the oldest, and guarded by its own monitor; ActionReaper
     * is its only consumer.
     */
    final LinkedList<ActionItem> actionQueue = new LinkedList<>();
    /**
     * Shared with LogReaper, which gets this same list in its constructor; producers lock it, add,
     * and notify to wake the reader. Also capped at 2000, dropping the oldest.
     */
    final LinkedList<QueueEntry> eventQueue = new LinkedList<>();
    /**
     * Stays null until setupLogReaper succeeds on the ActionReaper thread; every caller that
     * forwards to it checks for null first and otherwise drops the call.
     */
    volatile LogReaper logReaper = null;
    UncaughtExceptionHandler defaultExceptionHandler = null;
    /**
     * Weak so a leaked activity is not kept alive; onPagePaused compares it with the pausing
     * activity to spot an unmatched pause.
     */
    WeakReference<Activity> resumedActivity;
    /**
     * handleEvent sends stored events directly only when this is 2, or when it is 0 and the device
     * is on Wi-Fi; other values, such as 1, leave events in the store for batching.
     */
    private int reportMode = 1;
    private long lastPageResumeTime = 0;
    /**
     * The open session whose id is its EventStore row id; null when no session exists or the store
     * refused to save one.
     */
    private Session currentSession;
    private boolean initFlag = false;
    private boolean initFlagAlt = false;
    private String macAddress = null;
    private String openUdid = "";
    private String clientUdid = "";
    private Map<String, Object> pendingParams = new HashMap<>();
    private Map<String, Object> sessionParams = new HashMap<>();
    private final Map<String, EventConfig> eventConfigs = new HashMap<>();
    private final Set<String> eventBlackList = new HashSet<>();
    private JSONObject serverTimeJson = null;
    private Random random = new Random();
    /**
     * Upload success and failure counts; recordPageEnd saves both with the session's UUID and
     * loadSessionStats adds them back only for that same session.
     */
    private AtomicInteger successCount = new AtomicInteger();
    private AtomicInteger failureCount = new AtomicInteger();
    /**
     * Up to five image download samples, oldest first, saved along with the counters on every page
     * end.
     */
    private LinkedList<ImageSample> imageSamples = new LinkedList<>();
    /**
     * Time of the last eventQueue insert; notifyIdle compares against it so it wakes LogReaper at
     * most about once per minute of quiet.
     */
    private long lastActivityTime = System.currentTimeMillis();
    /**
     * Time of the last successful config save; requestConfigUpdate skips non-global requests until
     * six hours have passed since it.
     */
    private volatile long lastConfigTime = 0;
    private volatile long lastConfigRequestTime = 0;
    private volatile boolean configUpdating = false;
    private int lastConfigVersion = 0;
    /**
     * Running event index, restored from "log_event_index" in loadPreferences and written back
     * through writerHandler.
     */
    private long eventIndex = 0;
    /**
     * Main-looper handler whose what=0 messages carry an index to persist; scheduleEventIndexWrite
     * removes pending ones first so only the newest value is written.
     */
    private Handler writerHandler = new WeakHandler(Looper.getMainLooper(), this);
    private long lastWriteTime = 0;
    private String lastAnrTag = null;
    /**
     * Shared with LogReaper; shutdownQueues sets it before waking eventQueue so the woken reader
     * sees it.
     */
    private final AtomicBoolean shuttingDown = new AtomicBoolean();
    private boolean udidPrepared = false;
    /**
     * The order matters: initHeaders sets versionCode before loadPreferences compares the saved
     * config version against it. The locale must be set before any getCommonInfo call, which reads
     * it without a null check.
     */
    private AppLog(Context context) {
        appContext = context;
        headerJson = new JSONObject();
        enabled = initHeaders(headerJson, context);
        locale = LocaleUtils.getDeviceLocale(context);
        Logger.i("LocaleIssue", "init1 AppLog " + locale.toString());
        loadPreferences();
        AppInstallInfo.getInstance(context).start();
        if (enabled) {
            new ActionReaper().start();
            defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
            // If this instance is already the default handler, keeping it as the previous handler
            // would make uncaughtException call itself, so the reference is dropped instead.
            if (defaultExceptionHandler == this) {
                defaultExceptionHandler = null;
            } else {
                Thread.setDefaultUncaughtExceptionHandler(this);
            }
        }
    }


    /**
     * 初始化applog模块.
     */
    public static void initialize(Context context) {
        // The instance is built on the application context, so passing an activity here does not
        // keep that activity alive.
        getInstance(context);
        if (context instanceof Activity) {
            activityStarted = true;
        }
    }

    /**
     * Needs an existing instance. The context argument is not read, and removing a key that is
     * absent does nothing.
     */
    public static void clearIdentifiers(Context context) {
        JSONObject params = instance.headerJson;
        params.remove("install_id");
        params.remove("device_id");
        params.remove("session_id");
        params.remove("user_id");
        params.remove("gaid");
    }


    /**
     * 获取广告ID
     */
    public static String getSessionId() {
        // requestConfigUpdate sends this value under the "gaid" key.
        return AdvertisingIdHelper.getLatestAdvertisingId();
    }

    /**
     * Builds a network and status record. When an instance exists, it also takes the next event
     * index and schedules that counter to be saved. Example: with eventIndex 7 the record gets 7,
     * the field becomes 8, and a write of 8 is queued to run about five seconds later.
     */
    public static NetworkStatusEvent createEventRecord(Context context, String action) {
        if (context == null) {
            context = BaseApplication.getInstance();
        }
        NetworkStatusEvent event = new NetworkStatusEvent();
        event.addNetworkInfo(context);
        event.mNotificationStatus = AppCore.getInstance().isNotifyGranted() ? 1 : 0;
        event.mLoginStatus = AppSettings.getInstance().isLoginStatus() ? 1 : 0;

        if (instance != null) {
            event.mEventIndex = instance.nextEventIndex(true);
            Logger.i("AppOldLog", "Event Index " + event.mEventIndex + ":" + action);

            instance.scheduleEventIndexWrite(false);
        }
        return event;
    }

    /**
     * Reads the counter without advancing it. Removing pending what=0 messages first turns a burst
     * of calls within the 5 s delay into one write of the last value; passing true sends the write
     * at once.
     */
    public void scheduleEventIndexWrite(boolean now) {
        long index = nextEventIndex(false);
        writerHandler.removeMessages(0);
        final Message message = writerHandler.obtainMessage(0, index);
        writerHandler.sendMessageDelayed(message, now ? 0 : 5 * 1000);
    }

    /**
     * Post-increment: with true it returns the value before adding one, so successive calls give
     * 7, 8, 9.
     */
    public long nextEventIndex(boolean increment) {
        long index;
        if (increment) {
            index = eventIndex;
            eventIndex++;
        } else {
            index = eventIndex;
        }
        return index;
    }

    @Override
    public void handleMsg(Message msg) {
        if (msg.what == 0 && msg.obj instanceof Long) {
            final long index = (Long) msg.obj;
            new BackgroundTask() {
                @Override
                public void run() {
                    SharedPreferences preferences = appContext.getSharedPreferences("applog_stats", Context.MODE_PRIVATE);
                    preferences.edit().putLong("log_event_index", index).apply();
                    Logger.i("AppOldLog", "write event index: " + index);
                }
            }.execute();
        }
    }


    /**
     * Only swaps the static locale used by getCommonInfo, getCountryCode and getLanguageCode;
     * unlike updateLocaleHeader it does not push fresh common info to LogReaper.
     */
    public static void setLocale(Locale loc) {
        locale = loc;
        Logger.i("LocaleIssue", "init2 " + locale.toString());
    }

    static String cpuAbi = null;

    /**
     * Takes the first entry of SUPPORTED_ABIS on API 21 and up, or CPU_ABI below that. If the list
     * is empty the cache stays null and the lookup is repeated on the next call.
     */
    private static String getCpuAbi() {
        if (cpuAbi == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String[] supports = Build.SUPPORTED_ABIS;
                if (supports != null && supports.length > 0) {
                    cpuAbi = supports[0];
                }
            } else {
                cpuAbi = Build.CPU_ABI;
            }
        }
        return cpuAbi;
    }

    /**
     * 获取通用信息
     * @param context 上下文对象
     */
    public static JSONObject getCommonInfo(Context context) {

        if (context == null) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();

        try {
            try {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                display.getMetrics(displayMetrics);
                jsonObject.put("Screen Width", displayMetrics.widthPixels);
                jsonObject.put("Screen Height", displayMetrics.heightPixels);
            } catch (Exception ex) {
                Crashlytics.logException(ex);
            }

            try {
                try {
                    TimeZone timeZone = Calendar.getInstance().getTimeZone();
                    // The raw offset excludes daylight saving and is given in seconds: a UTC+8
                    // zone has 28,800,000 ms, which becomes 28800.
                    jsonObject.put("Timezone Name", timeZone == null ? "" : timeZone.getID());
                    jsonObject.put("Timezone Offset", timeZone == null ? "" : timeZone.getRawOffset() / 1000);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                String systemCountryCode = LocaleUtils.getDeviceCountry(context);
                jsonObject.put("System Region", StringUtils.isEmpty(systemCountryCode) ? "" : systemCountryCode);
                String systemLanguage = LocaleUtils.getDeviceLanguage(context);
                jsonObject.put("System Language", StringUtils.isEmpty(systemLanguage) ? "" : systemLanguage);
                // Empty device region or language values are still written as "", and each case is
                // also reported to LocaleSettingController.
                if (TextUtils.isEmpty(systemCountryCode)) {
                    LocaleSettingController.reportLocalePosition("applog_sys_region");
                }
                if (TextUtils.isEmpty(systemLanguage)) {
                    LocaleSettingController.reportLocalePosition("applog_sys_language");
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }

            try {
                // Region and Language come from the app's chosen locale, while System Region and
                // System Language above come from the device.
                String regionCode = locale.getCountry();
                jsonObject.put("Region", StringUtils.isEmpty(regionCode) ? "" : regionCode);
                String languageCode = LocaleUtils.toLanguageCode(locale);
                jsonObject.put("Language", StringUtils.isEmpty(languageCode) ? "" : languageCode);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }

            try {
                float density = context.getResources().getDisplayMetrics().density;
                jsonObject.put("Device Density", density);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }

            try {
                final boolean notifyGranted = AppCore.getInstance().isNotifyGranted();
                jsonObject.put("App Notification Status", (notifyGranted) ? 1 : 0);
                final boolean systemGranted = NotificationHelper.isNotificationEnabled(context);
                jsonObject.put("System Notification Status", (systemGranted) ? 1 : 0);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }

            try {
                final String origin = AppSettings.getInstance().getOriginalChannel();
                jsonObject.put("App Original Channel", origin);

            } catch (Exception e) {
                Crashlytics.logException(e);
            }

            try {
                final boolean charging = AppUtils.isCharging(context);
                jsonObject.put("Charging Status", (charging ? 1 : 0));
                // This is the open udid, which may be a generated random id when ANDROID_ID is
                // rejected; the call can also write preferences and a file on external storage.
                jsonObject.put("Android Device ID", getOpenUdid(context, true));
            } catch (Exception e) {
                Crashlytics.logException(e);
            }

            try {
                String abi = getCpuAbi();
                jsonObject.put("ABI", abi);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }

            // This is a constant of the Play Services client library, not the version installed on
            // the device.
            jsonObject.put("Google Play Services Version", GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);

            jsonObject.put("Login Status", (AppSettings.getInstance().isLoginStatus() ? 1 : 0));

            {
                jsonObject.put("OS", "Android");
                jsonObject.put("device_platform", "Android");
                jsonObject.put("aid", getAppId());
                jsonObject.put("OS ROM", getRomVersion());
            }

            jsonObject.put("Device Model", android.os.Build.MODEL == null ? "" : android.os.Build.MODEL);

            jsonObject.put("OS Version", android.os.Build.VERSION.RELEASE == null ? "" : android.os.Build.VERSION.RELEASE);

            // Becomes "" only when SDK_INT is 0; otherwise it is the integer API level.
            jsonObject.put("OS API Version", android.os.Build.VERSION.SDK_INT == 0 ? "" : android.os.Build.VERSION.SDK_INT);

            jsonObject.put("App ID", getAppId());

            jsonObject.put("App Package", APP_PACKAGE);

            jsonObject.put("App Version", "5.8.4");

            jsonObject.put("App Channel", getChannel());

            jsonObject.put("API Version", 584);

            Logger.i("AppOldLog", "getCommonInfo, o-->" + jsonObject);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return jsonObject;
    }

    /**
     * Reads the app locale set by the constructor, setLocale or updateLocaleHeader, and maps an
     * empty country to "".
     */
    public static String getCountryCode() {
        String countryCode = locale.getCountry();
        return TextUtils.isEmpty(countryCode) ? "" : countryCode;
    }

    public static String getLanguageCode() {
        String languageCode = LocaleUtils.toLanguageCode(locale);
        return TextUtils.isEmpty(languageCode) ? "" : languageCode;
    }

    /**
     * Each map key is a label and each value a package name; for example the entry ("maps",
     * "com.example.maps") writes "Found: maps" as true or false. A JSON error skips that entry
     * only.
     */
    public static void addFoundPackages(JSONObject obj, Map<String, String> packages) {
        if (packages == null || obj == null) {
            return;
        }
        for (Map.Entry<String, String> item : packages.entrySet()) {
            boolean result = AppUtils.isAppInstalled(BaseApplication.getInstance(), item.getValue());
            try {
                obj.put("Found: " + item.getKey(), result);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * 获取当前使用的app_id。
     */
    public static int getAppId() {
        return appId;
    }

    public static String getRomVersion() {
        return romVersion;
    }

    /**
     * Null before the instance exists, and "" until prepareUdids has stored a non-empty client
     * udid.
     */
    public static String getStoredClientUdid() {
        AppLog log = instance;
        return log == null ? null : log.clientUdid;
    }

    /**
     * 向applog模块注入当前UserAgent。
     *
     * @param ua 当前UserAgent。
     */
    public static void setUserAgent(String ua) {
        AppLog log = instance;
        // This check is against the saved static value. The actual write happens later on
        // ActionReaper in saveUserAgent, which checks again, so a repeated new value queued twice
        // is stored once.
        if (log == null || StringUtils.isEmpty(ua) || ua.equals(userAgent)) {
            return;
        }
        ActionItem item = new ActionItem(ActionQueueType.UA_UPDATE);
        item.payload = ua;
        log.enqueueAction(item);
    }

    /**
     * 注入当前用户id，applog模块会将此id置于上报的事件中。
     *
     * @param id 当前用户id。
     */
    public static void setUserId(long id) {
        // The id lands in eventCounter, from where queueEvent copies it into every later event.
        eventCounter.set(id);

        AppLog log = instance;
        if (log != null) {
            log.notifyFlushListener();
        }
    }

    public static String getChannel() {
        return channel;
    }


    /** The device's ANDROID_ID; with useCache the value read before is given again. */
    public static String getAndroidId(Context context, boolean useCache) {
        // If the lookup throws, the previously cached value, possibly null, is returned because
        // the field is not cleared.
        if (useCache && cachedAndroidId != null) {
            return cachedAndroidId;
        }
        try {
            cachedAndroidId = android.provider.Settings.Secure.getString(context.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            Logger.d("AppOldLog", "getAndroidId failed: " + e);
        }
        return cachedAndroidId;
    }

    private static volatile String cachedAndroidId;

    /** The phone's IMEI, or null without the phone permission or a phone radio. */
    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        try {
            android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            return tm != null ? tm.getDeviceId() : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** The advertising id saved when it was last read, or null. */
    public static String getGoogleAdId() {
        try {
            return AdvertisingIdHelper.getCachedAdvertisingId();
        } catch (Exception e) {
            return null;
        }
    }

    public static void setSessionObserver(SessionObserver observer) {
        sessionObserver = observer;
    }


    /**
     * 空实现，不记录事件。
     */
    private static void recordEvent(Context context, String category, String tag, String label, long value, long extValue,
                                    boolean sendNow, JSONObject extra) {
    }


    /**
     * 记录一个事件
     *
     * @param category 事件的类别
     * @param tag      事件的类型
     * @param label    事件的描述
     */
    public static void recordEventObject(Context context, String category, String tag, String label, JSONObject extra,
                                         boolean sendNow) {
        AppLog log = instance;
        if (log == null) {
            Logger.d("AppOldLog", "null context when onEvent2");
            return;
        }
        if (StringUtils.isEmpty(category) || StringUtils.isEmpty(tag)) {
            return;
        }

        if (log != null) {
            log.queueEvent(category, tag, label, 0, 0, false, extra, sendNow);
        }
    }


    /**
     * 转交给空实现的recordEvent，不记录事件。
     *
     * @param context  当前activity的句柄
     * @param category 事件的类别
     * @param tag      事件的类型
     * @param label    事件的描述
     * @param value    数值属性
     * @param extValue 附加数值属性
     */
    public static void onEvent(Context context, String category, String tag, String label, long value, long extValue) {

        recordEvent(context, category, tag, label, value, extValue, false, null);

    }

    /**
     * 记录杂项日志，data应为非空
     *
     * @param type 日志类型
     * @param obj  日志内容
     */
    public static void onMiscLog(Context context, String type, JSONObject obj) {
        // The opening comment's "data" rule is enforced here: an empty object, a null object or an
        // empty type returns at once, as does a shut-down SDK.
        if (disabled || StringUtils.isEmpty(type) || obj == null || obj.length() <= 0) {
            return;
        }

        AppLog log = instance;
        if (log == null) {
            return;
        }

        try {
            // Mirrors the log to EventSink before queueing; failures there are swallowed, so the
            // queued save still happens.
            if (EventSink.getInstance().isEnabled()) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("log_type", type);
                jsonObject.put("obj", obj);
                EventSink.getInstance().send(jsonObject);
            }
        } catch (Exception e) {

        }

        // The save runs later on ActionReaper, and saveMiscLog keeps the log only if a session
        // with a stored row exists by then.
        ActionItem item = new ActionItem(ActionQueueType.SAVE_MISC_LOG);
        item.logType = type;
        item.payload = obj;
        log.enqueueAction(item);
    }


    public static void applyEventConfig(JSONObject config, boolean clear) {

        AppLog log = instance;
    }

    /**
     * 关闭SDK.
     */
    public static void shutdown() {
        // Holding the lock makes only the first call tear down the queues. The instance field
        // stays set, but getInstance returns null afterwards.
        synchronized (lock) {
            if (!disabled) {
                disabled = true;
                AppLog log = instance;
                if (log != null) {
                    instance.shutdownQueues();
                }
            }
        }
    }

    public static void onActivityResumed(Context context) {
        if (AppLogHelper.shouldSkip(context)) {
            return;
        }

        if (!(context instanceof Activity)) {
            return;
        }

        // The class name is recorded before getInstance, so crash reports see it even when no
        // instance can be made after shutdown.
        lastResumeActivity = context.getClass().getName();

        // May create the instance on first use, and returns null after shutdown.
        AppLog inst = getInstance(context);
        if (inst != null) {
            inst.onPageResumed((Activity) context);
        }
    }

    public static void onActivityPaused(Context context) {
        if (AppLogHelper.shouldSkip(context)) {
            return;
        }

        if (!(context instanceof Activity)) {
            return;
        }

        AppLog inst = getInstance(context);
        if (inst != null) {
            inst.onPagePaused((Activity) context);
        }
    }

    /**
     * Only records the class name for crash reports; unlike the resume and pause hooks it never
     * creates the instance.
     */
    public static void onActivityCreated(Context context) {
        if (AppLogHelper.shouldSkip(context)) {
            return;
        }
        if (!(context instanceof Activity)) {
            return;
        }

        lastCreateActivity = context.getClass().getName();
    }

    /**
     * Double-checked creation over the volatile field: the unlocked read is the fast path, and the
     * second read inside the lock stops two threads from both constructing.
     */
    public static AppLog getInstance(Context context) {
        if (disabled) {
            return null;
        }

        if (instance == null) {
            synchronized (AppLog.class) {
                if (instance == null) {
                    context = context.getApplicationContext();
                    instance = new AppLog(context);
                }
            }
        }

        return instance;
    }

    /**
     * Returns false only when the package lookup throws or one of channel, package and app_version
     * is empty; any later failure just leaves those header keys out and still returns true.
     * Because channel starts as "gp", the UMENG_CHANNEL meta-data is read only if the static
     * channel has been emptied.
     */
    private boolean initHeaders(JSONObject header, Context context) {
        Map<String, String> headers = new HashMap<>();
        try {
            PackageManager pm = context.getPackageManager();

            final ApplicationInfo appInfo = pm.getApplicationInfo(APP_PACKAGE, PackageManager.GET_META_DATA);

            final Bundle metaData = appInfo.metaData;
            if (channel != null && channel.length() > 0) {
                headers.put("channel", channel);
            } else {
                headers.put("channel", metaData.getString("UMENG_CHANNEL"));
            }
            headers.put("package", APP_PACKAGE);
            appVersion = "5.8.4";
            headers.put("app_version", appVersion);
            versionCode = 584;
            header.put("display_name", "BuzzVideo");

        } catch (Exception e) {
            Logger.d("AppOldLog", "init exception: " + e);
            return false;
        }

        String key = null;

        try {

            // On a false return after this point, aid and any fields already copied stay in the
            // header.
            header.put("aid", appId);
            String[] fields = new String[]{"channel", "package", "app_version"};
            for (String field : fields) {
                key = field;
                String value = headers.get(key);
                if (StringUtils.isEmpty(value)) {
                    Logger.d("AppOldLog", "init fail empty field: channel");
                    return false;
                }
                header.put(key, value);
            }

            header.put("version_code", versionCode);
            header.put("sdk_version", 1);
            header.put("os", "Android");
            header.put("os_version", Build.VERSION.RELEASE);
            header.put("os_api", Build.VERSION.SDK_INT);
            header.put("device_model", Build.MODEL);
            header.put("release_build", releaseBuild == null ? "" : releaseBuild);
        } catch (Exception e) {
        }

        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            String density;
            // Only 120, 240 and 320 get their own names; every other densityDpi, including 160 and
            // 480, falls back to "mdpi".
            switch (dm.densityDpi) {
                case 120:
                    density = "ldpi";
                    break;

                case 240:
                    density = "hdpi";
                    break;

                case 320:
                    density = "xhdpi";
                    break;

                default:
                    density = "mdpi";
                    break;
            }

            header.put("display_density", density);
            // Height comes first: a 1080-wide, 1920-tall portrait screen gives "1920x1080".
            header.put("resolution", dm.heightPixels + "x" + dm.widthPixels);
        } catch (Exception e) {
        }

        String language = null;
        try {
            language = context.getResources().getConfiguration().locale.getLanguage();
            if (!StringUtils.isEmpty(language)) {
                header.put("language", language);
            }

            String macAddress = NetworkServiceHelper.getWifiMacAddress(context);
            if (!StringUtils.isEmpty(macAddress)) {
                header.put("mc", macAddress);
                this.macAddress = macAddress;
            }

            // Integer division truncates toward zero, so +5:30 gives 5 and -3:30 gives -3; the
            // clamp then maps +13 or +14 to 12.
            int timezoneHour = TimeZone.getDefault().getRawOffset() / 3600000;

            if (timezoneHour < -12) {
                timezoneHour = -12;
            }
            if (timezoneHour > 12) {
                timezoneHour = 12;
            }

            header.put("timezone", timezoneHour);
            String accessType = NetworkUtils.getNetworkAccessType(context);
            if (accessType != null) {
                header.put("access", accessType);
            }

        } catch (Exception e) {
        }

        try {
            JSONArray pushSdkType = new JSONArray();
            pushSdkType.put(3);
            // push_sdk is always the one-element array [3].
            header.put("push_sdk", pushSdkType);
        } catch (Exception e) {

        }

        return true;
    }

    static String formatTime(long time) {
        return dateFormat.format(new Date(time));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        LogReaper tracker = logReaper;
        if (ex != null && tracker != null) {
            try {
                JSONObject info = CrashInfoBuilder.buildCrashInfo(appContext, thread, ex);
                info.put("last_create_activity", lastCreateActivity);
                info.put("last_resume_activity", lastResumeActivity);
                tracker.reportCrash(info);
            } catch (Exception e) {
            }
        }

        if (defaultExceptionHandler != null && defaultExceptionHandler != this) {
            defaultExceptionHandler.uncaughtException(thread, ex);
        }
    }

    void enqueueAction(ActionItem item) {
        if (item == null) {
            return;
        }

        // disabled is checked inside the monitor, so an item that arrives after shutdown cleared
        // the queue is dropped, not left behind. At 2000 items the oldest one is discarded to make
        // room, and notify wakes the single ActionReaper.
        synchronized (actionQueue) {
            if (disabled) {
                return;
            }

            if (actionQueue.size() >= 2000) {
                actionQueue.poll();
            }

            actionQueue.add(item);
            actionQueue.notify();
        }
    }

    /**
     * Has no disabled check, unlike enqueueAction; it refreshes lastActivityTime on every insert,
     * which is what notifyIdle measures quiet time from.
     */
    void enqueueEvent(QueueEntry entry) {
        if (entry != null) {
            lastActivityTime = System.currentTimeMillis();
            synchronized (eventQueue) {
                if (eventQueue.size() >= 2000) {
                    eventQueue.poll();
                }

                eventQueue.add(entry);
                eventQueue.notify();
            }
        }
    }

    /**
     * Wakes the eventQueue reader only after more than 60 s without inserts or wakes. Example:
     * last activity at 0 s, a call at 30 s does nothing, and a call at 61 s notifies and resets
     * the time to 61 s.
     */
    void notifyIdle() {
        long now = System.currentTimeMillis();
        if (now - lastActivityTime > 60 * 1000) {
            lastActivityTime = now;

            synchronized (eventQueue) {
                eventQueue.notify();
            }
        }
    }

    /**
     * Callers set disabled first, as shutdown does, so clearing and notifying actionQueue makes
     * ActionReaper leave its loop. shuttingDown is set before eventQueue is woken so the reader
     * sees the flag, and notifyAll reaches every waiter there.
     */
    void shutdownQueues() {
        synchronized (actionQueue) {
            actionQueue.clear();
            actionQueue.notify();
        }

        shuttingDown.set(true);
        synchronized (eventQueue) {
            eventQueue.clear();
            eventQueue.notifyAll();
        }

        EventStore.shutdown();
    }

    /**
     * Going to the background only queues a BackgroundFlush marker for the sender.
     */
    void handleEnterBackground() {

        Logger.w("AppOldLog", "handleAppEnterBackground...");

        requestBackgroundFlush();

    }



    /**
     * Runs on the caller's thread. extra is turned into a string at once, so later changes by the
     * caller have no effect, and the timestamp taken here, not the processing time, decides the
     * event's session later. The ad flag becomes immediate and sendNow becomes triggerReport.
     */
    void queueEvent(String category, String tag, String label, long value, long extValue, boolean ad, JSONObject extra,
                    boolean sendNow) {
        if (!enabled) {
            return;
        }

        PendingEvent pending = new PendingEvent();
        pending.category = category;
        pending.tag = tag;
        pending.label = label;
        pending.value = value;
        pending.extValue = extValue;
        long now = System.currentTimeMillis();

        // The network type is fetched on this call whenever it was never fetched or the check time
        // is more than 3 s old.
        if (networkType == null || now - lastNetworkCheckTime > 3000) {
            networkType = NetworkUtils.getNetworkType(appContext);
        }

        if (extra == null) {
            extra = new JSONObject();
        }

        pending.paramsJson = extra.toString();
        pending.eventIndex = eventCounter.get();
        pending.timestamp = System.currentTimeMillis();
        pending.immediate = ad;
        pending.triggerReport = sendNow;
        if (Logger.isDebug()) {
            StringBuilder message = new StringBuilder();
            message.append("onEvent ").append(tag).append(" ").append(label);

            if (value != 0 || extValue != 0 || extra != null) {
                message.append(" ").append(value);
            }

            if (extValue != 0 || extra != null) {
                message.append(" ").append(extValue);
            }
            if (extra != null) {
                message.append(" ").append(extra);
            }
            Logger.v("AppOldLog", message.toString());
        }
        logEventDetails(category, tag, label, value, extValue, extra);

        ActionItem item = new ActionItem(ActionQueueType.EVENT);
        item.payload = pending;
        enqueueAction(item);
    }


    /**
     * Flattens event_params into the top level of a copy, leaving the caller's object unchanged,
     * and sends the merged JSON text as the label under the event_name, or "undefined". A missing
     * event_params object throws inside the try, so nothing is sent.
     */
    public void logEventParams(String category, JSONObject jsonObject) {
        if (EventSink.getInstance().isEnabled()) {
            try {
                String eventName = jsonObject.optString("event_name", "undefined");
                JSONObject temp = new JSONObject(jsonObject.toString());
                JSONObject params = temp.getJSONObject("event_params");
                temp.remove("event_params");
                jsonObject = AppUtils.mergeJson(temp, params);
                logEventDetails(category, eventName, jsonObject.toString(), 0L, 0L, null);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Copies extra first, so category, event, value and ext_value overwrite same-named extra keys.
     * Zero values are left out, and a non-empty label is merged in through AppUtils.addParam. Does
     * nothing unless EventSink is enabled.
     */
    public void logEventDetails(String category, String tag, String label, long value, long extValue, JSONObject extra) {
        try {
            if (EventSink.getInstance().isEnabled()) {
                JSONObject temp = new JSONObject();

                if (extra != null) {
                    Iterator<String> fields = extra.keys();
                    while (fields.hasNext()) {
                        String field = fields.next();
                        temp.put(field, extra.get(field));
                    }
                }

                temp.put("category", category);
                temp.put("event", tag);
                if (!StringUtils.isEmpty(label)) {
                    temp = AppUtils.addParam(temp, label);
                }
                if (value != 0) {
                    temp.put("value", value);
                }
                if (extValue != 0) {
                    temp.put("ext_value", extValue);
                }
                EventSink.getInstance().send(temp);
            }
        } catch (Exception e) {
        }
    }

    /**
     * A second resume without a pause is only logged; the new activity still replaces the tracked
     * one, and the same timestamp is kept for the pause duration and sent as the page start time.
     */
    void onPageResumed(Activity activity) {
        if (!enabled) {
            return;
        }

        if (resumedActivity != null) {
            Activity currentActivity = resumedActivity.get();
            if (currentActivity != null) {
                Logger.d("AppOldLog", "onPause not call on " + currentActivity.getClass().getName());
            }
        }

        long timestamp = lastPageResumeTime = System.currentTimeMillis();
        resumedActivity = new WeakReference<>(activity);

        if (Logger.isDebug()) {
            Logger.v("AppOldLog", "onResume " + activity.getClass().getName());
        }

        ActionItem item = new ActionItem(ActionQueueType.PAGE_START);
        item.eventTime = timestamp;
        enqueueAction(item);
    }

    void onPagePaused(Activity activity) {
        if (!enabled) {
            return;
        }

        String tag = activity.getClass().getName();

        long now = System.currentTimeMillis();
        long duration = 0;

        Activity current = null;
        if (resumedActivity != null) {
            current = resumedActivity.get();
        }

        // For a pause that does not match the tracked activity, the resume time is taken as 1010
        // ms ago, so the reported duration is 1010 ms.
        if (current != activity) {
            Logger.d("AppOldLog", "unmatched onPause: " + tag + " " +
                    ((current != null) ? current.getClass().getName() : "(null)"));
            lastPageResumeTime = now - 1010;
        }

        resumedActivity = null;
        // Normal case: resumed at 10,000 ms and paused at 25,000 ms gives 15,000. A clock that
        // moved backwards gives 0 or less, which is raised to 1 so the duration is always
        // positive.
        duration = now - lastPageResumeTime;
        if (duration <= 0) {
            duration = 1;
        }
        lastPageResumeTime = now;

        if (Logger.isDebug()) {
            Logger.v("AppOldLog", "onPause " + duration + " " + tag);
        }

        KeyTimestamps pair = new KeyTimestamps();
        pair.key = tag;
        // The duration travels in firstSeen; recordPageEnd later puts the session row id into
        // lastSeen.
        pair.firstSeen = duration;

        ActionItem item = new ActionItem(ActionQueueType.PAGE_END);
        item.payload = pair;
        item.eventTime = now;
        enqueueAction(item);
    }

    void saveUserAgent(String ua) {
        if (!StringUtils.isEmpty(ua) && !ua.equals(userAgent)) {
            userAgent = ua;
            SharedPreferences sp = appContext.getSharedPreferences("applog_stats", Context.MODE_PRIVATE);
            Editor editor = sp.edit();
            editor.putString("user_agent", ua);
            editor.apply();
        }
    }

    /**
     * A null tag is stored as "", and lastAnrTag is updated in memory before the asynchronous
     * preferences write.
     */
    void saveAnrTag(String tag) {
        if (tag == null) {
            tag = "";
        }
        lastAnrTag = tag;
        SharedPreferences sp = appContext.getSharedPreferences("applog_stats", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString("last_anr_tag", tag);
        editor.apply();
    }

    void saveDnsReportTime(long reportTime) {
        SharedPreferences sp = appContext.getSharedPreferences("applog_stats", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putLong("dns_report_time", reportTime);
        editor.apply();
    }

    void saveMiscLog(String logType, JSONObject payload) {
        try {
            long sessionId = 0;
            if (currentSession != null) {
                sessionId = currentSession.id;
            }
            // The log needs an open session with a stored row id; without one, or when logging is
            // off, it is dropped. Store errors are swallowed too.
            if (!enabled || sessionId <= 0 || StringUtils.isEmpty(logType) || payload == null) {
                return;
            }

            EventStore store = EventStore.getInstance(appContext);
            store.saveMiscLog(sessionId, logType, payload.toString());
        } catch (Exception e) {

        }
    }

    /**
     * Runs on the ActionReaper thread. A payload of the wrong type skips the work, and API_SAMPLE
     * and ON_ENTER_FOREGROUND have no case here, so they are ignored.
     */
    void processAction(ActionItem item) {
        if (!enabled || disabled) {
            return;
        }

        switch (item.type) {
            case ON_ENTER_BACKGROUND:
                handleEnterBackground();
                break;
            case PAGE_START:
                startSession(item.eventTime, false);
                notifyIdle();
                break;

            case PAGE_END:
                if (item.payload instanceof KeyTimestamps) {
                    recordPageEnd((KeyTimestamps) item.payload, item.eventTime);
                }
                notifyIdle();
                break;

            case EVENT:
                if (item.payload instanceof PendingEvent) {
                    handleEvent((PendingEvent) item.payload);
                }
                break;

            case IMAGE_SAMPLE:
                if (item.payload instanceof ImageSample) {
                    addImageSample((ImageSample) item.payload);
                }
                break;

            case CONFIG_UPDATE:
                if (item.payload instanceof JSONObject) {
                    // For CONFIG_UPDATE, eventTime is a flag rather than a time: updateConfig sets
                    // it to 1 for a global update.
                    saveConfig((JSONObject) item.payload, item.eventTime == 1);
                }
                break;

            case UA_UPDATE:
                if (item.payload instanceof String) {
                    saveUserAgent((String) item.payload);
                }
                break;

            case SAVE_ANR_TAG:
                if (item.payload instanceof String) {
                    saveAnrTag((String) item.payload);
                }
                break;

            case SAVE_DNS_REPORT:
                // For SAVE_DNS_REPORT, eventTime carries the report time, and values of 0 or less
                // are ignored.
                if (item.eventTime > 0) {
                    saveDnsReportTime(item.eventTime);
                }
                break;

            case SAVE_MISC_LOG:
                if (!StringUtils.isEmpty(item.logType) && item.payload instanceof JSONObject) {
                    JSONObject payload = (JSONObject) item.payload;
                    saveMiscLog(item.logType, payload);
                }
                break;
        }
    }

    /**
     * Ends the session no matter how long it has been idle. Its queued sends are cancelled, and a
     * SessionUpdate is queued that carries only the previous session; the next page start or event
     * opens a new one.
     */
    public void flushSession() {

        if(currentSession != null) {
            Session previous = currentSession;
            endCurrentSession();

            currentSession = null;
            SessionUpdate item = new SessionUpdate();
            item.previous = previous;
            enqueueEvent(item);
        }
    }

    /**
     * Rotates only a page session whose paused flag is clear and that has been idle for at least
     * sessionTimeout. Example: last active at 0 s, checked at 29 s it is kept, at 31 s it is ended
     * and announced with no successor.
     */
    void rotateSessionIfIdle() {
        if (currentSession == null) {
            return;
        }
        if (currentSession.nonPage) {
            return;
        }

        long now = System.currentTimeMillis();
        if (currentSession.paused || now - currentSession.lastActiveTime < sessionTimeout) {
            return;
        }

        Session previous = currentSession;
        endCurrentSession();

        currentSession = null;
        SessionUpdate item = new SessionUpdate();
        item.previous = previous;
        enqueueEvent(item);
    }

    /**
     * Marks each queued EventQueueEntry of this session as cancelled and removes it from
     * eventQueue. Other entry kinds and other sessions' events stay queued, and the caller must
     * clear currentSession itself.
     */
    void endCurrentSession() {
        if (currentSession == null) {
            return;
        }

        Session session = currentSession;
        EventStore store = EventStore.getInstance(appContext);
        if (session == null) {
            return;
        }

        synchronized (eventQueue) {
            Iterator<QueueEntry> it = eventQueue.iterator();
            while (it.hasNext()) {
                QueueEntry entry = it.next();
                if (!(entry instanceof EventQueueEntry)) {
                    continue;
                }

                EventQueueEntry ent = (EventQueueEntry) entry;
                if (ent.event == null || ent.event.sessionId != session.id) {
                    continue;
                }

                ent.cancelled = true;
                it.remove();
            }
        }
    }

    /**
     * Opens a new session when none exists, when a page session without its paused flag has been
     * idle for 30 s or more, or when a page start meets a non-page session. Example: onPause at 0
     * s, then an event at 40 s opens a new non-page session, while an event at 10 s reuses the
     * page session. A quiet call on a reused session does not touch lastActiveTime.
     */
    void startSession(long now, boolean quiet) {
        EventStore store = EventStore.getInstance(appContext);
        boolean newSession = currentSession == null ||
                (!currentSession.paused && now - currentSession.lastActiveTime >= sessionTimeout) ||
                (currentSession.nonPage && !quiet);

        if (newSession) {
            endCurrentSession();

            long id = 0;
            Session previous = null;
            previous = currentSession;
            Session session = new Session();
            session.sessionId = newRequestId();
            session.startTime = now;
            session.lastActiveTime = session.startTime;
            session.pageCount = 0;
            session.appVersion = "5.8.4";
            session.versionCode = versionCode;
            session.nonPage = quiet;
            if (!quiet) {
                session.paused = true;
            }
            // The session gets a row id only if the store accepts it. When the store returns an id
            // of 0 or less, currentSession stays null, and handleEvent then drops its event.
            id = store.saveSession(session);
            if (id > 0) {
                session.id = id;
                currentSession = session;

                Logger.w("AppOldLog", "start new session " + session.sessionId + "，non_page:" + currentSession.nonPage + ", session_id:" + id);

                SessionObserver observer = sessionObserver;
                if (observer != null) {
                    observer.onSessionStarted(id);
                }
            } else {
                currentSession = null;
            }

            // Queued whenever the session changed. previous is null on the very first start, and
            // current stays unset when the store refused the new row.
            if (previous != null || currentSession != null) {
                SessionUpdate item = new SessionUpdate();
                item.previous = previous;
                if (currentSession != null) {
                    item.current = currentSession;
                }
                enqueueEvent(item);
            }
        } else if (!quiet) {
            // A page start inside the same session sets the paused flag and refreshes
            // lastActiveTime, which keeps rotateSessionIfIdle from ending it while the page is
            // shown.
            currentSession.paused = true;
            currentSession.lastActiveTime = now;
        }
    }

    /**
     * Ignored without a session or for a non-page session. Otherwise it clears the paused flag so
     * the idle timer runs, stores the page end with the session row id, and saves the counters
     * plus up to five samples keyed by the session UUID, which loadSessionStats checks on restore.
     */
    void recordPageEnd(KeyTimestamps pair, long now) {
        if (currentSession == null) {
            Logger.d("AppOldLog", "no session when onPause: " + pair.key);
            return;
        }

        if (currentSession.nonPage) {
            Logger.d("AppOldLog", "non-page session when onPause: " + pair.key);
            return;
        }

        currentSession.paused = false;
        currentSession.lastActiveTime = now;
        pair.lastSeen = currentSession.id;
        EventStore store = EventStore.getInstance(appContext);
        store.recordPageEnd(pair, now);

        try {
            JSONObject stats = new JSONObject();
            int cntSuccess = successCount.get();
            int cntFailure = failureCount.get();
            stats.put("session_id", currentSession.sessionId);
            stats.put("cnt_success", cntSuccess);
            stats.put("cnt_failure", cntFailure);

            // 取出所有的样本记录
            JSONArray samples = new JSONArray();
            Iterator<ImageSample> i = imageSamples.iterator();
            while (i.hasNext()) {
                ImageSample sample = i.next();
                JSONObject item = new JSONObject();
                item.put("url", sample.url);
                item.put("networktype", sample.networkType);
                item.put("time", sample.time);
                item.put("timestamp", sample.timestamp);
                samples.put(item);
            }

            if (samples.length() > 0) {
                stats.put("samples", samples);
            }

            // 存储
            SharedPreferences sp = appContext.getSharedPreferences("applog_stats", Context.MODE_PRIVATE);
            Editor editor = sp.edit();
            editor.putString("stats_value", stats.toString());
            editor.apply();
        } catch (Exception e) {
        }
    }

    /**
     * 20 normally, or 40 while LogReaper reports it is busy.
     */
    int getBatchSize() {
        int count = 1;
        if (logReaper != null && logReaper.isBusy()) {
            count *= 2;
        }

        return 20 * count;
    }

    void handleEvent(PendingEvent event) {
        // Taken before startSession, so the same-session check below can tell whether this event
        // itself opened a new session.
        long sourceSessionId = -1;
        if (currentSession != null) {
            sourceSessionId = currentSession.id;
        }

        startSession(event.timestamp, true); //创建关联的session
        if (currentSession == null) {
            return;
        }

        event.sessionId = currentSession.id;
        // Immediate events skip the store: with no network they are dropped, otherwise they are
        // queued for sending at once.
        if (event.immediate) {
            if (!NetworkUtils.isNetworkAvailable(appContext)) {
                return;
            } //没有网络，丢掉
            {
                EventQueueEntry qe = new EventQueueEntry();
                qe.event = event;
                qe.session = currentSession;
                enqueueEvent(qe);
                return;
            }
        }

        EventStore store = EventStore.getInstance(appContext);
        long id = store.saveEvent(event);
        if (id <= 0) {
            return;
        } else {
            event.id = id;
        }

        if (!NetworkUtils.isNetworkAvailable(appContext)) {
            //没有网络，存下来就OK
            return;
        }

        // Without direct sending, the event stays stored and a flush is requested if it asked for
        // one, or if it joined the existing session and the store can batch the current batch
        // size. notifyIdle then runs in either case.
        boolean sendDirectly = (reportMode == 2 ||
                (reportMode == 0 && NetworkUtils.isWifi(appContext)));
        if (!sendDirectly) {
            if (event.triggerReport || (currentSession != null &&
                    sourceSessionId == currentSession.id &&
                    store.canBatch(getBatchSize()))) {
                Logger.w("AppOldLog", "handleEvent(" + event.tag + "," + event.id + "," + event.sessionId + ")->>if the same session and can do event batch" +
                        "(trigger_report:" + event.triggerReport + "), force switch session to trigger batch=========");
                requestBackgroundFlush();
            }

            notifyIdle();
            return;
        }

        EventQueueEntry qe = new EventQueueEntry();
        qe.event = event;
        qe.session = currentSession;
        enqueueEvent(qe);
    }


    /**
     * Keeps the newest five: adding a sixth removes the oldest first.
     */
    void addImageSample(ImageSample sample) {
        if (imageSamples.size() >= 5) {
            imageSamples.removeFirst();
        }

        imageSamples.add(sample);
    }


    /**
     * The static locale changes at once, but the common info is rebuilt on a pool thread and
     * pushed to LogReaper only if it already exists; otherwise setupLogReaper picks up the new
     * locale when it builds its own.
     */
    public void updateLocaleHeader(Locale locale) {
        AppLog.locale = locale;
        Logger.i("LocaleIssue", "init3 updateHeader " + AppLog.locale.toString());
        ThreadPools.submit(new Runnable() {
            @Override
            public void run() {
                if (logReaper != null) {
                    logReaper.updateCommonInfo(getCommonInfo(appContext));
                }
            }
        });
    }


    public void requestBackgroundFlush() {
        BackgroundFlush entry = new BackgroundFlush();
        enqueueEvent(entry);
    }

    /**
     * Pairs the server time with the local time in seconds, so the two can be compared later.
     * Values of 0 or less are ignored, and the pair is kept but not pushed when LogReaper does not
     * exist yet.
     */
    public void setServerTime(long serverTime) throws JSONException {
        if (serverTime > 0) {
            JSONObject json = new JSONObject();
            json.put("server_time", serverTime);
            json.put("local_time", System.currentTimeMillis() / 1000);
            serverTimeJson = json;
            if (logReaper != null) {
                logReaper.setServerTime(serverTimeJson);
            }
        }
    }

    /**
     * Reads nothing from config beyond its being non-null. It records when and for which
     * versionCode the last config arrived, which requestConfigUpdate and loadPreferences use, and
     * marks the install info as synced.
     */
    public void saveConfig(JSONObject config, boolean globalUpdate) {
        if (config != null) {
            lastConfigTime = System.currentTimeMillis();
            lastConfigVersion = versionCode;
            SharedPreferences sp = appContext.getSharedPreferences("applog_stats", Context.MODE_PRIVATE);
            Editor editor = sp.edit();
            editor.putLong("last_config_time", lastConfigTime);
            editor.putInt("last_config_version", lastConfigVersion);
            editor.apply();
            if (!AppInstallInfo.getInstance(appContext).isSynced()) {
                AppInstallInfo.getInstance(appContext).setSynced(true);
            }
        }

    }

    /**
     * With org.json, putting a null value removes that key, so a null id clears the header entry.
     */
    public void setInstallAndDeviceId(String install_id, String device_id) {
        try {
            headerJson.put("install_id", install_id);
            headerJson.put("device_id", device_id);
        } catch (Exception e) {

        }
    }

    /**
     * Forwarded only once LogReaper exists; earlier calls are lost.
     */
    public void setSessionTime(long time) {
        if (logReaper != null) {
            logReaper.setSessionTime(time);
        }
    }

    public void setReportInterval(int time) {
        if (logReaper != null) {
            logReaper.setReportInterval(time);
        }
    }


    /**
     * Exceptions thrown by the listener are swallowed so they cannot break the caller.
     */
    private void notifyFlushListener() {
        if (flushListener != null) {
            LogFlushListener listener = flushListener.get();
            if (listener != null) {
                try {
                    listener.onFlushRequested();
                } catch (Exception e) {
                }
            }
        }
    }

    private static LogFlushListener statisticsHandler;

    /** Keeps the handler for the life of the process and lets it hear the flush requests. */
    public static void setStatisticsHandler(LogFlushListener handler) {
        statisticsHandler = handler;
        setFlushListener(handler);
    }

    /**
     * Holds the listener weakly, so one set here alone may be collected; null clears it.
     */
    public static void setFlushListener(LogFlushListener listener) {
        if (listener == null) {
            flushListener = null;
        } else {
            flushListener = new WeakReference<>(listener);
        }
    }

    /**
     * Held weakly, like the flush listener; requestConfigUpdate adds the location only while the
     * provider is still reachable.
     */
    public static void setLocationProvider(LocationProvider provider) {
        if (provider == null) {
            locationProvider = null;
        } else {
            locationProvider = new WeakReference<>(provider);
        }
    }

    /**
     * Builds the new map completely before touching the target, so a JSONException partway, such
     * as a value that is not an object, leaves the old configs intact. Only push_to_third_party is
     * read, and it defaults to true.
     */
    void loadEventConfigs(Map<String, EventConfig> eventConfigs, JSONObject eventConfig) throws JSONException {
        if (eventConfigs == null || eventConfig == null) {
            return;
        }
        Map<String, EventConfig> newConfigs = new HashMap<>();
        Iterator<String> it = eventConfig.keys();
        while (it.hasNext()) {
            String key = it.next();
            JSONObject item = eventConfig.getJSONObject(key);
            EventConfig eventItem = new EventConfig();
            eventItem.mPushToThirdParty = item.optBoolean("push_to_third_party", true);

            newConfigs.put(key, eventItem);
        }

        eventConfigs.clear();
        eventConfigs.putAll(newConfigs);
    }

    /**
     * A random UUID that becomes Session.sessionId; the store's row id kept in Session.id is
     * separate from it.
     */
    String newRequestId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Synchronized and run once until resetUdidPrepared clears the flag. udid is the raw
     * ANDROID_ID, while openudid may be a generated replacement; empty values leave the earlier
     * header keys untouched.
     */
    public synchronized void prepareUdids() {
        if (udidPrepared) {
            return;
        }

        String carrierName = null;
        try {
            TelephonyManager manager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            carrierName = manager.getNetworkOperatorName();
        } catch (Exception e) {
        }

        StringBuilder phoneRom = new StringBuilder();
        try {
            // On MIUI the rom string becomes "MIUI-" followed by the incremental build string,
            // otherwise just that string.
            if (AppUtils.isMiui()) {
                phoneRom.append("MIUI-");
            }
            phoneRom.append(Build.VERSION.INCREMENTAL);
        } catch (Throwable e) {
        }

        String udid = getUdid(appContext);
        String openUdid = getOpenUdid(appContext, true);
        String clientUdid = getClientUdid(appContext);

        try {
            if (!StringUtils.isEmpty(udid)) {
                headerJson.put("udid", udid);
            }
            if (!StringUtils.isEmpty(carrierName)) {
                headerJson.put("carrier", carrierName);
            }

            if (!StringUtils.isEmpty(clientUdid)) {
                this.clientUdid = clientUdid;
                headerJson.put("clientudid", clientUdid);
            }

            if (!StringUtils.isEmpty(openUdid)) {
                this.openUdid = openUdid;
                headerJson.put("openudid", openUdid);
            }

            if (phoneRom.length() > 0) {
                AppLog.romVersion = phoneRom.toString();
                headerJson.put("rom", romVersion);
            }
        } catch (JSONException e) {
            Logger.d("AppOldLog", "prepareUDID exception: " + e);
        }

        udidPrepared = true;
    }

    public void resetUdidPrepared() {
        udidPrepared = false;
    }


    /**
     * Turns 64 random bits into a hex string of up to 16 digits and pads short results with
     * leading 'F' up to 13 characters. Example: "3a9f" becomes nine F's followed by "3a9f". Every
     * result therefore passes isValidUdid's length and character rules.
     */
    @SuppressLint("TrulyRandom")
    public static String generateRandomId() {
        SecureRandom rand = new SecureRandom();
        String id = new BigInteger(64, rand).toString(16);

        if (id.charAt(0) == '-') {
            id = id.substring(1);
        }

        int leftPad = 13 - id.length();
        if (leftPad > 0) {
            StringBuilder b = new StringBuilder();
            while (leftPad > 0) {
                b.append('F');
                leftPad--;
            }
            b.append(id);

            id = b.toString();
        }

        return id;
    }

    public static String getUdid(Context context) {
        return AppUtils.getAndroidId(context);
    }

    /**
     * ANDROID_ID is used as is unless it is null, equals the fixed rejected id, or has fewer than
     * 13 characters. Otherwise the id saved in snssdk_openudid is used, or a new random one. With
     * readCache true the external file is tried first and reused if it holds a valid id. The
     * chosen id is saved so later calls return the same value; on any exception the raw
     * ANDROID_ID, possibly null, is returned.
     */
    public static String getOpenUdid(Context context, boolean readCache) {
        String androidId = AppUtils.getAndroidId(context);

        String id = androidId;  //by default

        try {
            boolean invalidAndroidId = false;
            if (androidId != null) {
                if (androidId.equals("9774d56d682e549c")) {
                    invalidAndroidId = true;
                } else if (androidId.length() < 13) {
                    invalidAndroidId = true;
                }
            } else {
                invalidAndroidId = true;
            }

            if (invalidAndroidId) { //Bad Android ID
                final String OPENUDID_CACHE_FILENAME = "openudid.dat";
                final String OPENUDID_CACHE_SP_NAME = "snssdk_openudid";

                SharedPreferences sp = context.getSharedPreferences(OPENUDID_CACHE_SP_NAME, Context.MODE_PRIVATE);
                id = sp.getString("openudid", null);

                if (!isValidUdid(id)) { //plan A failed, check for legacy file / external storage
                    if (readCache) {
                        String newId = generateRandomId();
                        id = readOrWriteUdidFile(OPENUDID_CACHE_FILENAME, newId);
                        if (!isValidUdid(id)) {
                            id = newId;
                        }
                    } else {
                        id = generateRandomId();
                    }

                    Editor sed = sp.edit();
                    sed.putString("openudid", id);
                    sed.apply();
                }
            }

        } catch (Exception e) {
            Logger.d("AppOldLog", "exception when making openudid: " + e);
            id = androidId;
        }

        return id;
    }

    /**
     * Same scheme as getOpenUdid, but always generated and based on a random UUID, whose 36 hex
     * and '-' characters pass isValidUdid. On an exception it returns "", which prepareUdids then
     * skips.
     */
    private static synchronized String getClientUdid(Context context) {
        String id = null;
        try {
            final String OPENUDID_CACHE_FILENAME = "clientudid.dat";
            final String OPENUDID_CACHE_SP_NAME = "snssdk_openudid";

            SharedPreferences sp = context.getSharedPreferences(OPENUDID_CACHE_SP_NAME, Context.MODE_PRIVATE);
            id = sp.getString("clientudid", null);

            if (!isValidUdid(id)) {
                String newId = UUID.randomUUID().toString();
                id = readOrWriteUdidFile(OPENUDID_CACHE_FILENAME, newId);
                if (!isValidUdid(id)) {
                    id = newId;
                }

                Editor sed = sp.edit();
                sed.putString("clientudid", id);
                sed.apply();
            }
        } catch (Exception e) {
            Logger.d("AppOldLog", "exception when making client_udid: " + e);
            id = "";

        }

        return id;
    }

    /**
     * Valid means 13 to 128 characters, all hex digits or '-', and not the fixed rejected id.
     * Example: "FFFFFFFFF3a9f" passes, while a 12-character or underscore-containing id fails.
     */
    private static boolean isValidUdid(String id) {
        if (id == null) {
            return false;
        }

        int length = id.length();
        if (length < 13 || length > 128) {
            return false;
        }

        if (id.equals("9774d56d682e549c")) {
            return false;
        }

        for (int i = 0; i < length; i++) {
            char ch = id.charAt(i);

            if (ch >= 'a' && ch <= 'f') {
                continue;
            }
            if (ch >= 'A' && ch <= 'F') {
                continue;
            }
            if (ch >= '0' && ch <= '9') {
                continue;
            }
            if (ch == '-') {
                continue;
            }

            return false;
        }

        return true;
    }

    /**
     * Returns base unchanged when external storage is not mounted, the directory cannot be made,
     * or any I/O step throws. The file lock keeps concurrent users from interleaving the read and
     * the write.
     */
    private static String readOrWriteUdidFile(final String filename, final String base) {
        String id = base; //by default

        try {
            String state = Environment.getExternalStorageState();
            if (!Environment.MEDIA_MOUNTED.equals(state)) {
                return id;
            }
        } catch (Exception e) {
            return id;
        }

        String path = Environment.getExternalStorageDirectory().getPath() +
                "/Android/data/com.snssdk.api/cache";
        String fullPath = path + "/" + filename;
        RandomAccessFile raFile = null;
        FileLock fileLock = null;

        try {
            File storeDir = new File(path);
            if (!storeDir.exists() && !storeDir.mkdirs()) {
                return id;
            }

            File storeFile = new File(fullPath);
            raFile = new RandomAccessFile(storeFile, "rwd");
            FileChannel channel = raFile.getChannel();
            fileLock = channel.lock();

            String existId = null;
            if (storeFile.isFile()) {
                // The buffer is one byte larger than the longest valid id, so a read that fills
                // all 129 bytes is treated as too long and the file is rewritten.
                byte[] buffer = new byte[129];
                int size = raFile.read(buffer, 0, buffer.length);
                if (size > 0 && size < buffer.length) {
                    existId = new String(buffer, 0, size, "UTF-8");
                }
            }

            if (isValidUdid(existId)) {
                id = existId;
            } else {
                // Invalid or missing content is replaced by base: truncate first, then write, and
                // the "rwd" mode makes the content write synchronous.
                byte[] content = id.getBytes("UTF-8");
                raFile.setLength(0);
                raFile.write(content);
            }

            return id;
        } catch (Exception e) {
            Logger.i("AppOldLog", "load openudid exception " + e);
            return id;
        } finally {
            // The lock is released before the file is closed, and a failure in either step is
            // ignored.
            if (fileLock != null) {
                try {
                    fileLock.release();
                } catch (Exception e1) {
                }
            }

            if (raFile != null) {
                try {
                    raFile.close();
                } catch (Exception e1) {
                }
            }
        }

    }

    /**
     * The saved config time is trusted only when it belongs to the current versionCode, and a time
     * in the future, as after a clock change, is clamped to now. It also restores event configs,
     * the ANR tag, install and device ids, and the event index, then sets openUdid to the raw
     * ANDROID_ID until prepareUdids replaces it.
     */
    public void loadPreferences() {
        try {
            long timestamp = System.currentTimeMillis();
            SharedPreferences prefs = appContext.getSharedPreferences("applog_stats", Context.MODE_PRIVATE);
            lastConfigVersion = prefs.getInt("last_config_version", 0);
            if (lastConfigVersion == versionCode) {
                lastConfigTime = prefs.getLong("last_config_time", 0);
                if (lastConfigTime > timestamp) {
                    lastConfigTime = timestamp;
                }
            }

            try {
                String configObj = prefs.getString("app_event_config_obj", null);
                if (configObj != null) {
                    synchronized (lock) {
                        loadEventConfigs(eventConfigs, new JSONObject(configObj));
                    }
                }
            } catch (Exception e) {
                Logger.d("AppOldLog", "load event_black_list exception: " + e);
            }

            lastAnrTag = prefs.getString("last_anr_tag", null);

            if (!StringUtils.isEmpty(AppLogHelper.getInstallId()))
                headerJson.put("install_id", AppLogHelper.getInstallId());
            if (!StringUtils.isEmpty(AppLogHelper.getDeviceId()))
                headerJson.put("device_id", AppLogHelper.getDeviceId());

            eventIndex = prefs.getLong("log_event_index", 0);
        } catch (Exception e) {
        }

        try {
            String openUdid = AppUtils.getAndroidId(appContext);
            if (!StringUtils.isEmpty(openUdid)) {
                this.openUdid = openUdid;
            }
        } catch (Exception e) {
        }
    }

    /**
     * 载入session相关的统计信息
     *
     * @param session 当前session,如果没有session则传入null
     */
    void loadSessionStats(Session session) {
        Logger.i("AppOldLog", "loadStats");
        try {
            imageSamples.clear();

            SharedPreferences sp = appContext.getSharedPreferences("applog_stats", Context.MODE_PRIVATE);

            boolean saveMac = false;
            String macAddress = sp.getString("mac_addr", null);
            if (StringUtils.isEmpty(macAddress)) {
                // Reconciles the MAC address: if only the current value exists it is saved, if
                // only the saved one exists it is adopted into the header, and if both differ the
                // current one overwrites the saved one.
                if (!StringUtils.isEmpty(this.macAddress)) {
                    saveMac = true;
                }
            } else if (StringUtils.isEmpty(this.macAddress)) {
                this.macAddress = macAddress;
                headerJson.put("mc", this.macAddress);
            } else if (!macAddress.equals(this.macAddress)) {
                saveMac = true;
            }

            if (saveMac) {
                Editor ed = sp.edit();
                ed.putString("mac_addr", this.macAddress);
                ed.apply();
            }


            String ua = sp.getString("user_agent", null);
            // The stored user agent is adopted only when none is set yet, so a value from
            // setUserAgent that was already saved wins.
            if (!StringUtils.isEmpty(ua) && userAgent == null) {
                userAgent = ua;
            }

            if (session == null) {
                return;
            }

            String statsValue = sp.getString("stats_value", null);
            if (StringUtils.isEmpty(statsValue)) {
                return;
            }

            JSONObject jsonobject = new JSONObject(statsValue);
            String sessionIdSaved = jsonobject.optString("session_id", null);
            // Counters and samples are restored only when the saved UUID equals this session's
            // sessionId, so stats from an older session are not merged in.
            if (sessionIdSaved == null || !sessionIdSaved.equals(session.sessionId)) {
                return;
            }

            int successed = jsonobject.optInt("cnt_success", 0);
            int failed = jsonobject.optInt("cnt_failure", 0);
            if (successed > 0) {
                successCount.addAndGet(successed);
            }
            if (failed > 0) {
                failureCount.addAndGet(failed);
            }

            if (!jsonobject.isNull("samples")) {
                JSONArray samples = jsonobject.getJSONArray("samples");
                int count = samples.length();
                if (count > 5) {
                    count = 5;
                }
                for (int i = 0; i < count; i++) {
                    JSONObject sampleObj = samples.getJSONObject(i);
                    String imageUrl = sampleObj.optString("url", null);
                    // A sample missing networktype, time or timestamp throws, and the outer catch
                    // then stops loading the rest of the samples; a sample without a URL is just
                    // skipped.
                    int sampleNetworkType = sampleObj.getInt("networktype");
                    long downloadTime = sampleObj.getLong("time");
                    long timestamp = sampleObj.getLong("timestamp");

                    if (!StringUtils.isEmpty(imageUrl)) {
                        ImageSample sample = new ImageSample(imageUrl, sampleNetworkType, downloadTime, timestamp);
                        imageSamples.add(sample);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Makes a blocking POST. It succeeds only when the response's message is "success", and then
     * hands data, which may be null, to ActionReaper as CONFIG_UPDATE so the save runs on that
     * thread; saveConfig ignores a null data object.
     */
    boolean updateConfig(String body, boolean globalUpdate) {
        boolean success = false;
        try {
            Logger.i("AppOldLog", "app_log_config: " + body);
            String result = RetrofitApiClient.getInstance().post(UrlConfig.appLogConfigPath, body);
            if (result != null && result.length() != 0) {
                Logger.v("AppOldLog", "app_log_config response: " + result);

                JSONObject rawResponse = new JSONObject(result);
                if ("success".equals(rawResponse.optString("message"))) {
                    JSONObject data = rawResponse.optJSONObject("data");
                    ActionItem item = new ActionItem(ActionQueueType.CONFIG_UPDATE);
                    item.payload = data;
                    if (globalUpdate) {
                        item.eventTime = 1;
                    }
                    enqueueAction(item);

                    success = true;
                }
            }
        } catch (Throwable e) {
            Logger.d("AppOldLog", "updateConfig exception: " + e);
        }
        return success;
    }

    /**
     * Returns at once while a request is marked as running, and otherwise does all work on a pool
     * thread.
     */
    public void requestConfigUpdate(final boolean globalUpdate) {
        if (configUpdating) {
            return;
        }
        ThreadPools.submit(new Runnable() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                final long threeMinutes = 180 * 1000;
                final long sixHours = 6 * 3600 * 1000;
                // Retry spacing is three minutes when the saved config belongs to the current
                // versionCode and one minute otherwise.
                long updateInterval = ((lastConfigVersion == versionCode) ? threeMinutes : 60 * 1000);

                // A non-global request needs six hours since the last successful config and the
                // retry spacing since the last request. Example: last success five hours ago
                // returns here, and last success seven hours ago with a request 30 s ago returns
                // at the next check. A global request skips both checks.
                if (!globalUpdate && now - lastConfigTime < sixHours) {
                    return;
                }
                if (!globalUpdate && now - lastConfigRequestTime < updateInterval) {
                    return;
                }

                try {
                    // Offline returns before the request time is recorded, so the next call may
                    // try again at once.
                    if (!NetworkUtils.isNetworkAvailable(appContext)) {
                        return;
                    }

                    lastConfigRequestTime = now;
                    configUpdating = true;

                    JSONObject hdr = new JSONObject(headerJson, headerKeys);
                    hdr.put("gaid", getSessionId());

                    LocationProvider provider = locationProvider != null ? locationProvider.get() : null;
                    if (provider != null) {
                        JSONObject location = provider.getLocation();
                        if (location != null) {
                            hdr.put("location", location);
                        }
                    }

                    String ua = userAgent;
                    if (!StringUtils.isEmpty(ua)) {
                        hdr.put("user_agent", ua);
                    }

                    JSONObject content = new JSONObject();
                    content.put("magic_tag", "ss_app_log");
                    content.put("header", hdr);

                    boolean fingerprintSent = false;
                    if (fingerprintSent) {
                        content.put("fingerprint", null);
                    }

                    try {
                        // Refreshes the install info unless an update is pending, then sends the
                        // cached copy once it is synced and a fresh copy before that.
                        if (AppInstallInfo.enabled) {
                            if (!AppInstallInfo.getInstance(appContext).hasPendingUpdate()) {
                                AppInstallInfo.getInstance(appContext).refreshInfo();
                            }

                            JSONObject info = null;
                            if (AppInstallInfo.getInstance(appContext).isSynced()) {
                                info = AppInstallInfo.getInstance(appContext).getCachedInfo();
                            } else {
                                info = AppInstallInfo.getInstance(appContext).getFreshInfo();
                            }

                            if (info != null) {
                                content.put("app_install_info", info);
                            }
                        }
                    } catch (Exception e) {

                    }

                    final String body = content.toString();

                    updateConfig(body, globalUpdate);
                    configUpdating = false;
                } catch (Exception e) {
                }

            }
        });

    }

    /**
     * Takes the MD5 of the first signing certificate of the app package as sig_hash; any failure
     * is only logged and leaves the key out.
     */
    private void loadSignatureHash() {
        try {
            PackageManager pkgManager = appContext.getPackageManager();
            PackageInfo info = pkgManager.getPackageInfo("com.ss.android.article.topbuzzvideo.general", PackageManager.GET_SIGNATURES);
            if (info != null && info.signatures != null && info.signatures.length >= 1) {
                Signature sig = info.signatures[0];
                if (sig != null) {
                    String sigHash = FileMd5Util.md5(sig.toByteArray());
                    if (sigHash != null) {
                        headerJson.put("sig_hash", sigHash);
                    }
                }
            }
        } catch (Exception e) {
            Logger.d("AppOldLog", "failed to get package sianature: " + e);
        }
    }

    /**
     * Runs on ActionReaper. It completes the header first, then reopens the last stored session
     * and restores its stats before LogReaper is built with the shared eventQueue, the
     * shuttingDown flag, the current observer and that session. Both intervals are set before
     * start. A false result makes ActionReaper stop, leaving queued actions unprocessed.
     */
    private boolean setupLogReaper() {

        Logger.i("AdCenter", "setupLogReaper");

        prepareUdids();
        loadSignatureHash();
        boolean success = false;
        try {
            currentSession = EventStore.getInstance(appContext).loadLastSession(0);
            loadSessionStats(currentSession);
            notifyFlushListener();

            if (currentSession != null) {
                Logger.w("AppOldLog", "start with last session " + currentSession.sessionId);

                // A resumed session is announced to the reader through a SessionStart entry
                // carrying its row id.
                SessionStart start = new SessionStart();
                start.sessionId = currentSession.id;
                enqueueEvent(start);
            }

            JSONObject common = getCommonInfo(appContext);
            logReaper = new LogReaper(appContext, common, eventQueue, shuttingDown, sessionObserver, currentSession);
            logReaper.setSessionTime(AppLogConfigModel.getInstance().batchEventInterval.get());
            logReaper.setReportInterval(AppLogConfigModel.getInstance().sendLaunchTimely.get());
            logReaper.start();
            success = true;
        } catch (Exception e) {
            Logger.d("AppOldLog", "failed to start LogReaper: " + e);
        }

        return success;
    }

    static class ImageSample {
        public final String url;
        public final int networkType;
        public final long time;
        public final long timestamp;

        public ImageSample(String url, int networkType, long time, long stamp) {
            this.url = url;
            this.networkType = networkType;
            this.time = time;
            this.timestamp = stamp;
        }
    }

    /**
     * eventTime is read as a time for page actions, as a flag for CONFIG_UPDATE and as the report
     * time for SAVE_DNS_REPORT; logType is used only by SAVE_MISC_LOG.
     */
    static class ActionItem {
        public final ActionQueueType type;
        public long eventTime;
        public Object payload;
        public String logType;


        public ActionItem(ActionQueueType type) {
            this.type = type;
        }
    }

    /**
     * processAction switches on the constants themselves.
     */
    enum ActionQueueType {
        PAGE_START(0),
        PAGE_END(1),
        EVENT(2),
        IMAGE_SAMPLE(3),
        CONFIG_UPDATE(4),
        API_SAMPLE(5),
        UA_UPDATE(6),
        SAVE_ANR_TAG(7),
        SAVE_DNS_REPORT(8),
        SAVE_MISC_LOG(9),
        ON_ENTER_BACKGROUND(10),
        ON_ENTER_FOREGROUND(11);

        final int nativeInt;

        ActionQueueType(int nativeInt) {
            this.nativeInt = nativeInt;
        }
    }

    public static class SamplingConfig {
        @SerializedName("url_pattern")
        public String mUrlPattern;
        @SerializedName("log_sampling_ratio")
        public double mLogSampleRatio;
        @SerializedName("failure_sampling_ratio")
        public double mFailureSampleRatio;
        @SerializedName("endpoint")
        public String mEndPoint;

    }

    /**
     * loadEventConfigs fills this by hand from "push_to_third_party", keeping the default true
     * when the key is absent.
     */
    public static class EventConfig {
        @SerializedName("push_to_third_party")
        public boolean mPushToThirdParty = true;
    }

    public interface LogFlushListener {
        public void onFlushRequested();
    }

    public interface LocationProvider {
        public JSONObject getLocation();
    }

    /**
     * onSessionStarted receives the new session's store row id from startSession. The observer is
     * also handed to LogReaper once at setup, so a later change reaches only startSession.
     */
    public interface SessionObserver {

        public rx.Observable<JSONArray> fetchSessionSamples(long sessionId);

        public List<ImpressionItem> getImpressions(long sessionId, String type, int size);

        public void onSessionStarted(long sessionId);
    }

    /**
     * Single consumer of actionQueue: it runs processAction for each item and, after a quiet
     * spell, checks whether the session has gone idle.
     */
    private class ActionReaper extends Thread {
        private boolean hasPending = false;

        public ActionReaper() {
            super("ActionReaper");
        }

        @Override
        public void run() {

            // In any other process the thread ends here, so LogReaper is never set up and actions
            // queued in that process are never processed.
            if (!ProcessCheck.isMain()) return;

            if (!setupLogReaper()) {
                Logger.d("AppOldLog", "can not setup LogReaper");
                return;
            }

            // Ends a restored session that was already idle past the timeout before any new action
            // is processed.
            rotateSessionIfIdle();

            while (true) {
                ActionItem item = null;

                synchronized (actionQueue) {
                    if (disabled) {
                        break;
                    }

                    if (actionQueue.isEmpty()) {
                        try {
                            // After processing something it waits at most 30 s, so that a quiet
                            // spell of that length leads to one rotateSessionIfIdle call. With
                            // nothing pending it waits until enqueueAction notifies. Interrupts
                            // are ignored, and the loop checks disabled again.
                            if (hasPending) {
                                actionQueue.wait(30000);
                            } else {
                                actionQueue.wait();
                            }
                        } catch (InterruptedException e) {
                        }

                        if (disabled)
                            break;
                        if (!actionQueue.isEmpty()) {
                            item = actionQueue.poll();
                        }
                    } else {
                        item = actionQueue.poll();
                    }

                }

                if (item != null) {
                    processAction(item);
                    hasPending = true;
                } else {
                    if (hasPending) {
                        hasPending = false;
                        rotateSessionIfIdle();
                    }
                }
            }

            Logger.i("AppOldLog", "ActionReadper quit");
        }
    }


    /** The package the app is built as; the variant checks below read it. */
    static final String APP_PACKAGE = "com.ss.android.article.topbuzzvideo.general";
    private static final String VIDEO_PACKAGE_PREFIX = "com.ss.android.article.topbuzzvideo";
    private static final String PRIVATE_VIDEO_PACKAGE_PREFIX = "com.ss.android.article.topbuzzvideoprivate";
    private static final String GIF_PACKAGE_PREFIX = "com.ss.android.article.topbuzzgif";

    /** The video app (video and follow tabs). */
    public static boolean isPrimaryVideoApp() {
        // True for the current package, which starts with the video prefix but not with the
        // private one.
        return APP_PACKAGE.startsWith(VIDEO_PACKAGE_PREFIX) && !APP_PACKAGE.startsWith(PRIVATE_VIDEO_PACKAGE_PREFIX);
    }

    /** The private-label video app. */
    public static boolean isSecondaryVideoApp() {
        return APP_PACKAGE.startsWith(PRIVATE_VIDEO_PACKAGE_PREFIX);
    }

    public static boolean isPrimaryGifApp() {
        return isGifApp("");
    }

    public static boolean isSecondaryGifApp() {
        return isGifApp("2");
    }

    public static boolean isTertiaryGifApp() {
        return isGifApp("3");
    }

    public static boolean isQuaternaryGifApp() {
        return isGifApp("4");
    }

    /**
     * The text after the gif prefix must equal the number or start with the number and a dot.
     * Example: a suffix "2" matches "2" but not "". With the current APP_PACKAGE every gif check
     * returns false.
     */
    private static boolean isGifApp(String number) {
        if (!APP_PACKAGE.startsWith(GIF_PACKAGE_PREFIX)) {
            return false;
        }
        String rest = APP_PACKAGE.substring(GIF_PACKAGE_PREFIX.length());
        return rest.equals(number) || rest.startsWith(number + ".");
    }

    /** Video apps show no search button unless the server turns it on. */
    public static boolean isSearchHiddenByDefault() {
        return isPrimaryVideoApp() || isSecondaryVideoApp();
    }

    public static boolean isDebugBuild() {
        return false;
    }

    public static boolean isReleaseBuild() {
        return true;
    }

    public static boolean isAnyTestMode() {
        // Both internal and staging checks return false, so this is false as well.
        return (isInternalBuild() || isStagingBuild());
    }

    @Deprecated
    public String getDeprecatedId() {
        return null;
    }

    public static boolean isInternalBuild() {
        return false;
    }

    public static boolean isStagingBuild() {
        return false;
    }

    public static boolean isSandboxEnabled() {
        return false;
    }

    public static boolean isProxyEnabled() {
        return false;
    }

    public static boolean isCrashReportingOff() {
        return false;
    }

    public static boolean isMetricsOff() {
        return false;
    }

    public static boolean isLocalTestChannel() {
        // True only when the static channel is exactly "local_test"; with the starting value "gp"
        // it is false.
        return "local_test".equals(channel);
    }

    public static boolean isLogEnabled() {
        return true;
    }

    public static boolean isLegacyModeOff() {
        return false;
    }

    public static boolean isVerboseLogging() {
        return false;
    }
}
