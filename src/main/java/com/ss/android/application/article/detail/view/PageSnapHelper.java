/*
 * Extends the pager snap helper with page tracking. A scroll listener sums the RecyclerView's
 * scroll deltas and, while the user drags, reports each whole page crossed through onPageChanged.
 * When scrolling reaches idle, it reads the first fully visible item and reports onPageSettled if
 * that differs from the last settled page. The page size is the RecyclerView's width or height,
 * kept current by a layout listener. The three protected hooks do nothing here and are meant to be
 * overridden, and the layout manager must be a LinearLayoutManager.
 */
package com.ss.android.application.article.detail.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

// 提供回调：onScrollStateUpdated、onPageSettled 和 onPageChanged
//  停止滑动且页码变化 -> 回调 onPageSettled(int oldPage, int newPage)
//  拖动时累计滑动距离每满一页 -> 回调 onPageChanged(int oldPage, int newPage)
public class PageSnapHelper extends PagerSnapHelper {

    protected void onScrollStateUpdated(RecyclerView recyclerView, int stateBefore, int stateNew) {

    }

    protected void onPageSettled(int oldPageIndex, int newPageIndex) {

    }

    protected void onPageChanged(int oldPageIndex, int newPageIndex) {

    }

    private int accumulatedDx;
    private int accumulatedDy;
    /**
     * currentPage moves with drag progress and may run ahead of settledPage, the last page
     * reported at idle; a settle resets currentPage to that page.
     */
    private int currentPage = 0, settledPage;
    private int itemWidth;
    private int itemHeight;
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;

    public PageSnapHelper() {
        super();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // A position of -1, returned when no item is fully visible, is ignored.
                int pageIndex = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                if (pageIndex >= 0 && pageIndex != settledPage) {
                    onPageSettled(settledPage, pageIndex);
                    settledPage = pageIndex;
                    currentPage = pageIndex;
                    accumulatedDx = accumulatedDy = 0;
                } // else 回弹 不回调 onPageSettled
            }
            // The hook receives both the previous and the new state, so scrollState must be
            // updated only after it runs.
            onScrollStateUpdated(recyclerView, scrollState, newState);
            scrollState = newState;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            accumulatedDx += dx;
            accumulatedDy += dy;
            if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                int pageTurn;
                // Horizontal distance takes precedence, and vertical distance is used only when no
                // horizontal scroll has built up. Division truncates toward zero: with a 1080 px
                // width, a total of 2300 gives pageTurn 2 and keeps 140, while -1200 gives -1 and
                // keeps -120.
                if (accumulatedDx != 0) {
                    pageTurn = accumulatedDx/itemWidth;
                } else {
                    pageTurn = accumulatedDy/itemHeight;
                }
                if (pageTurn != 0) {
                    int newPageIndex = currentPage + pageTurn;
                    onPageChanged(currentPage, newPageIndex);
                    currentPage = newPageIndex;
                    accumulatedDx = accumulatedDx%itemWidth;
                    accumulatedDy = accumulatedDy%itemHeight;
                }
            }
            scrollState = recyclerView.getScrollState();
        }
    };

    /**
     * The page size is the RecyclerView's own size, not an item's, taken at attach and refreshed
     * on every layout change.
     */
    private View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            itemWidth = v.getWidth();
            itemHeight = v.getHeight();
        }
    };

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) throws IllegalStateException {
        super.attachToRecyclerView(recyclerView);
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(scrollListener);
            recyclerView.addOnLayoutChangeListener(layoutListener);
            itemWidth = recyclerView.getWidth();
            itemHeight = recyclerView.getHeight();
        }
    }

}
