/*
 * Carries an Android Context together with the ArticleCardHolder it belongs to, as two public
 * fields the constructor fills.
 */
package com.ss.android.application.article.detail.helper;

import android.content.Context;

import com.ss.android.application.article.detail.ArticleCardHolder;

public class DetailContext {
    public Context context;
    public ArticleCardHolder owner;

    public DetailContext(Context context, ArticleCardHolder owner) {
        this.context = context;
        this.owner = owner;
    }
}
