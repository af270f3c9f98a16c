package com.ss.android.application.article.video.event;

/**
 * The comment dialog could not load its comments.
 */
public class CommentDialogFailedEvent {
    public final long groupId;

    public CommentDialogFailedEvent(long groupId) {
        this.groupId = groupId;
    }
}
