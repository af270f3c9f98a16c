package com.ss.android.application.article.detail.newdetail;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.ss.android.application.app.batchaction.ActionSender;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.ArticleDbHelper;
import com.ss.android.application.app.core.ArticleEventReporter;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.DiggBuryController;
import com.ss.android.application.article.detail.ArticleDetailData;
import com.ss.android.application.article.detail.ArticleDetailExtras;
import com.ss.android.application.article.detail.DetailPageCallback;
import com.ss.android.application.article.detail.DetailPageFragment;
import com.ss.android.application.article.detail.newdetail.livevideo.LiveVideoCommentFragment;
import com.ss.android.application.article.feed.ArticleQueryThread;
import com.ss.android.application.article.share.ArticleShareHelper;
import com.ss.android.application.article.share.BaseDetailActionDialog;
import com.ss.android.framework.page.AbsActivity;
import com.ss.android.framework.page.PageFragment;
import com.ss.android.framework.statistic.event.BaseEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.network.utils.ConnectivityMonitor;

import java.util.Map;

/**
 * Base of the detail page fragments. The host activity hands in its callback, which knows the
 * article shown and its loaded extras; the detail data arrive through onDetailLoaded. The bar
 * actions that every page shares are handled here: digg and bury, sharing and the action dialog
 * (which also holds report and hide), favourite, and the comment panel over the page.
 */
