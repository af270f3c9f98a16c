/*
 * Applies comment changes reported by the comment-detail screen to a comment list controller and
 * keeps the article's comment count in step. handleCommentResult reads updated and deleted
 * comments from an activity result, while applyCommentDetail applies a fragment's result object
 * directly.
 */
package com.ss.android.application.article.detail.newdetail.commentdetail;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.comment.CommentListController;
import com.ss.android.application.article.detail.DetailPageCallback;

import java.util.ArrayList;

/**
 * Helper methods to apply comment changes to the comment list and the article.
 */
public class CommentResultHandler {

    public static boolean handleCommentResult(
            int requestCode,
            int resultCode,
            Intent data,
            CommentListController commentListController,
            Article article,
            DetailPageCallback callback) {

        boolean changed = false;
        // Handles only a result that has request code 255, came back RESULT_OK and carries data;
        // any other result returns false and changes nothing.
        if (255 == requestCode
                && Activity.RESULT_OK == resultCode
                && data != null) {
            // Net change to the comment count: each return value of updateComment is added and
            // each successful removal subtracts one. For example, two updates that return 1 each
            // plus one deletion give a delta of 1.
            int delta = 0;

            //1.1 handle update. (add or change)
            ArrayList<CommentItem> commentList = data.getParcelableArrayListExtra("ext_comments");
            if (commentList != null && !commentList.isEmpty()) {
                for (CommentItem comment : commentList) {
                    int change = commentListController.updateComment(comment);
                    delta += change;
                }
            }
            //1.2 handle delete. (delete comment)
            commentList = data.getParcelableArrayListExtra("ext_comments_deleted");
            if (commentList != null && !commentList.isEmpty()) {
                for (CommentItem comment : commentList) {
                    if (comment != null) {
                        // A failed removal is logged and not counted, so the count drops only for
                        // comments that were actually removed.
                        try {
                            commentListController.removeComment(comment);
                            delta--;
                        } catch (Exception e) {
                            Log.e("", "", e);
                        }
                    }
                }
            }
            //2. update the detail content.
            if (delta != 0) {
                // The count is adjusted only when article is present, but the callback is notified
                // either way.
                if (article != null) {
                    article.mCommentCount += delta;
                }
                if (callback != null) {
                    callback.setArticle(article);
                }
            }

            // Reports true whenever the request matched, even when the count did not change.
            changed = true;
        }
        return changed;
    }

    /**
     * Removes the deleted comments, then updates the changed ones.
     * @return false if a null updated comment was met, true otherwise.
     */
    public static boolean applyCommentDetail(
            CommentDetailFragment.CommentDetailResult result,
            CommentListController commentListController) {
        for (CommentItem hot : result.deletedComments) {
            if (hot != null) {
                commentListController.removeComment(hot);
            }
        }
        // Stops at the first null update: updates before it stay applied and later ones are
        // skipped, while all deletions were already applied.
        for (CommentItem c : result.updatedComments) {
            if (c == null) {
                return false;
            }
            commentListController.updateComment(c);
        }
        return true;
    }
}
