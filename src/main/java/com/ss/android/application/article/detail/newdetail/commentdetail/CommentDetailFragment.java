package com.ss.android.application.article.detail.newdetail.commentdetail;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.page.PageFragment;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * A comment with its replies, over the page that opened it. Leaving it hands the comments that
 * changed or were deleted meanwhile to the host and to the comment lists.
 */
public class CommentDetailFragment extends PageFragment {
    private static final String ARG_COMMENT = "arg_comment";
    private static final String ARG_HOT_COMMENTS = "arg_hot_comments";

    private CommentItem comment;
    private ArrayList<CommentItem> hotComments;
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
     * The page shows comment and hotComments; the other arguments describe where it was opened.
     */
    public static CommentDetailFragment newInstance(CommentItem comment, ArrayList<CommentItem> hotComments,
                                                    boolean hasMore, String statJson, Article article, String from) {
        CommentDetailFragment fragment = new CommentDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_COMMENT, comment);
        args.putParcelableArrayList(ARG_HOT_COMMENTS, hotComments);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            comment = args.getParcelable(ARG_COMMENT);
            hotComments = args.getParcelableArrayList(ARG_HOT_COMMENTS);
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
        ListView listView = new ListView(getContext());
        listView.setBackgroundColor(0xFFFFFFFF);
        List<String> lines = new ArrayList<>();
        if (comment != null) {
            lines.add(format(comment));
        }
        if (hotComments != null) {
            for (CommentItem reply : hotComments) {
                if (reply != null && !reply.equals(comment)) {
                    lines.add(format(reply));
                }
            }
        }
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, lines));
        return listView;
    }

    private static String format(CommentItem item) {
        String name = TextUtils.isEmpty(item.mUserName) ? "" : item.mUserName + ": ";
        return name + (item.mContent == null ? "" : item.mContent);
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
        hotComments = null;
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
