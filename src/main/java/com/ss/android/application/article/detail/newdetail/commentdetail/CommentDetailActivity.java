package com.ss.android.application.article.detail.newdetail.commentdetail;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;

import java.util.ArrayList;

/**
 * Opens one comment, e.g. from a notification: the extras ext_group_id, ext_item_id and
 * ext_comment_id name it, show_keyboard opens the box to reply at once. Leaving the comment page
 * closes the activity with what the page changed as its result.
 */
public class CommentDetailActivity extends AbsSlideBackActivity implements CommentDetailFragment.CommentDetailListener {
    private FrameLayout container;

    @Override
    protected View createContentView() {
        container = new FrameLayout(this);
        container.setId(View.generateViewId());
        return container;
    }

    @Override
    protected void initViews() {
        super.initViews();
        Intent intent = getIntent();
        if (intent == null || getSupportFragmentManager().findFragmentById(container.getId()) != null) {
            return;
        }
        long groupId = intent.getLongExtra("ext_group_id", 0);
        long itemId = intent.getLongExtra("ext_item_id", 0);
        CommentItem comment = new CommentItem();
        comment.mId = intent.getLongExtra("ext_comment_id", 0);
        comment.mGroupId = groupId;
        comment.mItemId = itemId;
        Article article = new Article(groupId, itemId, 0);
        CommentDetailFragment fragment = CommentDetailFragment.newInstance(comment, new ArrayList<CommentItem>(),
                intent.getBooleanExtra("show_keyboard", false), intent.getStringExtra("ext_source_param"), article,
                intent.getStringExtra("ext_from_where"));
        getSupportFragmentManager().beginTransaction().replace(container.getId(), fragment).commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        CommentDetailFragment fragment = (CommentDetailFragment) getSupportFragmentManager().findFragmentById(container.getId());
        if (fragment == null || !fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * What the page changed goes back to the opener as request 255's result (CommentResultHandler).
     */
    @Override
    public void onCommentDetailResult(CommentDetailFragment.CommentDetailResult result) {
        Intent data = new Intent();
        data.putParcelableArrayListExtra("ext_comments", result.updatedComments);
        data.putParcelableArrayListExtra("ext_comments_deleted", result.deletedComments);
        setResult(RESULT_OK, data);
        finish();
    }
}
