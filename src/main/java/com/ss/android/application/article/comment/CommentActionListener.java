package com.ss.android.application.article.comment;

/**
 * Callbacks for a comment being added or the comment list being refreshed.
 */
public interface CommentActionListener {
    void onCommentAdded(CommentItem comment);

    void onListRefresh();
}
