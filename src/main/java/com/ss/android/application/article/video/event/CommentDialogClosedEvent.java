package com.ss.android.application.article.video.event;

/**
 * The comment dialog of the article with this group id was closed.
 */
public class CommentDialogClosedEvent {
    public final long groupId;

    public CommentDialogClosedEvent(long groupId) {
        this.groupId = groupId;
    }
}
