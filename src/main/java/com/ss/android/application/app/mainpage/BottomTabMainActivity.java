/*
 * Runs the main screen's bottom tab bar. It builds one tab per channel name from CategoryManager,
 * maps each tab id to its bar position, and on selection shows the matching page fragment,
 * creating it on first use and hiding the one shown before. A selection, whether tapped or made in
 * code through setTabState, reaches the FeedTabListener, which redraws the tabs with updateTabUi,
 * swaps pages with showTabFragment and reports tab events. Around that it drives badges, red dots,
 * guide bubbles, a floating treasure box, the UGC entry bubble and launch timing metrics, much of
 * it deferred to refreshTask. EventBus subscriptions, registered in onCreate and removed in
 * onDestroy, feed refresh, notification and guide events into the same state.
 */
package com.ss.android.application.app.mainpage;

import android.animation.Keyframe;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bytedance.common.antifraud.AntiFraudManager;
import com.ss.android.AppInfoProvider;
import com.ss.android.ad.AdManager;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.RemoteConfig;
import com.ss.android.application.app.core.startup.ActivityTracker;
import com.ss.android.application.app.core.launch.MainLayoutPreloader;
import com.ss.android.application.app.icon.IconDrawables;
import com.ss.android.application.app.event2.IntHolder;
import com.ss.android.application.app.events.LastReadViewShownEvent;
import com.ss.android.application.app.events.NotificationReadEvent;
import com.ss.android.application.app.events.PullRefreshEvent;
import com.ss.android.application.app.event2.PushCandidate;
import com.ss.android.application.app.events.RefreshTipEvent;
import com.ss.android.application.app.events.SwitchCategoryEvent;
import com.ss.android.application.app.guide.BadgeGuide;
import com.ss.android.application.app.guide.BottomTabGuide;
import com.ss.android.application.app.guide.BottomTabTipGuide;
import com.ss.android.application.app.guide.GuideConfig;
import com.ss.android.application.app.guide.GuideScheduler;
import com.ss.android.application.app.guide.ImageGuide;
import com.ss.android.application.app.guide.RefreshGuide;
import com.ss.android.application.app.guide.StoriesTipGuide;
import com.ss.android.application.app.guide.TabTipBubble;
import com.ss.android.application.app.guide.ViewAnchoredGuide;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.app.mine.tpoints.managers.TPointEvents;
import com.ss.android.application.app.mine.tpoints.models.TPointPrefs;
import com.ss.android.application.app.mine.tpoints.actions.SchemaRouter;
import com.ss.android.application.app.schema.AdsAppActivity;
import com.ss.android.application.app.search.SearchActivity;
import com.ss.android.application.app.config.DisplaySettings;
import com.ss.android.application.app.config.LocaleModel;
import com.ss.android.application.app.config.AppLocalSettingModel;
import com.ss.android.application.app.splash.SplashAdActivity;
import com.ss.android.application.app.splash.SplashAdHelper;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.ArticleListUtils;
import com.ss.android.application.article.category.CategoryManager;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.detail.NewDetailActivity;
import com.ss.android.application.article.detail.NewVideoDetailActivity;
import com.ss.android.application.article.detail.SourceParamProvider;
import com.ss.android.application.article.feed.ArticleActionListener;
import com.ss.android.application.article.feed.listener.FeedListener;
import com.ss.android.application.article.feed.FeedView;
import com.ss.android.application.article.feed.view.FeedTab;
import com.ss.android.application.article.feed.view.FeedTabLayout;
import com.ss.android.application.article.feed.view.FeedTabListener;
import com.ss.android.application.article.feed.view.TabState;
import com.ss.android.application.article.local.CityPickFragment;
import com.ss.android.application.article.notification.NotificationCounts;
import com.ss.android.application.article.subscribe.SubscribeManager;
import com.ss.android.application.article.video.VideoPlayerController2;
import com.ss.android.application.fantasy.FantasyHelper;
import com.ss.android.application.ugc.CameraChecker;
import com.ss.android.application.ugc.guide.KeyValuePair;
import com.ss.android.application.ugc.guide.UgcGuideLoader;
import com.ss.android.application.ugc.guide.UgcGuideModel;
import com.ss.android.application.ugc.model.UgcTipConfig;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.tracker.FacebookTracker;
import com.ss.android.framework.locale.LocaleSettingController;
import com.ss.android.framework.monitor.AppMonitor;
import com.ss.android.framework.monitor.MonitorUtils;
import com.ss.android.framework.page.BaseActivity;
import com.ss.android.framework.page.BootSpeedLogger;
import com.ss.android.framework.page.slideback.SlideBackManager;
import com.ss.android.framework.resource.ResourceCleaner;
import com.ss.android.framework.setting.AppSettings;
import com.ss.android.framework.setting.DebugSettings;
import com.ss.android.framework.statistic.AdvertisingIdHelper;
import com.ss.android.framework.statistic.StatisticManager;
import com.ss.android.framework.statistic.event.CommonEvents;
import com.ss.android.framework.statistic.event.CombinableEvent;
import com.ss.android.framework.statistic.event.ObservableEvent;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.network.threadpool.ThreadPools;
import com.ss.android.network.utils.ConnectivityMonitor;
import com.ss.android.ugc.facade.UgcFacade;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.collection.WeakContainer;
import com.ss.android.utils.kit.string.StringUtils;
import com.ss.android.utils.leak.LeakUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Tab pages report back through MainPageCallbacks and MainPageListener. Feed and comment callbacks
 * from them are forwarded to whichever page belongs to currentTab, and subscription changes drive
 * the follow tab's badge.
 */
