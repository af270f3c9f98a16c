/*
 * Contract for a view component: callers fetch its Android View, bind an Article, set its text
 * color, event parameters and a reporter callback, and ask whether a given view accepts touches.
 */
package com.ss.android.application.article.video.view;

import android.view.View;

import com.ss.android.application.app.core.ArticleEventReporter;
import com.ss.android.application.article.article.Article;
import com.ss.android.framework.statistic.params.EventParams;

public interface ArticleVideoView {
    View getView();

    void setTextColor(int color);

    void bindArticle(Article article);

    void setEventParamHelper(EventParams helper);
    boolean isViewTouchable(View v);

    void setLogCallBack(ArticleEventReporter callBack);
}
