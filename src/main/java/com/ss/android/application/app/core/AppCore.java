/*
 * Holds the process-wide app state behind one lazily created instance. tryInit fills it once from
 * the values saved by StartupConfig and HomeInitConfig, then lays the server settings read through
 * AppSettingsManager on top. After that, most getters read either the typed RemoteConfig parsed
 * from that JSON or the raw JSON with a built-in default. Local flags, drafts and counters live in
 * the app_setting and article_local preferences, while feed states, refresh tips and refresh times
 * sit in in-memory maps keyed by list type and category. Listener lists hold weak references, and
 * article updates and push message records are handed to a main-thread handler. Until tryInit or
 * loadConfig has run, the settings getters return only their defaults.
 */
package com.ss.android.application.app.core;

import com.ss.android.application.app.event2.CategoryHolder;
import com.ss.android.application.app.mainpage.TabIndexMapper;
import com.ss.android.application.article.ad.manager.AdManager;
import com.ss.android.application.article.category.CategoryTipRequest;
import com.ss.android.application.article.feed.ArticleQueryThread;
import com.ss.android.network.threadpool.BackgroundTask;
import org.greenrobot.eventbus.EventBus;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jalnelin.setting.PushSettingHelper;
import com.jalnelin.token.SendGCMTokenThread;

import com.google.gson.Gson;
import com.ss.android.application.app.alert.AlertManager;
import com.ss.android.application.app.batchaction.ActionRecord;
import com.ss.android.application.app.batchaction.ItemAction;
import com.ss.android.application.app.browser.BrowserFragment2;
import com.ss.android.application.app.config.AppLocalSettingModel;
import com.ss.android.application.app.config.DisplaySettings;
import com.ss.android.application.app.config.LocaleModel;
import com.ss.android.application.app.core.config.FeedFontConfig;
import com.ss.android.application.app.core.config.FeedbackSyncState;
import com.ss.android.application.app.core.config.NatantShareConfig;
import com.ss.android.application.app.core.config.NewLikedCounter;
import com.ss.android.application.app.core.config.NewSavedCounter;
import com.ss.android.application.app.core.config.NotificationSyncState;
import com.ss.android.application.app.core.config.Refreshable;
import com.ss.android.application.app.core.config.ToolbarShareConfig;
import com.ss.android.application.app.core.notification.NotificationSettings;
import com.ss.android.application.app.core.startup.HomeInitConfig;
import com.ss.android.application.app.core.tip.RefreshTipInfo;
import com.ss.android.application.app.core.startup.StartupConfig;
import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.app.mainpage.MainPageCallbacks;
import com.ss.android.application.app.message.AppLogConfigEvent;
import com.ss.android.application.app.mine.tpoints.models.TPointPrefs;
import com.ss.android.application.app.schema.CampaignInfo;
import com.ss.android.application.app.schema.SchemaHandler;
import com.ss.android.application.app.schema.SchemeRouter;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.article.SpipeItem;
import com.ss.android.application.article.dislike.DislikeConfig;
import com.ss.android.application.article.feed.FeedState;
import com.ss.android.application.article.feed.LastReadDataManager;
import com.ss.android.application.article.report.ReportReason;
import com.ss.android.application.social.AccountFragment;
import com.ss.android.application.social.StatusListener;
import com.ss.android.framework.config.AppSettingsManager;
import com.ss.android.framework.hybird.JsBridge;
import com.ss.android.framework.hybird.TTAndroidObject;
import com.ss.android.framework.impression.ImpressionItem;
import com.ss.android.framework.impression.ImpressionListener;
import com.ss.android.framework.impression.ImpressionManager;
import com.ss.android.framework.page.slideback.ActivityStack;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.framework.statistic.event.ObservableEvent;
import com.ss.android.utils.kit.MessageRecords;
import com.ss.android.wenda.utils.WendaSettings;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Observable;
import rx.Subscriber;

/**
 * The app's central state: the settings the server sends (kept as JSON by AppSettingsManager's
 * store and read through typed getters with defaults), the local flags and drafts, the
 * counters and badges, cached feed states, and the listeners that follow articles, commands and
 * status changes. One instance per process.
 */
public class AppCore implements ImpressionListener {
    /**
     * Name of the preferences file behind prefs(), which holds the launch count, drafts, locale,
     * message records and other local values; the counters and badges use article_local instead.
     */
    private static final String PREFS = "app_setting";

    /**
     * Volatile so that the double-checked creation in getInstance hands other threads a fully
     * built instance.
     */
    private static volatile AppCore instance;

    /**
     * Creates the instance on first use under the class lock, and checks again inside the lock so
     * two racing threads still build only one; once it exists, the lock is skipped.
     */
    public static AppCore getInstance() {
        AppCore core = instance;
        if (core == null) {
            synchronized (AppCore.class) {
                if (instance == null) {
                    instance = new AppCore();
                }
                core = instance;
            }
        }
        // Checked on every call, so the local settings model gets attached the first time any
        // caller asks, whichever thread built the instance.
        if (core.localSettings == null) {
            // set outside the lock: the model's own setup asks for this instance
            core.localSettings = AppLocalSettingModel.getInstance();
        }
        return core;
    }

    /** Listener of article changes made anywhere in the app. */
    public interface ArticleListener {
        void onArticleUpdated(SpipeItem item);

        void onArticleDeleted(SpipeItem item);
    }

    /** Listener of server commands about promotions. */
    public interface CommandListener {
        void onPromotionDismissed(long id);

        void onPromotionExpired(long id);
    }

    /** Keeps status listeners and passes each status on while resumed. */
    public static class StatusHub {
        /**
         * Copy-on-write so a listener may add or remove listeners from inside onStatus without
         * disturbing the loop in dispatch.
         */
        private final List<StatusListener> listeners = new CopyOnWriteArrayList<StatusListener>();
        /**
         * While true, every status passed to dispatch is dropped; nothing is held back for resume.
         */
        private boolean paused;

        public void addListener(StatusListener listener) {
            // Null and a listener already present (by equals) are ignored, so adding the same
            // listener twice does not double its calls.
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        /**
         * Replaces every listener with the given one; passing null leaves the hub empty.
         */
        public void setListener(StatusListener listener) {
            listeners.clear();
            addListener(listener);
        }

        public void removeListener(Object listener) {
            listeners.remove(listener);
        }

        public void pause() {
            paused = true;
        }

        public void resume() {
            paused = false;
        }

        void dispatch(boolean success, int status) {
            if (paused) {
                return;
            }
            for (StatusListener l : listeners) {
                l.onStatus(success, status);
            }
        }
    }

    /** A counter of user actions kept in the local preferences. */
    public static class ActionCounter {
        /**
         * Key in the article_local preferences under which the count is stored, such as
         * repin_count.
         */
        private final String key;
        private int count;

        ActionCounter(String key) {
            this.key = key;
        }

        public int getCount() {
            return count;
        }

        /**
         * Clamps at zero, so count 1 with delta -3 gives 0, not -2. The count is written only when
         * a context is given; otherwise it stays in memory until a later add with a context.
         */
        public void add(Context context, int delta) {
            count = Math.max(0, count + delta);
            if (context != null) {
                context.getSharedPreferences("article_local", Context.MODE_PRIVATE).edit().putInt(key, count).apply();
            }
        }

        /**
         * Replaces the in-memory count with the stored one, 0 when nothing was stored; tryInit
         * calls it once.
         */
        void load(Context context) {
            count = context.getSharedPreferences("article_local", Context.MODE_PRIVATE).getInt(key, 0);
        }
    }

    /** The time of the last badge check, with the latest value it found. */
    public static class BadgeInfo {
        private final String key;
        /**
         * Public and not saved on assignment: a caller that changes it must call save afterwards,
         * as resetUserState does.
         */
        public long lastTime;
        private long value;

        BadgeInfo(String key) {
            this.key = key;
        }

        public long getValue() {
            return value;
        }

        public void setValue(Context context, long value) {
            this.value = value;
            save(context);
        }

        /**
         * Writes both values under the key plus a suffix, for example feedback_badge_time and
         * feedback_badge_value; without a context only the fields change.
         */
        public void save(Context context) {
            if (context == null) {
                return;
            }
            context.getSharedPreferences("article_local", Context.MODE_PRIVATE).edit()
                    .putLong(key + "_time", lastTime).putLong(key + "_value", value).apply();
        }

        void load(Context context) {
            SharedPreferences sp = context.getSharedPreferences("article_local", Context.MODE_PRIVATE);
            lastTime = sp.getLong(key + "_time", 0);
            value = sp.getLong(key + "_value", 0);
        }
    }

    /** Told when the app's locale changes. */
    public interface LocaleObserver {
        void onLocaleChanged(Context context);
    }

    /** Runs a server-sent action, which is a url the app opens. */
    public class ActionHandler {
        /**
         * Does nothing for an empty action or when no activity is showing, since SchemeRouter
         * opens the url from an activity.
         */
        public void handleAction(String action) {
            Activity top = getTopActivity();
            if (!TextUtils.isEmpty(action) && top != null) {
                SchemeRouter.getInstance().openUri(top, action, new EventParams(AppCore.class));
            }
        }
    }

    /** Opens the url of an open_url command. */
    public class UrlCommandHandler {
        public void handle(JSONObject cmd) {
            if (cmd != null) {
                // open_url wins and url is the fallback; when both are missing, the empty string
                // makes handleAction do nothing.
                getActionHandler().handleAction(cmd.optString("open_url", cmd.optString("url")));
            }
        }
    }

    /** Work the main page hands over after it has started and on each resume. */
    public class MainPageHelper {
        /**
         * Skipped until tryInit has run, because alertManager is created only there.
         */
        public void afterLaunch() {
            AlertManager manager = getAlertManager();
            if (manager != null) {
                manager.checkClipboardInvite();
                manager.reportAppStats();
            }
        }

        public void onMainResume() {
            AlertManager manager = getAlertManager();
            if (manager != null) {
                manager.rescheduleIfNeeded();
            }
        }
    }

    /** Called when a page that shows alerts comes back. */
    public class PageResumeHandler {
        public void onPageResumed() {
            AlertManager manager = getAlertManager();
            if (manager != null) {
                manager.rescheduleIfNeeded();
            }
        }
    }

    /** Marks categories for a refresh the next time they are shown. */
    public class CategoryRefreshManager {
        /**
         * Stores the request time under the category, overwriting an earlier one, then calls
         * refresh on every live Refreshable; a null category does neither.
         */
        public void refreshCategory(String category) {
            if (category != null) {
                categoryRefreshRequests.put(category, System.currentTimeMillis());
                notifyRefreshables();
            }
        }
    }

