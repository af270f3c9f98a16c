/*
 * Shows one of two child screens in a single container: a feed of followed sources, or a subscribe
 * category list, chosen by whether SubscribeManager has loaded and has subscribed sources.
 * Lifecycle callbacks (onResume, onHiddenChanged), EventBus handlers and category callbacks all
 * lead to updateContent, to a SubscribeManager refresh, or to showSubscribeCategoryList directly;
 * updateContent picks showFollowFeed or showSubscribeCategoryList, and each swaps the child
 * fragment and sets currentPage. currentPage is saved across recreation and decides what the
 * top-right button does, whether visibility changes reach the feed, and whether enter and stay
 * events are sent. While the feed shows, a horizontal header of subscribed sources opens the full
 * source list on click or on an over-drag. Time on the feed is measured from startTime and
 * reported on pause or hide.
 */
package com.ss.android.application.app.mainpage;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.application.app.config.AppLocalSettingModel;
import com.ss.android.application.app.config.DisplaySettings;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.DebouncedClickListener;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.app.icon.IconDrawables;
import com.ss.android.application.app.message.AppLogConfigEvent;
import com.ss.android.application.app.event2.StringHolder;
import com.ss.android.application.app.nativeprofile.follow.FollowRequester;
import com.ss.android.application.app.nativeprofile.launch.ProfileLauncher;
import com.ss.android.application.article.category.CategoryItem;
import com.ss.android.application.article.category.CategoryManager;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.detail.StatisticsSource;
import com.ss.android.application.article.feed.ArticleFeedFragment;
import com.ss.android.application.article.feed.FeedItemInfo;
import com.ss.android.application.article.feed.FeedRequest;
import com.ss.android.application.article.subscribe.HorizontalSourceAdapter;
import com.ss.android.application.article.subscribe.SubscribeCategoryListActivity;
import com.ss.android.application.article.subscribe.SubscribeListFragment;
import com.ss.android.application.article.subscribe.SubscribeManager;
import com.ss.android.application.article.subscribe.SubscribeSource;
import com.ss.android.application.article.subscribe.SubscribeSourceListActivity;
import com.ss.android.application.article.video.VideoPlayerController2;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.applog.AppLogHelper;
import com.ss.android.framework.page.AbsActivity;
import com.ss.android.framework.statistic.event.BaseEvent;
import com.ss.android.framework.statistic.event.CombinableEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.ObservableEvent;
import com.ss.android.framework.statistic.event.StatEventLabels;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.framework.tracker.FacebookTracker;
import com.ss.android.uilib.base.CircleShadowView;
import com.ss.android.uilib.slide.DefaultSlideHelper;
import com.ss.android.uilib.slide.OffsetListener;
import com.ss.android.uilib.slide.SlideHelper;
import com.ss.android.uilib.slide.StateListener;
import com.ss.android.uilib.slide.target.RecyclerViewTarget;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import rx.Observer;

/**
 * Bottom tab that switches between the following feed and the subscribe category list.
 */
public class FollowTabFragment extends MainTabPage implements CategoryManager.CategoryListener, StatisticsSource {
    /**
     * Inflated in onCreateView; setupBackButton and setupSubscribedHeader find their child views
     * through it, so both need onCreateView to have run first.
     */
    private View rootView;
    private TextView sourceTitle;
    private RelativeLayout subscribedSourcesHeader;
    private CircleShadowView bgShadowView;
    private ImageView topRightBtn;
    /**
     * Created lazily and then reused; followIcon comes from IconDrawables.searchIcon and is shown
     * on the category list page, followingIcon comes from IconDrawables.addIcon and is shown on
     * the feed page.
     */
    private Drawable followIcon;
    private Drawable followingIcon;
    /**
     * Each child fragment is created once and reused on every swap; articleListFragment can also
     * be recovered by its tag after the fragment is recreated.
     */
    private SubscribeListFragment subscribeCategoryFragment;
    private ArticleFeedFragment articleListFragment;
    private CategoryManager categoryManager;
    /**
     * Epoch milliseconds when the feed was shown or the tab was shown again; 0 means no stay time
     * is pending, and reportStayTime always resets it to 0.
     */
    private long startTime;
    /**
     * Empty until the first onResume after loading, which sets "Select Tab"; later resumes set
     * "Resume".
     */
    private String enterType;
    private ArticleEvents.VideoOverEventEmpty sourceParam;