public class BottomTabMainActivity extends BaseActivity implements MainPageCallbacks, MainPageListener, VideoContainerHost,
        SubscribeManager.SubscribeChangeListener, SlideBackManager.PreviewPreparer {

    public static final String TAG = BottomTabMainActivity.class.getSimpleName();

    /**
     * Results carrying any of these three request codes go to every tab page in onActivityResult
     * instead of to the base activity.
     */
    public static final int REQUEST_CODE_PLATFORM_LOGIN = 3287;
    public static final int REQUEST_CODE_BIND_PHONE = 3288;
    public static final int REQUEST_CODE_WEB_LOGIN = 3289;

    /**
     * Per-tab hooks taken from each page's getTabAnimator. onInit runs for each registered one in
     * onCreate with all three flags true, onResume and onPause follow the activity, and onSelected
     * runs when the page's tab is selected.
     */
    public interface TabLifecycle {
        void onInit(boolean isFirstOpen, boolean isOpenedFromPush, boolean matchNotice);

        void onSelected();

        void onResume();

        void onPause();
    }

    /**
     * Pages keyed by tab id. They are filled from restored fragments in restoreFragments or on
     * first selection by createTabFragment, and read by every callback that forwards to the shown
     * page.
     */
    private ArrayMap<Integer, MainTabPage> tabFragments = new ArrayMap();
    /**
     * Keyed by the page's getTabPosition rather than its tab id. It is iterated in onCreate,
     * onResume and onPause.
     */
    private ArrayMap<Integer, TabLifecycle> tabLifecycles = new ArrayMap();
    /**
     * Tab id to position in the bar, written by addTab, addFantasyTab and setupUgcEntry. A get
     * without a default returns 0 for an id that has no tab, which resolves to the first position.
     */
    private SparseIntArray tabIndexMap = new SparseIntArray();

    /**
     * Load-more events since the last stream refresh. It is reset to 0 by onStreamRefreshEvent and
     * passed to showRefreshTip on each increment.
     */
    private int loadMoreCount;

    /**
     * The only message the handler acts on; it makes the handler run refreshTask on the main
     * thread.
     */
    private static final int WHAT_SCHEDULE_TASK = 1001;

    /**
     * Set by onLastReadViewShown. While true, the first feed tab shows the highlighted refresh
     * icon and setRefreshing uses the highlighted progress bar. A setRefreshing call with
     * resetHightlight clears it.
     */
    private boolean refreshHighlight;
    /**
     * Stays -1 until the first selection; updateTabUi copies currentTab here before overwriting
     * it, and getPreviousSourceParam reads the page it names.
     */
    private int previousTab = -1;
    /**
     * Tab id, not bar position, of the selected tab. Convert it through tabIndexMap before calling
     * tabLayout.getTab.
     */
    private int currentTab;

    /**
     * View for show treasure box
     */
    private View treasureBoxView;

    /**
     * Parent view that the guides, the refresh overlay and the treasure box are attached to.
     */
    private ViewGroup rootViewGroup;

    private FeedTabLayout tabLayout;
    private FeedTabListener tabClickListener;
    private View dividerView;

    private MainPagePresenter mainPresenter;
    private ConnectivityMonitor networkHelper;
    private AppCore appCore;
    /**
     * Tab recorded by onTabUnselected. It is only deselected (page hidden, unselected look) when
     * the next active tab is selected, so tapping the UGC or fantasy tab leaves the current page
     * on screen.
     */
    private FeedTab pendingTabView;
    private CategoryManager categoryManager;
    /**
     * Ordered channel names that initTabs turns into tabs. It is copied from CategoryManager, then
     * "mine", "fantasy" or "ugc_entry" may be added.
     */
    private final ArrayList<String> channelNames = new ArrayList();
    /**
     * True when the first channel is "video". Tab id 1 then plays the first feed tab's role
     * (refresh icon, spinner, guides), and isOnMatchingCategory expects category "13" instead of
     * "0".
     */
    private boolean videoChannelFirst;

    /**
     * Set on the first onFeedListShown. Until then, tab selections leave the treasure box alone
     * and the one-time startup work has not run.
     */
    private boolean shownOnce;
    private BottomTabGuide bubbleGuide;
    private BottomTabTipGuide tabGuide;
    private BadgeGuide badgeGuide;
    private RefreshGuide guideOverlay;
    /**
     * Last pushable cell click from onClickCellEvent. showPendingClickGuide consumes it and sets
     * it back to null once the tip is shown.
     */
    private PushCandidate pendingClickEvent;
    /**
     * Start count seen when the treasure box was last shown. The box's show counter therefore
     * rises at most once per start count, however many times the box reappears.
     */
    private int treasureCount;
    public static View[] tabViews = new View[4];
    /**
     * Whether show commentPanel
     * 是否显示CommentPanel
     */
    public boolean commentPanelShown;
    /**
     * Number of completed onResume calls. 0 selects the delayed first-run path there, and values
     * up to 1 let onFeedListShown run refreshTask early.
     */
    private int resumeCount;
    /**
     * Measures time spent on a tab. Timing starts in onStart, is reported and restarted on every
     * tab change, and is reported in onStop.
     */
    private StayTimeTracker tabStateTracker;
    /**
     * Tab id from the launch intent's "open_tab_name", or -1. initTabs selects it after currentTab
     * and then resets it to -1.
     */
    private int pendingTabIndex = -1;
    /**
     * Only onArticleUpdated iterates these, and it forwards to entries that are
     * ArticleActionListener.
     */
    WeakContainer<FeedListener> feedListeners = new WeakContainer<>();
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so refreshTask and the delayed guide runnables posted here run on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT_SCHEDULE_TASK) {
                refreshTask.run();
            }
        }
    };

    /**
     * Deferred startup work: badges, guides and the treasure box.
     */
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Both conditions are read on the ThreadPools handler and read again there before
            // anything is scheduled. If either still holds, updateChannel for tab 3 is posted back
            // to the main handler one second later. For tab 3 the visible text comes from
            // AppCore.getTabBadgeText rather than from the "." passed.
            if (FacebookTracker.getInstance().isEnabled() || LocaleModel.getInstance().shouldShowLanguageAlert()) {
                ThreadPools.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (FacebookTracker.getInstance().isEnabled() || LocaleModel.getInstance().shouldShowLanguageAlert()) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    updateChannel(3, true, ".");
                                }
                            }, 1000l);
                        }
                    }
                });
            }

            // mainPresenter is nulled in onDestroy, and this task can still be pending on the
            // handler afterwards.
            if (mainPresenter != null) {
                mainPresenter.fetchNotice();
            }
            ActivityTracker.launchVideoAppIfNeeded();
            AppCore.getInstance().getMainPageHelper().afterLaunch();
            // Shows the treasure box only while the home (0) or video (1) tab is current, and
            // hides it otherwise.
            updateTreasureBox(currentTab == 0 || currentTab == 1);
            showPendingClickGuide();
            scheduleGuideOverlay();
            checkStoriesGuide();
            showUgcBubble();

            // Idle work and ad preloading run only if the page is still in the foreground when the
            // task fires, for example not if the user left during the 5-second delay.
            if (isPageResumed()) {
                appCore.onMainPageIdle(BottomTabMainActivity.this);
                AdManager.getInstance(BottomTabMainActivity.this).preloadAll();
            }
        }
    };

    private boolean pendingRefresh;

    /**
     * Static handle to the live main page. It is set at the very start of onCreate and cleared in
     * onDestroy.
     */
    public static FragmentActivity activeInstance;

    @Override
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    protected void onCreate(Bundle savedInstanceState) {
        activeInstance = this;
        transitionType = 2;
        // Runs before super.onCreate, so a qualifying notification intent starts the detail page
        // before this page builds its layout.
        handleNotificationIntent();
        super.onCreate(savedInstanceState);
        // Uses eventParamHelper, so it is created after super.onCreate. It must exist before
        // initTabs, because updateTabUi calls reportAndRestart on it.
        tabStateTracker = new StayTimeTracker(eventParamHelper);
        delegate.setStatusBarColorRes(R.color.status_bar_color_main_page);
        getWindow().getDecorView().setBackgroundColor(
                getResources().getColor(R.color.status_bar_color_s1));

        // Unregistered in onDestroy. Registering also delivers any pending sticky PushCandidate to
        // onClickCellEvent.
        EventBus.getDefault().register(this);

        categoryManager = CategoryManager.getInstance(this);
        if (!channelNames.isEmpty()) {
            channelNames.clear();
        }
        channelNames.addAll(categoryManager.bottomTabs);
        // For example, bottom tabs ["video", "general", "subscribe"] make this true, so
        // getFirstFeedTabId returns 1 and the video tab gets the refresh indicator.
        videoChannelFirst = !channelNames.isEmpty() && channelNames.get(0).equals("video");
        // Restores the tab selected before recreation, defaulting to the first feed tab id.
        // initTabs may still overwrite it from categoryManager.currentTab.
        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getInt("current_selected_tab", getFirstFeedTabId());
            Logger.d("ChannelId", "onCreate currentTab: " + currentTab);
        }

        Intent intent = getIntent();
        if (intent != null) {
            openViewUpdate = intent.getBooleanExtra("view_update", false);
            // The mapped value is later passed to setTabState as a tab id; -1 means no tab was
            // requested.
            pendingTabIndex = TabIndexMapper.indexOfTab(intent.getStringExtra("open_tab_name"));
        }

        // The order matters: bindViews creates tabLayout and its listener, restoreFragments fills
        // tabFragments so bindTabFragments can bind the restored pages, and initTabs then builds
        // and selects the tabs.
        bindViews();

        BootSpeedLogger.markBootStage("Main.initMainLayout");
        restoreFragments(savedInstanceState != null);
        bindTabFragments();
        initTabs();

        setupStoriesGuide();

        // initTabs has already selected currentTab; this also runs the selection handler for it,
        // which the tab layout skips when it is the tab at position 0 (selected from the start).
        tabClickListener.onTabSelected(tabLayout.getTab(tabIndexMap.get(currentTab)));
        // Only pages bound so far are in tabLifecycles: restored ones, plus any page the selection
        // above created.
        for (TabLifecycle lifecycle : tabLifecycles.values()) {
            lifecycle.onInit(true, true, true);
        }

        // Both calls run after the tabs exist. The ad id subscription only starts fraud data
        // collection when an id is emitted.
        categoryManager.refreshIfNeeded();
        subscribeAntifraud();
        //保存启动用时
        AppMonitor appMonitor = AppMonitor.getInstance();
        // Time from the monitor's start time to this point. reportLaunchDuration later sends it as
        // splashToFeed.
        if (appMonitor.getStartTime() > 0) {
            appMonitor.warmStartCount = System.currentTimeMillis() - appMonitor.getStartTime();
        }

        handleFantasyIntent();

    }

    /**
     * Logs only when "open_feature_name" equals "fantasy", ignoring case. A missing "enter_from"
     * is passed on as null. It runs on create and on every new intent.
     */
    private void handleFantasyIntent() {
        if (getIntent() != null) {
            String openFeature = getIntent().getStringExtra("open_feature_name");
            String enterFrom = getIntent().getStringExtra("enter_from");
            if ("fantasy".equalsIgnoreCase(openFeature)) {
                FantasyHelper.logEvent(this, enterFrom, DebugSettings.getInstance().isFantasyDebugEnabled());
            }
        }
    }

    /**
     * Each emitted advertising id configures and starts the collector with the app info.
     * Completion and errors are ignored, so without an id nothing starts.
     */
    private void subscribeAntifraud() {
        AdvertisingIdHelper.getAdvertisingIdObservable().subscribe(new rx.Subscriber<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(String s) {
                //start collect
                AntiFraudManager addDeviceId = AntiFraudManager.getInstance(BottomTabMainActivity.this);
                addDeviceId.setAppInfo(AppInfoProvider.get());
                addDeviceId.start();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bottom_tab_activity;
    }

    /**
     * The content view comes from the preloader instead of inflating getLayoutId; onDestroy clears
     * the preloader.
     */
    @Override
    protected View createContentView() {
        return MainLayoutPreloader.preloadedView;
    }

    /**
     * Forwards only when the intent came from a notification, targets a single item and exactly
     * one notification is pending. The same intent object is retargeted with setClass, so all its
     * extras reach the detail page.
     */
    private void handleNotificationIntent() {
        boolean shouldForward = getIntent().getBooleanExtra("from_notification", false);

        // For example, from_notification and view_single_id true with a notify count of 2 gives
        // false, so nothing is forwarded and this page opens normally.
        shouldForward = shouldForward && getIntent().getBooleanExtra("view_single_id", false)
                && AppCore.getInstance().getNotifyCount() == 1;

        if (shouldForward) {
            Intent intent;
            // Picks the video detail page when the detail type is a video type. A missing type
            // defaults to Article.DETAIL_SMARTVIEW.
            if (ArticleListUtils.isVideoType(getIntent().getIntExtra("detail_type", Article.DETAIL_SMARTVIEW))) {
                intent = getIntent().setClass(this, NewVideoDetailActivity.class);
            } else {
                intent = getIntent().setClass(this, NewDetailActivity.class);
            }
            attachParams(intent);
            startActivity(intent);

            Logger.d("PushDetail", "performance: BottomTamMainActivity.startActivity");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checked on every start, not only the first one, so returning from the background can
        // show the splash ad again.
        if (SplashAdHelper.getSplashManager(getBaseContext()).shouldShowSplash()) {
            startActivity(new Intent(this, SplashAdActivity.class));
        }
        // Paired with reportStayTime in onStop.
        tabStateTracker.startTiming();
    }

    public int getCurrentTab() {
        return currentTab;
    }

    /**
     * Built on first use and kept afterwards. It is anchored to the bar position of tab id 1.
     */
    private BottomTabTipGuide getTabGuide() {
        if (tabGuide == null) {
            tabGuide = new BottomTabTipGuide(this);
            tabGuide.attachTo(rootViewGroup);
            tabGuide.setTabItem(tabLayout.getTab(tabIndexMap.get(1)));

        }
        return tabGuide;
    }

    /**
     * Built on first use and anchored to the first feed tab, which is video when videoChannelFirst
     * and home otherwise.
     */
    private BottomTabGuide getBubbleGuide() {
        if (bubbleGuide == null) {
            bubbleGuide = new BottomTabGuide(this);
            bubbleGuide.attachTo(rootViewGroup);
            bubbleGuide.setFeedItem(tabLayout.getTab(tabIndexMap.get(getFirstFeedTabId())));
        }
        return bubbleGuide;
    }

    /**
     * Built on first use and anchored to the Mine tab (id 3).
     */
    private BadgeGuide getBadgeGuide() {
        if (badgeGuide == null) {
            badgeGuide = new BadgeGuide(this, tabLayout.getTab(tabIndexMap.get(3)), rootViewGroup);
        }
        return badgeGuide;
    }


    /**
     * Stays null when there is no stories tab. onTabSelected and checkStoriesGuide check for that
     * before using it.
     */
    private StoriesTipGuide storiesGuide;
    /**
     * Set by scheduleStoriesRedDot and cancelled in onDestroy, so a pending red dot task does not
     * post to a destroyed page.
     */
    private Timer storiesRedDotTimer;

    /**
     * Setup story guide
     */
    private void setupStoriesGuide() {
        // An absent stories tab (id 7) gives -1, and the method stops when no tab comes back for
        // that position.
        int storiesTabPos = tabIndexMap.get(7, -1);
        FeedTab storiesFeedTab = tabLayout.getTab(storiesTabPos);
        if (storiesFeedTab == null)
            return;
        storiesGuide = new StoriesTipGuide(this, storiesFeedTab, rootViewGroup);

        DisplaySettings displaySettings = DisplaySettings.getInstance();
        RemoteConfig.StoriesFloatWindowGuide settings = displaySettings.getStoriesFloatWindowConfig();
        // Preloads the guide GIFs into the disk cache. The images only count as loaded once they
        // are, and checkStoriesGuide will not show the guide before that.
        if (settings != null && settings.mEnable && !guideImagesLoaded) {
            // A one-element array so that the anonymous Glide target can increment the count; each
            // successful load adds one.
            final int[] loadedCount = {0};
            for (String url : settings.mUrls) {
                Glide.with(this)
                        .asGif()
                        .load(url)
                        .apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.DATA))
                        .into(new com.bumptech.glide.request.target.SimpleTarget<com.bumptech.glide.load.resource.gif.GifDrawable>() {
                            @Override
                            public void onResourceReady(com.bumptech.glide.load.resource.gif.GifDrawable resource,
                                    com.bumptech.glide.request.transition.Transition<? super com.bumptech.glide.load.resource.gif.GifDrawable> glideAnimation) {
                                // Three successful loads are needed because checkStoriesGuide
                                // picks a URL by shown count modulo 3. With fewer than three URLs
                                // the flag is never set.
                                if (++loadedCount[0] >= 3) {
                                    guideImagesLoaded = true;
                                }
                            }
                        });
            }
        }
    }

    /**
     * Read from the "view_update" extra. The next onResume opens search once and clears it.
     */
    private boolean openViewUpdate = false;
    /**
     * Set by setupStoriesGuide's image callbacks once three GIFs are ready; checkStoriesGuide
     * requires it.
     */
    private boolean guideImagesLoaded = false;

    /**
     * Video (1) when it leads the list, else home (0).
     */
    private int getFirstFeedTabId() {
        return videoChannelFirst ? 1 : 0;
    }

    /**
     * Wires the bar's selection callbacks. Every selection, whether tapped or made in code through
     * setTabState, goes through this listener.
     */
    private void bindViews() {
        dividerView = findViewById(R.id.bottom_tab_divider);

        tabLayout = (FeedTabLayout) findViewById(R.id.bottom_tab);
        // Selection flow: onTabUnselected records the old tab, then onTabSelected deselects it,
        // redraws and shows the new page, and reports the change.
        tabClickListener = new FeedTabListener() {
            @Override
            public void onTabSelected(FeedTab tab) {
                // Reapplies the app locale before any tab title is set during the switch.
                LocaleSettingController.applyLocale(BottomTabMainActivity.this);
                // Null when the tab's indicator is not a TabState.
                TabState state = getTabItem(tab);
                // The fantasy (9) and UGC entry (8) tabs only log or open the camera. The page
                // swap below runs only for states whose active flag is set, which addTab sets for
                // content tabs.
                if (state != null && state.tabId == 9) {
                    FantasyHelper.logEvent(BottomTabMainActivity.this, "click_button", DebugSettings.getInstance().isFantasyDebugEnabled());
                } else if (state != null && state.tabId == 8) {
                    reportBottomEntryClick("bottom_bar_center");
                } else if (state.active) {
                    if (state.tabId == 8 && pendingTabView != null) {
                        hideUgcBubble();
                    }
                    // Finishes the previous selection. For example, going from home to video:
                    // onTabUnselected stored home here, and now home's page is hidden and its icon
                    // reset before video is drawn.
                    if (pendingTabView != null) {
                        deselectTab(pendingTabView);
                        pendingTabView = null;
                    }
                    // Runs before showTabFragment and the reports, so currentTab and previousTab
                    // already name the new and old tabs when getStatisticEvent and
                    // getPreviousSourceParam read them.
                    updateTabUi(tab, true);
                    showTabFragment(tab, true);
                    // The page exists at this point because showTabFragment created and attached
                    // it synchronously.
                    TabLifecycle lifecycle = getTabFragment(tab).getTabAnimator();
                    if (lifecycle != null) {
                        lifecycle.onSelected();
                    }

                    if (state != null) {
                        // selectSource is 0 for a user tap. setTabState sets it beforehand for
                        // selections made in code (2 from initTabs and onNewIntent), so those are
                        // not reported as Select. It is reset to 0 at the end of this block.
                        if (state.selectSource == 0) {
                            reportTabSelection(true);
                        }
                        // Opening the Mine tab (3) closes the notification badge tip.
                        if (state.tabId == 3 && getBadgeGuide() != null) {
                            badgeGuide.dismiss(0);
                        }
                        // when tab is home(0) or video(1), show treasureBox.
                        if (shownOnce) {
                            updateTreasureBox(state.tabId == 0 || state.tabId == 1);
                        }
                        // when tab is Stories(7), dismiss story guide and hide story red dot.
                        if (state.tabId == 7 && storiesGuide != null) {
                            if (state.dotIcon != null && state.dotIcon.getVisibility() == View.VISIBLE) {
                                CommonEvents.StoriesRedPointOverEvent event = new CommonEvents.StoriesRedPointOverEvent();
                                EventReporter.report(getApplicationContext(), event);
                            }
                            if (storiesGuide.isShowing()) {
                                storiesGuide.dismiss(2);
                            }
                            // Clears the stories badge and dot. The selected flag keeps the
                            // scheduled red dot and the floating guide from showing again.
                            updateChannel(7, false, "");
                            DisplaySettings.getInstance().setSelectedStoriesTab(true);
                        }

                    }

                    // Any tab change closes the tab tip and the bubble, and dismisses the refresh
                    // overlay with reason 0.
                    if (tabGuide != null) {
                        tabGuide.dismissTip();
                    }

                    if (bubbleGuide != null) {
                        bubbleGuide.dismissWithAction("Click Tab");
                    }

                    notifyGuideOverlay(0);
                    if (state != null) {
                        // Reset only after showTabFragment has read selectSource to pick the
                        // HomeFragment enter type.
                        state.selectSource = 0;
                    }
                }
            }

            @Override
            public void onTabUnselected(FeedTab tab) {
                LocaleSettingController.applyLocale(BottomTabMainActivity.this);
                // Recording the tab here, rather than hiding its page, lets taps on inactive tabs
                // leave the current page visible.
                TabState state = getTabItem(tab);
                if (state != null && state.active) {
                    if (state.badgeIcon != null) {
                        state.badgeIcon.setSelected(true);
                    }
                    pendingTabView = tab;
                }
            }

            @Override
            public void onTabReselected(FeedTab tab) {
                // The UGC entry and fantasy tabs behave on reselect just as on select. Any other
                // tab gets a refresh with enter type 13 and a "Reselect" report.
                TabState state = getTabItem(tab);
                if (state != null) {
                    if (state.tabId == 8) {
                        reportBottomEntryClick("bottom_bar_center");
                        return;
                    } else if (state.tabId == 9) {
                        FantasyHelper.logEvent(BottomTabMainActivity.this, "click_button", DebugSettings.getInstance().isFantasyDebugEnabled());
                        return;
                    }
                }
                sendTabEvent(tab, 13);
                reportTabSelection(false);
            }
        };

        tabLayout.setOnTabSelectedListener(tabClickListener);

        rootViewGroup = (ViewGroup) findViewById(R.id.root_view);

        if (guideOverlay != null) {
            guideOverlay.attachTo(rootViewGroup);
        }
    }

    /**
     * Reads the indicator that addTab, addFantasyTab or setupUgcEntry stored on the tab.
     */
    private TabState getTabItem(FeedTab tab) {
        Object indicator = tab.getIndicator();
        return indicator instanceof TabState ? (TabState) indicator : null;
    }

    /**
     * Called while currentTab still names the old tab, so setTabRefreshing(false) stops the
     * spinner on the tab being left.
     */
    private void deselectTab(FeedTab tab) {
        setTabRefreshing(false);
        updateTabUi(tab, false);
        showTabFragment(tab, false);
    }

    /**
     * Every selection report goes out in the older format. Only "Select" is also reported in the
     * v3 format.
     */
    private void reportTabSelection(boolean selected) {
        ArticleEvents.TabClick event = new ArticleEvents.TabClick();
        if (selected) {
            event.mSelectType = "Select";
        } else {
            event.mSelectType = "Reselect";
        }
        // Combines the new page's tab parameters with the previous page's source parameters, which
        // is why updateTabUi must run first.
        event.combineEvent(this.getStatisticEvent(true), this.getPreviousSourceParam());
        EventReporter.report(this.getApplicationContext(), event);
        if (selected) {
            EventReporter.report(this.getApplicationContext(), event.toV3(eventParamHelper));
        }

    }

    @Override
    protected void initViews() {
        super.initViews();
        appCore = AppCore.getInstance();
        appCore.setMainPageCallbacks((MainPageCallbacks) this);
        // The presenter is created and started here. fetchNotice and onBackPressed go through it
        // until onDestroy nulls it.
        mainPresenter = new MainPagePresenter(this);
        mainPresenter.onStart();
        appCore.onMainPageCreated(this);

        networkHelper = new ConnectivityMonitor(this);
        SubscribeManager.getInstance().addListener((SubscribeManager.SubscribeChangeListener) this);
    }

    /**
     * Null when the tab has no TabState or its page has not been created yet.
     */
    private MainTabPage getTabFragment(FeedTab tab) {
        TabState state = tab.getIndicator();
        return state == null ? null : this.tabFragments.get(Integer.valueOf(state.tabId));
    }

    /**
     * Acts only on the current tab, so a refresh request for a background tab is dropped.
     */
    private void sendTabEvent(FeedTab tab, int enterType) {
        TabState state = tab.getIndicator();
        if (state != null) {
            if (state.tabId != this.currentTab) {
                return;
            }

            MainTabPage page = this.tabFragments.get(Integer.valueOf(state.tabId));
            if (page != null) {
                // The home page shows the tab spinner for the refresh, except while the city
                // picker is its current child.
                if (page instanceof HomeFragment && !(((HomeFragment) page).getCurrentFragment() instanceof CityPickFragment)) {
                    setTabRefreshing(true);
                }
                page.onTabRefresh(false, enterType);
            }
        }
    }

    /**
     * Same as sendTabEvent, but addressed by tab id instead of by bar tab.
     */
    private void sendTabEventForIndex(int tabId, int enterType) {
        if (tabId != this.currentTab) {
            return;
        }

        MainTabPage page = this.tabFragments.get(Integer.valueOf(tabId));
        if (page != null) {
            if (page instanceof HomeFragment && !(((HomeFragment) page).getCurrentFragment() instanceof CityPickFragment)) {
                setTabRefreshing(true);
            }
            page.onTabRefresh(false, enterType);
        }
    }

    /**
     * Refreshes the shown tab's page with enter type 15, starting the spinner when that page is
     * home.
     */
    public void refreshCurrentTab() {
        FeedTab tab = tabLayout.getTab(tabIndexMap.get(currentTab));
        if (tab != null) {
            sendTabEvent(tab, 15);
        }
    }

    @Override
    public void onArticleUpdated(String key, String value, String extra) {
        // Events with an empty key are ignored; others go to listeners that implement
        // ArticleActionListener.
        if (!StringUtils.isEmpty(key)) {
            for (FeedListener listener : feedListeners) {
                if (listener instanceof ArticleActionListener) {
                    ((ArticleActionListener) listener).onArticleUpdated(key, value);
                }
            }
        }
    }

    /**
     * Returns "" when the current page is not a HomeFragment, and "0" when the home page reports
     * no category. isOnMatchingCategory compares the result to "0" or "13".
     */
    public String getCurrentCategory() {
        Fragment fragment = getCurrentTabFragment();
        String category;
        if (fragment != null && HomeFragment.class.isAssignableFrom(fragment.getClass())) {
            category = ((HomeFragment) fragment).getCurrentCategory();
            if (category == null && fragment instanceof HomeFragment) {
                category = "0";
            }
        } else {
            category = "";
        }
        return category;
    }

    /**
     * Search opens only after the statistic event emits its JSON, on the main thread. An error
     * from that observable is swallowed, so search does not open.
     */
    private void openSearch() {
        getStatisticEvent(false).getObservable().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Observer<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(JSONObject object) {
                Intent intent = new Intent();
                // The source parameters are passed as a JSON string, together with the current
                // category.
                intent.putExtra("search_source", object.toString());
                intent.putExtra("category", getCurrentCategory());
                intent.setClass(BottomTabMainActivity.this, SearchActivity.class);
                attachParams(intent);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean registerFeedListener(FeedListener listener) {
        return true;
    }

    @Override
    public Fragment getCurrentTabFragment() {
        // Looked up by tab id; null until that tab's page has been created.
        return tabFragments.get(currentTab);
    }

    @Override
    public Fragment getDefaultFragment() {
        return getCurrentTabFragment();
    }

    /**
     * previousTab is -1 before the first switch, so this returns null and the previous source
     * parameters stay empty.
     */
    private Fragment getPreviousTabFragment() {
        return tabFragments.get(previousTab);
    }

    @Override
    public void unregisterFeedListener(FeedListener listener) {
    }

    @Override
    public boolean isMainPage() {
        return true;
    }

    /**
     * Returns an empty SourceParams when the previous page does not provide source parameters.
     */
    private ObservableEvent getPreviousSourceParam() {
        ArticleEvents.SourceParams params = new ArticleEvents.SourceParams();
        Fragment fragment = getPreviousTabFragment();
        if (fragment != null && fragment instanceof SourceParamProvider) {
            params.combineEvent(((SourceParamProvider) fragment).getSourceParam());
        }
        return params;
    }

    @Override
    public ObservableEvent getSourceParam() {
        ArticleEvents.SourceParams params = new ArticleEvents.SourceParams();
        Fragment fragment = getCurrentTabFragment();
        if (fragment != null && fragment instanceof SourceParamProvider) {
            params.combineEvent(((SourceParamProvider) fragment).getSourceParam());
        }
        return params;
    }

    @Override
    public ObservableEvent getStatisticEvent(boolean isTab) {
        CombinableEvent params;
        // The parameter type depends on the flag: tab parameters for tab events, plain source
        // parameters otherwise. Either is filled from the current page when it provides them.
        if (isTab) {
            params = new ArticleEvents.TabSourceParams();
        } else {
            params = new ArticleEvents.SourceParams();
        }
        Fragment fragment = getCurrentTabFragment();
        if (fragment != null && fragment instanceof SourceParamProvider) {
            params.combineEvent(((SourceParamProvider) fragment).getStatisticEvent(isTab));
        }
        return params;
    }

    @Override
    public void handleComment(CommentItem item) {
        Fragment fragment = getCurrentTabFragment();
        // Comment callbacks reach the shown page only when it is a SourceParamProvider; otherwise
        // they are dropped.
        if (fragment != null && fragment instanceof SourceParamProvider) {
            ((SourceParamProvider) fragment).handleComment(item);
        }
    }

    @Override
    public void onCommentAdded(CommentItem comment) {
        handleComment(comment);
    }

    @Override
    public void onListRefresh() {
        // A list refresh clears the comment state of the shown page.
        handleCommentCleared();
    }

    // The feed callbacks go to the page of the tab shown.
    @Override
    public boolean shouldShow(FeedView item) {
        Fragment fragment = getCurrentTabFragment();
        return fragment instanceof MainTabPage && ((MainTabPage) fragment).shouldShow(item);
    }

    @Override
    public void onItemClicked(FeedView item) {
        Fragment fragment = getCurrentTabFragment();
        if (fragment instanceof MainTabPage) {
            ((MainTabPage) fragment).onItemClicked(item);
        }
    }

    @Override
    public boolean isLoading() {
        Fragment fragment = getCurrentTabFragment();
        return fragment instanceof MainTabPage && ((MainTabPage) fragment).isLoading();
    }

    @Override
    public void handleCommentCleared() {
        Fragment fragment = getCurrentTabFragment();
        if (fragment != null && fragment instanceof SourceParamProvider) {
            ((SourceParamProvider) fragment).handleCommentCleared();
        }
    }

    /** The video goes on in the page that opens next, so the next pause leaves the player alone. */
    @Override
    public void setVideoContinue(boolean videoContinue) {
        // Cleared again by onPause, so it affects one pause only.
        this.videoContinue = videoContinue;
    }

    private boolean videoContinue;

    /**
     * Same result as getStatisticEvent; it takes the same flag.
     */
    public ObservableEvent getTabSourceParam(boolean isTab) {
        return getStatisticEvent(isTab);
    }

    /** Drawn as the preview under a page being slid away: the floating video is hidden first. */
    @Override
    public void onPreviewReady() {
        hideFloatingVideo();
    }

    /** Sends one event of the page: its name, its category and one value. */
    @Override
    public void reportEvent(String label, String category, String value) {
        // For example, label "click", category "tab" and value "1" send the event "tab_click" with
        // {"value":"1"}.
        JSONObject params = new JSONObject();
        try {
            params.put("value", value);
        } catch (Exception e) {
            // a value that cannot be put is left out
        }
        StatisticManager.sendByChannel(this, category + "_" + label, params);
    }

    /** The tab bar exists and the page is still alive. */
    public boolean isViewReady() {
        // Also false before bindViews has run.
        return tabLayout != null && !isActivityDestroyed();
    }

    public boolean isActivityDestroyed() {
        return isFinishing() || isDestroyed();
    }

    public boolean isCommentPanelShown() {
        return commentPanelShown;
    }

    @Override
    public ViewGroup getContainerView() {
        return rootViewGroup;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back by onCreate to restore the selected tab id.
        outState.putInt("current_selected_tab", currentTab);
    }

    @Override
    public Intent getLaunchIntent() {
        return getIntent();
    }

    @Override
    public void updateChannel(int tabId, boolean show, String badge) {
        // Set only from a numeric badge argument; it stays 0 for a dot, null or non-numeric text.
        int count = 0;
        // -1 when the tab id has no tab, and then nothing is changed.
        int position = tabIndexMap.get(tabId, -1);
        if (position >= 0) {
            TabState state = tabLayout.getTab(position).getIndicator();
            if (state != null) {
                String text;
                // Tabs 2 to 7 take their visibility text from AppCore.getTabBadgeText; other ids
                // use the badge argument. In both cases the digits displayed come from the badge
                // argument.
                if (tabId != 4 && tabId != 2 && tabId != 3 && tabId != 5 && tabId != 6 && tabId != 7) {
                    text = badge;
                } else {
                    text = AppCore.getInstance().getTabBadgeText(tabId);
                }
                // A null or empty text hides both the number and the dot.
                if (show && !"".equals(text) && text != null) {
                    // "." means a plain dot with no number.
                    if (".".equals(text)) {
                        state.badgeText.setVisibility(View.GONE);
                        state.dotIcon.setVisibility(View.VISIBLE);
                    } else {
                        state.badgeText.setVisibility(View.VISIBLE);
                        try {
                            count = Integer.parseInt(badge);
                        } catch (NumberFormatException e) {
                        }
                        // For example, badge "120" gives count 120, so "99+" is displayed on the
                        // rectangular background.
                        if (count > 99) {
                            badge = "99+";
                        }
                        // Two or more digits use the rectangular background. A single digit, or a
                        // badge that is not a number, uses the circle.
                        if (count > 9) {
                            state.badgeText.setBackgroundResource(R.drawable.badge_bottom_tab_rec);
                        } else {
                            state.badgeText.setBackgroundResource(R.drawable.badge_bottom_tab_circle);
                        }
                        state.badgeText.setText(badge);
                        state.dotIcon.setVisibility(View.GONE);
                    }
                } else {
                    state.badgeText.setVisibility(View.GONE);
                    state.dotIcon.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onNotification(final NotificationCounts count) {
        // The last stored counts are read on the ThreadPools handler, and the tip is then shown
        // through the main handler. Nothing happens while the Mine tab is current or the count is
        // null.
        ThreadPools.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (getCurrentTab() != 3 && count != null) {
                    final NotificationCounts last = AppLocalSettingModel.getInstance().getLastNotificationCount();
                    // Remote switch for the notification tip; when it is off, new counts are
                    // ignored.
                    if (GuideConfig.getInstance().notificationTipSwitch.get()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A kind counts only when it is non-empty and differs from the
                                // last stored value. A null last value makes every kind count as
                                // changed.
                                boolean hasIncome = !TextUtils.isEmpty(count.mIncomeCount);
                                boolean hasMessage = !TextUtils.isEmpty(count.mMessageCount);
                                boolean hasDigg = !TextUtils.isEmpty(count.mDiggCount);
                                boolean hasTPoint = !TextUtils.isEmpty(count.tpoinitAmount);
                                boolean incomeChanged = last == null || !StringUtils.equal(last.mIncomeCount, count.mIncomeCount);
                                boolean messageChanged = last == null || !StringUtils.equal(last.mMessageCount, count.mMessageCount);
                                boolean diggChanged = last == null || !StringUtils.equal(last.mDiggCount, count.mDiggCount);
                                boolean tpointChanged = last == null || !StringUtils.equal(last.tpoinitAmount, count.tpoinitAmount);
                                if (getBadgeGuide() != null) {
                                    // At most one tip is shown, in this priority: points, income,
                                    // messages, likes. For example, unchanged points and a new
                                    // message count show only the message tip.
                                    if (hasTPoint && tpointChanged) {
                                        badgeGuide.showTip(43, count.tpoinitAmount);
                                    } else if (hasIncome && incomeChanged) {
                                        badgeGuide.showTip(101, count.mIncomeCount);
                                    } else if (hasMessage && messageChanged) {
                                        badgeGuide.showTip(32, count.mMessageCount);
                                    } else if (hasDigg && diggChanged) {
                                        badgeGuide.showTip(41, count.mDiggCount);
                                    }
                                    // The dismissal is scheduled even when no tip was shown.
                                    badgeGuide.dismissAfter(5000L);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationRead(NotificationReadEvent event) {
        if (event != null) {
            // Clearing the stored counts makes every count in the next notification count as
            // changed.
            AppLocalSettingModel.getInstance().setLastNotificationCount(null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowTabBadge(RefreshTipEvent event) {
        if (event != null && isViewReady()) {
            // A visible badge with text stops the first feed tab's spinner and drops the refresh
            // highlight. setRefreshing does nothing when another tab is current.
            if (event.show && !TextUtils.isEmpty(event.text)) {
                setRefreshing(false, true);
            }
            updateChannel(event.tabId, event.show, event.text);
        }
    }

    @Override
    public void hideFloatingVideo() {
        VideoPlayerController2 controller = VideoPlayerController2.getInstance();
        // Only a player bound to this page and not in fullscreen is hidden; its view is set to
        // GONE.
        if (controller.isBoundTo(this) && !controller.isFullscreen()) {
            View view;
            if (controller.getVideoFragment() != null) {
                view = controller.getVideoFragment().getView();
            } else {
                view = null;
            }
            if (view != null) {
                ViewUtils.setVisibility(view, View.GONE);
            }
        }
    }

    /**
     * After recreation the fragment manager re-adds the old pages. They are all hidden and
     * registered again under the tab id parsed from their tag, which tabTagOf wrote as
     * String.valueOf(tabId).
     */
    private void restoreFragments(boolean restored) {
        if (restored) {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments.size() > 0) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                for (Fragment fragment : fragments) {
                    if (fragment instanceof MainTabPage) {
                        // Every restored page starts hidden; the next selection shows the right
                        // one through showTabFragment.
                        transaction.hide(fragment);
                        try {
                            // A tag that is not a number is skipped, leaving that fragment hidden
                            // but out of tabFragments.
                            int tabId = Integer.valueOf(fragment.getTag());
                            tabFragments.put(tabId, (MainTabPage) fragment);
                        } catch (NumberFormatException e) {
                        }
                    }
                }
                // commitAllowingStateLoss lets this commit go through even if state has already
                // been saved.
                transaction.commitAllowingStateLoss();
            }
        }
    }

    public void finishActivity() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // The video player handles back first, for example leaving fullscreen. Only when it
        // declines does the presenter, or finish, handle it.
        if (!VideoPlayerController2.getInstance().onBackPressed()) {
            if (mainPresenter != null) {
                mainPresenter.onBackPressed();
            } else {
                finishActivity();
            }
        }
    }

    @Override
    public void setCommentPanelShown(boolean shown) {
        this.commentPanelShown = shown;
    }

    /**
     * Makes the page for a tab id, stores it in tabFragments and binds it. Ids without a page,
     * such as 8 or 9, return null.
     */
    private MainTabPage createTabFragment(int tabId) {
        MainTabPage page = null;
        if (tabId == 0) {
            // The shared HomeFragment instance is reused unless it is absent or isPageResumed reports
            // true; in those cases a fresh one is made.
            HomeFragment home = HomeFragment.sInstance;
            if (home == null || home.isPageResumed()) {
                home = new HomeFragment();
            }
            this.wrapFragment(home);
            this.tabFragments.put(Integer.valueOf(0), home);
            page = home;
        } else if (tabId == 1) {
            VideoTab video = new VideoTab();
            this.wrapFragment(video);
            this.tabFragments.put(Integer.valueOf(1), video);
            page = video;
        } else if (tabId == 2) {
            FollowTabFragment follow = new FollowTabFragment();
            Bundle args = new Bundle();
            // The follow page receives the launch intent's "position" extra, which may be null.
            if (getIntent() != null) {
                args.putString("position", getIntent().getStringExtra("position"));
            }
            follow.setArguments(args);
            this.wrapFragment(follow);
            this.tabFragments.put(Integer.valueOf(2), follow);
            page = follow;
        } else if (tabId == 4) {
            GifTab gif = new GifTab();
            this.wrapFragment(gif);
            this.tabFragments.put(Integer.valueOf(4), gif);
            page = gif;
        } else if (tabId == 5) {
            LocalTab local = new LocalTab();
            this.wrapFragment(local);
            this.tabFragments.put(Integer.valueOf(5), local);
            page = local;
        } else if (tabId == 6) {
            FunnyTab funny = new FunnyTab();
            this.wrapFragment(funny);
            this.tabFragments.put(Integer.valueOf(6), funny);
            page = funny;
        } else if (tabId == 7) {//创建story tab
            StoriesTab stories = new StoriesTab();
            this.wrapFragment(stories);
            this.tabFragments.put(Integer.valueOf(7), stories);
            page = stories;
        } else if (tabId == 3) {
            MeTabFragment me = new MeTabFragment();
            me.setPlaceholderVisible(false);
            this.wrapFragment(me);
            this.tabFragments.put(Integer.valueOf(3), me);
            page = me;
        }

        // Binding here puts the page's tab animator into tabLifecycles as soon as the page is
        // created.
        if (page != null) {
            bindTabFragment(page);
        }
        return page;
    }

    private void bindTabFragments() {
        // Runs once, in onCreate, so only pages restored from saved state are bound here. Pages
        // made by createTabFragment are added to tabLifecycles there. A restored page reports
        // to this page, as createTabFragment's do.
        Collection<MainTabPage> pages = tabFragments.values();
        for (MainTabPage page : pages) {
            bindTabFragment(page);
        }
    }

    /** The page reports to this page, and its tab animator joins tabLifecycles. */
    private void bindTabFragment(MainTabPage page) {
        page.addLifecycleListener(this);
        // A page without a tab animator reports to this page but gets no lifecycle hooks.
        TabLifecycle lifecycle = page.getTabAnimator();
        if (lifecycle != null) {
            // Keyed by the page's getTabPosition, so two pages with the same position keep only
            // the later animator.
            tabLifecycles.put(Integer.valueOf(page.getTabPosition()), lifecycle);
        }
    }

    /**
     * Counts include the appended "mine". For example, ["general", "video", "mine"] has 3 and
     * passes, while five names do not.
     */
    private boolean hasValidTabCount(ArrayList<String> channelNames) {
        return channelNames.size() == 3 || channelNames.size() == 4;
    }

    //region Init tabs
    private void initTabs() {
        // Tells addFantasyTab whether the fantasy entry goes in the middle of the bar (true) or as
        // a normal tab at the end (false).
        boolean ugcEntryAdded = false;
        // Under this debug flag the stories tab is removed before the tabs are built.
        if (DebugSettings.getInstance().isFantasyDebugEnabledAlt()) {
            channelNames.remove("stories");
        }
        // "mine" is added before any count check, so hasValidTabCount and setupUgcEntryGuide count
        // it.
        channelNames.add("mine");

        // With fantasy enabled, the UGC entry is dropped. For example, general, video, subscribe,
        // mine (4, even) become general, video, fantasy, subscribe, mine with fantasy in the
        // middle slot. An odd count such as general, video, mine gets fantasy appended last as a
        // normal tab.
        if (FantasyHelper.isSupported() && hasValidTabCount(channelNames)) {
            FantasyHelper.enabled = true;
            //no entry, use fantasy.
            channelNames.remove("ugc_entry");

            //inset fantasy to middle.
            if (channelNames.size() % 2 == 1) {
                // Appended at the end, so it shows as a regular tab with the fantasy logo.
                channelNames.add("fantasy");
                ugcEntryAdded = false;
            } else {
                // Inserted at the middle index, for example index 2 of 4, and bound to the center
                // entry view.
                channelNames.add(channelNames.size() / 2, "fantasy");
                ugcEntryAdded = true;
            }
            CommonEvents.ShowMillionPoundEvent event = new CommonEvents.ShowMillionPoundEvent();
            event.enterFrom = "click_button";
            EventReporter.report(BaseApplication.getInstance(), event);

        } else {
            //ugc
            setupUgcEntryGuide();
        }
        // The total is set before any tab is added.
        tabLayout.setTotalCount(channelNames.size());

        if (!channelNames.isEmpty()) {
            // The locale is applied before the titles are set.
            LocaleSettingController.applyLocale(this);

            for (String channel : channelNames) {
                switch (channel) {
                    case "general":
                        addTab(0, com.ss.android.ad.R.string.bottom_tab_home_title, true);
                        break;
                    case "video":
                        // Fantasy and the UGC entry are inserted at index 1 or later, so the first
                        // name, and this flag, match what onCreate computed.
                        videoChannelFirst = channelNames.get(0).equals("video");
                        addTab(1, com.ss.android.ad.R.string.bottom_tab_video_title, videoChannelFirst);
                        break;
                    case "subscribe":
                        addTab(2, com.ss.android.ad.R.string.bottom_tab_follow_title, false);
                        break;
                    case "gif":
                        addTab(4, com.ss.android.ad.R.string.bottom_tab_gif_title, false);
                        break;
                    case "local":
                        addTab(5, com.ss.android.ad.R.string.bottom_tab_local_title, false);
                        break;
                    case "funny":
                        addTab(6, com.ss.android.ad.R.string.bottom_tab_funny_title, false);
                        break;
                    case "stories":
                        addTab(7, com.ss.android.ad.R.string.bottom_tab_stories_title, false);
                        break;
                    case "fantasy":
                        addFantasyTab(ugcEntryAdded);
                        break;
                    case "ugc_entry":
                        setupUgcEntry();
                        break;
                    case "mine":
                        addTab(3, com.ss.android.ad.R.string.bottom_tab_me_title, false);
                        break;
                    default:
                        break;
                }
            }
        }
        // The category manager's current tab overrides a restored or default selection for these
        // four names. Any other value keeps currentTab as it is.
        switch (categoryManager.currentTab) {
            case "general":
                currentTab = 0;
                break;
            case "video":
                currentTab = 1;
                break;
            case "subscribe":
                currentTab = 2;
                break;
            case "gif":
                currentTab = 4;
                break;
            default:
                break;
        }
        Logger.d("ChannelId", "selectTab initTabs: " + currentTab + " " + System.nanoTime() + " " + Thread.currentThread().getName() + " " + this);

        // Selects currentTab first and then the requested tab, both with selectSource 2 (selection
        // from code). The requested tab ends up shown and currentTab becomes its previousTab.
        if (pendingTabIndex >= 0) {
            setTabState(currentTab, 2);
            setTabState(pendingTabIndex, 2);
            pendingTabIndex = -1;
        } else {
            setTabState(currentTab, 2);
        }
    }

    /**
     * Builds a content tab. Its TabState keeps the views that badges, dots and icons are drawn on,
     * and its label is the fragment tag used by showTabFragment.
     */
    private void addTab(int tabId, int resId, boolean needIndicator) {
        FeedTab tab = tabLayout.addTab();

        // true marks the tab active, so selecting it swaps pages in the tab listener.
        TabState state = new TabState(true);
        // tabFragments, tabLifecycles, updateTabUi and the tab listener all key on the tab id.
        state.tabId = tabId;
        state.badgeContainer = tab.getItemView();
        // Without layout animations, badge and dot visibility changes take effect immediately.
        disableLayoutTransition(state.badgeContainer);

        state.badgeIcon = tab.getItemView().icon;
        state.titleText = tab.getItemView().text;
        ViewUtils.setVisibility(state.titleText, View.VISIBLE);
        state.titleText.setText(resId);
        state.badgeText = tab.getItemView().badge;
        state.dotIcon = tab.getItemView().badgeDot;

        // Only the first feed tab gets the refreshing view: home always, video only when it is
        // first.
        if (needIndicator) {
            state.dotContainer = tab.getItemView().refreshingView;
            ViewUtils.setVisibility(state.dotContainer, View.VISIBLE);
        }

        // The tab id as a string, for example "7". restoreFragments parses it back from the
        // fragment tag.
        state.label = tabTagOf(tabId);
        tab.setIndicator(state);
        // Draws the unselected look; the selection made later in initTabs switches the chosen tab
        // to its selected look.
        this.updateTabUi(tab, false);
        // The tab's position at the time it is added, which follows the order of channelNames.
        tabIndexMap.put(tabId, tab.getPosition());
    }


    /**
     * Adds the fantasy tab, id 9, with an inactive TabState. Appended last it shows the logo icon;
     * in the middle it is bound to the center view, which is made visible.
     */
    private void addFantasyTab(boolean isAdded) {
        if (!isAdded) {

            FeedTab tab = tabLayout.addTab();
            tab.getItemView().icon.setImageResource(com.ss.android.fantasy.R.drawable.tab_logo);
            tab.getItemView().adjustIconSize();
            TabState state = new TabState(false);
            state.tabId = 9;
            tab.setIndicator(state);
            tabIndexMap.put(9, tab.getPosition());
        } else {
            FeedTab tab = tabLayout.addTab();
            TabState state = new TabState(false);
            state.tabId = 9;
            tab.setIndicator(state);
            tabIndexMap.put(9, tab.getPosition());

            View ugcEntryLayout = findViewById(R.id.beatq_icon);
            ViewUtils.setVisibility(ugcEntryLayout, View.VISIBLE);
            // Selecting the center view now selects this tab.
            tabLayout.bindTab(ugcEntryLayout, tab);
        }
    }

    /**
     * Adds the UGC entry as inactive tab 8 bound to its own layout, so selecting it only reports
     * and opens the camera.
     */
    private void setupUgcEntry() {
        FeedTab tab = tabLayout.addTab();

        TabState state = new TabState(false);
        state.tabId = 8;
        tab.setIndicator(state);
        tabIndexMap.put(8, tab.getPosition());

        View ugcEntryLayout = findViewById(R.id.ugc_entry_layout);
        ViewUtils.setVisibility(ugcEntryLayout, View.VISIBLE);
        // Binds the entry layout, now visible, to the tab so that touching it selects tab 8.
        tabLayout.bindTab(ugcEntryLayout, tab);

    }

    /**
     * Turns off animated layout changes on the tab's item view. It does nothing when the view has
     * no LayoutTransition.
     */
    public void disableLayoutTransition(ViewGroup viewGroup) {
        LayoutTransition transition = viewGroup.getLayoutTransition();
        if (transition != null) {
            // disableTransitionType and CHANGING exist from API 16; below that, the four older
            // animators are set to null instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                transition.disableTransitionType(LayoutTransition.CHANGE_APPEARING);
                transition.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);

                transition.disableTransitionType(LayoutTransition.APPEARING);
                transition.disableTransitionType(LayoutTransition.DISAPPEARING);

                transition.disableTransitionType(LayoutTransition.CHANGING);
            } else {
                transition.setAnimator(LayoutTransition.CHANGE_APPEARING, null);
                transition.setAnimator(LayoutTransition.CHANGE_DISAPPEARING, null);

                transition.setAnimator(LayoutTransition.APPEARING, null);
                transition.setAnimator(LayoutTransition.DISAPPEARING, null);
            }
        }
    }

    /**
     * Shows or hides one tab's page in a single transaction, creating and adding the page under
     * its tab tag the first time it is shown.
     */
    private void showTabFragment(FeedTab tab, boolean shown) {
        TabState state = tab.getIndicator();
        if (state != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The manager is searched by tag first, so a page already attached, restored or added
            // earlier, is reused.
            Fragment fragment = fragmentManager.findFragmentByTag(state.label);

            if (shown) {
                if (fragment != null) {
                    transaction.show(fragment);
                } else {
                    // A page that is known but not attached yet is used before a new one is
                    // created.
                    fragment = tabFragments.get(state.tabId);
                    if (fragment == null) {
                        fragment = createTabFragment(state.tabId);
                    }
                    transaction.add(R.id.main_fragment_container, fragment, state.label);
                }

                if (fragment instanceof HomeFragment) {
                    HomeFragment homeFragment = (HomeFragment) fragment;
                    // selectSource maps to the home enter type: 1 gives 7, 0 (user tap) gives 6,
                    // and 2 (selection from code) gives 4. Other values leave the enter type
                    // unchanged.
                    if (1 == state.selectSource) {
                        homeFragment.setEnterType(7);
                    } else if (state.selectSource == 0) {
                        homeFragment.setEnterType(6);
                    } else if (2 == state.selectSource) {
                        homeFragment.setEnterType(4);
                    }
                }
            } else {
                // The map is the fallback when the tag lookup misses.
                if (fragment == null) {
                    fragment = tabFragments.get(state.tabId);
                }

                if (fragment != null) {
                    transaction.hide(fragment);
                }
            }

            // commitAllowingStateLoss permits a switch after onSaveInstanceState. The pending
            // transactions then run at once, so the page is attached before onTabSelected calls
            // its getTabAnimator.
            transaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
    }

    private String tabTagOf(int tabId) {
        return String.valueOf(tabId);
    }

    /**
     * up marks the tab being selected. The first feed tab then turns into a refresh button, with
     * refresh icon and title, while other tabs only switch their icon's selected state.
     */
    private void updateTabUi(FeedTab tab, boolean up) {
        TabState state = tab.getIndicator();
        if (state != null) {
            if (up) {
                // previousTab takes the old currentTab before it is replaced, for
                // getPreviousSourceParam.
                previousTab = currentTab;
                currentTab = state.tabId;

                Logger.d("ChannelId", "setupTab currentTab: " + currentTab);
            }
            String label = null;
            switch (state.tabId) {
                case 0: {
                    label = "home";
                    // The home tab always shows the refresh icon when selected, highlighted while
                    // refreshHighlight is set, and goes back to its home icon and title when left.
                    if (up) {
                        int resId = refreshHighlight ?
                                R.drawable.ic_home_refresh_highlight :
                                R.drawable.ic_home_refresh_normal;
                        state.badgeIcon.setImageResource(resId);
                    } else {
                        state.badgeIcon.setImageDrawable(IconDrawables.tabIcon(this, com.ss.android.media.R.string.if_tab_home));
                        state.badgeIcon.setSelected(false);
                    }

                    state.titleText.setText(
                            up ?
                                    com.ss.android.ad.R.string.bottom_tab_refresh_title :
                                    com.ss.android.ad.R.string.bottom_tab_home_title);
                    break;
                }
                case 1: {
                    label = "video";
                    // Video turns into a refresh button only when it is the first tab; otherwise
                    // it behaves like the other icon tabs.
                    if (videoChannelFirst) {
                        if (up) {
                            int resId = refreshHighlight ?
                                    R.drawable.ic_home_refresh_highlight :
                                    R.drawable.ic_home_refresh_normal;
                            state.badgeIcon.setImageResource(resId);
                        } else {
                            state.badgeIcon.setImageDrawable(IconDrawables.tabIcon(this, com.ss.android.media.R.string.if_tab_video));
                            state.badgeIcon.setSelected(false);
                        }
                        state.titleText.setText(
                                up ?
                                        com.ss.android.ad.R.string.bottom_tab_refresh_title :
                                        com.ss.android.ad.R.string.bottom_tab_video_title);
                    } else {
                        state.badgeIcon.setImageDrawable(IconDrawables.tabIcon(this, com.ss.android.media.R.string.if_tab_video));
                        state.badgeIcon.setSelected(up);
                    }
                    break;
                }
                case 2: {
                    label = "follow";
                    state.badgeIcon.setImageDrawable(IconDrawables.tabIcon(this, com.ss.android.media.R.string.if_tab_follow));
                    state.badgeIcon.setSelected(up);
                    break;
                }
                case 3: {
                    label = "mine";
                    state.badgeIcon.setImageDrawable(IconDrawables.tabIcon(this, com.ss.android.media.R.string.if_tab_me));
                    state.badgeIcon.setSelected(up);
                    break;
                }
                case 4: {
                    label = "gif";
                    state.badgeIcon.setImageDrawable(IconDrawables.tabIcon(this, com.ss.android.media.R.string.if_tab_gif));
                    state.badgeIcon.setSelected(up);
                    break;
                }
                case 5: {
                    label = "local";
                    state.badgeIcon.setImageDrawable(IconDrawables.tabIcon(this, com.ss.android.media.R.string.if_tab_local));
                    state.badgeIcon.setSelected(up);
                    break;
                }
                case 6: {
                    label = "funny";
                    state.badgeIcon.setImageDrawable(IconDrawables.tabIcon(this, com.ss.android.media.R.string.if_tab_joke));
                    state.badgeIcon.setSelected(up);
                    break;
                }
                case 7: {
                    label = "stories";
                    state.badgeIcon.setImageDrawable(IconDrawables.tabIcon(this, com.ss.android.media.R.string.if_tab_story));
                    state.badgeIcon.setSelected(up);
                    break;
                }
            }
            int color;
            if (up) {
                color = R.color.bottom_tab_text_selected;
            } else {
                color = R.color.bottom_tab_text_unselected;
            }
            state.titleText.setTextColor(
                    ContextCompat.getColor(this, color));
            // Moves the old "view_tab" value into "tab_from" and stores the new label. For
            // example, going from home to video gives tab_from "home" and view_tab "video".
            if (up && eventParamHelper != null && label != null) {
                eventParamHelper.putObject("tab_from", eventParamHelper.getParam("view_tab", 2));
                eventParamHelper.putObject("view_tab", label);
            }
            // Tells AppCore that the video tab was opened.
            if (state.tabId == 1 && up) {
                appCore.setVideoTabClicked(true);
            }
            if (up) {
                // Every selection closes the previous tab's stay-time measurement and starts a new
                // one.
                tabStateTracker.reportAndRestart();
            }
        }
    }

    /**
     * Selects a tab by id from code. The source is stored in the tab's TabState before select(),
     * so the listener knows how the selection was made.
     */
    private void setTabState(int tabId, int state) {
        // With no tabs, there is nothing to select.
        if (tabLayout.getTabCount() == 0) {
            return;
        }
        // An id with no tab maps to position 0.
        int index = tabIndexMap.get(tabId);

        FeedTab tab = tabLayout.getTab(index);
        if (tab != null) {

            Object indicator = tab.getIndicator();
            if (TabState.class.isInstance(indicator)) {
                TabState tabState = (TabState) indicator;
                // Read by showTabFragment for the home enter type, and by onTabSelected to decide
                // whether to report "Select".
                tabState.selectSource = state;
            }
            // Selecting an already selected tab goes through onTabReselected instead.
            tab.select();
        }
    }
    //endregion

    @Override
    protected void onResume() {
        // Launch timing is reported first, while the monitor's start and end times are still set.
        super.onResume();

        reportResumeTiming();

        VideoPlayerController2.getInstance().onResume(this);
        appCore.getMainPageHelper().onMainResume();
        BootSpeedLogger.markBootStage("Main.videocenter");

        // A pending ads deep link is cleared before it is opened, so it opens once.
        String deeplinkUrl = appCore.getPendingAdsSchema();
        if (!StringUtils.isEmpty(deeplinkUrl)) {
            appCore.setPendingAdsSchema("");
            AdsAppActivity.openUrl(this, deeplinkUrl);
        }

        networkHelper.refresh();

        // Search opens once, on the first resume after a launch that asked for it.
        if (openViewUpdate) {
            openSearch();
            openViewUpdate = false;
        }

        BootSpeedLogger.markBootStage("Main.checkShowTip");

        // Lifecycle hooks for every registered tab page.
        for (TabLifecycle lifecycle : tabLifecycles.values()) {
            lifecycle.onResume();
        }

        // On the first resume, refreshTask is delayed 5 seconds, or runs sooner if onFeedListShown
        // fires first, and the stories red dot timer starts. On later resumes the task runs at
        // once.
        if (resumeCount <= 0) {
            handler.sendEmptyMessageDelayed(WHAT_SCHEDULE_TASK, 5000l);

            // When the red dot is set to always show, clearing the flag lets it appear even after
            // the stories tab was opened.
            if (DisplaySettings.getInstance().getStoriesRedDotConfig().mIsAlwaysShow)
                DisplaySettings.getInstance().setSelectedStoriesTab(false);
            Logger.d("StoriesGuide", "startScheduleJobShowStoriesRedDot()");
            scheduleStoriesRedDot();
        } else {
            refreshTask.run();
        }
        // Incremented after the check, so the first resume sees 0.
        resumeCount++;
    }

    /**
     * Shows the floating treasure box when changeState is true and the daily check passes. A false
     * changeState hides it.
     */
    private void updateTreasureBox(boolean changeState) {
        // When the daily check fails, the show branch is skipped; only the hide at the end can
        // still run.
        if (!TPointPrefs.getInstance().checkAndResetDaily()) {
            //没数据，这里什么都不用做
        } else {
            //有数据
            if (changeState) {
                // Inflated once and reused. Its close button marks the box dismissed in
                // TPointPrefs and hides it.
                if (treasureBoxView == null) {
                    treasureBoxView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.feed_float_treasure_box, rootViewGroup, false);
                    treasureBoxView.findViewById(R.id.float_box_close).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TPointPrefs.getInstance().dismissFloatBox();
                            treasureBoxView.setVisibility(View.GONE);
                        }
                    });
                }

                // An already visible box is left as it is, so its count and events do not repeat.
                if (treasureBoxView.getVisibility() == View.VISIBLE) {
                    return;
                }

                // Posted to the tab bar's queue so it runs after the current layout pass.
                tabLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        // An 82 by 68 dp box in the bottom-right corner, 16 dp from the right edge
                        // and 60 dp from the bottom.
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) ViewUtils.dp2px(getApplicationContext(), 82.0F)
                                , (int) ViewUtils.dp2px(getApplicationContext(), 68.0F));
                        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                        int bottom = (int) ViewUtils.dp2px(getApplicationContext(), 60.0F);
                        int right = (int) ViewUtils.dp2px(getApplicationContext(), 16.0F);

                        layoutParams.setMargins(0, 0, right, bottom);

                        // Removing before adding keeps repeated shows from adding the view twice.
                        rootViewGroup.removeView(treasureBoxView);
                        treasureBoxView.setLayoutParams(layoutParams);
                        rootViewGroup.addView(treasureBoxView);
                        ViewUtils.setVisibility(treasureBoxView, View.VISIBLE);

                        int times = TPointPrefs.getInstance().treasureBoxShowTimes.get();
                        //不是同一次启动，就设置次数+1
                        if (TPointPrefs.getInstance().getStartCount() != treasureCount) {
                            // Counts one show per start count. For example, three shows in the
                            // same launch raise treasureBoxShowTimes once.
                            treasureCount = TPointPrefs.getInstance().getStartCount();
                            TPointPrefs.getInstance().treasureBoxShowTimes.set(++times);
                        }

                        // When the prefs say so, the box is marked shown and shakes for one
                        // second.
                        if (TPointPrefs.getInstance().shouldShowTreasureBox()) {
                            TPointPrefs.getInstance().markTreasureBoxShown();
                            TPointPrefs.getInstance().treasureBoxHasShow.set(false);
                            animateShake(treasureBoxView, 6.0f, 1000l);

                        }

                        TPointEvents.NewFloatShowEvent event = new TPointEvents.NewFloatShowEvent();
                        EventReporter.report(getApplicationContext(), event);

                        // A tap reports the click, opens invite-friend with source
                        // "tpoint_feed_icon" and hides the box.
                        treasureBoxView.findViewById(R.id.float_box_wrapper).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                TPointEvents.NewFloatClickEvent floatClickEvent = new TPointEvents.NewFloatClickEvent();
                                EventReporter.report(getApplicationContext(), floatClickEvent);
                                SchemaRouter.newInstance().openInviteFriend(BottomTabMainActivity.this, "tpoint_feed_icon");

                                TPointPrefs.getInstance().treasureBoxShow.set(false);
                                ViewUtils.setVisibility(treasureBoxView, View.GONE);
                            }
                        });
                    }
                });
            }
        }

        // Runs whether or not the daily check passed, so leaving home or video always hides an
        // existing box.
        if (!changeState && treasureBoxView != null) {
            ViewUtils.setVisibility(treasureBoxView, View.GONE);
        }
    }

    /**
     * Rocks the view about its rotation. The angle alternates between -angle and +angle every
     * tenth of the duration and returns to 0 at the end.
     */
    private void animateShake(View view, final float angle, long duration) {
        if (view != null) {
            // With angle 6 and 1000 ms: 0 at 0 ms, -6 at 100 ms, +6 at 200 ms, and so on to -6 at
            // 900 ms and 0 at 1000 ms.
            ObjectAnimator animationSequence = ObjectAnimator.ofPropertyValuesHolder(view,
                    PropertyValuesHolder.ofKeyframe(View.ROTATION,
                            Keyframe.ofFloat(0f, 0f),
                            Keyframe.ofFloat(.1f, -angle),
                            Keyframe.ofFloat(.2f, angle),
                            Keyframe.ofFloat(.3f, -angle),
                            Keyframe.ofFloat(.4f, angle),
                            Keyframe.ofFloat(.5f, -angle),
                            Keyframe.ofFloat(.6f, angle),
                            Keyframe.ofFloat(.7f, -angle),
                            Keyframe.ofFloat(.8f, angle),
                            Keyframe.ofFloat(.9f, -angle),
                            Keyframe.ofFloat(1f, 0f)
                    ));
            animationSequence.setDuration(duration);
            animationSequence.start();
        }
    }

    /**
     * Reports the cold launch split into its stages, plus the total measured from the monitor's
     * pause time.
     */
    private void reportLaunchDuration(AppMonitor monitor) {
        CommonEvents.ColdAppLaunchDurationEvent event = new CommonEvents.ColdAppLaunchDurationEvent();
        // Total time from the monitor's pause time to now, in milliseconds.
        event.duration = System.currentTimeMillis() - monitor.getPauseTime();
        event.applicationToSplash = monitor.coldStartCount;
        event.splashToFeed = monitor.warmStartCount;

        EventReporter.report(this, event);

        MonitorUtils.recordValue(event.duration);
    }

    public void onFeedListShown(String categoryId) {
        // Large video ads are preloaded each time a list with one of these two category ids is
        // shown, before the one-time check.
        if ("13".equals(categoryId) || "52".equals(categoryId)) {
            AdManager.getInstance(this).preloadVideoLargeAds();
        }

        // The rest runs only on the first feed list shown for this activity.
        if (shownOnce) {
            return;
        }

        shownOnce = true;

        BootSpeedLogger.logFeedShown();

        com.ss.android.application.article.ad.manager.AdManager.getInstance(this).scheduleClearSplashImages();
        SplashAdHelper.getSplashLoader(this).load();

        // During the first launch (at most one resume), refreshTask runs now and the pending
        // 5-second message is removed so it does not run twice.
        if (resumeCount <= 1) {
            handler.removeMessages(WHAT_SCHEDULE_TASK);
            handler.sendEmptyMessage(WHAT_SCHEDULE_TASK);

            AppMonitor monitor = AppMonitor.getInstance();
            // A set pause time means a cold launch: the launch durations are reported with a
            // 25-second limit and both timestamps are reset. Otherwise a set first-frame time is
            // reported with a 20-second limit.
            if (monitor.getPauseTime() > 0) {
                reportLaunchDuration(monitor);
                monitor.reportDuration("application_to_feed_list_show", monitor.getPauseTime(), 25000.0F);
                monitor.setPauseTime(0);
                monitor.setFirstFrameTime(0);
            } else if (monitor.getFirstFrameTime() > 0) {
                monitor.reportDuration("splash_create_to_feed_list_show", monitor.getFirstFrameTime(), 20000.0F);
                monitor.setFirstFrameTime(0);
            }

            // Called once the first feed list is shown, together with UgcFacade initialization.
            ActivityTracker.onAppExit();

            UgcFacade.getInstance().init(this);
        }
    }

    /**
     * Reports launch-to-resume timings and then clears the monitor's start and end times, so each
     * launch is reported once.
     */
    private void reportResumeTiming() {
        AppMonitor monitor = AppMonitor.getInstance();

        // An end time older than 15 seconds is discarded without reporting.
        if (monitor.getEndTime() > 0) {
            long end = System.currentTimeMillis() - monitor.getEndTime();
            if (end > 15000L) {
                monitor.setEndTime(0);
            } else {
                monitor.reportDuration("application_to_main_resume", monitor.getEndTime(), 15000.0F);

                float launchTime;
                // The launch time is sent in seconds; for example, 3200 ms since the end time
                // gives 3.2.
                if ((launchTime = (System.currentTimeMillis() - monitor.getEndTime()) / 1000.0F) < 15000.0F) {
                    ArticleEvents.AppLaunch appLaunch = new ArticleEvents.AppLaunch();
                    appLaunch.mLaunchType = "Launch";
                    appLaunch.mLaunchTime = launchTime;
                    EventReporter.report(this, appLaunch);
                    ArticleEvents.PackageFound packageFound = new ArticleEvents.PackageFound();
                    packageFound.attachAppLogInfo(BaseApplication.getInstance());
                    EventReporter.report(this, packageFound);

                }
            }
        }
        // A start time with no end time counts as an "Active" launch when it took less than 8
        // seconds.
        if (monitor.getStartTime() > 0) {
            monitor.reportDuration("splash_create_to_main_resume", monitor.getStartTime(), 8000.0F);
            float launchTime;
            if ((launchTime = (System.currentTimeMillis() - monitor.getStartTime()) / 1000.0F) < 8.0F && monitor.getEndTime() <= 0) {
                ArticleEvents.AppLaunch appLaunch = new ArticleEvents.AppLaunch();
                appLaunch.mLaunchType = "Active";
                appLaunch.mLaunchTime = launchTime;
                EventReporter.report(this, appLaunch);
                ArticleEvents.PackageFound packageFound = new ArticleEvents.PackageFound();
                packageFound.attachAppLogInfo(BaseApplication.getInstance());
                EventReporter.report(this, packageFound);
            }

        }
        // Both are reset even when nothing was reported.
        monitor.setEndTime(0);
        monitor.setStartTime(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Login and phone-binding results go to every tab page, not only the current one.
        if (REQUEST_CODE_PLATFORM_LOGIN == requestCode
                || REQUEST_CODE_WEB_LOGIN == requestCode
                || REQUEST_CODE_BIND_PHONE == requestCode) {
            if (tabFragments != null) {
                Collection<MainTabPage> pages = tabFragments.values();
                for (MainTabPage page : pages) {
                    if (page != null) {
                        page.onActivityResult(requestCode, resultCode, data);
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cleared after super.onDestroy.
        activeInstance = null;
        if (storiesRedDotTimer != null) {
            storiesRedDotTimer.cancel();
        }
        LeakUtils.releaseActivity(this);
        if (networkHelper != null) {
            networkHelper.unregister();
        }
        ResourceCleaner.getInstance(this).release();

        if (mainPresenter != null) {
            mainPresenter.onDestroy();
        }
        mainPresenter = null;
        // Matches the register call in onCreate.
        EventBus.getDefault().unregister(this);

        Glide.get(getApplicationContext()).clearMemory();

        LeakUtils.releaseContext(this);
        // Clears the preloaded content view that createContentView returned.
        MainLayoutPreloader.clear();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent comes first so that handleNotificationIntent, handleFantasyIntent, the pages
        // and later createTabFragment calls read the new intent.
        this.setIntent(intent);
        handleNotificationIntent();
        String openTabName = intent.getStringExtra("open_tab_name");
        if (!TextUtils.isEmpty(openTabName)) {
            // selectSource 2 marks a selection made in code, so it is not reported as a user
            // Select.
            setTabState(TabIndexMapper.indexOfTab(openTabName), 2);
        }

        // Every created page sees the new intent, whether or not it is shown.
        for (MainTabPage page : tabFragments.values()) {
            page.handleIntent(intent);
        }

        handleFantasyIntent();
    }

    /**
     * indexOfKey gives the position among the sorted keys, not in the bar, and tab ids are never
     * negative. So a present home tab (0) returns 0; otherwise a present video tab (1) returns 1.
     * For example, keys {1, 2, 3} return 1.
     */
    private int findFeatureTabIndex() {
        if (tabIndexMap.indexOfKey(0) == 0) {
            return 0;
        } else if (tabIndexMap.indexOfKey(1) == 0) {
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * Switches to the home or video tab, using the given selectSource, only when the Mine tab is
     * current. Returns whether it did.
     */
    public boolean switchToFeatureTab(int tabState) {
        boolean useShortcut = false;

        int featureTabIndex = findFeatureTabIndex();
        // A returned id equal to 0 or 1 is also a tab id, so it is passed on as one.
        if (featureTabIndex >= 0 && currentTab == 3) {
            useShortcut = true;
            setTabState(featureTabIndex, tabState);
            notifyTabFragment(featureTabIndex);
        }

        return useShortcut;
    }

    private void notifyTabFragment(int index) {
        MainTabPage fragment = tabFragments.get(index);
        if (fragment != null && fragment instanceof HomeFragment) {
            HomeFragment homeFragment = (HomeFragment) fragment;
            // A HomeFragment page jumps to its all-items category with enter type 7: the general
            // one for tab 0, the video one otherwise.
            if (index == 0) {
                homeFragment.selectCategory(categoryManager.allItem, 7);
            } else {
                homeFragment.selectCategory(categoryManager.videoAllItem, 7);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // When the comment panel was open, or the video goes on in the next page, the player is not
        // paused this one time and the flags are cleared.
        if (!isCommentPanelShown() && !videoContinue) {
            VideoPlayerController2.getInstance().onPause(this);
        } else {
            setCommentPanelShown(false);
            videoContinue = false;
        }
        // A finishing page also disables playback on the controller.
        if (isFinishing()) {
            VideoPlayerController2.getInstance().setPlayEnabled(false);
        }

        // Hides the first feed tab's spinner so it is not left running on return.
        setTabRefreshing(false);

        // Lifecycle hooks for every registered tab page.
        for (TabLifecycle lifecycle : tabLifecycles.values()) {
            lifecycle.onPause();
        }
        // The UGC bubble is hidden on pause; hideUgcBubble counts it as shown when it was visible.
        hideUgcBubble();
    }

    @Override
    public void setTabRefreshing(boolean refreshing) {
        setRefreshing(refreshing, false);
    }

    /**
     * Only the first feed tab, while it is current, shows the spinner: its icon goes invisible and
     * one of two progress bars appears.
     */
    public void setRefreshing(boolean refreshing, boolean resetHightlight) {
        if (!isFirstFeedTabSelected()) {
            return;
        }
        FeedTab tab = tabLayout.getTab(tabIndexMap.get(currentTab));
        if (tab == null) {
            return;
        }

        TabState state = tab.getIndicator();
        if (state == null) {
            return;
        }

        ViewUtils.setVisibility(state.badgeIcon, refreshing ? View.INVISIBLE : View.VISIBLE);
        // The bar used matches the highlighted or normal icon style.
        ProgressBar progressBar = refreshHighlight ?
                (ProgressBar) findViewById(R.id.refreshing_progress_bar_highlight) :
                (ProgressBar) findViewById(R.id.refreshing_progress_bar);
        ViewUtils.setVisibility(progressBar, refreshing ? View.VISIBLE : View.GONE);

        // A reset drops the highlight and goes back to the normal refresh icon, while that tab is
        // current.
        if (resetHightlight && refreshHighlight) {
            refreshHighlight = false;
            state.badgeIcon.setImageResource(R.drawable.ic_home_refresh_normal);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchCategoryEvent(SwitchCategoryEvent ev) {
        // The getters build the guides if needed, so both exist after this even if they were never
        // shown.
        if (getTabGuide() != null) {
            tabGuide.dismissTip();
        }
        if (getBubbleGuide() != null) {
            bubbleGuide.dismissIfShowing();
        }

        // Reason 4 is passed when the category changes.
        notifyGuideOverlay(4);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchCategoryFromBlankGuideEvent(IntHolder intHolder) {
        // selectSource 0 makes the switch count as a user tap, so it is reported as "Select".
        switchToFeatureTab(0);
        // A value of 0 also refreshes the home or video page with enter type 16.
        // sendTabEventForIndex only acts when that id is currentTab.
        if (intHolder != null && intHolder.value == 0) {
            if (getCurrentTab() == 0) {
                sendTabEventForIndex(0, 16);
            } else if (getCurrentTab() == 1) {
                sendTabEventForIndex(1, 16);
            }
        }
    }

    /**
     * Sticky, so a click posted before registration is still delivered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onClickCellEvent(PushCandidate action) {
        // Only pushable clicks are kept for showPendingClickGuide; the guides are told about every
        // click.
        if (action.isPushable()) {
            pendingClickEvent = action;
            Logger.d(TabTipBubble.TAG, "onClickCellEvent is ClickVideoEvent");
        }

        if (getTabGuide() != null) {
            tabGuide.onCellClicked(action);
        }
        if (getBubbleGuide() != null) {
            bubbleGuide.onCellClick(action);
        }
        notifyGuideOverlay(2);

        // Removed after handling so it is not delivered again on a later registration.
        EventBus.getDefault().removeStickyEvent(action);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPullToRefreshEvent(PullRefreshEvent e) {
        notifyGuideOverlay(3);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStreamLoadMoreEvent(ArticleEvents.StreamLoadmore e) {
        Logger.d(TAG, "onStreamLoadMoreEvent");
        // The running count decides in showRefreshTip whether the refresh tip appears.
        loadMoreCount++;
        showRefreshTip(loadMoreCount);

        if (getBadgeGuide() != null) {
            badgeGuide.dismiss(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStreamRefreshEvent(ArticleEvents.StreamRefresh event) {
        // Resets the count used by the refresh tip.
        loadMoreCount = 0;
        if (getBadgeGuide() != null) {
            badgeGuide.dismiss(0);
        }
    }

    /**
     * 定时任务显示小红点
     */
    private void scheduleStoriesRedDot() {
        // Needs the views and a stories tab. The config times are in seconds: for example,
        // mShowAfterLaunchDuration 10 waits 10,000 ms.
        if (rootViewGroup == null || tabLayout == null)
            return;
        final DisplaySettings displaySettings = DisplaySettings.getInstance();
        final RemoteConfig.StoriesRedDotGuide redDotGuide = displaySettings.getStoriesRedDotConfig();
        final int storiesTabPos = tabIndexMap.get(7, -1);
        if (tabLayout.getTab(storiesTabPos) == null || redDotGuide == null)
            return;
        long delayTime = redDotGuide.mShowAfterLaunchDuration * 1000;
        // Captured when the timer is scheduled, not when it fires, and later saved as the last
        // shown time.
        final long now = System.currentTimeMillis() / 1000;
        final long lastShown = displaySettings.getLastStoriesRedDotShownTime();
        Timer timer = new Timer();
        storiesRedDotTimer = timer;
        // The Timer thread cannot touch views, so the task posts to rootViewGroup.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // 首页展示story红点的时候，检查是否展示过story的tab
                rootViewGroup.post(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is read when the task runs, so opening the stories tab during
                        // the delay stops the dot.
                        final boolean notOpenStories = !displaySettings.isSelectedStoriesTab();
                        // Shown when enabled, at least mFrequency seconds after the last dot, and
                        // if the stories tab was not opened. For example, lastShown 1000, now 5000
                        // and mFrequency 3600 show it.
                        if (redDotGuide.mEnable
                                && now - lastShown >= redDotGuide.mFrequency && notOpenStories) {
                            Logger.d("StoriesGuide", "show stories red dot");
                            // Passes the configured number as the badge. For tab 7 it becomes
                            // visible when AppCore.getTabBadgeText(7) is neither null nor empty.
                            updateChannel(7, true, "" + redDotGuide.mShowNumber);
                            int shownCount = displaySettings.getStoriesRedDotShownTime();
                            displaySettings.setLastStoriesRedDotShownTime(now);
                            displaySettings.setStoriesRedDotShownTime(shownCount + 1);

                            CommonEvents.StoriesRedPointShowEvent event = new CommonEvents.StoriesRedPointShowEvent();
                            EventReporter.report(getApplicationContext(), event);
                        }
                    }
                });
            }
        };
        // 定时second之后执行task.
        timer.schedule(task, delayTime);
    }

    /**
     * 检查story guide是否我们展示
     */
    private void checkStoriesGuide() {
        Logger.d("StoriesGuide", "checkShouldShowStoriesTabGuide()");
        // Checks whether the stories floating guide should show and shows it. Called from
        // refreshTask.
        if (storiesGuide == null
                || tabLayout == null
                || isActivityDestroyed()
                || isFinishing())
            return;
        int storiesTabPos = tabIndexMap.get(7, -1);
        FeedTab storiesFeedTab = tabLayout.getTab(storiesTabPos);
        DisplaySettings displaySettings = DisplaySettings.getInstance();
        RemoteConfig.StoriesFloatWindowGuide settings = displaySettings.getStoriesFloatWindowConfig();
        if (storiesFeedTab == null || settings == null)
            return;
        long now = System.currentTimeMillis() / 1000;
        long lastShown = displaySettings.getLastShowStoriesWindowTime();
        // A one-element array, so the count can be incremented in place when the new count is
        // stored.
        int[] shownTimeCounter = {displaySettings.getStoriesFloatWindowShownTime()};
        // story tab是否点击过
        boolean selectedStoriesTab = displaySettings.isSelectedStoriesTab();
        // All of these must hold: enabled; the frequency in seconds has passed; fewer than
        // mTotalTimes shows; enough launches; the images are ready; the stories tab not yet
        // opened.
        if (settings.mEnable
                && (now - lastShown >= settings.mFrequency)
                && shownTimeCounter[0] < settings.mTotalTimes
                && AppCore.getInstance().getLaunchCount() >= settings.mShowAtLaunchTime
                && guideImagesLoaded
                && !selectedStoriesTab) {
            // Takes the URLs in turn by shown count; for example, count 4 uses mUrls[1].
            String imageUrl = settings.mUrls.get(shownTimeCounter[0] % 3);
            storiesGuide.showTip(imageUrl, settings.mContent);
            storiesGuide.dismissAfter(settings.mDuration * 1000L);
            // Reports how the guide closed, tapped (1), from the tab (2) or by timeout (3), as a
            // position string.
            storiesGuide.setDismissListener(new ViewAnchoredGuide.OnDismissListener() {
                @Override
                public void onDismiss(int reason) {
                    if (storiesGuide != null) {
                        String position = "";
                        switch (reason) {
                            // 1 means the floating layer was tapped, which also selects the
                            // stories tab with selectSource 0, as a user tap. 2 means it was
                            // dismissed from the tab selection handler. 3 means it timed out with
                            // no action.
                            case 1:
                                position = "floating_layer";
                                setTabState(7, 0);
                                break;
                            case 2:
                                position = "tab";
                                break;
                            case 3:
                                position = "no_action";
                                break;
                            default:
                                break;
                        }
                        CommonEvents.StoriesTabGuideOverEvent event = new CommonEvents.StoriesTabGuideOverEvent();
                        event.position = position;
                        EventReporter.report(getApplication(), event);
                    }
                }
            });
            // Time and count are stored as soon as the guide is shown, not when it is dismissed.
            displaySettings.setLastShowStoriesWindowTime(now);

            displaySettings.setStoriesFloatWindowShownTime(++shownTimeCounter[0]);

            CommonEvents.StoriesTabGuideShowEvent showEvent = new CommonEvents.StoriesTabGuideShowEvent();
            EventReporter.report(getApplication(), showEvent);
        }
    }

    /**
     * Shows the tab tip for a stored pushable click when AppCore allows it, and dismisses it after
     * the configured seconds.
     */
    private void showPendingClickGuide() {
        if (pendingClickEvent != null && appCore.shouldShowClickGuide()) {
            if (getTabGuide() != null) {
                tabGuide.showTip(appCore.getClickGuideText());
                // The duration is in seconds, turned into milliseconds; for example, 3.5 gives
                // 3500 ms.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tabGuide.onUnsubscribed();
                    }
                }, (long) (appCore.getClickGuideDuration() * 1000.0F));
                appCore.setClickGuideShown(true);
                pendingClickEvent = null;
            }
        }
    }

    private void showRefreshTip(int count) {
        // AppCore decides from the load-more count. The tip also needs the first feed tab's
        // default category.
        if (AppCore.getInstance().shouldShowRefreshTip(count)) {
            if (isOnMatchingCategory()) {
                if (getBubbleGuide() != null) {
                    bubbleGuide.showFor(getString(com.ss.android.ad.R.string.bottom_tab_refresh_tip_text));
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bubbleGuide.onUnsubscribe();
                        }
                    }, (long) (AppCore.getInstance().getRefreshTipDuration() * 1000.0F));
                }
            }
        }
    }

    /**
     * Re-checks after 2 seconds, since the condition may change. The overlay is built only on the
     * first feed tab showing its default category.
     */
    private void scheduleGuideOverlay() {
        if (appCore.shouldShowRefreshGuide()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Re-checked because the condition may have changed during the delay.
                    if (!appCore.shouldShowRefreshGuide()) {
                        return;
                    }
                    if (isFirstFeedTabSelected() && isOnMatchingCategory()) {
                        if (guideOverlay == null && rootViewGroup != null) {
                            guideOverlay = new RefreshGuide(BottomTabMainActivity.this);
                            guideOverlay.attachTo(rootViewGroup);
                        }
                        updateGuideOverlay();
                    }
                }
            }, 2000l);
        }
    }

    /**
     * The overlay's type comes from AppCore.
     */
    private void updateGuideOverlay() {
        if (guideOverlay != null) {
            guideOverlay.setGuideType(AppCore.getInstance().getRefreshGuideType());
        }
    }

    /**
     * Dismisses the overlay with a reason code. Callers pass 0 (tab change), 2 (cell click), 3
     * (pull refresh), 4 (category switch) and 5 (stop).
     */
    private void notifyGuideOverlay(int reason) {
        if (guideOverlay != null) {
            guideOverlay.dismiss(reason);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.d("DialogDismiss", "onStop");
        // Leaving the page dismisses the overlay and the badge tip and reports the stay time.
        notifyGuideOverlay(5);
        tabStateTracker.reportStayTime();
        if (getBadgeGuide() != null) {
            badgeGuide.dismiss(0);
        }
    }

    @Override
    public void onSubscribeChanged(long src, boolean newState) {
        // Counts all pending subscription changes, not only this one.
        int changeSubCount = SubscribeManager.getInstance().getChangedItems().size();
        // The first change toward subscribed turns the follow badge on, and no pending changes
        // turn it off. For example, a second change leaves the badge as it is.
        if (newState && changeSubCount == 1) {
            updateChannel(2, true, null);
        } else if (changeSubCount == 0) {
            updateChannel(2, false, null);
        }
    }

    /**
     * True while the tab that shows the refresh button is current.
     */
    private boolean isFirstFeedTabSelected() {
        return currentTab == getFirstFeedTabId();
    }

    private boolean isOnMatchingCategory() {
        String category = getCurrentCategory();
        // For example, with video first the current category must be "13"; otherwise "0", which
        // getCurrentCategory also returns when home has none.
        return TextUtils.equals(category, videoChannelFirst ? "13" : "0");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLastReadViewShown(LastReadViewShownEvent event) {
        if (isFirstFeedTabSelected()) {
            FeedTab tab = tabLayout.getTab(tabIndexMap.get(currentTab));
            if (tab == null) {
                return;
            }
            TabState state = tab.getIndicator();
            // Highlights the refresh icon unless a number badge is showing.
            if (state != null && state.badgeText.getVisibility() != View.VISIBLE) {
                state.badgeIcon.setImageResource(R.drawable.ic_home_refresh_highlight);
                refreshHighlight = true;
            }
        }
    }

    /**
     * Built by setupUgcEntryGuide when the entry view exists.
     */
    private ImageGuide ugcEntryGuide;
    /**
     * Set once in initTabs by setupUgcEntryGuide. It stays false when the fantasy tab is used.
     */
    private boolean ugcEntryEnabled;
    /**
     * Bubble image and duration, read once in setupUgcEntryGuide.
     */
    private UgcTipConfig ugcEntryConfig;
    /**
     * Holds the auto-dismiss timer. Each successful show creates a new one and hideUgcBubble
     * unsubscribes it.
     */
    private rx.subscriptions.CompositeSubscription bubbleSubscription;

    /**
     * Decides whether the UGC center entry is added, and prepares its bubble.
     */
    private void setupUgcEntryGuide() {
        // Requires pending uploads and the remote flag.
        ugcEntryEnabled = UgcFacade.getInstance().hasPendingUploads() && UgcGuideModel.getInstance().showUgcTab.get();
        // The count includes "mine", so exactly four tabs must already be there.
        ugcEntryEnabled = ugcEntryEnabled && channelNames.size() == 4;
        if (ugcEntryEnabled) {
            // Inserted in the middle; for example, general, video, subscribe, mine becomes
            // general, video, ugc_entry, subscribe, mine.
            channelNames.add(2, "ugc_entry");
            ugcEntryConfig = UgcGuideModel.getInstance().ugcTabTipsGuide.get();
            SSImageView imageView = (SSImageView) findViewById(R.id.ugc_entry_guide);
            if (imageView != null) {
                ugcEntryGuide = new ImageGuide(imageView, getApplicationContext());
                // The bubble sits above the bar, offset by the tab bar's height.
                int distance = getResources().getDimensionPixelSize(R.dimen.bottom_tab_height);
                ugcEntryGuide.setBottomOffset(distance);
            }
        }
    }

    public void showUgcBubble() {
        // Shows the bubble when the entry exists and UgcGuideLoader allows it. Called from
        // refreshTask.
        if (ugcEntryEnabled && ugcEntryGuide != null && ugcEntryConfig != null && UgcGuideLoader.shouldShow(ugcEntryConfig)) {
            ugcEntryGuide.show(ugcEntryConfig.imageUrl, new UgcGuideLoader.BubbleCallback() {
                @Override
                public void onFinished(boolean loadSuccess) {
                    // Nothing is counted or scheduled unless the image loaded.
                    if (loadSuccess) {
                        GuideScheduler.getInstance().incrementShowCount();
                        CommonEvents.UgcBottomCenterBubbleShowEvent showEvent = new CommonEvents.UgcBottomCenterBubbleShowEvent();
                        EventReporter.report(BottomTabMainActivity.this, showEvent);

                        bubbleSubscription = new rx.subscriptions.CompositeSubscription();
                        // A duration of zero or less falls back to 8 seconds.
                        scheduleAdBubbleDismiss(ugcEntryConfig.duration.intValue() <= 0 ?
                                8 : ugcEntryConfig.duration.intValue());
                    }
                }
            });
            // A tap reports the click and posts the pair that onUgcEntered matches, which hides
            // the bubble, then opens the camera.
            ugcEntryGuide.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonEvents.UgcBottomCenterBubbleClickEvent clickEvent = new CommonEvents.UgcBottomCenterBubbleClickEvent();
                    EventReporter.report(BottomTabMainActivity.this, clickEvent);

                    EventBus.getDefault().post(new KeyValuePair("Click Bottom Tab Bubble", "target_bottom_tab"));
                    reportBottomEntryClick("bottom_center_bubble");
                }
            });
        }
    }

    private void hideUgcBubble() {
        if (ugcEntryGuide != null && ugcEntryGuide.isVisible()) {
            ugcEntryGuide.dismiss();
            // Counted only when the bubble was visible, so repeated hides count once.
            UgcGuideModel.getInstance().incrementBottomTabGuideShown();
            if (bubbleSubscription != null) {
                bubbleSubscription.unsubscribe();
            }
        }
    }

    private void scheduleAdBubbleDismiss(int duration) {
        // Fires once after the given seconds, and the main thread hides the bubble on completion.
        bubbleSubscription.add(rx.Observable.timer(duration, TimeUnit.SECONDS).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).doOnCompleted(new rx.functions.Action0() {
            @Override
            public void call() {
                hideUgcBubble();
            }
        }).subscribe());
    }

    /**
     * Reports the entry click in both event formats and then opens the camera with the same
     * parameters.
     */
    private void reportBottomEntryClick(String viewSection) {
        ArticleEvents.UgcEntranceClick clickEvent = new ArticleEvents.UgcEntranceClick();
        clickEvent.viewSection = viewSection;
        clickEvent.combineEvent(getSourceParam(), getStatisticEvent(true));
        EventReporter.report(this, clickEvent);

        // Set before the v3 report, so it carries the section, and before the camera opens.
        eventParamHelper.putObject("click_by", viewSection);
        EventReporter.report(this, clickEvent.toV3(eventParamHelper));
        CameraChecker.getInstance().openCamera(this, eventParamHelper);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUgcEntered(KeyValuePair keyValuePair) {
        // Only this value hides the bubble.
        if ("target_bottom_tab".equals(keyValuePair.value)) {
            hideUgcBubble();
        }
    }
}
