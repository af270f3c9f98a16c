/*
 * Starts the app in phases. attachBaseContext installs MultiDex below Lollipop, checks
 * compatibility and gives ProcessCheck the process name. onCreate then wraps the base context,
 * stamps the launch time and runs initCommon, initMainProcess and initOtherProcess.
 * initMainProcess works only in the main process and initOtherProcess only outside it.
 * Main-process work is split between the calling thread, pooled tasks, a BootTasks group that
 * onInit waits for, and a delayInit pass posted 7000 ms later. Shared state lives in statics that
 * other classes read directly: the dependency components from initCommon and the feed and video
 * style flags taken from a bit mask.
 */
package com.ss.android.application.app.core;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.appsflyer.AppsFlyerLib;
import com.bytedance.common.antifraud.AntiFraudCallback;
import com.bytedance.common.antifraud.AntiFraudManager;
import com.bytedance.common.utility.DebugUtils;
import com.bytedance.framwork.core.monitor.MonitorReporter;
import com.crashlytics.android.Crashlytics;
import com.jalnelin.account.SyncAdapterUtils;
import com.jalnelin.alarm.clock.AlarmPushConfig;
import com.jalnelin.event.AppActiveEventSender;
import com.jalnelin.job.AlarmJobManager;
import com.jalnelin.job.JobManager;
import com.jalnelin.util.MessageConfig;
import com.htc.blinkfeed.Util;
import com.htc.blinkfeed.plugin.IBlinkFeedProvider;
import com.htc.blinkfeed.provider.BIProvider;
import com.htc.blinkfeed.provider.FilterProvider;
import com.htc.blinkfeed.provider.IdentityProvider;
import com.htc.blinkfeed.provider.SubscribeIntentProvider;
import com.htc.blinkfeed.provider.TimelineProvider;
import com.ss.android.application.app.core.compat.CompatContextWrapper;
import com.ss.android.application.app.core.init.AsyncInitHelper;
import com.ss.android.application.app.core.init.BackgroundInitTask;
import com.ss.android.application.app.core.startup.GlobalFlags;
import com.ss.android.application.app.core.startup.SocialUnbinder;
import com.ss.android.application.app.core.startup.StartupConfig;
import com.ss.android.application.app.config.DisplaySettings;
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.application.app.mainpage.DummyActivity;
import com.ss.android.application.app.notify.util.PushLinkHelper;
import com.ss.android.application.app.notify.strategy.ScreenStateRegistry;
import com.ss.android.application.app.permission.PermissionHelper;
import com.ss.android.application.app.lockscreen.PushManager;
import com.ss.android.application.app.event.active.AppActiveReporter;
import com.ss.android.application.article.category.CategoryManager;
import com.ss.android.application.article.feed.ArticleQueryThread;
import com.ss.android.application.article.video.VideoPlayerManager;
import com.ss.android.application.social.TwitterLoginManager;
import com.ss.android.application.social.phone.PhoneLoginSettings;
import com.ss.android.application.ugc.UgcBootstrap;
import com.ss.android.article.pagenewark.ArticleApplication;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.config.AppSettingsManager;
import com.ss.android.framework.config.InitCallbackHolder;
import com.ss.android.framework.config.ProcessCheck;
import com.ss.android.framework.blinkfeed.BlinkFeedComponent;
import com.ss.android.framework.blinkfeed.DaggerBlinkFeedComponent;
import com.ss.android.framework.thirdparty.CacheComponent;
import com.ss.android.framework.thirdparty.DaggerCacheComponent;
import com.ss.android.framework.thirdparty.monitor.AppyInitializer;
import com.ss.android.framework.location.LocationHelper;
import com.ss.android.framework.applog.AppLogHelper;
import com.ss.android.framework.monitor.AppMonitor;
import com.ss.android.framework.page.AbsApplication;
import com.ss.android.framework.page.BootSpeedLogger;
import com.ss.android.framework.page.ForegroundMonitor;
import com.ss.android.framework.retrofit.BaseApiClient;
import com.ss.android.framework.retrofit.DaggerHttpComponent;
import com.ss.android.framework.retrofit.DaggerNetworkComponent;
import com.ss.android.framework.retrofit.HttpComponent;
import com.ss.android.framework.retrofit.NetModelPrefs;
import com.ss.android.framework.retrofit.NetworkComponent;
import com.ss.android.framework.statistic.AppActiveTracker;
import com.ss.android.framework.statistic.AppLog;
import com.ss.android.framework.statistic.AppLogBridge;
import com.ss.android.framework.statistic.AppLogStatisticsHandler;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.framework.statistic.FacebookEventLogger;
import com.ss.android.framework.statistic.StatisticManager;
import com.ss.android.framework.statistic.event.AbsTaggedEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.NamedTaggedEvent;
import com.ss.android.framework.usage.CacheCleanService;
import com.ss.android.articlecache.ArticleJsManager;
import com.ss.android.media.MediaPaths;
import com.ss.android.message.MessageInitializer;
import com.ss.android.network.WebViewCookieHandler;
import com.ss.android.network.threadpool.ThreadPools;
import com.ss.android.pushmanager.PushAppInfo;
import com.ss.android.pushmanager.PushConstants;
import com.ss.android.pushmanager.client.MessageAppManager;
import com.ss.android.uilib.toast.ToastUtils;
import com.ss.android.utils.app.AppUtils;
import com.ss.android.utils.async.AsyncTaskRunner;
import com.ss.android.utils.kit.Logger;
import com.topbuzz.account.phone.login.PhoneLoginInitializer;
import com.ralvotix.proxyserver.ProxyServer;
import com.ralvotix.proxyserver.cache.ProxyCacheHelper;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;
import io.fabric.sdk.android.services.concurrency.PriorityThreadPoolExecutor;

