/*
 * A low-priority API thread that fetches one article's detail for a SpipeItem through
 * ArticleQueryThread. It saves the article through ArticleDbHelper, then sends it to the caller's
 * Handler as a message with what 21 and the Article as obj. When the database helper is null or
 * the fetch gives no article, no message is sent, so the handler hears nothing at all on failure.
 */
package com.ss.android.application.app.core.config;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ss.android.application.app.core.ArticleDbHelper;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.SpipeItem;
import com.ss.android.application.article.detail.ArticleDetailExtras;
import com.ss.android.application.article.feed.ArticleQueryThread;
import com.ss.android.network.api.AbsApiThread;

public class RefreshGroupThread extends AbsApiThread {
    final Context context;
    final SpipeItem item;
    final Handler handler;

    public RefreshGroupThread(Context context, Handler handler, SpipeItem item) {
        super("RefreshGroupThread", Priority.LOW);
        this.context = context;
        this.handler = handler;
        this.item = item;
    }

    @Override
    public void run() {
        ArticleDbHelper db = ArticleDbHelper.getInstance(context);
        if (null != db) {
            Article article = fetchArticle(db, item);
            if (null != article) {
                db.saveArticleAction(article);
                // Receivers match on what 21 and find the Article in msg.obj; the save runs before
                // the send, so the database is updated first.
                Message msg = handler.obtainMessage(21, article);
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Passes the item's group id, item id and aggregation type with the fixed flags shown. Any
     * Throwable is swallowed, so a failed fetch, a null detail or a detail without an article all
     * come back as null.
     */
    Article fetchArticle(ArticleDbHelper db, SpipeItem spipeItem) {
        ArticleDetailExtras detail = null;
        try {
            detail = ArticleQueryThread.fetchArticleDetail(db, spipeItem.mGroupId, spipeItem.mItemId, spipeItem.mAggrType, true, "", false);
        } catch (Throwable e) {
            //ignore
        }
        return detail != null ? detail.article : null;
    }
}
