/*
 * Keeps an ongoing status-bar notification that cycles through a short list of feed articles.
 * loadArticles fetches the list on a background AsyncTask via fetchFeedList and fetchFeed. It
 * swaps the list into mArticles and mArticleByGroupId under the instance lock, then posts message
 * 1 to the main-thread WeakHandler. Each message 1 shows the next article and schedules another;
 * message 2, scheduled after each load by network type, reloads. A connectivity and screen-on
 * receiver also triggers reloads, and each entry point first calls isDisabled, which cancels
 * everything once the setting is off.
 */
package com.ss.android.application.app.notify;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.article.ArticleUtils;
import com.ss.android.application.article.feed.ArticleQueryThread;
import com.ss.android.application.article.feed.FeedRequest;
import com.ss.android.framework.handler.WeakHandler;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.push.R;
import com.ss.android.utils.async.AsyncTaskRunner;
import com.ss.android.utils.app.TimeFormatter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermanentNotifyManager implements WeakHandler.IHandler{
    
    public static final Uri CONTENT_URI = Uri.parse("content://com.ss.android.article.base/all_permanent_notifys");

    private Context mContext;
    private AppCore mSettings;
    private static PermanentNotifyManager sInstance;
    private NotificationManager mNotificationManager;
    private List<CellRef> mArticles;
    /**
     * Set only by fetchFeedList: to the current time for a sticky result, otherwise to the
     * request's positive loadTime.
     */
    private long mLastFetchTime = 0;
    @SuppressLint("UseSparseArrays")
    private final Map<Long, CellRef> mArticleByGroupId = new HashMap<>();
    /**
     * Index in mArticles of the article shown last; reset to -1 after each load so the next
     * rotation shows index 0.
     */
    private int mCurrentIndex = -1;
    private final WeakHandler mHandler;
    private final TimeFormatter mTimeHelper;
    
    /**
     * Reloads articles on a connectivity change or screen-on, but only if a network is available
     * at that moment. The do-while(false) lets each matching action break out once its check is
     * done.
     */
    private BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isDisabled()) {
                return;
            }
            if (context == null || intent == null) {
                return;
            }
            if (!mSettings.isReady()) {
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            boolean connected = false;
            do {
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    connected = NetworkUtils.isNetworkAvailable(context);
                    break;
                }
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    connected = NetworkUtils.isNetworkAvailable(context);
                    break;
                }
            } while (false);
            if (connected) {
                loadArticles();
            }
        }
    };
        
    /**
     * Keeps the application context, so the long-lived singleton does not retain the Context it
     * was first called with.
     */
    public static synchronized PermanentNotifyManager getInstance(
            final Context context) {
        if (sInstance == null) {
            sInstance = new PermanentNotifyManager(
                    context.getApplicationContext());
        }
        return sInstance;
    }
    
    private PermanentNotifyManager(final Context context) {
        // Bound to the main looper, so handleMsg and every rotation it schedules run on the main
        // thread.
        mHandler = new WeakHandler(Looper.getMainLooper(), this);
        mContext = context;
        mNotificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mSettings = AppCore.getInstance();
        mTimeHelper = new TimeFormatter(context);
        // Registration failures are swallowed, leaving reloads to the handler schedule and
        // requestRefresh.
        try {
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            mContext.getApplicationContext().registerReceiver(mConnectivityReceiver, filter);
        } catch (Exception e) {
        }
    }

    @Override
    public void handleMsg(Message msg) {
        if (isDisabled()) {
            return;
        }
        if (msg == null) {
            return;
        }
        // Rotation does nothing before the first successful load, since mArticles stays null until then.
        if (mContext == null || (mArticles == null && msg.what != 2)) {
            return;
        }

        if (!mSettings.isReady()) {
            return;
        }
        // Runs under the instance lock so a rotation never sees mArticles and mArticleByGroupId
        // halfway through a swap by the background load. Any exception is swallowed, and then no
        // further rotation is scheduled.
        try {
            synchronized (this) {
            // 1: show the next article in turn, 2: reload the article list
            switch (msg.what) {
            case 1:
                // The map is only checked for emptiness here: once removeArticle has emptied it,
                // rotation reloads instead of showing the next entry of mArticles.
                if (mArticleByGroupId == null || mArticleByGroupId.isEmpty()) {
                    loadArticles();
                    break;
                }
                // Wraps around: with 3 articles the index goes -1, 0, 1, 2, 0 and so on.
                mCurrentIndex = (++mCurrentIndex) % mArticles.size();
                showPermanentNotification(mArticles.get(mCurrentIndex));
                // Re-arms itself, so one message 1 keeps the rotation going; the interval setting
                // is in seconds.
                mHandler.sendEmptyMessageDelayed(
                        1, mSettings.getPermanentRefreshInterval() * 1000);
                break;
            case 2:
                loadArticles();
                break;
            default:
                break;
            }
            }
        } catch (Exception e) {

        }
    }
    
    /**
     * Builds an ongoing notification with a custom RemoteViews layout for an item cell; other
     * cells are skipped. Every call uses the same tag and id, so each rotation replaces the
     * previous notification rather than adding one. cancelNotification removes it by that same
     * pair, and any failure here is swallowed.
     */
    private void showPermanentNotification(final CellRef item) {
        if (isDisabled()) {
            return;
        }
        if (mContext == null || item == null) {
            return;
        }
        if (!item.isItemCell()) {
            return;
        }
        if (!mSettings.isReady()) {
            return;
        }
        try {
            final Article article = item.article;
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    mContext);
            final long when = System.currentTimeMillis();
            builder.setOngoing(true);
            builder.setWhen(when);
            builder.setSmallIcon(R.drawable.status_icon);
            final RemoteViews contentView = new RemoteViews(
                    "com.ss.android.article.topbuzzvideo.general",
                    com.ss.android.article.pagenewark.R.layout.permanent_notification_layout);            
            
            contentView.setImageViewResource(com.facebook.ads.R.id.icon,
                    com.ss.android.article.pagenewark.R.drawable.icon);
            contentView.setTextViewText(com.facebook.ads.R.id.title, article.mTitle);
            String comment = mContext.getString(com.ss.android.ad.R.string.permanent_comment_prefix) + 
                    ArticleUtils.formatCount(
                            mContext, article.mCommentCount);
            contentView.setTextViewText(com.ss.android.article.pagenewark.R.id.comment, comment);
            contentView.setTextViewText(com.google.android.gms.R.id.date, mTimeHelper
                    .formatTimeAgo(mContext, article.mBehotTime));

            // The two intents differ in action and data URI (id 0 vs 1), so they map to separate
            // PendingIntents. FLAG_UPDATE_CURRENT lets each rotation replace
            // the group and item extras.
            Uri uri = ContentUris.withAppendedId(CONTENT_URI, 0);
            Intent intent = new Intent("permanent_notify_action_detail", uri,
                    mContext, PermanentNotifyActivity.class);
            intent.putExtra("group_id", article.mGroupId);
            intent.putExtra("item_id", article.mItemId);
            intent.putExtra("aggr_type", article.mAggrType);

            builder.setContentIntent(PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

            uri = ContentUris.withAppendedId(CONTENT_URI, 1);
            Intent moreIntent = new Intent("permanent_notify_action_more", uri,
                    mContext, PermanentNotifyActivity.class);
            // The more button opens PermanentNotifyActivity with the more action; below Honeycomb
            // it is hidden instead.
            contentView.setOnClickPendingIntent(com.ss.android.article.pagenewark.R.id.action,
                    PendingIntent.getActivity(mContext, 0, moreIntent, PendingIntent.FLAG_UPDATE_CURRENT));

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                contentView.setViewVisibility(com.ss.android.article.pagenewark.R.id.action, View.GONE);
            } else {
                contentView.setViewVisibility(com.ss.android.article.pagenewark.R.id.action, View.VISIBLE);
            }

            Notification n = builder.build();
            // The custom layout is set on the built Notification directly, replacing the builder's
            // own content view.
            n.contentView = contentView;
            mNotificationManager.notify("ss_permanent_notify", 0, n);
        } catch (Throwable e) {

        }
    }
    
    /**
     * Removes both pending message kinds, so neither rotation nor scheduled reload continues until
     * requestRefresh or a successful loadArticles starts them again.
     */
    public void cancelNotification() {
        mHandler.removeMessages(1);
        mHandler.removeMessages(2);
        mNotificationManager.cancel("ss_permanent_notify", 0);
    }
    
    /**
     * Has a side effect: whenever the setting is off it cancels the notification and pending
     * messages, so each caller that returns early also stops any rotation already running.
     */
    private boolean isDisabled() {
        boolean disabled = false;
        if (!mSettings.isPermanentNotifyEnabled()) {
            disabled = true;
            cancelNotification();
        }
        return disabled;
    }
    
    /**
     * With a list already loaded, it drops any pending rotation and shows the next article at
     * once, keeping a single rotation chain. Otherwise it starts a load.
     */
    public void requestRefresh() {
        if (isDisabled()) {
            return;
        }
        if (!mSettings.isReady()) {
            return;
        }
        if (mArticles != null) {
            mHandler.removeMessages(1);
            mHandler.sendEmptyMessage(1);
        } else {
            loadArticles();
        }
    }
    
    /**
     * Locked like the load and the rotation, so it never races a map rebuild; the next load puts
     * the id back if the feed still contains it.
     */
    public void removeArticle(long groupId) {
        synchronized (this) {
            if (mArticleByGroupId != null) {
                mArticleByGroupId.remove(Long.valueOf(groupId));
            }
        }
    }
    
    public void loadArticles() {
        if (isDisabled()) {
            return;
        }
        if (!mSettings.isReady()) {
            return;
        }
        // Raw AsyncTask: doInBackground and onPostExecute cast to and from Boolean and delegate to
        // the typed loadInBackground and handleResult.
        final AsyncTask task = new AsyncTask() {

            @SuppressLint("UseSparseArrays")
            protected Boolean loadInBackground(Void... params) {
                boolean result = false;
                try {
                    int feedCount = mSettings.getPermanentFeedCount();
                    List<CellRef> articles = fetchFeedList(feedCount);
                    // An empty or failed fetch leaves the previous list and index untouched and
                    // yields false.
                    if (articles != null && !articles.isEmpty()) {
                        synchronized (PermanentNotifyManager.this) {
                        mArticles = articles;
                        CellRef ref;
                        mArticleByGroupId.clear();
                        for (int i = 0, len = articles.size(); i < len; ++i) {
                            ref = articles.get(i);
                            if (ref != null && ref.isItemCell()
                                    && ref.article != null) {
                                mArticleByGroupId.put(ref.article.mGroupId, ref);
                            }
                        }
                        // Reset so the next message 1 shows the first article of the new list.
                        mCurrentIndex = -1;
                        }
                        result = true;
                    }
                } catch (Exception e) {
                    result = false;
                }
                return result;
            }

            @Override
            @SuppressLint("UseSparseArrays")
            protected Object doInBackground(Object[] params) {
                return loadInBackground((Void[])params);
            }

            @Override
            protected void onPostExecute(Object result) {
                handleResult((Boolean)result);
            }

            // Runs on the main thread. On success it restarts rotation at once. Whatever the
            // result, it replaces any pending reload with one after the Wi-Fi or mobile interval,
            // in seconds times 1000, so 600 becomes 600000 ms. Offline the interval stays 0 and
            // nothing is scheduled, leaving the receiver to trigger the next load.
            protected void handleResult(Boolean result) {
                super.onPostExecute(result);
                // Never null here, because loadInBackground returns a primitive boolean that is
                // boxed.
                if (result.equals(true)) {
                    mHandler.removeMessages(1);
                    mHandler.sendEmptyMessage(1);
                }

                mHandler.removeMessages(2);
                long interval = 0;
                if (NetworkUtils.isWifi(mContext)) {
                    interval = mSettings.getWifiRefreshInterval() * 1000;
                } else if (NetworkUtils.isNetworkAvailable(mContext)) {
                    interval = mSettings.getMobileRefreshInterval() * 1000;
                }

                if (interval > 0) {
                    mHandler.sendEmptyMessageDelayed(2, interval);
                }
            }
        };

        // The task is always started from the main thread; calls from elsewhere are posted through
        // the main-looper handler.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            AsyncTaskRunner.execute(task, new Void[0]);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    AsyncTaskRunner.execute(task, new Void[0]);
                }
            });
        }
    }
    
    /**
     * Up to three queries. A first refresh query supplies startTime. With a network, a non-refresh
     * query bounded by that startTime is returned directly if it has items and is sticky.
     * Otherwise a refresh query is run again, and its list is returned even if empty or null.
     * Offline, the first result stands. Returns null when disabled, not ready, or on any
     * exception.
     */
    private List<CellRef> fetchFeedList(int feedCount) {
        if (isDisabled()) {
            return null;
        }
        if (!mSettings.isReady()) {
            return null;
        }
        try {
            List<CellRef> articles = null;
            FeedRequest feedRequest;
            // Stays 0 when the first query has no items, and 0 is then what the follow-up query
            // receives as minTime.
            long minBehotTimeRequested = 0;
            boolean hasNetwork = NetworkUtils.isNetworkAvailable(mContext);
            long now = System.currentTimeMillis();
            feedRequest = fetchFeed(feedCount, true, 0);
            if (hasFeedItems(feedRequest)) {
                minBehotTimeRequested = feedRequest.startTime;
            }
            if (hasNetwork) {
                feedRequest = fetchFeed(feedCount, false,
                        minBehotTimeRequested);
                if (hasFeedItems(feedRequest) && feedRequest.isSticky) {
                    articles = feedRequest.articleList;
                    mLastFetchTime = System.currentTimeMillis();
                    return articles;
                }
                feedRequest = fetchFeed(feedCount, true, 0);
            }

            if (hasFeedItems(feedRequest)) {
                // Used only when positive and capped at the time this fetch began; for example, a
                // loadTime 5000 ms after now is stored as now.
                long loadTime = feedRequest.loadTime;
                if (loadTime > 0) {
                    mLastFetchTime = loadTime;
                    if (mLastFetchTime > now) {
                        mLastFetchTime = now;
                    }
                }
            }

            if (feedRequest != null) {
                articles = feedRequest.articleList;
            }
            return articles;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A non-positive feedCount becomes 5. Refresh queries ignore minTime and pass 0 instead. Null
     * means disabled, not ready, a failed load or an exception.
     */
    private FeedRequest fetchFeed(int feedCount, boolean refresh, long minTime) {
        if (isDisabled()) {
            return null;
        }
        if (mContext == null) {
            return null;
        }
        if (!mSettings.isReady()) {
            return null;
        }
        try {
            feedCount = feedCount > 0 ? feedCount : 5;
            long averageQueryTime = refresh ? 0: minTime;
            FeedRequest request = new FeedRequest(0, "0", refresh,
                    averageQueryTime, 0, feedCount, false, false,
                    "permanent_notify", null, "General");
            boolean result = ArticleQueryThread.loadArticles(mContext, request);
            // Returns null whenever loadArticles reports failure, the same value as for the disabled
            // and not-ready cases above.
            if (result) {
                return request;
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * True only for a non-null request whose article list is non-empty.
     */
    private boolean hasFeedItems(final FeedRequest response) {
        return response != null && response.articleList != null
                && !response.articleList.isEmpty();
    }
}
