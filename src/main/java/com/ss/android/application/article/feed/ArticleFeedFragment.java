/*
 * Runs one channel's article feed in a RecyclerView and merges the results of each feed query into
 * mItems. At creation it settles the channel name, config mark and list style. It then fills the
 * list from the feed state kept in AppCore, or starts a query. Every load goes through loadMore,
 * which builds a FeedRequest stamped with the tabPosition serial. The request is either answered
 * at once through onResult or handed to an ArticleQueryThread along with feedHandler. onResult
 * drops any answer whose serial is stale. The refresh type set by each entry point (pull, tab,
 * tip, auto, last-read click, list end) decides the reported label and how onResult positions the
 * list. Around the list it also drives the refresh tip banner, the last-read dividers, the search
 * header, the detail and comment screens, and FPS sampling while scrolling.
 */
package com.ss.android.application.article.feed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.article.common.monitor.FpsMonitor;
import com.bytedance.framwork.core.monitor.MonitorUtils;
import com.crashlytics.android.Crashlytics;
import com.ss.android.application.app.config.AppLocalSettingModel;
import com.ss.android.application.app.config.DisplaySettings;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.DebouncedClickListener;
import com.ss.android.application.app.core.tip.RefreshTipInfo;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.app.bus.ShareDialogEvent;
import com.ss.android.application.app.events.PullRefreshEvent;
import com.ss.android.application.app.event2.PushTimestamps;
import com.ss.android.application.app.events.RefreshTipEvent;
import com.ss.android.application.app.events.UpdateListEvent;
import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.app.mainpage.FeedItemListener;
import com.ss.android.application.app.mainpage.MainPageCallbacks;
import com.ss.android.application.app.schema.AdsAppActivity;
import com.ss.android.application.app.search.SearchActivity;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.ArticleComparator;
import com.ss.android.application.article.article.ArticleListUtils;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.category.CategoryItem;
import com.ss.android.application.article.category.CategoryManager;
import com.ss.android.application.article.category.event.DataReceiveEvent;
import com.ss.android.application.article.detail.DetailNavigator;
import com.ss.android.application.article.detail.newdetail.commentdetail.CommentActivity;
import com.ss.android.application.article.detail.newdetail.livevideo.DoubleListVideoActivity;
import com.ss.android.application.article.detail.newdetail.livevideo.LiveVideoDetailActivity;
import com.ss.android.application.article.dislike.negfeedback.SplashUpDislikeDialog;
import com.ss.android.application.article.feed.card.AdFeedCard;
import com.ss.android.application.article.feed.card.BaseFeedCard;
import com.ss.android.application.article.feed.view.SearchTipView;
import com.ss.android.application.article.video.VideoPlayerController2;
import com.ss.android.application.article.video.VideoPlayerView;
import com.ss.android.application.article.video.model.PlayRecord;
import com.ss.android.application.article.video.model.StatEvent;
import com.ss.android.application.article.video.model.PlayEventInfo;
import com.ss.android.application.article.video.page.ImmersiveVideoActivity;
import com.ss.android.application.article.video.view.CommentDialogFragment;
import com.ss.android.application.ugc.guide.StringCallback;
import com.ss.android.application.common.action.UserActionEvent;
import com.ss.android.framework.analytics.ScreenTracker;
import com.ss.android.framework.hint.NetworkHint;
import com.ss.android.framework.setting.FeatureSettings;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.CombinableEvent;
import com.ss.android.framework.statistic.event.ObservableEvent;
import com.ss.android.framework.statistic.event.StatEventLabels;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.network.threadpool.RxSchedulers;
import com.ss.android.network.utils.NetworkServiceHelper;
import com.ss.android.uilib.toast.ToastUtils;
import com.ss.android.uilib.util.StatusBarUtils;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class ArticleFeedFragment extends ArticleListFragment
  implements FpsMonitor.FpsListener, CategoryManager.CategoryListener, FeedResultListener, FeedView
{
  /**
   * Lists shared by every instance of the fragment; getRecycledView hands out the first view in
   * recycledViews that currently has no parent.
   */
  public static List<ArticleFeedFragment> feedInstances = new ArrayList();
  public static List<View> recycledViews = new ArrayList();
  /**
   * startFpsMonitor only starts a new FPS run once 6 seconds have passed since lastAdRequestTime,
   * which is stamped when a monitored scroll comes to rest.
   */
  private static final long refreshIntervalMillis = TimeUnit.SECONDS.toMillis(6L);
  /**
   * reportRefreshResult sends nothing unless both of its durations are at most 23 seconds.
   */
  private static final long maxStatDurationMillis = TimeUnit.SECONDS.toMillis(23L);
  /**
   * Supplies the tab title and view type; while it is null, getTabName gives "General" and
   * getChannelType gives 0.
   */
  private FeedItemInfo channelProvider;
  /**
   * isCurrentPage asks this host whether the fragment is the page being shown; with no host set,
   * the fragment always counts as current.
   */
  private FeedItemListener mainPageHost;
  private DisplaySettings settingsManager;
  /**
   * canScrollUp sets this flag, and addHeaders reads it to decide whether the search header goes
   * into the adapter.
   */
  private boolean showAdEntry;
  private boolean adEntryAdded;
  /**
   * Taken from a sticky bus event, attached to the next FeedRequest as statsInfo, then cleared so
   * it goes out with one request only.
   */
  private PushTimestamps pendingClickPushEvent;
  /**
   * Stored only while the firstStreamRequest setting is still true and the response is enabled;
   * onResult then clears that setting, so later responses are not stored.
   */
  private FeedRequest lastResponse;
  // Refresh state: a pull-to-refresh or a load-more is running, and how the last one ended.
  protected boolean mIsPullingToRefresh;
  protected boolean mLoadingMore;
  /**
   * onResult sets this when a non-pull load succeeded; refreshAdapterState reads it once and
   * clears it.
   */
  private boolean mLoadMoreSucceeded;
  /**
   * Cleared at the start of every onResult; set only when the cells just added came from the
   * network with a zero time on KitKat or later.
   */
  private boolean mShowRefreshAnimation;
  /**
   * Set to true by loadMore and refreshAdapterState; the delayed report in onBeforeUpdateCells
   * sets it back to false before reporting visible items.
   */
  private boolean scrollHandled;
  // The last-read record: the refresh before the latest one and the oldest behot time it loaded.
  private long mPrevRefreshTime;
  private long mLastReadBehotTime;
  // Which rows were last reported visible; reset so that the next scroll reports them again.
  private int mLastVisiblePosition = -1;
  private boolean mVisibleStateDirty;
  private SearchTipView adEntryView;
  /**
   * Read from a dimension in onCreate; onResult uses its negative as the scroll offset when it
   * lands on the last-read position.
   */
  private int headMoveHeight;
  /**
   * Set when onResult scrolls to the last-read position with an offset; the next hideNotify for a
   * tip type other than 100 runs adjustScrollAfterRefresh once and clears it.
   */
  private boolean pendingScrollAdjust;
  /**
   * Turns true on the first scroll state other than idle and stays true; until then, scrolling
   * does not move the refresh tip.
   */
  private boolean userScrolled;
  /**
   * True while a tip slide runs, so animateRefreshTip never starts a second slide on top of it.
   */
  private boolean refreshTipAnimating;
  /**
   * Sum of vertical scroll deltas since the last scroll-state change; it goes negative when the
   * user scrolls back toward the top.
   */
  private int scrollDistance;
  private CommentDialogFragment immersiveCommentFragment;
  protected View refreshTipLayout;
  protected FeedHandler feedHandler;
  /**
   * Weak link to the last clicked item view; getAnchorRect measures it to test whether the tip
   * banner covers it.
   */
  protected WeakReference<View> anchorView;
  public int listPosition;
  private CategoryManager categoryManager;
  /**
   * The refresh type loadMore began with; after a pull result, onResult checks it for 9 to decide
   * whether to jump past the last-read position.
   */
  private int lastRefreshType;
  private boolean headerAdded;
  /**
   * Receives "onPullRefresh" when a refresh starts, "Load More" when a load-more request is built,
   * and "onStop" when the fragment stops.
   */
  private StringCallback refreshListener;
  /**
   * Index of the clicked cell in mItems, or -1 when the cell is not in the list.
   */
  private int lastClickedPosition;
  private CategoryItem currentCategory;
  private boolean fpsMonitorStarted;
  private FpsMonitor fpsMonitor;
  /**
   * Set by setRefreshFlag or when the logged-in user changes. While it is set, loadMore sends a
   * zero top time. clearIfForceReload consumes it by emptying mItems and resetting mDataHolder
   * before new cells go in.
   */
  private boolean forceReload;
  /**
   * True once the list was filled from the memory feed state or from a cached response; it is
   * copied into each FeedRequest and keeps the first query from being marked as a first load.
   */
  private boolean cacheLoaded;
  /**
   * One-shot flag copied into the next FeedRequest and cleared by loadMore; when the answer comes
   * from cache with it set, onResult chains an automatic network refresh.
   */
  private boolean refreshAfterCache;
  protected String listStyle;
  protected String categoryName;
  protected String currentCategoryKey;
  /**
   * Category taken from CategoryManager on resume after a category change and passed along with
   * each later request.
   */
  protected String pendingCategory;
  protected String extra;
  protected String categoryParameter;
  protected String configMark;
  // serial number of the latest feed request; stale responses are ignored
  public int tabPosition = 0;
  /**
   * Lets only the first resume post the delayed report of visible items.
   */
  private boolean initialPostPending = true;
  /**
   * Set by onActivityResult for request code 110; the next handleResume consumes it and restores
   * the list from the saved feed state.
   */
  protected boolean refreshRequested = false;
  /**
   * When set, handleResume takes the pending category and skips the empty-list load and the
   * force-reload step for that resume.
   */
  protected boolean categoryChanged = false;
  private boolean primaryPageSeen = false;
  /**
   * Screen rectangle of the tip layout; cacheTipRect captures it once, and the overlap test
   * compares the anchor view against it.
   */
  protected Rect visibleRect = new Rect();
  private boolean visibleRectCached = false;
  /**
   * Weak link, so a running query thread is not held alive by this fragment; cancelPendingTask
   * cancels it when it still exists.
   */
  private WeakReference<ArticleQueryThread> pendingTask = null;
  /**
   * True right after initFeed, so the first resume does not also run the automatic refresh check.
   */
  private boolean firstResume = true;
  /**
   * User id of the account the list was loaded for, or -1 when logged out; isUserChanged compares
   * against it and updates it.
   */
  private long lastRefreshVersion = -1L;
  private boolean hasRefreshed = false;
  /**
   * Starts at 15 and becomes a quarter of the screen height in onCreate; on a 1920 px screen that
   * is 480, so scrolling back up more than 480 px brings the tip back.
   */
  private int refreshTipThreshold = 15;
  /**
   * From the arguments; when true, loadFromCache returns false at once and every fill goes through
   * a query.
   */
  private boolean doNotUseMemoryCache = false;
  /**
   * Reused by getAnchorRect for each measurement, so the returned rectangle changes on the next
   * call.
   */
  protected Rect tmpRect = new Rect();
  /**
   * Number of FPS samples reported in the current scroll; reset to zero when scrolling goes idle,
   * and capped at 40 by needMoreFpsSamples.
   */
  private short scrollEventCount = 0;
  /**
   * Starts at creation time, so the first FPS run can begin 6 seconds after the fragment is
   * created.
   */
  private long lastAdRequestTime = System.currentTimeMillis();
  /**
   * fpsSum and fpsCount give the running average FPS that reportFps writes to the log.
   */
  private double fpsSum = 0.0;
  private int fpsCount = 0;
  /**
   * Holds fetchTime, cacheTime, totalTime and resultType for the refresh being measured;
   * reportRefreshResult reads these values.
   */
  private StatEventLabels.RefreshResultEvent.RefreshResultTiming refreshTiming = new StatEventLabels.RefreshResultEvent.RefreshResultTiming();
  /**
   * Opens search from the header added by addHeaders. The click is first routed through the
   * debounce wrapper there.
   */
  private View.OnClickListener searchClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View view)
    {
      // The view event is resolved asynchronously into a JSON source and handled on the main
      // thread. The search screen opens only after that value arrives, and an error just drops the
      // click.
      ArticleFeedFragment.this.getViewEvent(false).getObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer()
      {
        @Override
        public void onNext(Object value)
        {
          handle((JSONObject)value);
        }

        @Override
        public void onCompleted() {}

        @Override
        public void onError(Throwable throwable) {}

        public void handle(JSONObject source)
        {
          ArticleEvents.SearchBarClick searchBarClick = new ArticleEvents.SearchBarClick();
          // The click event is combined with the stream event of this channel before it is
          // reported.
          searchBarClick.combineEvent(ArticleFeedFragment.this.getStreamEvent());
          EventReporter.report(ArticleFeedFragment.this.mContext, searchBarClick);
          Intent intent = new Intent();
          // A null source leaves out the search_source extra; the tab name and category are always
          // sent.
          if (source != null)
          {
            intent.putExtra("search_source", source.toString());
          }
          intent.putExtra("search_tab_source", ArticleFeedFragment.this.getTabName());
          intent.putExtra("category", ArticleFeedFragment.this.getCurrentCategory().category);
          intent.setClass(ArticleFeedFragment.this.getContext(), SearchActivity.class);
          ArticleFeedFragment.this.startActivity(intent);
        }
      });
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // The handler and the category listener are set up first, so that later calls can look up the
    // channel item.
    super.onCreate(savedInstanceState);
    this.feedHandler = new FeedHandler(this);
    this.categoryManager = CategoryManager.getInstance(getContext());
    this.categoryManager.addListener(this);
    Bundle arguments = getArguments();
    if (arguments != null)
    {
      // Arguments take priority. The saved state fills only a name that is still empty, and a
      // missing category parameter or config mark becomes an empty string.
      this.categoryName = arguments.getString("category");
      this.extra = arguments.getString("extra");
      this.categoryParameter = arguments.getString("category_parameter", "");
      this.configMark = arguments.getString("category_config_mark", "");
      this.doNotUseMemoryCache = arguments.getBoolean("do_not_use_memory_cache", false);
    }
    if ((StringUtils.isEmpty(this.categoryName)) && (savedInstanceState != null))
    {
      this.categoryName = savedInstanceState.getString("current_category_name", "");
    }
    if (savedInstanceState != null)
    {
      // The saved list style is only a fallback; if the channel item is found below, its style
      // replaces it.
      this.listStyle = savedInstanceState.getString("current_category_list_style", "");
    }
    if (StringUtils.isEmpty(this.categoryName))
    {
      // With no name in the arguments or saved state, the channel falls back to category "0".
      this.categoryName = "0";
    }
    CategoryItem item = this.categoryManager.getItem(this.categoryName, getChannelType());
    if (item != null)
    {
      // A known channel item sets the list style and fills the config mark only when the arguments
      // gave none.
      this.listStyle = item.getListStyle();
      if (StringUtils.isEmpty(this.configMark))
      {
        this.configMark = item.config_mark;
      }
    }
    // Config mark order: arguments, then the channel item, then the saved state, then "general";
    // for example, no arguments and no item but a saved "video" gives "video".
    if ((StringUtils.isEmpty(this.configMark)) && (savedInstanceState != null))
    {
      this.configMark = savedInstanceState.getString("current_category_config_mark", "");
    }
    if (StringUtils.isEmpty(this.configMark))
    {
      this.configMark = "general";
    }
    if (this.appCore == null)
    {
      // Kept from an earlier call when already set; otherwise taken from the shared AppCore
      // instance.
      this.appCore = AppCore.getInstance();
    }
    this.settingsManager = DisplaySettings.getInstance();
    // Called here only for its side effect on showAdEntry, which addHeaders needs later.
    canScrollUp();
    this.headMoveHeight = ((int)getResources().getDimension(com.ss.android.article.pagenewark.R.dimen.head_move_height));
    // Detail screens opened from the headline channel report "click_headline"; all other channels
    // report "click_category".
    setEnterFrom(isHeadlineChannel() ? "click_headline" : "click_category", false);
    // One quarter of the screen height, the upward scroll distance after which onScrolledExternal
    // slides the tip back in.
    this.refreshTipThreshold = (ViewUtils.getScreenHeight(getContext()) / 4);
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    // Stores the three values that onCreate falls back to when the arguments lack them.
    super.onSaveInstanceState(outState);
    outState.putString("current_category_name", this.categoryName);
    outState.putString("current_category_config_mark", this.configMark);
    outState.putString("current_category_list_style", this.listStyle);
  }

  // decides whether the search entry header is shown in this channel
  public boolean canScrollUp()
  {
    // Feed mode "none" hides the header. "default" shows it only for category "0" on channel type
    // 0 or category "13" on channel type 1. Any other mode shows it, and so does a missing
    // AppCore.
    boolean show = false;
    if (this.appCore != null)
    {
      switch (this.appCore.getFeedMode())
      {
      case "none":
        break;
      case "default":
        if ((("0".equals(this.categoryName)) && (getChannelType() == 0)) || (("13".equals(this.categoryName)) && (getChannelType() == 1)))
        {
          show = true;
        }
        break;
      default:
        show = true;
        break;
      }
    }
    else
    {
      show = true;
    }
    this.showAdEntry = show;
    return show;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // The base view comes from the superclass; only the tip layout and its click handling are
    // added here.
    this.mFeedView = super.onCreateView(inflater, container, savedInstanceState);
    initNotifyView(this.mFeedView);
    this.refreshTipLayout = this.mFeedView.findViewById(com.ss.android.article.pagenewark.R.id.refresh_tip_view_layout);
    this.refreshTipLayout.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // Tapping the tip hides whichever notice is tagged and passes that tag to
        // resetFeedPresenter; for tag 100 this starts a "Click Tip" refresh.
        int tipType = ArticleFeedFragment.this.getNotifyTag();
        ArticleFeedFragment.this.hideNotify(tipType);
        ArticleFeedFragment.this.resetFeedPresenter(tipType);
      }
    });
    // onCreateView can run again while the fragment is still registered on the bus, and a second
    // register call would fail.
    if (!EventBus.getDefault().isRegistered(this))
    {
      EventBus.getDefault().register(this);
    }
    return this.mFeedView;
  }

  @Override
  protected int getLayoutId()
  {
    return com.ss.android.article.pagenewark.R.layout.article_list;
  }

  protected View getRecycledView()
  {
    View view;
    // Scans the shared pool in order and returns the first view that is not attached to a parent;
    // if every view is attached or the pool is empty, it returns null.
    for (int i = 0; i < recycledViews.size(); i++)
    {
      view = recycledViews.get(i);
      if ((view != null) && (view.getParent() == null))
      {
        return view;
      }
    }
    view = null;
    return view;
  }

  private boolean isHeadlineChannel()
  {
    // Headline only when the first bottom tab is "general" and the category is "0", or the first
    // tab is "video" and the category is "13"; with no bottom tabs it is false.
    if ((this.categoryManager != null) && (!this.categoryManager.bottomTabs.isEmpty()))
    {
      String firstTab = this.categoryManager.bottomTabs.get(0);
      if ((("general".equals(firstTab)) && ("0".equals(getCurrentCategory().category))) || (("video".equals(firstTab)) && ("13".equals(getCurrentCategory().category))))
      {
        return true;
      }
    }
    return false;
  }

  protected boolean useRecycledViews()
  {
    return true;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    initFeed();
  }

  private void initFeed()
  {
    // Category key used for refresh times and tips; it is the channel name and is set again below.
    this.currentCategoryKey = this.categoryName;
    // Data loads only for the page being shown, unless AppCore preloads all channels.
    if (shouldLoadData())
    {
      if (!this.cacheLoaded)
      {
        // Type 9 marks a first fill without cache; onResult later uses it to jump past the
        // last-read position.
        setRefreshType(9);
      }
      if (!loadFromCache())
      {
        // A failed cache fill starts a query. The serial is bumped here, and loadMore bumps it
        // again, so the request carries the newer value.
        this.tabPosition++;
        loadMore();
      }
    }
    // cacheLoaded is reset after the fill, so onSetAsPrimaryPage and handleResume treat their next
    // empty-list load as uncached.
    this.cacheLoaded = false;
    // Records the current user, so isUserChanged sees no change until the account changes.
    this.lastRefreshVersion = this.mAppConfig.getUserId();
    this.firstResume = true;
    setRefreshType(0);
    this.primaryPageSeen = false;
    FragmentActivity activity = getActivity();
    // A host that listens for feed items is told that this fragment is ready.
    if (activity instanceof FeedItemListener)
    {
      ((FeedItemListener)activity).onItemClicked(this);
    }
    // Automatic refresh is allowed only inside a MainPageCallbacks host.
    this.mIsAutoRefreshAllowed = (activity instanceof MainPageCallbacks);
    if ("13".equals(this.categoryName))
    {
      // Category "13" stretches the notice view to full width by removing its side margins.
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.mNotifyView.getLayoutParams();
      layoutParams.leftMargin = 0;
      layoutParams.rightMargin = 0;
    }
    this.currentCategoryKey = this.categoryName;
    this.mAdapter.setItemClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // The adapter's item click acts as "click last read": refresh type 4, scroll to the top,
        // then start a pull refresh.
        ArticleFeedFragment.this.refreshList(-1, true);
        ArticleFeedFragment.this.setRefreshType(4);
        ArticleFeedFragment.this.mRecyclerView.smoothScrollToPosition(0);
        ArticleFeedFragment.this.startPullRefresh();
        if (ArticleFeedFragment.this.refreshListener != null)
        {
          ArticleFeedFragment.this.refreshListener.onResult("onPullRefresh");
        }
      }
    });
    this.mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
    {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState)
      {
        super.onScrollStateChanged(recyclerView, newState);
        ArticleFeedFragment.this.onScrollStateChangedExternal(recyclerView, newState);
      }

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy)
      {
        super.onScrolled(recyclerView, dx, dy);
        ArticleFeedFragment.this.onScrolledExternal(recyclerView, dx, dy);
      }
    });
    this.mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
    {
      @Override
      public void onRefresh()
      {
        // A swipe starts the timing of the refresh and sets type 5, which loadMore reports as
        // "Pull Down".
        ArticleFeedFragment.this.refreshTiming.fetchTime = System.currentTimeMillis();
        ArticleFeedFragment.this.hideNotify(ArticleFeedFragment.this.getNotifyTag());
        ArticleFeedFragment.this.setRefreshType(5);
        ArticleFeedFragment.this.onPullDownRefresh();
      }
    });
  }

  private void onPullDownRefresh()
  {
    // The bus event is posted even when refreshList only shows the loading hint because a refresh
    // is already running.
    refreshList();
    EventBus.getDefault().post(new PullRefreshEvent());
    if (!this.hasRefreshed)
    {
      this.hasRefreshed = true;
    }
  }

  private void reportRefreshResult(boolean success, String failureType)
  {
    // fetchTime is the start of the request, cacheTime is when onResult received the answer, and
    // totalTime is after the list was updated.
    long duration = positiveDifference(this.refreshTiming.cacheTime, this.refreshTiming.fetchTime);
    long totalDuration = positiveDifference(this.refreshTiming.totalTime, this.refreshTiming.fetchTime);
    // durations above the limit or not measured are not reported
    if ((duration <= maxStatDurationMillis) && (duration != 0L) && (totalDuration <= maxStatDurationMillis) && (totalDuration != 0L))
    {
      try
      {
        StatEventLabels.RefreshResultEvent resultEvent = new StatEventLabels.RefreshResultEvent();
        resultEvent.mDuration = duration;
        resultEvent.mTotalDuration = totalDuration;
        resultEvent.mResult = (success ? "success" : "fail");
        resultEvent.mRefreshCategory = this.refreshTiming.resultType;
        resultEvent.mFailureType = failureType;
        EventReporter.report(this.mContext, resultEvent);
        monitorRefreshResult(resultEvent);
      }
      catch (Exception e)
      {
        Crashlytics.logException(e);
      }
    }
  }

  private void monitorRefreshResult(StatEventLabels.RefreshResultEvent resultEvent)
  {
    // The same result is sent a second time to the monitor, as a JSON status tagged with the
    // event's tag name; any failure is only logged.
    JSONObject object = new JSONObject();
    try
    {
      object.put("duration", resultEvent.mDuration);
      object.put("failure_type", resultEvent.mFailureType);
      object.put("refresh_category", resultEvent.mRefreshCategory);
      object.put("result", resultEvent.mResult);
      MonitorUtils.reportStatus(resultEvent.getTagName(), object, null);
    }
    catch (Throwable throwable)
    {
      Crashlytics.logException(throwable);
    }
  }

  @Override
  public void onViewStateRestored(Bundle savedInstanceState)
  {
    super.onViewStateRestored(savedInstanceState);
  }

  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    // Drops the anchor view so its rectangle is not measured against a destroyed layout.
    releaseAnchorView();
  }

  @Override
  public void onResume()
  {
    super.onResume();
    handleResume();
  }

  private void handleResume()
  {
    // The impression scene is marked "return" only for the page being shown.
    if ((this.mImpressionHelper != null) && (isCurrentPage()))
    {
      this.mImpressionHelper.markScene("return");
    }
    try
    {
      // If the channel item is missing, the lookup throws and the screen name falls back to the
      // category key plus " Channel".
      ScreenTracker.getInstance().setScreenName(CategoryManager.getInstance(getContext()).getItem(getCurrentCategory().category, getChannelType()).name + " Channel");
    }
    catch (Exception e)
    {
      ScreenTracker.getInstance().setScreenName(getCurrentCategory().category + " Channel");
    }
    // For non-waterfall channels the saved last-read record restores the previous refresh time,
    // the last refresh time and the last-read behot time.
    if (this.appCore.getLastReadManager().isNotWaterfall(this.categoryName, getChannelType()))
    {
      LastReadDataManager.LastReadEntry record = this.appCore.getLastReadManager().getLastRead(this.categoryName);
      if (record != null)
      {
        this.mPrevRefreshTime = record.time;
        this.mLastRefreshTime = record.pendingTime;
        this.mLastReadBehotTime = record.behotTime;
      }
    }
    boolean checkAutoRefresh;
    // The first resume after initFeed skips the automatic refresh check; every later resume may
    // refresh.
    if (this.firstResume)
    {
      this.firstResume = false;
      checkAutoRefresh = false;
    }
    else
    {
      checkAutoRefresh = true;
    }
    int position = -1;
    if (this.categoryChanged)
    {
      String category = this.categoryManager.getPendingCategory();
      if (!StringUtils.isEmpty(category))
      {
        this.pendingCategory = category;
      }
    }
    // After returning from a detail screen, the saved feed state is used only when it holds at
    // least as many cells as the list. The list is replaced only when the state holds strictly
    // more cells and does not need a load. Otherwise the current list is redrawn at the saved
    // position.
    if ((this.refreshRequested) && (!this.mLoading))
    {
      FeedState feedState = this.appCore.getFeedState(1, this.categoryName);
      boolean listUpdated;
      if ((feedState != null) && (feedState.articles != null) && (feedState.articles.size() >= this.mItems.size()))
      {
        position = feedState.position;
        if ((feedState.articles.size() > this.mItems.size()) && (!feedState.needsLoad(feedState.articles, this.mAppConfig)))
        {
          this.mDataHolder.copyFrom(feedState);
          this.mItems.clear();
          this.mItems.addAll(feedState.articles);
          if (this.mAdapter != null)
          {
            position = refreshListAt(position);
            listUpdated = true;
          }
          else
          {
            listUpdated = false;
          }
          this.categoryChanged = false;
        }
        else
        {
          listUpdated = false;
        }
      }
      else
      {
        listUpdated = false;
      }
      // The AppCore feed-state flag is reset whether or not the list was replaced.
      this.appCore.resetFeedStateFlag();
      if (!listUpdated)
      {
        refreshList(position, false);
      }
      checkAutoRefresh = false;
    }
    // setRefreshFlag: the list goes, so the empty list below loads anew
    if ((this.forceReload) && (!this.mLoading) && (!this.categoryChanged))
    {
      clearIfForceReload();
      notifyDataChanged();
    }
    // An empty idle list fills from the memory cache or, failing that, from a query; pages that
    // should not load stay empty.
    if ((this.mItems.isEmpty()) && (!this.mLoading) && (!this.categoryChanged))
    {
      if (shouldLoadData())
      {
        if (!this.cacheLoaded)
        {
          setRefreshType(9);
        }
        if (!loadFromCache())
        {
          loadMore();
        }
        checkAutoRefresh = false;
      }
      else
      {
        checkAutoRefresh = false;
      }
    }
    else if (this.categoryChanged)
    {
      handleCategoryChanged();
      checkAutoRefresh = false;
    }
    this.categoryChanged = false;
    if (shouldLoadData())
    {
      // A changed account with a connection reloads the channel from scratch. forceReload makes
      // the result replace the current cells.
      if ((isUserChanged()) && (!this.mLoading) && (!this.mItems.isEmpty()) && (this.mNetworkHelper.isConnected()))
      {
        this.forceReload = true;
        if (this.mAppConfig.isLoggedIn())
        {
          this.mDataHolder.loadState = 0;
        }
        else
        {
          this.mDataHolder.loadState = 1;
        }
        if (!this.cacheLoaded)
        {
          setRefreshType(9);
        }
        loadMore();
        checkAutoRefresh = false;
      }
    }
    else
    {
      checkAutoRefresh = false;
    }
    this.refreshRequested = false;
    // An automatic refresh needs an idle, non-empty list in a feed host, a connection, and no
    // recent refresh of this category. The request is marked as type 2 and treated as a pull.
    if ((!this.mLoading) && (checkAutoRefresh) && (!this.mItems.isEmpty()) && ((getActivity() instanceof FeedItemListener))
        && (this.mNetworkHelper.isConnected()) && (!this.appCore.isRefreshedRecently(this.currentCategoryKey, getChannelType())))
    {
      setRefreshType(2);
      this.mIsPullingToRefresh = true;
      this.refreshTiming.fetchTime = System.currentTimeMillis();
      loadMore();
    }
    // A tip is posted only for a shown, idle, non-empty list; the tip check is scheduled in every
    // case and does nothing for other pages.
    if ((!this.mLoading) && (!this.mItems.isEmpty()) && (isCurrentPage()))
    {
      postTipEvent(true);
    }
    scheduleTipCheck(false);
    resetVisibleState();
    // Only the first resume schedules the delayed visible-item report, 500 ms later.
    if (this.initialPostPending)
    {
      this.initialPostPending = false;
      if (this.mRecyclerView != null)
      {
        this.mRecyclerView.postDelayed(new Runnable()
        {
          @Override
          public void run()
          {
            if (ArticleFeedFragment.this.isCurrentPage())
            {
              ArticleFeedFragment.this.resetVisibleState();
              ArticleFeedFragment.this.reportVisibleItems();
            }
          }
        }, 500L);
      }
    }
  }

  private boolean shouldLoadData()
  {
    // Preloading all channels makes hidden pages load too.
    return (isCurrentPage()) || (AppCore.getInstance().isPreloadAllChannels());
  }

  protected boolean loadFromCache()
  {
    // Returns true only when the memory state was used. A state with no cells, or a config mark
    // that differs ignoring case, is skipped; for example, a state marked "General" still fits the
    // mark "general".
    boolean loaded = false;
    boolean result = true;
    if (!this.doNotUseMemoryCache)
    {
      FeedState feedState = this.appCore.getFeedState(1, this.categoryName);
      if ((feedState != null) && (!feedState.articles.isEmpty()) && (feedState.configMark != null) && (feedState.configMark.equalsIgnoreCase(this.configMark)))
      {
        this.mDataHolder.copyFrom(feedState);
        this.mItems.addAll(feedState.articles);
        // The newest cursor of the saved state becomes the last refresh time of the channel.
        this.mLastRefreshTime = feedState.maxCursorValue;
        if (this.mAppConfig.isLoggedIn())
        {
          this.mDataHolder.loadState = 0;
        }
        else
        {
          this.mDataHolder.loadState = 1;
        }
        notifyDataChanged();
        this.cacheLoaded = true;
      }
      else
      {
        result = false;
      }
      Logger.d("ArticleRecentFragment", "loadFromCache, ret-->" + result);
      if (result)
      {
        // After a cache fill the list jumps to just below the last-read cell, when scroll
        // restoring is enabled.
        scrollToLastRead();
      }
      loaded = result;
    }
    return loaded;
  }

  @Override
  public void onPause()
  {
    // The periodic tip check stops while paused; onResume, through handleResume, schedules it
    // again.
    cancelTipCheck();
    super.onPause();
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // Cancels the running query, unregisters from the bus and removes the category listener, so
    // nothing calls back into the destroyed fragment.
    cancelPendingTask();
    EventBus.getDefault().unregister(this);
    if (this.categoryManager != null)
    {
      this.categoryManager.removeListener(this);
    }
  }

  private void cancelPendingTask()
  {
    // The weak link may already be cleared; in that case there is nothing to cancel, and the link
    // is dropped either way.
    ArticleQueryThread queryThread;
    if (this.pendingTask != null)
    {
      queryThread = this.pendingTask.get();
    }
    else
    {
      queryThread = null;
    }
    if (queryThread != null)
    {
      queryThread.cancel();
    }
    this.pendingTask = null;
  }

  private boolean handleCategoryChanged()
  {
    // Returns false and changes nothing; handleResume calls it when categoryChanged is set.
    return false;
  }

  boolean isUserChanged()
  {
    // Logged in: true once each time the user id differs from the one recorded, which is then
    // stored. Logged out: true once when a user was recorded, then the record drops to -1. For
    // example, with 42 recorded and user 57 now, it gives true and records 57.
    if ((this.mAppConfig != null) && (this.mAppConfig.isLoggedIn()))
    {
      if (this.lastRefreshVersion != this.mAppConfig.getUserId())
      {
        this.lastRefreshVersion = this.mAppConfig.getUserId();
        return true;
      }
    }
    else if (this.lastRefreshVersion > 0L)
    {
      this.lastRefreshVersion = -1L;
      return true;
    }
    return false;
  }

  public boolean isCurrentPage()
  {
    // With no host, every instance counts as the current page.
    return this.mainPageHost != null ? this.mainPageHost.shouldShow(this) : true;
  }

  @Override
  protected void onBeforeUpdateCells()
  {
    if (this.mRecyclerView != null)
    {
      // 800 ms after the cells change, an active page clears scrollHandled and reports the visible
      // items again.
      this.mRecyclerView.postDelayed(new Runnable()
      {
        @Override
        public void run()
        {
          if (ArticleFeedFragment.this.isPageActive())
          {
            ArticleFeedFragment.this.scrollHandled = false;
            ArticleFeedFragment.this.reportVisibleItems();
          }
        }
      }, 800L);
    }
  }

  @Override
  protected void refreshAdapterState()
  {
    // Runs only once after a successful load-more with no video playing. Embedded-video items get
    // interceptRecycle, and ad cards skip their next pre-draw. Every call then resets the visible
    // state and sets scrollHandled.
    if (this.mLoadMoreSucceeded)
    {
      this.mLoadMoreSucceeded = false;
      if (!VideoPlayerController2.getInstance().isPlaying())
      {
        for (int i = 0; i < this.mRecyclerView.getChildCount(); i++)
        {
          View child = this.mRecyclerView.getChildAt(i);
          if (child != null)
          {
            RecyclerView.ViewHolder holder = this.mRecyclerView.findContainingViewHolder(child);
            if ((holder instanceof FeedItemCard.FeedItemViewHolder) && ((((FeedItemCard.FeedItemViewHolder)holder).getOwner() instanceof ArticleItemViewHolder)))
            {
              ArticleItemViewHolder itemViewHolder = (ArticleItemViewHolder)((FeedItemCard.FeedItemViewHolder)holder).getOwner();
              Article article = itemViewHolder.feedArticle;
              if ((article != null) && (article.isEmbeddedVideo()))
              {
                itemViewHolder.interceptRecycle();
              }
            }
            else if ((holder instanceof BaseFeedCard.CardViewHolder) && ((((BaseFeedCard.CardViewHolder)holder).getCard() instanceof AdFeedCard)))
            {
              ((AdFeedCard)((BaseFeedCard.CardViewHolder)holder).getCard()).markSkipNextPreDraw();
            }
          }
        }
      }
    }
    resetVisibleState();
    this.scrollHandled = true;
  }

  private void resetVisibleState()
  {
    // -1 together with the dirty flag makes the next visibility report treat every row as new.
    this.mLastVisiblePosition = -1;
    this.mVisibleStateDirty = true;
  }

  private void saveListData()
  {
    // Only a created view saves state, and only a non-empty list is saved, with the position reset
    // to -1 and keyed by category and config mark.
    if (isViewCreated())
    {
      fillFeedState(this.mDataHolder, this.mItems);
      if (!this.mItems.isEmpty())
      {
        this.mDataHolder.position = -1;
        this.appCore.saveFeedState(this.mDataHolder, 1, this.categoryName, this.configMark);
        Logger.d("ArticleRecentFragment", "setListData, categoryName-->" + this.categoryName + ", data size-->" + this.mDataHolder.articles.size());
      }
    }
  }

  // the cached state keeps at most the first 40 cells
  private void fillFeedState(FeedState feedState, List<CellRef> cells)
  {
    // For example, with 25 cells the list itself is stored as is. With 60 cells a new list of the
    // first 40 is stored, hasMore is set, and the cursor range is taken from those 40 behot times.
    if (cells.size() < 40)
    {
      feedState.articles = cells;
    }
    else
    {
      List<CellRef> list = new ArrayList<>();
      long maxTime = 0L;
      long minTime = Long.MAX_VALUE;
      for (int i = 0; i < 40; i++)
      {
        CellRef cell = cells.get(i);
        list.add(cell);
        if (cell.behotTime > maxTime)
        {
          maxTime = cell.behotTime;
        }
        else if (cell.behotTime < minTime)
        {
          minTime = cell.behotTime;
        }
        feedState.articles = list;
        feedState.hasMore = true;
        feedState.minCursorValue = minTime;
        feedState.maxCursorValue = maxTime;
      }
    }
  }

  /**
   * Code 110 is the detail or immersive screen started by goDetail. On RESULT_OK, the next
   * resume reloads the saved feed state.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent)
  {
    if (requestCode == 110)
    {
      if ((resultCode == Activity.RESULT_OK) && (this.appCore != null))
      {
        this.refreshRequested = true;
        // For live-video channels the detail screen can report extra loaded cells and the last
        // position it showed.
        if ((hasLiveVideoCard()) && (intent != null))
        {
          if (intent.hasExtra("live_video_more_loaded"))
          {
            String loadedCategory = intent.getStringExtra("live_video_more_loaded");
            // The data holder takes the feed state saved under the reported category, and the
            // adapter is given the current cell list again.
            this.mDataHolder.copyFrom(this.appCore.getFeedState(getListType(), loadedCategory));
            this.mAdapter.setCellList(this.mItems);
          }
          if (intent.hasExtra("live_video_position"))
          {
            int livePosition = intent.getIntExtra("live_video_position", 0);
            // The position must lie inside mItems and must map to an adapter index before the list
            // scrolls there.
            if ((livePosition >= 0) && (livePosition < this.mItems.size()))
            {
              CellRef cell = this.mItems.get(livePosition);
              int adapterPosition = this.mAdapter.indexOfCell(cell);
              if (adapterPosition >= 0)
              {
                this.mRecyclerView.scrollToPosition(adapterPosition);
              }
            }
          }
        }
      }
    }
    else if (requestCode != 3287)
    {
      if (requestCode == 3288)
      {
        // Code 3287 reaches neither this branch nor the superclass. For 3288, each returned id
        // un-diggs the matching digged articles: it clears the flag, lowers the count by one and
        // posts an update event for the item.
        if ((this.mItems.size() > 0) && (intent != null) && (intent.hasExtra("ext_undig_id_list")))
        {
          long[] undiggIds = intent.getLongArrayExtra("ext_undig_id_list");
          if (undiggIds != null)
          {
            for (long itemId : undiggIds)
            {
              for (CellRef cell : this.mItems)
              {
                if ((cell != null) && (cell.article != null) && (cell.article.mItemId == itemId) && (cell.article.mUserDigg))
                {
                  cell.article.mUserDigg = false;
                  cell.article.mDiggCount--;
                  EventBus.getDefault().post(new ArticleItemViewHolder.UpdateEvent(2, cell.article.getItemKey()));
                }
              }
            }
          }
        }
      }
      else
      {
        super.onActivityResult(requestCode, resultCode, intent);
      }
    }
  }

  /**
   * Marks the feed to load anew from the top the next time it resumes.
   */
  public void setRefreshFlag(boolean refresh)
  {
    this.forceReload = refresh;
  }

  public void setRefreshing(boolean isRefreshing)
  {
    // Does nothing before the refresh layout exists.
    if (this.mRefreshLayout != null)
    {
      this.mRefreshLayout.setRefreshing(isRefreshing);
    }
  }

  /**
   * Redraws the list from the current cells.
   */
  public void showContent()
  {
    notifyDataChanged();
  }

  public void scrollToTop()
  {
    if (this.mRecyclerView != null)
    {
      this.mRecyclerView.scrollToPosition(0);
    }
  }

  public void requestRefresh(boolean fromCategory)
  {
    // Ignored while the view is missing or a load runs. A category click gives type 7 and any
    // other caller type 1, which loadMore reports as "Click Category" or "Click Refresh".
    if ((isViewCreated()) && (!this.mLoading))
    {
      setRefreshType(fromCategory ? 7 : 1);
      startPullRefresh();
      if (this.refreshListener != null)
      {
        this.refreshListener.onResult("onPullRefresh");
      }
    }
  }

  public void onSetAsPrimaryPage()
  {
    // Switching to this channel marks the impression scene and reports the visible rows afresh.
    if (this.mImpressionHelper != null)
    {
      this.mImpressionHelper.markScene("change_channel");
    }
    resetVisibleState();
    if (this.mRecyclerView != null)
    {
      reportVisibleItems();
    }
    if (!isViewCreated())
    {
      Logger.i("ArticleRecentFragment", "onSetAsPrimaryPage !viewValid " + this.categoryName);
    }
    else
    {
      Logger.i("ArticleRecentFragment", "onSetAsPrimaryPage " + this.currentCategoryKey + " " + this.mLoading);
      boolean userChanged = isUserChanged();
      // While a load runs, the tip is only posted as not forced and the tip check rescheduled.
      if (this.mLoading)
      {
        postTipEvent(false);
        scheduleTipCheck(false);
      }
      else
      {
        if (!this.primaryPageSeen)
        {
          this.primaryPageSeen = true;
        }
        boolean showTip;
        // A changed account with items and a connection empties the list and reloads it; no tip is
        // shown then.
        if ((userChanged) && (!this.mItems.isEmpty()) && (this.mNetworkHelper.isConnected()))
        {
          this.mItems.clear();
          this.mDataHolder.reset();
          Logger.d("ArticleRecentFragment", "reset listData, onSetAsPrimaryPage");
          notifyDataChanged();
          if (this.mAppConfig.isLoggedIn())
          {
            this.mDataHolder.loadState = 0;
          }
          else
          {
            this.mDataHolder.loadState = 1;
          }
          loadMore();
          showTip = false;
        }
        else
        {
          boolean needQuery;
          // An empty list always queries, marked type 9 when nothing came from cache. A full list
          // queries as an automatic pull only when the category was not refreshed recently and the
          // network is up. No category name means no query.
          if (this.mItems.isEmpty())
          {
            if (!this.cacheLoaded)
            {
              setRefreshType(9);
            }
            needQuery = true;
          }
          else if (!StringUtils.isEmpty(this.categoryName))
          {
            needQuery = !this.appCore.isRefreshedRecently(this.currentCategoryKey, getChannelType());
            if ((needQuery) && (this.mNetworkHelper.isConnected()))
            {
              setRefreshType(2);
              this.mIsPullingToRefresh = true;
            }
            else
            {
              needQuery = false;
            }
          }
          else
          {
            needQuery = false;
          }
          if (needQuery)
          {
            // A full list goes straight to loadMore; an empty list first tries the memory cache.
            if ((!this.mItems.isEmpty()) || (!loadFromCache()))
            {
              loadMore();
            }
            showTip = false;
          }
          else
          {
            showTip = true;
          }
        }
        if (showTip)
        {
          postTipEvent(true);
        }
        else
        {
          postTipEvent(false);
        }
        scheduleTipCheck(false);
        if (this.mAdapter != null)
        {
          this.mAdapter.onResume();
        }
      }
    }
  }

  private void scrollToLastRead()
  {
    // Jumps to the cell just below the last-read cell with no offset; for example, last read 4
    // scrolls to position 5.
    if (this.mAdapter != null)
    {
      int lastReadPosition = this.mAdapter.getLastReadPosition();
      int size = this.mItems.size();
      if ((lastReadPosition >= 0) && (size > 0) && (FeedScrollState.getInstance(getContext()).shouldRestorePosition()))
      {
        RecyclerViewUtils.scrollToOffset(this.mLayoutManager, lastReadPosition + 1, 0);
        lastReadPosition++;
        Logger.d("ArticleRecentFragment", "refreshList scrollToPositionWithOffset-2 pos " + lastReadPosition + " offset 0 -- " + getCurrentCategory().category);
      }
    }
  }

  /**
   * Hands the visible range to onTopItemHalfSlideIn, as the slide tracker does. Only linear
   * layouts are reported. For example, with first visible 3 and last visible 7, it reports 5 items
   * with a first argument of 2.
   */
  protected void reportVisibleItems()
  {
    if ((this.mRecyclerView != null) && ((this.mLayoutManager instanceof LinearLayoutManager)))
    {
      LinearLayoutManager layoutManager = (LinearLayoutManager)this.mLayoutManager;
      onTopItemHalfSlideIn(layoutManager.findFirstVisibleItemPosition() - 1, 0,
          layoutManager.findLastVisibleItemPosition() - layoutManager.findFirstVisibleItemPosition() + 1);
    }
  }

  private void scheduleTipCheck(boolean useFullInterval)
  {
    // Only the shown page schedules checks. The full wait is getTipCheckInterval seconds.
    // Otherwise the wait counts from the last check; for example, a 600 s interval with a check
    // 100 s ago waits 500,000 ms, and a check older than the interval runs after 100 ms.
    if (isCurrentPage())
    {
      if (useFullInterval)
      {
        this.mHandler.removeMessages(1101);
        this.mHandler.sendEmptyMessageDelayed(1101, this.appCore.getTipCheckInterval() * 1000L);
      }
      else
      {
        RefreshTipInfo tipInfo = this.appCore.getRefreshTipInfo(this.categoryName, false, false, getTabName());
        long currentTimeMillis = System.currentTimeMillis();
        if (tipInfo == null)
        {
          this.mHandler.removeMessages(1101);
          this.mHandler.sendEmptyMessageDelayed(1101, this.appCore.getTipCheckInterval() * 1000L);
        }
        else if (currentTimeMillis - tipInfo.checkTime > this.appCore.getTipCheckInterval() * 1000L)
        {
          this.mHandler.removeMessages(1101);
          this.mHandler.sendEmptyMessageDelayed(1101, 100L);
        }
        else
        {
          this.mHandler.removeMessages(1101);
          this.mHandler.sendEmptyMessageDelayed(1101, this.appCore.getTipCheckInterval() * 1000L - (currentTimeMillis - tipInfo.checkTime));
        }
      }
    }
  }

  private void cancelTipCheck()
  {
    // Removes any pending check message; handleMsg would otherwise keep rescheduling it.
    this.mHandler.removeMessages(1101);
  }

  public void onUnsetAsPrimaryPage()
  {
    // The adapter pauses and tip checks stop while the channel is not the primary page.
    Logger.i("ArticleRecentFragment", "onUnsetAsPrimaryPage " + this.currentCategoryKey + " " + this.mLoading);
    if (this.mAdapter != null)
    {
      this.mAdapter.onPause();
    }
    cancelTipCheck();
  }

  @Override
  public CategoryItem getCurrentCategory()
  {
    // Without a set item, a new CategoryItem is built on each call, with the channel name as both
    // of its values.
    return this.currentCategory != null ? this.currentCategory : new CategoryItem(this.categoryName, this.categoryName);
  }

  public String getLastRefreshCategory()
  {
    return this.currentCategoryKey;
  }

  public void showRefreshTip(String category, String tip)
  {
    // The tip is shown only for this channel while it is shown, and not during a pull refresh.
    if ((isViewCreated()) && (!StringUtils.isEmpty(category)) && (category.equals(this.currentCategoryKey)) && (isCurrentPage()) && ((!this.mLoading) || (!this.mIsPullingToRefresh)))
    {
      postTipEvent(true);
      RefreshTipInfo tipInfo = this.appCore.getRefreshTipInfo(category, false, false, getTabName());
      if (!StringUtils.isEmpty(tip))
      {
        Object tag = this.mNotifyView.getTag();
        // A tip already shown with the same text is not shown again; a notice tagged other than
        // 100 is replaced.
        if ((((tag instanceof Integer) ? ((Integer)tag).intValue() : -1) != 100) || (!tip.equals(this.mNotifyText.getText())))
        {
          // The tip stays for the info's duration in seconds, or 15 seconds when there is no
          // positive duration; for example, 8 gives 8000 ms.
          showNotify(100, tip, 0, true, 1000L * ((tipInfo != null) && (tipInfo.tipDuration > 0L) ? tipInfo.tipDuration : 15L), true, 0);
        }
      }
      scheduleTipCheck(true);
    }
  }

  @Override
  public void handleMsg(Message message)
  {
    // Messages are ignored once the view is gone. Message 1101 posts a forced tip and reschedules
    // itself at the full interval, which keeps the check periodic.
    if (isViewCreated())
    {
      switch (message.what)
      {
      case 1101:
        postTipEvent(true);
        scheduleTipCheck(true);
        break;
      default:
        super.handleMsg(message);
        break;
      }
    }
  }

  void postTipEvent(boolean force)
  {
    // With no tip info nothing is posted. An empty list or empty tip text posts a "no tip" event
    // for the channel type.
    RefreshTipInfo tipInfo = this.appCore.getRefreshTipInfo(this.currentCategoryKey, false, force, getTabName());
    if (tipInfo != null)
    {
      String tipText;
      if (this.mItems.isEmpty())
      {
        tipText = null;
      }
      else
      {
        tipText = tipInfo.tipText;
      }
      if (TextUtils.isEmpty(tipText))
      {
        EventBus.getDefault().post(new RefreshTipEvent(getChannelType(), false, null));
      }
      else
      {
        EventBus.getDefault().post(new RefreshTipEvent(getChannelType(), true, tipText));
      }
    }
  }

  @Override
  protected void showNotify(int tipType, String text, int textRes, boolean autoHide, long duration, boolean animate, int tipStyle)
  {
    // Tip type 100 uses the separate tip layout, and only with text or a text resource; every
    // other type goes to the superclass notice.
    if (tipType == 100)
    {
      if ((isViewCreated()) && (this.refreshTipLayout != null) && (this.mNotifyView != null) && ((!StringUtils.isEmpty(text)) || (textRes > 0)))
      {
        cacheTipRect();
        // When the tip would cover the clicked item and no video plays, the tip slides out instead
        // of being shown.
        if ((isTipOverlappingAnchor()) && (!VideoPlayerController2.getInstance().isPlaying()))
        {
          animateRefreshTip(false);
        }
        else
        {
          this.mNotifyView.setTag(Integer.valueOf(tipType));
          this.mHandler.removeCallbacks(this.mHideTipRunnable);
          // A visible notice is hidden first, so only one notice shows at a time.
          if (this.mNotifyView.getVisibility() == View.VISIBLE)
          {
            hideNotify(0);
          }
          ViewUtils.setVisibility(this.refreshTipLayout, View.VISIBLE);
          TextView tipView = (TextView)this.refreshTipLayout.findViewById(com.ss.android.article.pagenewark.R.id.refresh_tip_view);
          if (tipView != null)
          {
            // A positive text resource wins over the text string.
            if (textRes <= 0)
            {
              tipView.setText(text);
            }
            else
            {
              tipView.setText(textRes);
            }
          }
          if (autoHide)
          {
            this.mHandler.postDelayed(this.mHideTipRunnable, duration);
          }
        }
      }
    }
    else
    {
      super.showNotify(tipType, text, textRes, autoHide, duration, animate, tipStyle);
    }
  }

  private boolean isTipOverlappingAnchor()
  {
    // False when there is no anchor; true when the anchor's screen rectangle meets the tip
    // rectangle captured by cacheTipRect.
    boolean overlapping = false;
    if (getAnchorRect() != null)
    {
      Rect rect = getAnchorRect();
      if ((rect != null) && (Rect.intersects(rect, this.visibleRect)))
      {
        overlapping = true;
      }
    }
    return overlapping;
  }

  @Override
  protected RecyclerView.LayoutManager createLayoutManager()
  {
    // A "waterfall" list uses a vertical two-column staggered grid; every other style is a single
    // vertical list.
    return "waterfall".equals(this.listStyle) ? new StaggeredGridLayoutManager(2, 1) : new LinearLayoutManager(this.mContext);
  }

  @Override
  protected void hideNotify(int tipType)
  {
    // Type 100 removes the pending auto-hide and hides the notice view only if it is visible.
    // Other types go to the superclass and may then run the pending scroll adjustment. Both paths
    // fade out the tip layout.
    if (tipType == 100)
    {
      this.mHandler.removeCallbacks(this.mHideTipRunnable);
      if ((this.mNotifyView != null) && (this.mNotifyView.getVisibility() == View.VISIBLE))
      {
        super.hideNotify(0);
      }
    }
    else
    {
      super.hideNotify(tipType);
      if (this.pendingScrollAdjust)
      {
        this.pendingScrollAdjust = false;
        adjustScrollAfterRefresh();
      }
    }
    hideRefreshTipLayout();
  }

  private void hideRefreshTipLayout()
  {
    // A layout already GONE is left alone; otherwise it shrinks and fades for 100 ms and is then
    // set to GONE.
    if (this.refreshTipLayout.getVisibility() != View.GONE)
    {
      this.mHandler.removeCallbacks(this.mHideTipRunnable);
      final ValueAnimator scaleAnimator = ObjectAnimator.ofFloat(this.refreshTipLayout, "scaleX", new float[] { 1.0F, 0.3F });
      final ValueAnimator alphaAnimator = ObjectAnimator.ofFloat(this.refreshTipLayout, "alpha", new float[] { 1.0F, 0.0F });
      AnimatorSet animatorSet = new AnimatorSet();
      animatorSet.setDuration(100L);
      animatorSet.playTogether(scaleAnimator, alphaAnimator);
      animatorSet.addListener(new AnimatorListenerAdapter()
      {
        @Override
        public void onAnimationEnd(Animator animator)
        {
          ViewUtils.setVisibility(ArticleFeedFragment.this.refreshTipLayout, View.GONE);
          // restore the layout's scale and alpha for the next show
          animator.removeListener(this);
          animator.setDuration(0L);
          scaleAnimator.reverse();
          alphaAnimator.reverse();
        }
      });
      animatorSet.start();
    }
  }

  @Override
  protected void resetFeedPresenter(int tipType)
  {
    // Type 100 starts a "Click Tip" refresh unless a load runs; other types go to the superclass.
    switch (tipType)
    {
    case 100:
      if ((isViewCreated()) && (!this.mLoading))
      {
        setRefreshType(3);
        startPullRefresh();
        if (this.refreshListener != null)
        {
          this.refreshListener.onResult("onPullRefresh");
        }
      }
      break;
    default:
      super.resetFeedPresenter(tipType);
      break;
    }
  }

  public void refreshList()
  {
    // A refresh that is not a load-more shows the loading hint instead, stops both refreshing
    // indicators and resets the type. A running load-more does not block it: the pull then starts
    // and takes over the load flags.
    if ((this.mLoading) && (!this.mLoadingMore))
    {
      showNotifyTip(com.ss.android.ad.R.string.ss_hint_loading);
      this.mRefreshLayout.setRefreshing(false);
      if ((getActivity() instanceof BottomTabMainActivity))
      {
        ((BottomTabMainActivity)getActivity()).setTabRefreshing(false);
      }
      setRefreshType(0);
    }
    else
    {
      this.mIsPullingToRefresh = true;
      // While pulling, the adapter shows no more-to-load state. A changed account forces the
      // result to replace the list.
      this.mAdapter.setHasMore(false);
      if ((isUserChanged()) && (!this.mItems.isEmpty()))
      {
        this.forceReload = true;
        if (this.mAppConfig.isLoggedIn())
        {
          this.mDataHolder.loadState = 0;
        }
        else
        {
          this.mDataHolder.loadState = 1;
        }
      }
      loadMore();
    }
  }

  public void refreshFromTab(boolean keepPosition)
  {
    refreshWithType(8, keepPosition);
  }

  public void autoRefresh()
  {
    refreshWithType(2, false);
  }

  public void refreshFromBlankPage()
  {
    refreshWithType(11, false);
  }

  public void refreshFromBackKey(boolean keepPosition)
  {
    refreshWithType(10, keepPosition);
  }

  private void refreshWithType(int refreshType, boolean keepPosition)
  {
    // Type 8 "Click Tab", 2 "Auto", 11 "blank_page_guide", 10 "Back Key Pressed". When a refresh
    // already runs, the tab's refreshing state is cleared, except for tab clicks, and the type is
    // reset.
    setRefreshType(refreshType, keepPosition);
    if ((this.mLoading) && (!this.mLoadingMore))
    {
      if (((getActivity() instanceof BottomTabMainActivity)) && (refreshType != 8))
      {
        ((BottomTabMainActivity)getActivity()).setTabRefreshing(false);
      }
      setRefreshType(0);
    }
    else
    {
      startPullRefresh();
      if (this.refreshListener != null)
      {
        this.refreshListener.onResult("onPullRefresh");
      }
    }
  }

  private void startPullRefresh()
  {
    // The list scrolls to the top unless the last-read position is the first visible row, and the
    // refresh indicator is started before the load.
    hideNotify(getNotifyTag());
    if ((this.mAdapter != null) && (this.mAdapter.getLastReadPosition() != RecyclerViewUtils.getFirstVisiblePosition(this.mLayoutManager)))
    {
      this.mRecyclerView.scrollToPosition(0);
    }
    if (!this.mRefreshLayout.isRefreshing())
    {
      this.mRefreshLayout.setRefreshing(true);
    }
    refreshList();
  }

  protected ObservableEvent getDetailSourceEvent()
  {
    // The page event of the host is used as the detail source for detail screens.
    return getPageEvent();
  }

  @Override
  protected void showArticleDetail(int position, final CellRef cell, View view, final boolean viewComments)
  {
    FragmentActivity activity = getActivity();
    if ((activity != null) && (cell != null))
    {
      Article article;
      // For a feed-list cell, the article is taken from the sub-cell at lastPosition.
      if (cell.cellType != CellRef.TYPE_FEED_LIST)
      {
        article = cell.article;
      }
      else
      {
        article = cell.subCells.get(cell.lastPosition).article;
      }
      // Saves the list and the clicked position, at least 0, so the detail screen and the next
      // resume can work on the same cells.
      this.mDataHolder.position = Math.max(0, position);
      this.mDataHolder.pageCount = this.mDataHolder.position;
      this.mDataHolder.articles = this.mItems;
      this.appCore.saveFeedState(this.mDataHolder, 1, this.categoryName, this.configMark);
      if (shouldShowImmersive(cell))
      {
        VideoPlayerController2 controller = VideoPlayerController2.getInstance();
        final boolean continuePlay;
        // Playback continues in the next screen only when the host is MainPageCallbacks and the
        // clicked video is the one already playing past position 0.
        if (((activity instanceof MainPageCallbacks)) && (controller.getArticle() == article) && (controller.getCurrentPosition() > 0L)
            && (article.mVideo.isVideo()))
        {
          ((MainPageCallbacks)activity).setVideoContinue(true);
          continuePlay = true;
        }
        else
        {
          continuePlay = false;
        }
        getDetailSourceEvent().getObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer()
        {
          @Override
          public void onNext(Object value)
          {
            handle((JSONObject)value);
          }

          @Override
          public void onCompleted() {}

          @Override
          public void onError(Throwable throwable) {}

          public void handle(JSONObject source)
          {
            // The immersive screen opens with request code 110, so onActivityResult handles its
            // return.
            ImmersiveVideoActivity.start(ArticleFeedFragment.this, cell, 1, ArticleFeedFragment.this.categoryName, ArticleFeedFragment.this.configMark, continuePlay, source.toString(), 110, viewComments);
          }
        });
      }
      else
      {
        Intent intent;
        // Feed-list cells and live-video cards open the double-list screen when AppCore enables
        // it, and the live-video detail screen otherwise. Embedded videos open the video detail
        // screen; anything else opens the article detail screen.
        if (cell.cellType == CellRef.TYPE_FEED_LIST)
        {
          intent = new Intent(activity, this.appCore.isDoubleListEnabled() ? DoubleListVideoActivity.class : LiveVideoDetailActivity.class);
          intent.putExtra("double_list_from_feed", true);
          intent.putExtra("double_list_from_feed_click_index", cell.lastPosition);
          if (!StringUtils.isEmpty(cell.loadMoreCategory))
          {
            intent.putExtra("loadmore_category", cell.loadMoreCategory);
          }
        }
        else if (isLiveVideoCard(cell))
        {
          intent = new Intent(activity, this.appCore.isDoubleListEnabled() ? DoubleListVideoActivity.class : LiveVideoDetailActivity.class);
        }
        else if (article.isEmbeddedVideo())
        {
          intent = DetailNavigator.getInstance().newVideoDetailIntent(this.mContext);
        }
        else
        {
          intent = DetailNavigator.getInstance().newDetailIntent(this.mContext);
        }
        VideoPlayerController2 controller = VideoPlayerController2.getInstance();
        // For an article that is not an embedded video, the auto-play flag is set unless a video
        // is already playing.
        if ((!article.isEmbeddedVideo()) && (!controller.isPlaying()))
        {
          controller.setAutoPlayFlag(true);
        }
        if (((activity instanceof MainPageCallbacks)) && (controller.getArticle() == article) && (controller.getCurrentPosition() > 0L)
            && (article.mVideo.isVideo()))
        {
          ((MainPageCallbacks)activity).setVideoContinue(true);
          intent.putExtra("video_continue", true);
        }
        intent.putExtra("list_type", 1);
        intent.putExtra("log_extra", cell.logExtra);
        intent.putExtra("category", this.categoryName);
        intent.putExtra("category_parameter", this.categoryParameter);
        intent.putExtra("view_comments", viewComments);
        intent.putExtra("is_jump_comment", viewComments);
        intent.putExtra("channel_comment_position", this.mPositionSection);
        if (viewComments)
        {
          intent.putExtra("section", "comment");
        }
        final Intent detailIntent = intent;
        final Article clickedArticle = article;
        getDetailSourceEvent().getObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer()
        {
          @Override
          public void onNext(Object value)
          {
            handle((JSONObject)value);
          }

          @Override
          public void onCompleted() {}

          @Override
          public void onError(Throwable throwable) {}

          public void handle(JSONObject source)
          {
            detailIntent.putExtra("detail_source", source.toString());
            if (clickedArticle != null)
            {
              EventParams params = new EventParams(ArticleFeedFragment.this.eventParamHelper, CellRef.class);
              params.putString("log_pb", clickedArticle.mLogPb);
              detailIntent.putExtras(params.attachToBundle((Bundle)null));
            }
            // Opened with request code 110 once the detail source arrives, so the result reaches
            // onActivityResult.
            ArticleFeedFragment.this.startActivityForResult(detailIntent, 110);
          }
        });
      }
    }
  }

  public void onCardItemClick(FeedItemCard card, CellRef cell, View view, View clickedView, boolean commentClicked, boolean extraFlag)
  {
    // The clicked view becomes the anchor that the tip must not cover, and its index in mItems is
    // stored.
    super.onCellClick(cell, view, commentClicked);
    setAnchorView(view);
    this.lastClickedPosition = this.mItems.indexOf(cell);
    Article article = cell.article;
    ArticleItemViewHolder itemViewHolder = (card instanceof ArticleItemViewHolder) ? (ArticleItemViewHolder)card : null;
    // Preloading runs only for article cards when the native transcode preload setting is on.
    if ((article != null) && (itemViewHolder != null) && (DisplaySettings.getInstance().isNativeTransCodePreload()))
    {
      itemViewHolder.preload(article, true);
    }
    if (isTipOverlappingAnchor())
    {
      animateRefreshTip(false);
    }
    boolean previewEnabled = DisplaySettings.getInstance().feedItemSetting.get();
    // Preview is enabled only on article cards when the feed item setting is on and lite mode is
    // off.
    if (((card instanceof ArticleItemViewHolder)) && (previewEnabled) && (!BaseApplication.sLiteMode))
    {
      card.attachFragment(this);
      ((ArticleItemViewHolder)card).setPreviewEnabled(true);
    }
  }

  private boolean shouldShowImmersive(CellRef cell)
  {
    // True only for an item cell with a video that is not a GIF, in a channel that is immersive or
    // when immersive video is forced by settings; an empty category name gives false.
    boolean result = false;
    if (!TextUtils.isEmpty(this.categoryName))
    {
      CategoryItem item = this.categoryManager.getItem(this.categoryName, getChannelType());
      boolean immersive = ((item != null) && (item.isImmersiveMode())) || (FeatureSettings.getInstance().isImmersiveVideoForced());
      result = (immersive) && (cell.isItemCell()) && (cell.article.mVideo.isVideo()) && (!cell.article.mVideo.isGifType());
    }
    return result;
  }

  private boolean isLiveVideoCard(CellRef cell)
  {
    // The same test as shouldShowImmersive, but the channel must be in live-video mode, and there
    // is no forced setting.
    boolean result = false;
    if (!TextUtils.isEmpty(this.categoryName))
    {
      CategoryItem item = this.categoryManager.getItem(this.categoryName, getChannelType());
      if (((item != null) ? item.isLiveVideoMode() : false) && (cell.isItemCell()) && (cell.article.mVideo.isVideo()) && (!cell.article.mVideo.isGifType()))
      {
        result = true;
      }
    }
    return result;
  }

  private boolean hasLiveVideoCard()
  {
    // Scans every adapter cell and stops at the first live-video card; with no adapter the answer
    // is false.
    if (this.mAdapter != null)
    {
      int itemCount = this.mAdapter.getItemCount();
      for (int i = 0; i < itemCount; i++)
      {
        Object item = this.mAdapter.getCell(i);
        if (((item instanceof CellRef)) && (isLiveVideoCard((CellRef)item)))
        {
          return true;
        }
      }
    }
    return false;
  }

  private void tryLoadMore()
  {
    // Needs an idle, non-empty list. Online, it loads only when the server has more, the page is
    // active and the last refresh started more than 1 s ago. Offline, it loads only when local
    // cells remain.
    if ((!this.mLoading) && (!this.mItems.isEmpty()))
    {
      this.mFooterHolder.hideAll();
      if ((this.mDataHolder.hasMore) || (this.mDataHolder.hasMoreLocal))
      {
        if (this.mNetworkHelper.isConnected())
        {
          if (this.mDataHolder.hasMore)
          {
            long currentTimeMillis = System.currentTimeMillis();
            if ((isPageActive()) && (currentTimeMillis - this.mRefreshStartTime > 1000L))
            {
              loadMore();
            }
          }
        }
        else if (this.mDataHolder.hasMoreLocal)
        {
          loadMore();
        }
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
  public void getClickPushArticleEvent(PushTimestamps pendingClickPushEvent)
  {
    // The sticky event is removed after it is taken, so it is handled once.
    if (pendingClickPushEvent != null)
    {
      this.pendingClickPushEvent = pendingClickPushEvent;
      EventBus.getDefault().removeStickyEvent(PushTimestamps.class);
    }
  }

  @Override
  public void loadMore()
  {
    // The pending type is read and cleared at once, so an entry point's type applies to one
    // request only; refreshAfterCache is taken the same way.
    int refreshType = getRefreshType();
    this.lastRefreshType = refreshType;
    boolean refreshAfterCache = this.refreshAfterCache;
    this.refreshAfterCache = false;
    setRefreshType(0);
    // A running refresh that is not a load-more blocks the call and shows the loading hint.
    if ((this.mLoading) && (!this.mLoadingMore))
    {
      showNotifyTip(com.ss.android.ad.R.string.ss_hint_loading);
    }
    else
    {
      FragmentActivity activity = getActivity();
      if (activity != null)
      {
        // An empty list is always loaded as a pull from the top.
        if (this.mItems.isEmpty())
        {
          this.mIsPullingToRefresh = true;
        }
        boolean offline = false;
        if (!this.mNetworkHelper.isConnected())
        {
          offline = true;
          this.mFooterHolder.hideAll();
          // Offline pulls stop here with a no-connection notice, except for an empty list that
          // still has local cells. Offline load-more goes on only with local cells. Online
          // load-more stops when the server has no more.
          if (this.mIsPullingToRefresh)
          {
            if ((!this.mItems.isEmpty()) || ((this.mItems.isEmpty()) && (!this.mDataHolder.hasMoreLocal)))
            {
              this.mIsPullingToRefresh = false;
              this.mRefreshLayout.setRefreshing(false);
              if ((getActivity() instanceof BottomTabMainActivity))
              {
                ((BottomTabMainActivity)getActivity()).setTabRefreshing(false);
              }
              NetworkHint.showNoNetwork(this.mContext);
              showNotifyText(getString(com.ss.android.ad.R.string.ss_error_no_connections));
              return;
            }
          }
          else if (!this.mDataHolder.hasMoreLocal)
          {
            return;
          }
        }
        else if ((!this.mIsPullingToRefresh) && (!this.mDataHolder.hasMore))
        {
          return;
        }
        if (this.mIsPullingToRefresh)
        {
          // The refresh indicator is turned on here only after a cache fill and for list types
          // other than 4; a visible tip is cleared for the new pull.
          if ((this.cacheLoaded) && (getListType() != 4) && (!this.mRefreshLayout.isRefreshing()))
          {
            this.mRefreshLayout.setRefreshing(true);
          }
          if ((this.mNotifyView != null) && (this.mNotifyView.getVisibility() == View.VISIBLE) && (getNotifyTag() == 100))
          {
            clearNotifyTip();
          }
        }
        this.mLoading = true;
        // Only type 6 marks the load as load-more, which lets a pull refresh start while it runs.
        this.mLoadingMore = (refreshType == 6);
        // Each request gets a new serial, and onResult ignores answers carrying an older one.
        this.tabPosition++;
        if ((!this.mItems.isEmpty()) && (!this.mIsPullingToRefresh))
        {
          this.mFooterHolder.showLoading();
        }
        else
        {
          this.mFooterHolder.hideAll();
        }
        long bottomTime = 0L;
        long topTime = 0L;
        if (this.mIsPullingToRefresh)
        {
          // The top time is the larger of the stored top time and the first cell's time; for
          // example, 1500 stored and 1600 on the first cell gives 1600. It stays 0 when the stored
          // value is marked invalid, and for a forced reload, whose result replaces the list.
          if ((!this.mItems.isEmpty()) && (!this.mDataHolder.topTimeInvalid) && (!this.forceReload))
          {
            long firstTime = this.mItems.get(0).behotTime;
            topTime = this.mDataHolder.maxCursorValue > firstTime ? this.mDataHolder.maxCursorValue : firstTime;
            Logger.d("ArticleRecentFragment", "query top: " + this.mDataHolder.maxCursorValue + " " + firstTime);
          }
        }
        else
        {
          // Load-more queries below the older of the stored bottom cursor and the last cell's
          // time. For example, stored 900 with last cell 950 gives 900; stored 0 gives 950; a last
          // cell time of 0 gives the stored value.
          long lastTime = this.mItems.get(this.mItems.size() - 1).behotTime;
          bottomTime = (this.mDataHolder.minCursorValue > 0L) && ((this.mDataHolder.minCursorValue < lastTime) || (lastTime <= 0L)) ? this.mDataHolder.minCursorValue : lastTime;
          Logger.d("ArticleRecentFragment", "query bottom: " + this.mDataHolder.minCursorValue + " " + lastTime);
        }
        String refreshSource = null;
        switch (refreshType)
        {
        case 2:
          refreshSource = "auto";
          break;
        case 3:
          refreshSource = "tip";
          break;
        case 4:
          refreshSource = "last_read";
          break;
        default:
          break;
        }
        boolean firstLoad;
        // A first load is an online pull on an empty list that was not filled from cache. It is
        // reported as automatic unless it was marked 9, and a type-9 first load sends no refresh
        // event.
        if ((!offline) && (this.mIsPullingToRefresh) && (this.mItems.isEmpty()) && (!this.cacheLoaded))
        {
          firstLoad = true;
        }
        else
        {
          firstLoad = false;
        }
        String refreshBy = null;
        if (firstLoad)
        {
          if (refreshType != 9)
          {
            refreshType = 2;
            setRefreshType(2);
          }
        }
        else
        {
          refreshBy = "Pull Down";
          setRefreshType(5);
        }
        // Later branches overwrite the "Pull Down" label. Any non-pull is "Load More", and a pull
        // with a known entry type gets that type's label.
        if (!this.mIsPullingToRefresh)
        {
          refreshBy = "Load More";
          setRefreshType(6);
          if (this.refreshListener != null)
          {
            this.refreshListener.onResult("Load More");
          }
        }
        else if (refreshType == 2)
        {
          refreshBy = "Auto";
          setRefreshType(refreshType);
        }
        else if (refreshType == 4)
        {
          refreshBy = "Click Last Read";
          setRefreshType(refreshType);
        }
        else if (refreshType == 1)
        {
          refreshBy = "Click Refresh";
          setRefreshType(refreshType);
        }
        else if (refreshType == 3)
        {
          refreshBy = "Click Tip";
          setRefreshType(refreshType);
        }
        else if (refreshType == 7)
        {
          refreshBy = "Click Category";
          setRefreshType(refreshType);
        }
        else if (refreshType == 8)
        {
          refreshBy = "Click Tab";
          setRefreshType(refreshType);
        }
        else if (refreshType == 10)
        {
          refreshBy = "Back Key Pressed";
          setRefreshType(refreshType);
        }
        else if (refreshType == 11)
        {
          refreshBy = "blank_page_guide";
          setRefreshType(refreshType);
        }
        Logger.d("Refresh", "mIsPullingToRefresh:" + this.mIsPullingToRefresh);
        if (!StringUtils.isEmpty(refreshBy))
        {
          Logger.d("Refresh", "refreshBy:" + refreshBy);
          reportRefreshEvent(refreshBy);
          // Every labelled refresh is reported. Only types other than 2 also post the user action
          // event.
          if (refreshType != 2)
          {
            EventBus.getDefault().post(new UserActionEvent("User Refresh List", "target_bottom_tab"));
          }
        }
        // The first-load flag is sent only while no top cursor is stored.
        boolean useFirstLoad = this.mDataHolder.maxCursorValue > 0L ? false : firstLoad;
        FeedRequest request = new FeedRequest(getListType(), this.tabPosition, this.categoryName, this.configMark, offline, topTime, bottomTime, 20, useFirstLoad, false,
            refreshSource, this.pendingCategory, this.extra, this.categoryParameter, getTabName());
        if ((this.categoryManager != null) && (this.categoryManager.isArticleCategoryMode()))
        {
          request.requestSource = "article_category";
        }
        if (this.pendingClickPushEvent != null)
        {
          request.statsInfo = this.pendingClickPushEvent;
          this.pendingClickPushEvent = null;
        }
        this.scrollHandled = true;
        request.cacheLoaded = this.cacheLoaded;
        request.refreshAfterCache = refreshAfterCache;
        cancelPendingTask();
        // When the request can be answered from cached defaults, onResult runs at once on this
        // thread; otherwise a query thread is started and tracked weakly.
        if (ArticleQueryThread.useCachedDefault(request))
        {
          try
          {
            onResult(true, request);
          }
          catch (StackOverflowError error)
          {
            // retry the result handling from a fresh stack via the handler
            Message message = this.feedHandler.obtainMessage(10);
            message.obj = request;
            message.sendToTarget();
            Crashlytics.logException(error);
          }
        }
        else
        {
          ArticleQueryThread queryThread = new ArticleQueryThread(activity, this.feedHandler, request);
          queryThread.start();
          this.pendingTask = new WeakReference<>(queryThread);
        }
      }
    }
  }

  public void setRefreshAfterCache(boolean refreshAfterCache)
  {
    // Read and cleared by the next loadMore.
    this.refreshAfterCache = refreshAfterCache;
  }

  private void reportRefreshEvent(String refreshBy)
  {
    // Resets the refresh timer. Load-more and other refreshes are reported as different events,
    // and each goes to the reporter, the bus and the v3 reporter. A missing activity or stream
    // event skips the reports.
    this.refreshTiming.fetchTime = System.currentTimeMillis();
    ObservableEvent streamEvent = getStreamEvent();
    Context activity = getActivity();
    try
    {
      if ((streamEvent != null) && (activity != null))
      {
        ArticleEvents.StreamRefreshBase event;
        if ("Load More".equals(refreshBy))
        {
          this.refreshTiming.resultType = "load_more";
          ArticleEvents.StreamLoadmore loadMoreEvent = new ArticleEvents.StreamLoadmore();
          event = loadMoreEvent;
          loadMoreEvent.combineEvent(streamEvent);
          EventReporter.report(activity.getApplicationContext(), event);
          EventBus.getDefault().post(event);
        }
        else
        {
          this.refreshTiming.resultType = "refresh";
          ArticleEvents.StreamRefresh refreshEvent = new ArticleEvents.StreamRefresh();
          event = refreshEvent;
          refreshEvent.combineEvent(streamEvent);
          refreshEvent.mStreamRefreshBy = refreshBy;
          EventReporter.report(activity.getApplicationContext(), event);
          EventBus.getDefault().post(event);
        }
        EventReporter.report(BaseApplication.getInstance(), event.toV3(this.eventParamHelper));
      }
    }
    catch (Exception e) {}
  }

  public ObservableEvent getFeedEvent()
  {
    // Source and view parts are combined only inside MainPageCallbacks or CategoryActivity hosts;
    // any other host gives an empty event.
    CombinableEvent channelEvent = new CombinableEvent();
    if (((getActivity() instanceof MainPageCallbacks)) || ((getActivity() instanceof CategoryActivity)))
    {
      channelEvent.combineEvent(getSourceEvent(), getViewEvent(true));
    }
    return channelEvent;
  }

  public ObservableEvent getSourceEvent()
  {
    ArticleEvents.SourceEvent sourceEvent = new ArticleEvents.SourceEvent();
    FragmentActivity activity = getActivity();
    if ((activity instanceof MainPageCallbacks))
    {
      sourceEvent.combineEvent(((MainPageCallbacks)activity).getSourceParam());
    }
    else if ((activity instanceof CategoryActivity))
    {
      sourceEvent.combineEvent(((CategoryActivity)activity).getSourceParam());
    }
    return sourceEvent;
  }

  public ObservableEvent getViewEvent(boolean asView)
  {
    ArticleEvents.ViewEvent viewEvent = new ArticleEvents.ViewEvent();
    FragmentActivity activity = getActivity();
    if ((activity instanceof MainPageCallbacks))
    {
      viewEvent.combineEvent(((MainPageCallbacks)activity).getStatisticEvent(asView));
    }
    else if ((activity instanceof CategoryActivity))
    {
      viewEvent.combineEvent(((CategoryActivity)activity).getStatisticEvent(asView));
    }
    if (asView)
    {
      ArticleEvents.ViewEvent channelView = new ArticleEvents.ViewEvent();
      channelView.mView = "Channel";
      if (this.currentCategory != null)
      {
        channelView.mViewChannel = this.currentCategory.category;
        channelView.mViewChannelParameter = this.currentCategory.category_parameter;
      }
      viewEvent.combineEvent(channelView);
    }
    else
    {
      ArticleEvents.SourceEvent channelSource = new ArticleEvents.SourceEvent();
      channelSource.mSource = "Channel";
      if (this.currentCategory != null)
      {
        channelSource.mSourceChannel = this.currentCategory.category;
        channelSource.mSourceChannelParameter = this.currentCategory.category_parameter;
      }
      viewEvent.combineEvent(channelSource);
    }
    return viewEvent;
  }

  public ObservableEvent getPageEvent()
  {
    // Only the statistic event of the host, with asView false; other hosts give an empty event.
    CombinableEvent channelEvent = new CombinableEvent();
    FragmentActivity activity = getActivity();
    if ((activity instanceof MainPageCallbacks))
    {
      channelEvent.combineEvent(((MainPageCallbacks)activity).getStatisticEvent(false));
    }
    else if ((activity instanceof CategoryActivity))
    {
      channelEvent.combineEvent(((CategoryActivity)activity).getStatisticEvent(false));
    }
    return channelEvent;
  }

  public ObservableEvent getStreamEvent()
  {
    // Same as getFeedEvent.
    return getFeedEvent();
  }

  public void onGroupCardClick(final CellRef cell, View view)
  {
    // Only group cells are handled. The click is reported with the card id and log extra, and then
    // the schema URL is opened or, when it is empty, more items are loaded into the feed.
    if ((cell != null) && (cell.isGroup()))
    {
      ObservableEvent streamEvent = getStreamEvent();
      if (streamEvent != null)
      {
        ArticleEvents.CardClickMore clickEvent = new ArticleEvents.CardClickMore();
        clickEvent.combineEvent(streamEvent);
        clickEvent.mCardId = String.valueOf(cell.cardId);
        clickEvent.combineJsonObject(cell.logExtra);
        EventReporter.report(this.mContext, clickEvent);
      }
      final String schemaUrl = cell.groupData.schemaUrl;
      if (StringUtils.isEmpty(schemaUrl))
      {
        loadGroupItems(cell);
      }
      else
      {
        getPageEvent().getObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer()
        {
          @Override
          public void onNext(Object value)
          {
            handle((JSONObject)value);
          }

          @Override
          public void onCompleted() {}

          @Override
          public void onError(Throwable throwable) {}

          public void handle(JSONObject source)
          {
            Bundle bundle = new Bundle();
            bundle.putString("detail_source", source.toString());
            // The URL opens through AdsAppActivity, with the detail source placed in the bundle.
            AdsAppActivity.openUrlWithBundle(ArticleFeedFragment.this.mContext, schemaUrl, bundle);
          }
        });
      }
    }
  }

  public ArrayList<CellRef> getCellList()
  {
    // Returns null.
    return null;
  }

  private void loadGroupItems(final CellRef cell)
  {
    Observable.create(new Observable.OnSubscribe()
    {
      @Override
      public void call(Object subscriber)
      {
        emit((Subscriber)subscriber);
      }

      public void emit(Subscriber<? super List<CellRef>> subscriber)
      {
        // Runs on the background scheduler; the result comes back on the main thread.
        subscriber.onNext(ArticleQueryThread.loadMoreCells(ArticleFeedFragment.this.mContext, cell, ArticleFeedFragment.this.categoryName, ArticleFeedFragment.this.configMark, ArticleFeedFragment.this.getChannelType()));
        subscriber.onCompleted();
      }
    }).subscribeOn(RxSchedulers.backgroundScheduler()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber()
    {
      @Override
      public void onNext(Object value)
      {
        handle((List)value);
      }

      @Override
      public void onCompleted() {}

      @Override
      public void onError(Throwable throwable)
      {
        // A failed load marks the group as having no more items and redraws, if the view still
        // exists.
        if (ArticleFeedFragment.this.isViewCreated())
        {
          cell.groupData.hasMore = false;
          ArticleFeedFragment.this.notifyDataChanged();
        }
      }

      public void handle(List<CellRef> cells)
      {
        if (ArticleFeedFragment.this.isViewCreated())
        {
          // New cells are filtered and merged against the list without keeping duplicates, then
          // the whole list is sorted and prepared again. An empty merge marks the group as having
          // no more items.
          List<CellRef> filtered = ArticleFeedFragment.this.appCore.filterCells(cells);
          List<CellRef> merged = ArticleListUtils.mergeLists(ArticleFeedFragment.this.mItems, filtered, false);
          if (!merged.isEmpty())
          {
            ArticleComparator comparator = new ArticleComparator(0);
            ArticleFeedFragment.this.mItems.addAll(merged);
            Collections.sort(ArticleFeedFragment.this.mItems, comparator);
            ArticleFeedFragment.this.onItemsPrepared(ArticleFeedFragment.this.mItems);
            ArticleFeedFragment.this.mAdapter.updateCells(ArticleFeedFragment.this.mItems, false);
          }
          else
          {
            cell.groupData.hasMore = false;
            ArticleFeedFragment.this.notifyDataChanged();
          }
        }
      }
    });
  }

  public FeedRequest getLastResponse()
  {
    return this.lastResponse;
  }

  @Override
  public void onResult(boolean success, FeedRequest lastResponse)
  {
    this.mShowRefreshAnimation = false;
    // Answers are handled only for a created view and the latest serial; for example, after a pull
    // bumps the serial to 8, a late answer for 7 is ignored.
    if ((isViewCreated()) && (lastResponse != null) && (this.tabPosition == lastResponse.groupId))
    {
      this.refreshTiming.cacheTime = System.currentTimeMillis();
      EventBus.getDefault().post(new DataReceiveEvent());
      if ((AppLocalSettingModel.getInstance().firstStreamRequest.get()) && (lastResponse.enabled))
      {
        this.lastResponse = lastResponse;
        AppLocalSettingModel.getInstance().firstStreamRequest.set(Boolean.valueOf(false));
      }
      // The load flags clear here, so a new request can start from inside this method.
      this.mLoadMoreSucceeded = ((!this.mIsPullingToRefresh) && (success));
      this.mLoading = false;
      this.mLoadingMore = false;
      this.mFooterHolder.hideAll();
      if (this.mIsPullingToRefresh)
      {
        stopRefreshAnimation();
        if ((getActivity() instanceof BottomTabMainActivity))
        {
          ((BottomTabMainActivity)getActivity()).setRefreshing(false, true);
        }
      }
      else
      {
        // A finished load-more shows the footer's more-to-load state again.
        this.mAdapter.setHasMore(true);
      }
      if (lastResponse.fromCache)
      {
        this.cacheLoaded = true;
      }
      if (!success)
      {
        // An error notice is shown unless the error code is 19 and the list already has cells; a
        // pull ends without changing the list.
        if ((lastResponse.pageSize != 19) || (this.mItems.isEmpty()))
        {
          showNotifyTip(NetworkServiceHelper.getErrorMessageResId(lastResponse.pageSize));
        }
        if (this.mIsPullingToRefresh)
        {
          this.mIsPullingToRefresh = false;
        }
        if (!TextUtils.isEmpty(lastResponse.refreshReason))
        {
          onRequestFailed(lastResponse.refreshReason);
        }
      }
      else if ((lastResponse.fromCache) && (lastResponse.articleList == null) && (this.mNetworkHelper.isConnected()))
      {
        setRefreshType(2);
        this.mIsPullingToRefresh = true;
        loadMore();
      }
      else
      {
        clearIfForceReload();
        boolean needRefresh;
        // An answer with images and new cells asks for another refresh afterwards, unless the
        // first fill was recent, as checked below.
        if ((lastResponse.hasImages) && (lastResponse.hasNew))
        {
          needRefresh = true;
        }
        else
        {
          needRefresh = false;
        }
        boolean resetList;
        if ((!lastResponse.isTop) && (!needRefresh))
        {
          resetList = false;
        }
        else
        {
          resetList = true;
        }
        boolean wasEmpty = this.mItems.isEmpty();
        // filterCells runs before anything is merged, so the list bookkeeping below counts only
        // the cells that pass its filter.
        List list = this.appCore.filterCells(lastResponse.articleList);
        if ((list != null) && (!list.isEmpty()))
        {
          long refreshTime = lastResponse.loadTime;
          // A response without new cells moves the last-read record forward. The previous refresh
          // time becomes the prior one, now becomes the last, and the cursor becomes the last-read
          // behot time, for non-waterfall channels with a positive cursor or both cursor and time
          // at zero.
          if (!lastResponse.hasNew)
          {
            refreshTime = System.currentTimeMillis();
            if (((lastResponse.cursor > 0L) || ((lastResponse.cursor == 0L) && (lastResponse.time == 0L))) && (this.appCore.getLastReadManager().isNotWaterfall(this.categoryName, getChannelType())))
            {
              if (this.mLastRefreshTime > 0L)
              {
                this.mPrevRefreshTime = this.mLastRefreshTime;
              }
              this.mLastRefreshTime = refreshTime;
              this.mLastReadBehotTime = lastResponse.cursor;
              this.appCore.getLastReadManager().removeLastRead(this.categoryName);
              this.appCore.getLastReadManager().saveLastRead(this.categoryName, this.mPrevRefreshTime, this.mLastRefreshTime, this.mLastReadBehotTime);
            }
          }
          else
          {
            // A response with new cells only fills gaps. The last-read behot time comes from the
            // cell whose id matches the saved key, and the last refresh time from the load time.
            // The record is saved only if either changed.
            boolean recordChanged = false;
            if (this.mLastReadBehotTime <= 0L)
            {
              LastReadDataManager.LastReadEntry record = this.appCore.getLastReadManager().getLastRead(this.categoryName);
              if ((record != null) && (!TextUtils.isEmpty(record.cellKey)))
              {
                Iterator iterator = list.iterator();
                while (iterator.hasNext())
                {
                  CellRef cell = (CellRef)iterator.next();
                  if ((cell != null) && (record.cellKey.equals(cell.cellId)))
                  {
                    this.mLastReadBehotTime = cell.behotTime;
                    recordChanged = true;
                    break;
                  }
                }
              }
            }
            if (this.mLastRefreshTime <= 0L)
            {
              this.mLastRefreshTime = lastResponse.loadTime;
              recordChanged = true;
            }
            if (recordChanged)
            {
              this.appCore.getLastReadManager().saveLastRead(this.categoryName, this.mPrevRefreshTime, this.mLastRefreshTime, this.mLastReadBehotTime);
            }
          }
          // The category's last refresh time feeds isRefreshedRecently and so the automatic
          // refresh checks.
          if (refreshTime > 0L)
          {
            this.appCore.setLastRefreshTime(this.currentCategoryKey, refreshTime, getChannelType());
          }
        }
        else if ((this.mIsPullingToRefresh) && (!lastResponse.hasNew))
        {
          this.appCore.setLastRefreshTime(this.currentCategoryKey, System.currentTimeMillis(), getChannelType());
        }
        if ((this.mIsPullingToRefresh) && (this.refreshTipLayout != null) && (this.refreshTipLayout.getVisibility() == View.VISIBLE))
        {
          hideNotify(getNotifyTag());
        }
        boolean scrollToTop;
        boolean hasMore;
        if (this.mIsPullingToRefresh)
        {
          this.mIsPullingToRefresh = false;
          int newCount = 0;
          // On a first fill, a load time within the automatic refresh interval cancels the extra
          // refresh; for example, a 600 s interval with data loaded 200 s ago needs no refresh.
          if ((wasEmpty) && (!list.isEmpty()) && (lastResponse.loadTime > 0L))
          {
            long currentTimeMillis = System.currentTimeMillis();
            long interval = this.appCore.getAutoRefreshInterval();
            long lastTime = lastResponse.loadTime;
            if (currentTimeMillis - lastTime < 1000L * interval)
            {
              Logger.d("ArticleRecentFragment", "lastTime is " + lastTime + " and interval is " + 1000L * interval);
              needRefresh = false;
            }
          }
          // A top-level answer with no cursor, or a sticky answer that is not top, replaces the
          // list. The unread new cells are counted, never below zero, and the old cells are
          // dropped.
          if ((!this.mItems.isEmpty()) && (!list.isEmpty()) && ((lastResponse.cursor <= 0L) || ((!lastResponse.isTop) && (lastResponse.isSticky))))
          {
            List<CellRef> merged = ArticleListUtils.mergeLists(this.mItems, list, false);
            newCount = merged.size();
            for (CellRef cell : merged)
            {
              newCount = isRead(cell) ? newCount - 1 : newCount;
            }
            if (newCount < 0)
            {
              newCount = 0;
            }
            this.mItems.clear();
          }
          if (this.mItems.isEmpty())
          {
            // An empty list takes its load state from the login state when the list is reset, and
            // from the cached flag otherwise.
            if (resetList ? this.mAppConfig.isLoggedIn() : lastResponse.isCached)
            {
              this.mDataHolder.loadState = 0;
            }
            else
            {
              this.mDataHolder.loadState = 1;
            }
          }
          else
          {
            list = ArticleListUtils.mergeLists(this.mItems, list, false);
            newCount = list.size();
            for (CellRef cell : (List<CellRef>)list)
            {
              newCount = isRead(cell) ? newCount - 1 : newCount;
            }
            if (newCount < 0)
            {
              newCount = 0;
            }
            this.mDataHolder.updateLoadState(lastResponse.isCached);
          }
          int count = countItems(list);
          // The top cursor only grows; for example, stored 1500 and start time 1400 keeps 1500.
          if (this.mDataHolder.maxCursorValue < lastResponse.startTime)
          {
            this.mDataHolder.maxCursorValue = lastResponse.startTime;
          }
          // With no cells, the bottom cursor of an empty list takes the end time. A top answer
          // shows the no-connection notice and ends local paging of an empty list. An empty result
          // returns early and marks the list empty when nothing is left.
          if (count <= 0)
          {
            if ((wasEmpty) && (lastResponse.endTime > 0L))
            {
              this.mDataHolder.minCursorValue = lastResponse.endTime;
            }
            if (lastResponse.isTop)
            {
              showNotifyTip(com.ss.android.ad.R.string.ss_error_no_connections);
              if (wasEmpty)
              {
                this.mDataHolder.hasMoreLocal = false;
              }
            }
            else
            {
              showNotifyText(lastResponse.tipMessage);
            }
            if (list.size() == 0)
            {
              if (this.mItems.size() == 0)
              {
                onEmptyChanged(true);
              }
              return;
            }
          }
          else
          {
            showNotifyText(lastResponse.tipMessage);
            onEmptyChanged(false);
          }
          // New cells come first, then the old ones; the combined list is sorted below and
          // replaces mItems.
          list.addAll(this.mItems);
          this.mItems.clear();
          if (resetList)
          {
            // After a reset the top cursor is trusted only for a finished answer to an empty list.
            // A sticky answer also trusts it. Both cases reopen paging.
            if ((wasEmpty) && (lastResponse.isFinished))
            {
              this.mDataHolder.topTimeInvalid = false;
            }
            else
            {
              this.mDataHolder.topTimeInvalid = true;
            }
            this.mDataHolder.hasMoreLocal = true;
            this.mDataHolder.hasMore = true;
          }
          else if (lastResponse.isSticky)
          {
            this.mDataHolder.topTimeInvalid = false;
            this.mDataHolder.hasMoreLocal = true;
            this.mDataHolder.hasMore = true;
          }
          if (lastResponse.endTime > 0L)
          {
            this.mDataHolder.minCursorValue = lastResponse.endTime;
          }
          scrollToTop = true;
          hasMore = false;
        }
        else
        {
          // Load-more keeps cells already in the list only for top or new answers. Paging
          // continues locally while a top answer brings cells, and from the server while answers
          // are sticky.
          boolean keepAll = (lastResponse.isTop) || (lastResponse.hasNew);
          list = ArticleListUtils.mergeLists(this.mItems, list, keepAll);
          if (lastResponse.isTop)
          {
            if (!list.isEmpty())
            {
              hasMore = true;
            }
            else
            {
              hasMore = false;
            }
            this.mDataHolder.hasMoreLocal = hasMore;
            if (hasMore)
            {
              this.mDataHolder.topTimeInvalid = true;
            }
          }
          else
          {
            hasMore = lastResponse.isSticky;
            this.mDataHolder.hasMore = hasMore;
            this.mDataHolder.updateLoadState(lastResponse.isCached);
          }
          // The bottom cursor only moves down; for example, stored 900 and end time 800 gives 800.
          if ((lastResponse.endTime > 0L) && (this.mDataHolder.minCursorValue > lastResponse.endTime))
          {
            this.mDataHolder.minCursorValue = lastResponse.endTime;
          }
          if (this.mDataHolder.hasMoreLocal)
          {
            this.mFooterHolder.showNoConnection();
          }
          scrollToTop = false;
        }
        if (!list.isEmpty())
        {
          // Sorted with comparator 0 before the cells go in; the list is then drawn from the top
          // and saved to AppCore.
          Collections.sort(list, new ArticleComparator(0));
          this.mItems.addAll(list);
          if ((!lastResponse.fromCache) && (lastResponse.time <= 0L) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT))
          {
            this.mShowRefreshAnimation = true;
          }
          else
          {
            this.mShowRefreshAnimation = false;
          }
          refreshFromTop();
          saveListData();
          this.refreshTiming.totalTime = System.currentTimeMillis();
        }
        else
        {
          this.mShowRefreshAnimation = false;
          this.mAdapter.setHasMore(hasMore);
        }
        // Called only on this success path, with the response's refresh reason as the failure
        // type.
        reportRefreshResult(success, lastResponse.refreshReason);
        if (scrollToTop)
        {
          if ((this.mAdapter == null) || (this.mRefreshLayout == null))
          {
            return;
          }
          int lastReadPosition = this.mAdapter.getLastReadPosition();
          // After a first fill marked 9, the list jumps below the last-read cell. Otherwise it
          // goes to the top, or to the last-read cell shifted up by the header height when the
          // superclass flag is set, which arms pendingScrollAdjust.
          if ((lastReadPosition > 0) && (this.lastRefreshType == 9) && (FeedScrollState.getInstance(getContext()).shouldRestorePosition()))
          {
            RecyclerViewUtils.scrollToOffset(this.mLayoutManager, lastReadPosition + 1, 0);
            lastReadPosition++;
            Logger.d("ArticleRecentFragment", "refreshList scrollToPositionWithOffset-1-1 pos " + lastReadPosition + " offset 0 -- " + getCurrentCategory().category);
          }
          else
          {
            int position = 0;
            int offset = 0;
            this.pendingScrollAdjust = false;
            if ((lastReadPosition > 0) && (this.lastRefreshType != 9) && (this.mFlag))
            {
              offset = -this.headMoveHeight;
              this.pendingScrollAdjust = true;
              position = lastReadPosition;
            }
            RecyclerViewUtils.scrollToOffset(this.mLayoutManager, position, offset);
            Logger.d("ArticleRecentFragment", "refreshList scrollToPositionWithOffset-1-2 pos " + position + " offset " + offset + " -- "
                + getCurrentCategory().category);
            // A plain jump to the top with a last-read position marks the restore as done.
            if ((lastReadPosition >= 0) && (position == 0) && (offset == 0))
            {
              FeedScrollState.getInstance(getContext()).markRestored();
            }
          }
        }
        // A cached answer that asked for a follow-up, or one that needs a refresh, chains an
        // automatic pull; otherwise a non-empty list stores its top cursor and refreshes the tip.
        if ((((lastResponse.fromCache) && (lastResponse.refreshAfterCache)) || (needRefresh)) && (this.mNetworkHelper.isConnected()))
        {
          setRefreshType(2);
          this.mIsPullingToRefresh = true;
          loadMore();
        }
        else if (!this.mItems.isEmpty())
        {
          long topTime = this.mDataHolder.maxCursorValue;
          this.appCore.setLastTopTime(this.currentCategoryKey, topTime, getChannelType());
          RefreshTipInfo tipInfo = scrollToTop ? this.appCore.getRefreshTipInfo(this.currentCategoryKey, false, false, getTabName()) : null;
          if (tipInfo != null)
          {
            // A refresh brings what the last check counted: the tab's count waits for the next check.
            tipInfo.tipText = null;
          }
          if (isCurrentPage())
          {
            postTipEvent(true);
            scheduleTipCheck(false);
          }
        }
        // An open dislike dialog is closed once the list has changed.
        if (this.mDislikeManager != null)
        {
          SplashUpDislikeDialog dialog = this.mDislikeManager.getDialog();
          if ((dialog != null) && (dialog.isShowing()) && (isViewCreated()))
          {
            dialog.dismiss();
          }
        }
      }
    }
  }

  private void clearIfForceReload()
  {
    // One-shot: the flag clears as the list and data holder are emptied.
    if (this.forceReload)
    {
      this.forceReload = false;
      if (this.mItems != null)
      {
        this.mItems.clear();
      }
      if (this.mDataHolder != null)
      {
        this.mDataHolder.reset();
      }
    }
  }

  private boolean isRead(CellRef cell)
  {
    // Read means a positive read timestamp, or shown before unless the cell is a repost.
    return ((cell.article != null) && (cell.article.mReadTimestamp > 0L)) || ((cell.hasBeenShown()) && (!cell.isRepost()));
  }

  @Override
  protected void onActivityReady()
  {
    // Headers are added once the activity is ready; onStop clears the flags so they are added
    // again.
    addHeaders();
  }

  public void addHeaders()
  {
    // The notice view moves out of any previous parent into a new header with id 101. The search
    // header with id 102 is added once per start, and its click is debounced for 350 ms.
    if (this.mAdapter != null)
    {
      if (!this.headerAdded)
      {
        ViewGroup header = (ViewGroup)LayoutInflater.from(this.mContext).inflate(com.ss.android.article.pagenewark.R.layout.list_header, null, false);
        View headerView = this.mNotifyAnimator.getNotifyView();
        if (headerView.getParent() != null)
        {
          ((ViewGroup)headerView.getParent()).removeView(headerView);
        }
        header.addView(headerView);
        this.mAdapter.addHeaderView(header, Integer.valueOf(101), Boolean.valueOf(false));
        this.headerAdded = true;
      }
      if ((this.showAdEntry) && (!this.adEntryAdded) && (this.adEntryView == null))
      {
        this.adEntryAdded = true;
        this.adEntryView = new SearchTipView(getContext());
        this.adEntryView.setOnClickListener(new DebouncedClickListener(350L)
        {
          @Override
          public void onSingleClick(View view)
          {
            ArticleFeedFragment.this.searchClickListener.onClick(view);
          }
        });
        this.mAdapter.addHeaderView(this.adEntryView, Integer.valueOf(102), Boolean.valueOf(false));
      }
    }
  }

  // drops a group cell together with the repost cell right before it
  private void removeGroupPairs(List<CellRef> cells)
  {
    if ((cells != null) && (!cells.isEmpty()))
    {
      List pairs = new ArrayList<>();
      int i = 0;
      CellRef previous = null;
      // previous holds a cell only if it was a repost, because every other cell is nulled first.
      // Matching compares cell ids, so any other cell with the same id is removed too.
      while (i < cells.size())
      {
        CellRef cell = cells.get(i);
        if (!cell.isRepost())
        {
          if ((cell.isGroup()) && (previous != null))
          {
            pairs.add(cell);
            pairs.add(previous);
            cell = null;
          }
          else
          {
            cell = null;
          }
        }
        i++;
        previous = cell;
      }
      if (!pairs.isEmpty())
      {
        Iterator<CellRef> iterator = cells.iterator();
        while (iterator.hasNext())
        {
          CellRef cell = iterator.next();
          for (int j = 0; j < pairs.size(); j++)
          {
            if (cell.cellId.equals(((CellRef)pairs.get(j)).cellId))
            {
              iterator.remove();
              break;
            }
          }
        }
      }
    }
  }

  // inserts the "last read" or "older than a day" divider cells and marks their neighbours
  @Override
  protected void onItemsPrepared(List<CellRef> cells)
  {
    int dividerBelowIndex = -1;
    // Runs only for non-waterfall channels. Old divider cells of type -1 are removed and the
    // hidden and divider flags reset before new dividers go in.
    if ((this.appCore.getLastReadManager().isNotWaterfall(this.categoryName, getChannelType())) && (cells != null))
    {
      removeGroupPairs(cells);
      if (cells.size() > 0)
      {
        Iterator<CellRef> iterator = cells.iterator();
        while (iterator.hasNext())
        {
          CellRef cell = iterator.next();
          cell.hidden = false;
          cell.dividerAbove = false;
          if (cell.cellType == -1)
          {
            iterator.remove();
          }
        }
      }
      if (cells.size() > 0)
      {
        CellRef first = cells.get(0);
        // A leading repost cell gets a divider above it.
        if (first.cellType == CellRef.TYPE_REPOST)
        {
          first.dividerAbove = true;
        }
      }
      if (this.appCore.getLastReadManager().isNotWaterfall(this.categoryName, getChannelType()))
      {
        LastReadDataManager.LastReadEntry record = this.appCore.getLastReadManager().getLastRead(this.categoryName);
        long currentTimeMillis = System.currentTimeMillis();
        int index = 0;
        int dividerAboveIndex;
        while (true)
        {
          // The last cell is never examined. A cell counts as recent when its behot time in
          // seconds is within 24 hours of now.
          if (index >= cells.size() - 1)
          {
            dividerAboveIndex = -1;
            break;
          }
          CellRef cell = cells.get(index);
          if (currentTimeMillis - cell.behotTime * 1000L <= 86400000L)
          {
            CellRef next = null;
            if (index + 1 < cells.size())
            {
              next = cells.get(index + 1);
            }
            // A last-read divider goes after the cell when the saved behot time lies between it
            // and the next cell, at index 5 or later. For example, times 60 at index 5 and 50 at
            // index 6 with a record at 55 give a divider at 6; cell 5 is hidden and the cell after
            // the divider is marked.
            if ((record != null) && (record.time > 0L) && (record.behotTime <= cell.behotTime) && ((next == null) || (record.behotTime >= next.behotTime)))
            {
              if (index >= 5)
              {
                CellRef divider = new CellRef(-1);
                divider.behotTime = cell.behotTime;
                divider.dividerExpired = false;
                divider.dividerTime = record.time;
                cells.add(index + 1, divider);
                dividerAboveIndex = index + 2;
                dividerBelowIndex = index;
                break;
              }
            }
            else
            {
              // A repost or an unmarked group hides the cell before it.
              if ((cell.isRepost()) && (index > 0))
              {
                cells.get(index - 1).hidden = true;
              }
              if ((cell.isGroup()) && (index > 0) && (!cell.groupData.hideTopDivider))
              {
                cells.get(index - 1).hidden = true;
              }
            }
            index++;
            continue;
          }
          // The first cell older than 24 hours gets an expired divider before it, unless it is
          // among the first five cells.
          if (index < 5)
          {
            dividerAboveIndex = -1;
          }
          else
          {
            CellRef divider = new CellRef(-1);
            divider.behotTime = cell.behotTime;
            divider.dividerExpired = true;
            divider.dividerTime = -1L;
            cells.add(index, divider);
            dividerBelowIndex = index - 1;
            dividerAboveIndex = index + 1;
          }
          break;
        }
        if (dividerBelowIndex >= 0)
        {
          cells.get(dividerBelowIndex).hidden = true;
        }
        if ((dividerAboveIndex >= 0) && (dividerAboveIndex < cells.size()))
        {
          cells.get(dividerAboveIndex).dividerAbove = true;
        }
        return;
      }
    }
  }

  private boolean needMoreFpsSamples()
  {
    // Caps the samples at 40 for each scroll burst.
    return this.scrollEventCount < 40;
  }

  private void startFpsMonitor()
  {
    // Called on every scroll delta, but it starts the monitor only after the 6 second gap. The
    // monitor is created once and reused.
    if (System.currentTimeMillis() - this.lastAdRequestTime >= refreshIntervalMillis)
    {
      this.fpsMonitorStarted = true;
      if (this.fpsMonitor == null)
      {
        this.fpsMonitor = new FpsMonitor(getActivity(), "feed");
      }
      this.fpsMonitor.setListener(this);
      try
      {
        this.fpsMonitor.start();
      }
      catch (Exception e)
      {
        Crashlytics.logException(e);
      }
    }
  }

  @Override
  public void onScrollStateChangedExternal(RecyclerView recyclerView, int newState)
  {
    super.onScrollStateChangedExternal(recyclerView, newState);
    Logger.d("ArticleRecentFragment", "onScrollStateChangedImpl newState:" + newState);
    // Every state change restarts the tip distance count; only idle leaves userScrolled unchanged.
    this.scrollDistance = 0;
    if (newState != 0)
    {
      this.userScrolled = true;
    }
    if (this.mAdapter != null)
    {
      // States 1 dragging and 2 settling clear the video auto-play flag; the adapter sees the
      // scroll state only while dragging.
      this.mAdapter.setScrollState(newState == 1);
    }
    if ((newState == 1) || (newState == 2))
    {
      VideoPlayerController2 controller = VideoPlayerController2.getInstance();
      if ((controller.hasCurrent()) && (controller.isAutoPlay()))
      {
        Logger.d("ArticleRecentFragment", "clear Prevent Release flag for video");
        controller.setAutoPlayFlag(false);
      }
    }
    if (newState == 0)
    {
      // Idle ends the FPS run, stamps the time for the 6 second gap and hides a tip that covers
      // the anchor while no video plays.
      this.scrollEventCount = 0;
      if (this.fpsMonitorStarted)
      {
        this.fpsMonitorStarted = false;
        this.lastAdRequestTime = System.currentTimeMillis();
      }
      if ((this.mRecyclerView != null) && (this.mAdapter != null) && (isViewCreated()))
      {
        VideoPlayerController2 controller = VideoPlayerController2.getInstance();
        if ((isTipOverlappingAnchor()) && (!controller.isPlaying()))
        {
          animateRefreshTip(false);
        }
      }
    }
  }

  @Override
  public void onScrolledExternal(RecyclerView recyclerView, int dx, int dy)
  {
    super.onScrolledExternal(recyclerView, dx, dy);
    Logger.d("ArticleRecentFragment",
        "onScrolledImpl dx:" + dx + " dy:" + dy + "    scrollDistance = " + this.scrollDistance + "    showRefreshTipDistance = "
        + this.refreshTipThreshold);
    // In tip mode 1, a downward step of more than 15 px hides the tip. Scrolling back up past the
    // threshold shows it, unless it would cover the anchor while no video plays.
    this.scrollDistance += dy;
    if ((this.userScrolled) && (this.appCore.getRefreshTipMode() == 1))
    {
      if (dy > 15)
      {
        animateRefreshTip(false);
      }
      else if (this.scrollDistance < -this.refreshTipThreshold)
      {
        VideoPlayerController2 controller = VideoPlayerController2.getInstance();
        if ((isTipOverlappingAnchor()) && (!controller.isPlaying()))
        {
          animateRefreshTip(false);
        }
        else
        {
          animateRefreshTip(true);
        }
      }
    }
    startFpsMonitor();
    // Load-more starts when the end is within five rows; for example, 30 items with row 20 first
    // and 6 visible gives 30 <= 31.
    int itemCount = this.mLayoutManager.getItemCount();
    int firstVisible = RecyclerViewUtils.getFirstVisiblePosition(this.mLayoutManager);
    int visibleCount = RecyclerViewUtils.getLastVisiblePosition(this.mLayoutManager) - firstVisible + 1;
    // load more when the list end is within five items
    if ((itemCount > 1) && (itemCount <= firstVisible + visibleCount + 5) && (!this.mLoading))
    {
      setRefreshType(6);
      tryLoadMore();
    }
  }

  private void animateRefreshTip(final boolean show)
  {
    if (getContext() != null)
    {
      // Slides only between VISIBLE and INVISIBLE: GONE stays, showing needs a hidden tip, hiding
      // needs a shown one, and empty text is left alone.
      int visibility = this.refreshTipLayout.getVisibility();
      TextView tipView = (TextView)this.refreshTipLayout.findViewById(com.ss.android.article.pagenewark.R.id.refresh_tip_view);
      if ((!this.refreshTipAnimating) && (visibility != View.GONE) && ((!show) || (visibility != View.VISIBLE)) && ((show) || (visibility != View.INVISIBLE))
          && (!StringUtils.isEmpty(tipView.getText().toString())))
      {
        // The tip slides 80 dp over 300 ms, decelerating in and accelerating out.
        int distance = (int)ViewUtils.dp2px(getContext(), 80.0F);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator translationAnimator;
        ObjectAnimator alphaAnimator;
        if (show)
        {
          translationAnimator = ObjectAnimator.ofFloat(this.refreshTipLayout, "translationY", new float[] { -distance, 0.0F });
          alphaAnimator = ObjectAnimator.ofFloat(this.refreshTipLayout, "alpha", new float[] { 0.0F, 1.0F });
          animatorSet.setInterpolator(new DecelerateInterpolator());
        }
        else
        {
          translationAnimator = ObjectAnimator.ofFloat(this.refreshTipLayout, "translationY", new float[] { 0.0F, -distance });
          alphaAnimator = ObjectAnimator.ofFloat(this.refreshTipLayout, "alpha", new float[] { 1.0F, 0.0F });
          animatorSet.setInterpolator(new AccelerateInterpolator());
        }
        animatorSet.setDuration(300L);
        animatorSet.playTogether(translationAnimator, alphaAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter()
        {
          @Override
          public void onAnimationStart(Animator animator)
          {
            ArticleFeedFragment.this.refreshTipAnimating = true;
            if (show)
            {
              ViewUtils.setVisibility(ArticleFeedFragment.this.refreshTipLayout, View.VISIBLE);
            }
          }

          @Override
          public void onAnimationEnd(Animator animator)
          {
            if (!show)
            {
              ViewUtils.setVisibility(ArticleFeedFragment.this.refreshTipLayout, View.INVISIBLE);
            }
            ArticleFeedFragment.this.refreshTipAnimating = false;
          }
        });
        animatorSet.start();
      }
    }
  }

  @Override
  public void onStop()
  {
    super.onStop();
    // Header flags and the search view are cleared so onActivityReady adds the headers again.
    this.headerAdded = false;
    this.adEntryAdded = false;
    this.adEntryView = null;
    if (this.refreshListener != null)
    {
      this.refreshListener.onResult("onStop");
    }
  }

  public void onVisibilityChanged(boolean hidden)
  {
    // Hiding pauses the adapter, stops tip checks and sets the video auto-play flag; showing
    // resumes them and reports the visible rows again.
    if (hidden)
    {
      if (this.mAdapter != null)
      {
        this.mAdapter.onPause();
      }
      cancelTipCheck();
      VideoPlayerController2.getInstance().setAutoPlayFlag(true);
    }
    else
    {
      if (this.mAdapter != null)
      {
        this.mAdapter.onResume();
      }
      scheduleTipCheck(false);
      resetVisibleState();
      reportVisibleItems();
    }
  }

  public void onCommentDialogClosed(PlayRecord event)
  {
    // The comment dialog is removed first; the feed item with the same group id gets its video
    // back and the player is bound to its article again.
    getChildFragmentManager().beginTransaction().remove(this.immersiveCommentFragment).commit();
    VideoPlayerView playerView = VideoPlayerController2.getInstance().getPlayerView();
    int index = -1;
    if ((event.article != null) && (event.article.mGroupId > 0L) && (this.mItems != null) && (playerView != null))
    {
      for (int i = 0; i < this.mItems.size(); i++)
      {
        CellRef cell = this.mItems.get(i);
        if ((cell.article != null) && (cell.article.mGroupId == event.article.mGroupId))
        {
          index = i;
          break;
        }
      }
    }
    if (index >= 0)
    {
      int headerCount = this.mAdapter.getHeaderCount();
      // Adapter positions count the headers, so the cell index is shifted by the header count.
      RecyclerView.ViewHolder holder = this.mRecyclerView.findViewHolderForLayoutPosition(headerCount + index);
      if ((holder instanceof FeedItemCard.FeedItemViewHolder))
      {
        ((ArticleItemViewHolder)((FeedItemCard.FeedItemViewHolder)holder).getOwner()).restoreVideo();
      }
      playerView.bindArticle(this.mItems.get(index).article);
    }
    // Fullscreen playback resumes and the status bar leaves fullscreen.
    if (VideoPlayerController2.getInstance().isFullscreen())
    {
      VideoPlayerController2.getInstance().resume();
      StatusBarUtils.setFullscreen(getActivity(), false);
    }
  }

  public void onShowComment(final PlayEventInfo event)
  {
    // A fullscreen video pauses while comments are open; the keyboard opens when the article has
    // no comments.
    if (VideoPlayerController2.getInstance().isFullscreen())
    {
      VideoPlayerController2.getInstance().pause();
    }
    Article article = event.article;
    final Intent intent = new Intent(this.mContext, CommentActivity.class);
    intent.putExtra("list_type", 6);
    intent.putExtra("view_comments", true);
    intent.putExtra("is_jump_comment", true);
    intent.putExtra("show_keyboard", article.mCommentCount <= 0);
    List<CellRef> cells = new ArrayList<>();
    int position = -1;
    // The cells are copied and the clicked article is found by identity; a null cell at that
    // position stops the method.
    for (int i = 0; i < this.mItems.size(); i++)
    {
      CellRef cell = this.mItems.get(i);
      cells.add(cell);
      position = cell.article == article ? i : position;
    }
    if (position != -1)
    {
      CellRef cell = cells.get(position);
      if (cell == null)
      {
        return;
      }
      intent.putExtra("log_extra", cell.logExtra);
    }
    // A non-empty list is handed over as feed state 6 under "immersive_list"; otherwise the single
    // article is sent by its ids.
    if (!cells.isEmpty())
    {
      FeedState feedState = new FeedState();
      feedState.position = position;
      feedState.pageCount = position;
      feedState.articles = cells;
      AppCore.getInstance().putFeedState(feedState, 6, "immersive_list");
    }
    else
    {
      intent.putExtra("view_single_id", true);
      intent.putExtra("group_id", article.mGroupId);
      intent.putExtra("item_id", article.mItemId);
      intent.putExtra("aggr_type", article.mAggrType);
    }
    getPageEvent().getObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber()
    {
      @Override
      public void onNext(Object value)
      {
        handle((JSONObject)value);
      }

      @Override
      public void onCompleted() {}

      @Override
      public void onError(Throwable throwable) {}

      public void handle(JSONObject source)
      {
        intent.putExtra("detail_source", source.toString());
        intent.putExtra("detail_view", event.category);
        // The dialog opens only after the page event resolves, with the stat event's extras added
        // when there is one.
        ArticleFeedFragment.this.immersiveCommentFragment = CommentDialogFragment.newInstance(intent);
        if (event.statEvent != null)
        {
          ArticleFeedFragment.this.immersiveCommentFragment.setArguments(event.statEvent.attachToBundle(intent.getExtras()));
        }
        else
        {
          ArticleFeedFragment.this.immersiveCommentFragment.setArguments(intent.getExtras());
        }
        ArticleFeedFragment.this.immersiveCommentFragment.show(ArticleFeedFragment.this.getChildFragmentManager().beginTransaction(), ArticleFeedFragment.this.getClass().getSimpleName());
      }
    });
  }

  public void onCommentFailed(StatEvent event)
  {
    // Only while a comment dialog exists: a no-connection toast, removal, and the status bar
    // restored after 300 ms.
    if (this.immersiveCommentFragment != null)
    {
      ToastUtils.show(com.ss.android.ad.R.string.ss_error_no_connections, Toast.LENGTH_SHORT);
      getChildFragmentManager().beginTransaction().remove(this.immersiveCommentFragment).commit();
      this.mRecyclerView.postDelayed(new Runnable()
      {
        @Override
        public void run()
        {
          StatusBarUtils.setFullscreen(ArticleFeedFragment.this.getActivity(), false);
        }
      }, 300L);
    }
  }

  public void onPlayStateEvent(ShareDialogEvent event)
  {
    // Only fullscreen playback reacts: the flag pauses it, otherwise it resumes unless the user
    // paused it.
    if (VideoPlayerController2.getInstance().isFullscreen())
    {
      StatusBarUtils.setFullscreen(getActivity(), false);
      if (event.flag)
      {
        VideoPlayerController2.getInstance().pause();
      }
      else if (!VideoPlayerController2.getInstance().isPausedByUser())
      {
        VideoPlayerController2.getInstance().resume();
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void updateList(UpdateListEvent event)
  {
    // Only for this channel's category: the adapter and list are emptied before a new refresh.
    if ((event != null) && (!StringUtils.isEmpty(event.category)) && (isViewCreated()) && (this.categoryName.equals(event.category)))
    {
      this.mAdapter.updateCells(new ArrayList(), false);
      this.mItems.clear();
      Logger.d("ArticleRecentFragment", "updateList, categoryParameter-->" + this.categoryParameter);
      refreshList();
    }
  }

  private int countItems(List<CellRef> cells)
  {
    // Every cell counts.
    return cells.size();
  }

  @Override
  protected int getListType()
  {
    // List type 1 is used for saving and reading the feed state.
    return 1;
  }

  public void setChannelProvider(FeedItemInfo channelProvider)
  {
    this.channelProvider = channelProvider;
  }

  public void setCategoryItem(CategoryItem currentCategory)
  {
    // A null item is ignored; otherwise the adapter and the event parameters get the new category.
    if (currentCategory != null)
    {
      this.currentCategory = currentCategory;
      if (this.mAdapter != null)
      {
        this.mAdapter.setCategory(currentCategory);
      }
      if (this.eventParamHelper != null)
      {
        this.eventParamHelper.putString("category_name", this.currentCategory.category);
      }
    }
  }

  private void adjustScrollAfterRefresh()
  {
    if ((this.mRecyclerView != null) && (this.mAdapter != null))
    {
      int position;
      // The target is the cell below the last-read cell when the last refresh added cells,
      // otherwise the top.
      if ((this.mAdapter.getLastReadPosition() > 0) && (this.mAdapter.getRefreshCount() > 0))
      {
        position = this.mAdapter.getLastReadPosition() + 1;
      }
      else
      {
        position = 0;
      }
      if ((this.mLayoutManager instanceof LinearLayoutManager))
      {
        LinearLayoutManager layoutManager = (LinearLayoutManager)this.mLayoutManager;
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        if (position <= layoutManager.findLastVisibleItemPosition())
        {
          View child = this.mRecyclerView.getChildAt(position - firstVisible);
          int itemViewType = this.mAdapter.getItemViewType(this.mAdapter.getHeaderCount());
          if (child != null)
          {
            int top = child.getTop();
            // The target's top becomes the scroll distance over 200 ms. It is one pixel less when
            // positive and the first cell after the headers is not view type 3, 6 or 7.
            int offset = (top > 0) && (itemViewType != 3) && (itemViewType != 6) && (itemViewType != 7) ? top - 1 : top;
            this.mRecyclerView.animateScrollBy(offset, 200);
          }
        }
      }
    }
  }

  private String getTabName()
  {
    // "General" without a provider.
    return this.channelProvider != null ? this.channelProvider.getTitle() : "General";
  }

  private int getChannelType()
  {
    return this.channelProvider != null ? this.channelProvider.getViewType() : 0;
  }

  public void setMainPageHost(FeedItemListener mainPageHost)
  {
    this.mainPageHost = mainPageHost;
  }

  protected void onRequestFailed(String failureType) {}

  public void setRefreshListener(StringCallback refreshListener)
  {
    this.refreshListener = refreshListener;
  }

  @Override
  public void onCategoriesRefreshed()
  {
    CategoryItem item = this.categoryManager.getItem(this.categoryName, getChannelType());
    // A changed, non-empty category parameter reloads the list through updateList.
    if ((item != null) && (!TextUtils.isEmpty(item.category_parameter))
        && (!TextUtils.equals(this.categoryParameter, item.category_parameter)))
    {
      this.categoryParameter = item.category_parameter;
      Logger.d("ArticleRecentFragment",
          "onCategoryListRefreshed, parameter CHANGED, category-->" + this.categoryName + ", parameter-->" + this.categoryParameter);
      updateList(new UpdateListEvent(this.categoryName));
    }
  }

  @Override
  public void onLoadFinished() {}

  @Override
  public void onCategoryItemChanged(CategoryItem item) {}

  public void setAnchorView(View view)
  {
    // A null view keeps the old anchor.
    if (view != null)
    {
      if (this.anchorView != null)
      {
        this.anchorView.clear();
      }
      this.anchorView = new WeakReference<>(view);
    }
  }

  public Rect getAnchorRect()
  {
    Rect rect;
    if ((this.anchorView != null) && (this.anchorView.get() != null))
    {
      // The shared tmpRect is filled and returned, so callers must read it before the next call.
      this.anchorView.get().getGlobalVisibleRect(this.tmpRect);
      rect = this.tmpRect;
    }
    else
    {
      rect = null;
    }
    return rect;
  }

  public void releaseAnchorView()
  {
    // Clears the link and zeroes the shared rectangle.
    if (this.anchorView != null)
    {
      this.anchorView.clear();
    }
    if (this.tmpRect != null)
    {
      this.tmpRect.left = 0;
      this.tmpRect.top = 0;
      this.tmpRect.right = 0;
      this.tmpRect.bottom = 0;
    }
    this.anchorView = null;
  }

  private void cacheTipRect()
  {
    // Captured once; later tips reuse the same rectangle.
    if ((!this.visibleRectCached) && (this.refreshTipLayout != null))
    {
      this.refreshTipLayout.getGlobalVisibleRect(this.visibleRect);
      this.visibleRectCached = true;
    }
  }

  private void reportFps(double fps)
  {
    StatEventLabels.FeedFpsEvent fpsEvent = new StatEventLabels.FeedFpsEvent();
    // Values are capped at 60 and truncated for the event; for example, 72.5 reports 60 and 58.9
    // reports 58.
    if (fps > 60.0)
    {
      fps = 60.0;
    }
    fpsEvent.mFpsValue = Double.valueOf(fps).intValue();
    this.fpsSum += fps;
    this.fpsCount++;
    Logger.d("fps_trace", "fps: " + fps + " averageFPS: " + this.fpsSum / this.fpsCount);
    EventReporter.report(getContext(), fpsEvent);
  }

  @Override
  public void onFrameRate(double fps)
  {
    // Samples beyond 40 in one scroll burst are dropped.
    if (needMoreFpsSamples())
    {
      this.scrollEventCount++;
      reportFps(fps);
    }
  }
}
