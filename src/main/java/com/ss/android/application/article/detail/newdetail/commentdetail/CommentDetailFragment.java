package com.ss.android.application.article.detail.newdetail.commentdetail;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ss.android.application.app.batchaction.ActionSender;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.AppState;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.SpipeItem;
import com.ss.android.application.article.comment.CommentActionListener;
import com.ss.android.application.article.comment.CommentAdapter;
import com.ss.android.application.article.comment.CommentDeleteManager;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.comment.CommentList;
import com.ss.android.application.article.detail.DetailCommentHelper;
import com.ss.android.application.article.feed.ArticleApiClient;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.impression.ImpressionRecorder2;
import com.ss.android.framework.page.AbsActivity;
import com.ss.android.framework.page.PageFragment;
import com.ss.android.framework.retrofit.RetrofitApiClient;
import com.ss.android.network.threadpool.ThreadPools;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * A comment with its replies, over the page that opened it: the comment, who likes it and its
 * replies, hot ones first, from the server (comment/detail, then comment/replies for each next
 * page), with a box to reply. Leaving it hands the comments that were added or deleted meanwhile to
 * the host and to the comment lists.
 */
public class CommentDetailFragment extends PageFragment implements CommentActionListener,
        DetailCommentHelper.DetailCommentHelperCallback {
    private static final String ARG_COMMENT = "arg_comment";

    private CommentItem comment;
    private CommentDetailData data;
    private ListView listView;
    private TextView diggsView;
    private TextView replyBar;
    private CommentAdapter adapter;
    private AppState footer;
    private DetailCommentHelper commentHelper;
    private boolean loading;
    private final CommentDetailResult result = new CommentDetailResult();
    private boolean closed;

    /**
     * The page that a video's comment dialog (CommentDialogFragment) holds; its arguments are the
     * comment list's (list_type, category ...), whose comments it shows.
     */
    public static CommentDetailFragment create() {
        return new CommentDetailFragment();
    }

    /**
     * The page shows comment, by its id, as the server has it; hasMore (a comment with no replies
     * yet, or a link's show_keyboard) opens the box at once. The other arguments describe where it
     * was opened.
     */
    public static CommentDetailFragment newInstance(CommentItem comment, ArrayList<CommentItem> hotComments,
                                                    boolean hasMore, String statJson, Article article, String from) {
        CommentDetailFragment fragment = new CommentDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_COMMENT, comment);
        args.putBoolean("show_keyboard", hasMore);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            comment = args.getParcelable(ARG_COMMENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (comment == null && getArguments() != null && getArguments().containsKey("list_type")) {
            FrameLayout list = new FrameLayout(getContext());
            list.setId(R.id.comment_fragment_container);
            if (getChildFragmentManager().findFragmentById(R.id.comment_fragment_container) == null) {
                CommentListFragment fragment = CommentListFragment.newInstance();
                fragment.setArguments(getArguments());
                getChildFragmentManager().beginTransaction().replace(R.id.comment_fragment_container, fragment).commit();
            }
            return list;
        }
        View view = inflater.inflate(R.layout.comment_fragment, container, false);
        listView = (ListView) view.findViewById(R.id.list_view);
        diggsView = new TextView(getContext());
        diggsView.setPadding(24, 16, 24, 16);
        View footerLayout = inflater.inflate(R.layout.list_footer, listView, false);
        listView.addFooterView(footerLayout);
        footer = new AppState(footerLayout) {
            @Override
            protected void onRetry() {
                load();
            }

            @Override
            protected void onWriteCommentClick() {
                openReplyBox();
            }
        };
        adapter = new CommentAdapter(getContext(), eventParamHelper, itemActionListener, new ImpressionRecorder2(), null);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // the next page of replies once the end of the list shows
                if (firstVisibleItem + visibleItemCount >= totalItemCount && data != null && data.getReplyHasMore()) {
                    load();
                }
            }
        });
        View close = view.findViewById(R.id.btn_close);
        close.setVisibility(View.VISIBLE);
        close.setOnClickListener(v -> onBackPressed());
        replyBar = (TextView) view.findViewById(R.id.edit_comment_view);
        replyBar.setText(R.string.add_a_reply);
        replyBar.setOnClickListener(v -> openReplyBox());
        load();
        return view;
    }

    /**
     * Asks the server for the comment, or for the next page of its replies once it has it; a comment
     * that the server does not give says that it can't be shown.
     */
    private void load() {
        if (loading || comment == null) {
            return;
        }
        loading = true;
        footer.showLoading();
        final boolean first = data == null;
        final Map<String, Object> params = new HashMap<>();
        params.put("comment_id", comment.mId);
        params.put("offset", first ? 0 : data.getReplyCursor());
        Observable.fromCallable(() -> CommentDetailData.fromJson(new JSONObject(first
                ? RetrofitApiClient.getInstance().resolveStaticDns(SocialAccountManager.detailPath + "?comment_id=" + params.get("comment_id"))
                : ArticleApiClient.getInstance().getCommentReplies(params)).getJSONObject("data")))
                .subscribeOn(ThreadPools.ioScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(page -> {
                    loading = false;
                    if (data != null) {
                        data.merge(page);
                    } else {
                        data = page;
                        if (isAdded() && getArguments().getBoolean("show_keyboard")) {
                            openReplyBox();
                        }
                    }
                    show();
                }, error -> {
                    loading = false;
                    footer.showError(R.string.comment_not_shown);
                });
    }

    /**
     * The comment, then its hot replies and the others under it, and who likes it above.
     */
    private void show() {
        comment = data.getComment();
        CommentList list = new CommentList();
        list.items.add(comment);
        list.items.addAll(data.hotReplies);
        list.items.addAll(data.replies);
        for (int i = 1; i < list.items.size(); i++) {
            list.items.get(i).mReplyIndex = i - 1;
        }
        adapter.setData(list);
        adapter.notifyDataSetChanged();
        replyBar.setVisibility(View.VISIBLE);
        List<String> names = new ArrayList<>();
        for (CommentDetailData.DiggUser user : data.diggs) {
            names.add(user.userName);
        }
        diggsView.setText(diggsView.getResources().getString(R.string.if_like) + " " + TextUtils.join(", ", names));
        if (!names.isEmpty() && listView.getHeaderViewsCount() == 0) {
            listView.addHeaderView(diggsView);
        }
        if (data.getReplyHasMore()) {
            footer.showLoading();
        } else {
            footer.hideAll();
        }
    }

    /**
     * A tap on the comment or a reply, or on Reply, opens the box to reply to the comment; after its
     * confirm a deleted reply leaves the page and the server, a deleted comment closes it.
     */
    private final CommentAdapter.CommentActionListener itemActionListener = new CommentAdapter.CommentActionListener() {
        @Override
        public void onParentClick(CommentItem item, CommentItem parent) {
            openReplyBox();
        }

        @Override
        public void onDigg(CommentItem item, boolean view) {
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onReplyClick(CommentItem item) {
            openReplyBox();
        }

        @Override
        public void onDeleteClick(CommentItem item) {
            CommentDeleteManager.getInstance(getContext()).showDeleteConfirm(getContext(), (dialog, which) -> {
                CommentDeleteManager.getInstance(getContext()).deleteComment(item.mId);
                result.deletedComments.add(item);
                if (item == comment) {
                    onBackPressed();
                } else if (data.hotReplies.remove(item) || data.replies.remove(item)) {
                    comment.mCommentCount--;
                    show();
                }
            });
        }
    };

    private void openReplyBox() {
        if (data == null || !(getActivity() instanceof AbsActivity)) {
            return;
        }
        if (commentHelper == null) {
            commentHelper = new DetailCommentHelper((AbsActivity) getActivity(), eventParamHelper, new Handler(Looper.getMainLooper()),
                    new ActionSender(getContext(), AppCore.getInstance()), this, this);
        }
        commentHelper.showComment("", comment.mId, 1, "comment_detail");
    }

    /**
     * A reply posted from the box joins the page and goes back to the opener's list.
     */
    @Override
    public void onCommentAdded(CommentItem reply) {
        if (data != null && reply != null) {
            data.replies.add(reply);
            comment.mCommentCount++;
            result.updatedComments.add(reply);
            show();
        }
    }

    @Override
    public void onListRefresh() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoginRequired() {
        commentHelper.showDialog();
    }

    @Override
    public SpipeItem getSpipeItem() {
        return new Article(comment.mGroupId, comment.mItemId, comment.mAggrType);
    }

    @Override
    public long getExtraId() {
        return 0;
    }

    /**
     * Closes the page and hands over what changed; false when it was closed already.
     */
    public boolean onBackPressed() {
        if (closed || !isAdded()) {
            return false;
        }
        closed = true;
        FragmentActivity activity = getActivity();
        if (activity instanceof CommentDetailListener) {
            ((CommentDetailListener) activity).onCommentDetailResult(result);
        }
        EventBus.getDefault().post(result);
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
        return true;
    }

    /**
     * Drops what this page holds once its host goes away.
     */
    public void cleanup() {
        result.updatedComments.clear();
        result.deletedComments.clear();
    }

    /**
     * The comments changed and deleted on the page.
     */
    public static class CommentDetailResult {
        public final ArrayList<CommentItem> updatedComments = new ArrayList<>();
        public final ArrayList<CommentItem> deletedComments = new ArrayList<>();
    }

    public interface CommentDetailListener {
        void onCommentDetailResult(CommentDetailResult result);
    }
}
