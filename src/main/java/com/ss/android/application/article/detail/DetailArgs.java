/*
 * Pairs an article with the name of its source; the constructor stores both exactly as given,
 * nulls included.
 */
package com.ss.android.application.article.detail;

import com.ss.android.application.article.article.Article;

public class DetailArgs {
    public Article article;
    public String sourceName;

    public DetailArgs(Article article, String source) {
        this.article = article;
        this.sourceName = source;
    }
}