    /**
     * Application context when available, so the instance does not keep an activity alive; set by
     * the first tryInit or loadConfig that gets a non-null context.
     */
    private Context context;
    /**
     * Guards tryInit so that its setup runs once per process.
     */
    private boolean initialized;
    /**
     * Bound to the main looper, so messages sent here and posted article updates run on the UI
     * thread whatever thread sends them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // 10010: store the record of a push message that came in
            if (msg.what == 10010 && msg.obj instanceof MessageRecords.MessageRecord) {
                // Only a message with what 10010 that carries a record is consumed; any other
                // message returns false and is left unhandled.
                storeMessageRecord((MessageRecords.MessageRecord) msg.obj);
                return true;
            }
            return false;
        }
    });
    /**
     * Raw server settings as last applied, read by the getters for keys RemoteConfig does not
     * model. applySettings replaces it whole; the old and new objects are never merged.
     */
    private JSONObject settings = new JSONObject();
    private final Gson gson = new Gson();
    /**
     * Typed view of the same settings. Every field starts null, so each getter uses its own
     * default until settings arrive.
     */
    private RemoteConfig remoteConfig = new RemoteConfig();

    /**
     * Weak references, so a page that never removes itself can still be collected; cleared entries
     * are skipped when listeners are told and pruned by removeRef.
     */
    private final List<WeakReference<ArticleListener>> articleListeners = new CopyOnWriteArrayList<WeakReference<ArticleListener>>();
    private final List<WeakReference<CommandListener>> commandListeners = new CopyOnWriteArrayList<WeakReference<CommandListener>>();
    private final List<WeakReference<Refreshable>> refreshables = new CopyOnWriteArrayList<WeakReference<Refreshable>>();
    /**
     * Listeners of any type; onStatus passes statuses only to those that implement StatusListener.
     */
    private final List<Object> listeners = new CopyOnWriteArrayList<Object>();
    /**
     * Feed states keyed by stateKey, for example 1_news; emptied on a locale change and by
     * clearCategoryCache.
     */
    private final Map<String, FeedState> feedStates = new ConcurrentHashMap<String, FeedState>();
    private final Map<String, Integer> categoryLevels = new ConcurrentHashMap<String, Integer>();
    /**
     * Category to the time of its last refresh request, in milliseconds.
     */
    private final Map<String, Long> categoryRefreshRequests = new ConcurrentHashMap<String, Long>();
    /**
     * A synchronized map; code that iterates it copies the values first, as getArticleReadState
     * does.
     */
    private final Map<String, Article> articleCache = Collections.synchronizedMap(new HashMap<String, Article>());
    /**
     * Per-category refresh tips, each created on first request and then updated in place by
     * fetchRefreshTip.
     */
    private final Map<String, RefreshTipInfo> refreshTips = new ConcurrentHashMap<String, RefreshTipInfo>();
    /**
     * Last refresh time per channel, keyed by stateKey; the next map holds the newest item time
     * under the same keys.
     */
    private final Map<String, Long> lastRefreshTimes = new ConcurrentHashMap<String, Long>();
    private final Map<String, Long> lastTopTimes = new ConcurrentHashMap<String, Long>();
    /**
     * Keyed panelId_groupId_itemId, for example 5_10_20.
     */
    private final Map<String, Boolean> panelStates = new ConcurrentHashMap<String, Boolean>();
    private final ConcurrentHashMap<String, String> transCodePageCache = new ConcurrentHashMap<String, String>();
    /**
     * Volatile so that a session id set on one thread is seen by readers on others.
     */
    private volatile long currentSessionId;

    private AlertManager alertManager;
    private MainPageCallbacks mainPageCallbacks;
    private final ActionHandler actionHandler = new ActionHandler();
    private final UrlCommandHandler urlCommandHandler = new UrlCommandHandler();
    private final MainPageHelper mainPageHelper = new MainPageHelper();
    private final PageResumeHandler pageResumeHandler = new PageResumeHandler();
    private final CategoryRefreshManager categoryRefreshManager = new CategoryRefreshManager();

    /**
     * Two separate hubs that both receive every status from onStatus, each paused and resumed on
     * its own.
     */
    public final StatusHub statusNotifier = new StatusHub();
    public final StatusHub statusMonitor = new StatusHub();
    /**
     * Each counter is persisted under its key in article_local by add, and loaded in tryInit.
     */
    public final ActionCounter repinCounter = new ActionCounter("repin_count");
    public final ActionCounter favorCounter = new ActionCounter("favor_count");
    public final ActionCounter diggCounter = new ActionCounter("digg_count");
    public final ActionCounter followCounter = new ActionCounter("follow_count");
    /**
     * The feedback badge's value is compared with the newest feedback id in
     * getUnreadFeedbackCount.
     */
    public final BadgeInfo feedbackBadgeInfo = new BadgeInfo("feedback_badge");
    public final BadgeInfo notificationBadgeInfo = new BadgeInfo("notification_badge");
    public final NewLikedCounter likedBadgeInfo = new NewLikedCounter();
    public final NewSavedCounter savedBadgeInfo = new NewSavedCounter();
    public final FeedbackSyncState feedbackSyncState = new FeedbackSyncState();
    public final NotificationSyncState notificationSyncState = new NotificationSyncState();
    public final FeedFontConfig feedFontStyle = new FeedFontConfig();
    public final NatantShareConfig natantShareConfig = new NatantShareConfig();
    public final ToolbarShareConfig toolbarShareConfig = new ToolbarShareConfig();
    public AppLocalSettingModel localSettings;
    /**
     * A locale change drops cached feed states, articles and transcoded pages, so nothing loaded
     * under the old locale is reused.
     */
    public final LocaleObserver localeObserver = new LocaleObserver() {
        @Override
        public void onLocaleChanged(Context context) {
            clearCachedData();
        }
    };
    /**
     * A language change forgets the stored cached hosts.
     */
    public final LocaleObserver languageObserver = new LocaleObserver() {
        @Override
        public void onLocaleChanged(Context context) {
            clearCachedHosts();
        }
    };

    /**
     * Weak so the instance never keeps a finished activity alive; getTopActivity falls back to
     * ActivityStack once it is cleared.
     */
    public WeakReference<Activity> currentActivityRef;

    // values kept in step with StartupConfig
    public boolean notifyEnabled = true;
    /**
     * In seconds, as getUploadTokenIntervalSeconds returns it: 20 * 60 = 1200 until saved or
     * server values replace it.
     */
    public long uploadGcmTokenInterval = 20 * 60;
    public int appseeIntegration;
    public boolean appShortcutShowed;
    public boolean fetchDeeplink;
    public boolean fetchFirebaseDynamicLink;
    public long splashAdTimeGap;
    public String internalLanguage;
    public boolean videoChannelV410Type;
    /**
     * A bit field; the default 7 has bit 0 set, which isDoubleListEnabled reads.
     */
    public int doubleVideoV410Style = 7;
    public int uiStyleFeedImagePosition;
    public boolean videoEndingViewStyle;
    public boolean videoLoadingV460Style;
    public int lastVersionCode;
    public long appRegisterTime;
    public long appActiveCount;
    public long currentVersionActiveCount;
    public int imageLoaderType;

    // values kept in step with HomeInitConfig
    public String searchButtonVersion;
    public int pullToRefreshLaunchTimes;
    public int categoryForceStreamInterval;
    public boolean didClickVideoTab;
    public boolean videoTabTipsSwitch;
    public int maxGuideCount;
    public String videoTabTipsText;
    public boolean didShowVideoTabTip;
    public float videoTabTipsDuration;
    public boolean didShowPullToRefreshGuide;
    public boolean pullToRefreshGuideEnable;
    public int introductionShowCount;
    public int categoryTipInterval;
    public int categoryRefreshInterval;
    public int feedRefreshTipDisplay;
    public int lastReadRefresh;
    public int gifClickToDetail;
    public int gifAutoplayFeedDefault;
    public int gifAutoplayDefault;
    public int videoAutoplayDefault;
    public int videoAutoplayUser;
    public int gifAutoplayUser;
    public int pullToRefreshAnimationRepeat;
    public int pullToRefreshStyle;

    // server time, in seconds, as last reported by the server
    public long serverTimeSec;
    /**
     * The first positive server time seen in this process; later settings do not change it.
     */
    public long baseServerTimeSec;
    /**
     * Local clock time, in milliseconds, when serverTimeSec was last set.
     */
    public long serverTimeUpdatedAtMs;
    /**
     * Server time minus local time, in milliseconds, set by setServerTime or directly by
     * setServerTimeOffset.
     */
    private long serverTimeOffset;

    /**
     * Cached app locale; null makes getAppLocale read the stored one on its next call.
     */
    private Locale locale;
    private String pendingAdsSchema;
    private String pendingDeepLink;
    private String pendingSchemeUrl;
    private CampaignInfo campaignInfo;
    private String uninstallSurveyUrl;
    private boolean channelEditMode;
    /**
     * This run's launch number: the stored launch_count plus one.
     */
    private long launchCount;
    /**
     * The time the app last went to the background; tryInit reads the previous run's value, and
     * each pause updates it.
     */
    private long lastStopTime;

    private AppCore() {
    }

    // ---- setup -------------------------------------------------------------------------------

