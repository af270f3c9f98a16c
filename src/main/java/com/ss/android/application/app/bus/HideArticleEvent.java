package com.ss.android.application.app.bus;

import com.ss.android.application.article.article.Article;

/** Asks the feeds to drop an article's cells; immediately removes them even on a page not resumed. */
public class HideArticleEvent {
    public final Article item;
    public final boolean immediately;

    public HideArticleEvent(Article item, boolean immediately) {
        this.item = item;
        this.immediately = immediately;
    }
}
