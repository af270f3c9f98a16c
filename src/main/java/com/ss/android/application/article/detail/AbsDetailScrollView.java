package com.ss.android.application.article.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * The scrolling frame of a detail page: the content on top and the comment area below. It can
 * jump to the comments and back, and tells its listener where it is and when a scroll ends.
 */
public class AbsDetailScrollView extends ScrollView {
    private static final long SCROLL_END_DELAY_MS = 100;

    private ScrollListener scrollListener;
    private View headerView;
    private View commentAnchorView;
    private int positionBeforeComments;
    private boolean detectContentSizeChange;
    private boolean commentAreaShown;
    private boolean active;
    private int lastScrollY = -1;

    private final Runnable scrollEndCheck = new Runnable() {
        @Override
        public void run() {
            if (lastScrollY == getScrollY()) {
                setActive(false);
                if (scrollListener != null) {
                    scrollListener.onScrollFinished();
                }
            } else {
                lastScrollY = getScrollY();
                postDelayed(this, SCROLL_END_DELAY_MS);
            }
        }
    };

    public AbsDetailScrollView(Context context) {
        this(context, null);
    }

    public AbsDetailScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMyOnChangedListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    /**
     * header heads the content; commentAnchor starts the comment area.
     */
    public void bindListViews(View header, View commentAnchor) {
        this.headerView = header;
        this.commentAnchorView = commentAnchor;
    }

    /**
     * With the info layer off, the header is not shown above the content.
     */
    public void setDisableInfoLayer(boolean disable) {
        if (headerView != null) {
            headerView.setVisibility(disable ? GONE : VISIBLE);
        }
    }

    /**
     * When set, a change of the content size keeps the comment area in view if it was shown.
     */
    public void setEnableDetectContentSizeChange(boolean enable) {
        this.detectContentSizeChange = enable;
    }

    private int commentTop() {
        if (commentAnchorView == null) {
            return getChildCount() > 0 ? getChildAt(0).getHeight() - getHeight() : 0;
        }
        int top = 0;
        View view = commentAnchorView;
        while (view != null && view != this) {
            top += view.getTop();
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return top;
    }

    public void scrollToComments() {
        positionBeforeComments = getScrollY();
        commentAreaShown = true;
        smoothScrollTo(0, Math.max(0, commentTop()));
    }

    /**
     * Goes to the comments, or back to where the reader was; true when the comments are shown now.
     */
    public boolean toggleCommentArea() {
        if (commentAreaShown || getScrollY() >= commentTop()) {
            commentAreaShown = false;
            smoothScrollTo(0, positionBeforeComments);
        } else {
            scrollToComments();
        }
        return commentAreaShown;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (detectContentSizeChange && commentAreaShown) {
            scrollTo(0, Math.max(0, commentTop()));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (detectContentSizeChange && commentAreaShown) {
            scrollTo(0, Math.max(0, commentTop()));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            setActive(true);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP
                || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            removeCallbacks(scrollEndCheck);
            lastScrollY = getScrollY();
            postDelayed(scrollEndCheck, SCROLL_END_DELAY_MS);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (t < oldt && t < commentTop()) {
            commentAreaShown = false;
        }
        if (scrollListener != null) {
            scrollListener.onScrollChanged(t);
        }
        setActive(true);
        removeCallbacks(scrollEndCheck);
        lastScrollY = t;
        postDelayed(scrollEndCheck, SCROLL_END_DELAY_MS);
    }

    private void setActive(boolean active) {
        if (this.active != active) {
            this.active = active;
            if (scrollListener != null) {
                scrollListener.onActiveChanged(active);
            }
        }
    }

    public interface ScrollListener {
        void onScrollFinished();

        /**
         * True while the user touches or the view scrolls.
         */
        void onActiveChanged(boolean isActive);

        void onScrollChanged(int scrollY);
    }
}