    /**
     * Loads the stored settings and local state once; later calls only keep the context.
     */
    public synchronized void tryInit(Context ctx) {
        // A null context is ignored entirely, so the instance stays uninitialized and a later call
        // can still set it up.
        if (ctx == null) {
            return;
        }
        if (context == null) {
            // The application context is preferred; the given context is kept only when it has
            // none.
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
        if (initialized) {
            return;
        }
        // Set before the work below, so a reentrant call from one of these steps returns at once;
        // a failure partway still leaves it set, and setup is not retried.
        initialized = true;
        // the values kept from the last run first, then the settings the server sent on top
        StartupConfig.getInstance().applyTo(this);
        HomeInitConfig.getInstance().applyTo(this);
        // Lays the stored server settings over the values just applied, then loads the font and
        // share configs.
        loadConfig(context);
        // From here on, impressions reported by the lists reach onImpressionsReported.
        ImpressionManager.getInstance().setListener(this);
        AdManager.getInstance(context).loadAds();
        // Created only after the settings are loaded; callers of getAlertManager before this point
        // get null and skip their work.
        alertManager = new AlertManager(context, this);
        // Counters, badges and sync states are read from their preferences.
        repinCounter.load(context);
        favorCounter.load(context);
        diggCounter.load(context);
        followCounter.load(context);
        feedbackBadgeInfo.load(context);
        notificationBadgeInfo.load(context);
        likedBadgeInfo.loadFromPrefs(context);
        savedBadgeInfo.loadFromPrefs(context);
        feedbackSyncState.load(context);
        notificationSyncState.load(context);
        SharedPreferences sp = prefs();
        // Each process start counts one launch: a stored 4 becomes 5 and is written back, so
        // isFirstLaunch is true only while the stored count is at most 1.
        launchCount = sp.getLong("launch_count", 0) + 1;
        sp.edit().putLong("launch_count", launchCount).apply();
        // Stop time of the previous run, read before any pause in this run overwrites it.
        lastStopTime = sp.getLong("last_stop_time", 0);
    }

    /** Reads the settings that the server sent last time, and the configs built from them. */
    public void loadConfig(Context ctx) {
        // Lets loadConfig run before tryInit, taking the context the same way.
        if (context == null && ctx != null) {
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
        // Without any context there is no store to read, so nothing changes.
        if (context == null) {
            return;
        }
        JSONObject stored = AppSettingsManager.getInstance(context).getStore().getSettingsJson();
        // An empty store, as on a fresh install, skips applySettings and leaves settings and
        // remoteConfig as they were.
        if (stored.length() > 0) {
            applySettings(stored);
        }
        feedFontStyle.loadFromPrefs(context);
        natantShareConfig.loadFromPrefs(context);
        toolbarShareConfig.loadFromPrefs(context);
    }

    /**
     * Reads the stored settings again, so a newer copy written by the settings fetch applies, and
     * hands them to the stores that keep their own part of them.
     */
    public void startSettingsSync() {
        // Reads the store again first, so each store below gets the newest parsed copy.
        loadConfig(context);
        // Read once into a local, so all five stores receive the same object even if settings are
        // applied again meanwhile.
        RemoteConfig rc = remoteConfig;
        PushSettingHelper.fromAppSetting(rc);
        DisplaySettings.getInstance().saveFromAppSettings(rc);
        LocaleModel.getInstance().saveLocaleSettings(rc);
        TPointPrefs.getInstance().updateFromSettings(rc);
        AdManager.getInstance(context).loadFromAppSetting(rc);
    }

    private void applySettings(JSONObject json) {
        // The raw JSON is replaced before parsing, so the raw-key getters see the new settings
        // even when the typed parse fails.
        settings = json;
        try {
            // Parsed from the JSON's string form; when Gson returns null or throws, the previous
            // RemoteConfig stays in place.
            RemoteConfig parsed = gson.fromJson(json.toString(), RemoteConfig.class);
            if (parsed != null) {
                remoteConfig = parsed;
            }
        } catch (Exception e) {
            // fields that do not parse keep their defaults
        }
        RemoteConfig rc = remoteConfig;
        // Each field overwrites its public value only when the server sent it; a missing field
        // keeps the value from StartupConfig, HomeInitConfig or an earlier apply.
        if (rc.uploadGcmTokenInterval != null) uploadGcmTokenInterval = rc.uploadGcmTokenInterval;
        if (rc.appseeIntegration != null) appseeIntegration = rc.appseeIntegration;
        if (rc.splashAdTimeGap != null) splashAdTimeGap = rc.splashAdTimeGap;
        if (rc.newVideoV410Type != null) videoChannelV410Type = rc.newVideoV410Type;
        if (rc.doubleVideoV410Style != null) doubleVideoV410Style = rc.doubleVideoV410Style;
        if (rc.uiStyleFeedImagePosition != null) uiStyleFeedImagePosition = rc.uiStyleFeedImagePosition;
        if (rc.imageLoaderType != null) imageLoaderType = rc.imageLoaderType;
        if (rc.categoryForceStreamInterval != null) categoryForceStreamInterval = rc.categoryForceStreamInterval;
        if (rc.maxGuideCount != null) maxGuideCount = rc.maxGuideCount;
        if (rc.categoryTipInterval != null) categoryTipInterval = rc.categoryTipInterval;
        if (rc.categoryRefreshInterval != null) categoryRefreshInterval = rc.categoryRefreshInterval;
        if (rc.feedRefreshTipShowHide != null) feedRefreshTipDisplay = rc.feedRefreshTipShowHide;
        if (rc.lastReadRefreshEnable != null) lastReadRefresh = rc.lastReadRefreshEnable;
        if (rc.gifClickToDetail != null) gifClickToDetail = rc.gifClickToDetail;
        if (rc.videoAutoPlayDefaultPref != null) videoAutoplayDefault = rc.videoAutoPlayDefaultPref;
        if (rc.gifAutoPlayDefaultPref != null) gifAutoplayDefault = rc.gifAutoPlayDefaultPref;
        if (rc.searchBarPostion != null) searchButtonVersion = rc.searchBarPostion;
        if (rc.allowSettingsNotifyEnable != null) NotificationSettings.allowSettingsNotifyEnable = rc.allowSettingsNotifyEnable;
        // Also moves the server clock offset; see setServerTime.
        if (rc.serverTime != null) setServerTime(rc.serverTime);
        if (rc.videoTabTips != null) {
            // enable counts only when it is exactly true, so missing or false turns the tip off;
            // the text is copied even when null.
            videoTabTipsSwitch = Boolean.TRUE.equals(rc.videoTabTips.enable);
            videoTabTipsText = rc.videoTabTips.text;
            if (rc.videoTabTips.duration != null) videoTabTipsDuration = rc.videoTabTips.duration;
        }
        if (rc.pullToRefreshGuide != null) {
            // When the guide object is present, a missing enable turns it off, and each missing
            // number keeps its old value.
            pullToRefreshGuideEnable = Boolean.TRUE.equals(rc.pullToRefreshGuide.enable);
            if (rc.pullToRefreshGuide.launchTimes != null) pullToRefreshLaunchTimes = rc.pullToRefreshGuide.launchTimes;
            if (rc.pullToRefreshGuide.style != null) pullToRefreshStyle = rc.pullToRefreshGuide.style;
            if (rc.pullToRefreshGuide.repeatTimes != null) pullToRefreshAnimationRepeat = rc.pullToRefreshGuide.repeatTimes;
        }
        // Read straight from the JSON with the current value as the default, so a missing key
        // keeps it.
        videoEndingViewStyle = json.optBoolean("video_ending_view_style", videoEndingViewStyle);
        videoLoadingV460Style = json.optBoolean("video_loading_v460_style", videoLoadingV460Style);
        fetchDeeplink = json.optBoolean("fetch_deeplink", fetchDeeplink);
        fetchFirebaseDynamicLink = json.optBoolean("fetch_firebase_dynamic_link", fetchFirebaseDynamicLink);
        internalLanguage = json.optString("internal_language", internalLanguage);
        feedFontStyle.updateFromJson(json);
        natantShareConfig.updateFromJson(json);
        toolbarShareConfig.updateFromJson(json);
        // Hands over the wenda part, which is null when the key is missing.
        WendaSettings.getInstance().setSettingsJson(json.optJSONObject("wenda_settings"));
    }

    private SharedPreferences prefs() {
        // Falls back to the application object before any context has been stored.
        Context ctx = context != null ? context : BaseApplication.getInstance();
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Raw JSON readers: a missing key, or a value that cannot be read as that type, gives def.
     */
    private int intSetting(String key, int def) {
        return settings.optInt(key, def);
    }

    private long longSetting(String key, long def) {
        return settings.optLong(key, def);
    }

    private float floatSetting(String key, float def) {
        return (float) settings.optDouble(key, def);
    }

    private boolean boolSetting(String key, boolean def) {
        // A number counts as true only above zero, so 1 gives true and 0 or -1 false. Other values
        // go to optBoolean, which also accepts the strings true and false.
        Object v = settings.opt(key);
        if (v instanceof Number) {
            return ((Number) v).intValue() > 0;
        }
        return settings.optBoolean(key, def);
    }

    private String stringSetting(String key, String def) {
        // A missing key or a JSON null gives def, so a null never comes back as text.
        return settings.has(key) && !settings.isNull(key) ? settings.optString(key, def) : def;
    }

    /**
     * Null when the key was never stored, or was removed by putLocal(key, null).
     */
    private String localString(String key) {
        return prefs().getString(key, null);
    }

    /**
     * The stored type follows the boxed value, so readers must use the matching getter:
     * feedback_counter goes in as an Integer and is read with getInt, and times go in as Long and
     * are read with getLong. A null value removes the key.
     */
    private void putLocal(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // an immediate read sees the new value.
        editor.apply();
    }

    /**
     * For example, list type 1 and category news give 1_news; a null category gives 1_null.
     */
    private static String stateKey(int listType, String category) {
        return listType + "_" + category;
    }

    // ---- settings from the server ------------------------------------------------------------

    public JSONObject getAppSettings() {
        // Returns the live object, so a caller that changes it changes what every raw-key getter
        // reads.
        return settings;
    }

    public JSONObject getAppLogConfig() {
        // Null when the server sent no such object.
        return settings.optJSONObject("app_log_config");
    }

    public boolean isVideoCacheSwitch() {
        // On unless the server sends false.
        return remoteConfig.videoCacheOn == null || remoteConfig.videoCacheOn;
    }

    public int getVideoCacheMaxSize() {
        // The typed field first, then the raw key, then 300; with no settings, both this and the
        // 4g limit give 300.
        return remoteConfig.videoCacheMaxSize != null ? remoteConfig.videoCacheMaxSize : intSetting("video_cache_max_size", 300);
    }

    public int getVideoCacheMaxSize4g() {
        return intSetting("video_cache_max_size_4g", getVideoCacheMaxSize());
    }

    public boolean isPreload4gEnabled() {
        return boolSetting("video_preload_4g", false);
    }

    public boolean isPreloadWhenPlay() {
        return boolSetting("video_preload_when_play", false);
    }

    public boolean isPreloadAllChannels() {
        // Only a positive preloadChannel turns it on.
        return remoteConfig.preloadChannel != null && remoteConfig.preloadChannel > 0;
    }

    /** How many times the main page has been opened, the count the guides wait for. */
    public int getPreloadOrFlag() {
        return (int) appActiveCount;
    }

    public int getThumbnailShowStyle() {
        return remoteConfig.thumbNailShowType != null ? remoteConfig.thumbNailShowType : 0;
    }

    public long getHideVideoTitlebarDelay() {
        return remoteConfig.hideVideoTitlebarDelay != null ? remoteConfig.hideVideoTitlebarDelay : 0L;
    }

    public String getCopyrightReportText() {
        RemoteConfig.ReportCopyRight c = remoteConfig.mReportCopyRight;
        // Text only when the setting exists and is enabled; otherwise null.
        return c != null && c.mEnable ? c.mContent : null;
    }

    public String getShareTemplates() {
        return stringSetting("share_templates", null);
    }

    public int getNotifyCount() {
        // 1 when the server sent nothing.
        return remoteConfig.maxNotifyCount != null ? remoteConfig.maxNotifyCount : 1;
    }

    public int getNotifyCountLimit() {
        return intSetting("notify_count_limit", 5);
    }

    public int getNotifyKeepLimit() {
        return intSetting("notify_keep_limit", 3);
    }

    public long getNotifyTimeLimit() {
        // 24 * 3600 = 86400 by default.
        return longSetting("notify_time_limit", 24 * 3600L);
    }

    public int getNotifyGroupMode() {
        return remoteConfig.pushMsgGroupEnable != null ? remoteConfig.pushMsgGroupEnable : 0;
    }

    public boolean isNotifyGranted() {
        return notifyEnabled;
    }

    public int getVideoPlayQueueMode() {
        return intSetting("video_play_queue_mode", 0);
    }

    public boolean is440CommentStyle() {
        return boolSetting("comment_style_440", false);
    }

    public boolean is430LikeAnim() {
        return boolSetting("like_anim_430", false);
    }

    public long getUploadTokenIntervalSeconds() {
        return uploadGcmTokenInterval;
    }

    public int getMaxGuideShowCount() {
        return intSetting("max_guide_show_count", 3);
    }

    public int getMaxGuideCount() {
        return maxGuideCount;
    }

    public long getBadgeUpdateInterval() {
        // 600 by default.
        return remoteConfig.updateBadgeInterval != null ? remoteConfig.updateBadgeInterval : 600L;
    }

    public String getCommentLoginLabel() {
        return remoteConfig.unloginCommentLabel;
    }

    public int getCommentLoginStyle() {
        return remoteConfig.unloginCommentMode != null ? remoteConfig.unloginCommentMode : 0;
    }

    public int getCommentLoginMode() {
        return intSetting("comment_login_mode", 0);
    }

    public int getCommentMaxLength() {
        // 2000 by default.
        return remoteConfig.articleCommentMaxTextLength != null ? remoteConfig.articleCommentMaxTextLength : 2000;
    }

    public String getCommentTooLongTip() {
        return remoteConfig.articleCommentTooLongTips;
    }

    public String getCommentInputHint() {
        RemoteConfig.CommentTips tips = remoteConfig.mCommentTipsSetting;
        return tips != null ? tips.article_comment_tip : null;
    }

    public List<ReportReason> getArticleReportReasons() {
        return parseReasons("report_options");
    }

    public List<ReportReason> getCommentReportReasons() {
        return parseReasons("report_comment_options");
    }

    public List<ReportReason> getMediaReportReasons() {
        return parseReasons("report_media_options");
    }

    public List<ReportReason> getUserReportReasons() {
        return parseReasons("report_user_options");
    }

    /**
     * Parses again on each call. Entries that are not objects, or that Gson reads as null, are
     * skipped, and a missing key gives an empty list.
     */
    private List<ReportReason> parseReasons(String key) {
        List<ReportReason> list = new ArrayList<ReportReason>();
        JSONArray array = settings.optJSONArray(key);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                if (o != null) {
                    ReportReason r = gson.fromJson(o.toString(), ReportReason.class);
                    if (r != null) {
                        list.add(r);
                    }
                }
            }
        }
        return list;
    }

    public DislikeConfig getDislikeConfig() {
        // A new default config on each call when the server sent none.
        return remoteConfig.feedListActions != null ? remoteConfig.feedListActions : new DislikeConfig();
    }

    public int getAutoPlayModeMain() {
        // The raw key first; otherwise the user's choice, falling back to the server default.
        return intSetting("video_auto_play_mode_main", getVideoAutoPlayMode());
    }

    public int getAutoPlayModeOther() {
        return intSetting("video_auto_play_mode_other", getVideoAutoPlayMode());
    }

    public int getVideoAutoPlayMode() {
        // A positive user choice wins: user 0 with default 2 gives 2, while user 1 gives 1
        // whatever the default.
        return videoAutoplayUser > 0 ? videoAutoplayUser : videoAutoplayDefault;
    }

    public long getAutoResetInterval() {
        return longSetting("auto_reset_interval", 0L);
    }

    public int getBackPressMode() {
        return remoteConfig.mainPageBackPressed != null ? remoteConfig.mainPageBackPressed : 0;
    }

    public int getCameraIconStyle() {
        return intSetting("camera_icon_style", 0);
    }

    public int getCategoryForceStreamInterval() {
        return categoryForceStreamInterval;
    }

    public float getClickGuideDuration() {
        return floatSetting("click_guide_duration", 3f);
    }

    public String getClickGuideText() {
        return stringSetting("click_guide_text", null);
    }

    public int getDoubleVideoStyle() {
        return doubleVideoV410Style;
    }

    public int getDoubleVideoV410Style() {
        return doubleVideoV410Style;
    }

    public int getEventChannel() {
        return remoteConfig.sendEventV1 != null ? remoteConfig.sendEventV1 : 0;
    }

    public int getFeedRefreshTipDisplay() {
        return feedRefreshTipDisplay;
    }

    public int getFeedVideoClickMode() {
        return intSetting("feed_video_click_mode", 0);
    }

    public int getFontSizeIndex() {
        // Local choices, 0 when never set.
        return prefs().getInt("font_size", 0);
    }

    public int getGalleryDetailStyle() {
        return intSetting("gallery_detail_style", 0);
    }

    public boolean isGuideEnabled() {
        RemoteConfig.SubscriptionGuide g = remoteConfig.subscriptionToFollowGuide;
        // Enabled only when enable is exactly true.
        return g != null && Boolean.TRUE.equals(g.enable);
    }

    public long getGuideMinLaunchCount() {
        RemoteConfig.SubscriptionGuide g = remoteConfig.subscriptionToFollowGuide;
        return g != null && g.launchTimes != null ? g.launchTimes : 0;
    }

    public long getLaunchCount() {
        return launchCount;
    }

    public int getImageLoadMode() {
        return prefs().getInt("image_load_mode", 0);
    }

    public int getVideoLoadMode() {
        return prefs().getInt("video_load_mode", 0);
    }

    public int getImmersiveAutoplayPolicy() {
        return remoteConfig.immersiveVideoAutoplayPolicy != null ? remoteConfig.immersiveVideoAutoplayPolicy : 0;
    }

    public String getInstantViewButtonText() {
        return remoteConfig.instantViewText;
    }

    public String getInstantViewTipText() {
        return remoteConfig.instantViewGuideText;
    }

    public String getInstantViewCheckBoxText() {
        return remoteConfig.instantViewCheckboxText;
    }

    public boolean isInstantViewCheckBoxEnabled() {
        // The checkbox exists only when the server sent a non-empty label.
        return !TextUtils.isEmpty(remoteConfig.instantViewCheckboxText);
    }

    public boolean isInstantViewCheckBoxDefaultChecked() {
        return remoteConfig.instantViewCheckboxDefault != null && remoteConfig.instantViewCheckboxDefault > 0;
    }

    public int getInstantViewCheckBoxShowThreshold() {
        return remoteConfig.instantViewCheckboxCount != null ? remoteConfig.instantViewCheckboxCount : 0;
    }

    public int getInstantViewCheckBoxDefaultCheckedLimit() {
        return remoteConfig.instantViewCheckboxCancelMaxCount != null ? remoteConfig.instantViewCheckboxCancelMaxCount : 0;
    }

    public boolean getInternalLanguageOk() {
        return !TextUtils.isEmpty(internalLanguage);
    }

    public int getIntroductionShowCount() {
        return introductionShowCount;
    }

    public int getLastVersionCode() {
        return lastVersionCode;
    }

    /** 0 on a fresh install, 1 after an update, 2 when the version is unchanged. */
    public static int getLastVersionFlag() {
        AppCore core = getInstance();
        // A stored version of 0 or less means no earlier version was recorded, which is read as a
        // fresh install.
        if (core.lastVersionCode <= 0) {
            return 0;
        }
        Context ctx = core.context != null ? core.context : BaseApplication.getInstance();
        int current = 0;
        try {
            // Reads the installed version: a stored 210 with 220 installed gives 1, and 220 in
            // both gives 2.
            current = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            // unknown version counts as unchanged
            return 2;
        }
        return core.lastVersionCode != current ? 1 : 2;
    }

    public int getMediaPlayerType() {
        return remoteConfig.useMediaPlayerType != null ? remoteConfig.useMediaPlayerType : 0;
    }

    public int getMobileRefreshInterval() {
        // Defaults are 3600 on mobile and 1800 on wifi unless the server sends values.
        return remoteConfig.permanentNotifyMobileRefreshInterval != null ? remoteConfig.permanentNotifyMobileRefreshInterval : 3600;
    }

    public int getWifiRefreshInterval() {
        return remoteConfig.permanentNotifyWifiRefreshInterval != null ? remoteConfig.permanentNotifyWifiRefreshInterval : 1800;
    }

    public int getPermanentFeedCount() {
        return remoteConfig.permanentNotifyRefreshCount != null ? remoteConfig.permanentNotifyRefreshCount : 3;
    }

    public int getPermanentRefreshInterval() {
        return remoteConfig.permanentNotifyReplaceInterval != null ? remoteConfig.permanentNotifyReplaceInterval : 600;
    }

    public boolean isPermanentNotifyEnabled() {
        return remoteConfig.permanentNotifyEnable != null && remoteConfig.permanentNotifyEnable > 0;
    }

    public boolean isReady() {
        return initialized;
    }

    public int getRefreshGuideRepeatCount() {
        return pullToRefreshAnimationRepeat;
    }

    public int getRefreshGuideType() {
        return pullToRefreshStyle;
    }

    public float getRefreshTipDuration() {
        RemoteConfig.BottomTabRefreshTip tip = remoteConfig.bottomTabRefreshTip;
        // 2 when the server sent no tip or no duration.
        return tip != null && tip.duration != null ? tip.duration : 2f;
    }

    public double getRegisterTime() {
        return appRegisterTime;
    }

    public long getActiveCount() {
        return appActiveCount;
    }

    public long getCurrentVersionActiveCount() {
        return currentVersionActiveCount;
    }

    public String getSearchButtonVersion() {
        return searchButtonVersion;
    }

    public long getSplashAdTimeGap() {
        return splashAdTimeGap;
    }

    public boolean getSplashAdVersion() {
        return remoteConfig.splashAdVersion != null && remoteConfig.splashAdVersion > 0;
    }

    public int getSubscribeCategoryIndex() {
        // -1 when the server sent no index.
        return intSetting("subscribe_category_index", -1);
    }

    public String getSubscribeSearchStyle() {
        return stringSetting("subscribe_search_style", null);
    }

    public long getSyncAdapterInterval() {
        return longSetting("sync_adapter_interval", 3600L);
    }

    public String getTabBadgeText(int tabId) {
        RemoteConfig.TabBadgeStyle style = remoteConfig.tabBadgeStyle;
        // Without the style object, no tab has a badge.
        if (style == null) {
            return null;
        }
        // tab ids: 2 follow, 3 me, 4 gif, 5 local, 6 funny, 7 stories
        switch (tabId) {
            case 2:
                return style.subscribe;
            case 3:
                return style.me;
            case 4:
                return style.gif;
            case 5:
                return style.local;
            case 6:
                return style.funny;
            case 7:
                return style.stories;
            default:
                return null;
        }
    }

    public String getTopIconSetting() {
        return stringSetting("top_icon_setting", null);
    }

    public ConcurrentHashMap<String, String> getTransCodePageCache() {
        // The shared map itself, so entries a caller puts are seen by every other user until a
        // locale change clears it.
        return transCodePageCache;
    }

    public String getTransCodeScript() {
        return localString("trans_code_script");
    }

    public void setTransCodeScript(String script) {
        // A null script removes the stored one.
        putLocal("trans_code_script", script);
    }

    public String getUgcSetting() {
        return stringSetting("ugc_setting", null);
    }

    public int getUiStyleFeedImagePosition() {
        return uiStyleFeedImagePosition;
    }

    public int getUnreadFeedbackCount() {
        // 1 when the newest feedback id is above the badge's value, else 0: id 12 against value 10
        // gives 1, and setting the badge to 12 clears it.
        return feedbackSyncState.getNewFeedbackDbId() > feedbackBadgeInfo.getValue() ? 1 : 0;
    }

    public String getVideoTabTipsText() {
        return videoTabTipsText;
    }

    public float getVideoTabTipsDuration() {
        return videoTabTipsDuration;
    }

    public String getDefaultReferer() {
        return remoteConfig.httpReferer;
    }

    public boolean isAmplitudeEnabled() {
        return Boolean.TRUE.equals(remoteConfig.enableAmplitude);
    }

    public boolean isAutoRefreshEnabled() {
        return boolSetting("auto_refresh_enabled", true);
    }

    public boolean isCommentListHeadEntry() {
        return boolSetting("comment_list_head_entry", false);
    }

    public boolean isDoubleListEnabled() {
        // Bit 0 of the style: 7 and 5 give true, 6 gives false.
        return (doubleVideoV410Style & 1) > 0;
    }

    public boolean isFeedBuryEnabled() {
        return boolSetting("feed_bury_enabled", false);
    }

    public boolean isFeedCommentEnabled() {
        return boolSetting("feed_comment_enabled", true);
    }

    public boolean isFeedShareCountEnabled() {
        return Boolean.TRUE.equals(remoteConfig.mExposeVideoShareIcon);
    }

    public boolean isFeedTimeEnabled() {
        // Shown unless the server sends false.
        return remoteConfig.listDisplayTimeEnable == null || remoteConfig.listDisplayTimeEnable;
    }

    public boolean isFeedbackAlertEnabled() {
        return boolSetting("feedback_alert_enabled", false);
    }

    public boolean isFetchDeeplink() {
        return fetchDeeplink;
    }

    public void setFetchDeeplink(boolean fetch) {
        fetchDeeplink = fetch;
    }

    public boolean isFetchFirebaseDynamicLink() {
        return fetchFirebaseDynamicLink;
    }

    public boolean isFirstLaunch() {
        // Reads the stored count that tryInit raised for this run, so it is true on the first run
        // (1) or before any init (0).
        return prefs().getLong("launch_count", 0) <= 1;
    }

    public boolean isFloatingWindowEnabled() {
        return boolSetting("floating_window_enabled", false);
    }

    public boolean isGifClickToDetail() {
        return gifClickToDetail > 0;
    }

    public boolean isHwAccelerationDisabled() {
        return boolSetting("disable_hw_acceleration", false);
    }

    public boolean isImmersiveTopComments() {
        return Boolean.TRUE.equals(remoteConfig.immersiveGodComment);
    }

    public boolean isInfoLayerDisabled() {
        return remoteConfig.disabledInfoLayout != null && remoteConfig.disabledInfoLayout > 0;
    }

    public boolean isLocalTestBuild() {
        Context ctx = context != null ? context : BaseApplication.getInstance();
        // True only for builds whose channel is local_test.
        return ctx != null && "local_test".equals(BaseApplication.getInstance().getChannel());
    }

    public boolean isMultipleRateEnabled() {
        return boolSetting("multiple_rate_enabled", false);
    }

    public boolean isNativePlayerEnabled() {
        return Boolean.TRUE.equals(remoteConfig.playEmbeddedVideoWithNative);
    }

    public boolean isNewsletterChecked() {
        return remoteConfig.showLoginNewsletterCheckbox != null && remoteConfig.showLoginNewsletterCheckbox > 0;
    }

    public boolean isNotMiui() {
        // Compares the device maker, ignoring case.
        return !"xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public boolean isPushPopupEnabled() {
        return boolSetting("push_popup_enabled", false);
    }

    public boolean isPhoneLoginEnabled() {
        return boolSetting("phone_login_enabled", false);
    }

    public boolean isRelatedTopImageArticle() {
        return Boolean.TRUE.equals(remoteConfig.relatedTopImageArticle);
    }

    public boolean isRelatedTopImageVideo() {
        return Boolean.TRUE.equals(remoteConfig.relatedTopImageVideo);
    }

    public boolean isSurfaceRenderEnabled() {
        return boolSetting("surface_render_enabled", false);
    }

    public boolean isVideoAsyncPlayer() {
        return Boolean.TRUE.equals(remoteConfig.useAsyncMediaPlayer);
    }

    public boolean isVideoChannelV410Type() {
        return videoChannelV410Type;
    }

    public boolean isVideoEndingViewStyle() {
        return videoEndingViewStyle;
    }

    public boolean isVideoLoading460() {
        return videoLoadingV460Style;
    }

    public boolean isVideoLoadingV460Style() {
        return videoLoadingV460Style;
    }

    public boolean isVideoVolumeIcon() {
        return Boolean.TRUE.equals(remoteConfig.showVideoVolumnIcon);
    }

    public boolean isWebDebugEnabled() {
        return boolSetting("web_debug_enabled", false);
    }

    public boolean useMediumTitleFont() {
        // Font style 2 is the one treated as medium.
        return feedFontStyle.getFontStyle() == 2;
    }

    public boolean shouldShowBottomTabRefreshTip() {
        RemoteConfig.BottomTabRefreshTip tip = remoteConfig.bottomTabRefreshTip;
        return tip != null && Boolean.TRUE.equals(tip.enable);
    }

    public boolean shouldShowClickGuide() {
        // Needs both a guide that has not been shown and a non-empty guide text from the server.
        return !prefs().getBoolean("click_guide_shown", false) && !TextUtils.isEmpty(getClickGuideText());
    }

    public void setClickGuideShown(boolean shown) {
        putLocal("click_guide_shown", shown);
    }

    public boolean shouldShowRefreshGuide() {
        // With launchTimes 3, launch 2 gives false and launch 3 gives true, until
        // setRefreshGuideShown(true) is called.
        return pullToRefreshGuideEnable && !didShowPullToRefreshGuide && launchCount >= pullToRefreshLaunchTimes;
    }

    public void setRefreshGuideShown(boolean shown) {
        // Only the in-memory flag changes here.
        didShowPullToRefreshGuide = shown;
    }

    /** A refresh tip shows when new items came and the server lets the tip show. */
    public boolean shouldShowRefreshTip(int count) {
        // A count of zero or less never shows a tip; a missing setting lets it show.
        return count > 0 && (remoteConfig.showFloatingRefreshTip == null || remoteConfig.showFloatingRefreshTip);
    }

    public void setVideoTabClicked(boolean clicked) {
        didClickVideoTab = clicked;
    }

    public void setAppShortcutShowed(boolean showed) {
        appShortcutShowed = showed;
        // Only true is passed on to StartupConfig; false changes just the field.
        if (showed) {
            StartupConfig.getInstance().markShortcutShowed();
        }
    }

    public void setChannelEditMode(boolean editMode) {
        channelEditMode = editMode;
    }

    public void setHasNewFeedback(boolean hasNew) {
        putLocal("has_new_feedback", hasNew);
    }

    public void incrementFeedbackCounter() {
        // Read as an int and written back as an Integer, so the stored type stays the same.
        putLocal("feedback_counter", prefs().getInt("feedback_counter", 0) + 1);
    }

    public long getFeedbackRefreshTime() {
        return prefs().getLong("feedback_refresh_time", 0);
    }

    public void saveFeedbackRefreshTime(long time, Context ctx) {
        // Stored in the app_setting preferences through prefs().
        putLocal("feedback_refresh_time", time);
    }

    public void setLastFavoriteTime(long time) {
        putLocal("last_favorite_time", time);
    }

    public void setLastRepinTime(long time) {
        putLocal("last_repin_time", time);
    }

    /** When the user last saved or unsaved something, so the saved list knows to reload. */
    public long getLastRepinTime() {
        return prefs().getLong("last_repin_time", 0);
    }

    /** When the reading history last changed, so the history list knows to reload. */
    public long getLastHistoryTime() {
        return prefs().getLong("last_history_time", 0);
    }

    public void setLastHistoryTime(long time) {
        putLocal("last_history_time", time);
    }

    /** When the user last liked something from a video page. */
    public long getLastFavoriteTime() {
        return prefs().getLong("last_favorite_time", 0);
    }

    public long getLastStopTime() {
        return lastStopTime;
    }

    public String getCommentDraft() {
        return localString("comment_draft");
    }

    public void setCommentDraft(String draft) {
        putLocal("comment_draft", draft);
    }

    public String getReplyDraft() {
        return localString("reply_draft");
    }

    public void setReplyDraft(String draft) {
        putLocal("reply_draft", draft);
    }

    public String getLastTouchedKey() {
        return localString("last_touched_key");
    }

    public void setLastTouchedKey(String key) {
        putLocal("last_touched_key", key);
    }

    public String getLastTouchedValue() {
        return localString("last_touched_value");
    }

    public void setLastTouchedValue(String value) {
        putLocal("last_touched_value", value);
    }

    /**
     * Kept both in the field and in the preferences; null removes the stored url.
     */
    public void setUninstallSurveyUrl(String url) {
        uninstallSurveyUrl = url;
        putLocal("uninstall_survey_url", url);
    }

    public String getPendingAdsSchema() {
        return pendingAdsSchema;
    }

    public void setPendingAdsSchema(String schema) {
        pendingAdsSchema = schema;
    }

    public void setPendingDeepLink(String url) {
        pendingDeepLink = url;
    }

    public void setPendingSchemeUrl(String url) {
        pendingSchemeUrl = url;
    }

    public void setCampaignInfo(CampaignInfo info) {
        campaignInfo = info;
    }

    public CampaignInfo getArticleAlertHolder() {
        return campaignInfo;
    }

    /**
     * Overrides the offset that setServerTime computed, until settings with a server time are
     * applied again.
     */
    public void setServerTimeOffset(long offsetMs) {
        serverTimeOffset = offsetMs;
    }

    public long getServerTimeDiff() {
        return serverTimeOffset;
    }

    /**
     * A server time of 5000 s while the local clock reads 4999500 ms gives an offset of +500 ms;
     * baseServerTimeSec keeps only the first positive value.
     */
    private void setServerTime(long seconds) {
        if (baseServerTimeSec <= 0) {
            baseServerTimeSec = seconds;
        }
        serverTimeSec = seconds;
        serverTimeUpdatedAtMs = System.currentTimeMillis();
        serverTimeOffset = seconds * 1000 - serverTimeUpdatedAtMs;
    }

    public int getCategoryLevel(String extra) {
        // A null or unknown key gives level 0.
        Integer level = extra != null ? categoryLevels.get(extra) : null;
        return level != null ? level : 0;
    }

    public void setCategoryLevel(String extra, int level) {
        if (extra != null) {
            categoryLevels.put(extra, level);
        }
    }

    /** Splits a comma separated host list, dropping empty entries. */
    public List<String> toHostList(String hosts) {
        // For example, " a, ,b " gives [a, b]; null or empty input gives an empty list.
        List<String> list = new ArrayList<String>();
        if (!TextUtils.isEmpty(hosts)) {
            for (String h : hosts.split(",")) {
                if (!TextUtils.isEmpty(h.trim())) {
                    list.add(h.trim());
                }
            }
        }
        return list;
    }

    public boolean isAlertAllowed(String openUrl) {
        // Needs a url and no alert dialog already showing; before tryInit there is no manager, and
        // the alert is allowed.
        return !TextUtils.isEmpty(openUrl) && (alertManager == null || !alertManager.isDialogShowing());
    }

    public boolean isCurrentUser(long userId) {
        // Zero and negative ids never match, so an account without a user id is never taken for
        // the current user.
        return userId > 0 && userId == SocialAccountManager.getInstance().getUserId();
    }

    /** Intercepted urls are the ones the server lists, matched by prefix. */
    public boolean interceptUrl(String url) {
        // Each non-empty listed entry is tried as a prefix, so the entry ab catches abc but not
        // ac; a null url or list catches nothing.
        List<String> urls = remoteConfig.interceptUrls;
        if (url != null && urls != null) {
            for (String u : urls) {
                if (!TextUtils.isEmpty(u) && url.startsWith(u)) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---- locale --------------------------------------------------------------------------------

    public Locale getAppLocale() {
        // Stored in Locale.toString form: en_US gives language en and country US, en alone gives
        // just a language, and nothing stored gives the device default. The result is cached until
        // setLocale.
        if (locale == null) {
            String stored = localString("app_locale");
            if (!TextUtils.isEmpty(stored)) {
                String[] parts = stored.split("_");
                locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
            } else {
                locale = Locale.getDefault();
            }
        }
        return locale;
    }

    public void setLocale(Locale newLocale) {
        locale = newLocale;
        // Null removes the stored value and clears the field, so the next getAppLocale falls back
        // to the device default.
        putLocal("app_locale", newLocale != null ? newLocale.toString() : null);
    }

    public void clearCachedData() {
        feedStates.clear();
        articleCache.clear();
        transCodePageCache.clear();
    }

    public void clearCachedHosts() {
        putLocal("cached_hosts", null);
    }

    public void clearCategoryCache() {
        // Forgets feed states and pending refresh requests, but keeps the article and page caches.
        feedStates.clear();
        categoryRefreshRequests.clear();
    }

    public void refreshAllCategories() {
        // Only categories that have a saved feed state are marked; they all get the same request
        // time, and each Refreshable is told once.
        for (String key : feedStates.keySet()) {
            categoryRefreshRequests.put(key, System.currentTimeMillis());
        }
        notifyRefreshables();
    }

    public void resetUserState() {
        // Clears the liked and saved counters, zeroes the feedback badge and resets the
        // notification check time, storing each through the context.
        likedBadgeInfo.reset(context);
        savedBadgeInfo.reset(context);
        feedbackBadgeInfo.setValue(context, 0);
        notificationBadgeInfo.lastTime = 0;
        notificationBadgeInfo.save(context);
    }

    // ---- activities and the main page -----------------------------------------------------------

    public Activity getTopActivity() {
        // The last resumed or created activity first; once that has been collected, the top of
        // ActivityStack.
        Activity a = currentActivityRef != null ? currentActivityRef.get() : null;
        return a != null ? a : ActivityStack.getTopActivity();
    }

    public void onActivityResumed(Activity activity) {
        // The reference is replaced first, so getTopActivity already returns this activity when
        // the alert manager is told.
        currentActivityRef = new WeakReference<Activity>(activity);
        if (alertManager != null) {
            alertManager.onActivityResumed(activity);
        }
    }

    public void onActivityPaused(Activity activity) {
        if (alertManager != null) {
            alertManager.onActivityPaused(activity);
        }
    }

    public void onActivityPause(Activity activity) {
        // Stored at once; tryInit in the next run reads it back as lastStopTime.
        lastStopTime = System.currentTimeMillis();
        putLocal("last_stop_time", lastStopTime);
    }

    public void onMainPageCreated(BottomTabMainActivity activity) {
        // Counted in memory here; getActiveCount and getPreloadOrFlag read the running totals.
        appActiveCount++;
        currentVersionActiveCount++;
    }

    public void onMainPageIdle(BottomTabMainActivity activity) {
        // Persists the start-up and home values once the main page reports idle.
        StartupConfig.getInstance().saveToPrefs();
        HomeInitConfig.getInstance().saveToPrefs();
    }

    public void setMainPageCallbacks(MainPageCallbacks callbacks) {
        mainPageCallbacks = callbacks;
    }

    public void finishAll(Activity except) {
        // Walks down from the top; the activity below is taken before finishing, so the walk does
        // not rely on the stack after finish.
        Activity a = ActivityStack.getTopActivity();
        while (a != null) {
            Activity below = ActivityStack.getActivityBelow(a);
            // Skips the activity to keep and any that is already finishing.
            if (a != except && !a.isFinishing()) {
                a.finish();
            }
            a = below;
        }
    }

    public void flushOnExit() {
        StartupConfig.getInstance().saveToPrefs();
        HomeInitConfig.getInstance().saveToPrefs();
        // Records the stop time as a pause would; onActivityPause does not read its argument.
        onActivityPause(null);
    }

    public Intent newBottomTabIntent() {
        Context ctx = context != null ? context : BaseApplication.getInstance();
        Intent intent = new Intent(ctx, BottomTabMainActivity.class);
        // Clears the activities above an existing main page and reuses it, instead of stacking a
        // new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    public BrowserFragment2 newBrowserConfig() {
        return new BrowserFragment2();
    }

    public Fragment getAccountFragment() {
        return new AccountFragment();
    }

    public AlertDialog.Builder createAlertDialogBuilder(Activity activity) {
        return new AlertDialog.Builder(activity);
    }

    public JsBridge createJsBridge(Context ctx, WebView webView, Object handler) {
        return new JsBridge(ctx, webView);
    }

    /** The app's user agent with the app name and version appended. */
    public String buildUserAgent(Context ctx, WebView webView) {
        // The WebView's own user agent when there is a view, otherwise the JVM's http.agent
        // property.
        String ua = webView != null ? webView.getSettings().getUserAgentString() : System.getProperty("http.agent");
        String version = "";
        try {
            // versionName of the installed package; on a lookup failure the suffix is NewsArticle/
            // with an empty version.
            version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // no version
        }
        return ua + " NewsArticle/" + version;
    }

    public AlertManager getAlertManager() {
        return alertManager;
    }

    public ActionHandler getActionHandler() {
        return actionHandler;
    }

    public UrlCommandHandler getUrlCommandHandler() {
        return urlCommandHandler;
    }

    public MainPageHelper getMainPageHelper() {
        return mainPageHelper;
    }

    public PageResumeHandler getPageResumeHandler() {
        return pageResumeHandler;
    }

    public CategoryRefreshManager getCategoryRefreshManager() {
        return categoryRefreshManager;
    }

    /** Turns on what the app's pages need in a web view and sets the app's user agent. */
    public void configureWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setUserAgentString(buildUserAgent(webView.getContext(), webView));
        // setLayerType exists from API 11, hence the version check; software layers are used only
        // when the server disables hardware acceleration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && isHwAccelerationDisabled()) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public SchemaHandler createSchemaHandler(Context ctx, WebView webView, ObservableEvent event) {
        return new SchemaHandler(ctx, webView, event);
    }

    public TTAndroidObject createTTAndroidObject(Context ctx, WebView webView, ObservableEvent event) {
        return new TTAndroidObject(ctx, webView, event);
    }

    /** Uploads the push token; force sends it even when the last upload is recent. */
    public void sendToken(Context ctx, boolean force, int triggeredBy) {
        // Starts a new thread on each call; triggeredBy travels as a string.
        new SendGCMTokenThread(ctx, String.valueOf(triggeredBy), force).start();
    }

    /**
     * Asks for the refresh tip of a category once its check interval has passed; defaultChannel is
     * the page's default channel name, its feeds' tab name. The answer goes to the tabs as a
     * CategoryHolder. force is not passed on: it would restart the interval on each call, so a
     * caller that checks every 30 s would never see a tip.
     */
    public void refreshCategoryTip(String categoryKey, boolean force, boolean notify, String defaultChannel) {
        getRefreshTipInfo(categoryKey, false, false, defaultChannel);
    }

    public void saveInviter(String inviterCode, String code) {
        // Both values go to app_setting, and a null removes its key.
        putLocal("inviter_user_id", inviterCode);
        putLocal("invite_code", code);
    }

    public void handleActivityCreate(Activity activity) {
        // Sets the same reference as onActivityResumed, so a new activity counts as the top even
        // before it resumes.
        currentActivityRef = new WeakReference<Activity>(activity);
    }

    /** An app notice opens its url, or the main page. */
    public void handleAppNotice(Context ctx, Intent intent) {
        // With no intent or no url, the main page opens instead.
        String url = intent != null ? intent.getStringExtra("open_url") : null;
        Intent target = TextUtils.isEmpty(url) ? newBottomTabIntent() : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Needed because ctx may not be an activity, for example a service or receiver.
        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(target);
    }

    public boolean handleSchema(String url) {
        Activity top = getTopActivity();
        // Fails without a url or a showing activity; true means the router received the url, not
        // that a page opened.
        if (TextUtils.isEmpty(url) || top == null) {
            return false;
        }
        SchemeRouter.getInstance().openUri(top, url, new EventParams(AppCore.class));
        return true;
    }

    public boolean handleUrl(String url) {
        return url != null && url.startsWith("sslocal://") && handleSchema(url);
    }

    /** Builds the intent that a push with app data opens: the main page, told the type and position. */
    public Intent buildAppDataIntent(Context ctx, int type, int position, JSONObject appData, boolean autoOpen) {
        Intent intent = new Intent(ctx, BottomTabMainActivity.class);
        intent.putExtra("notify_type", type);
        intent.putExtra("notify_position", position);
        // Sent as a string; null app data gives a null extra.
        intent.putExtra("notify_app_data", appData != null ? appData.toString() : null);
        intent.putExtra("auto_open", autoOpen);
        return intent;
    }

    public void preloadOpenUrl(String openUrl, boolean autoOpen, String source) {
        if (!TextUtils.isEmpty(openUrl)) {
            // An empty url keeps the earlier pending one, while a newer url replaces it.
            pendingSchemeUrl = openUrl;
        }
    }

    public void prepareAlert() {
        if (alertManager != null) {
            alertManager.rescheduleIfNeeded();
        }
    }

    public void sendMessage(Message msg) {
        // Messages with what 10010 and a MessageRecord are stored on the main thread by
        // mainHandler; others go unhandled.
        mainHandler.sendMessage(msg);
    }

    public MessageRecords.MessageRecord createMessageRecord(long messageId, long time) {
        return new MessageRecords.MessageRecord(messageId, time);
    }

    /** True when a message with the record's id came in before. */
    public boolean isMessageRecorded(MessageRecords.MessageRecord record) {
        return getLastMessageRecord(record) != null;
    }

    /** The stored record of the message with that id, or null. */
    public MessageRecords.MessageRecord getLastMessageRecord(MessageRecords.MessageRecord record) {
        // Loads the stored list on first use, under the same lock as storeMessageRecord; the
        // lookup is by messageId only.
        synchronized (messageRecords) {
            loadMessageRecords();
            return record != null ? messageRecords.get(record.messageId) : null;
        }
    }

    private void storeMessageRecord(MessageRecords.MessageRecord record) {
        synchronized (messageRecords) {
            loadMessageRecords();
            // Removing before putting moves the id to the end of the insertion-ordered map, so a
            // repeated message counts as the newest.
            messageRecords.remove(record.messageId);
            messageRecords.put(record.messageId, record);
            // the oldest records go once there are more than the last 200
            Iterator<Long> it = messageRecords.keySet().iterator();
            while (messageRecords.size() > 200 && it.hasNext()) {
                it.next();
                it.remove();
            }
            // The whole list is rewritten each time as id:time strings, for example 42:1234.
            JSONArray array = new JSONArray();
            for (MessageRecords.MessageRecord r : messageRecords.values()) {
                array.put(r.messageId + ":" + r.receiveTime);
            }
            putLocal("message_records", array.toString());
        }
    }

    /**
     * The loaded flag is set before parsing, so a failed parse is not retried: entries read before
     * the failure stay, and the rest are lost.
     */
    private void loadMessageRecords() {
        if (messageRecordsLoaded) {
            return;
        }
        messageRecordsLoaded = true;
        try {
            JSONArray array = new JSONArray(prefs().getString("message_records", "[]"));
            for (int i = 0; i < array.length(); i++) {
                // Each entry must be id:time; one without a colon, or with something other than
                // numbers, ends the load.
                String[] parts = array.getString(i).split(":");
                long id = Long.parseLong(parts[0]);
                messageRecords.put(id, new MessageRecords.MessageRecord(id, Long.parseLong(parts[1])));
            }
        } catch (Exception e) {
            // a broken list starts empty
        }
    }

    /**
     * Insertion-ordered, oldest first, which the trimming in storeMessageRecord depends on; all
     * access is synchronized on this map.
     */
    private final Map<Long, MessageRecords.MessageRecord> messageRecords = new java.util.LinkedHashMap<Long, MessageRecords.MessageRecord>();
    private boolean messageRecordsLoaded;

    // ---- listeners ---------------------------------------------------------------------------

    public void addListener(Object listener) {
        // Null and duplicates (by equals) are ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Object listener) {
        listeners.remove(listener);
    }

    public void onStatus(boolean success, int status) {
        // Generic listeners are told first, then the two hubs, which drop the status while paused.
        for (Object l : listeners) {
            if (l instanceof StatusListener) {
                ((StatusListener) l).onStatus(success, status);
            }
        }
        statusNotifier.dispatch(success, status);
        statusMonitor.dispatch(success, status);
    }

    public void addArticleListener(ArticleListener listener) {
        // No duplicate check: adding the same listener twice makes it get each update twice until
        // it is removed.
        articleListeners.add(new WeakReference<ArticleListener>(listener));
    }

    public void removeArticleListener(ArticleListener listener) {
        removeRef(articleListeners, listener);
    }

    public void addCommandListener(CommandListener listener) {
        commandListeners.add(new WeakReference<CommandListener>(listener));
    }

    public void removeCommandListener(CommandListener listener) {
        removeRef(commandListeners, listener);
    }

    public void addRefreshable(Refreshable r) {
        refreshables.add(new WeakReference<Refreshable>(r));
    }

    public void removeRefreshable(Refreshable r) {
        removeRef(refreshables, r);
    }

    /**
     * Removes every entry that points to the target or whose referent is gone; removing inside the
     * loop works because copy-on-write iteration runs over a snapshot.
     */
    private static <T> void removeRef(List<WeakReference<T>> list, Object target) {
        for (WeakReference<T> ref : list) {
            T t = ref.get();
            if (t == null || t == target) {
                list.remove(ref);
            }
        }
    }

    private void notifyRefreshables() {
        // Skips cleared references without removing them; removeRefreshable prunes them.
        for (WeakReference<Refreshable> ref : refreshables) {
            Refreshable r = ref.get();
            if (r != null) {
                r.refresh();
            }
        }
    }

    /** Runs the item commands of a response: deletes and promotion changes go to the listeners. */
    public void handleItemCommands(List<JSONObject> commands) {
        if (commands == null) {
            return;
        }
        // Each command goes to every live listener; null commands and unknown types do nothing,
        // and a missing id reads as 0.
        for (JSONObject cmd : commands) {
            if (cmd == null) {
                continue;
            }
            String type = cmd.optString("type");
            long id = cmd.optLong("id");
            for (WeakReference<CommandListener> ref : commandListeners) {
                CommandListener l = ref.get();
                if (l == null) {
                    continue;
                }
                if ("dismiss_promotion".equals(type)) {
                    l.onPromotionDismissed(id);
                } else if ("expire_promotion".equals(type)) {
                    l.onPromotionExpired(id);
                }
            }
        }
    }

    // ---- feed states and articles ------------------------------------------------------------

    public FeedState getFeedState(int listType, String category) {
        return feedStates.get(stateKey(listType, category));
    }

    public void putFeedState(FeedState state, int listType, String category) {
        if (state != null) {
            // A null state is not stored, so a saved state cannot be erased through this method.
            feedStates.put(stateKey(listType, category), state);
        }
    }

    /** The same for a category with a config mark; the state is kept under the category. */
    public void saveFeedState(FeedState state, int listType, String category, String configMark) {
        putFeedState(state, listType, category);
    }

    public void reportArticleClick(FeedState state, int listType, String category) {
        // Nothing is saved without both a state and a category.
        if (state != null && category != null) {
            putFeedState(state, listType, category);
        }
    }

    public List<CellRef> toCellRefs(List<CellRef> cells) {
        // Returns a new list each time, empty for null, which callers may change freely.
        return cells != null ? new ArrayList<CellRef>(cells) : new ArrayList<CellRef>();
    }

    /** Drops empty and repeated cells, keeping the first of each id. */
    public List<CellRef> filterCells(List<CellRef> cells) {
        List<CellRef> out = new ArrayList<CellRef>();
        if (cells == null) {
            return out;
        }
        java.util.Set<String> seen = new java.util.HashSet<String>();
        for (CellRef cell : cells) {
            // Cells without an id are always kept; the others keep the first of each type:id, so
            // type 0 id a twice keeps one, while type 0 a and type 1 a both stay.
            if (cell != null && (cell.cellId == null || seen.add(cell.cellType + ":" + cell.cellId))) {
                out.add(cell);
            }
        }
        return out;
    }

    /** Whether the server hides the feed's entry ("none"), shows it on the default channels only ("default") or everywhere. */
    public String getFeedMode() {
        return stringSetting("feed_mode", "");
    }

    /** Seconds within which data loaded from the cache is fresh enough to skip a refresh. */
    public long getAutoRefreshInterval() {
        // The raw key first, then categoryRefreshInterval when positive, else 600 seconds.
        return longSetting("auto_refresh_interval", categoryRefreshInterval > 0 ? categoryRefreshInterval : 600);
    }

    /** Seconds between two checks for a channel's refresh tip. */
    public long getTipCheckInterval() {
        // 600 seconds when the server's value is missing or not positive.
        return categoryTipInterval > 0 ? categoryTipInterval : 600;
    }

    /** 1: the tip shows once the user scrolls; 0: at once. */
    public int getRefreshTipMode() {
        return intSetting("refresh_tip_mode", 0);
    }

    /**
     * The refresh tip of a channel; a forced call or a stale one marks it checked now, and a stale
     * one asks the server for the tip (fetchRefreshTip).
     */
    public RefreshTipInfo getRefreshTipInfo(String category, boolean create, boolean force, String tabName) {
        // A null category has no tip.
        if (category == null) {
            return null;
        }
        RefreshTipInfo info = refreshTips.get(category);
        if (info == null) {
            info = new RefreshTipInfo(category);
            // A new tip starts with the server's bottom tab duration, cut to whole units, or with
            // 0 when none was sent.
            info.tipDuration = remoteConfig.bottomTabRefreshTip != null && remoteConfig.bottomTabRefreshTip.duration != null
                    ? remoteConfig.bottomTabRefreshTip.duration.longValue() : 0L;
            refreshTips.put(category, info);
        }
        long now = System.currentTimeMillis();
        // With a 600 s interval, a check 700 s ago is stale and fetches, while one 100 s ago is
        // not; a forced call at 100 s only moves checkTime to now, which delays the next fetch by
        // a full interval.
        boolean stale = now - info.checkTime > getTipCheckInterval() * 1000L;
        if (force || stale) {
            info.checkTime = now;
        }
        if (stale) {
            fetchRefreshTip(info, tabName);
        }
        return info;
    }

    /**
     * Asks the server how much is new in the channel since its newest shown item; the count for the
     * tab's badge (tab_tip) is kept in the tip info, and the answer (with the feed's tip) is posted
     * to the tabs as a CategoryHolder.
     */
    private void fetchRefreshTip(final RefreshTipInfo info, String tabName) {
        // The same key shape as setLastTopTime, with the tab's index as the list type.
        final String key = stateKey(TabIndexMapper.indexOfTab(tabName), info.category);
        final Long topTime = lastTopTimes.get(key);
        if (topTime == null) {
            // nothing shown yet: the check goes once the first page gives the top item's time
            info.checkTime = 0L;
            return;
        }
        final CategoryTipRequest request = new CategoryTipRequest(info.category, tabName, topTime);
        // The network call runs on a background task, and info is updated from that thread.
        BackgroundTask.submit(new Runnable() {
            @Override
            public void run() {
                // Any failure drops the answer silently; checkTime stays set, so the next try
                // waits a full interval.
                try {
                    ArticleQueryThread.fetchCategoryTip(context, request);
                } catch (Throwable t) {
                    return;
                }
                // an answer counted from a top item that a refresh has passed meanwhile is dropped
                if (request.success && topTime.equals(lastTopTimes.get(key))) {
                    // The duration changes only for a positive value.
                    info.tipText = request.tabTip;
                    if (request.duration > 0) {
                        info.tipDuration = request.duration;
                    }
                    // Posted through the default EventBus, where the tabs receive it.
                    EventBus.getDefault().post(new CategoryHolder(request));
                }
            }
        });
    }

    /** True when the channel was refreshed within its refresh interval. */
    public boolean isRefreshedRecently(String category, int channelType) {
        Long last = lastRefreshTimes.get(stateKey(channelType, category));
        // With an interval of 600, a refresh 300 s ago gives true, while one 700 s ago, or none at
        // all, gives false.
        long interval = getAutoRefreshInterval() * 1000L;
        return last != null && System.currentTimeMillis() - last < interval;
    }

    public void setLastRefreshTime(String category, long time, int channelType) {
        lastRefreshTimes.put(stateKey(channelType, category), time);
    }

    /** Keeps the newest item time of a channel, the point from which its refresh tip counts. */
    public void setLastTopTime(String category, long time, int channelType) {
        lastTopTimes.put(stateKey(channelType, category), time);
    }

    /** The saved feed state has been used or dropped; no state is held pending, so nothing is left to clear. */
    public void resetFeedStateFlag() {
    }

    /** Remembers that a panel was refreshed or acted on, so its article shows the new state. */
    public void updatePanelState(long panelId, long groupId, long itemId, boolean acted) {
        // Panel 5, group 10 and item 20 give the key 5_10_20; a later call replaces the flag.
        panelStates.put(panelId + "_" + groupId + "_" + itemId, acted);
    }

    /** The last-read positions of the channels, kept in the app_setting preferences. */
    public LastReadDataManager getLastReadManager() {
        return LastReadDataManager.getInstance(prefs());
    }

    public Article getCachedArticle(String key) {
        return key != null ? articleCache.get(key) : null;
    }

    /** 0: unknown, 1: the article was shown, 2: it was read; looked up by the group id in the url. */
    public int getArticleReadState(String openUrl) {
        // Needs a group_id query parameter; without one the state is unknown.
        Uri uri = Uri.parse(openUrl);
        String groupId = uri.getQueryParameter("group_id");
        if (groupId == null) {
            return 0;
        }
        // Copies the values so iteration does not run over the synchronized map while others
        // change it; the first article with a matching group id decides.
        for (Article a : new ArrayList<Article>(articleCache.values())) {
            if (groupId.equals(String.valueOf(a.mGroupId))) {
                // A positive read time means read (2); otherwise the article was only shown (1).
                return a.mReadTimestamp > 0 ? 2 : 1;
            }
        }
        return 0;
    }

    public SpipeItemDbHelper getDbHelper(Object itemType) {
        // Always the article database helper for the app context, whatever item type is passed.
        Context ctx = context != null ? context : BaseApplication.getInstance();
        return ArticleDbHelper.getInstance(ctx);
    }

    // ---- item actions ---------------------------------------------------------------------------

    public static void saveActionRecord(ActionRecord record) {
        // The record, query and confirm calls in this section all go through that same database
        // helper.
        getInstance().getDbHelper(null).recordBatchItemAction(record);
    }

    public static void onActionRecordSent(ActionRecord record) {
        getInstance().getDbHelper(null).recordPendingAction(record);
    }

    /**
     * Up to limit records from minTime on.
     */
    public List<ActionRecord> fetchRecords(long minTime, int limit) {
        return getDbHelper(null).queryItemActions(minTime, limit);
    }

    public void deleteRecords(List<ActionRecord> records) {
        getDbHelper(null).confirmItemActions(records);
    }

    public void submitAction(ItemAction action) {
        getDbHelper(null).recordBatchAction(action);
    }

    // ---- sessions --------------------------------------------------------------------------------

    public void onSessionStarted(long sessionId) {
        currentSessionId = sessionId;
    }

    /** The lists' impressions are kept in the database, from where the log's sessions read them. */
    @Override
    public boolean canReport(int cardType, String impressionId) {
        // Every impression is accepted for reporting.
        return true;
    }

    @Override
    public void onImpressionsChanged(List<ImpressionItem> added, boolean removed, boolean reused) {
    }

    @Override
    public void onImpressionsVisible(List<ImpressionItem> items) {
    }

    @Override
    public void onImpressionsHidden(List<ImpressionItem> items) {
    }

    @Override
    public void onImpressionBatch(long timestamp, List<ImpressionItem> readded, int flags) {
    }

    @Override
    public void onImpressionsReported(List<ImpressionItem> items) {
        // Reported impressions are written to the database, where getImpressions reads them back.
        getDbHelper(null).saveImpressions(items, true, true);
    }

    public List<ImpressionItem> getImpressions(long sessionId, String impressionKey, int state) {
        List<ImpressionItem> all = new ArrayList<ImpressionItem>();
        // At most 100 items for the session; a null key returns them all, otherwise only those
        // with that key.
        getDbHelper(null).loadImpressions(sessionId, all, 100);
        if (impressionKey == null) {
            return all;
        }
        List<ImpressionItem> out = new ArrayList<ImpressionItem>();
        for (ImpressionItem item : all) {
            if (impressionKey.equals(item.impressionKey)) {
                out.add(item);
            }
        }
        return out;
    }

    public Observable<JSONArray> fetchSessionSamples(final long sessionId) {
        // The loading runs when a subscriber subscribes, on that subscriber's thread, and emits
        // one array before completing.
        return Observable.create(new Observable.OnSubscribe<JSONArray>() {
            @Override
            public void call(Subscriber<? super JSONArray> subscriber) {
                JSONArray array = new JSONArray();
                for (ImpressionItem item : getImpressions(sessionId, null, 0)) {
                    // Each item's data entries are copied flat into one array, in item order;
                    // items without data add nothing.
                    if (item.dataArray != null) {
                        for (int i = 0; i < item.dataArray.length(); i++) {
                            array.put(item.dataArray.opt(i));
                        }
                    }
                }
                subscriber.onNext(array);
                subscriber.onCompleted();
            }
        });
    }

    /** The log config changed: the start-up values are saved and the pages told. */
    public void onFlushRequested() {
        StartupConfig.getInstance().saveToPrefs();
        org.greenrobot.eventbus.EventBus.getDefault().post(new AppLogConfigEvent());
    }

    // ---- statics -------------------------------------------------------------------------------

    private static ColorFilter nightFilter;

    /** The filter that dims images in night mode. */
    public static ColorFilter getColorFilterStatic() {
        // Built on the first call and reused afterwards.
        if (nightFilter == null) {
            ColorMatrix m = new ColorMatrix();
            // Halves red, green and blue and keeps alpha, so a channel of 200 becomes 100.
            m.setScale(0.5f, 0.5f, 0.5f, 1f);
            nightFilter = new ColorMatrixColorFilter(m);
        }
        return nightFilter;
    }

    /** A screen counts as large when its shorter side is at least 720 px and it is at least a large layout. */
    public static boolean isLargeScreen(Context ctx, int width, int height) {
        int size = ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // For example, 1080 x 1920 on a large layout counts as large, while 600 x 1024 does not,
        // because its shorter side is under 720.
        return Math.min(width, height) >= 720 && size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Records a user action on an item and tells the article listeners. */
    public void onItemAction(int action, long time, SpipeItem item) {
        if (item != null) {
            // The action is stored first, then the listeners are told on the main thread.
            getDbHelper(null).recordItemAction(action, time, item);
            notifyArticleUpdated(item);
        }
    }

    /** The server's answer to an action: a changed item is passed on to the article listeners. */
    public void onActionResult(int actionCode, Object sourceId, SpipeItem item, boolean updateState) {
        // Listeners hear of the item only when updateState is true.
        if (item != null && updateState) {
            notifyArticleUpdated(item);
        }
    }

    private void notifyArticleUpdated(final SpipeItem item) {
        // Posted to the main handler, so listeners run on the UI thread even when the action is
        // recorded on another thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (WeakReference<ArticleListener> ref : articleListeners) {
                    ArticleListener l = ref.get();
                    if (l != null) {
                        l.onArticleUpdated(item);
                    }
                }
            }
        });
    }
}
