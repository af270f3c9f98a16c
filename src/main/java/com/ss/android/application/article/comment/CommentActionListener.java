package com.ss.android.application.article.comment;

/**
 * Callbacks for a comment being added, the comment list being refreshed, or a signed-out user
 * trying to post (the listener then asks for login).
 */
public interface CommentActionListener {
    void onCommentAdded(CommentItem comment);

    void onListRefresh();

    /**
     * Listeners that can show a login dialog override this; the others ignore the request.
     */
    default void onLoginRequired() {
    }
}
