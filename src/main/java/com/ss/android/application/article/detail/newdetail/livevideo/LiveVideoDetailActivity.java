/*
 * initViews copies the feed state's cells once and builds one LiveVideoDetailFragment per cell
 * from its position alone. Each fragment then calls back through the Host methods to fetch its
 * Article, to report gestures and to register page listeners. The pager's own listener forwards
 * page selection and scroll state to those registered listeners. Selecting the last page posts a
 * LoadMoreEvent on EventBus. onFragmentReady replays the current selection so that a fragment
 * created after its page was selected still hears of it.
 */
package com.ss.android.application.article.detail.newdetail.livevideo;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.feed.FeedState;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.ObservableEvent;
import com.ss.android.framework.statistic.event.StatEventLabels;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the live videos of a list, one LiveVideoDetailFragment each, starting at the
 * video the user tapped. The list is the feed state that the opening page put in AppCore under
 * the list_type and category extras.
 */
public class LiveVideoDetailActivity extends AbsSlideBackActivity implements LiveVideoDetailFragment.Host {
    /**
     * Filled only in initViews. The page count and getArticle both read this list, so they always
     * agree on how many videos there are.
     */
    private final List<CellRef> cells = new ArrayList<>();
    /**
     * Listeners registered by the fragments. Every dispatch loops over a copy of this list, so a
     * listener may remove itself during its callback.
     */
    private final List<ViewPager.OnPageChangeListener> pageChangeListeners = new ArrayList<>();
    private ViewPager viewPager;
    /**
     * Set only while onFragmentReady forwards the selection, so a ready call made from inside that
     * dispatch is skipped rather than repeated.
     */
    private boolean dispatchingReady;
    private String logExtra;

    /**
     * The feed state that the opening page left for this list, or null.
     */
    static FeedState findFeedState(android.content.Intent intent) {
        if (intent == null) {
            return null;
        }
        // A missing list_type extra reads as 0.
        return AppCore.getInstance().getFeedState(intent.getIntExtra("list_type", 0), intent.getStringExtra("category"));
    }

    @Override
    protected View createContentView() {
        viewPager = new ViewPager(this);
        // FragmentStatePagerAdapter adds its fragments into the container by the container's id,
        // so the pager built in code needs one.
        viewPager.setId(View.generateViewId());
        return viewPager;
    }

    @Override
    protected void initViews() {
        super.initViews();
        FeedState state = findFeedState(getIntent());
        if (state != null && state.articles != null) {
            cells.addAll(state.articles);
        }
        logExtra = getIntent() != null ? getIntent().getStringExtra("log_extra") : null;
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The fragment gets only its index and looks up its article later through
                // getArticle.
                return LiveVideoDetailFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                return cells.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (ViewPager.OnPageChangeListener listener : new ArrayList<>(pageChangeListeners)) {
                    listener.onPageSelected(position);
                }
                // True on the last page. For example, with 5 cells, selecting index 4 asks for
                // more.
                if (position >= cells.size() - 1) {
                    requestLoadMore();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                for (ViewPager.OnPageChangeListener listener : new ArrayList<>(pageChangeListeners)) {
                    listener.onPageScrollStateChanged(state);
                }
            }
        });
        // Clamps the saved position into the list. With 5 cells, a position of 7 becomes 4. With
        // no cells, min gives -1 and max lifts it to 0.
        int start = state == null ? 0 : Math.max(0, Math.min(state.position, cells.size() - 1));
        viewPager.setCurrentItem(start, false);
    }

    @Override
    public ObservableEvent getSourceEvent() {
        return new ArticleEvents.SourceParams();
    }

    @Override
    public String getLogExtra() {
        return logExtra;
    }

    /**
     * The list was handed over whole, so there is nothing more to load: the pages hear that the
     * load ended without new videos.
     */
    @Override
    public void requestLoadMore() {
        EventBus.getDefault().post(new LoadMoreEvent(false));
    }

    @Override
    public boolean isLiveVideoLoaded(int position) {
        return getArticle(position) != null;
    }

    @Override
    public void addPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Null and duplicate listeners are ignored, so each listener hears each page event once.
        if (listener != null && !pageChangeListeners.contains(listener)) {
            pageChangeListeners.add(listener);
        }
    }

    @Override
    public void removePageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListeners.remove(listener);
    }

    @Override
    public int getCurrentPosition() {
        // Returns -1 before createContentView has made the pager.
        return viewPager != null ? viewPager.getCurrentItem() : -1;
    }

    @Override
    public Article getArticle(int livePosition) {
        // Returns null for an index outside the list or a null cell, which isLiveVideoLoaded turns
        // into false.
        return livePosition >= 0 && livePosition < cells.size() && cells.get(livePosition) != null ? cells.get(livePosition).article : null;
    }

    @Override
    public void reportClick(String actionPosition) {
        reportGesture(actionPosition);
    }

    @Override
    public void reportBack(String actionPosition) {
        reportGesture(actionPosition);
    }

    private void reportGesture(String by) {
        // Clicks and backs both report the same gesture event; a null or empty label reports
        // nothing.
        if (!TextUtils.isEmpty(by)) {
            StatEventLabels.DoubleListVideoGestureEvent event = new StatEventLabels.DoubleListVideoGestureEvent();
            event.mSwipeBy = by;
            EventReporter.report(this, event);
        }
    }

    @Override
    public void retryLoad() {
        requestLoadMore();
    }

    @Override
    public void onFragmentReady(LiveVideoDetailFragment fragment) {
        // A page's selection tells its fragment again that it is ready: that one is not passed on.
        if (!dispatchingReady && viewPager != null && fragment != null && fragment.getArguments() != null) {
            // The flag is cleared again after the loop, so the next ready fragment is passed on as
            // usual.
            dispatchingReady = true;
            int position = viewPager.getCurrentItem();
            for (ViewPager.OnPageChangeListener listener : new ArrayList<>(pageChangeListeners)) {
                listener.onPageSelected(position);
            }
            dispatchingReady = false;
        }
    }

    /**
     * Posted when a load of more videos ended.
     */
    public static class LoadMoreEvent {
        /**
         * Always false when posted by this activity, because its requestLoadMore has nothing more
         * to load.
         */
        public final boolean success;

        public LoadMoreEvent(boolean success) {
            this.success = success;
        }
    }
}
