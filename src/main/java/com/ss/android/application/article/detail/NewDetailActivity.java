/*
 * Shows the detail page of one article, choosing a fragment that fits the article's kind and
 * putting it in the frame between a title bar and a bottom toolbar. setupWindow calls parseIntent,
 * which fills the ids, the detail type and perhaps the article, and only then registers with
 * EventBus. initViews reads those fields, so it relies on setupWindow having run first.
 * loadContent asks DetailLoader for cached detail, the load callbacks may go on to the network,
 * and doOnDetailLoaded then shows the deleted view, the retry view or the fragment through
 * loadFragment. Bar clicks and page callbacks are passed on to the current detailFragment.
 * onDestroy cancels the loader and unregisters from EventBus.
 */
package com.ss.android.application.article.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ss.android.application.app.config.DisplaySettings;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.debug.DebugLog;
import com.ss.android.application.app.event.ArticleEvents.ArticleAggrEvent;
import com.ss.android.application.app.event.ArticleEvents.ArticleDetailRetryShow;
import com.ss.android.application.app.event.ArticleEvents.VideoOverEventEmpty;
import com.ss.android.application.app.event.ArticleEvents.VideoPlayEventEmpty;
import com.ss.android.application.app.event2.BooleanHolder;
import com.ss.android.application.app.event2.PushCandidate;
import com.ss.android.application.app.event2.PushTimestamps;
import com.ss.android.application.app.bus.ShareDialogEvent;
import com.ss.android.application.app.mainpage.ContainerProvider;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.ArticleListUtils;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.article.SpipeItem;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.detail.fragment.DetailViewPagerFragment;
import com.ss.android.application.article.detail.newdetail.ArticleDetailFragment;
import com.ss.android.application.article.detail.newdetail.DetailRootView;
import com.ss.android.application.article.detail.newdetail.DraggableGalleryContainer;
import com.ss.android.application.article.detail.newdetail.adapter.GalleryDetailFragment;
import com.ss.android.application.article.detail.newdetail.adapter.GalleryDetailFragment2;
import com.ss.android.application.article.detail.newdetail.GifDetailFragment;
import com.ss.android.application.article.detail.newdetail.StaticImageDetailFragment;
import com.ss.android.application.article.detail.newdetail.VideoDetailFragment;
import com.ss.android.application.article.detail.newdetail.commentdetail.CommentDetailFragment;
import com.ss.android.application.article.detail.newdetail.commentdetail.CommentDetailPanel;
import com.ss.android.application.article.feed.FeedState;
import com.ss.android.application.article.fullimage.FullImageFragment;
import com.ss.android.application.article.video.VideoPlayerController2;
import com.ss.android.application.article.video.VideoPlayerView;
import com.ss.android.application.article.video.model.PlayRecord;
import com.ss.android.framework.page.PageFragment;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.framework.setting.AppSettings;
import com.ss.android.framework.setting.DebugSettings;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.ObservableEvent;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.framework.statistic.params.EventParams2;
import com.ss.android.framework.tracker.FacebookTracker;
import com.ss.android.network.utils.ConnectivityMonitor;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.toast.ToastUtils;
import com.ss.android.uilib.util.StatusBarUtils;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.app.AppUtils;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * One activity serves as the callback target for the status view's retry, title bar and toolbar
 * clicks, loader results, gallery drags, the comment detail panel, the page fragment and the
 * comment section. Each of those interfaces is answered by plain methods below.
 */
