/*
 * Wraps a single Article in a public field that the constructor sets and callers may reassign.
 */
package com.ss.android.application.app.event2;

import com.ss.android.application.article.article.Article;

public class ArticleHolder {

    public Article article;

    public ArticleHolder(Article article) {
        this.article = article;
    }
}
