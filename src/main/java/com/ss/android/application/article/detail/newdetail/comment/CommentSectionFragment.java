package com.ss.android.application.article.detail.newdetail.comment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.bytedance.article.common.impression.ImpressionItemInfo;
import com.ss.android.application.app.batchaction.ActionSender;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.AppState;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.SpipeItem;
import com.ss.android.application.article.comment.CommentActionListener;
import com.ss.android.application.article.comment.CommentAdapter;
import com.ss.android.application.article.comment.CommentDeleteManager;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.comment.CommentListController;
import com.ss.android.application.article.detail.DetailCommentHelper;
import com.ss.android.application.article.detail.newdetail.commentdetail.CommentResultHandler;
import com.ss.android.application.article.detail.newdetail.livevideo.ArticleSummary;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.impression.ImpressionRecorder2;
import com.ss.android.framework.page.AbsActivity;
import com.ss.android.framework.page.PageFragment;
import com.ss.android.framework.statistic.params.EventParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The comments of one article in a panel over its page: the list, the box to write one and the
 * results of the comment pages it opens. The host hears the count changes through
 * CommentSectionListener.
 */
public class CommentSectionFragment extends PageFragment implements CommentActionListener,
        DetailCommentHelper.DetailCommentHelperCallback {
    protected Article article;
    protected boolean showKeyboard;
    protected int style;
    private ListView listView;
    private CommentAdapter adapter;
    private CommentListController commentListController;
    private AppState footer;
    private DetailCommentHelper commentHelper;
    private int scrollState;
    private int scrollOffset;
    private boolean interacting;
    private boolean panelShown;

    /**
     * style 1 is the dark video style, 2 the 440 comment style, 0 the plain one.
     */
    public static CommentSectionFragment newInstance(Article article, boolean showKeyboard, int style) {
        CommentSectionFragment fragment = new CommentSectionFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("arg_article_summary", new ArticleSummary(article));
        bundle.putBoolean("show_keyboard", showKeyboard);
        bundle.putInt("arg_style", style);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            ArticleSummary summary = args.getParcelable("arg_article_summary");
            article = summary != null ? summary.toArticle() : null;
            showKeyboard = args.getBoolean("show_keyboard", false);
            style = args.getInt("arg_style", 0);
        }
        buildEventParams();
    }

    /**
     * The statistics params of the comment events: the article and where the list is shown.
     */
    protected void buildEventParams() {
        eventParamHelper = new EventParams(eventParamHelper, getClass());
        if (article != null) {
            eventParamHelper.putLong("group_id", article.mGroupId);
            eventParamHelper.putLong("item_id", article.mItemId);
        }
        eventParamHelper.putString("position", "detail");
    }

    protected int getLayoutId() {
        return R.layout.comment_fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        listView = (ListView) view.findViewById(R.id.list_view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (article == null || listView == null) {
            return;
        }
        View footerLayout = LayoutInflater.from(getContext()).inflate(R.layout.list_footer, listView, false);
        listView.addFooterView(footerLayout);
        footer = new AppState(footerLayout) {
            @Override
            protected void onRetry() {
                loadComments();
            }

            @Override
            protected void onWriteCommentClick() {
                openCommentInput("article_bottom");
            }
        };
        adapter = new CommentAdapter(getContext(), eventParamHelper, itemActionListener, new ImpressionRecorder2(), new ImpressionItemInfo() {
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
                } catch (JSONException ignored) {
                }
                return json;
            }
        });
        adapter.setArticle(article);
        listView.setAdapter(adapter);
        commentListController = new CommentListController(getContext(), article, adapter, footer, null);
        commentListController.setVisible(true);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                scrollState = state;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                View first = view.getChildCount() > 0 ? view.getChildAt(0) : null;
                scrollOffset = first == null ? 0 : (firstVisibleItem > 0 ? Integer.MAX_VALUE : -first.getTop());
                // the next page of comments once the end of the list shows
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                        && commentListController.hasMore()) {
                    loadComments();
                }
            }
        });
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                interacting = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
                return false;
            }
        });
        loadComments();
        if (showKeyboard) {
            openCommentInput("comment_cell");
        }
    }

    /**
     * Taps on a comment or its parent go to the host, which shows the comment with its replies
     * (as the comment list page does) and hears of the tap; a comment deleted after its confirm leaves
     * the list and the server.
     */
    private final CommentAdapter.CommentActionListener itemActionListener = new CommentAdapter.CommentActionListener() {
        @Override
        public void onParentClick(CommentItem comment, CommentItem parent) {
            CommentSectionListener listener = getListener();
            if (listener != null) {
                CommentItem shown = parent != null ? parent : comment;
                listener.onShowCommentDetail(shown, adapter.getReplies(shown), false);
                listener.onCommentItemClicked(shown);
            }
        }

        @Override
        public void onDigg(CommentItem comment, boolean view) {
            onListRefresh();
        }

        @Override
        public void onReplyClick(CommentItem comment) {
            CommentSectionListener listener = getListener();
            if (listener != null) {
                listener.onShowCommentDetail(comment, adapter.getReplies(comment), comment.mCommentCount == 0);
                listener.onCommentItemClicked(comment);
            }
        }

        @Override
        public void onDeleteClick(CommentItem comment) {
            if (commentListController != null && comment != null) {
                CommentDeleteManager.getInstance(getContext()).showDeleteConfirm(getContext(), (dialog, which) -> {
                    commentListController.removeComment(comment);
                    if (article != null) {
                        article.mCommentCount = Math.max(0, article.mCommentCount - 1);
                    }
                    CommentSectionListener listener = getListener();
                    if (listener != null) {
                        listener.onCommentCountChanged(-1);
                    }
                    CommentDeleteManager.getInstance(getContext()).deleteComment(comment.mId);
                });
            }
        }
    };

    private void loadComments() {
        if (commentListController == null || commentListController.isLoading()) {
            return;
        }
        footer.showLoading();
        commentListController.loadComments().subscribe(new rx.Subscriber<Object>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                if (isAdded()) {
                    footer.showNetworkError();
                }
            }

            @Override
            public void onNext(Object o) {
                if (isAdded()) {
                    footer.hideAll();
                }
            }
        });
    }

    /**
     * Opens the box to write a reply to comment.
     */
    public void replyToComment(CommentItem comment) {
        if (comment != null) {
            openCommentInput(comment.mId, 1, "comment_cell");
        }
    }

    /**
     * Opens the box to write a comment; position names the button that asked for it.
     */
    protected void openCommentInput(String position) {
        openCommentInput(0, 0, position);
    }

    /**
     * replyToId is the comment replied to and level 1 for a reply, both 0 for a comment on the article.
     */
    private void openCommentInput(long replyToId, int level, String position) {
        if (article == null || article.mBanComment || !(getActivity() instanceof AbsActivity)) {
            return;
        }
        if (commentHelper == null) {
            commentHelper = new DetailCommentHelper((AbsActivity) getActivity(), eventParamHelper, new Handler(Looper.getMainLooper()),
                    new ActionSender(getContext(), AppCore.getInstance()), this, this);
        }
        commentHelper.showComment("", replyToId, level, position);
    }

    /**
     * Opens the panel, the box to write a comment, until the box closes (Back, a post, a sign-in
     * from it and Back) or hideCommentPanel; position names the button that asked. The list shows
     * under the page from the start, the panel closed, and stays when the box closes.
     */
    public void showCommentPanel(String position) {
        View view = getView();
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        panelShown = true;
        openCommentInput(position);
    }

    public void hideCommentPanel() {
        View view = getView();
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        panelShown = false;
        CommentSectionListener listener = getListener();
        if (listener != null) {
            listener.onCommentListHidden();
        }
    }

    public boolean isCommentPanelShown() {
        return panelShown && commentHelper != null && commentHelper.isCommentShowing()
                && getView() != null && getView().getVisibility() == View.VISIBLE;
    }

    /**
     * How far the list is scrolled from its top, in pixels; large once the first row is gone.
     */
    public int getScrollOffset() {
        return scrollOffset;
    }

    public int getScrollState() {
        return scrollState;
    }

    /**
     * True while a finger is on the list.
     */
    public boolean isInteracting() {
        return interacting;
    }

    private CommentSectionListener getListener() {
        if (getParentFragment() instanceof CommentSectionListener) {
            return (CommentSectionListener) getParentFragment();
        }
        return getActivity() instanceof CommentSectionListener ? (CommentSectionListener) getActivity() : null;
    }

    @Override
    public void onCommentAdded(CommentItem comment) {
        if (commentListController != null && comment != null) {
            commentListController.addComment(comment);
            if (article != null) {
                article.mCommentCount++;
            }
            CommentSectionListener listener = getListener();
            if (listener != null) {
                listener.onCommentAdded(comment);
            }
        }
    }

    /**
     * Lists a comment posted from another box of the page (the panel over it), which counted it.
     */
    public void listComment(CommentItem comment) {
        if (commentListController != null) {
            commentListController.addComment(comment);
        }
    }

    @Override
    public void onListRefresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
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

    @Override
    public SpipeItem getSpipeItem() {
        return article;
    }

    @Override
    public long getExtraId() {
        return 0;
    }

    /**
     * What the page under the panel hears from it.
     */
    public interface CommentSectionListener {
        /**
         * diff is the change of the article's comment count.
         */
        void onCommentCountChanged(int diff);

        /**
         * A comment posted from the section's box: the count goes up by one.
         */
        default void onCommentAdded(CommentItem comment) {
            onCommentCountChanged(1);
        }

        default void onShowCommentDetail(CommentItem commentItem, ArrayList<CommentItem> hotComments, boolean needPublish) {
        }

        default boolean isNotShown() {
            return false;
        }

        default void onCommentItemClicked(CommentItem commentItem) {
        }

        default void onCommentListHidden() {
        }
    }

    /**
     * Applies the result of a comment page opened from the panel to its list.
     */
    public static class CommentSectionResultHandler {
        /**
         * True when the result was the panel's.
         */
        public static boolean handleActivityResult(int requestCode, int resultCode, Intent data, CommentSectionFragment fragment) {
            if (fragment == null || fragment.commentListController == null) {
                return false;
            }
            int before = fragment.article.mCommentCount;
            boolean handled = CommentResultHandler.handleCommentResult(requestCode, resultCode, data,
                    fragment.commentListController, fragment.article, null);
            CommentSectionListener listener = fragment.getListener();
            if (listener != null && fragment.article.mCommentCount != before) {
                // the replies posted and deleted on the comment's page reach the page's bar
                listener.onCommentCountChanged(fragment.article.mCommentCount - before);
            }
            return handled;
        }
    }
}
