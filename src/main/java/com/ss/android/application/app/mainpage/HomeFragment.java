/*
 * Shows category feeds as horizontal pages under a tab strip and keeps that page list in step with
 * the category manager. It also reports stream enter and stay analytics as the user moves between
 * pages. onCreate keeps the launch intent, onCreateView builds managers and views and registers on
 * the event bus, and each resume or un-hide reruns handleResumeLogic. The shared mCategoryItems
 * list is read by the pager adapter, the tab strip and every index lookup, so reloadCategories
 * rebuilds it before notifying them. Title-bar UGC icons, a guide bubble and a red dot follow
 * settings and guide state, while a WeakHandler routes numbered refresh messages to the current
 * feed.
 */
package com.ss.android.application.app.mainpage;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.application.app.browser.BrowserFragment;
import com.ss.android.application.app.browser.BrowserFragment2;
import com.ss.android.application.app.event2.CategoryHolder;
import com.ss.android.application.app.events.SwitchCategoryEvent;
import com.ss.android.application.app.bus.ShareDialogEvent;
import com.ss.android.application.app.config.AppLocalSettingModel;
import com.ss.android.application.app.config.DisplaySettings;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.DebouncedClickListener;
import com.ss.android.application.app.core.RemoteConfig;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.core.config.Refreshable;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.app.guide.GuideScheduler;
import com.ss.android.application.app.guide.TextBubbleGuide;
import com.ss.android.application.app.icon.IconDrawables;
import com.ss.android.application.app.schema.AdsAppBaseActivity;
import com.ss.android.application.app.search.SearchActivity;
import com.ss.android.application.article.category.CategoryExpandActivity;
import com.ss.android.application.article.category.CategoryItem;
import com.ss.android.application.article.category.CategoryManager;
import com.ss.android.application.article.category.CategoryTabStrip;
import com.ss.android.application.article.category.event.DataReceiveEvent;
import com.ss.android.application.article.category.event.UserHeaderMoveEvent;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.detail.StatisticsSource;
import com.ss.android.application.article.feed.ArticleFeedFragment;
import com.ss.android.application.article.feed.ArticleListFragment;
import com.ss.android.application.article.feed.FeedItemInfo;
import com.ss.android.application.article.feed.FeedRequest;
import com.ss.android.application.article.feed.FeedView;
import com.ss.android.application.article.local.CityPickFragment;
import com.ss.android.application.article.subscribe.SubscribeSourceFragment;
import com.ss.android.application.article.video.VideoPlayerController2;
import com.ss.android.application.article.video.model.PlayEventInfo;
import com.ss.android.application.article.video.model.PlayRecord;
import com.ss.android.application.article.video.model.StatEvent;
import com.ss.android.application.social.StatusListener;
import com.ss.android.application.ugc.CameraChecker;
import com.ss.android.application.ugc.guide.KeyValuePair;
import com.ss.android.application.ugc.guide.StringCallback;
import com.ss.android.application.ugc.guide.UgcGuideModel;
import com.ss.android.article.pagenewark.ArticleApplication;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.cache.CacheManager;
import com.ss.android.framework.handler.WeakHandler;
import com.ss.android.framework.page.TabPagerAdapter;
import com.ss.android.framework.statistic.AppLog;
import com.ss.android.framework.statistic.event.AbsTaggedEvent;
import com.ss.android.framework.statistic.event.CombinableEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.ObservableEvent;
import com.ss.android.framework.analytics.ScreenTracker;
import com.ss.android.iconfont.IconFontImageView;
import com.ss.android.network.utils.ConnectivityMonitor;
import com.ss.android.ugc.facade.UgcFacade;
import com.ss.android.uilib.base.SimplePageChangeListener;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.app.AppUtils;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.collection.ListenerList;
import com.ss.android.utils.kit.string.StringUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import rx.Observer;

/**
 * Tab page that owns the category pager and acts as feed host, category listener, account status
 * listener and handler target. Several callbacks reach the current page through
 * mPagerAdapter.getFragmentAt(mViewPager.getCurrentItem()).
 */