public abstract class AbsDetailFragment extends PageFragment implements DetailPageFragment,
        ArticleEventReporter {
    public static final String COMMENT_SECTION_TAG = "comment_section_fragment";

    protected final String TAG = getClass().getSimpleName();
    protected Context appContext;
    /**
     * The statistics params that the events of this page start from.
     */
    protected EventParams parentParams;
    /**
     * The log extra of the entry that opened the page.
     */
    protected String pageFrom;
    /**
     * The detail source (a JSON string) of the entry that opened the page.
     */
    protected String detailSource;
    /**
     * True when the page was opened from a push notification.
     */
    protected boolean isApn;
    private DetailPageCallback pageCallback;
    private ArticleDetailData detailData;
    private ConnectivityMonitor connectivityMonitor;
    private ArticleShareHelper shareHelper;
    private DiggBuryController diggBuryController;
    private boolean infoAsked;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        appContext = context.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parentParams = new EventParams(eventParamHelper, getClass());
        Bundle args = getArguments();
        if (args != null) {
            pageFrom = args.getString("log_extra");
            detailSource = args.getString("detail_source");
            isApn = args.getBoolean("from_notification", false);
        }
    }

    @Override
    public void onDestroy() {
        if (connectivityMonitor != null) {
            connectivityMonitor.unregister();
            connectivityMonitor = null;
        }
        super.onDestroy();
    }

    @Override
    public void setDetailCallback(DetailPageCallback callback) {
        this.pageCallback = callback;
    }

    public DetailPageCallback getPageCallback() {
        return pageCallback;
    }

    /**
     * The article of this page (a pager's page its own position's), or null before the host is known.
     */
    public Article getArticle() {
        int position = getArguments() != null ? getArguments().getInt("position", 0) : 0;
        return pageCallback != null ? pageCallback.getArticleAt(position) : null;
    }

    /**
     * The extras (content, images, gallery items) loaded for the article of this page.
     */
    public ArticleDetailExtras getGalleryData() {
        Article article = getArticle();
        return article != null ? pageCallback.findPage(article.mGroupId) : null;
    }

    public ArticleDetailData getDetailData() {
        return detailData;
    }

    /**
     * Loads the detail data (counts, related items, ad) of the article from the server; from is
     * the source sent with the request ("apn" for a push). Any failure gives null. Runs off the
     * main thread.
     */
    protected ArticleDetailData loadDetailData(String itemKey, Article article, String from) {
        try {
            return ArticleQueryThread.fetchArticleInfo(ArticleDbHelper.getInstance(appContext), article,
                    0, null, 0, from, null);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * The article's info (counts, the reader's digg and favourite, related news) from the server,
     * off the main thread; it arrives through onDetailLoaded.
     */
    protected void loadInfo(final Article article) {
        if (article == null) {
            return;
        }
        rx.Observable.fromCallable(new java.util.concurrent.Callable<ArticleDetailData>() {
            @Override
            public ArticleDetailData call() {
                return loadDetailData(article.getItemKey(), article, isApn ? "apn" : null);
            }
        }).subscribeOn(com.ss.android.network.threadpool.ThreadPools.ioScheduler())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<ArticleDetailData>() {
                    @Override
                    public void call(ArticleDetailData data) {
                        onDetailLoaded(data, data != null);
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onDetailLoaded(null, false);
                    }
                });
    }

    /**
     * Asks the info of this page once, when its view is there and a person sees it: a page that a
     * pager builds to the side asks it when it is swiped to.
     */
    protected void askInfoWhenSeen() {
        if (!infoAsked && getView() != null && getUserVisibleHint()) {
            infoAsked = true;
            loadInfo(getArticle());
        }
    }

    /**
     * Reports an event of this page with the stat params of the article (the page's article when
     * none is given) and the given map merged in.
     */
    @Override
    public void reportArticleEvent(BaseEvent event, Article article, Map<String, Object> params) {
        Article target = article != null ? article : getArticle();
        if (target != null) {
            event.combineEvent(target.toStatItem());
        }
        if (params != null) {
            event.combineMap(params);
        }
        EventReporter.report(appContext, event);
    }

    /**
     * Keeps the detail data of the article; succ is false when loading them failed.
     */
    protected void onDetailLoaded(ArticleDetailData detailData, boolean succ) {
        if (succ && detailData != null) {
            this.detailData = detailData;
        }
    }

    @Override
    public ConnectivityMonitor getConnectivityMonitor() {
        if (connectivityMonitor == null && appContext != null) {
            connectivityMonitor = new ConnectivityMonitor(appContext);
        }
        return connectivityMonitor;
    }

    /**
     * Null while the page is not in an activity of the app.
     */
    protected ArticleShareHelper getShareHelper() {
        if (shareHelper == null && getActivity() instanceof AbsActivity) {
            shareHelper = new ArticleShareHelper((AbsActivity) getActivity(), eventParamHelper,
                    new ActionSender(getContext(), AppCore.getInstance()), 0);
        }
        return shareHelper;
    }

    private DiggBuryController getDiggBuryController() {
        if (diggBuryController == null && getContext() != null) {
            diggBuryController = new DiggBuryController(getContext());
            diggBuryController.setBatchActionHandler(new ActionSender(getContext(), AppCore.getInstance()));
        }
        if (diggBuryController != null) {
            diggBuryController.setArticle(getArticle());
            diggBuryController.setDetailState(detailData);
        }
        return diggBuryController;
    }

    /**
     * The host shows the new digg and bury state of the article.
     */
    private void refreshArticle() {
        if (pageCallback != null && getArticle() != null) {
            pageCallback.setArticle(getArticle());
        }
    }

    @Override
    public boolean isBackIntercepted() {
        return false;
    }

    @Override
    public boolean isCloseIntercepted() {
        return false;
    }

    /**
     * An open comment panel is closed first.
     */
    @Override
    public boolean handleBackPressed() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Fragment panel = activity.getSupportFragmentManager().findFragmentByTag(COMMENT_SECTION_TAG);
            if (panel instanceof LiveVideoCommentFragment) {
                return ((LiveVideoCommentFragment) panel).handleBackPress();
            }
        }
        return false;
    }

    @Override
    public boolean handleClosePressed() {
        return false;
    }

    @Override
    public boolean interceptClick() {
        return handleBackPressed();
    }

    @Override
    public void onDiggClick() {
        DiggBuryController controller = getDiggBuryController();
        if (controller != null && controller.digg(true, true)) {
            refreshArticle();
        }
    }

    @Override
    public void onBuryClick() {
        DiggBuryController controller = getDiggBuryController();
        if (controller != null && controller.bury(true)) {
            refreshArticle();
        }
    }

    @Override
    public void onShareClick() {
        ArticleShareHelper helper = getShareHelper();
        if (helper != null && getArticle() != null) {
            helper.share(getArticle(), BaseDetailActionDialog.PagePosition.DETAIL_PAGE_BOTTOM_TOOLBAR);
        }
    }

    @Override
    public void onRepostClick() {
        onShareClick();
    }

    @Override
    public void onShareChannelClick(int shareType) {
        ArticleShareHelper helper = getShareHelper();
        if (helper != null && getArticle() != null) {
            helper.shareFromAction(getArticle(), shareType, BaseDetailActionDialog.PagePosition.DETAIL_PAGE_TOOLBAR_BUTTON);
        }
    }

    /**
     * The action dialog: the share channels and favourite, hide, report and copy link.
     */
    @Override
    public void onMenuClick() {
        ArticleShareHelper helper = getShareHelper();
        if (helper != null && getArticle() != null) {
            helper.showShareDialog(getArticle(), BaseDetailActionDialog.PagePosition.DETAIL_PAGE_TITLEBAR,
                    BaseDetailActionDialog.DisplayMode.SHARE_AND_ACTIONS_ARTICLE);
        }
    }

    @Override
    public void onReportClick() {
        onMenuClick();
    }

    @Override
    public void onDislikeClick() {
        onMenuClick();
    }

    @Override
    public void onFavoriteClick() {
        if (pageCallback != null) {
            pageCallback.onFavorite();
        }
    }

    /**
     * Pages without text have no text size; ArticleDetailFragment changes it.
     */
    @Override
    public void onTextSizeClick() {
    }

    @Override
    public void onCommentClick() {
        onViewCommentClick(null);
    }

    @Override
    public void onViewCommentClick(String commentPosition) {
        showCommentPanel(false);
    }

    @Override
    public void onWriteCommentClick(String commentPosition) {
        showCommentPanel(true);
    }

    /**
     * The comment panel of the article over the page; showKeyboard opens the input at once.
     */
    protected void showCommentPanel(boolean showKeyboard) {
        FragmentActivity activity = getActivity();
        Article article = getArticle();
        if (activity == null || article == null || activity.isFinishing()) {
            return;
        }
        if (activity.getSupportFragmentManager().findFragmentByTag(COMMENT_SECTION_TAG) != null) {
            return;
        }
        LiveVideoCommentFragment panel = LiveVideoCommentFragment.newInstance(article, showKeyboard, pageFrom);
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, panel, COMMENT_SECTION_TAG)
                .commitAllowingStateLoss();
    }

    /**
     * The page shows what the host holds now; it reloads nothing of its own.
     */
    @Override
    public void onRefresh() {
        refreshArticle();
    }

    @Override
    public void setCategoryName(String categoryName) {
        if (eventParamHelper != null) {
            eventParamHelper.putString("category_name", categoryName);
        }
    }

    @Override
    public void setEnterFrom(String enterFrom) {
        setEnterFrom(enterFrom, true);
    }

    @Override
    public void setSource(int source) {
        if (eventParamHelper != null) {
            eventParamHelper.putInt("source", source);
        }
    }
}
