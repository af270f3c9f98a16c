/*
 * Shows and manages the comment list for one article taken from a feed's stored state, and reports
 * statistics for each user action on it. onCreate reads the head-entry setting, onCreateView
 * builds the layout and the loading footer, and onViewCreated resolves the article through
 * initFromArguments before it builds the adapter, the list controller and impression tracking; if
 * that fails, the fragment closes itself. The first page loads at once and further pages load when
 * the list is scrolled to its end. The fields article, logExtra, detailSource and detailView feed
 * every event that reportEvent, buildArticleEvent and getStatisticEvent build. EventBus and
 * account listeners are registered during view setup and removed in onDestroyView.
 */
package com.ss.android.application.article.detail.newdetail.commentdetail;

import rx.android.schedulers.AndroidSchedulers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bytedance.article.common.impression.ImpressionItemInfo;
import com.ss.android.application.app.batchaction.ActionSender;
import com.ss.android.application.app.config.DisplaySettings;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.AppState;
import com.ss.android.application.app.core.ArticleEventReporter;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.article.SpipeItem;
import com.ss.android.application.article.comment.CommentAdapter;
import com.ss.android.application.article.comment.CommentDeleteManager;
import com.ss.android.application.article.comment.CommentImpressionTracker;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.comment.CommentListController;
import com.ss.android.application.article.comment.CommentState;
import com.ss.android.application.article.detail.DetailCommentHelper;
import com.ss.android.application.article.detail.StatisticsSource;
import com.ss.android.application.article.report.ReportDialog;
import com.ss.android.application.article.report.ReportDialogManager;
import com.ss.android.application.article.feed.FeedState;
import com.ss.android.application.article.video.model.PlayRecord;
import com.ss.android.application.article.video.model.StatEvent;
import com.ss.android.application.social.StatusListener;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.handler.WeakHandler;
import com.ss.android.framework.json.GsonProvider;
import com.ss.android.framework.impression.ImpressionManager;
import com.ss.android.framework.impression.ImpressionRecorder2;
import com.ss.android.framework.page.AbsActivity;
import com.ss.android.framework.page.PageFragment;
import com.ss.android.framework.statistic.event.BaseEvent;
import com.ss.android.framework.statistic.event.CombinableEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.ObservableEvent;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.framework.statistic.params.EventParams2;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observer;

/**
 * Acts as its own statistics source, article event reporter, comment-helper callback,
 * account-status listener and handler target, so the helper, tracker and adapter built later all
 * receive this instance.
 */
