/*
 * Measures how long comment rows stay on screen during a page visit and how many distinct comments
 * were seen, then reports both when the page is destroyed. Visibility comes from the scroll
 * listener and from direct calls to trackVisibleComments and addImpression. These start or stop a
 * timer whose start time is resumeTime, and each closed interval is added into stayDuration.
 * Fragment lifecycle callbacks pause the timer on pause, restart it on resume only if it was
 * running, and on destroy close the timer, report and clear all state. A visit with zero stay time
 * sends no events.
 */
package com.ss.android.application.article.comment;

import android.os.SystemClock;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.SpipeItem;
import com.ss.android.application.article.detail.StatisticsSource;
import com.ss.android.framework.page.PageFragment;
import com.ss.android.framework.page.PageLifecycle;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.ObservableEvent;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.framework.statistic.params.EventParams2;

import java.util.HashSet;
import java.util.Set;

public class CommentImpressionTracker implements PageLifecycle {
    private final EventParams eventParamHelper;
    private final SpipeItem article;
    private final StatisticsSource detailParams;
    private final String extraParams;
    /**
     * On-screen time in milliseconds, summed over all closed timing intervals.
     */
    private long stayDuration;
    /**
     * elapsedRealtime at which the current interval began; 0 means the timer is stopped.
     */
    private long resumeTime;
    /**
     * A set, so scrolling back over the same comment counts it only once.
     */
    private final Set<Long> impressedIds = new HashSet<>();
    /**
     * Set in onPause when the timer was running, so onResume restarts only an interval that the
     * pause interrupted.
     */
    private boolean pendingResume;

    public final AbsListView.OnScrollListener scrollListener = new ScrollListener();

    public CommentImpressionTracker(PageFragment fragment
            , SpipeItem item
            , StatisticsSource params
            , String extraParams) {
        // Registration makes the fragment drive timing and the final report through the lifecycle
        // callbacks below.
        fragment.addLifecycleListener(this);
        this.eventParamHelper = fragment.getEventParamHelper();
        this.article = item;
        this.detailParams = params;
        this.extraParams = extraParams;
    }

    /**
     * Sends events with the duration of comment impressions in this page visit.
     */
    private void reportImpression() {
        if (stayDuration > 0) {
            ArticleEvents.ArticleCommentAreaStayV3 e =
                    new ArticleEvents.ArticleCommentAreaStayV3();
            e.commentCount = article.mCommentCount;
            e.imprCommentCount = impressedIds.size();
            // Milliseconds become seconds here, so 2500 ms is sent as 2.5.
            e.stayTime = stayDuration / 1000.0;

            e.combineEvent(detailParams.getSourceParam());
            e.combineEvent(buildEventParams());
            e.combineEvent(detailParams.getStatisticEvent(true));
            EventReporter.report(BaseApplication.getInstance(), e);

            // Sending v3 event
            EventParams params = new EventParams(eventParamHelper, getClass());
            params.putInt("article_comment_count", article.mCommentCount);
            params.putInt("article_comment_impr_count", impressedIds.size());
            params.putLong("comment_stay_duration", stayDuration);
            EventParams2.setItemInfo(params, article);
            EventReporter.report(BaseApplication.getInstance(), e.toV3(params));
        }
    }

    private ObservableEvent buildEventParams() {
        ArticleEvents.ArticleAggrEvent eParams = new ArticleEvents.ArticleAggrEvent();
        eParams.combineEvent(Article.buildStatItem(article));
        eParams.combineJsonObject(extraParams);
        return eParams;
    }

    @Override
    public void onCreate() {
        reset();
    }

    private void reset() {
        stayDuration = 0;
        resumeTime = 0;
        pendingResume = false;
        impressedIds.clear();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {
        if (pendingResume) {
            resumeTiming();
        }
    }

    @Override
    public void onPause() {
        // This must be read before pauseTiming sets resumeTime back to 0.
        pendingResume = resumeTime > 0;
        pauseTiming();
    }

    public void resumeTiming() {
        // Calling this while the timer is already running does nothing, so the interval's start is
        // not moved forward and no time is dropped.
        if (resumeTime == 0) {
            resumeTime = SystemClock.elapsedRealtime();
        }
    }

    public void pauseTiming() {
        // Adds the open interval and stops the timer; calling it while stopped changes nothing.
        if (resumeTime != 0) {
            if (resumeTime > 0) {
                stayDuration += SystemClock.elapsedRealtime() - resumeTime;
            }
            resumeTime = 0;
        }
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        // The running interval is closed first so it is counted in the report, and reset
        // afterwards so any later reuse starts from zero.
        pauseTiming();
        reportImpression();
        reset();
    }

    public void trackVisibleComments(AbsListView view) {
        if (view == null) {
            return;
        }
        ListAdapter adapter = view.getAdapter();
        CommentAdapter commentAdapter;

        // The comment adapter is accepted either directly or wrapped by a header/footer adapter;
        // any other adapter means no comments are shown, so timing stops.
        if (CommentAdapter.class.isInstance(adapter)) {
            commentAdapter = (CommentAdapter) adapter;
        } else if (HeaderViewListAdapter.class.isInstance(adapter) &&
                CommentAdapter.class.isInstance(
                        ((HeaderViewListAdapter) adapter).getWrappedAdapter())) {
            commentAdapter = (CommentAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        } else {
            // not showing comments, stops timing
            pauseTiming();
            return;
        }
        if (!commentAdapter.showAll) {
            // not showing comments yet
            pauseTiming();
            return;
        }
        int firstVisiblePosition = view.getFirstVisiblePosition();
        int lastVisiblePosition = view.getLastVisiblePosition();
        // Positions are read from the outer adapter, so header rows count. If the last visible
        // position is not below the count (for example count 5 and last position 5), the data is
        // out of step with the view and timing stops.
        if (adapter.getCount() <= lastVisiblePosition) {
            pauseTiming();
            return;
        }

        Object item;
        boolean timingResumed = false;
        while (firstVisiblePosition <= lastVisiblePosition) {
            item = adapter.getItem(firstVisiblePosition);
            // Only view type 0 rows holding a CommentItem count. With visible positions 3 to 7,
            // where only 4 and 5 are comments, two ids are added and the timer keeps running.
            if (adapter.getItemViewType(firstVisiblePosition) == 0 &&
                    CommentItem.class.isInstance(item)) {
                if (!timingResumed) {
                    timingResumed = true;
                    resumeTiming();
                }
                impressedIds.add(((CommentItem)item).mId);
            }
            firstVisiblePosition += 1;
        }
        // When no comment row is visible, the timer stops.
        if (!timingResumed) {
            pauseTiming();
        }
    }

    /**
     * Records a comment seen outside the list scan and starts timing for it.
     */
    public void addImpression(CommentItem item) {
        impressedIds.add(item.mId);
        resumeTiming();
    }

    private class ScrollListener implements AbsListView.OnScrollListener {

        int firstVisibleItem;
        int visibleItemCount;
        int totalItemCount;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount
                , int totalItemCount) {
            // The list is rescanned only when the first position, visible count or total changes,
            // because onScroll fires repeatedly with the same values.
            if (this.firstVisibleItem != firstVisibleItem
                    || this.visibleItemCount != visibleItemCount
                    || this.totalItemCount != totalItemCount) {
                trackVisibleComments(view);

                this.firstVisibleItem = firstVisibleItem;
                this.visibleItemCount = visibleItemCount;
                this.totalItemCount = totalItemCount;
            }
        }

    }
}