public class HomeFragment extends MainTabPage implements StringCallback, Refreshable,
        FeedItemListener, CategoryManager.CategoryListener, StatisticsSource,
        StatusListener, WeakHandler.IHandler {

    private static final String TAG = "HomeFragment";
    /**
     * Value placed in the KeyValuePair posted when the guide bubble or dot is dismissed.
     * onHideUgcBubbleEvent reacts only to a different value, so this fragment's own posts do not
     * loop back into it.
     */
    private static final String TARGET_ME_TAB = "target_me_tab";

    protected View mTabBarContainer;
    protected ViewPager mViewPager;
    protected View mCategoryLayout;
    protected CategoryTabStrip mTabStrip;

    /**
     * Null until updateUgcVisibility first runs, and refreshCurrentTab does nothing while it is
     * null.
     */
    protected String mLastSetting;//save last UGC setting
    protected IconFontImageView mEditIcon;
    protected IconFontImageView mUgcVideoIcon;

    protected TextBubbleGuide mUgcGuide;
    protected RelativeLayout mUgcVideoDotLayout;
    protected View mUgcVideoDot;
    private FrameLayout mRootLayout;
    private View mRootView;
    protected Context mContext;

    /**
     * Refreshed on every resume and unregistered in onDestroy.
     */
    ConnectivityMonitor mNetworkHelper;
    protected SocialAccountManager mAccountManager;
    CategoryManager mCategoryManager;
    protected AppCore mAppConfig;

    /**
     * Compared with the account manager's user id in onStatus; a different id after login marks
     * the tabs for a refresh on the next visible resume.
     */
    private long mLastUserId;

    /**
     * On the first resume only, the previous category is set to the current one, so the first
     * source parameters name the page the user started on.
     */
    private boolean mFirstResume = true;

    /**
     * Set when a header-move event must wait for data; the next DataReceiveEvent clears it and
     * plays the tab strip hint animation. onStop clears it.
     */
    private boolean mHeaderMovable = false;

    /**
     * Cleared at the start of each resume pass and set by trackCategoryEnter. If an enter event
     * was already reported during the pass, handleResumeLogic does not report a second one.
     */
    private boolean mEnterTracked;

    /**
     * Ordered categories behind every page. The adapter count, tab names, fragment creation and
     * item ids all index into it, so it must change only together with a tab strip populate and an
     * adapter notify, as reloadCategories does. It starts with just the default item.
     */
    final List<CategoryItem> mCategoryItems = new ArrayList<>();

    /**
     * Set by onStatus after an account switch and consumed by the next resume pass that runs while
     * this page is not hidden.
     */
    private boolean mNeedTabRefresh;

    /**
     * While true, the next resume pass rebuilds the category list; reloadCategories clears it.
     */
    boolean mNeedListRefresh = false;

    /**
     * Set by refresh() when tabs change while the page is not resumed, so the tab strip is redrawn
     * on the next resume instead.
     */
    boolean mNeedTabStripRefresh = false;

    /**
     * Feeds that reported an item click through onItemClicked.
     */
    ListenerList<FeedView> mFeedFragments = new ListenerList<>();
    /**
     * Category named by onCategoryItemChanged; the next reloadCategories selects it with enter
     * type 3 (navigation) and then clears it.
     */
    private CategoryItem mPendingItem;
    private CategoryPagerAdapter mPagerAdapter;

    /**
     * Taken from the "view_update" extra. While true, the next resume opens search once and clears
     * it, and the intent is not kept as pending.
     */
    private boolean mViewUpdate = false;

    /**
     * Launch or new intent waiting until real categories exist; handlePendingIntent consumes it.
     */
    private Intent mPendingIntent = null;

    /**
     * WeakHandler bound to this fragment, so queued messages arrive in handleMsg.
     */
    private Handler mHandler;

    // enter type code, reported as "enter_type" by updateEnterTypeAnalytics()
    int mEnterType = 4;
    /**
     * Category shown before the last switch; getSourceParam reports it as the source channel.
     */
    String mPreviousCategory = null;
    /**
     * Category of the visible page. It is null when the page is not collapsible or the fragment is
     * hidden, and it is mirrored into eventParamHelper as "category_name".
     */
    String mCurrentCategory = null;
    /**
     * Wall-clock start of the current category stay; 0 means no stay is being timed, and
     * trackStayTime then reports nothing.
     */
    long mStayStartTime = 0;
    boolean mJustReturned = false;//skips the reset to the first category on the next resume

    /**
     * True when a pending intent arrived while only the default category existed; reloadCategories
     * retries it after the list is rebuilt.
     */
    private boolean mIntentDeferred = false;

    /**
     * Time of the last category expand screen launch, used for a one-second guard in
     * openCategoryExpand.
     */
    private long mLastClickTime = 0L;

    /**
     * Seeds the list with only the default item. handlePendingIntent therefore waits until the
     * list holds more than one entry before it acts.
     */
    protected void refreshCategoryList() {
        mCategoryItems.clear();
        mCategoryItems.add(getDefaultCategoryItem());
    }

    /**
     * Item that reloadCategories puts at index 0 when the category map does not already hold the
     * default id.
     */
    protected CategoryItem getDefaultCategoryItem() {
        return mCategoryManager.allItem;
    }

    /**
     * The default category id: reloadCategories keeps this category present, getItemId gives it
     * the fixed id 0, and getCurrentCategoryKey falls back to it.
     */
    protected String getDefaultCategoryId() {
        return "0";
    }

    /**
     * Source of the tab list; tabs follow the iteration order of this map's values.
     */
    protected Map<String, CategoryItem> getCategoryMap() {
        return mCategoryManager.generalChannels;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before anything can post to it. It dispatches to handleMsg through the IHandler
        // interface.
        mHandler = new WeakHandler(this);

        // host may be null here, and then no launch intent is kept. An intent with "view_update"
        // set is not stored as pending; the next resume opens search instead.
        if (host != null) {
            final Intent intent = host.getLaunchIntent();
            if (intent != null) {
                mViewUpdate = intent.getBooleanExtra("view_update", false);
                if (!mViewUpdate) {
                    mPendingIntent = intent;
                }
            }
        }

        // Publishes the starting enter type 4 ("launch") if eventParamHelper already exists.
        updateEnterTypeAnalytics();
    }

    public String getCurrentCategory() {
        return mCurrentCategory;
    }

    protected String getDefaultChannelName() {
        return "General";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        // A cached root is reused only when it has no parent, because a view can sit in just one
        // parent at a time.
        if(sCachedView != null && sCachedView.getParent() == null) {
            mRootView = sCachedView;
        } else {
            mRootView = inflater.inflate(R.layout.bottom_tab_home_fragment, container, false);
        }

        mNetworkHelper = new ConnectivityMonitor(mContext.getApplicationContext());
        mRootLayout = (FrameLayout) mRootView.findViewById(R.id.main_layout);
        // initManagers must come first: initViews reads mCategoryManager.tabBarStyles and
        // mCategoryItems, which it sets up.
        initManagers();
        initViews();


        // EventBus throws if the same subscriber registers twice, so registration is checked
        // first; onDestroy unregisters.
        if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().register(this);
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    protected void initManagers() {
        // Registers this fragment with the account manager and with AppCore, records the current
        // user id for onStatus, seeds the one-item category list and loads the app config.
        mCategoryManager = CategoryManager.getInstance(mContext.getApplicationContext());
        mAppConfig = AppCore.getInstance();

        mAccountManager = SocialAccountManager.getInstance();
        mAccountManager.addListener(this);
        mLastUserId = mAccountManager.getUserId();

        AppCore.getInstance().addListener(this);

        refreshCategoryList();

        mAppConfig.loadConfig(getContext().getApplicationContext());
    }

    @TargetApi(Build.VERSION_CODES.DONUT)
    protected void initViews() {
        final View parent = mRootLayout;

        mCategoryLayout = parent.findViewById(R.id.category_layout);

        mViewPager = (ViewPager) parent.findViewById(R.id.view_pager);
        // The adapter starts with the single default item; refreshTabs at the end of initViews
        // fills in the real categories.
        mPagerAdapter = new CategoryPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        mPagerAdapter.notifyDataSetChanged();

        // A missing or negative style for this tab key hides the category bar and skips all
        // title-bar wiring. In that case mTabStrip and the UGC views stay null.
        Integer style = mCategoryManager.tabBarStyles.get(getTabKey());

        if (style != null && style >= 0) {
            mTabStrip = (CategoryTabStrip) parent.findViewById( R.id.category_strip);
            TextView ugcVideoBubble = (TextView) parent.findViewById(R.id.ugc_video_bubble);
            mUgcGuide = new TextBubbleGuide(getActivity(), ugcVideoBubble);
            mEditIcon = (IconFontImageView) parent.findViewById(R.id.icon_category_edit);
            mUgcVideoIcon = (IconFontImageView) parent.findViewById(R.id.icon_ugc_video);
            mUgcVideoDotLayout = (RelativeLayout) parent.findViewById(R.id.ugc_video_dot_layout);
            mUgcVideoDot = parent.findViewById(R.id.ugc_video_dot);

            // Initial dot layout state from pending uploads and the record-video setting;
            // updateUgcVisibility right after recomputes it and also checks the tab position.
            if (UgcFacade.getInstance().hasPendingUploads() && DisplaySettings.getInstance().showTitleBarRecordVideo.get()) {
                mUgcVideoDotLayout.setVisibility(View.VISIBLE);
                mUgcVideoIcon.setBackgroundResource(R.drawable.bg_pressable_black);
            } else {
                mUgcVideoDotLayout.setVisibility(View.GONE);
            }

            updateUgcVisibility();

            mCategoryManager.addListener(this);
            mEditIcon.setImageDrawable(IconDrawables.buildIcon(getContext(),
                    com.ss.android.media.R.string.if_add, R.color.category_expand_color, 14));
            mEditIcon.setBackgroundResource(R.drawable.bg_pressable_black);
            // Debounced at 350 ms, and mExpandClickListener adds a further one-second guard before
            // the expand screen is opened.
            mEditIcon.setOnClickListener(new DebouncedClickListener(350L) {
                @Override
                public void onSingleClick(View v) {
                    mExpandClickListener.onClick(v);
                }
            });

            // Reports a title-bar click and opens the camera. A showing bubble is then dismissed
            // as a user action, and a visible red dot is hidden and reported in both the combined
            // event format and its V3 form.
            mUgcVideoDotLayout.setOnClickListener(new DebouncedClickListener(350L) {
                @Override
                public void onSingleClick(View v) {
                    trackCategoryBarClick("title_bar");
                    CameraChecker.getInstance().openCamera(getActivity(), eventParamHelper);
                    if (mUgcGuide != null && mUgcGuide.isShowing()) {

                        dismissUgcGuideByUser("Click Ugc Video");

                    }
                    if (mUgcVideoDot != null && mUgcVideoDot.getVisibility() == View.VISIBLE) {

                        hideUgcDot("Click Ugc Video");

                        final ArticleEvents.UgcTitleBarRedClick redClick = new ArticleEvents.UgcTitleBarRedClick();
                        redClick.combineEvent(getSourceParam(), createEventParam(true));
                        EventReporter.report(getContext(), redClick);

                        AbsTaggedEvent event = redClick.toV3(null);
                        EventReporter.report(getContext(), event);
                    }
                }
            });

            // A reselect forces a refresh of the primary feed. A select first records enter type 2
            // so the following onCategorySwitched reports "Click"; any exception from switching
            // pages is swallowed.
            mTabStrip.setOnTabClickListener(new CategoryTabStrip.OnTabClickListener() {
                @Override
                public void onTabReselected(int position) {
                    refreshCurrentFeed(true);
                }

                @Override
                public void onTabSelected(int position) {
                    mEnterType = 2;
                    updateEnterTypeAnalytics();

                    try {
                        mViewPager.setCurrentItem(position, false);
                    } catch (Exception e) {
                        // ignore for now.
                    }
                }
            });

            // The strip is bound to the pager before its page listener is set. Page selection goes
            // to onCategorySwitched, which does the stay and enter tracking.
            mTabStrip.setViewPager(mViewPager);
            mTabStrip.setOnPageChangeListener(new SimplePageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }

                @Override
                public void onPageSelected(int position) {
                    onCategorySwitched(position);
                }

            });

            // Bubble click: dismisses it as a user action, reports the bubble click in both
            // formats, reports a category bar click and opens the camera.
            mUgcGuide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissUgcGuideByUser("Click Bubble");

                    final ArticleEvents.UgcTitleBarBubbleClick bubbleClick = new ArticleEvents.UgcTitleBarBubbleClick();
                    bubbleClick.combineEvent(getSourceParam(), createEventParam(true));
                    EventReporter.report(getContext(), bubbleClick);

                    AbsTaggedEvent event = bubbleClick.toV3(null);
                    EventReporter.report(getContext(), event);
                    trackCategoryBarClick("ugc_title_bar_bubble_guide");
                    CameraChecker.getInstance().openCamera(getActivity(), eventParamHelper);
                }
            });

        } else {
            ViewUtils.setVisibility(mTabBarContainer, View.GONE);
            ViewUtils.setVisibility(mCategoryLayout, View.GONE);
        }

        // The launch intent's "category" extra may choose the starting page. An unknown category
        // or index 0 leaves the first page. A later index also sets mJustReturned, so the next
        // resume does not reset to the first page.
        if (host != null) {
            Intent intent = host.getLaunchIntent();
            int current = 0;

            if (intent != null) {
                final String cate = intent.getStringExtra("category");
                CategoryItem item = mCategoryManager.getItem(cate, getTabPosition());
                if (item != null) {
                    current = mCategoryItems.indexOf(item);
                    if(current < 0) {
                        current = 0;
                    }
                }
            }
            if(current > 0) {
                mViewPager.setCurrentItem(current);
                mJustReturned = true;
            }
        }

        // Order matters: the guide is tried first, because the dot only appears while the bubble
        // is not showing. refreshTabs then builds the real category list.
        tryShowUgcGuide();
        updateUgcDotVisibility();
        refreshTabs();

    }
    /**
     * Resolves the source parameters on the main thread and passes the resulting JSON to
     * openCategoryExpand. Errors and completion are ignored, so a failed observable opens nothing.
     */
    private View.OnClickListener mExpandClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            createEventParam(false).getObservable()
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Observer() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(Object o) {
                            openCategoryExpand((JSONObject) o);
                        }
                    });
        }

        // Opens the expand screen at most once per second. Clicks at 0 ms and 800 ms open once; a
        // third at 1200 ms opens again. mLastClickTime advances only when a screen is started, and
        // the bundle carries the JSON source, the current item and the tab position.
        private void openCategoryExpand(JSONObject json) {
            long current = Calendar.getInstance().getTimeInMillis();
            if ((current - mLastClickTime) > 1000) {
                Intent intent = new Intent(getActivity(), CategoryExpandActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("use_sliding_menu", true);
                bundle.putString("bundle_source", json == null ? null : json.toString());
                bundle.putParcelable("category_current_item", mCategoryItems.get(mViewPager.getCurrentItem()));
                bundle.putInt("bundle_tab_id", getTabPosition());
                intent.putExtras(bundle);
                attachEventParams(intent);
                startActivity(intent);
                mLastClickTime = current;
            }
        }
    };

    /**
     * Decides what the title bar shows. The edit icon appears only for tab bar style 2, and the
     * UGC entrance needs pending uploads, the record-video setting and tab position 0, 1 or 7. The
     * strip scenario encodes the pair: both 3, entrance only 2, icon only 1, neither 0.
     */
    private void updateUgcVisibility() {
        boolean showUgcRecorderButton = mCategoryManager.tabBarStyles.get(getTabKey()) == 2;
        ViewUtils.setVisibility(mEditIcon, showUgcRecorderButton ? View.VISIBLE : View.GONE);

        boolean showUgcEntrance = UgcFacade.getInstance().hasPendingUploads()
                && DisplaySettings.getInstance().showTitleBarRecordVideo.get()
                && (getTabPosition() == 0
                || getTabPosition() == 1
                || getTabPosition() == 7);

        ViewUtils.setVisibility(mUgcVideoDotLayout, showUgcEntrance ? View.VISIBLE : View.GONE);

        updateTitleIcon();

        if (showUgcRecorderButton && showUgcEntrance) {
            mTabStrip.setScenario(3);
        } else if(!showUgcRecorderButton && showUgcEntrance) {
            mTabStrip.setScenario(2);
        } else if(showUgcRecorderButton) {
            mTabStrip.setScenario(1);
        } else {
            mTabStrip.setScenario(0);
        }

        // Remembers the UGC setting these choices were based on, so refreshCurrentTab can tell
        // when it changes.
        mLastSetting = mAppConfig.getUgcSetting();
    }

    /**
     * The dot shows only when the guide model asks for it and the bubble is not showing. The
     * red-show events are reported only on the change to visible, so repeated calls report once.
     * Otherwise the dot becomes INVISIBLE, keeping its layout space.
     */
    private void updateUgcDotVisibility() {
        if (mUgcVideoDot != null && mUgcGuide != null) {
            Log.d("UGCTest","mUgcVideoDot VISIBLE1");
            if (UgcGuideModel.getInstance().shouldShowFeedRedDot() && !mUgcGuide.isShowing()) {
                Log.d("UGCTest","mUgcVideoDot VISIBLE2");
                if (mUgcVideoDot.getVisibility() != View.VISIBLE) {
                    Log.d("UGCTest","mUgcVideoDot VISIBLE3");
                    mUgcVideoDot.setVisibility(View.VISIBLE);

                    final ArticleEvents.UgcTitleBarRedShow redShow = new ArticleEvents.UgcTitleBarRedShow();
                    redShow.combineEvent(getSourceParam(), createEventParam(true));
                    EventReporter.report(getContext(), redShow);

                    AbsTaggedEvent event = redShow.toV3(null);
                    EventReporter.report(getContext(), event);

                }
            } else {
                mUgcVideoDot.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Posts the hide event only if the dot was visible, but always records that the feed red dot
     * was clicked, so the guide model can stop asking for it.
     */
    private void hideUgcDot(String event) {
        if (mUgcVideoDot != null && mUgcVideoDot.getVisibility() == View.VISIBLE) {
            mUgcVideoDot.setVisibility(View.INVISIBLE);
            org.greenrobot.eventbus.EventBus.getDefault().post(new KeyValuePair(event, TARGET_ME_TAB));
        }
        UgcGuideModel.getInstance().didClickFeedRedDot.set(true);
    }

    /**
     * The bubble is shown, with its auto-dismiss timer, only when the entrance layout is visible
     * and the model wants tips; otherwise any bubble is dismissed.
     */
    private void tryShowUgcGuide() {
        Log.d("UGCTest","tryShowUgcGuideView");
        if (mUgcVideoDotLayout != null
                && mUgcVideoDotLayout.getVisibility() == View.VISIBLE
                && UgcGuideModel.getInstance().shouldShowFeedTips()) {
            Log.d("UGCTest","ShowUgcGuideView");
            showUgcGuide();
            startUgcAutoDismiss();
        } else {
            dismissUgcGuide();
        }
    }

    /**
     * Marks the tips as shown, sets the text (empty when there is no remote guide setting), counts
     * the show in GuideScheduler and reports the bubble show in both formats.
     */
    private void showUgcGuide() {
        if (mUgcGuide != null) {

            UgcGuideModel.getInstance().didShowFeedUgcTips.set(true);

            RemoteConfig.FeedUgcTipsGuide feedUgcTipsGuide = UgcGuideModel.getInstance().getFeedGuideSetting();
            String tips;
            tips = feedUgcTipsGuide != null ? feedUgcTipsGuide.mTips : "";
            mUgcGuide.setText(tips);

            GuideScheduler.getInstance().incrementShowCount();

            final ArticleEvents.UgcTitleBarBubbleShow bubbleShow = new ArticleEvents.UgcTitleBarBubbleShow();
            bubbleShow.combineEvent(getSourceParam(), createEventParam(true));
            EventReporter.report(getContext(), bubbleShow);

            AbsTaggedEvent event = bubbleShow.toV3(null);
            EventReporter.report(getContext(), event);

        }
    }

    /**
     * Counts the bubble as shown only if it was actually showing, then dismisses it either way.
     */
    private void dismissUgcGuide() {
        if (mUgcGuide != null) {
            if (mUgcGuide.isShowing()) {
                UgcGuideModel.getInstance().didShowFeedUgcTips.set(true);
            }
            mUgcGuide.dismiss();
        }
    }

    /**
     * Schedules a dismissal after the configured seconds, or 8 seconds without a setting (8 × 1000
     * = 8000 ms). If the bubble is already gone by then, the runnable does nothing; otherwise it
     * dismisses the bubble and lets the red dot appear in its place.
     */
    private void startUgcAutoDismiss() {
        if (mUgcGuide != null) {
            Log.d("UGCTest", "startUgcTipsAutoDismissTimer()");
            RemoteConfig.FeedUgcTipsGuide feedUgcTipsGuide = UgcGuideModel.getInstance().getFeedGuideSetting();
            final long dismissTime;
            dismissTime = feedUgcTipsGuide != null ? feedUgcTipsGuide.mAutoDismissSeconds : 8L;
            mRootLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mUgcGuide != null && mUgcGuide.isShowing()) {
                        Log.d("UGCTest", "Auto Dismiss");
                        dismissUgcGuide();
                        updateUgcDotVisibility();
                    }
                }
            }, dismissTime * 1000L);
        }
    }

    /**
     * Only a bubble that is showing counts as a user dismissal: it records the click, dismisses
     * and posts the event for other listeners.
     */
    private void dismissUgcGuideByUser(String event) {
        if (mUgcGuide != null && mUgcGuide.isShowing()) {
            UgcGuideModel.getInstance().didClickFeedUgcTips.set(true);
            dismissUgcGuide();
            org.greenrobot.eventbus.EventBus.getDefault().post(new KeyValuePair(event, TARGET_ME_TAB));
        }
    }

    /**
     * Dismisses a showing bubble without recording a click or posting an event.
     */
    private void hideUgcGuideIfShowing(String event) {
        if (mUgcGuide != null && mUgcGuide.isShowing()) {
            dismissUgcGuide();
        }
    }

    /**
     * When the tab at this position shows its dot, the matching category tip is cleared in the
     * manager and tabs are told to redraw. The position must be valid for both the strip and
     * mCategoryItems.
     */
    private void clearTabDot(int position) {
        if (mTabStrip != null) {
            final View tab = mTabStrip.getTabAt(position);
            if (tab != null && tab.getTag() instanceof CategoryTabStrip.TabViewHolder) {
                final CategoryTabStrip.TabViewHolder tag = (CategoryTabStrip.TabViewHolder) tab.getTag();
                if (tag.dotView.getVisibility() == View.VISIBLE) {
                    // dot is visible, clear it.
                    CategoryItem item = mCategoryItems.get(position);
                    mCategoryManager.clearTip(item.category);
                    mCategoryManager.notifyTabsChanged();
                }
            }
        }
    }

    /**
     * Builds source parameters from the previous category. The channel name is set only when one
     * exists, and the channel parameter only when the manager knows that category for this tab.
     */
    @Override
    public ObservableEvent getSourceParam() {
        ArticleEvents.VideoOverEventEmpty videoOverEvent = new ArticleEvents.VideoOverEventEmpty();
        videoOverEvent.mSource = "Channel";
        videoOverEvent.mSourceTab = "General";

        String mPreviousCategory = this.mPreviousCategory;
        if (!TextUtils.isEmpty(mPreviousCategory)) {
            videoOverEvent.mSourceChannel = mPreviousCategory;
        }

        CategoryManager categoryManager = CategoryManager.getInstance(BaseApplication.getInstance());
        CategoryItem channel = categoryManager.getItem(mPreviousCategory, getTabPosition());
        if (channel != null) {
            videoOverEvent.mSourceChannelParameter = channel.category_parameter;
        }
        return videoOverEvent;
    }

    /**
     * For view parameters (true) it describes the current category as the viewed channel; for
     * false it describes the current category as the source. Both fill the channel parameter only
     * when the manager finds the item.
     */
    @Override
    public ObservableEvent createEventParam(boolean isViewType) {
        CombinableEvent pageEvent;

        if (isViewType) {
            ArticleEvents.VideoPlayEventEmpty videoPlayEvent = new ArticleEvents.VideoPlayEventEmpty();
            pageEvent = videoPlayEvent;
            videoPlayEvent.mView = "Channel";
            videoPlayEvent.mViewTab = "General";
            if (!TextUtils.isEmpty(mCurrentCategory)) {
                videoPlayEvent.mViewChannel = mCurrentCategory;
            }
            CategoryManager categoryManager = CategoryManager.getInstance(BaseApplication.getInstance());
            CategoryItem channel = categoryManager.getItem(mCurrentCategory, getTabPosition());
            if (channel != null) {
                videoPlayEvent.mViewChannelParameter = channel.category_parameter;
            }
        } else {
            ArticleEvents.VideoOverEventEmpty videoOverEvent = new ArticleEvents.VideoOverEventEmpty();
            pageEvent = videoOverEvent;
            videoOverEvent.mSource = "Channel";
            videoOverEvent.mSourceTab = "General";
            if (!TextUtils.isEmpty(mCurrentCategory)) {
                videoOverEvent.mSourceChannel = mCurrentCategory;
            }
            CategoryManager categoryManager = CategoryManager.getInstance(BaseApplication.getInstance());
            CategoryItem channel = categoryManager.getItem(mCurrentCategory, getTabPosition());
            if (channel != null) {
                videoOverEvent.mSourceChannelParameter = channel.category_parameter;
            }
        }
        return pageEvent;
    }

    /**
     * Starts stay timing only for a collapsible category and reports the stream enter in both
     * formats. It then resets the enter type to 0, so a later page change with no explicit type
     * counts as a swipe.
     */
    public void trackCategoryEnter(boolean isCategory, String categoryType) {
        mEnterTracked = true;

        mStayStartTime = isCategory ? System.currentTimeMillis() : 0;

        ArticleEvents.StreamEnter streamEnter = new ArticleEvents.StreamEnter();
        streamEnter.combineEvent(getSourceParam(), createEventParam(true));
        Context context = BaseApplication.getInstance();

        CategoryItem channel = CategoryManager.getInstance(context).getItem(mCurrentCategory, getTabPosition());

        streamEnter.mEnterBy = categoryType;

        if (channel != null) {
            streamEnter.mChannelName = channel.getName();
        }
        EventReporter.report(context, streamEnter);
        AbsTaggedEvent event = streamEnter.toV3(eventParamHelper);
        EventReporter.report(context, event);
        mEnterType = 0;
        updateEnterTypeAnalytics();
    }

    // reports how long the current category was viewed
    private void trackStayTime() {
        // Reports only when timing was started and a category is set. A negative duration, such as
        // after a clock change, is clamped to 0.
        if (mStayStartTime > 0 && !StringUtils.isEmpty(mCurrentCategory)) {
            long stayTime = System.currentTimeMillis() - mStayStartTime;
            if (stayTime < 0) {
                stayTime = 0;
            }
            AppLog.onEvent(getContext(), "article", "stay_category", mCurrentCategory, stayTime, 0L);
            ArticleEvents.StreamStay streamStay = new ArticleEvents.StreamStay();
            streamStay.combineEvent(getSourceParam(), createEventParam(true));
            // Milliseconds to seconds, for example 12500 ms becomes 12.5.
            streamStay.mStayTime = stayTime / 1000.0d;


            // Only the first stay event ever sent records the state of the first page's last feed
            // request: none yet, "success" or anything else. The flag is then cleared so later
            // events skip this.
            if (AppLocalSettingModel.getInstance().firstStreamEvent.get()) {
                if (getCurrentFragment() instanceof ArticleFeedFragment) {
                    if (mPagerAdapter.getCount() > 0) {
                        ArticleFeedFragment firstArticle = (ArticleFeedFragment) (mPagerAdapter.getFragmentAt(0));
                        FeedRequest last = firstArticle.getLastResponse();
                        if(last == null) {
                            streamStay.mFirstStreamRequestStatus = "Hasn't Returned";
                        } else if ("success".equals(last.errorMessage)) {
                            streamStay.mFirstStreamRequestStatus = "Returned";
                        } else {
                            streamStay.mFirstStreamRequestStatus = "Error";
                        }

                    }
                }
                AppLocalSettingModel.getInstance().firstStreamEvent.set(false);
            }

            Context context = BaseApplication.getInstance();
            EventReporter.report(context, streamStay);
            AbsTaggedEvent event = streamStay.toV3(eventParamHelper);
            EventReporter.report(context, event);
        }
        // Reset in every case, so a second call with no new enter reports nothing.
        mStayStartTime = 0;
    }

    @TargetApi(Build.VERSION_CODES.DONUT)
    void onCategorySwitched(int position) {

        trackStayTime();

        mPreviousCategory = mCurrentCategory;

        CategoryItem item = mCategoryItems.get(position);

        if (isCollapsible()) {
            mCurrentCategory = item.category;
            if (eventParamHelper != null) {
                eventParamHelper.putObject("category_name", mCurrentCategory);
            }
        } else {
            mCurrentCategory = null;
            if (eventParamHelper != null) {
                eventParamHelper.removeParam("category_name");
            }
        }
        if (mEnterType == 0) {
            mEnterType = 1;
            updateEnterTypeAnalytics();
        }
        Logger.d("ViewPager", "handleSwitchCategory: " + mEnterType);
        String categoryType = null;
        switch (mEnterType) {
            case 1:
                categoryType = "Swipe";
                break;
            case 2:
                categoryType = "Click";
                break;
            case 3:
                categoryType = "Navigation";
                break;
            default:
                break;
        }

        trackCategoryEnter(isCollapsible(), categoryType);

        // Redraws the selected tab and nudges the new page: list fragments refresh their data and
        // browser fragments refresh their schema parameters.
        if (mPagerAdapter != null) {
            mPagerAdapter.scrollTabTo(position);
            if (mViewPager != null) {
                final Fragment fragment = mPagerAdapter.getFragmentAt(mViewPager.getCurrentItem());
                if (fragment instanceof ArticleListFragment) {
                    ((ArticleListFragment) fragment).notifyDataChanged();
                } else if (fragment instanceof BrowserFragment2) {
                    ((BrowserFragment2) fragment).refreshSchemaParams();
                }
            }
        }
        // Clears the selected tab's dot and announces the new category on the event bus; the
        // category is null for non-collapsible pages.
        clearTabDot(position);
        org.greenrobot.eventbus.EventBus.getDefault().post(new SwitchCategoryEvent(mCurrentCategory));
    }

    @Override
    public void onResume() {
        super.onResume();

        handleResumeLogic();
    }

    /**
     * Runs on resume and when the fragment is un-hidden while resumed. The order matters: deferred
     * refreshes, search and pending intents run before the auto-reset and enter tracking, so the
     * page they choose is the one that gets reported.
     */
    private void handleResumeLogic() {
        mEnterTracked = false;
        trackPageView();

        mNetworkHelper.refresh();

        if (mNeedListRefresh) {
            reloadCategories();
        }

        if (mNeedTabStripRefresh) {
            mTabStrip.updateAllTabs();
            mNeedTabStripRefresh = false;
        }

        if (mViewUpdate) {
            onSearchClick();
            mViewUpdate = false;
        }

        handlePendingIntent();

        final long lastStopTime = mAppConfig.getLastStopTime();

        // After a long absence the pager returns to the first page unless an activity result or
        // the launch intent just chose a page. The interval falls back to 24 h when unset and is
        // at least 2 h. A configured 30 minutes becomes 2 h, so a 3 h absence resets and a 1 h one
        // does not.
        if (!mJustReturned && lastStopTime > 0) {
            final long current = System.currentTimeMillis();
            final long diff = current - lastStopTime;

            long pref = mAppConfig.getAutoResetInterval();
            if (pref <= 0) {
                pref = 24 * 60 * 60 * 1000;
            } else if (pref < 2 * 60 * 60 * 1000) {
                pref = 2 * 60 * 60 * 1000;
            }

            if (diff > pref) {
                //reset view pager to index 0
                mViewPager.setCurrentItem(0);
            }
        }

        mJustReturned = false;

        // A hidden fragment, a non-collapsible page or an out-of-range position clears the
        // category state and stops stay timing.
        int position = mViewPager.getCurrentItem();
        if (!isCollapsible() || position < 0 || position >= mCategoryItems.size() || isHidden()) {

            mCurrentCategory = null;
            if (eventParamHelper != null) {
                eventParamHelper.removeParam("category_name");
            }
            mPreviousCategory = null;
            mStayStartTime = 0;
        } else {
            // Reports an enter only if none was reported yet in this pass. Code 0 becomes 5
            // ("Resume"); codes 4, 6, 7 and 8 keep their labels; other codes report nothing.
            if (!mEnterTracked) {
                mCurrentCategory = mCategoryItems.get(position).category;
                if (eventParamHelper != null) {
                    eventParamHelper.putObject("category_name", mCurrentCategory);
                }

                String type = null;

                if (mEnterType == 0) {
                    mEnterType = 5;
                    updateEnterTypeAnalytics();
                    type = "Resume";
                } else if (mEnterType == 4) {
                    type = "Launch";
                } else if (mEnterType == 6) {
                    type = "Select Tab";
                } else if (mEnterType == 7) {
                    type = "Back Key Pressed";
                } else if (mEnterType == 8) {
                    type = "Account Changed";
                }
                if (type != null) {
                    trackCategoryEnter(true, type);
                }
            }
        }

        if (mFirstResume) {
            mFirstResume = false;
            mPreviousCategory = mCurrentCategory;
        }

        // When the current page is a browser fragment, its onStop is called 2 seconds later if it
        // is still the current page.
        if (getCurrentFragment() instanceof BrowserFragment) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Fragment fragment = getCurrentFragment();
                    if (fragment instanceof BrowserFragment) {
                        fragment.onStop();
                    }
                }
            }, 2000);
        }

        // After an account change, a visible page maps its tab position to a fixed category id and
        // item. Tab positions outside the switch, or a missing item, do nothing, and the flag is
        // cleared either way.
        if (mNeedTabRefresh && !isHidden()) {

            int currentTabPosition = getTabPosition();
            String currentTab = getCurrentCategoryKey();

            String targetTab = null;
            CategoryItem tabItem = null;

            switch (currentTabPosition) {
                case 0:
                    targetTab = "0";
                    tabItem = mCategoryManager.allItem;
                    break;
                case 1:
                    targetTab = "13";
                    tabItem = mCategoryManager.videoAllItem;
                    break;
                case 4:
                    targetTab = "52";
                    tabItem = mCategoryManager.gifItem;
                    break;
                case 5:
                    targetTab = "222";
                    tabItem = mCategoryManager.localItem;
                    break;
                case 6:
                    targetTab = "71";
                    tabItem = mCategoryManager.funnyItem;
                    break;
                case 7:
                    targetTab = "350";
                    tabItem = mCategoryManager.storiesItem;
                    break;
            }
            if (!TextUtils.isEmpty(targetTab) && tabItem != null) {
                handleTabSelected(currentTab, targetTab, tabItem);
            }

            mNeedTabRefresh = false;
        }
    }

    /**
     * Already on the target category: message 14 makes the current feed auto-refresh. Otherwise
     * the target is selected with enter type 8 ("account changed").
     */
    private void handleTabSelected(String currentTab, String targetTab, CategoryItem tabItem) {
        if (targetTab.equals(currentTab)) {
            mHandler.sendEmptyMessage(14);
        } else {
            selectCategory(tabItem, 8);
        }
    }

    /**
     * Names the screen for screen tracking on every resume.
     */
    protected void trackPageView() {
        final ScreenTracker screenTracker = ScreenTracker.getInstance();
        screenTracker.setScreenName("General Tab");
    }

    /**
     * Acts only once real categories are loaded, that is, more than the one default item. An
     * intent with a "from" extra also asks for a list refresh 500 ms later (message 12), and the
     * pending intent is dropped after it is handled.
     */
    private void handlePendingIntent() {
        if (mPendingIntent != null) {
            if (mCategoryItems.size() > 1) {
                mIntentDeferred = false;

                openCategoryFromIntent(mPendingIntent);
                if (mPendingIntent.hasExtra("from")) {
                    mHandler.sendEmptyMessageDelayed(12, 500);
                }

                mPendingIntent = null;
            } else {
                // 默认只有一个“All”频道，不足以处理新 Intent. (e.g. 选中特定tab)
                // 等一会再尝试
                mIntentDeferred = true;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseCategory();
    }

    /**
     * Ends stay timing. The tab pinned in the category manager is one before the last fully
     * visible tab, and a current browser fragment is paused by hand.
     */
    private void pauseCategory() {
        trackStayTime();

        if (mTabStrip != null && mCategoryManager != null) {
            mCategoryManager.setPinnedPosition(mTabStrip.getLastFullVisibleChildPosition() - 1);
        }

        // ensure browser fragment call onPause
        final Fragment fragment = getCurrentFragment();
        if (fragment != null && fragment instanceof BrowserFragment) {
            ((BrowserFragment) fragment).onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getCurrentFragment() instanceof BrowserFragment) {
            ((BrowserFragment) getCurrentFragment()).onStop();
        }
        mHeaderMovable = false;
    }


    /**
     * Undoes the registrations made in onCreateView and initManagers, except the AppCore listener,
     * and releases the cache manager.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mNetworkHelper != null) {
            mNetworkHelper.unregister();
        }

        if (mAccountManager != null) {
            mAccountManager.removeListener(this);
        }

        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        CacheManager.getInstance(mContext.getApplicationContext()).release();

    }


    @Override
    public int getTabPosition() {
        return 0;
    }

    /**
     * Key into the manager's tabBarStyles, which decides whether the category bar and title-bar
     * icons appear.
     */
    public String getTabKey() {
        return "general";
    }

    @Override
    public void handleIntent(Intent intent) {
        if (intent != null) {
            mViewUpdate = intent.getBooleanExtra("view_update", false);

            if (!mViewUpdate) {
                mPendingIntent = intent;
            }

            if (isViewCreated()) {
                handlePendingIntent();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mJustReturned = true;
        switch (requestCode) {
            case 110:
                break;
            case 3287:
            case 3288:
                if (mPagerAdapter != null && mViewPager != null) {
                    int offscreenLimit = mViewPager.getOffscreenPageLimit();
                    int minMargin = mViewPager.getCurrentItem() - offscreenLimit;
                    int maxMargin = mViewPager.getCurrentItem() + offscreenLimit;
                    for (int i = minMargin; i <= maxMargin; i++) {
                        if (i >= 0) {
                            final Fragment fragment = mPagerAdapter.getFragmentAt(i);
                            if (fragment != null) {
                                fragment.onActivityResult(requestCode, resultCode, data);
                            }
                        }
                    }
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onStatus(boolean isLogin, int errorCode) {
        if (isLogin && mAccountManager != null && mLastUserId != mAccountManager.getUserId()) {
            mLastUserId = mAccountManager.getUserId();
            mNeedTabRefresh = true;
            Logger.d(TAG, "onAccountRefresh login status changed");
        }
    }

    @Override
    public void refresh() {
        if (isViewCreated()) {
            if (isPageResumed()) {
                if (mTabStrip != null) {
                    mTabStrip.updateAllTabs();
                }
                mNeedTabStripRefresh = false;
            } else {
                mNeedTabStripRefresh = true;
            }
        }
    }

    @Override
    public void onCategoryItemChanged(CategoryItem item) {
        mPendingItem = item;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        attachFeedListeners(savedInstanceState);
    }

    /**
     * Feed fragments restored from saved state were not made by createFragment, so they get their
     * host and channel provider here. Without saved state nothing is done.
     */
    private void attachFeedListeners(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            final FragmentManager fm = getChildFragmentManager();
            List<Fragment> fragments = fm.getFragments();
            if (fragments != null && fragments.size() > 0) {
                for (Fragment fragment : fragments) {
                    if (fragment != null && fragment instanceof ArticleFeedFragment) {
                        final ArticleFeedFragment articleFeedFragment = (ArticleFeedFragment) fragment;
                        articleFeedFragment.setMainPageHost((FeedItemListener) this);
                        articleFeedFragment.setChannelProvider(new FeedItemInfo() {
                            @Override
                            public String getTitle() {
                                return getDefaultChannelName();
                            }

                            @Override
                            public int getViewType() {
                                return HomeFragment.this.getTabPosition();
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public void onCategoriesRefreshed() {
        updateUgcVisibility();
        refreshTabs();
    }

    /** The tabs' categories changed: they are built again. */
    @Override
    public void onLoadFinished() {
        refreshTabs();
    }

    /**
     * Rebuilds the tabs from the category manager's current data.
     */
    void refreshTabs() {
        reloadCategories();
    }

    /**
     * Rebuilds mCategoryItems from the map. Before the swap it takes the next page's item from the
     * old list and the current-index item from the new list. For example, old [default, A, B] at
     * page 1 gives selected B; a new map [A, B] gives current B, so the page is asked to load
     * more.
     */
    private void reloadCategories() {
        if (mCategoryManager == null) {
            return;
        }

        List<CategoryItem> categories = new ArrayList<>();

        categories.addAll(getCategoryMap().values());

        final int selectIndex = mViewPager.getCurrentItem() + 1;
        CategoryItem selected = null;
        if (selectIndex >= 0 && selectIndex < mCategoryItems.size()) {
            selected = mCategoryItems.get(selectIndex);
        }

        final int currentIndex = mViewPager.getCurrentItem();
        CategoryItem current = null;

        if (currentIndex >= 0 && currentIndex < categories.size()) {
            current = categories.get(currentIndex);
        }

        mCategoryItems.clear();
        mCategoryItems.addAll(categories);

        boolean hasSelected = false;

        // The default category must always exist; when the map lacks it, the default item is
        // inserted at index 0, shifting the others by one.
        for (CategoryItem it : mCategoryItems) {
            if (getDefaultCategoryId().equals(it.category)) {
                hasSelected = true;
                break;
            }
        }

        if (!hasSelected) {
            final CategoryItem allItem = getDefaultCategoryItem();
            if (allItem != null) {
                mCategoryItems.add(0, allItem);
            }
        }

        // to update mTabStrip views
        if (mTabStrip != null) {
            // Tabs are redrawn before the adapter is notified, so both read the new list.
            mTabStrip.populateTabs();
        }
        mPagerAdapter.notifyDataSetChanged();

        mNeedListRefresh = false;

        // A pending item wins over the load-more nudge and is selected with enter type 3
        // ("navigation").
        if (mPendingItem != null) {
            selectCategory(mPendingItem, 3);
            Logger.d("ViewPager", "doRefreshList");
            mPendingItem = null;
        } else {

            //for the tab list change, let the next tab and current tab item refresh
            if (selected != null && current != null && StringUtils.equal(selected.category, current.category) && isPageResumed()) {
                final Fragment fragment = mPagerAdapter.getFragmentAt(mViewPager.getCurrentItem());
                if (fragment instanceof FeedView) {
                    ((FeedView) fragment).loadMore();
                }
            }
        }

        // An intent that was waiting for categories gets another try now that the list has been
        // rebuilt.
        if (mIntentDeferred) {
            handlePendingIntent();
        }
    }

    /**
     * Opens the category named by "open_category_name", if any. An item missing from the list is
     * added as a channel and the manager is notified. The second lookup finds it only if that
     * notification rebuilt mCategoryItems before returning; otherwise the page stays as it is.
     */
    private void openCategoryFromIntent(Intent intent) {
        String openCateName = intent.getStringExtra("open_category_name");

        if (StringUtils.isEmpty(openCateName)) {
            return;
        }

        final CategoryManager cm = CategoryManager.getInstance(ArticleApplication.getInstance());
        final CategoryItem item = cm.getItem(openCateName, getTabPosition());

        int pos = mCategoryItems.indexOf(item);
        if (pos < 0) {
            cm.addChannel(item, false);
            cm.notifyCategoriesChanged();
        }
        pos = mCategoryItems.indexOf(item);

        if (pos >= 0) {
            mViewPager.setCurrentItem(pos, false);
        }
    }

    @Override
    public String getCurrentCategoryKey() {
        String currentCategoryKey = getDefaultCategoryId();
        final int position = mViewPager.getCurrentItem();
        if (position >= 0 && position < mCategoryItems.size()) {
            CategoryItem item = mCategoryItems.get(position);
            if (item != null && !TextUtils.isEmpty(item.category)) {
                currentCategoryKey = item.category;
            }
        }
        return currentCategoryKey;
    }

    /**
     * @param item category to show
     * @param type enter type code to report
     */
    public void selectCategory(CategoryItem item, int type) {
        // The enter type is recorded even when nothing moves. The pager changes page only if the
        // item is in the list and not already current, and that change reports the enter through
        // onCategorySwitched.
        mEnterType = type;
        updateEnterTypeAnalytics();

        if (mPagerAdapter != null) {
            int realPosition = mCategoryItems.indexOf(item);

            if (realPosition >= 0 && realPosition != mViewPager.getCurrentItem()) {
                mViewPager.setCurrentItem(realPosition, false);
            }
        }
    }

    /**
     * Resolves the source parameters on the main thread and opens search with the resulting JSON;
     * errors are ignored.
     */
    public void onSearchClick() {
        createEventParam(false).getObservable()
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {
                        openSearch((JSONObject) o);
                    }
                });
    }

    /**
     * Reports the search bar click, then starts search with the source JSON and the current
     * category key.
     */
    private void openSearch(JSONObject json) {
        final ArticleEvents.SearchBarClick searchBarClick = new ArticleEvents.SearchBarClick();
        searchBarClick.combineEvent(getSourceParam(), createEventParam(true));
        EventReporter.report(getContext(), searchBarClick);

        Intent intent = new Intent();
        intent.putExtra("search_source", json.toString());
        intent.putExtra("category", getCurrentCategoryKey());
        intent.setClass(getContext(), SearchActivity.class);

        attachEventParams(intent);
        startActivity(intent);
    }

    @Override
    public boolean shouldShow(FeedView s) {
        boolean primary = getActivity() instanceof BottomTabMainActivity ? ((BottomTabMainActivity)getActivity()).getDefaultFragment() == this : false;
        return mPagerAdapter != null && mPagerAdapter.isPrimaryFragment(s) && primary;
    }

    @Override
    public void onItemClicked(FeedView s) {
        if (s != null) {
            mFeedFragments.add(s);
        }
    }

    @Override
    public void onCommentAdded(CommentItem item) {
    }

    @Override
    public void handleMsg(Message msg) {
        if (!isViewCreated()) {
            return;
        }
        switch (msg.what) {
            case 10:
                if (isPageResumed() && mPagerAdapter != null && mViewPager != null) {
                    if (mAppConfig != null) {
                        mHandler.sendEmptyMessageDelayed(10, 30000L);
                        Fragment fragment = mPagerAdapter.getFragmentAt(mViewPager.getCurrentItem());
                        if (fragment instanceof ArticleFeedFragment) {
                            String cateKey = ((ArticleFeedFragment) fragment).getLastRefreshCategory();
                            mAppConfig.refreshCategoryTip(cateKey, true, true, getDefaultChannelName());
                        }
                    }
                }
                break;
            case 12:
                Fragment fragment = mPagerAdapter.getFragmentAt(mViewPager.getCurrentItem());
                if (fragment != null && fragment instanceof ArticleFeedFragment) {
                    ((ArticleFeedFragment) fragment).refreshList();
                }
                break;
            case 13:
                fragment = mPagerAdapter.getFragmentAt(mViewPager.getCurrentItem());
                if (fragment != null && fragment instanceof ArticleFeedFragment) {
                    ((ArticleFeedFragment) fragment).refreshFromTab(msg.arg1 == 1);
                }
                break;
            case 14:
                fragment = mPagerAdapter.getFragmentAt(mViewPager.getCurrentItem());
                if (fragment != null && fragment instanceof ArticleFeedFragment) {
                    ((ArticleFeedFragment) fragment).autoRefresh();
                }
                break;
            case 15:
                fragment = mPagerAdapter.getFragmentAt(mViewPager.getCurrentItem());
                if (fragment != null && fragment instanceof ArticleFeedFragment) {
                    ((ArticleFeedFragment) fragment).refreshFromBackKey(msg.arg1 == 1);
                }
                break;
            case 16:
                fragment = mPagerAdapter.getFragmentAt(mViewPager.getCurrentItem());
                if (fragment != null && fragment instanceof ArticleFeedFragment) {
                    ((ArticleFeedFragment) fragment).refreshFromBlankPage();
                }
                break;
        }
    }

    @Override
    public void onTabRefresh(boolean isAutoRefresh, int msgWhat) {
        super.onTabRefresh(isAutoRefresh, msgWhat);

        final Message msg = Message.obtain();
        msg.what = msgWhat;
        msg.arg1 = isAutoRefresh ? 1 : 0;
        mHandler.sendMessage(msg);

        notifyActivityTab();

    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyUserHeaderCanMove(UserHeaderMoveEvent event) {
        if (mTabStrip != null) {
            if (event.waitForData) {
                mHeaderMovable = true;
            } else {
                mTabStrip.startHintAnimation();
            }
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataReceiveEvent(DataReceiveEvent event) {
        if (mHeaderMovable) {
            mHeaderMovable = false;
            if (mTabStrip != null) {
                mTabStrip.startHintAnimation();
            }
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshTip(CategoryHolder categoryEvent) {
        if (categoryEvent == null) {
            return;
        }

        if (!isViewCreated()) {
            return;
        }

        if (categoryEvent.category != null && TabIndexMapper.indexOfTab(categoryEvent.category.tab) == getTabPosition()) {
            dispatchFeedEvent(categoryEvent.category.category, categoryEvent.category.tip, categoryEvent.category.tabTip);
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommentClickEvent(PlayEventInfo eventInfo) {
        if (AppCore.getInstance().getTopActivity() == getActivity()
                && (!(getActivity() instanceof BottomTabMainActivity)
                || ((BottomTabMainActivity) getActivity()).getDefaultFragment() == this)) {
            Fragment fragment = mPagerAdapter.getFragmentAt(mViewPager.getCurrentItem());
            if (fragment != null && fragment instanceof ArticleFeedFragment) {
                ((ArticleFeedFragment) fragment).onShowComment(eventInfo);
            }
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoCommentParamErrorEvent(StatEvent event) {
        if (AppCore.getInstance().getTopActivity() == getActivity()
                && (!(getActivity() instanceof BottomTabMainActivity)
                || ((BottomTabMainActivity) getActivity()).getDefaultFragment() == this)) {
            Fragment fragment = mPagerAdapter.getFragmentAt(mViewPager.getCurrentItem());
            if (fragment != null && fragment instanceof ArticleFeedFragment) {
                ((ArticleFeedFragment) fragment).onCommentFailed(event);
            }
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareDialogShoworDismiss(ShareDialogEvent shareDialogEvent) {
        if (AppCore.getInstance().getTopActivity() == getActivity()
                && (!(getActivity() instanceof BottomTabMainActivity)
                || ((BottomTabMainActivity) getActivity()).getDefaultFragment() == this)) {
            Fragment fragment = mPagerAdapter.getFragmentAt(mViewPager.getCurrentItem());
            if (fragment != null && fragment instanceof ArticleFeedFragment) {
                ((ArticleFeedFragment) fragment).onPlayStateEvent(shareDialogEvent);
            }
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoCommentCloseEvent(PlayRecord playRecord) {
        if (AppCore.getInstance().getTopActivity() == getActivity()
                && (!(getActivity() instanceof BottomTabMainActivity)
                || ((BottomTabMainActivity) getActivity()).getDefaultFragment() == this)) {
            Fragment fragment = mPagerAdapter.getFragmentAt(mViewPager.getCurrentItem());
            if (fragment != null && fragment instanceof ArticleFeedFragment) {
                ((ArticleFeedFragment) fragment).onCommentDialogClosed(playRecord);
            }
        }
    }

    private void notifyActivityTab() {
        // Lets the host update the channel state for this tab after a refresh.
        if (host != null) {
            host.updateChannel(getTabPosition(), false, null);
        }
    }

    /**
     * Sends the tip to every live feed fragment, not only the current one; an empty category sends
     * nothing.
     */
    public void dispatchFeedEvent(String category, String type, String data) {
        if (!StringUtils.isEmpty(category)) {
            final FragmentManager fm = getChildFragmentManager();
            List<Fragment> fragments = fm.getFragments();
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    if (fragment instanceof ArticleFeedFragment) {
                        ((ArticleFeedFragment) fragment).showRefreshTip(category, type);
                    }
                }
            }
        }
    }

    @Override
    public boolean isLoading() {
        return true;
    }

    /**
     * Acts on the adapter's primary feed only; with no primary feed nothing happens.
     */
    private void refreshCurrentFeed(boolean forceRefreshing) {
        FeedView feed = null;
        if (mPagerAdapter != null) {
            feed = mPagerAdapter.getPrimaryFeed();
        }
        if (feed != null) {
            feed.setRefreshing(forceRefreshing);
        }
    }

    /**
     * Reports the UGC entrance click from the category bar. The hot spot is put into
     * eventParamHelper and stays there for later V3 events until replaced.
     */
    private void trackCategoryBarClick(String hotSpot) {
        final ArticleEvents.UgcEntranceClick click = new ArticleEvents.UgcEntranceClick();
        click.viewSection = "CategoryBar";
        click.combineEvent(getSourceParam(), createEventParam(true));
        EventReporter.report(getContext(), click);

        eventParamHelper.putObject("click_by", hotSpot);

        AbsTaggedEvent event = click.toV3(eventParamHelper);
        EventReporter.report(getContext(), event);
    }

    /**
     * Publishes the new type only when it changes.
     */
    public void setEnterType(int type) {
        if (mEnterType != type) {
            mEnterType = type;
            updateEnterTypeAnalytics();
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onHideUgcBubbleEvent(KeyValuePair keyValuePair) {
        if ("target_main_page_top_right".equals(keyValuePair.value)) {
            hideUgcGuideIfShowing(keyValuePair.key);
            hideUgcDot(keyValuePair.key);
        }
    }

    @Override
    public void onResult(String key) {
        hideUgcGuideIfShowing(key);
        updateUgcDotVisibility();
    }

    @Override
    public void onListRefresh() {
    }

    public Fragment getCurrentFragment() {
        // Null before the adapter and pager exist, or when the current page's fragment is not in
        // the fragment manager.
        return mPagerAdapter != null && mViewPager != null ?
                mPagerAdapter.getFragmentAt(mViewPager.getCurrentItem()) : null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (isPageResumed()) {
                pauseCategory();
            }
            VideoPlayerController2.getInstance().onPause(getActivity());
        } else {
            if (isPageResumed()) {
                handleResumeLogic();
            }
            VideoPlayerController2.getInstance().onResume(getActivity());
            if (mTabStrip != null) {
                mTabStrip.populateTabs();
            }
        }
        final Fragment fragment = getCurrentFragment();
        if (fragment != null && fragment instanceof ArticleFeedFragment) {
            ((ArticleFeedFragment) fragment).onVisibilityChanged(hidden);
        }
    }

    @Override
    public void refreshCurrentTab() {
        updateTitleIcon();
        String current = AppCore.getInstance().getUgcSetting();
        if (mLastSetting != null && !TextUtils.isEmpty(current) && !current.equals(mLastSetting)) {
            updateUgcVisibility();
            Fragment fragment = getCurrentFragment();
            if (fragment != null && fragment instanceof ArticleFeedFragment) {
                final ArticleFeedFragment articleFeedFragment = (ArticleFeedFragment) fragment;
                if (articleFeedFragment.getCurrentCategory() != null && articleFeedFragment.isViewCreated()) {
                    articleFeedFragment.requestRefresh(false);
                }
            }
        }
    }

    private void updateTitleIcon() {
        // Camera icon style 0 uses one font icon style, and any other value uses the alternative.
        if (mAppConfig.getCameraIconStyle() == 0) {
            mUgcVideoIcon.setImageDrawable(IconDrawables.buildStyledIcon(getContext(),
                    com.ss.android.media.R.style.FontIcon_TitlebarCamera));
        } else {
            mUgcVideoIcon.setImageDrawable(IconDrawables.buildStyledIcon(getContext(), R.style.FontIcon_TitlebarCamera1));
        }
    }

    private void updateEnterTypeAnalytics() {
        // Maps enter type codes to "enter_type" names: 1 swipe, 2 click, 3 navigation, 4 launch, 5
        // resume, 6 select_tab, 7 back_key_pressed, 8 account_changed. For 0 or unknown codes the
        // previous name stays, and nothing happens before eventParamHelper exists.
        if (eventParamHelper != null) {
            switch (mEnterType) {
                case 1:
                    eventParamHelper.putObject("enter_type", "swipe");
                    break;
                case 2:
                    eventParamHelper.putObject("enter_type", "click");
                    break;
                case 3:
                    eventParamHelper.putObject("enter_type", "navigation");
                    break;
                case 4:
                    eventParamHelper.putObject("enter_type", "launch");
                    break;
                case 5:
                    eventParamHelper.putObject("enter_type", "resume");
                    break;
                case 6:
                    eventParamHelper.putObject("enter_type", "select_tab");
                    break;
                case 7:
                    eventParamHelper.putObject("enter_type", "back_key_pressed");
                    break;
                case 8:
                    eventParamHelper.putObject("enter_type", "account_changed");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Adapter over mCategoryItems that also supplies items to the tab strip. It tracks the primary
     * page and gives each category a stable id, so pages keep their fragments when the list is
     * reordered.
     */
    class CategoryPagerAdapter extends TabPagerAdapter implements
            CategoryTabStrip.CategoryItemProvider {

        /**
         * Weak reference to the current primary page object, so a removed page is not kept alive.
         */
        WeakReference<Object> mPrimaryRef;

        int mPrimaryPosition = -1;
        private Field mTransactionField = null;

        /**
         * Category to id map. The default category always gets 0, and others get 1, 2, ... in the
         * order they are first asked for; ids are never reassigned.
         */
        private HashMap<String, Integer> mItemIds = new HashMap<String, Integer>();
        private int mNextItemId = 1;

        public CategoryPagerAdapter(FragmentManager fm) {
            super(fm, getActivity());
            try {
                // Looks up a declared field of TabPagerAdapter by reflection and makes it
                // accessible; a lookup failure is only logged.
                mTransactionField = TabPagerAdapter.class.getDeclaredField("e");
                mTransactionField.setAccessible(true);
            } catch (Exception e) {
                Logger.w(TAG, "get mCurTransaction Field exception: " + e);
            }
        }

        @Override
        public int getCount() {
            return mCategoryItems.size();
        }

        @Override
        public Fragment createFragment(final int position) {
            final CategoryItem item = mCategoryItems.get(position);
            Fragment ret;

            if (AppUtils.isHttpUrl(item.web_url)) {
                ret = new BrowserFragment();
                Bundle bundle = new Bundle();
                bundle.putString("category", item.category);
                bundle.putString("bundle_url", item.web_url);
                bundle.putBoolean("allows_custom_fragment", true);
                ret.setArguments(bundle);
            } else if (item.web_url != null && AdsAppBaseActivity.isSelfScheme(Uri.parse(item.web_url).getScheme()) && "location_list".equals(Uri.parse(item.web_url).getHost())) {
                ret = new CityPickFragment();
                Bundle bundle = new Bundle();
                bundle.putString("category", item.category);
                bundle.putInt("current_tab", getTabPosition());
                ret.setArguments(bundle);
            } else if (!StringUtils.isEmpty(item.web_url) &&
                    AdsAppBaseActivity.isSelfScheme(Uri.parse(item.web_url).getScheme()) &&
                    "subscribe_reco_list".equals(Uri.parse(item.web_url).getHost())) {
                ret = new SubscribeSourceFragment();
                final Bundle bundle = new Bundle();
                ret.setArguments(bundle);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("category", item.category);
                bundle.putString("category_config_mark", item.config_mark);
                bundle.putBoolean("use_info_structure", false);

                final List<ArticleFeedFragment> feedFragments = ArticleFeedFragment.feedInstances;

                // A preallocated feed instance at the same index is reused only while it is not
                // yet added; otherwise a new one is created.
                if (position < feedFragments.size() && feedFragments.get(position) != null && !feedFragments.get(position).isAdded()) {
                    ret = feedFragments.get(position);
                } else {
                    ret = new ArticleFeedFragment();
                }

                ((ArticleFeedFragment) ret).tabPosition = position;

                ((ArticleFeedFragment) ret).setRefreshListener((StringCallback) HomeFragment.this);
                ((ArticleFeedFragment) ret).setMainPageHost((FeedItemListener) HomeFragment.this);
                ((ArticleFeedFragment) ret).setChannelProvider(new FeedItemInfo() {
                    @Override
                    public String getTitle() {
                        return getDefaultChannelName();
                    }

                    @Override
                    public int getViewType() {
                        return HomeFragment.this.getTabPosition();
                    }
                });
                ((ArticleFeedFragment) ret).setCategoryItem(item);
                ret.setArguments(bundle);
            }
            return ret;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // The fragment is also removed through the pending transaction after the base removal.
            // Any exception there is logged and swallowed, so paging carries on.
            if(object instanceof Fragment) {
                try {
                    Fragment fragment = (Fragment) object;
                    if (transaction != null) {
                        transaction.remove(fragment);
                    }
                } catch (Exception ex) {
                    Logger.w(TAG, "destroyItem remove fragment exception: " + ex);
                }
            }

        }

        @Override
        public int getItemPosition(Object object) {
            if (object instanceof FeedView) {
                FeedView feedView = (FeedView) object;
                String category = feedView.getCurrentCategory().category;
                if (!StringUtils.isEmpty(category)) {

                    int index = 0;

                    for (CategoryItem it : mCategoryItems) {
                        if (category.equals(it.category)) {

                            // a web category needs a non-feed fragment and the other way round
                            if (!StringUtils.isEmpty(it.web_url) && object instanceof ArticleFeedFragment
                                    || StringUtils.isEmpty(it.web_url) && !(object instanceof ArticleFeedFragment)) {
                                return POSITION_NONE;
                            }
                            return index;
                        }
                        index++;
                    }
                }
            }
            return POSITION_NONE;
        }

        @Override
        public long getItemId(int position) {
            if (position < 0 || position >= mCategoryItems.size()) {
                return position;
            }

            final CategoryItem item = mCategoryItems.get(position);

            if (getDefaultCategoryId().equals(item.category)) {
                return 0;
            } else {
                Integer itemId = mItemIds.get(item.category);
                if (itemId == null) {
                    itemId = mNextItemId;
                    mItemIds.put(item.category, itemId);
                    mNextItemId++;
                }
                return itemId;
            }
        }

        @Override
        protected String getItemIdString(int position) {
            if (position < 0 || position >= mCategoryItems.size()) {
                return super.getItemIdString(position);
            }
            return "cate_" + mCategoryItems.get(position).category;
        }

        public Fragment getFragmentAt(int position) {
            // Finds the page's fragment by its tag; returns null if that page was never created or
            // has been destroyed.
            final String tag = makeFragmentTag(mViewPager.getId(), position);
            return fragmentManager.findFragmentByTag(tag);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (mPrimaryPosition != position) {
                Logger.v(TAG, "setPrimaryItem " + position);
            }
            super.setPrimaryItem(container, position, object);
            mPrimaryPosition = position;

            if (object != null) {
                Object prevPrimary = mPrimaryRef != null ? mPrimaryRef.get() : null;
                if (prevPrimary != object) {
                    if (prevPrimary instanceof ArticleFeedFragment) {
                        ((ArticleFeedFragment) prevPrimary).onUnsetAsPrimaryPage();
                    }
                }

                if (prevPrimary != object) {
                    resetIfOutOfRange(position);
                    mPrimaryRef = new WeakReference<>(object);
                    if (object instanceof FeedView) {
                        ((FeedView) object).loadMore();
                    }
                }

            } else {
                mPrimaryRef = null;
            }
        }

        private void resetIfOutOfRange(int position) {
            // An out-of-range position resets the enter type to 0 and publishes it.
            if (position < 0 || position > mCategoryItems.size()) {
                mEnterType = 0;
                updateEnterTypeAnalytics();
            }
        }

        public boolean isPrimaryFragment(FeedView f) {
            // Falls back to a category match: a feed fragment showing the current page's category
            // counts as primary even before setPrimaryItem has recorded it.
            boolean primary = f != null && mPrimaryRef != null && f == mPrimaryRef.get();

            if (!primary && mViewPager != null && f instanceof ArticleFeedFragment) {
                String userCategory = ((ArticleFeedFragment) f).getCurrentCategory().category;
                int currentPosition = mViewPager.getCurrentItem();
                if (currentPosition >= 0 && currentPosition < mCategoryItems.size()) {
                    if (userCategory != null && userCategory.equals(mCategoryItems.get(currentPosition).category)) {
                        primary = true;
                    }
                }
            }

            return primary;
        }

        public FeedView getPrimaryFeed() {
            // Null when no primary page is recorded, it was collected, or it is not a feed.
            Object primary = mPrimaryRef != null ? mPrimaryRef.get() : null;
            return primary instanceof FeedView ? (FeedView) primary : null;
        }

        public void scrollTabTo(int position) {
            // Redraws the strip's tab for a valid position.
            if (position >= 0 && position < mCategoryItems.size()) {
                final CategoryItem item = mCategoryItems.get(position);
                if (item != null) {
                    mTabStrip.refreshTab(position);
                }
            }
        }

        public String getTabName(int position) {
            // Empty for an out-of-range position.
            if (position >= 0 && position < mCategoryItems.size()) {
                return mCategoryItems.get(position).name;
            }
            return "";
        }

        @Override
        public CategoryItem getCategoryItem(int position) {
            if (position >= 0 && position < mCategoryItems.size()) {
                return mCategoryItems.get(position);
            }
            return null;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return getTabName(position);
        }

    }

    public static HomeFragment sInstance;
    /**
     * Root view that onCreateView reuses instead of inflating, but only while it has no parent.
     */
    public static View sCachedView;
}
