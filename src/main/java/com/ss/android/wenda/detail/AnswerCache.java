/*
 * Keeps answer detail data in a small in-memory LRU backed by the article database, and runs every
 * read, write, delete and prefetch as a background task on the shared TaskExecutor. Reads go
 * through findAnswer, which checks memory first, then the database, and copies database hits into
 * memory. prefetchAnswer fetches from the network only on a miss and stores the result through
 * saveAnswer, which queues its own task. loadAnswer delivers its result on the main thread.
 */
package com.ss.android.wenda.detail;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.frameworks.core.thread.TaskExecutor;
import com.ss.android.application.app.core.ArticleDbHelper;
import com.ss.android.framework.page.AbsApplication;
import com.ss.android.wenda.common.task.DetailBackgroundTask;
import com.ss.android.wenda.model.detail.AnswerDetailData;
import com.ss.android.wenda.network.WendaApi;

public class AnswerCache {

    public interface AnswerLoadCallback {
        void onAnswerLoaded(AnswerDetailData data);
    }

    private final LruCache<String, AnswerDetailData> mMemoryCache;
    private Handler mMainHandler;

    public AnswerCache() {
        mMainHandler = new Handler(Looper.getMainLooper());
        // LruCache counts each entry as size one unless sizeOf is overridden, so at most ten
        // answers stay in memory and the least recently used one is evicted first.
        mMemoryCache = new LruCache<String, AnswerDetailData>(10);
    }

    public static AnswerCache getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void prefetchAnswer(boolean ignoreNetworkState, final String answerId) {
        if (TextUtils.isEmpty(answerId))
            return;

        // Unless the caller overrides the check, prefetching happens only on Wi-Fi; any other
        // network type, including none, returns without scheduling work.
        if (!ignoreNetworkState && NetworkUtils.getNetworkType(AbsApplication.getInstance()) != NetworkUtils.NetworkType.WIFI) {
            return;
        }

        DetailBackgroundTask task = new DetailBackgroundTask() {
            @Override
            protected void doInBackground() {
                // The network request is skipped when memory or the database already holds this
                // answer.
                if (findAnswer(answerId) == null) {
                    AnswerDetailData data = WendaApi.getAnswerDetail("", answerId, "");
                    if (data != null) {
                        // The write runs as a separate task queued on the executor, not inside
                        // this one.
                        saveAnswer(data, answerId);
                    }
                }
            }
        };

        TaskExecutor.getInstance().execute(task);
    }

    public void removeAnswer(final String answerId) {
        DetailBackgroundTask task = new DetailBackgroundTask() {
            @Override
            protected void doInBackground() {
                ArticleDbHelper dbHelper = ArticleDbHelper.getInstance(AbsApplication.getInstance());
                if (dbHelper != null) {
                    dbHelper.deleteAnswerDetail(answerId);
                    // The memory entry is dropped only when a database helper is available, which
                    // keeps memory and database in step.
                    mMemoryCache.remove(answerId);
                }
            }
        };
        TaskExecutor.getInstance().execute(task);
    }

    public void saveAnswer(final AnswerDetailData answer, final String answerId) {
        DetailBackgroundTask task = new DetailBackgroundTask() {
            @Override
            protected void doInBackground() {
                ArticleDbHelper dbHelper = ArticleDbHelper.getInstance(AbsApplication.getInstance());
                if (dbHelper != null) {
                    dbHelper.insertAnswerDetail(answer);
                    // Memory is updated after the database insert and, as with removal, only when
                    // the helper exists.
                    mMemoryCache.put(answerId, answer);
                }
            }
        };
        TaskExecutor.getInstance().execute(task);
    }

    public void loadAnswer(final String answerId, final AnswerLoadCallback callback) {
        DetailBackgroundTask task = new DetailBackgroundTask() {
            @Override
            protected void doInBackground() {
                final AnswerDetailData data = findAnswer(answerId);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main looper. data is null when neither memory nor the
                        // database has the answer, and the callback is called without a null
                        // check, so it must not be null.
                        callback.onAnswerLoaded(data);
                    }
                });
            }
        };
        TaskExecutor.getInstance().execute(task);
    }

    private AnswerDetailData findAnswer(String answerId) {
        AnswerDetailData data = null;
        // Exceptions are swallowed, so a failing database read reaches the caller as null, the
        // same as a miss.
        try {
            data = mMemoryCache.get(answerId);
            if (data == null) {
                ArticleDbHelper dbHelper = ArticleDbHelper.getInstance(AbsApplication.getInstance());
                if (dbHelper != null) {
                    data = dbHelper.getAnswerDetail(answerId);
                    if (data != null) {
                        mMemoryCache.put(answerId, data);
                    }
                }
            }
        } catch (Exception e) {
        }
        return data;
    }

    private static class SingletonHolder {
        /**
         * Created when getInstance first touches this holder class, which the JVM initializes
         * once.
         */
        private static AnswerCache INSTANCE = new AnswerCache();
    }
}
