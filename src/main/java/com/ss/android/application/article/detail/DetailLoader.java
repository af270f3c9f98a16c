/*
 * Loads an article's detail extras in the background from two sources: the local database through
 * cacheLoader and the network through networkLoader. Each loader's callback fetches in
 * doInBackground and hands the result to a weakly held listener. Cache results go to
 * onDetailLoaded with the article and item, and network results go to onDetailLoadedByKey with the
 * request key. Both paths ask for the article body only when the caller passed no Article. pause,
 * resume and cancel always act on both loaders together.
 */
package com.ss.android.application.article.detail;

import android.content.Context;

import com.ss.android.application.app.core.ArticleDbHelper;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.SpipeItem;
import com.ss.android.application.article.feed.ArticleQueryThread;
import com.ss.android.framework.async.loader.AsyncLoader;
import com.ss.android.utils.kit.Logger;

import java.lang.ref.WeakReference;

public class DetailLoader {

    public interface DetailLoadListener {
        void onDetailLoaded(Article item, SpipeItem spipeItem, ArticleDetailExtras value);

        void onDetailLoadedByKey(String key, Article item, ArticleDetailExtras value);
    }

    AsyncLoader.LoadCallback<String, Article, SpipeItem, Void, ArticleDetailExtras> cacheCallback = new
            AsyncLoader.LoadCallback<String, Article, SpipeItem, Void, ArticleDetailExtras
                    >() {
                @Override
                public ArticleDetailExtras doInBackground(String key, Article article, SpipeItem item) {
                    // The article body is fetched only when no Article was supplied: a null
                    // article means fetchContent is true.
                    return fetchFromLocal(item, article == null);
                }

                @Override
                public void onLoaded(String key, Article article, SpipeItem item, Void extra, ArticleDetailExtras value) {
                    // If the listener has been garbage collected, the result is silently dropped.
                    DetailLoadListener l = listenerRef.get();
                    if (l != null) {
                        l.onDetailLoaded(article, item, value);
                    }
                }
            };

    AsyncLoader.LoadCallback<String, Article, SpipeItem, Void, ArticleDetailExtras> networkCallback = new
            AsyncLoader.LoadCallback<String, Article, SpipeItem, Void, ArticleDetailExtras
                    >() {
                @Override
                public ArticleDetailExtras doInBackground(String key, Article article, SpipeItem item) {
                    return fetchFromNetwork(item, article == null);
                }

                @Override
                public void onLoaded(String key, Article article, SpipeItem item, Void extra, ArticleDetailExtras value) {
                    DetailLoadListener l = listenerRef.get();
                    if (l != null) {
                        l.onDetailLoadedByKey(key, article, value);
                    }
                }
            };

    AsyncLoader<String, Article, SpipeItem, Void, ArticleDetailExtras> cacheLoader;
    AsyncLoader<String, Article, SpipeItem, Void, ArticleDetailExtras> networkLoader;
    private Context context;
    private ArticleDbHelper localDataSource;
    private WeakReference<DetailLoadListener> listenerRef;

    public DetailLoader(Context context, DetailLoadListener listener) {
        this.context = context;
        // The listener is held weakly, so a pending load does not keep the listener, such as a
        // screen, alive.
        listenerRef = new WeakReference<>(listener);
        localDataSource = ArticleDbHelper.getInstance(this.context);
        cacheLoader = new AsyncLoader<>(6, 1, cacheCallback);
        networkLoader = new AsyncLoader<>(networkCallback);
    }

    public void loadFromCache(String id, Article article, SpipeItem spipeItem) {
        cacheLoader.load(id, article, spipeItem, null);
    }

    /**
     * Any exception from the database is swallowed and null is returned, so the listener then
     * receives a null value rather than an error.
     */
    private ArticleDetailExtras fetchFromLocal(SpipeItem item, boolean fetchContent) {
        ArticleDetailExtras d = null;
        try {
            d = localDataSource.getFullArticle(item, fetchContent);
        } catch (Exception e) {
        }
        return d;
    }

    public void loadFromNetwork(String id, Article article, SpipeItem spipeItem) {
        networkLoader.load(id, article, spipeItem, null);
    }

    /**
     * A request is made only for a non-null item with a group id of at least 0 that is not an
     * Article with its detail disabled. For example, an Article with group id 5 and detail
     * disabled returns null without any request. Any Throwable from the fetch is logged and turned
     * into null.
     */
    ArticleDetailExtras fetchFromNetwork(SpipeItem pi, boolean fetchContent) {
        ArticleDetailExtras d = null;
        boolean detailLoadNeeded = pi != null && pi.mGroupId >= 0 &&
                (!(pi instanceof Article) || !((Article) pi).isDetailDisabled());
        if (detailLoadNeeded) {
            try {
                d = ArticleQueryThread.fetchArticleDetail(localDataSource, pi.mGroupId,
                        pi.mItemId, pi.mAggrType, fetchContent, null,
                        pi.mFromPush);
            } catch (Throwable t) {
                Logger.e("DetailLoader", "get article detail exception: " + t);
                d = null;
            }
        }
        return d;
    }

    /**
     * Null checks keep these calls harmless whichever loader is absent.
     */
    public void pause() {
        if (cacheLoader != null) {
            cacheLoader.pause();
        }

        if (networkLoader != null) {
            networkLoader.pause();
        }
    }

    public void resume() {
        if (cacheLoader != null) {
            cacheLoader.resume();
        }

        if (networkLoader != null) {
            networkLoader.resume();
        }
    }

    public void cancel() {
        if (cacheLoader != null) {
            cacheLoader.cancel();
        }

        if (networkLoader != null) {
            networkLoader.cancel();
        }
    }
}