    private boolean fromMeTab;

    /**
     * 0 before any content is shown, 1 while the feed shows, 2 while the category list shows.
     */
    private int currentPage = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring the page keeps the top-right button and onTabRefresh acting on the last shown
        // page until updateContent rebuilds the content.
        if (savedInstanceState != null) {
            currentPage = savedInstanceState.getInt("current_page");
        }
        // Seeds the shared event parameters with "72", the same value used as the fallback feed
        // category and in createEventParam.
        eventParamHelper.putString("category_name", "72");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bottom_tab_follow_fragment, container, false);
        sourceTitle = (TextView) rootView.findViewById(R.id.source_title);
        topRightBtn = (ImageView) rootView.findViewById(R.id.top_right_btn);
        topRightBtn.setOnClickListener(new DebouncedClickListener(350L) {
            @Override
            public void onSingleClick(View v) {
                // On the category list page the button opens search in the child list; on any
                // other page, including page 0 before content appears, it logs a
                // SubscribePageEnter event and opens SubscribeCategoryListActivity.
                if (currentPage == 2) {
                    if (subscribeCategoryFragment != null) {
                        subscribeCategoryFragment.openSearch();
                    }
                } else {
                    ArticleEvents.SubscribePageEnter enterEvent = new ArticleEvents.SubscribePageEnter();
                    enterEvent.mView = "More Source Entrance";
                    sendStatEvent(enterEvent);
                    Intent intent = new Intent(FollowTabFragment.this.getContext(), SubscribeCategoryListActivity.class);
                    startActivity(intent);
                }
            }
        });
        Bundle bundle = this.getArguments();
        // Arguments are read before setupBackButton, which depends on fromMeTab.
        fromMeTab = (bundle != null) && bundle.getBoolean("isFromMeTab", false);
        // A "position" argument equal to "category_list" in any case forces the category list on
        // the next updateContent, even when sources exist.
        isCategoryList = (bundle != null) && "category_list".equalsIgnoreCase(bundle.getString("position"));
        setupBackButton();
        // onCreateView can run again on the same instance while it is still registered, and
        // EventBus rejects a second registration of the same subscriber, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("current_page", currentPage);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // categoryManager must be set here before showFollowFeed or updateList read followItem
        // from it; those run after this point in the lifecycle or only once the view exists.
        categoryManager = CategoryManager.getInstance(getContext());
        categoryManager.addListener(this);
        categoryManager.notifyCategoriesChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // These request codes are handled by the article list.
        if (requestCode == 3287 || requestCode == 3288) {
            if (articleListFragment != null) {
                articleListFragment.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FacebookTracker.getInstance().trackPage("Follow Tab");
        // When loaded, the enter type is set and updateContent(true) runs, which does nothing
        // while the tab is hidden.
        if (SubscribeManager.getInstance().isLoaded()) {
            if (TextUtils.isEmpty(enterType)) {
                setEnterType("Select Tab");
            } else {
                setEnterType("Resume");
            }
            updateContent(true);
        } else {
            // A refresh already under way is left alone; the EventBus handlers below call
            // updateContent once they are notified.
            if (!SubscribeManager.getInstance().isRefreshing()) {
                if (!StringUtils.isEmpty(AppLogHelper.getDeviceId())) {
                    SubscribeManager.getInstance().refresh(true);
                } else {
                    // No device id yet, so we show the category list.
                    showSubscribeCategoryList();
                }
            }
        }
    }

    /**
     * Stores the raw value and also puts its mapped label into the shared parameters; an empty
     * label leaves any earlier "enter_type" entry in place.
     */
    private void setEnterType(String enterType) {
        this.enterType = enterType;
        if (eventParamHelper != null) {
            String enterTypeLabel = StatEventLabels.EnterCategoryEvent.getEnterTypeLabel(enterType);
            if (!TextUtils.isEmpty(enterTypeLabel)) {
                eventParamHelper.putString("enter_type", enterTypeLabel);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // reportStayTime sends nothing unless the feed page is showing and a start time is set.
        reportStayTime();
    }

    private void updateContent(boolean update) {
        // With update true the call is skipped while hidden; the EventBus handlers pass false so
        // content is rebuilt even when the tab is hidden, and nothing happens until
        // SubscribeManager has loaded.
        if ((!update || !isHidden()) && SubscribeManager.getInstance().isLoaded()) {
            // isCategoryList is used once: for example, opened with position "category_list" and
            // three subscribed sources, the first call shows the list and clears the flag, and the
            // next call shows the feed.
            if (SubscribeManager.getInstance().hasSubscribedSources() && !isCategoryList) {
                showFollowFeed();
            } else {
                showSubscribeCategoryList();
                isCategoryList = false;
            }
        }
    }

    private void setupBackButton() {
        // The title is centered only when the back view is shown; the back view finishes the whole
        // host activity, not just this fragment.
        if (fromMeTab) {
            RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) sourceTitle.getLayoutParams();
            titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            sourceTitle.setLayoutParams(titleParams);
            View backView = rootView.findViewById(R.id.follow_fragment_back);
            ViewUtils.setVisibility(backView, View.VISIBLE);
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().finish();
                }
            });
        }
    }

    @Override
    public void onTabRefresh(boolean isSelected, int fromPosition) {
        super.onTabRefresh(isSelected, fromPosition);
        // On the feed page the primary-page state is forwarded to the feed child; on any other
        // page loading is started if it is neither loaded nor already refreshing.
        if (currentPage == 1 && articleListFragment != null) {
            if (isSelected) {
                articleListFragment.onSetAsPrimaryPage();
            } else {
                articleListFragment.onUnsetAsPrimaryPage();
            }
        } else if (!SubscribeManager.getInstance().isRefreshing() && !SubscribeManager.getInstance().isLoaded()) {
            SubscribeManager.getInstance().refresh(true);
        }
        syncTabState();
    }

    private void syncTabState() {
        // host can be null before the page is attached; the channel is updated for this tab's
        // fixed position.
        if (host != null) {
            host.updateChannel(getTabPosition(), false, null);
        }
    }

    /**
     * Show the title and the right icon
     * @param title text of the top title
     * @param icon top right button
     */
    private void setTitleAndIcon(String title, Drawable icon) {
        // An empty title keeps the previous text; a null icon hides the top-right button so its
        // click handler cannot fire.
        if (sourceTitle != null && !TextUtils.isEmpty(title)) {
            sourceTitle.setText(title);
        }
        if (icon != null) {
            topRightBtn.setVisibility(View.VISIBLE);
            topRightBtn.setImageDrawable(icon);
        }
        else {
            topRightBtn.setVisibility(View.GONE);
        }
    }


    private void showSubscribeCategoryList() {
        // Video playback is released before the feed is swapped out so it does not keep playing
        // behind the list.
        VideoPlayerController2.getInstance().release(true);

        ViewUtils.setVisibility(subscribedSourcesHeader, View.GONE);

        if (followIcon == null) {
            followIcon = IconDrawables.searchIcon(getContext());
        }
        // When the top icon setting is "none" no icon is passed, which hides the top-right button.
        boolean isDarkMode = ("none").equals(AppCore.getInstance().getTopIconSetting());
        setTitleAndIcon(
                getResources().getString(fromMeTab ? com.ss.android.ad.R.string.subscribe_follow
                        : com.ss.android.ad.R.string.subscribe_category_list_title),
                isDarkMode? null: followIcon);

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (subscribeCategoryFragment == null) {
            subscribeCategoryFragment = new SubscribeListFragment();
        }
        ft.replace(R.id.follow_fragment_container, subscribeCategoryFragment, "tag_subscribe_category_list");
        // Allowing state loss lets the swap run from EventBus handlers after state was saved;
        // executePendingTransactions applies the replace at once so the child is in place before
        // currentPage changes.
        ft.commitAllowingStateLoss();
        getChildFragmentManager().executePendingTransactions();
        currentPage = 2;
    }

    public void showFollowFeed() {
        // Starts the stay-time measurement that reportStayTime later reads.
        startTime = System.currentTimeMillis();

        if (followingIcon == null) {
            followingIcon = IconDrawables.addIcon(getContext());
        }
        ViewUtils.setVisibility(topRightBtn, View.VISIBLE);

        setTitleAndIcon(
                getResources().getString(com.ss.android.ad.R.string.subscribe_following),
                DisplaySettings.getInstance().hideExploreFollowEntry.get() ? null: followingIcon
        );

        boolean hasPendingChanges = SubscribeManager.getInstance().hasPendingChanges();
        // The header is rebuilt when it was never built, when SubscribeManager holds pending
        // changes, or after onSubsribeManagerLocalInited set pendingRefresh; setupSubscribedHeader
        // assigns the header only when sources exist, so with none it stays null and is retried on
        // the next call.
        boolean needRefreshSubscribedHeader =
                this.subscribedSourcesHeader == null || hasPendingChanges || pendingRefresh;
        if (needRefreshSubscribedHeader) {
            setupSubscribedHeader();
        }
        if (pendingRefresh) {
            pendingRefresh = false;
        }
        ViewUtils.setVisibility(subscribedSourcesHeader, View.VISIBLE);

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();

        // After recreation the child manager restores the feed by its tag while the field is null,
        // so that instance is reused instead of adding a second feed.
        Fragment userFragment = getChildFragmentManager().findFragmentByTag("tag_article_list");
        if (userFragment != null && userFragment instanceof ArticleFeedFragment) {
            articleListFragment = (ArticleFeedFragment) userFragment;
            // The slide-in animation and scroll to top apply only when coming from the category
            // list and the header was rebuilt.
            if (currentPage == 2 && needRefreshSubscribedHeader) {
                ft.setCustomAnimations(AbsActivity.enterFromRightAnim, AbsActivity.exitToLeftAnim);
                articleListFragment.scrollToTop();
            }
        } else {
            if (articleListFragment == null) {
                articleListFragment = new ArticleFeedFragment();
                Bundle followBundle = new Bundle();
                // falls back to category "72"
                if (categoryManager.followItem != null && !TextUtils.isEmpty(categoryManager.followItem.category)) {
                    followBundle.putString("category", categoryManager.followItem.category);
                } else {
                    followBundle.putString("category", "72");
                }
                followBundle.putBoolean("use_info_structure", false);
                followBundle.putBoolean("do_not_use_memory_cache", true);
                // EventParams copy the shared parameters plus enter_from into the feed's
                // arguments.
                EventParams params = new EventParams(eventParamHelper, FollowTabFragment.class);
                params.putString("enter_from", "click_category");
                params.attachToBundle(followBundle);
                articleListFragment.setArguments(followBundle);
            }
            // The feed sees the title "Subscribe" and a view type equal to this tab's position.
            articleListFragment.setChannelProvider(new FeedItemInfo() {
                @Override
                public String getTitle() {
                    return "Subscribe";
                }

                @Override
                public int getViewType() {
                    return getTabPosition();
                }
            });
            if (currentPage == 2) {
                ft.setCustomAnimations(AbsActivity.enterFromRightAnim, AbsActivity.exitToLeftAnim);
            }
        }
        // Pending follow changes make the feed refresh and return to the top so new sources show.
        if (hasPendingChanges) {
            articleListFragment.setRefreshFlag(true);
            articleListFragment.scrollToTop();
        }
        ft.replace(R.id.follow_fragment_container, articleListFragment, "tag_article_list");
        ft.commitAllowingStateLoss();
        getChildFragmentManager().executePendingTransactions();

        // Clearing the pending changes afterwards stops the next showFollowFeed from rebuilding
        // the header and refreshing again.
        SubscribeManager.getInstance().clearPendingChanges();
        SubscribeManager.getInstance().setCachedList(null);
        syncTabState();
        // currentPage must be 1 before reportEnterEvent, which reports only on the feed page.
        currentPage = 1;

        reportEnterEvent();
    }


    /**
     * Written by the offset listener during a drag and read when the drag ends.
     */
    private boolean isOverDragThreshold = false;
    private boolean isCategoryList;
    /**
     * Set by onSubsribeManagerLocalInited and cleared by showFollowFeed after it rebuilds the
     * header.
     */
    private boolean pendingRefresh;

    /**
     * Does nothing when there are no subscribed sources, leaving subscribedSourcesHeader
     * unchanged.
     */
    private void setupSubscribedHeader() {
        // Setup the header
        boolean hasSources = SubscribeManager.getInstance().hasSubscribedSources();
        if (hasSources) {
            subscribedSourcesHeader = (RelativeLayout) rootView.findViewById(R.id.subscribed_sources_header);
            subscribedSourcesHeader.setOnClickListener(headerClickListener);

            final ImageView viewAllButton = (ImageView) subscribedSourcesHeader.findViewById(R.id.view_all_subscribed_categories);
            viewAllButton.setOnClickListener(headerClickListener);
            viewAllButton.setImageDrawable(IconDrawables.buildStyledIcon(getContext(), R.style.FontIcon_NoticeArrow));
            bgShadowView = (CircleShadowView) subscribedSourcesHeader.findViewById(R.id.bg_all_subscribed_categories);
            // Sources are copied from the map's values, so their order is the HashMap iteration
            // order, not subscription order.
            HashMap<Long, SubscribeSource> sourceMap = SubscribeManager.getInstance().getSubscribedSources();
            ArrayList<SubscribeSource> sourceList = new ArrayList<SubscribeSource>();
            sourceList.addAll(sourceMap.values());

            RecyclerView horizontalRv = (RecyclerView) subscribedSourcesHeader.findViewById(R.id.subscribed_source_list);
            final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            horizontalRv.setLayoutManager(layoutManager);
            horizontalRv.setFadingEdgeLength(0);
            horizontalRv.setHorizontalFadingEdgeEnabled(false);
            HorizontalSourceAdapter horizontalSourceAdapter = new HorizontalSourceAdapter(this);
            horizontalRv.setAdapter(horizontalSourceAdapter);
            horizontalSourceAdapter.setItems(sourceList);

            // Posted so it runs after layout; if the last item is not fully visible (say 8 items
            // with index 4 the last fully visible, and 4 < 7) the arrow gets a gradient
            // background, otherwise a transparent one.
            horizontalRv.post(new Runnable() {
                    @Override
                    public void run() {
                        if (layoutManager.findLastCompletelyVisibleItemPosition() < layoutManager.getItemCount() - 1) {
                            viewAllButton.setBackgroundResource(R.drawable.gradient_rectangle);
                        }
                        else {
                            viewAllButton.setBackgroundResource(com.ss.android.uilib.R.color.transparent);
                        }
                    }
                }
            );

            SlideHelper slideHelper = new DefaultSlideHelper(new RecyclerViewTarget(horizontalRv), 1.5f, 1f, -2);
            slideHelper.setOffsetListener(new OffsetListener() {

                    @Override
                    public void onOffsetChanged(SlideHelper slideHelper, int side, float offset) {
                        Logger.d("HorizontalRecyclerView", "Offset: " + Integer.toString((int) offset));

                        // The 60 dp threshold is converted to pixels; at density 2 it is 120 px,
                        // so offset -130 sets the flag without moving the shadow, offset -50 sets
                        // shadow 50 and clears the flag, and any positive offset clears the flag
                        // and leaves the shadow as is.
                        float thresDP = 60f;
                        float thres = ViewUtils.dp2px(getContext(), thresDP);
                        if (offset > 0 || offset < -thres) {
                            isOverDragThreshold = (offset < -thres);
                        }
                        else {
                            bgShadowView.setShadowOffset(Math.abs((int) offset));
                            isOverDragThreshold = false;
                        }
                    }
                }
            );

            slideHelper.setStateListener(new StateListener() {
                    @Override
                    public void onStateChanged(SlideHelper slideHelper, int side, int status) {
                        // Only status 3 acts: if the last drag passed the threshold and sources
                        // still exist, the source list opens 30 ms later.
                        if (status == 1) {
                            Logger.d("HorizontalRecyclerView", "State: STATE_DRAG_START_SIDE");
                        } else if (status == 2) {
                            Logger.d("HorizontalRecyclerView", "State: STATE_DRAG_END_SIDE");
                        } else if (status == 3) {
                            if (isOverDragThreshold && SubscribeManager.getInstance().hasSubscribedSources()) {
                                bgShadowView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            sendStatEvent(new ArticleEvents.SubscribeListEnter());
                                            openSourceList();
                                        }
                                    }, 30
                                );
                            }
                        } else {
                            Logger.d("HorizontalRecyclerView", "State: Unknow");
                        }
                    }
                }
            );
        }
    }

    private View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clicks on the arrow run a 600 ms shadow animation from 0 up to 300 and back, and
            // delay opening by 300 ms; clicks on the header body open with no delay, still posted.
            boolean shouldAnima = view.getId() == R.id.view_all_subscribed_categories;
            if (shouldAnima) {
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 300f, 0f);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override public void onAnimationUpdate(ValueAnimator animation) {
                        float circle = (float) animation.getAnimatedValue();
                        bgShadowView.setShadowOffset((int) circle);
                    }
                });
                valueAnimator.setInterpolator(new AccelerateInterpolator());
                valueAnimator.setDuration(600);
                valueAnimator.start();
            }
            view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Sources are checked again when the runnable runs, since they can change
                        // between the click and the delayed open.
                        if (SubscribeManager.getInstance().hasSubscribedSources()) {
                            sendStatEvent(new ArticleEvents.SubscribeListEnter());
                            openSourceList();
                        }
                    }
                }, shouldAnima? 300 : 0
            );
        }
    };
    /**
     * Enter {@link SubscribeSourceListActivity}
     */
    public void openSourceList() {
        // Opens the full list with an empty category name and category id -1.
        Intent intent = new Intent(getContext(), SubscribeSourceListActivity.class);
        intent.putExtra("category_name", "");
        intent.putExtra("category_id", -1);
        startActivity(intent);
    }

    public void openSource(final SubscribeSource source) {
        // The profile opens in onNext on the main thread, so it waits for this event's observable
        // to emit, and errors are ignored; the click statistic below is sent right away.
        ObservableEvent sourceEvent = createEventParam(false);
        sourceEvent.getObservable()
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Object response) {
                handleResult((JSONObject) response);
            }

            public void handleResult(JSONObject extra){
                // log_extra_v1 is put into the shared parameters before the profile launch, so the
                // launch receives it with the parameters it is passed.
                eventParamHelper.putObject("log_extra_v1",
                        FollowRequester.buildEventJson(null, "0", 0, 0, null));
                FollowRequester.reportArticleEvent(eventParamHelper,
                        null, "0", 0, 0, null);
                ProfileLauncher.getInstance().openProfileAlt(getContext(), source.getSourceId(), source.getIconUrl(),
                        source.getSourceName(), "subscribe_tab_title_list", "subscribe_page", eventParamHelper);
            }
        });

        ArticleEvents.SubscribeSourceClick subscribeSourceClick = new ArticleEvents.SubscribeSourceClick();
        subscribeSourceClick.mSubscribeSourceId = String.valueOf(source.getSourceId());
        sendStatEvent(subscribeSourceClick);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateList(StringHolder stringHolder) {
        // Only a post whose text equals the followed category triggers a rebuild; other categories
        // and posts before the view exists are ignored, and updateContent(false) runs even while
        // hidden.
        if (stringHolder != null && !StringUtils.isEmpty(stringHolder.text) && isViewCreated()) {
            if (categoryManager.followItem == null || !stringHolder.text.equals(categoryManager.followItem.category)) { // the current category not being followed
                return;
            }
            updateContent(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubsribeManagerLocalInited(SubscribeManager.SubscribeChangedEvent event) {
        if (event != null && isViewCreated()) {
            // Marks the header for rebuilding on the next showFollowFeed, then rebuilds content
            // even while hidden.
            pendingRefresh = true;
            updateContent(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppLogConfigUpdate(AppLogConfigEvent event) {
        if (event != null && isViewCreated()) {
            // Loading is retried when the app log config changes and data is still not loaded.
            if (!SubscribeManager.getInstance().isLoaded()) {
                SubscribeManager.getInstance().refresh(true);
            }
        }
    }

    @Override
    public void onCategoriesRefreshed() {
        // A categories refresh also retries loading if subscribe data is not loaded yet.
        if (!SubscribeManager.getInstance().isLoaded()) {
            SubscribeManager.getInstance().refresh(true);
        }
    }

    @Override
    public void onCategoryItemChanged(CategoryItem categoryItem) {}

    @Override
    public void onLoadFinished() {}

    @Override
    public void onCommentAdded(CommentItem categoryItem) {}

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On hide the player is released, and the stay time is reported only if the page is
        // resumed; onPause does the reporting otherwise.
        if (hidden) {
            VideoPlayerController2.getInstance().release(true);
            if (isPageResumed()) {
                reportStayTime();
            }
        } else {
            // On show the player is reattached; while resumed the timer restarts, the enter type
            // becomes "Select Tab", loading is retried if needed, and content is rebuilt.
            VideoPlayerController2.getInstance().attachActivity(this.getActivity());
            if (isPageResumed()) {
                startTime = System.currentTimeMillis();
                setEnterType("Select Tab");
                if (!SubscribeManager.getInstance().isLoaded()) {
                    SubscribeManager.getInstance().refresh(true);
                }
                updateContent(true);
            }
        }
        // Visibility changes reach the feed child only while the feed page is showing.
        if (currentPage == 1 && articleListFragment != null) {
            articleListFragment.onVisibilityChanged(hidden);
        }
    }

    @Override
    public void onListRefresh() {
    }

    @Override
    public int getTabPosition() {
        // Fixed position used by syncTabState and the feed's channel provider; it is unrelated to
        // currentPage's value 2.
        return 2;
    }

    @Override
    public ObservableEvent getSourceParam() {
        // Built once and reused, so every enter and stay event is combined with the same instance.
        if (sourceParam == null) {
            ArticleEvents.VideoOverEventEmpty event = new ArticleEvents.VideoOverEventEmpty();
            event.mSourceTab = "Subscribe";
            sourceParam = event;
        }
        return sourceParam;
    }

    @Override
    public ObservableEvent createEventParam(boolean enterDetail) {
        CombinableEvent param;
        if (enterDetail) {
            ArticleEvents.VideoPlayEventEmpty videoPlay = new ArticleEvents.VideoPlayEventEmpty();
            param = videoPlay;
            videoPlay.mView = "Channel";
            videoPlay.mViewTab = "Subscribe";
            videoPlay.mViewChannel = "72";
        } else {
            ArticleEvents.VideoOverEventEmpty videoOver = new ArticleEvents.VideoOverEventEmpty();
            param = videoOver;
            videoOver.mSource = "Channel";
            videoOver.mSourceTab = "Subscribe";
            videoOver.mSourceChannel = "72";
        }
        return param;
    }

    private void reportEnterEvent() {
        // Only sent on the feed page, once as built and once converted with toV3 and the shared
        // parameters.
        if (currentPage == 1) {
            ArticleEvents.StreamEnter enterEvent = new ArticleEvents.StreamEnter();
            if (!TextUtils.isEmpty(enterType)) {
                enterEvent.mEnterBy = enterType;
            }
            enterEvent.combineEvent(getSourceParam(), buildStatParam(true));
            EventReporter.report(getContext().getApplicationContext(), enterEvent);
            EventReporter.report(getContext().getApplicationContext(), enterEvent.toV3(eventParamHelper));
        }
    }

    /**
     * Overrides the "Channel" value set by createEventParam with "Subscribe" in mView or mSource.
     */
    private ObservableEvent buildStatParam(boolean enterDetail) {
        CombinableEvent param;
        if (enterDetail) {
            ArticleEvents.VideoPlayEventEmpty videoPlay = (ArticleEvents.VideoPlayEventEmpty) createEventParam(true);
            param = videoPlay;
            videoPlay.mView = "Subscribe";
        } else {
            ArticleEvents.VideoOverEventEmpty videoOver = (ArticleEvents.VideoOverEventEmpty) createEventParam(false);
            param = videoOver;
            videoOver.mSource = "Subscribe";
        }
        return param;
    }

    private void reportStayTime() {
        // Only the feed page with a started timer reports; a negative duration is clamped to 0,
        // and milliseconds become seconds, so 4500 ms is 4.5.
        if (currentPage == 1 && startTime > 0) {
            long stayTime = System.currentTimeMillis() - startTime;
            if (stayTime < 0) {
                stayTime = 0;
            }
            ArticleEvents.StreamStay stayEvent = new ArticleEvents.StreamStay();
            stayEvent.combineEvent(getSourceParam(), buildStatParam(true));
            stayEvent.mStayTime = stayTime / 1000d;
            // Only the first stay report after the flag is set carries the feed's first request
            // status: no response gives "Hasn't Returned", errorMessage "success" gives
            // "Returned", anything else "Error"; with no feed child the status stays unset but the
            // flag is still cleared.
            if (AppLocalSettingModel.getInstance().firstStreamStay.get()) {
                if (articleListFragment != null) {
                    FeedRequest feedRequest = articleListFragment.getLastResponse();
                    if (feedRequest == null) {
                        stayEvent.mFirstStreamRequestStatus = "Hasn't Returned";
                    } else if ("success".equals(feedRequest.errorMessage)) {
                        stayEvent.mFirstStreamRequestStatus = "Returned";
                    } else {
                        stayEvent.mFirstStreamRequestStatus = "Error";
                    }
                }
                AppLocalSettingModel.getInstance().firstStreamStay.set(Boolean.valueOf(false));
            }
            EventReporter.report(getContext().getApplicationContext(), stayEvent);
            EventReporter.report(getContext().getApplicationContext(), stayEvent.toV3(eventParamHelper));
        }
        // Reset even when nothing was sent, so a later hide or pause cannot report the same
        // interval twice.
        startTime = 0;
    }

    private void sendStatEvent(BaseEvent event) {
        // Unlike the enter and stay reports, this uses the fragment's context and sends only one
        // form of the event.
        event.combineEvent(buildActivityParam());
        EventReporter.report(getContext(), event);
    }

    private ObservableEvent buildActivityParam() {
        FragmentActivity activity = getActivity();
        ArticleEvents.LogPbEvent logPbEvent = new ArticleEvents.LogPbEvent();
        // An activity that does not implement MainPageCallbacks yields an empty LogPbEvent with
        // nothing combined.
        if (activity instanceof MainPageCallbacks) {
            logPbEvent.combineEvent(((MainPageCallbacks) activity).getSourceParam(), createEventParam(true));
        }
        return logPbEvent;
    }
}