import java.io.File;
import java.net.CookieHandler;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 描述: 全局application
 *
 */
public abstract class BaseApplication extends AbsApplication
        implements IBlinkFeedProvider, InitCallbackHolder.InitListener {
    private static final String TAG = BaseApplication.class.getSimpleName();



    public static boolean debugFlag = false;
    /**
     * Set by the boot task in initMainProcess to whether the feed image position setting equals 1.
     * The value comes from StartupConfig when it is loaded and from AppCore otherwise, and stays
     * false until that task runs.
     */
    public static boolean isTTNetEnabled;


    /**
     * Set by the same boot task from the v410 video channel type, read from StartupConfig or
     * AppCore like the other startup flags.
     */
    public static boolean isFirstLaunch;
    /**
     * Each doubleVideoStyleBit field holds one bit of the double-video style mask; for a mask of
     * 10 (binary 01010) only Bit2 and Bit8 are true. The last two fields are copied from the
     * ending-view and v460 loading settings. All are written only by the boot task in
     * initMainProcess, so they stay false in other processes and until that task ends.
     */
    public static boolean doubleVideoStyleBit1, doubleVideoStyleBit4, doubleVideoStyleBit2, doubleVideoStyleBit16, doubleVideoStyleBit8, videoEndingViewStyle, videoLoadingV460Style;
    /**
     * What the cards show, by the same bits: 1 the view count, 2 the video title, 4 the author,
     * 8 the center play icon, 16 the small play icon.
     */
    public static boolean showViewCount, showVideoTitle, showAuthor, showCenterPlayIcon, showPlayIcon;
    /**
     * Follow videoEndingViewStyle (an ending view instead of a loop, with the share layout) and
     * videoLoadingV460Style (the delayed v460 loading layout instead of the spinner).
     */
    public static boolean featureFlagO, shareLayoutOnComplete, featureFlagP, useLoadingLayout, sHideVideoLoading;
    /** Lite mode turns feed previews off. */
    public static boolean sLiteMode;

    /**
     * Wall-clock time taken at the start of onCreate. It seeds the monitor times, starts the
     * application_init duration and is passed to AppActiveEventSender in delayInit.
     */
    private long launchTime;

    /**
     * Null in any process other than the main one, and until the first pooled task in
     * initMainProcess installs LeakCanary; readers must allow for null, as onPageDestroyed does.
     */
    protected com.squareup.leakcanary.RefWatcher refWatcher;

    /**
     * Set in onCreate to a CompatContextWrapper over the base context; getSharedPreferences routes
     * through it once it is non-null.
     */
    protected Context appContext;

    /**
     * Created in initCommon, which runs in every process, and null before onCreate reaches that
     * point.
     */
    public static NetworkComponent networkComponent;
    /** The same component as networkComponent, under the name the api clients use. */
    public static NetworkComponent retrofitConfigO;
    /**
     * Also created in initCommon, where its api client is initialized only when the net SDK type
     * is 1.
     */
    public static HttpComponent httpComponent;
    /**
     * Supplies the reporter initialized in initCommon and the monitor initialized in
     * initMainProcess.
     */
    public static CacheComponent settingsProvider;
    /**
     * Backs the six IBlinkFeedProvider methods at the end of the class, so those need initCommon
     * to have run.
     */
    public static BlinkFeedComponent blinkFeedProxy;

    /**
     * Passed to StatisticManager.reportUmengEvent in initCommon.
     */
    protected String channel = "gp";
    protected String deviceIdOverride = null;
    /**
     * Cache for getImei: null means not yet looked up, and an empty string means the lookup
     * returned null.
     */
    protected String deviceId = null;
    /**
     * Read and set inside the runnable that delayInit posts, so only the first such runnable does
     * the deferred work and later ones return at once.
     */
    private boolean delayedInitDone = false;

    /**
     * Runs before onCreate. super must come first so the context exists when MultiDex.install uses
     * it; MultiDex is only needed below Lollipop, where the platform itself loads just the primary
     * dex file.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // multidex
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            MultiDex.install(this);
        }

        ApkCompatChecker.checkCompatibility(base);

        // Gives ProcessCheck the current process name here, before onCreate asks isMain and
        // delayInit asks isPush.
        ProcessCheck.init(AppUtils.getProcessName(this));
        AppyInitializer.init(this);
    }

    /**
     * Runs once in every process of the app, and each process gets its own copy of the statics.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Wrapped here rather than in attachBaseContext, so preference lookups made before this
        // line fall back to the default implementation.
        appContext = new CompatContextWrapper(getBaseContext());

        // The same instant is used as resume, end and pause time, so monitor intervals measured
        // before any activity starts begin at launch.
        launchTime = System.currentTimeMillis();
        AppMonitor.getInstance().setResumeTime(launchTime);
        AppMonitor.getInstance().setEndTime(launchTime);
        AppMonitor.getInstance().setPauseTime(launchTime);

        UgcBootstrap.init();

        // Order matters: initCommon creates the static components that initMainProcess uses, for
        // example settingsProvider for the monitor.
        initCommon();
        initMainProcess();
        initOtherProcess();

        // Measures from launchTime to now. In the main process this covers only the synchronous
        // part, because the pooled tasks run on other threads.
        AppMonitor.getInstance().reportDuration("application_init", launchTime, 5000.0f);

        Logger.d("SsBlinkFeed", "BaseApplication onCreate");
    }

    /**
     * Once appContext is set, every preference file is opened through the CompatContextWrapper;
     * calls made earlier use the standard implementation.
     */
    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        if (appContext != null) {
            return appContext.getSharedPreferences(name, mode);
        }
        return super.getSharedPreferences(name, mode);
    }

    /**
     * Assigned in the constructor, so getInstance already works inside attachBaseContext. Because
     * the field is static, it refers to the most recently constructed application.
     */
    protected static BaseApplication instance;

    public BaseApplication() {
        instance = this;
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    /**
     * Runs in every process. initDebugFlag comes first so that anything logged afterwards already
     * uses the raised level when the flag file exists.
     */
    private void initCommon() {

        initDebugFlag();
        GsonInitializer.warmUp();

        AsyncTaskRunner.init(this);

        ToastUtils.init(this);

        // Both statics point at one NetworkComponent instance, so code that uses either name
        // shares the same graph.
        networkComponent = DaggerNetworkComponent.create();
        retrofitConfigO = networkComponent;
        httpComponent = DaggerHttpComponent.create();

        settingsProvider = DaggerCacheComponent.create();
        blinkFeedProxy = DaggerBlinkFeedComponent.create();

        new AppStartHelper().init(this);

        // Push manager setup runs in every process, push processes included, and catches its own
        // failures.
        initPushManager();

        BaseApiClient.init(this);

        StatisticManager.reportUmengEvent(channel);

        // Forwards page enter and leave to StatisticManager, keyed by the class name that
        // ForegroundMonitor reports.
        ForegroundMonitor.getInstance().addListener(new ForegroundMonitor.ForegroundListener() {
            @Override
            public void onForeground(String clsName) {
                StatisticManager.onEnterPage(BaseApplication.this, clsName);
            }

            @Override
            public void onBackground(String clsName) {
                StatisticManager.onLeavePage(BaseApplication.this, clsName);
            }
        });

        // Whenever the tracker reports the app as active, it runs initAppsFlyer. DummyActivity is
        // ignored, so showing only that activity does not count as activation.
        AppActiveTracker.getInstance().setCallback(new AppActiveTracker.Callback() {
            @Override
            public void onActive(Activity activity) {
                initAppsFlyer();
            }

            @Override
            public boolean isIgnored(Activity activity) {
                // A null activity, or an activity of any other class, is not ignored.
                if (activity != null && activity instanceof DummyActivity) {
                    return true;
                }
                return false;
            }
        });

        // Net SDK type 1 initializes the http component's api client with the application. Type 0
        // is handled by initCookieHandler in the main process, and other values get neither.
        if (NetModelPrefs.getNetSdkType() == 1) {
            Logger.d(TAG, "init TTNet");
            httpComponent.getApiClient().initialize(getInstance());
        } else {
            Logger.d(TAG, "init not TTNet");
        }
        settingsProvider.getReporter().init(this);
    }


    /**
     * Called from the AppActiveTracker callback. It configures the tracking SDK, adds the IMEI and
     * Android ID on KitKat and later, and starts tracking. It then sends an App Active event
     * carrying the default locale's language and country, for example en and US, and finally
     * reports activity through AppActiveReporter.
     */
    private void initAppsFlyer() {
        boolean AppsFlyerDebug = true;
        AppsFlyerLib.getInstance().setDebugLog(AppsFlyerDebug);
        AppsFlyerLib.getInstance().setCollectIMEI(true);
        AppsFlyerLib.getInstance().enableUninstallTracking(this, getString(R.string.gcm_defaultSenderId));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // getImei caches its result and returns an empty string rather than null when no IMEI
            // is available.
            String imei = getImei();
            AppsFlyerLib.getInstance().setImeiData(imei);
            String androidId = AppLog.getAndroidId(this, true);
            AppsFlyerLib.getInstance().setAndroidIdData(androidId);
            Logger.d(TAG, "androidID: " + androidId + " imei: " + imei);
        }
        AppsFlyerLib.getInstance().startTracking(this, "YOUR_APPSFLYER_DEV_KEY");

        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("Language",Locale.getDefault().getLanguage());
        eventValue.put("Region", Locale.getDefault().getCountry());
        AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "App Active", eventValue);
        Logger.d("AppsFlyer", "Send AppsFlyer App Active");
        AppActiveReporter.reportActive(this);
    }

    /**
     * Registers the directories CacheCleanService must keep: the proxy cache, the splash and
     * metab-cache web directories, the WebView folder under the cache dir and the UGC video
     * directory. Called at the end of delayInit.
     */
    private void addCacheKeepPaths() {
        // 添加代理缓存目录
        CacheCleanService.addKeepPath(ProxyCacheHelper.getCacheDir(this).getPath());
        CacheCleanService.addKeepPath(WebViewHelper.getSplashCacheDir(this).getPath());
        CacheCleanService.addKeepPath(WebViewHelper.getCacheSubDir(this, "metab-cache").getPath());
        CacheCleanService.addKeepPath(getCacheDir() + "/WebView");
        //SS Video 视频缓存目录
        if (!TextUtils.isEmpty(MediaPaths.ugcVideoDir)) {
            CacheCleanService.addKeepPath(MediaPaths.ugcVideoDir);
        }
    }

    /**
     * Acts only for net SDK type 0. It enables WebView cookies and installs a WebViewCookieHandler
     * over the WebView CookieManager as the default java.net CookieHandler, so URL connections and
     * WebViews share one cookie store. Any Throwable, such as a missing WebView, is swallowed and
     * startup continues.
     */
    void initCookieHandler() {
        if (NetModelPrefs.getNetSdkType() == 0) {
            try {
                CookieManager cm = CookieManager.getInstance();
                cm.setAcceptCookie(true);
                CookieHandler.setDefault(new WebViewCookieHandler(cm));
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Returns null outside the main process and until the pooled startup task has installed
     * LeakCanary.
     */
    public static com.squareup.leakcanary.RefWatcher getRefWatcher() {
        return getInstance().refWatcher;
    }

    /**
     * Main-process startup only, split four ways. Some steps run on the calling thread, two tasks
     * are submitted to ThreadPools, a BootTasks group can be awaited by onInit, and a final pass
     * is posted for 7000 ms later.
     */
    private void initMainProcess() {
        if (!ProcessCheck.isMain()) {
            return;
        }
        //初始化应用
        CookieSyncManager.createInstance(getInstance());
        // The cookie handler is set here on KitKat and earlier, and in the pooled task on later
        // versions. The two conditions are complementary, so each device runs it once.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            initCookieHandler();
        }

        settingsProvider.getMonitor().init(this);
        PermissionHelper.application = this;

        TwitterLoginManager.getInstance();
        ArticleQueryThread.prefetchDefaultList(this);
        // Tasks are added below and the group is started afterwards. The two ThreadPools
        // submissions in between are not part of it, so onInit's wait does not cover them.
        BootTasks initTask = new BootTasks();

        ThreadPools.submit(new BackgroundInitTask());

        ThreadPools.submit(new Runnable() {
            @Override
            public void run() {
                AsyncInitHelper.init();
                FacebookEventLogger.init(ArticleApplication.getInstance());

                // AppLog, AppLogHelper and StatisticManager are initialized here only when
                // StartupConfig is already loaded, and GlobalFlags.enabled is set true only on
                // this path.
                if (StartupConfig.getInstance().isLoaded()) {
                    AppLog.initialize(BaseApplication.this);
                    AppLog.applyEventConfig(AppCore.getInstance().getAppLogConfig(), false);
                    AppLogHelper.init(BaseApplication.this);
                    StatisticManager.init(BaseApplication.this);
                    GlobalFlags.enabled = true;
                }
                CategoryManager.getInstance(BaseApplication.this);
                AppCore.getInstance();
                SocialUnbinder.unbindSocial();

                AppCore.getInstance().localSettings.preInit();
                // Installing LeakCanary here sets refWatcher, which stays null until this line
                // runs.
                refWatcher = com.squareup.leakcanary.LeakCanary.install(BaseApplication.this);

                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
                    initCookieHandler();
                }

                // Sets up crash reporting through Fabric with the Crashlytics kit; its debuggable
                // setting follows Logger.isDebug().
                Fabric.with(new Fabric.Builder(BaseApplication.this).kits(new Kit[]{new Crashlytics()}).threadPoolExecutor(PriorityThreadPoolExecutor.create(0, 2)).debuggable(Logger.isDebug()).build());

                DisplaySettings.getInstance().preInit();

                //上报did
                if (!TextUtils.isEmpty(AppLogHelper.getDeviceId())) {
                    Crashlytics.setString("DID", AppLogHelper.getDeviceId());
                }

            }
        });

        // Initializes the account manager and AppCore, then derives the feed and video style
        // statics. The values come from AppCore when StartupConfig is not loaded and from
        // StartupConfig fields otherwise.
        initTask.addTask(new Runnable() {
            @Override
            public void run() {
                SocialAccountManager.getInstance();
                AppCore.getInstance().tryInit(BaseApplication.this);

                int mask;
                if (!StartupConfig.getInstance().isLoaded()) {
                    AppCore core = AppCore.getInstance();

                    isFirstLaunch = core.isVideoChannelV410Type();
                    mask = core.getDoubleVideoStyle();
                    isTTNetEnabled = AppCore.getInstance().getUiStyleFeedImagePosition() == 1;
                    videoEndingViewStyle = AppCore.getInstance().isVideoEndingViewStyle();
                    videoLoadingV460Style = AppCore.getInstance().isVideoLoading460();
                } else {
                    StartupConfig cfg = StartupConfig.getInstance();
                    isFirstLaunch = cfg.videoChannelV410Type;
                    mask = cfg.doubleVideoV410Style;
                    isTTNetEnabled = cfg.uiStyleFeedImagePosition == 1;
                    videoEndingViewStyle = cfg.videoEndingViewStyle;
                    videoLoadingV460Style = cfg.videoLoadingV460Style;
                }

                // Each flag tests one bit of the mask. For example, a mask of 5 (binary 00101)
                // sets Bit1 and Bit4, so showViewCount and showAuthor become true and the other
                // three false; a mask of 0 turns all five off.
                doubleVideoStyleBit2 = (mask & 2) > 0;
                doubleVideoStyleBit8 = (mask & 8) > 0;
                doubleVideoStyleBit1 = (mask & 1) > 0;
                doubleVideoStyleBit4 = (mask & 4) > 0;
                doubleVideoStyleBit16 = (mask & 16) > 0;
                showViewCount = doubleVideoStyleBit1;
                showVideoTitle = doubleVideoStyleBit2;
                showAuthor = doubleVideoStyleBit4;
                showCenterPlayIcon = doubleVideoStyleBit8;
                showPlayIcon = doubleVideoStyleBit16;
                // The chained assignment gives both fields the value of videoEndingViewStyle; the
                // next line does the same for the three loading fields with videoLoadingV460Style.
                featureFlagO = shareLayoutOnComplete = videoEndingViewStyle;
                featureFlagP = useLoadingLayout = sHideVideoLoading = videoLoadingV460Style;
            }
        });

        // pendingInit is set before this object registers as the InitCallbackHolder listener
        // below, so an onInit delivered through that listener finds the group to wait on.
        initTask.start();
        pendingInit = initTask;

        // Foreground changes are posted to the ThreadPools handler rather than applied on the
        // caller's thread, so MonitorReporter receives them in posting order.
        ForegroundMonitor.getInstance().addListener(new ForegroundMonitor.ForegroundListener() {
            @Override
            public void onForeground(String clsName) {
                ThreadPools.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        MonitorReporter.setForeground(true);
                    }
                });
            }

            @Override
            public void onBackground(String clsName) {
                ThreadPools.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        MonitorReporter.setForeground(false);
                    }
                });
            }
        });

        com.ss.android.application.article.subscribe.SubscribeManager.init(this);
        InitCallbackHolder.setInitListener(this);
        AppLog.setSessionObserver(new AppLogBridge());

        AppLog.setStatisticsHandler(new AppLogStatisticsHandler());

        AppLog.setLocationProvider(LocationHelper.getInstance(this));

        // delayInit is also public. The delayedInitDone flag makes this timed call do nothing if
        // the deferred work already ran.
        ThreadPools.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                delayInit();
            }
        }, 7000);
        // Anti-fraud events are forwarded as NamedTaggedEvent objects named after the service,
        // with the supplied JSON merged in, and reported through EventReporter.
        AntiFraudManager.setCallback(new AntiFraudCallback() {
            @Override
            public void onEvent(String service, JSONObject object) {
                AbsTaggedEvent event = new NamedTaggedEvent(service);
                event.combineJsonObjectV3(object);
                EventReporter.report(BaseApplication.getInstance(), event);
            }

            @Override
            public String getChannel() {
                return "gp";
            }

            @Override
            public int getAppId() {
                return 1193;
            }

            // The version name is looked up through AppUtils on each call rather than fixed.
            @Override
            public String getVersionName() {
                return AppUtils.getVersionName(BaseApplication.this);
            }
        });
        PhoneLoginInitializer.init(PhoneLoginSettings.getInstance(this));
    }


    /**
     * Posts the deferred startup to the ThreadPools handler. The body runs only for the first
     * posted runnable. In a push process that runnable only sets the flag and does nothing else.
     */
    public void delayInit() {
        ThreadPools.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!delayedInitDone) {
                    delayedInitDone = true;
                    boolean isPush = ProcessCheck.isPush();
                    if (!isPush) {

                        // From this point on, cache-clean jobs are scheduled each time the app
                        // comes to the foreground and cancelled when it goes to the background.
                        ForegroundMonitor.getInstance().addListener(new ForegroundMonitor.ForegroundListener() {
                            @Override
                            public void onForeground(String s) {
                                ThreadPools.getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        JobManager.getInstance(BaseApplication.this).scheduleCleanCacheJob();
                                        JobManager.getInstance(BaseApplication.this).scheduleIdleCleanCacheJob();
                                    }
                                });
                            }

                            @Override
                            public void onBackground(String s) {
                                ThreadPools.getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        JobManager.getInstance(BaseApplication.this).cancelCleanCacheJob();
                                        JobManager.getInstance(BaseApplication.this).cancelIdleCleanCacheJob();
                                    }
                                });
                            }
                        });

                        BaseApplication context = BaseApplication.this;

                        AppCore core = AppCore.getInstance();
                        // The steps below run in order inside the posted runnable: push, the
                        // app-active event stamped with launchTime, job scheduling, settings
                        // refresh, sync, push settings, scripts and screen state.
                        PushManager.initPush(context);
                        AppActiveEventSender.markAppLaunchTime(launchTime);
                        String source = "From App Launch";
                        AppActiveEventSender.sendAppActiveEvent(context, source);
                        JobManager.getInstance(context).scheduleJobs();
                        AlarmJobManager.getInstance().scheduleJobs();
                        // The fetched settings are kept by the store, and AppCore reads them from there.
                        AppSettingsManager.getInstance(context).refresh(false);
                        SyncAdapterUtils.initSyncWakeJob(context);
                        initPushSettings(context);
                        ArticleJsManager.getInstance().prepare(BaseApplication.this);
                        ScreenStateRegistry.getInstance().start();
                        // Proxy server setup and release run on the thread pool instead of inside
                        // the posted runnable.
                        ThreadPools.submit(new Runnable() {
                            @Override
                            public void run() {
                                VideoPlayerManager.initProxyServer();
                                ProxyServer.release();
                            }
                        });
                        AlarmPushConfig.getInstance().uploadAlarmTriggerTime(BaseApplication.this);
                        addCacheKeepPaths();
                    }
                }
            }
        });
    }

    /**
     * Registers the notify manager and configures channels. It then hands MessageAppManager a
     * PushAppInfo that returns this application as context and fixed app, channel and version
     * values. Any Throwable is logged through CrashReporter and startup continues.
     */
    private void initPushManager() {
        try {
            PushConstants.setNotifyManager(com.ss.android.application.app.notify.PushNotifyManager.getInstance());
            MessageConfig.getInst().configChannels();
            MessageAppManager.inst().initOnApplication(this, new PushAppInfo() {
                @Override
                public Context getContext() {
                    return BaseApplication.this;
                }

                @Override
                public String getAppName() {
                    return "BuzzVideo";
                }

                @Override
                public int getAid() {
                    return 1193;
                }

                @Override
                public String getChannel() {
                    return "gp";
                }

                @Override
                public String getVersion() {
                    return "5.8.4";
                }

                @Override
                public int getVersionCode() {
                    return 584;
                }
            });
        } catch (Throwable t) {
            CrashReporter.logException(t);
        }
    }

    /**
     * Called from delayInit. Like initPushManager, it logs any Throwable through CrashReporter
     * instead of letting it stop the deferred startup.
     */
    private void initPushSettings(Context context) {
        try {
            MessageConfig.getInst().configSetting();
            MessageInitializer.init(BaseApplication.this);
            PushLinkHelper.syncNotifyState(context);
        } catch (Throwable t) {
            CrashReporter.logException(t);
        }
    }


    /**
     * Non-main processes get crash reporting set up on a pool thread, and the push service process
     * also gets the deferrable part of message setup. The main process does nothing here.
     */
    private void initOtherProcess() {
        if (!ProcessCheck.isMain()) {
            ThreadPools.submit(new Runnable() {
                @Override
                public void run() {
                    Fabric.with(new Fabric.Builder(BaseApplication.this).kits(new Kit[]{new Crashlytics()}).threadPoolExecutor(PriorityThreadPoolExecutor.create(0, 2)).debuggable(Logger.isDebug()).build());
                }
            });

            if (ProcessCheck.isPushServiceProcess()) {
                ThreadPools.submit(new Runnable() {
                    @Override
                    public void run() {
                        MessageAppManager.inst().initOnApplicationCanDelay(getApplicationContext());
                        Logger.d(TAG, "initOnApplicationCanDelay Process ");
                    }
                });
            }
            return;
        }
    }

    /**
     * Only the presence of the file matters; its contents are not read. Any exception while
     * resolving the path leaves logging unchanged, and this method only ever raises the level.
     */
    private void initDebugFlag() {
        boolean isDebug = false;
        try {
            // verbose logging is switched on by a debug.flag file in the app's external cache directory
            String path = Environment.getExternalStorageDirectory().getPath() +
                    "/Android/data/com.ss.android.article.topbuzzvideo.general/cache/";
            File configFile = new File(path + "debug.flag");
            isDebug = configFile.exists();
        } catch (Exception e) {
        }
        if (isDebug) {
            Logger.setLogLevel(Log.VERBOSE);
            Util.DebugLoger.setDebug(true);
            DebugUtils.setLogLevel(Log.VERBOSE);
        }
    }

    /**
     * Waits once for the boot task group, records a boot stage and clears pendingInit. Later calls
     * therefore skip the wait and go straight to AppCore.tryInit with the given context.
     */
    @Override
    public void onInit(Context context) {
        if (Logger.isDebug()) {
            Logger.d("Non-MessageProcess", "AppData.inst().tryInit");
        }
        if (pendingInit != null) {
            pendingInit.awaitAll();
            BootSpeedLogger.markBootStage("BaseApp.tryWaitInit");
            pendingInit = null;
        }

        AppCore.getInstance().tryInit(context);
    }

    /**
     * Null outside the main process, before initMainProcess starts the group, and after the first
     * onInit.
     */
    public BootTasks pendingInit = null;
    /**
     * Created along with the application object, so it is bound to the Looper of the thread that
     * constructs the application.
     */
    protected final Handler handler = new Handler();

    public String getChannel() {
        return "gp";
    }

    /** A page that is gone is handed to the leak watcher, when one runs. */
    public void onPageDestroyed(Object page) {
        if (refWatcher != null && page != null) {
            refWatcher.watch(page);
        }
    }

    /**
     * Looks up the IMEI through AppLog on the first call and caches it. A null result is stored as
     * an empty string, so the method never returns null and does not retry the lookup.
     */
    public String getImei() {
        if (deviceId == null) {
            deviceId = AppLog.getImei(this);
            if (deviceId == null) {
                deviceId = "";
            }
        }
        return deviceId;
    }


    /**
     * Memory callbacks are forwarded to ImageLoader: trimming passes the level through, while low
     * memory calls clearMemory.
     */
    @Override
    public void onTrimMemory(int inLevel) {
        super.onTrimMemory(inLevel);
        ImageLoader.trimMemory(this, inLevel);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        ImageLoader.clearMemory(this);
    }

    /**
     * Each of the six IBlinkFeedProvider methods here delegates to blinkFeedProxy, so none of them
     * works before initCommon has created it.
     */
    @Override
    public BIProvider biProvider() {
        return blinkFeedProxy.biProvider();
    }

    @Override
    public FilterProvider filterProvider() {
        return blinkFeedProxy.filterProvider();
    }

    @Override
    public IdentityProvider identityProvider() {
        return blinkFeedProxy.identityProvider();
    }

    @Override
    public SubscribeIntentProvider subscribeIntentProvider() {
        return blinkFeedProxy.subscribeIntentProvider();
    }

    @Override
    public TimelineProvider timelineProvider() {
        return blinkFeedProxy.timelineProvider();
    }

    @Override
    public Account account() {
        return blinkFeedProxy.account();
    }
}
