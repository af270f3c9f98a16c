package com.ss.android.application.article.helper;

import android.content.Context;
import android.os.Message;

import com.ss.android.application.app.core.ArticleDbHelper;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.feed.ArticleQueryThread;
import com.ss.android.framework.handler.WeakHandler;
import com.ss.android.network.threadpool.ThreadPools;
import com.ss.android.utils.kit.Logger;

/**
 * Loads the detail of a panel cell's article in the background (the full detail when the panel
 * asks for it), then sends message 10 with the cell to the list's handler, which binds the panel
 * again. A cell without an article only gets the message.
 */
public class DetailPreloader implements Runnable {
    private final Context context;
    private final CellRef cellRef;
    private final WeakHandler handler;
    private final boolean loadFull;

    public DetailPreloader(Context context, CellRef cellRef, WeakHandler handler, boolean loadFull) {
        this.context = context.getApplicationContext();
        this.cellRef = cellRef;
        this.handler = handler;
        this.loadFull = loadFull;
    }

    public void start() {
        ThreadPools.execute(this);
    }

    @Override
    public void run() {
        Article article = cellRef != null ? cellRef.article : null;
        if (article != null) {
            try {
                ArticleDbHelper db = ArticleDbHelper.getInstance(context);
                ArticleQueryThread.fetchArticleDetail(db, article.mGroupId, article.mItemId,
                        article.mAggrType, loadFull, null, false);
            } catch (Throwable t) {
                Logger.logThrowable(t);
            }
        }
        if (handler != null && cellRef != null) {
            Message msg = handler.obtainMessage(10, cellRef);
            handler.sendMessage(msg);
        }
    }
}
