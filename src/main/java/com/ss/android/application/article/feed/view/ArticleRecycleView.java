/*
 * Extends RecyclerView with three additions: a skeleton placeholder drawn while the adapter holds
 * no items, an animated scroll driven by a scroller, and a switch that stops children from
 * blocking touch interception. setAdapter moves a data observer onto the new adapter, so
 * insertions, removals and full changes keep the empty flag current, and onDraw reads that flag.
 * animateScrollBy starts the scroller, and each computeScroll pass then posts one step of the
 * scroll.
 */
package com.ss.android.application.article.feed.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.widget.ScrollerCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import com.ss.android.application.article.feed.ArticleListAdapter;
import com.ss.android.application.article.feed.SkeletonDrawable;

public class ArticleRecycleView extends RecyclerView {

    /**
     * True when there is no adapter or the adapter holds no cells; it is recomputed on adapter
     * swaps and on notifications that change the count.
     */
    private boolean empty;
    private SkeletonDrawable placeholder;
    private ScrollerCompat scroller;
    /**
     * Scroller position already applied, so each step scrolls only the difference.
     */
    private int scrollOffset;
    private final AdapterDataObserver adapterObserver = new AdapterDataObserver() {
        @Override public void onChanged() {
            updateEmptyState();
        }

        @Override public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyState();
        }

        @Override public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyState();
        }
    };
    private boolean placeholderEnabled;
    // When set, children cannot keep the list from intercepting their touch streams.
    private boolean interceptEnabled;

    public ArticleRecycleView(Context context) {
        this(context, null);
        initPlaceholder();
    }
    public ArticleRecycleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initPlaceholder();
    }
    public ArticleRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = ScrollerCompat.create(context, new LinearInterpolator());
        initPlaceholder();
    }

    @Override public void setAdapter(Adapter adapter) {
        Adapter old = getAdapter();
        // The observer is detached from the old adapter first, so that adapter's later changes no
        // longer touch this view's empty flag.
        if (old != null) {
            old.unregisterAdapterDataObserver(adapterObserver);
        }

        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(adapterObserver);
        }
        // The flag is recomputed at once because the new adapter may already hold data, and no
        // notification will arrive for it.
        updateEmptyState();
    }

    @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The placeholder covers the whole view, so its bounds follow every layout.
        placeholder.setBounds(0, 0, getWidth(), getHeight());
    }

    public void animateScrollBy(int value, int duration) {
        // The applied offset is reset because the scroller restarts from y 0.
        scrollOffset = 0;
        // invokes computeScroll()
        scroller.startScroll(0, 0, 0, value, duration);
        invalidate();
    }

    private void initPlaceholder() {
        placeholder = new SkeletonDrawable();
    }

    @Override public void onDraw(Canvas c) {
        super.onDraw(c);
        if (placeholderEnabled && empty) {
            placeholder.draw(c);
        }
    }

    public void setPlaceholderEnabled(boolean enabled) {
        this.placeholderEnabled = enabled;
    }

    public void setInterceptEnabled(boolean enabled) {
        this.interceptEnabled = enabled;
    }

    @Override public void requestDisallowInterceptTouchEvent(boolean disallow) {
        // A child's request is ignored while interception is enabled, so the list keeps scrolling.
        super.requestDisallowInterceptTouchEvent(!interceptEnabled && disallow);
    }

    @Override public void computeScroll() {
        super.computeScroll();
        if (scroller.computeScrollOffset()) {
            final int currY = scroller.getCurrY();
            // Each active frame posts a step of currY minus the offset already applied. For a 300
            // px scroll whose frames land at 100, 250 and 300, the steps are 100, 150 and 50, and
            // invalidate asks for the next frame.
            post(new Runnable() {
                @Override public void run() {
                    scrollBy(0, currY - scrollOffset);
                    scrollOffset = currY;
                    invalidate();
                }
            });
        }
    }

    private void updateEmptyState() {
        if (getAdapter() == null) {
            empty = true;
            return;
        }
        // An ArticleListAdapter is judged by getCellCount and any other adapter by getItemCount.
        empty = ArticleListAdapter.class.isInstance(getAdapter())
            ? ((ArticleListAdapter) getAdapter()).getCellCount() == 0
            : getAdapter().getItemCount() == 0;
    }
}
