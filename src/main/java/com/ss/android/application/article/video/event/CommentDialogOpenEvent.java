package com.ss.android.application.article.video.event;

import com.ss.android.application.article.article.Article;
import com.ss.android.framework.statistic.params.EventParams;

/**
 * Asks the feed to open the comment dialog of a video article.
 */
public class CommentDialogOpenEvent {
    public final Article article;
    /**
     * Where the dialog was opened from, passed to the comment page as "detail_view".
     */
    public final String detailView;
    /**
     * The opening page's statistics parameters, or null.
     */
    public final EventParams extraParams;

    public CommentDialogOpenEvent(Article article, String detailView, EventParams extraParams) {
        this.article = article;
        this.detailView = detailView;
        this.extraParams = extraParams;
    }
}
