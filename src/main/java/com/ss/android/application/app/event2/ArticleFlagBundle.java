/*
 * Carries an Article with a read flag; both fields are public, set by the constructor and can be
 * reassigned later.
 */
package com.ss.android.application.app.event2;

import com.ss.android.application.article.article.Article;

public class ArticleFlagBundle {
    public Article article;
    public boolean read;

    public ArticleFlagBundle(Article article, boolean read) {
        this.article = article;
        this.read = read;
    }
}