public class NewDetailActivity extends AbsSlideBackActivity implements ContainerProvider,
        DetailStatusView.StatusViewCallback,
        DetailTitlebarView.ClickCallback,
        DetailToolbarView.ClickCallback, DetailLoader.DetailLoadListener, DraggableGalleryContainer.DragListener,
        CommentDetailFragment.CommentDetailListener, DetailPageCallback,
        com.ss.android.application.article.detail.newdetail.comment.CommentSectionFragment.CommentSectionListener {

    private static final String logTag = NewDetailActivity.class.getSimpleName();

    /**
     * Opens the detail of a related article that was tapped on another page. relArt must not be
     * null, because its ids are read for the statistics. Nothing happens when the fragment or its
     * context is missing.
     */
    public static void launch(PageFragment pageFragment, Article relArt, long groupId,
                              long itemId, int aggrType, int detailType,
                              String logExtra, String detailSource, String relKey, String category) {
        if (pageFragment == null || pageFragment.getContext() == null) {
            return;
        }
        Context context = pageFragment.getContext();
        Intent intent = new Intent(context, NewDetailActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("item_id", itemId);
        intent.putExtra("aggr_type", aggrType);
        intent.putExtra("detail_type", detailType);
        intent.putExtra("related_key", relKey);
        // List type 3 makes parseIntent look up the feed state keyed by related_key rather than by
        // category. view_single_id is not set, so the article comes from that feed and not from
        // the group id.
        intent.putExtra("list_type", 3);
        intent.putExtra("category", category);
        // Video detail types are opened in NewVideoDetailActivity. The extras stay the same.
        if (ArticleListUtils.isVideoType(detailType)) {
            intent.setClass(context, NewVideoDetailActivity.class);
        }
        // Starting an activity from a context that is not an Activity needs the new-task flag.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (!StringUtils.isEmpty(logExtra)) {
            intent.putExtra("log_extra", logExtra);
        }
        if (!StringUtils.isEmpty(detailSource)) {
            intent.putExtra("detail_source", detailSource);
        }
        // Event parameters are written into the extras, so the opened page reports enter_from and
        // both the related and the opened ids.
        EventParams params = new EventParams(pageFragment.getEventParamHelper(), NewDetailActivity.class);
        params.putString("enter_from", "click_related");
        params.putLong("group_id", groupId);
        params.putLong("item_id", itemId);
        params.putLong("related_group_id", relArt.mGroupId);
        params.putLong("related_item_id", relArt.mItemId);
        intent.putExtras(params.attachToBundle(null));
        pageFragment.startActivity(intent);
    }

    /**
     * Consulted on clicks and back presses and given activity results, so an open comment detail
     * panel handles them first.
     */
    private final CommentDetailPanel commentDetailHelper = new CommentDetailPanel();
    protected String pushExtra;
    protected String detailSource;
    protected String section;
    protected String channelCommentPosition;
    /**
     * commentLoaded and pageFinished together decide when showCommentOnLoad may run. onRefresh and
     * onLoadMore set them.
     */
    protected boolean commentLoaded;
    protected boolean pageFinished;
    protected boolean fromNotification = false;
    private AppCore appCore;
    private String category;
    private View rootView;
    private DetailTitlebarView titlebarView;
    private DetailRootView detailRootView;
    private DetailToolbarView toolbarView;
    private View toolbarLayout;
    private View contentContainer;
    private DetailLoader detailLoader;
    private ArticleDetailExtras detailResult;
    private DetailPageFragment detailFragment;
    private DetailStatusView statusView;
    private DeleteView deleteView;
    private Article article;
    /**
     * Taken once in initViews, keyed by the groupId that parseIntent set. getStatParams returns
     * it.
     */
    private EventStartParamStore.EventStartParam pageState;
    /**
     * Gates onShareClick. It stays false until setShareEnabled(true), which onLoadMore calls.
     */
    private boolean clickable;
    private long groupId;
    private long itemId;
    private int aggrType;
    private String deletedTitle;
    private boolean showDigg;
    private int detailType;
    private AppBarLayout appBarLayout;
    private View shadowTop;
    private String logExtra;
    /**
     * When true, parseIntent took the ids straight from the extras, and loadContent always goes
     * through the loader.
     */
    private boolean viewSingleId;
    /**
     * Recomputed on each loadFragment call. It picks DetailViewPagerFragment over the
     * single-article fragments.
     */
    private boolean useAltDetail;
    /**
     * Created only for pages opened from a notification. onBackPressed posts it on EventBus.
     */
    private PushTimestamps readTimer;
    private View commentDetailContainer;

    @Override
    protected void setupWindow() {
        super.setupWindow();
        Logger.d("PushDetail", "performance: NewDetailActivity.setupWindow");
        appCore = AppCore.getInstance();
        // A failed parse finishes the activity before it registers, so no subscriber is left
        // behind for a page that shows nothing.
        if (parseIntent()) {
            applyWindowFlags();
            // Marks double clicks on this page as coming from the detail position for the
            // statistics.
            eventParamHelper.putString("double_click_position", "detail");
            EventBus.getDefault().register(this);
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Every page gets hardware acceleration except static-image details. A null article, as in a
     * single-id open whose article was not cached, also gets the flag.
     */
    protected void applyWindowFlags() {
        if (article == null || !article.isStaticImageDetail()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        findViews();
        // Read here because parseIntent has already set groupId.
        pageState = EventStartParamStore.take(groupId);

        // Title given to an article when markDeleted runs.
        deletedTitle = getString(com.ss.android.ad.R.string.info_article_deleted);
        detailLoader = new DetailLoader(this, this);
        showDigg = DisplaySettings.getInstance().detailBackButtonShowDigg.get();
        // Early styling from the article known at intent time. A single-id open with no cached
        // article matches none of these branches, and doOnDetailLoaded styles it once the article
        // arrives.
        if (article != null && article.isEmbeddedVideo() && !article.mVideo.isGif()
                && !article.mVideo.isGifEncrypt()) {
            // Non-GIF embedded videos hide the title bar and its shadow.
            setMenuVisible(false);
        } else if (article != null && article.isDetailGallery()) {
            // Gallery pages draw on a black window with a transparent root.
            getWindow().setBackgroundDrawable(new ColorDrawable(0xFF000000));
            rootView.setBackgroundColor(Color.TRANSPARENT);
            titlebarView.setStyle(DetailTitlebarView.STYLE_DARK);
            toolbarView.setStyle(1);
        } else if (article != null && (article.isWebDetail() || article.isDetailSmartView())) {
            // Web and smart-view details set the toolbar type from the article's toolbar style.
            removePage(article.getToolbarStyle());
        }
        loadContent();
    }

    @Override
    protected int getLayoutId() {
        return com.ss.android.article.pagenewark.R.layout.new_detail_activity;
    }

    /**
     * A video layout opened from a feed already has its article, whose counts the bar shows at once,
     * and skips the loader. A single-id open always loads, because its article may be missing or stale.
     */
    private void loadContent() {
        if (viewSingleId || !isVideoLayout()) {
            Logger.d(logTag, "tryLoadContent, show loading");
            statusView.showLoading();
            // With no article, a placeholder built from the ids and aggregation type is what the
            // loader fills. It is flagged as a push article when the page came from a
            // notification.
            if (viewSingleId || article == null) {
                String articleKey = Article.buildItemKey(groupId, itemId);
                Article temp = new Article(groupId, itemId, aggrType);
                if (fromNotification) {
                    temp.mFromPush = true;
                }
                detailLoader.loadFromCache(articleKey, null, temp);
            } else {
                // The feed's article serves as both the original and the item to load, under its
                // own item key.
                detailLoader.loadFromCache(article.getItemKey(), article, article);
            }
        } else {
            Logger.d(logTag, "tryLoadContent, loadFragment directly");
            // Here the fragment is loaded at once and no loading view is shown.
            bindArticle(article);
            loadFragment(article);
        }
    }

    private void findViews() {
        rootView = findViewById(com.ss.android.media.R.id.root);
        toolbarView = (DetailToolbarView) findViewById(com.ss.android.article.pagenewark.R.id.tool_bar);
        toolbarView.setClickCallback(this);
        // The toolbar ignores clicks until setShareEnabled(true).
        toolbarView.setClickable(false);
        toolbarLayout = findViewById(com.ss.android.article.pagenewark.R.id.tool_bar_layout);

        titlebarView = (DetailTitlebarView) findViewById(com.ss.android.article.pagenewark.R.id.title_bar);
        titlebarView.setClickCallback(this);
        appBarLayout = (AppBarLayout) findViewById(com.ss.android.article.pagenewark.R.id.appbar);
        shadowTop = findViewById(com.ss.android.article.pagenewark.R.id.shadow_top);
        contentContainer = findViewById(com.ss.android.article.pagenewark.R.id.content_container);
        deleteView = (DeleteView) findViewById(com.ss.android.article.pagenewark.R.id.delete_layout);
        // The delete view and the status view both start hidden. Later load results show one of
        // them.
        deleteView.hide();
        statusView = (DetailStatusView) findViewById(com.ss.android.article.pagenewark.R.id.detail_error_view);
        statusView.setStatusViewCallback(this);
        statusView.hide();
        Logger.d(logTag, "initViews, dismiss");
        detailRootView = (DetailRootView) findViewById(com.ss.android.article.pagenewark.R.id.detail_root_view);
        // A click is first offered to the comment detail panel as a back press, which closes it if
        // it is open, and then to the detail fragment. Returning true consumes the click.
        detailRootView.setInterceptClickListener(new DetailRootView.InterceptClickListener() {
            @Override
            public boolean onInterceptClick(View v) {
                return commentDetailHelper.dispatchBackPressed(getSupportFragmentManager())
                        || (detailFragment != null && detailFragment.interceptClick());
            }
        });

        commentDetailContainer = findViewById(com.ss.android.article.pagenewark.R.id.comment_detail_container);
        // Keeps the comment container visible exactly while a fragment occupies it, whatever
        // pushed or popped the back stack.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().findFragmentById(
                        com.ss.android.article.pagenewark.R.id.comment_detail_container) == null) {
                    commentDetailContainer.setVisibility(View.GONE);
                } else {
                    commentDetailContainer.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Returns false when the activity cannot show anything; setupWindow then finishes before
     * registering with EventBus. There are two paths. With view_single_id, the ids come straight
     * from the extras. Otherwise the article is taken from a cached feed.
     */
    boolean parseIntent() {
        final Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        final Bundle extras = intent.getExtras();
        if (extras == null) {
            return false;
        }
        category = extras.getString("category");
        final String relKey = extras.getString("related_key");
        // Read for both paths. They drive push statistics, the feed lookup and the logging of the
        // detail source.
        fromNotification = extras.getBoolean("from_notification", false);
        pushExtra = extras.getString("message_push_extra");
        if (extras.containsKey("detail_source")) {
            detailSource = extras.getString("detail_source");
        }
        logExtra = extras.getString("log_extra");
        viewSingleId = extras.getBoolean("view_single_id", false);

        if (viewSingleId) {
            groupId = extras.getLong("group_id", 0);
            itemId = extras.getLong("item_id", 0);
            aggrType = extras.getInt("aggr_type", 0);
            // A missing or non-positive group id ends the parse. itemId may still be zero.
            if (groupId <= 0) {
                return false;
            }
            // With no detail type in the extras, local video is assumed, then downgraded by
            // adjustDetailType if the player is unsupported.
            detailType = extras.getInt("detail_type", Article.DETAIL_LOCAL_VIDEO);
            adjustDetailType();
            String articleKey = Article.buildItemKey(groupId, itemId);
            // The cache is searched only with a positive item id. Otherwise article stays null and
            // loadContent loads from the ids.
            if (itemId > 0) {
                article = appCore.getCachedArticle(articleKey);
                EventParams2.setItemInfo(eventParamHelper, article);
            }
        } else {
            // Only list types 1 to 9, 12 and 13 are accepted. The default 0, 10 and 11 end the
            // parse.
            final int listType = extras.getInt("list_type", 0);
            if (listType != 1 && listType != 2 && listType != 3 && listType != 5 && listType != 6
                    && listType != 7 && listType != 9 && listType != 8 && listType != 4
                    && listType != 12 && listType != 13) {
                return false;
            }
            // Type 1 needs a category and type 3 needs a related key, because each is the key of
            // the feed state looked up next.
            if (listType == 1 && StringUtils.isEmpty(category)) {
                return false;
            }
            if (listType == 3 && StringUtils.isEmpty(relKey)) {
                return false;
            }

            final FeedState fs = appCore.getFeedState(listType, listType == 3 ? relKey : category);
            if (fs == null) {
                return false;
            }
            final List<CellRef> list = fs.articles;
            if (list == null || list.isEmpty()) {
                return false;
            }
            // The feed's pageCount is used as the index of the opened cell. For example, with 5
            // cells, index 4 is read, while 5 or -1 leaves article null and the parse fails.
            final int location = fs.pageCount;
            if (location >= 0 && location < list.size()) {
                final CellRef orgCell = list.get(location);
                // The cell must be an item cell carrying an article. Its ids and types then
                // replace any values from the extras.
                if (orgCell != null && orgCell.isItemCell() && orgCell.article != null) {
                    article = orgCell.article;
                    EventParams2.setItemInfo(eventParamHelper, article);
                    groupId = article.mGroupId;
                    itemId = article.mItemId;
                    aggrType = article.mAggrType;
                    detailType = article.mDetailType;
                    adjustDetailType();
                }
            }
            if (article == null) {
                return false;
            }
        }
        if (fromNotification) {
            // Records when a notification-opened page started, for the read timer that is posted
            // on back.
            readTimer = new PushTimestamps(groupId, System.currentTimeMillis());
        }
        section = intent.getStringExtra("section");
        channelCommentPosition = intent.getStringExtra("channel_comment_position");
        // A debug setting forces the page to jump to comments once loading finishes.
        if (DebugSettings.getInstance().isAlwaysJumpToComment()) {
            section = "comment";
        }
        return true;
    }

    // Falls back to the alternative video layout when the player is not supported.
    private void adjustDetailType() {
        // Called after each place that sets detailType, so the downgrade holds whichever path
        // supplied the type.
        if (detailType == Article.DETAIL_LOCAL_VIDEO &&
                !VideoPlayerController2.isPlayerSupported(this)) {
            detailType = Article.DETAIL_H5_VIDEO;
        }
    }

    @Override
    public void onDetailLoadedByKey(String key, Article orgArticle, ArticleDetailExtras result) {
        if (!isFinishedFlag()) {
            Logger.d(logTag, "doOnDetailLoaded, detail loaded");
            doOnDetailLoaded(result);
        }
    }

    @Override
    public void onDetailLoaded(Article orgArt, SpipeItem spipeItem, ArticleDetailExtras result) {
        // Stops only when both flags are set. A page that is merely flagged finished, or merely
        // finishing, still handles the result.
        if (isFinishedFlag() && isFinishing()) {
            return;
        }
        // An empty result marks the original article deleted before anything else.
        // doOnDetailLoaded later shows the delete view.
        if (result != null && result.isEmpty && orgArt != null) {
            markDeleted(orgArt);
        }
        // Unusable cached detail is fetched again from the network when one is available. The
        // result arrives through another callback. Offline, the same result goes on, and
        // doOnDetailLoaded shows the retry view.
        if (isDetailInvalid(orgArt, result) && NetworkUtils.isNetworkAvailable(this)) {
            detailLoader.loadFromNetwork(spipeItem.getItemKey(), orgArt, spipeItem);
            return;
        }
        Logger.d(logTag, "doOnDetailLoaded, local loaded");
        doOnDetailLoaded(result);
    }

    // Returns true when the loaded detail lacks what is needed to show the article.
    private boolean isDetailInvalid(Article article, ArticleDetailExtras articleDetailExtras) {
        String title = null;
        String url = null;
        if (articleDetailExtras != null) {
            title = articleDetailExtras.content;
            // Only the local parameter is replaced. The activity's article field is set in
            // doOnDetailLoaded.
            if (article == null && articleDetailExtras.article != null) {
                article = articleDetailExtras.article;
            }
            if (article != null) {
                url = article.mArticleUrl;
            }
        }
        // A detail is unusable when there is no article; when a smart view lacks content or URL;
        // when type 1 lacks a URL; when type 0 lacks content; or when a gallery has no related
        // entries. The content comes only from the extras and the URL only from the article, so with
        // null extras every type 0 or type 1 article counts as invalid.
        if (article == null ||
                (article.isDetailSmartView() && (StringUtils.isEmpty(title) || StringUtils.isEmpty(url))) ||
                (article.mArticleType == Article.TYPE_SIMPLE_WAP && StringUtils.isEmpty(url)) ||
                (article.mArticleType == Article.TYPE_TRANSCODE && StringUtils.isEmpty(title)) ||
                (article.isDetailGallery() && (articleDetailExtras == null ||
                        articleDetailExtras.galleryItems == null || articleDetailExtras.galleryItems.isEmpty()))) {
            return true;
        }
        return false;
    }

    void doOnDetailLoaded(ArticleDetailExtras articleDetailExtras) {
        Logger.d(logTag, "doOnDetailLoaded");
        if (articleDetailExtras != null) {
            detailResult = articleDetailExtras;
            // A loaded article is taken over only when none was known yet. The ids from log_extra
            // then fill its empty tracking fields.
            if (article == null && articleDetailExtras.article != null) {
                article = detailResult.article;
                fillMissingArticleInfo();
                EventParams2.setItemInfo(eventParamHelper, article);
            }
            if (article != null) {
                // The loaded article's detail type wins over the one from the intent. For example,
                // a single-id open that defaulted to local video can become a web detail here.
                detailType = article.mDetailType;
                adjustDetailType();
            }
            // A deleted article stops here. No fragment is loaded, the toolbar is hidden and the
            // delete hint is shown.
            if (article != null && articleDetailExtras.isEmpty) {
                markDeleted(article);
                Logger.d(logTag, "deleted, dismiss");
                statusView.hide();
                deleteView.show();
                deleteView.showHint();
                ViewUtils.setVisibility(toolbarLayout, View.GONE);
                return;
            }
        }
        // Null extras still reach this check. An already known web or transcode article then shows
        // the retry view.
        if (isDetailInvalid(article, articleDetailExtras)) {
            statusView.showError();
            Logger.d(logTag, "showRetry");
            sendDetailStatistics();
        } else {
            statusView.hide();
            Logger.d(logTag, "data loaded, dismiss");
            bindArticle(article);
            // Repeats the initViews styling, because for single-id opens the article is only known
            // now.
            if (article.isEmbeddedVideo() && !article.mVideo.isGif()
                    && !article.mVideo.isGifEncrypt()) {
                setLoading(false);
                setMenuVisible(false);
            } else if (article.isWebDetail() || article.isDetailSmartView()) {
                removePage(article.getToolbarStyle());
            }
            // Web and smart views show the toolbar as soon as their detail is ready.
            if (article.isDetailSingleWebView() || article.isDetailSmartView()) {
                setLoading(false);
            }
            loadFragment(article);
        }
    }

    /**
     * Each field is filled only when it is empty, and only when log_extra is present. optString
     * gives an empty string for a missing key, so such a field stays empty. Malformed JSON leaves
     * all three fields untouched.
     */
    private void fillMissingArticleInfo() {
        if ((TextUtils.isEmpty(article.mImprId)
                || TextUtils.isEmpty(article.mArticleClass)
                || TextUtils.isEmpty(article.mArticleSubClass))
                && !TextUtils.isEmpty(logExtra)) {
            try {
                JSONObject jsonObject = new JSONObject(logExtra);
                if (TextUtils.isEmpty(article.mImprId)) {
                    article.mImprId = jsonObject.optString("impr_id");
                }
                if (TextUtils.isEmpty(article.mArticleClass)) {
                    article.mArticleClass = jsonObject.optString("article_class");
                }
                if (TextUtils.isEmpty(article.mArticleSubClass)) {
                    article.mArticleSubClass = jsonObject.optString("article_sub_class");
                }
            } catch (Exception e) {
                //ignore
            }
        }
    }

    /**
     * Reports that the retry view was shown. It merges the detail source JSON, a play-style event,
     * the article's statistics, the push extra when opened from a notification, and the group id.
     */
    private void sendDetailStatistics() {
        ArticleDetailRetryShow event = new ArticleDetailRetryShow();
        event.combineJsonObject(detailSource);
        event.combineEvent(getStatisticEvent(true));
        event.combineEvent(buildArticleParams());
        if (fromNotification && !StringUtils.isEmpty(pushExtra)) {
            event.combineJsonObject(pushExtra);
        }
        HashMap<String, Object> extraParamsMap = new HashMap<>();
        extraParamsMap.put("Group ID", groupId);
        event.combineMap(extraParamsMap);
        EventReporter.report(this, event);
    }

    /**
     * With no article yet, only the raw ids and aggregation type from the intent are reported.
     */
    private ObservableEvent buildArticleParams() {
        ArticleAggrEvent aggrEvent = new ArticleAggrEvent();
        if (article != null) {
            aggrEvent.combineEvent(article.toStatItem());
        } else {
            aggrEvent.mGroupId = String.valueOf(groupId);
            aggrEvent.mItemId = String.valueOf(itemId);
            aggrEvent.mAggrType = aggrType;
        }
        return aggrEvent;
    }

    /**
     * true builds a play event whose view is "Detail". false builds an over event whose source is
     * "Detail". In both, the article parameters are merged with the prefix flag equal to the
     * argument.
     */
    public ObservableEvent getStatisticEvent(boolean play) {
        if (play) {
            VideoPlayEventEmpty playEvent = new VideoPlayEventEmpty();
            playEvent.mView = "Detail";
            playEvent.mergeArticleParamsToViewWithPrefix(buildArticleParams(), true);
            return playEvent;
        } else {
            VideoOverEventEmpty endEvent = new VideoOverEventEmpty();
            endEvent.mSource = "Detail";
            endEvent.mergeArticleParamsToViewWithPrefix(buildArticleParams(), false);
            return endEvent;
        }
    }

    private void loadFragment(Article article) {
        if (article != null) {
            // Either the debug flag or the display setting turns on the swipe-to-next pager.
            useAltDetail = DebugSettings.getInstance().model.enableSwipeToNext.get()
                    || DisplaySettings.getInstance().enableSwipeToNext.get();
            Logger.d(logTag, "loadFragment");
            updateStatusBarColor(article);
            // A DetailPageFragment already in the frame is kept and only rewired and committed
            // again. Any other fragment, or none, leads to a new one chosen below.
            Fragment detailFragment = getSupportFragmentManager().findFragmentById(com.ss.android.media.R.id.frame);
            if (detailFragment == null || !(detailFragment instanceof DetailPageFragment)) {
                if (article.isDetailSingleWebView() || article.isDetailSmartView()) {
                    // With instant view as the default, a smart-view simple wap article is
                    // switched to transcode on the shared article object. Everything that reads
                    // the article afterwards sees the new type.
                    if (AppSettings.getInstance().isDefaultInstantView()
                            && article.isDetailSmartView()
                            && article.mArticleType == Article.TYPE_SIMPLE_WAP) {
                        article.mArticleType = Article.TYPE_TRANSCODE;
                    }
                    titlebarView.setDiggVisible(showDigg);
                    if (useAltDetail) {
                        detailFragment = DetailViewPagerFragment.newInstance(false);
                    } else {
                        detailFragment = new ArticleDetailFragment();
                    }
                    adjustLayoutForHeader(true);
                } else if (article.mVideo.isGif() || article.mVideo.isGifEncrypt()) {
                    detailFragment = new GifDetailFragment();
                    adjustLayoutForHeader(true);
                    titlebarView.setDiggVisible(false);
                } else if (article.isImageDetail()) {
                    detailFragment = new StaticImageDetailFragment();
                    adjustLayoutForHeader(true);
                    titlebarView.setDiggVisible(false);
                } else if (isVideoLayout()) {
                    if (useAltDetail) {
                        detailFragment = DetailViewPagerFragment.newInstance(true);
                    } else {
                        detailFragment = VideoDetailFragment.newInstance(0, true);
                    }
                    clearCoordinatorBehavior();
                    setLoading(false);
                    titlebarView.setDiggVisible(false);
                } else if (article.isDetailGallery()) {
                    rootView.setBackgroundColor(Color.TRANSPARENT);
                    titlebarView.setStyle(DetailTitlebarView.STYLE_DARK);
                    toolbarView.setStyle(1);
                    titlebarView.setDiggVisible(showDigg);
                    resetRootLayout();
                    // Gallery style 2 picks GalleryDetailFragment2. Style 1 and every other value
                    // pick GalleryDetailFragment.
                    switch (appCore.getGalleryDetailStyle()) {
                        case 1:
                            detailFragment = new GalleryDetailFragment();
                            break;
                        case 2:
                            detailFragment = new GalleryDetailFragment2();
                            break;
                        default:
                            detailFragment = new GalleryDetailFragment();
                            break;
                    }
                    clearCoordinatorBehavior();
                } else {
                    // An article of none of these kinds cannot be shown, so the activity finishes.
                    finish();
                    return;
                }
                Intent intent = getIntent();
                if (intent != null) {
                    // The new fragment gets a copy of the intent extras plus the page's event
                    // parameters. A reused fragment keeps its old arguments.
                    final Bundle argsFromIntent = new Bundle(intent.getExtras());
                    eventParamHelper.attachToBundle(argsFromIntent);
                    detailFragment.setArguments(argsFromIntent);
                }
            }
            // Without the frame the transaction below would have no container, so the activity
            // finishes.
            if (findViewById(com.ss.android.media.R.id.frame) == null) {
                finish();
                return;
            }
            this.detailFragment = (DetailPageFragment) detailFragment;
            this.detailFragment.setDetailCallback(this);
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(com.ss.android.media.R.id.frame, detailFragment);
            // Allowing state loss lets a late load result commit even after the activity's state
            // has been saved.
            transaction.commitAllowingStateLoss();
            // Posts the push candidate with start and end statistics on every call, including when
            // the fragment was reused.
            PushCandidate mCandidate = new PushCandidate();
            mCandidate.source = category;
            mCandidate.startStats = getStatisticEvent(true);
            VideoOverEventEmpty endStats = new VideoOverEventEmpty();
            endStats.combineJsonObject(detailSource);
            mCandidate.endStats = endStats;
            EventBus.getDefault().post(mCandidate);
        }
    }

    /**
     * The status bar color follows the fragment choice: s3 for galleries, default for GIFs, s1 for
     * video layouts, and default for everything else.
     */
    private void updateStatusBarColor(Article article) {
        if (article != null) {
            if (article.isDetailGallery()) {
                setStatusBarColor(getResources().getColor(
                        com.ss.android.article.pagenewark.R.color.status_bar_color_s3));
            } else if (article.mVideo.isGif() || article.mVideo.isGifEncrypt()) {
                setStatusBarColor(getResources().getColor(
                        com.ss.android.article.pagenewark.R.color.status_bar_color_default));
            } else {
                if (isVideoLayout()) {
                    setStatusBarColor(getResources().getColor(
                            com.ss.android.article.pagenewark.R.color.status_bar_color_s1));
                } else {
                    setStatusBarColor(getResources().getColor(
                            com.ss.android.article.pagenewark.R.color.status_bar_color_default));
                }
            }
        }
    }

    /**
     * Only the "comment" section does anything. It opens the comments 800 ms later, if the view
     * still exists then. The section is cleared in any case, so a second call does nothing.
     */
    private void showCommentOnLoad() {
        if (!TextUtils.isEmpty(section)) {
            switch (section) {
                case "comment":
                    contentContainer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isViewCreated()) {
                                onViewCommentClick();
                            }
                        }
                    }, 800);
                    break;
                default:
                    break;
            }
            section = null;
        }
    }

    /**
     * The article keeps its ids but loses its abstract and comment count, and its title becomes
     * the deleted text.
     */
    void markDeleted(Article orgArt) {
        if (orgArt != null) {
            orgArt.mDeleted = true;
            orgArt.mTitle = deletedTitle;
            orgArt.mAbstract = "";
            orgArt.mCommentCount = 0;
        }
    }

    private void bindArticle(Article article) {
        if (article != null) {
            titlebarView.bindArticle(article);
            toolbarView.bindArticle(article);
        }
    }

    private boolean isAltType() {
        return detailType == Article.DETAIL_H5_VIDEO;
    }

    /**
     * True for both local and H5 video detail types. adjustDetailType can turn the first into the
     * second.
     */
    private boolean isVideoLayout() {
        return isSingleType() || isAltType();
    }

    private boolean isSingleType() {
        return detailType == Article.DETAIL_LOCAL_VIDEO;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A page view is tracked on every resume, not just the first.
        trackPageView();
        if (detailLoader != null) {
            detailLoader.resume();
        }
        DebugLog.endTrace("PushDetail");
        DebugLog.endTrace("PushDetailFresh");
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (detailLoader != null) {
            detailLoader.pause();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The loader is paused on both pause and stop. Only onDestroy cancels it.
        if (detailLoader != null) {
            detailLoader.pause();
        }
    }

    @Override
    public boolean onBackClick() {
        // The fragment gets the first chance at back. When it declines, or there is none, the
        // activity finishes and true is returned.
        if (detailFragment == null || !detailFragment.handleBackPressed()) {
            finishWithResult();
            return true;
        }
        return false;
    }

    @Override
    public boolean onCloseClick() {
        // Returns false when the fragment consumed the close. Otherwise the activity finishes with
        // RESULT_OK.
        if (detailFragment != null && detailFragment.handleClosePressed()) {
            return false;
        }
        finishWithResult();
        return true;
    }

    private void finishWithResult() {
        final Intent res = new Intent();
        // The result carries an empty intent. Callers learn only that the page was closed
        // normally.
        setResult(Activity.RESULT_OK, res);
        finish();
    }

    @Override
    public void onMoreClick() {
        if (detailFragment != null) {
            detailFragment.onMenuClick();
        }
    }

    @Override
    public void onFavoriteClick() {
        if (detailFragment != null) {
            detailFragment.onFavoriteClick();
        }
    }

    @Override
    public void onDiggClick() {
        if (detailFragment != null) {
            detailFragment.onDiggClick();
        }
    }

    @Override
    public void onBuryClick() {
        if (detailFragment != null) {
            detailFragment.onBuryClick();
        }
    }

    @Override
    public void onRepostClick() {
        if (detailFragment != null) {
            detailFragment.onRepostClick();
        }
    }

    @Override
    public void onFontSizeClick() {
        if (detailFragment != null) {
            detailFragment.onTextSizeClick();
        }
    }

    @Override
    public void onShareClick() {
        // Share needs the fragment and the clickable flag, so it is ignored until the page reports
        // it finished loading.
        if (detailFragment != null && clickable) {
            detailFragment.onShareClick();
        }
    }

    @Override
    public void onWriteCommentClick() {
        if (detailFragment != null) {
            // With no article, comments count as not banned. A banned article gets a toast and the
            // fragment is not called.
            boolean bannedComment = false;
            if (article != null) {
                bannedComment = article.mBanComment;
            }
            if (bannedComment) {
                ToastUtils.show(com.ss.android.ad.R.string.comment_banned, Toast.LENGTH_SHORT);
            } else {
                detailFragment.onWriteCommentClick(channelCommentPosition);
            }
        }
    }

    @Override
    public void onViewCommentClick() {
        if (detailFragment != null) {
            detailFragment.onViewCommentClick(channelCommentPosition);
        }
    }

    @Override
    public void onReportClick() {
        if (detailFragment != null) {
            detailFragment.onReportClick();
        }
    }

    @Override
    public void onDislikeClick() {
        if (detailFragment != null) {
            detailFragment.onDislikeClick();
        }
    }

    @Override
    public void onShareClick(int action) {
        if (detailFragment != null) {
            detailFragment.onShareChannelClick(action);
        }
    }

    @Override
    public void onRetry() {
        // Retry follows the same path as the first load, including the loading view.
        loadContent();
    }

    @Override
    public int[] getPageOffsets() {
        // Holds the title bar's screen x, screen y and height. All three are zero when the bar is
        // not visible.
        int[] offsets = new int[3];
        if (titlebarView.getVisibility() != View.VISIBLE) {
            offsets[0] = 0;
            offsets[1] = 0;
            offsets[2] = 0;
        } else {
            final int[] loc = new int[2];
            titlebarView.getLocationOnScreen(loc);
            offsets[0] = loc[0];
            offsets[1] = loc[1];
            offsets[2] = titlebarView.getHeight();
        }
        return offsets;
    }

    @Override
    public int[] getPageSizes() {
        // Same layout as getPageOffsets, measured on the bottom toolbar.
        int[] offsets = new int[3];
        if (toolbarView.getVisibility() != View.VISIBLE) {
            offsets[0] = 0;
            offsets[1] = 0;
            offsets[2] = 0;
        } else {
            final int[] loc = new int[2];
            toolbarView.getLocationOnScreen(loc);
            offsets[0] = loc[0];
            offsets[1] = loc[1];
            offsets[2] = toolbarView.getHeight();
        }
        return offsets;
    }

    public void showTitlebarTitle() {
        if (titlebarView != null) {
            titlebarView.showTitle();
        }
    }

    public void hideTitlebarTitle() {
        if (titlebarView != null) {
            titlebarView.hideTitle();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled by the first case that applies. A full-screen video leaves full screen.
        // An open full image is dismissed. A back-stack entry, such as the comment detail panel,
        // is popped. Only then does the page itself handle it.
        if (VideoDetailFragment.class.isInstance(detailFragment)
                && ((VideoDetailFragment) detailFragment).isFullScreen()) {
            ((VideoDetailFragment) detailFragment).onBackPressed();
        } else if (!FullImageFragment.dismissFromManager(getSupportFragmentManager())) {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStackImmediate();
            } else {
                if (fromNotification) {
                    // The read timer is posted whenever back reaches this level, even if the
                    // fragment consumes the press.
                    EventBus.getDefault().post(readTimer);
                }
                // A fragment that is not attached is treated as absent, and back then goes through
                // exitToHome.
                if (detailFragment != null
                        && (!(detailFragment instanceof Fragment)
                        || ((Fragment) detailFragment).isAdded())) {
                    if (!detailFragment.handleBackPressed()) {
                        finishWithResult();
                    }
                } else {
                    exitToHome();
                }
            }
        }

    }

    private void exitToHome() {
        Intent intent = null;
        // The launch intent is looked up only when this page is the task's root, as when it was
        // opened from a notification into its own task.
        if (isTaskRoot()) {
            intent = AppUtils
                    .getLaunchIntent(this, "com.ss.android.article.topbuzzvideo.general");
        }
        if (intent != null) {
            finishWithResult();
            // The launched activity is told it is a quick launch. It starts after this page has
            // already been asked to finish.
            intent.putExtra("quick_launch", true);
            startActivity(intent);
        } else {
            finishWithResult();
        }
    }

    public void resetTitlebar() {
        titlebarView.reset();
    }

    public void setTitlebarProgress(int percent) {
        titlebarView.setProgress(percent);
    }

    @Override
    public Article getCurrentArticle() {
        return article;
    }

    /**
     * This host shows one article, so every position gives it.
     */
    @Override
    public Article getArticleAt(int position) {
        return article;
    }

    /**
     * This host shows one article, so the only page is 0 and there is nothing to switch to.
     */
    @Override
    public void selectPage(int position) {
    }

    /**
     * Sharing from the page goes the same way as the toolbar's share button.
     */
    @Override
    public void onShare() {
        onShareClick();
    }

    /**
     * Favorite is one of the actions of the page's action dialog, so the page opens it.
     */
    @Override
    public void onFavorite() {
        if (detailFragment != null) {
            detailFragment.onMenuClick();
        }
    }

    @Override
    public ArticleDetailExtras getCurrentPage() {
        return detailResult;
    }

    /**
     * The groupId argument is not used. The only loaded detail is returned, or null before any
     * load.
     */
    @Override
    public ArticleDetailExtras findPage(long groupId) {
        return detailResult;
    }

    @Override
    public void onPauseView() {
        // Used when the page reports its content gone. The fragment is removed, the top margin
        // reset, the delete hint shown and both bars hidden. Nothing happens when the frame is
        // empty.
        final Fragment detailFragment = getSupportFragmentManager().findFragmentById(com.ss.android.media.R.id.frame);
        if (detailFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(detailFragment)
                    .commitAllowingStateLoss();
            adjustLayoutForHeader(false);
            deleteView.show();
            deleteView.showHint();
            ViewUtils.setVisibility(titlebarView, View.GONE);
            ViewUtils.setVisibility(toolbarLayout, View.GONE);
        }
    }

    /**
     * Removes the detail fragment and shows the retry view. onRetry then reloads through
     * loadContent.
     */
    @Override
    public void onResumeView() {
        final Fragment detailFragment = getSupportFragmentManager().findFragmentById(com.ss.android.media.R.id.frame);
        if (detailFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(detailFragment)
                    .commitAllowingStateLoss();
            statusView.showError();
            Logger.d(logTag, "onError, showRetry");
            // The retry view shown here is reported the same way as a failed load.
            sendDetailStatistics();
        }
    }

    @Override
    public void onDestroyView() {
        // Both bars release their resources when the page's view is destroyed. The activity keeps
        // the bars themselves.
        titlebarView.release();
        toolbarView.release();
    }

    public void onDismissLoadingView() {
        Logger.d(logTag, "onDismissLoadingView, dismiss");
        statusView.hide();
    }

    @Override
    public void setLoading(boolean loading) {
        // The toolbar is hidden while loading and shown again after it.
        ViewUtils.setVisibility(toolbarLayout, loading ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setMenuVisible(boolean visible) {
        // The title bar and its top shadow are shown or hidden together.
        ViewUtils.setVisibility(titlebarView, visible ? View.VISIBLE : View.GONE);
        ViewUtils.setVisibility(shadowTop, visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        ViewUtils.setVisibility(shadowTop, refreshing ? View.VISIBLE : View.GONE);
    }

    private void clearCoordinatorBehavior() {
        // Removes whatever behavior ties the content to the app bar. Video and gallery layouts use
        // this.
        if (contentContainer.getLayoutParams() instanceof CoordinatorLayout.LayoutParams) {
            ((CoordinatorLayout.LayoutParams) contentContainer.getLayoutParams()).setBehavior(null);
        }
    }

    /**
     * This does nothing when the title bar auto-folds. Otherwise it drops the scroll behavior,
     * sets the top margin to the title bar height, and stops the
     * app bar from being dragged.
     */
    private void adjustLayoutForHeader(boolean hasheader) {
        if (!isLoaded()) {
            if (contentContainer.getLayoutParams() instanceof CoordinatorLayout.LayoutParams) {
                final CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) contentContainer
                        .getLayoutParams();
                params.setBehavior(null);
                // true, from new fragments, pushes the content below the title bar. false, from
                // onPauseView, puts it back at the top.
                if (hasheader) {
                    final int headerHeight = getResources().getDimensionPixelOffset(
                            com.ss.android.media.R.dimen.title_bar_height);
                    params.setMargins(params.leftMargin, headerHeight,
                            params.rightMargin, params.bottomMargin);
                } else {
                    params.setMargins(params.leftMargin, 0,
                            params.rightMargin, params.bottomMargin);
                }
            }
            if (appBarLayout.getLayoutParams() instanceof CoordinatorLayout.LayoutParams) {
                final CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout
                        .getLayoutParams();
                if (params.getBehavior() instanceof AppBarLayout.Behavior) {
                    ((AppBarLayout.Behavior) params.getBehavior())
                            .setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                                @Override
                                public boolean canDrag(AppBarLayout appBarLayout) {
                                    return false;   //close appbar scroll
                                }
                            });
                }
            }
        }
    }

    /**
     * Clears the root container's rule to sit above another view, so it can fill the space
     * beneath. Before API 17, adding the rule with anchor 0 is how RelativeLayout clears it.
     */
    public void resetRootLayout() {
        final View rootViewContainer = detailRootView;
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rootViewContainer
                .getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            params.removeRule(RelativeLayout.ABOVE);
        } else {
            params.addRule(RelativeLayout.ABOVE, 0);
        }
        rootViewContainer.setLayoutParams(params);
    }

    @Override
    public void setArticle(Article article) {
        bindArticle(article);
    }

    @Override
    public void setBackEnabled(boolean enable) {
        if (titlebarView != null) {
            titlebarView.setBackEnabled(enable);
        }
    }

    @Override
    public void removePage(int style) {
        // Sets the toolbar type to the given style.
        toolbarView.setToolbarType(style);
    }

    @Override
    public EventStartParamStore.EventStartParam getStatParams() {
        return pageState;
    }

    @Override
    public void setDetailVisible(boolean visible, boolean animate) {
        titlebarView.setContentVisible(visible, animate);
    }

    @Override
    public void onRefresh() {
        Logger.d("DetailSection", "onCommentLoaded");
        // Comments alone are enough, except for ArticleDetailFragment, which also waits for
        // onLoadMore. For example, comments first and then the page means the jump happens in
        // onLoadMore.
        commentLoaded = true;
        if (!(detailFragment instanceof ArticleDetailFragment) || pageFinished) {
            showCommentOnLoad();
        }
    }

    @Override
    public void onLoadMore() {
        Logger.d("DetailSection", "onPageFinished");
        pageFinished = true;
        // For an ArticleDetailFragment, the comment jump needs both flags. This call also turns on
        // sharing.
        if (detailFragment instanceof ArticleDetailFragment && commentLoaded) {
            showCommentOnLoad();
        }
        setShareEnabled(true);
    }

    /**
     * The comment panel over the page posted or deleted a comment: the toolbar shows the new count.
     */
    @Override
    public void onCommentCountChanged(int diff) {
        if (article != null) {
            // Clamped at zero. A count of 0 with a diff of -1 stays 0.
            article.mCommentCount = Math.max(0, article.mCommentCount + diff);
            bindArticle(article);
        }
    }

    /**
     * A comment posted from the panel over the page: the toolbar counts it, and a video page lists
     * it among its own comments too.
     */
    @Override
    public void onCommentAdded(CommentItem comment) {
        onCommentCountChanged(1);
        // The comment itself is posted on EventBus for any subscriber, such as a video page's
        // list.
        EventBus.getDefault().post(comment);
    }

    /**
     * A tapped comment in the panel over the page: the panel opens the box to reply to it.
     */
    @Override
    public void onCommentItemClicked(CommentItem commentItem) {
        // Does nothing unless the fragment tagged as the comment section is a
        // CommentSectionFragment.
        Fragment panel = getSupportFragmentManager().findFragmentByTag(
                com.ss.android.application.article.detail.newdetail.AbsDetailFragment.COMMENT_SECTION_TAG);
        if (panel instanceof com.ss.android.application.article.detail.newdetail.comment.CommentSectionFragment) {
            ((com.ss.android.application.article.detail.newdetail.comment.CommentSectionFragment) panel)
                    .replyToComment(commentItem);
        }
    }

    @Override
    public void setShareEnabled(boolean canShare) {
        if (toolbarView != null) {
            // The toolbar's clickability and the share gate are set together.
            toolbarView.setClickable(canShare);
        }
        clickable = canShare;
    }

    public void onSwipeBack() {
        // A swipe back goes through every case of onBackPressed.
        onBackPressed();
    }

    @Override
    public void showCommentDialog(Article article, CommentItem comment,
                                  final ArrayList<CommentItem> allGeneralComments,
                                  final boolean scrollToReply, int top,
                                  final DetailCommentHelper.DetailCommentHelperCallback detailCommentHelperCallback,
                                  StatisticsSource source, String source_page) {
        // The container is shown and moved down by top pixels. The panel is then placed inside it,
        // and the back stack listener keeps it visible.
        ViewGroup.MarginLayoutParams fl = (ViewGroup.MarginLayoutParams) commentDetailContainer.getLayoutParams();
        commentDetailContainer.setVisibility(View.VISIBLE);
        fl.topMargin = top;
        CommentDetailPanel.showCommentDetail(comment, allGeneralComments, article, source, source_page, scrollToReply,
                getSupportFragmentManager(), com.ss.android.article.pagenewark.R.id.comment_detail_container);
    }

    @Override
    public void setFavoriteEnabled(boolean enabled) {
        // The container is shown only when enabled and a fragment already sits in it. For example,
        // true with an empty container still hides it.
        enabled &= getSupportFragmentManager().findFragmentById(
                com.ss.android.article.pagenewark.R.id.comment_detail_container) != null;
        commentDetailContainer.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setCommentEnabled(boolean enabled) {
        // The argument is ignored. Any open comment detail panel is closed through the back
        // handling.
        commentDetailHelper.dispatchBackPressed(getSupportFragmentManager());
    }

    @Override
    public void setSource(String source) {
        titlebarView.setSource(source);
    }

    @Override
    public void setTitle(String title) {
        titlebarView.setTitle(title);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(getClass().getSimpleName(), "onActivityResult()    " + "NewDetailActivity");
        super.onActivityResult(requestCode, resultCode, data);
        // The comment panel sees the result before the detail fragment.
        commentDetailHelper.forwardActivityResult(getSupportFragmentManager(), requestCode, resultCode, data);
        if (detailFragment != null) {
            detailFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void setDigEnabled(boolean enabled) {
        // The argument is ignored. The title bar just refreshes its digg state.
        titlebarView.refreshDigg();
    }

    @Override
    public boolean isLoaded() {
        // True only on API 21 or later with the auto-fold title bar setting on.
        // adjustLayoutForHeader then leaves the layout alone.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && DisplaySettings.getInstance().detailTitleBarAutoFold.get();
    }

    @Override
    public void onCommentDetailResult(CommentDetailFragment.CommentDetailResult result) {
        // Changes made in the comment detail reach the fragment as an activity result with request
        // code 255 and RESULT_OK. The extras carry the updated and deleted comment lists.
        if (result != null && detailFragment != null) {
            final Intent intent = new Intent();
            intent.putParcelableArrayListExtra("ext_comments",
                    result.updatedComments);
            intent.putParcelableArrayListExtra("ext_comments_deleted",
                    result.deletedComments);
            detailFragment.onActivityResult(255, Activity.RESULT_OK,
                    intent);
        }
    }

    @Override
    public void onAlphaChanged(float percent) {
        // All three bars fade with the drag, for example to half opacity at 0.5.
        toolbarLayout.setAlpha(percent);
        toolbarView.setAlpha(percent);
        titlebarView.setAlpha(percent);
        setPreviewProportion(0.0001F);
    }

    @Override
    public void onReachTop() {

    }

    @Override
    public void onReachBottom() {
        // Reaching the bottom finishes the page with a vertical transition. The guard keeps it
        // from finishing twice.
        if (!isFinishing() && !isFinishedFlag()) {
            transitionType = TRANSITION_TYPE_ENTER_VERTICAL;
            super.finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareDialogShoworDismiss(ShareDialogEvent shareDialogEvent) {
        // Acts only when this page is on top and the video player is active. Showing the dialog
        // pauses playback, and dismissing it resumes unless the user paused.
        if (AppCore.getInstance().getTopActivity() == this && VideoPlayerController2.getInstance().isActive()) {
            StatusBarUtils.setFullscreen(this, false);
            if (shareDialogEvent.flag) {
                VideoPlayerController2.getInstance().pause();
            } else {
                if (!VideoPlayerController2.getInstance().isPausedByUser()) {
                    VideoPlayerController2.getInstance().resume();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoCommentCloseEvent(PlayRecord playRecord) {
        // The bars, and the active player, are rebound to the article in the record, so counts
        // changed in the video comments show. Playback resumes if the player is active.
        bindArticle(playRecord.article);
        VideoPlayerView playerView = VideoPlayerController2.getInstance().getPlayerView();
        if (playerView != null && VideoPlayerController2.getInstance().isActive()) {
            playerView.bindArticle(playRecord.article);
        }
        if (VideoPlayerController2.getInstance().isActive()) {
            VideoPlayerController2.getInstance().resume();
            StatusBarUtils.setFullscreen(this, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLargeImageDialogEvent(BooleanHolder param) {
        if (param != null) {
            // An open large image uses the s3 status bar color. On close the color follows the
            // article, or the default when there is none.
            if (param.enabled) {
                setStatusBarColor(getResources().getColor(com.ss.android.article.pagenewark.R.color.status_bar_color_s3));
            } else {
                if (article != null) {
                    updateStatusBarColor(article);
                } else {
                    setStatusBarColor(getResources().getColor(
                            com.ss.android.article.pagenewark.R.color.status_bar_color_default));
                }
            }
        }
    }

    /**
     * Stops any pending loads and the event subscriptions registered in setupWindow.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (detailLoader != null) {
            detailLoader.cancel();
        }
        EventBus.getDefault().unregister(this);
    }

    public DetailTitlebarView getTitlebar() {
        return titlebarView;
    }

    @Override
    public Fragment getDefaultFragment() {
        // Returns null until a fragment has been chosen.
        if (detailFragment instanceof Fragment) {
            return (Fragment) detailFragment;
        } else {
            return null;
        }
    }

    public ConnectivityMonitor getCurrentNetwork() {
        // Returns null until a fragment has been chosen.
        return detailFragment != null ? detailFragment.getConnectivityMonitor() : null;
    }

    protected void trackPageView() {
        // Tracks the page under one fixed name, whatever the article.
        FacebookTracker.getInstance().trackPage("Article Detail Page");
    }

    @Override
    public ViewGroup getContainerView() {
        return (ViewGroup) rootView;
    }

    /**
     * Holds a group id and whether it is favored. Both are set only through the constructor.
     */
    public static class FavorEvent {
        public boolean favored = false;
        public long groupId = 0;

        public FavorEvent(long groupId, boolean favored) {
            this.favored = favored;
            this.groupId = groupId;
        }
    }

    /**
     * An immutable holder of a type, an index and a name.
     */
    public static class DetailTarget {
        public final int type;
        public final int index;
        public final String name;

        public DetailTarget(int type, int index, String name) {
            this.type = type;
            this.index = index;
            this.name = name;
        }
    }
}
