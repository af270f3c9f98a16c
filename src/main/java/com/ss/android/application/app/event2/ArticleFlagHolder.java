/*
 * Carries an Article with a visible flag; both fields are public, set by the constructor, and not
 * checked.
 */
package com.ss.android.application.app.event2;

import com.ss.android.application.article.article.Article;

public class ArticleFlagHolder {

    public Article article;

    public boolean visible;

    public ArticleFlagHolder(Article article, boolean visible) {
        this.article = article;
        this.visible = visible;
    }
}
