/*
 * Carries an Article with a pinned flag, both set by the constructor and left public and mutable.
 */
package com.ss.android.application.app.event2;

import com.ss.android.application.article.article.Article;

public class ArticleFlagPair {
    public Article article;
    public boolean pinned;

    public ArticleFlagPair(Article article, boolean pinned) {
        this.article = article;
        this.pinned = pinned;
    }
}