public class CommentListFragment extends PageFragment implements ArticleEventReporter, DetailCommentHelper.DetailCommentHelperCallback, StatisticsSource, StatusListener, WeakHandler.IHandler {
    private Context context;
    private ListView listView;
    private View bottomSpaceView;
    private View editCommentView;
    /**
     * FooterHolder created in onCreateView; it shows loading until the first load returns, and its
     * retry action triggers loadMoreComments.
     */
    private AppState footer;
    private CommentImpressionTracker impressionTracker;
    private CommentAdapter adapter;
    /**
     * Created in onViewCreated only after an article is resolved; it is null before that, which
     * the scroll listener and loadMoreComments both check.
     */
    private CommentListController commentListController;
    /**
     * Set only by initFromArguments; its mCommentCount is changed locally when comments are added
     * or removed here.
     */
    private Article article;
    private AppCore appCore = AppCore.getInstance();
    //comment helper
    private WeakHandler handler = new WeakHandler(this);
    /**
     * Null until initFromArguments succeeds, so every caller checks it before use.
     */
    private DetailCommentHelper commentHelper;
    private ActionSender actionSender;
    //close button
    private View closeButton;
    //statistics data source
    private ArticleEvents.VideoOverEventEmpty detailSource;
    /**
     * When empty, getStatisticEvent returns null and no play or over event is combined into
     * reports.
     */
    private String detailView;
    private String logExtra;
    //impression
    private ImpressionItemInfo impressionInfo;
    /**
     * Paused and resumed with the fragment; its pending impressions are reported once in
     * onDestroy.
     */
    private ImpressionRecorder2 impressionRecorder;
    //icon
    private SSImageView avatarIcon;
    //top comment entry
    private boolean headEntryEnabled;
    //top comment hint
    private String headHint;
    //show keyboard
    private boolean showKeyboard;
    /**
     * Handles row actions from the adapter: opening replies, deleting, opening a parent comment
     * and the like/report action.
     */
    private CommentAdapter.CommentActionListener actionListener = new CommentAdapter.CommentActionListener() {

        @Override
        public void onReplyClick(final CommentItem commentItem) {
            // Opens the detail panel in the child container; the boolean is true when the comment
            // has no replies, e.g. mCommentCount 0.
            CommentDetailPanel.showCommentDetail(commentItem, adapter.getReplies(commentItem), article,
                    CommentListFragment.this, logExtra, commentItem.mCommentCount == 0,
                    getChildFragmentManager(), R.id.comment_detail_container);
            ArticleEvents.ArticleCommentClickReply articleCommentClickReply = new ArticleEvents.ArticleCommentClickReply();
            articleCommentClickReply.mCommentId = String.valueOf(commentItem.mId);
            reportEvent(articleCommentClickReply, null);
        }

        @Override
        public void onDeleteClick(final CommentItem comment) {
            // Only the current user's own comments can be deleted; a null comment or another
            // user's comment is ignored.
            if (comment == null || !appCore.isCurrentUser(comment.mUserId)) return;
            CommentDeleteManager.getInstance(context).showDeleteConfirm(context, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // alreadyDeleted is false, so the comment is removed from the list and a
                    // delete request is also sent.
                    removeComment(comment, false);
                }
            });
        }

        @Override
        public void onParentClick(CommentItem parent, CommentItem top_parent) {
            //show top_parent when not null
            CommentItem commentItem = top_parent != null ? top_parent : parent;
            CommentDetailPanel.showCommentDetail(commentItem, adapter.getReplies(commentItem), article,
                    CommentListFragment.this, logExtra, false, getChildFragmentManager(), R.id.comment_detail_container);
            // No top parent reports a cell click; a top parent reports a top-reply click.
            BaseEvent event = top_parent == null ? new ArticleEvents.ArticleCommentCellClick() : new ArticleEvents.ArticleCommentTopReplyClick();
            reportEvent(event, null);
        }

        @Override
        public void onDigg(final CommentItem comment, final boolean liked) {
            // Runs only when a source param exists. The combined event is observed on the main
            // thread, its JSON becomes the report dialog payload, and a CommentReport event
            // carrying liked is then sent.
            if (getSourceParam() != null) {
                CombinableEvent event = new CombinableEvent();
                event.combineEvent(getStatisticEvent(true),
                        getSourceParam(), buildArticleEvent(false));
                // Errors are swallowed, so on failure neither the dialog nor the report event
                // appears.
                event.getObservable().observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable throwable) {
                            }

                            @Override
                            public void onNext(Object o) {
                                onResult((JSONObject) o);
                            }

                            // The dialog is shown only when a manager instance exists, but the
                            // CommentReport event is sent either way, with logExtra merged into it
                            // directly.
                            public void onResult(JSONObject json) {
                                ReportDialogManager manager = ReportDialogManager.getInstance();
                                if (manager != null) {
                                    manager.setNotInterestedChecked(false);
                                    manager.showCommentDialog(getActivity(), comment, json.toString(), reportListener, CommentListFragment.this, eventParamHelper);
                                }
                                BaseEvent commentReport = new ArticleEvents.CommentReport(liked);
                                commentReport.combineEvent(getSourceParam(), getStatisticEvent(true),
                                        buildArticleEvent(false));
                                commentReport.combineJsonObject(logExtra);
                                EventReporter.report(getContext(), commentReport);
                            }
                        });
            }
        }
    };
    /**
     * Only logs when a report is submitted; the result callback does nothing.
     */
    private ReportDialog.ReportListener reportListener = new ReportDialog.ReportListener() {
        private String tag = "CommentFragment";

        @Override
        public void onReportSubmitted(Intent intent) {
            Log.d(getClass().getSimpleName(), "onSubmit  " + tag);
        }

        @Override
        public void onResult(int result, Intent intent) {

        }
    };

    @Override
    public SpipeItem getSpipeItem() {
        // Returns null until initFromArguments has resolved the article.
        return getArticle();
    }

    public static CommentListFragment newInstance() {
        return new CommentListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here, because onCreateView uses it to pick which layout to show.
        headEntryEnabled = AppCore.getInstance().isCommentListHeadEntry();
        if (headEntryEnabled) {
            headHint = DisplaySettings.getInstance().topCommentTip.get();
            // A blank configured hint falls back to the write_comment string.
            if (TextUtils.isEmpty(headHint))
                headHint = getString(com.ss.android.ad.R.string.write_comment);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View view = inflater.inflate(R.layout.comment_fragment, container, false);
        //intercept clicks while the comment input is showing
        CommentRootView commentRootView = (CommentRootView) view;
        commentRootView.setInterceptClickListener(new CommentRootView.InterceptClickListener() {
            @Override
            public boolean onIntercept(View view) {
                // Clicks are swallowed while the comment input is showing; before the helper
                // exists nothing is intercepted.
                return commentHelper != null && commentHelper.isCommentShowing();
            }
        });
        listView = view.findViewById(R.id.list_view);
        editCommentView = view.findViewById(R.id.edit_comment_view);
        // 文章底部空白区域
        if (headEntryEnabled) {
            View commentHeadView = view.findViewById(R.id.comment_head_entry);
            commentHeadView.setVisibility(View.VISIBLE);
            commentHeadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportWriteComment("comment_list_top");
                }
            });
            //set hint
            ((TextView) commentHeadView.findViewById(R.id.text_hint)).setText(headHint);
            //set icon
            avatarIcon = commentHeadView.findViewById(R.id.avatar_icon);
            // The avatar is loaded only when logged in; onStatus updates it later when the login
            // state changes.
            if (SocialAccountManager.getInstance().isLoggedIn()) {
                ImageLoader.loadImage(getContext(), SocialAccountManager.getInstance().getAvatarUrl(), avatarIcon, R.drawable.headportrait_loading);
            }
            // Paired with removeListener in onDestroyView.
            SocialAccountManager.getInstance().addListener(this);
            bottomSpaceView = view.findViewById(R.id.comment_head_entry_bottom_space);
        } else {
            // Without the head entry, the sofa layout serves as bottomSpaceView, and a tap on it
            // reports a first-comment click and then opens the input.
            bottomSpaceView = view.findViewById(R.id.sofa_layout);
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArticleEvents.ArticleCommentFirstoneClick articleCommentFirstoneClick = new ArticleEvents.ArticleCommentFirstoneClick();
                    reportEvent(articleCommentFirstoneClick, null);
                    reportWriteComment("article_bottom");
                }
            };
            bottomSpaceView.setOnClickListener(clickListener);
        }
        //footer
        View footerLayout = inflater.inflate(R.layout.list_footer, listView, false);
        View footer_content = footerLayout.findViewById(R.id.ss_footer_content);
        footer = new FooterHolder(footer_content);
        // The footer shows loading at once and stays so until the first load returns.
        footer.showLoading();
        listView.addFooterView(footerLayout);
        closeButton = view.findViewById(R.id.btn_close);
        return view;
    }

    /**
     * Returns false when arguments are missing, the list type is unsupported, the feed state is
     * missing or empty, or no article cell exists at the index. On true, article, commentHelper
     * and the edit bar are ready. showKeyboard, detailSource and logExtra are set before any of
     * these early returns.
     */
    private boolean initFromArguments() {
        Bundle args = getArguments();
        if (args == null) {
            return false;
        }

        String sourceData = args.getString("detail_source");
        showKeyboard = args.getBoolean("show_keyboard", false);
        // Gson throws on malformed JSON here, so a bad "detail_source" value fails view creation
        // rather than returning false.
        detailSource = TextUtils.isEmpty(sourceData) ?
                null :
                GsonProvider.getGson().fromJson(sourceData, ArticleEvents.VideoOverEventEmpty.class);
        detailView = args.getString("detail_view");
        logExtra = args.getString("log_extra");
        // log_extra is copied into eventParamHelper under "log_extra_v1" even when it is null.
        eventParamHelper.putString("log_extra_v1", logExtra);
        //get article
        int listType = args.getInt("list_type", 0);
        //only these feed list types are supported
        if (listType != 1 &&
                listType != 2 &&
                listType != 3 &&
                listType != 5 &&
                listType != 6 &&
                listType != 7) {
            return false;
        }

        // Falls back to "immersive_list" when no category is passed.
        String category = args.getString("category", "immersive_list");
        FeedState feedState = appCore.getFeedState(listType, category);
        if (feedState == null) {
            return false;
        }
        List<CellRef> articles = feedState.articles;

        if (articles == null || articles.isEmpty()) {
            return false;
        }

        // pageCount is used as an index into the articles: with 5 articles, pageCount 3 picks
        // articles.get(3), while 5 or -1 leaves article null and returns false.
        int position = feedState.pageCount;
        if (position >= 0 && position < articles.size()) {
            CellRef cellRef = articles.get(position);
            // The cell must be an item cell carrying an article; otherwise article stays null.
            if (cellRef != null && cellRef.isItemCell() && cellRef.article != null) {
                this.article = cellRef.article;
                EventParams2.setItemInfo(eventParamHelper, article);
            }
        }
        if (article == null) {
            return false;
        }
        // The helper takes this fragment as callback and statistics source, and shares
        // eventParamHelper and handler.
        actionSender = new ActionSender(getContext(), appCore);
        commentHelper = new DetailCommentHelper((AbsActivity) getActivity(), eventParamHelper, handler, actionSender, this, this);
        commentHelper.setEventReporter(this);
        editCommentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportWriteComment("bottom_bar");
            }
        });
        // The edit bar becomes visible only after an article is found.
        editCommentView.setVisibility(View.VISIBLE);
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On failure, inside CommentActivity the activity finishes; elsewhere the fragment removes
        // itself allowing state loss and posts a StatEvent. The early return skips all later
        // setup, including EventBus registration.
        if (!initFromArguments()) {
            if (getActivity() instanceof CommentActivity) {
                getActivity().finish();
            } else {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                EventBus.getDefault().post(new StatEvent());
            }
            return;
        }
        // Started before the first load so resumeTiming can be called when comments arrive.
        impressionTracker = new CommentImpressionTracker(this, article, this, logExtra);
        impressionTracker.onStart();
        impressionRecorder = new ImpressionRecorder2();
        // Impressions are keyed by the article's group id; getParams returns null if building the
        // JSON fails.
        impressionInfo = new ImpressionItemInfo() {
            @Override
            public String getKey() {
                return String.valueOf(article.mGroupId);
            }

            @Override
            public int getType() {
                return 2;
            }

            @Override
            public JSONObject getParams() {
                JSONObject json = new JSONObject();
                try {
                    json.put("group_id", article.mGroupId);
                    json.put("item_id", article.mItemId);
                    json.put("aggr_type", article.mAggrType);
                    return json;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }
        };

        // These keys must be in eventParamHelper before the adapter is built, since the adapter
        // receives eventParamHelper.
        eventParamHelper.putString("position", "detail");
        eventParamHelper.putString("click_by", "detail_page_comment_list");
        adapter = new CommentAdapter(getContext(), eventParamHelper, actionListener, impressionRecorder, impressionInfo);
        adapter.setArticle(article);
        // The adapter's statistic handler combines the source param, the play event and the
        // article event with log_extra.
        CombinableEvent combinableEvent = new CombinableEvent();
        combinableEvent.combineEvent(getSourceParam(), getStatisticEvent(true), buildArticleEvent(true));
        adapter.setStatisticHandler(combinableEvent);
        adapter.showAll = true;
        listView.setAdapter(adapter);
        // The controller receives the footer and bottomSpaceView, so it can update them as it
        // loads.
        commentListController = new CommentListController(getContext(), article, adapter, footer, bottomSpaceView);
        commentListController.setVisible(true);
        //show comments
        commentListController.loadComments().subscribe(new rx.Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                if (!isAdded()) {
                    return;
                }
                footer.hideAll();
            }

            @Override
            public void onNext(Object o) {
                onCommentsLoaded((CommentState) o);
            }

            // Results arriving after detach are ignored. Visible comments are tracked in a posted
            // runnable so the list has laid out the new rows first.
            public void onCommentsLoaded(CommentState followState) {
                if (!isAdded()) {
                    return;
                }
                footer.hideAll();
                if (showKeyboard) {
                    reportWriteComment("comment_cell");
                }
                // 统计可见评论
                impressionTracker.resumeTiming();
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        impressionTracker.trackVisibleComments(listView);
                    }
                });
            }
        });
        //setup list view
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                impressionTracker.scrollListener.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                impressionTracker.scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                // Triggers paging when the last row is visible, e.g. first 8 plus 4 visible
                // against 12 total. A list holding only header and footer rows, e.g. total 1 with
                // one footer, returns early.
                if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                    if (view instanceof ListView) {
                        ListView listView = (ListView) view;
                        if (totalItemCount <= listView.getHeaderViewsCount() + listView.getFooterViewsCount()) {
                            return;
                        }
                    }
                    // Needs network, a controller, more pages and no load in progress;
                    // loadMoreComments checks the controller state again.
                    if (NetworkUtils.isNetworkAvailable(context) && commentListController != null
                            && commentListController.hasMore() && !commentListController.isLoading()) {
                        loadMoreComments();
                    }
                }
            }
        });
        //setup close button
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFragment();
            }
        });
        closeButton.setVisibility(View.VISIBLE);
        //subscribe
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The recorder is null when initialization failed, hence the checks here and in onPause
        // and onDestroy.
        if (impressionRecorder != null) {
            impressionRecorder.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (impressionRecorder != null) {
            impressionRecorder.pause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //unsubscribe
        EventBus.getDefault().unregister(this);
        SocialAccountManager.getInstance().removeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //report impression
        if (impressionRecorder != null) {
            // Pending impressions are flushed once, when the fragment is destroyed.
            ImpressionManager.getInstance().reportBatch(impressionRecorder.getPendingImpressions());
        }
    }

    public Article getArticle() {
        return this.article;
    }

    @Override
    public long getExtraId() {
        // Always 0 for this source.
        return 0;
    }

    @Override
    public void onCommentAdded(CommentItem commentItem) {
        // Ignored once the fragment is destroyed.
        if (isDestroyed()) {
            return;
        }
        //add comment to the list
        commentListController.addComment(commentItem);
        //update comment count
        article.mCommentCount++;
        if (!headEntryEnabled) {
            ViewUtils.setVisibility(bottomSpaceView, View.GONE);
        }
    }

    /**
     * A signed-out user tried to post from the comment box: the helper shows its login dialog and
     * posts once it is dismissed logged in.
     */
    @Override
    public void onLoginRequired() {
        if (commentHelper != null) {
            commentHelper.showDialog();
        }
    }

    /**
     * Redraws the rows from the adapter's current data when the helper asks for a refresh.
     */
    @Override
    public void onListRefresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Public entry that opens the helper dialog; it does nothing when the fragment is detached or
     * the helper is unset.
     */
    public void showCommentDialog() {
        if (isAdded() && commentHelper != null) {
            commentHelper.showDialog();
        }
    }

    @Override
    public ObservableEvent getSourceParam() {
        return detailSource;
    }

    /**
     * Returns null when detailView is empty. true gives a VideoPlayEventEmpty with mView set to
     * detailView, false gives a VideoOverEventEmpty with mSource set; every call in this class
     * passes true.
     */
    @Override
    public ObservableEvent getStatisticEvent(boolean isPlay) {
        CombinableEvent e = null;
        if (!StringUtils.isEmpty(detailView)) {
            if (isPlay) {
                ArticleEvents.VideoPlayEventEmpty videoPlayEvent = new ArticleEvents.VideoPlayEventEmpty();
                videoPlayEvent.mergeArticleParamsToViewWithPrefix(buildArticleEvent(true), true);
                videoPlayEvent.mView = detailView;
                e = videoPlayEvent;
            } else {
                ArticleEvents.VideoOverEventEmpty videoOverEventEmpty = new ArticleEvents.VideoOverEventEmpty();
                videoOverEventEmpty.mergeArticleParamsToViewWithPrefix(buildArticleEvent(true), false);
                videoOverEventEmpty.mSource = detailView;
                e = videoOverEventEmpty;
            }

        }
        return e;
    }

    @Override
    public void reportArticleEvent(BaseEvent e, Article article, Map<String, Object> reportParams) {
        // The article argument is not used; the event is reported with this fragment's own article
        // data plus reportParams.
        reportEvent(e, reportParams);
    }

    @Override
    public void handleMsg(Message message) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCommentChangeEvent(CommentDetailFragment.CommentDetailResult event) {
        // Results from the comment detail screen are applied to this list through
        // CommentResultHandler on the main thread.
        CommentResultHandler.applyCommentDetail(event, commentListController);
    }

    @Override
    public void onStatus(boolean update, int status) {
        // Acts only on updates while the head avatar exists; a logged-out user gets the
        // placeholder image.
        if (headEntryEnabled && avatarIcon != null && update) {
            if (SocialAccountManager.getInstance().isLoggedIn()) {
                ImageLoader.loadImage(getContext(), SocialAccountManager.getInstance().getAvatarUrl(), avatarIcon, R.drawable.headportrait_loading);
            } else {
                ImageLoader.loadImage(getContext(), R.drawable.headportrait_loading, avatarIcon);
            }
        }
    }

    /**
     * Returns when there is no controller, no more pages or a load in progress. Errors are
     * ignored; on success the fragment resumes impression timing and tracks the newly visible
     * rows.
     */
    private void loadMoreComments() {
        if (commentListController == null || !commentListController.hasMore() || commentListController.isLoading()) {
            return;
        }
        footer.showLoading();
        commentListController.loadComments().subscribe(new rx.Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Object o) {
                onCommentsLoaded((CommentState) o);
            }

            public void onCommentsLoaded(CommentState followState) {
                if (!isAdded()) {
                    return;
                }
                impressionTracker.resumeTiming();
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        impressionTracker.trackVisibleComments(listView);
                    }
                });
            }
        });
    }

    /**
     * Adds the article's stat item when an article exists; log_extra is merged only when requested
     * and non-empty.
     */
    private ObservableEvent buildArticleEvent(boolean isLogExtra) {
        ArticleEvents.ArticleAggrEvent combinableEvent = new ArticleEvents.ArticleAggrEvent();
        if (article != null) {
            combinableEvent.combineEvent(article.toStatItem());
        }
        if (isLogExtra && !StringUtils.isEmpty(logExtra)) {
            combinableEvent.combineJsonObject(logExtra);
        }
        return combinableEvent;
    }

    /**
     * Sends the write-comment event twice, once through reportEvent and once in V3 form with
     * comment_position set to pos, then opens the input only when the article and helper exist.
     * Positions used here are "comment_list_top", "article_bottom", "bottom_bar" and
     * "comment_cell".
     */
    void reportWriteComment(String pos) {
        ArticleEvents.ArticleWriteCommentV3 articleWriteCommentV3 = new ArticleEvents.ArticleWriteCommentV3();
        articleWriteCommentV3.mLevel = 0;
        reportEvent(articleWriteCommentV3, null);
        EventParams writeCommentV3 = new EventParams(eventParamHelper, getClass());
        writeCommentV3.putString("comment_position", pos);
        EventReporter.report(BaseApplication.getInstance(), articleWriteCommentV3.toV3(writeCommentV3));

        if (getArticle() != null && commentHelper != null)
            commentHelper.showComment("", 0, 0, pos);
    }

    /**
     * Combines the source param, the play event and the article event without log_extra, then the
     * extra params, which are null for most callers.
     */
    private void reportEvent(BaseEvent event, Map<String, Object> params) {
        event.combineEvent(getSourceParam(), getStatisticEvent(true),
                buildArticleEvent(false));
        event.combineMap(params);
        EventReporter.report(context, event);
    }

    /**
     * With alreadyDeleted true, the comment is only removed from the list; with false, a delete
     * request is also sent. The count is always lowered; the empty-list layout is shown again
     * only when the head entry is off, because only then does bottomSpaceView hold it, once the
     * count reaches zero or below.
     */
    private void removeComment(CommentItem comment, boolean alreadyDeleted) {
        if (comment != null) {
            commentListController.removeComment(comment);
            if (article != null) {
                article.mCommentCount--;
                if (!headEntryEnabled && article.mCommentCount <= 0) {
                    ViewUtils.setVisibility(bottomSpaceView, View.VISIBLE);
                }
            }
            if (!alreadyDeleted) {
                CommentDeleteManager.getInstance(context).deleteComment(comment.mId);
            }
        }
    }

    //close panel
    public void closeFragment() {
        if (!isAdded()) return;
        if (!CommentActivity.class.equals(getActivity().getClass())) {
            PlayRecord record = new PlayRecord(article.mGroupId, article);
            EventBus.getDefault().post(record);
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        } else {
            Intent intent = new Intent();
            if (article != null)
                intent.putExtra("group_id", article.mGroupId);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }

    }

    /**
     * The list footer: tapping write-comment reports a write-own click and opens the input at
     * "article_bottom", and retry loads the next page.
     */
    public class FooterHolder extends AppState {
        public FooterHolder(View view) {
            super(view);
        }

        @Override
        protected void onWriteCommentClick() {
            ArticleEvents.ArticleCommentWriteownClick articleCommentWriteownClick = new ArticleEvents.ArticleCommentWriteownClick();
            reportEvent(articleCommentWriteownClick, null);
            reportWriteComment("article_bottom");
        }

        @Override
        protected void onRetry() {
            loadMoreComments();
        }
    }
}
