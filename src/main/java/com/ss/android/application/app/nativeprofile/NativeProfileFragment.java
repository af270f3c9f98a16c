/*
 * Shows a user's profile screen: it reads user and media ids plus tracking values from the
 * arguments, and on the first resume fetches the profile on a background scheduler. Back on the
 * main thread it either builds the header, title bar and tab pages or shows a banned view. Tabs
 * come from the profile's top tabs, with a single "post" fallback, and each becomes a feed, Q&A
 * web or browser page. Selecting a tab links that page's scrolling view to the collapsible scroll
 * layout, and public touch and fling methods let a caller drive the same layout. Views are bound
 * in onCreateView, controllers and listeners in onViewCreated, and the network request only starts
 * in onResume, so data always arrives into wired views.
 */
package com.ss.android.application.app.nativeprofile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.handler.MessageHandler;
import com.google.gson.reflect.TypeToken;
import com.ss.android.ad.R;
import com.ss.android.application.app.api.ApiResponse;
import com.ss.android.application.app.core.ApiPaths;
import com.ss.android.application.app.core.ArticleEventReporter;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.browser.BrowserFragment2;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.app.nativeprofile.launch.ProfileLauncher;
import com.ss.android.application.app.nativeprofile.models.ProfileInfoModel;
import com.ss.android.application.app.nativeprofile.models.TopTab;
import com.ss.android.application.app.nativeprofile.tabs.BaseTabFragment;
import com.ss.android.application.app.nativeprofile.tabs.PagerSlidingTabStrip;
import com.ss.android.application.app.nativeprofile.tabs.PagerTabInfo;
import com.ss.android.application.app.nativeprofile.tabs.TabHostViewPager;
import com.ss.android.application.app.nativeprofile.tabs.TabListeners;
import com.ss.android.application.app.nativeprofile.view.ProfileScrollDownLayout;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.detail.DetailStatusView;
import com.ss.android.application.article.detail.StatisticsSource;
import com.ss.android.framework.json.GsonProvider;
import com.ss.android.framework.retrofit.RetrofitApiClient;
import com.ss.android.framework.statistic.event.AbsTaggedEvent;
import com.ss.android.framework.statistic.event.BaseEvent;
import com.ss.android.framework.statistic.event.CombinableEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventLabels;
import com.ss.android.framework.statistic.event.ObservableEvent;
import com.ss.android.network.threadpool.ThreadPools;
import com.ss.android.uilib.toast.ToastUtils;
import com.ss.android.utils.app.RequestParams;
import com.ss.android.utils.kit.string.StringUtils;
import com.ss.android.wenda.browser.BuzzQaBrowserFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class NativeProfileFragment extends BaseTabFragment implements ViewPager.OnPageChangeListener, MessageHandler.Callback, ArticleEventReporter, DetailStatusView.StatusViewCallback,
        StatisticsSource {


    /**
     * Maps a tab id to its fallback display name. It is filled once when the class loads, from
     * application resources, so the "post" label uses the locale in effect at that moment.
     */
    private static final HashMap<String, String> defaultTabNames = new HashMap<String, String>() {
        {
            put("post", BaseApplication.getInstance().getResources().getString(R.string.profile_post));
        }
    };
    /**
     * Created in onViewCreated and non-null from then on; showProfileContent and showBannedView
     * use it without a null check.
     */
    protected NativeProfileHeader2 titleController;
    protected View bottomLine;
    public String clickBy;
    /**
     * Tabs currently built into pages. It is null until the first successful profile load, which
     * is why selectTab and onPageSelected check it first.
     */
    public List<TopTab> topTabs;
    /**
     * Created on the first profile bind and reused on later refreshes, so its scroll and share
     * wiring is set up only once.
     */
    private NativeProfileHeader headerController;
    private ProfileInfoModel profileInfo;
    /**
     * Also created once and then handed each newly loaded profile through setProfileInfo.
     */
    private ProfileActionPresenter profileBinder;
    /**
     * Stays 0 when not passed; requestProfile and createTabPage then fall back to mediaId.
     */
    private long userId;
    private long mediaId;
    private String avatarUrl;
    private String userName;
    private String logPb;
    private String targetTab;
    private String position;
    private View tabsView;
    private View tabsShadow;
    private ViewPager viewPager;
    /**
     * Pixel height read in onViewCreated and used as the view pager's top margin when the tab bar
     * is shown.
     */
    private int tabBarHeight;
    private FrameLayout headerContainer;
    private ProfileScrollDownLayout scrollLayout;

    private View titleBarView;
    private RelativeLayout bannedLayout;
    private ImageView bannedImage;
    private TextView bannedText;
    private RelativeLayout detailStatusPage;
    private DetailStatusView loadingView;

    /**
     * Delivers messages to handleMessage.
     */
    private final MessageHandler handler = new MessageHandler(this);
    private long startTime;
    /**
     * Limits the profile fetch and the enter-homepage event to the first resume, so returning to
     * the screen neither reloads nor re-reports.
     */
    private boolean firstResume = true;

    /**
     * Flipped once by markViewPagerReady when a view pager exists, and it stays true after that.
     */
    private boolean viewPagerReady = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() == null) {
            return;
        }
        // With a bundle, each missing string becomes "" rather than null; without one, all strings
        // stay null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mediaId = bundle.getLong("media_id", 0);
            userId = bundle.getLong("user_id", 0);
            position = bundle.getString("position", "");
            clickBy = bundle.getString("click_by", "");
            targetTab = bundle.getString("target_tab", "");
            avatarUrl = bundle.getString("avatar_url", "");
            userName = bundle.getString("user_name", "");
            logPb = bundle.getString("log_pb", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        bindViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before any tabs are built, because buildTabPages uses this height for the pager
        // margin.
        tabBarHeight = (int) getResources().getDimension(com.ss.android.article.pagenewark.R.dimen.profile_tab_bar_height);
        initTitleController();
        bindScrollLayout();
        bindTabSelectListener();
        configureTabLayout();

    }

    /**
     * The layout must contain banned_layout and detail_status_page, because their children are
     * looked up on them directly.
     */
    private void bindViews(final View view) {
        scrollLayout = (ProfileScrollDownLayout) view.findViewById(com.ss.android.article.pagenewark.R.id.scroll_container);
        tabsView = view.findViewById(com.ss.android.article.pagenewark.R.id.tabs);
        tabsShadow = view.findViewById(com.ss.android.article.pagenewark.R.id.slidingTabStripShadow);
        viewPager = (ViewPager) view.findViewById(com.ss.android.article.pagenewark.R.id.view_pager);
        headerContainer = (FrameLayout) view.findViewById(com.ss.android.article.pagenewark.R.id.profile_detail_header_container);
        bottomLine = view.findViewById(com.ss.android.article.pagenewark.R.id.profile_bottom_line);

        titleBarView = view.findViewById(com.ss.android.article.pagenewark.R.id.title_bar);

        bannedLayout = (RelativeLayout) view.findViewById(com.ss.android.article.pagenewark.R.id.banned_layout);
        bannedImage = (ImageView) bannedLayout.findViewById(com.ss.android.article.pagenewark.R.id.banned_view);
        bannedText = (TextView) view.findViewById(com.ss.android.article.pagenewark.R.id.banned_text);

        detailStatusPage = (RelativeLayout) view.findViewById(com.ss.android.article.pagenewark.R.id.detail_status_page);
        loadingView = (DetailStatusView) detailStatusPage.findViewById(com.ss.android.article.pagenewark.R.id.loading_view);
        // Retry taps on the status view call onRetry. The view stays hidden until refreshProfile
        // shows it.
        loadingView.setStatusViewCallback(this);
        loadingView.hide();
    }

    /**
     * On each tab selection, installs a callback on that tab's fragment. When the fragment's
     * onHide fires, the scroll layout switches its associated scrolling view to that fragment's
     * web view or recycler view; onShow does nothing.
     */
    private void bindTabSelectListener() {


        rootView.setOnTabSelectedListener(new TabListeners.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                // Tab selection can arrive before views exist or after they are cleared, so the
                // handler exits quietly.
                if (scrollLayout == null || rootView == null) {
                    return;
                }

                if (rootView.getFragment(position) instanceof BuzzQaBrowserFragment) {
                    final BuzzQaBrowserFragment fragment = (BuzzQaBrowserFragment) rootView.getFragment(position);
                    fragment.setNativeProfile(new NativeProfileFeedFragment.FeedCallback() {
                        @Override
                        public void onShow() {

                        }

                        @Override
                        public void onHide() {
                            scrollLayout.setAssociatedWebView(fragment.webView);
                        }
                    });
                } else if (rootView.getFragment(position) instanceof NativeProfileFeedFragment) {
                    final NativeProfileFeedFragment fragment = (NativeProfileFeedFragment) rootView.getFragment(position);
                    fragment.setCallback(new NativeProfileFeedFragment.FeedCallback() {
                        @Override
                        public void onShow() {

                        }

                        @Override
                        public void onHide() {
                            scrollLayout.setAssociatedListView(fragment.getRecyclerView());
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fetch and the event below run only here, on the first resume.
        if (firstResume) {
            firstResume = false;
            startTime = System.currentTimeMillis();
            refreshProfile();

            StatEventLabels.EnterHomepageEvent eventBuilder = new StatEventLabels.EnterHomepageEvent();
            // The owner is "me" when the id belongs to the signed-in user, as decided by
            // ProfileLauncher.
            eventBuilder.mOwner = ProfileLauncher.isCurrentUser(userId) ? "me" : "other";
            // The log_pb JSON is merged only when neither click_by nor position was passed. For
            // example, click_by "" with position "feed" takes the else branch, so the two explicit
            // fields are sent and log_pb is ignored.
            if (StringUtils.isEmpty(clickBy) && StringUtils.isEmpty(position)) {
                if (!StringUtils.isEmpty(logPb)) {
                    eventBuilder.combineJsonObjectV3(logPb);
                }
            } else {
                eventBuilder.mClickBy = clickBy;
                eventBuilder.mPosition = position;
            }
            reportStatEvent(eventBuilder, null, null);
        }
    }

    /**
     * Shows the spinner before requesting, so the first load and onRetry share one flow.
     */
    private void refreshProfile() {
        showLoading();
        requestProfile();
    }

    /**
     * Parses the response as an ApiResponse of ProfileInfoModel and emits its data. The subscriber
     * binds that data on the main thread or shows the error state; offline skips the request
     * entirely.
     */
    private void requestProfile() {
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            Observable.create(new Observable.OnSubscribe() {
                @Override
                public void call(Object o) {
                    Subscriber subscriber = (Subscriber) o;
                    try {
                        RequestParams params = new RequestParams();
                        params.setUrl(ApiPaths.USER_PROFILE_HOMEPAGE);
                        // Picks which id to send. With userId 5, a signed-in user 7 and mediaId 9,
                        // it sends 5. If the signed-in user is 5, it sends 9. When neither id is
                        // positive, no user_id is added.
                        if (userId > 0 && userId != SocialAccountManager.getInstance().getUserId()) {
                            params.put("user_id", userId);
                        } else if (mediaId > 0) {
                            params.put("user_id", mediaId);
                        }
                        // This is a blocking network call, which is acceptable only because
                        // subscribeOn below runs it on the background scheduler.
                        String jsonStr = RetrofitApiClient.getInstance().resolveStaticDns(params.build());

                        // The anonymous TypeToken subclass keeps the generic type, so Gson can
                        // build ApiResponse<ProfileInfoModel>.
                        ApiResponse<ProfileInfoModel> apiM = GsonProvider.getGson().fromJson(jsonStr, new TypeToken<ApiResponse<ProfileInfoModel>>() {
                        }.getType());
                        if (apiM == null) {
                            ToastUtils.show(getResources().getString(R.string.ss_error_unknown),
                                    Toast.LENGTH_SHORT);
                            subscriber.onError(null);
                            return;
                        } else {
                            if (apiM.isSuccess()) {
                                // A successful response with null data emits nothing, so
                                // bindLoadedProfile is not called for it.
                                if (apiM.getData() != null) {
                                    subscriber.onNext(apiM.getData());
                                }
                            } else {
                                ToastUtils.show(getResources().getString(R.string.ss_error_api_error), Toast.LENGTH_SHORT);
                                subscriber.onError(null);
                            }
                        }

                    } catch (Exception e) {
                        subscriber.onError(e);
                    }
                    subscriber.onCompleted();
                }
            }).subscribeOn(ThreadPools.getBackgroundScheduler()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {
                        @Override
                        public void onNext(Object o) {
                            // Runs on the main thread because of observeOn.
                            bindLoadedProfile((ProfileInfoModel) o);
                        }

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            if (e != null) {
                                e.printStackTrace();
                            }
                            if (getActivity() != null) {
                                loadingView.showError();
                            }
                        }

                        // Hides the spinner first. A status of 1 builds the full profile and its
                        // tabs; any other status hides the scroll area and shows the banned view.
                        // A null profile only hides the spinner.
                        public void bindLoadedProfile(ProfileInfoModel profile) {
                            hideLoading();
                            if (profile != null) {
                                NativeProfileFragment.this.profileInfo = profile;
                                NativeProfileFragment.this.profileInfo.setEnable(true);
                                if (NativeProfileFragment.this.profileInfo.getUserStatus() == 1) {
                                    showProfileContent();
                                    // Must follow showProfileContent, since buildTabPages reads
                                    // the profileInfo assigned just above.
                                    setupTabs();
                                    hideBannedView();
                                    showScrollLayout();
                                } else {
                                    hideScrollLayout();
                                    showBannedView();
                                }
                            }
                        }
                    });
        } else {
            // Offline: shows the error state right away, with a toast, and onRetry can start over.
            loadingView.showError();
            ToastUtils.show(getResources().getString(R.string.ss_error_no_connections), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Merges the optional extra map and the origin JSON into the event before reporting it; the
     * call in onResume passes null for both.
     */
    private void reportStatEvent(AbsTaggedEvent eventBuilder, Map<String, Object> ext,
                                 String originFrom) {
        eventBuilder.combineMapV3(ext);
        eventBuilder.combineJsonObjectV3(originFrom);
        EventReporter.report(getContext(), eventBuilder);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * headerController must exist before bindProfileInfo passes it to the presenter. The title and
     * the header are then cross-linked: the title forwards share actions to the header, and the
     * header sends scroll updates to the title.
     */
    private void showProfileContent() {
        updateTitleController();
        initHeaderController();
        bindProfileInfo();
        titleController.setShareListener(headerController);
        headerController.setScrollCallback(titleController);
    }

    private void bindProfileInfo() {
        if (profileBinder == null) {
            // The presenter is built once with the first profile and this fragment; later loads
            // only swap in the new profile.
            profileBinder = new ProfileActionPresenter(profileInfo, this, headerController);
        } else {
            profileBinder.setProfileInfo(profileInfo);
        }
    }


    /**
     * eventParamHelper comes from the base class and is reassigned on every bind, together with
     * the new profile.
     */
    private void initHeaderController() {
        if (headerController == null) {
            headerController = new NativeProfileHeader();
            headerController.init(this, scrollLayout, headerContainer);
        }

        headerController.setEventParamHelper(eventParamHelper);
        headerController.bindProfile(profileInfo);
    }

    /**
     * Binds to the title bar found in bindViews, so it must run after onCreateView.
     */
    private void initTitleController() {
        titleController = new NativeProfileHeader2(getActivity());
        titleController.bindViews(titleBarView);
        titleController.setTabListener(this);
    }

    private void updateTitleController() {
        titleController.setProfileInfo(profileInfo);

    }

    /**
     * Builds the pages, registers this class for page changes, and then picks the initial tab from
     * the target_tab argument. Swipe paging is turned off on both pager references whenever they
     * are TabHostViewPager instances.
     */
    private void setupTabs() {
        buildTabPages();
        setOnPageChangeListener(this);
        selectTab(true, findTabIndex(targetTab));
        if (viewPager != null && viewPager instanceof TabHostViewPager) {
            ((TabHostViewPager) viewPager).setScrollable(false);
        }
        if (getTabViewPager() != null && getTabViewPager() instanceof TabHostViewPager) {
            ((TabHostViewPager) getTabViewPager()).setScrollable(false);
        }
    }

    private void buildTabPages() {

        topTabs = profileInfo.getTopTabs();
        // An empty server list is replaced by the single default "post" tab.
        if (topTabs.size() <= 0) {
            topTabs = createDefaultTabs();
        }

        ((FrameLayout.LayoutParams) viewPager.getLayoutParams()).topMargin = topTabs.size() >= 1 ? tabBarHeight : 0;
        // After the fallback the list holds at least one tab, so the pager gets the full bar
        // margin and both the tab strip and its shadow are shown.
        tabsView.setVisibility(topTabs.size() >= 1 ? View.VISIBLE : View.GONE);
        tabsShadow.setVisibility(topTabs.size() >= 1 ? View.VISIBLE : View.GONE);

        List<PagerTabInfo> pages = new ArrayList<>();
        // Tabs for which createTabPage returns null are skipped, so there can be fewer pages than
        // entries in topTabs.
        for (int i = 0; i < topTabs.size(); i++) {
            PagerTabInfo info = createTabPage(topTabs.get(i));
            if (info != null) {
                pages.add(info);
            }
        }

        setTabs(pages);
    }


    public void markViewPagerReady() {
        if (viewPager != null && !viewPagerReady) {
            viewPagerReady = true;
        }
    }

    /**
     * Builds a one-entry list: a "post" tab flagged as default, with its localized name from
     * defaultTabNames.
     */
    private List<TopTab> createDefaultTabs() {
        List<TopTab> defaultTabs = new ArrayList<>();
        TopTab topTab = new TopTab();
        topTab.setId("post");
        topTab.setShowName(defaultTabNames.get("post"));
        topTab.setIsDefault(true);
        defaultTabs.add(topTab);
        return defaultTabs;
    }

    /**
     * Linear search by id; it returns -1 for an empty id or when no tab matches. With tabs [post,
     * buzz_qa], "buzz_qa" gives 1.
     */
    private int findTabIndex(String targetTab) {
        if (!StringUtils.isEmpty(targetTab)) {
            for (int i = 0; i < topTabs.size(); i++) {
                TopTab page = topTabs.get(i);
                if (page.getId().equals(targetTab)) {
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }

    /**
     * An in-range index is used as given. Otherwise, if useDefault is set, the last tab flagged as
     * default is chosen. If neither applies, the "post" tab's index is used. For example, index -1
     * with [post (not default), buzz_qa (default)] selects 1. With no default tab and no "post"
     * tab, -1 reaches setCurrentTab.
     */
    public void selectTab(boolean useDefault, int index) {
        if (topTabs == null || topTabs.isEmpty()) {
            return;
        }
        boolean hasTargetTab = false;
        if (index < topTabs.size() && index >= 0) {
            hasTargetTab = true;
        } else if (useDefault) {
            // the last tab marked as default wins
            for (int i = 0; i < topTabs.size(); i++) {
                TopTab page = topTabs.get(i);
                if (page.getIsDefault()) {
                    hasTargetTab = true;
                    index = i;
                }
            }
        }
        // This fallback is also taken when useDefault is false and the index is out of range.
        if (!hasTargetTab || (index >= topTabs.size() || index < 0)) {
            index = findTabIndex("post");
        }

        setCurrentTab(index);
    }

    /**
     * An empty id leaves the current tab unchanged.
     */
    public void selectTabById(String id) {
        if (!StringUtils.isEmpty(id)) {
            selectTab(true, findTabIndex(id));
        }
    }

    /**
     * Returns null for a null tab, when detached, or when the tab has a blank display name.
     * Otherwise it wraps the tab in a strip item and chooses a fragment class by tab id.
     */
    private PagerTabInfo createTabPage(TopTab tab) {
        PagerTabInfo pageInfo = null;
        if (tab == null || getActivity() == null) {
            return pageInfo;
        }

        if (TextUtils.isEmpty(tab.getShowName())) {
            return pageInfo;
        }
        String category = null;
        String data = null;
        String ext_json = null;
        // Without arguments, category, data and ext_json stay null and are passed on as null.
        Bundle arguments = getArguments();
        if (arguments != null) {
            category = arguments.getString("category", "72");
            data = arguments.getString("data", "");
            ext_json = arguments.getString("ext_json", "");
        }
        Bundle extras = new Bundle();
        extras.putString("position", "home_page_list");
        extras.putString("category", category);
        extras.putString("data", data);
        // The value read from ext_json is passed on under the key extra_json.
        extras.putString("extra_json", ext_json);

        PagerSlidingTabStrip.TabItem strip = new PagerSlidingTabStrip.TabItem(tab.getId(), tab.getShowName());
        switch (tab.getId()) {
            // The feed is keyed by userId, then mediaId, then the loaded profile's id, else "".
            // For example, userId 0 with mediaId 42 gives "42". Unlike requestProfile, this order
            // does not skip the signed-in user's own id.
            case "post":
                String parameter = "";
                if (userId > 0) {
                    parameter = String.valueOf(userId);
                } else if (mediaId > 0) {
                    parameter = String.valueOf(mediaId);
                } else if (profileInfo != null) {
                    parameter = String.valueOf(profileInfo.getUserId());
                }
                extras.putString("category_parameter", parameter);
                pageInfo = new PagerTabInfo(strip, NativeProfileFeedFragment.class, extras);
                break;
            // Q&A tabs load the URL with common parameters and turn off the empty view. The
            // default case below loads the tab's plain URL in a generic browser page.
            case "buzz_qa":
                extras.putString("bundle_url", tab.getUrlWithCommonParams());
                extras.putBoolean("bundle_user_webview_title", false);
                extras.putBoolean("allows_custom_fragment", true);
                extras.putBoolean("show_empty", false);
                pageInfo = new PagerTabInfo(strip, BuzzQaBrowserFragment.class, extras);
                break;
            default:
                extras.putString("bundle_url", tab.getUrl());
                extras.putBoolean("bundle_user_webview_title", false);
                extras.putBoolean("allows_custom_fragment", true);
                pageInfo = new PagerTabInfo(strip, BrowserFragment2.class, extras);
                break;
        }
        return pageInfo;
    }

    /**
     * Each scroll progress change is passed to the header and to the host activity; the cast
     * requires the host to be a NativeProfileActivity.
     */
    private void bindScrollLayout() {
        scrollLayout.setEnable(true);
        ProfileScrollDownLayout.ScrollChangedListener listener = new ProfileScrollDownLayout.ScrollChangedListener() {
            @Override
            public void onScrollProgressChanged(float progress) {
                if (headerController != null) {
                    headerController.onScrollPercentChanged(progress);
                }
                if (getActivity() != null) {
                    ((NativeProfileActivity) getActivity()).onOffsetChanged(progress);
                }
            }

            @Override
            public void onScrollStatusChanged(ProfileScrollDownLayout.Status s) {
                if (headerController != null) {
                    headerController.onStatusChanged(s);
                }
            }

            @Override
            public void onScrollFinished() {
                if (headerController != null) {
                    headerController.updateFollowButtonVisibility();
                }
            }
        };
        scrollLayout.setOnScrollChangedListener(listener);
    }

    /**
     * Each tab in the strip wraps its content, fills the strip height and is centered.
     */
    private void configureTabLayout() {
        LinearLayout.LayoutParams lLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lLayout.gravity = Gravity.CENTER;
        showKeyboard.setTabLayoutParams(lLayout);
    }


    @Override
    protected int getTabsViewId() {
        return com.ss.android.article.pagenewark.R.id.tabs;
    }

    /**
     * Assumes the views are bound, because scrollLayout is used without a null check.
     */
    public void collapseHeader() {
        scrollLayout.collapse();
    }

    @Override
    public List<PagerTabInfo> getExtraTabs() {
        return Collections.emptyList();
    }

    @Override
    protected int getViewPagerId() {
        return com.ss.android.article.pagenewark.R.id.view_pager;
    }

    @Override
    protected int getLayoutResId() {
        return com.ss.android.article.pagenewark.R.layout.native_profile_fragment;
    }

    /**
     * Reports a tab event for the selected page and links the scroll layout to that page's
     * scrolling view. A Q&A page is reloaded every time it is selected.
     */
    @Override
    public void onPageSelected(int position) {
        // The position indexes topTabs, so out-of-range pages and selections before the tabs are
        // built are ignored.
        if (topTabs == null || position >= topTabs.size()) {
            return;
        }
        if (scrollLayout == null || rootView == null) {
            return;
        }

        StatEventLabels.MeProfileTabEvent eventBuilder = new StatEventLabels.MeProfileTabEvent();
        TopTab topTab = topTabs.get(position);
        if (rootView.getFragment(position) instanceof BuzzQaBrowserFragment) {
            eventBuilder.enter_method = "click";
            eventBuilder.tab_name = "buzz_qa";
            BuzzQaBrowserFragment fragment = (BuzzQaBrowserFragment) rootView.getFragment(position);
            if (fragment.webView != null) {
                fragment.webView.setBackgroundColor(getResources().getColor(com.ss.android.article.pagenewark.R.color.ssxinmian4));
                // Reloads with fresh common parameters each time, so the page reflects the current
                // session.
                fragment.reloadPage(topTab.getUrlWithCommonParams(), false);
            }
            scrollLayout.setAssociatedWebView(fragment.webView);
        } else if (rootView.getFragment(position) instanceof NativeProfileFeedFragment) {
            eventBuilder.enter_method = "click";
            eventBuilder.tab_name = "post";
            NativeProfileFeedFragment fragment = (NativeProfileFeedFragment) rootView.getFragment(position);
            // The background is recolored only when the list is visible, but the list is linked to
            // the scroll layout either way.
            if (fragment.getRecyclerView() != null && fragment.getRecyclerView().getVisibility() == View.VISIBLE) {
                fragment.getRecyclerView().setBackgroundColor(getResources().getColor(com.ss.android.article.pagenewark.R.color.ssxinmian4));
            }
            scrollLayout.setAssociatedListView(fragment.getRecyclerView());
        } else {
            // Other pages are labelled by fragment class name, or "Null" when no fragment exists
            // at that position.
            Fragment fragment = rootView.getFragment(position);
            eventBuilder.enter_method = "click";
            if (fragment != null) {
                eventBuilder.tab_name = fragment.getClass().getSimpleName();
            } else {
                eventBuilder.tab_name = "Null";
            }

        }

        EventReporter.report(getContext(), eventBuilder);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Returns whichever web view or recycler view was most recently linked to the scroll layout.
     */
    public View getAssociatedView() {
        return scrollLayout.getAssociatedView();
    }


    /**
     * Scrolls only if the new scrollY stays within [-maxOffset, -minOffset] and the touch lies
     * above the header's visible bottom, at -scrollY. For example, with scrollY -300, maxOffset
     * 600, minOffset 100 and distance 50, the result -250 is in range; a touch at y 200 is at most
     * 300, so the layout scrolls and true is returned.
     */
    public boolean handleScrollTouch(float distance, MotionEvent evt) {
        boolean handled = false;
        if (scrollLayout != null) {
            if (!(scrollLayout.getScrollY() + distance < -scrollLayout.getMaxOffset()) && !(scrollLayout.getScrollY() + distance > -scrollLayout.getMinOffset())
                    && !(evt.getY() > -scrollLayout.getScrollY())) {
                scrollLayout.scrollByOffset(0, (int) distance);
                handled = true;
            }
        }

        return handled;
    }

    /**
     * Uses the same touch-position check as handleScrollTouch, but no offset range check; the
     * layout's fling handles its own limits.
     */
    public void handleFlingTouch(int velocity, MotionEvent evt) {
        if (scrollLayout != null) {
            if (!(evt.getY() > -scrollLayout.getScrollY())) {
                if (scrollLayout != null) {
                    scrollLayout.startFling(velocity);
                }
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages that arrive after the view is gone are dropped; no message code has a handler
        // yet.
        if (!isViewCreated()) {
            return;
        }
        switch (msg.what) {
            default:
                break;
        }
    }

    /**
     * Merges the source parameter (null here), a play event labelled "HomePage" and the given map,
     * then reports the event.
     */
    @Override
    public void reportArticleEvent(BaseEvent event, Article article, Map<String, Object> paramsMap) {
        event.combineEvent(getSourceParam());
        event.combineEvent(getStatisticEvent(true));
        event.combineMap(paramsMap);
        EventReporter.report(getContext(), event);
    }

    /**
     * Gives the header the first chance to consume back; before the first profile bind it always
     * returns false.
     */
    public boolean onBackPressed() {
        if (headerController != null) {
            return headerController.onBackPressed();
        }
        return false;
    }

    /**
     * Touches on the tab strip while it is scrolled sideways are left to the strip. Otherwise,
     * with the header container bound, the touch is intercepted when the header controller does
     * not exist yet or reports that it can scroll at that point.
     */
    public boolean shouldInterceptTouch(float rawX, float rawY) {
        if (showKeyboard != null && showKeyboard.getVisibility() == View.VISIBLE) {
            int[] loc = new int[2];
            showKeyboard.getLocationOnScreen(loc);
            if ((rawX >= showKeyboard.getLeft() && rawX < showKeyboard.getRight() && rawY >= loc[1]
                    && rawY < loc[1] + showKeyboard.getHeight()
            ) && showKeyboard.getScrollX() > 0) {
                return false;
            }
        }

        if (headerContainer != null || scrollLayout == null) {
            if (headerController == null || headerController.canScroll(rawX, rawY)) {
                if (scrollLayout.getCurrentStatus() == ProfileScrollDownLayout.Status.OPENED &&
                        (rawX >= headerContainer.getTop() && rawX <= headerContainer.getBottom()) &&
                        (rawY >= headerContainer.getLeft() && rawY <= headerContainer.getRight())) {
                }
                return true;
            }
        }

        return false;
    }

    private void hideScrollLayout() {
        if (scrollLayout != null) {
            UIUtils.setViewVisibility(scrollLayout, View.GONE);
        }
    }

    private void showScrollLayout() {
        if (scrollLayout != null) {
            UIUtils.setViewVisibility(scrollLayout, View.VISIBLE);
        }
    }

    private void hideBannedView() {
        UIUtils.setViewVisibility(bannedLayout, View.GONE);
    }

    private void showBannedView() {
        UIUtils.setViewVisibility(bannedLayout, View.VISIBLE);
        // Prefers the loaded profile's name and falls back to the user_name argument.
        String name = (profileInfo == null || StringUtils.isEmpty(profileInfo.getName())) ? userName : profileInfo.getName();
        titleController.showErrorTitle(name);
    }

    /**
     * Shows the status page and its spinner together, so retries start from the same loading
     * state.
     */
    private void showLoading() {
        UIUtils.setViewVisibility(detailStatusPage, View.VISIBLE);
        UIUtils.setViewVisibility(loadingView, View.VISIBLE);
        loadingView.showLoading();
    }

    private void hideLoading() {
        UIUtils.setViewVisibility(detailStatusPage, View.GONE);
        UIUtils.setViewVisibility(loadingView, View.GONE);
    }

    /**
     * Runs the full refresh, spinner included, after an error.
     */
    @Override
    public void onRetry() {
        refreshProfile();
    }

    @Override
    public void onCommentAdded(CommentItem comment) {

    }

    @Override
    public void onListRefresh() {

    }

    /**
     * Only request code 123 is handled: result 112 requests the profile again without the spinner,
     * and result 111 finishes the host activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 123) {
            switch (resultCode) {
                case 112:
                    requestProfile();
                    break;
                case 111:
                    getActivity().finish();
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public ObservableEvent getSourceParam() {
        return null;
    }

    @Override
    public ObservableEvent getStatisticEvent(boolean isPlay) {
        CombinableEvent e;
        if (isPlay) {
            ArticleEvents.VideoPlayEventEmpty ve = new ArticleEvents.VideoPlayEventEmpty();
            ve.mView = "HomePage";
            e = ve;
        } else {
            ArticleEvents.VideoOverEventEmpty ve = new ArticleEvents.VideoOverEventEmpty();
            ve.mSource = "HomePage";
            e = ve;
        }
        return e;
    }
}
