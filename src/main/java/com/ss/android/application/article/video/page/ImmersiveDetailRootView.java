package com.ss.android.application.article.video.page;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.ss.android.article.pagenewark.R;

/**
 * Root of the immersive video detail page. A tap outside the comment panel can be taken away from
 * the children by the intercept listener (e.g. to close an open comment panel first), and a
 * horizontal swipe to the right is reported to the swipe listener.
 */
public class ImmersiveDetailRootView extends FrameLayout {
    public interface SwipeListener {
        void onSwipe(View view);
    }

    public interface InterceptClickListener {
        /**
         * True when the tap was used up and must not reach the children.
         */
        boolean shouldIntercept(View v);
    }

    private final int touchSlop;
    private SwipeListener swipeListener;
    private InterceptClickListener interceptClickListener;
    private float downX;
    private float downY;
    private boolean swiping;
    private boolean tapIntercepted;

    public ImmersiveDetailRootView(Context context) {
        this(context, null);
    }

    public ImmersiveDetailRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSwipeListener(SwipeListener listener) {
        this.swipeListener = listener;
    }

    public void setInterceptClickListener(InterceptClickListener listener) {
        this.interceptClickListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                tapIntercepted = interceptClickListener != null && !inCommentPanel(ev, R.id.comment_section_container)
                        && !inCommentPanel(ev, R.id.add_comment_bar)
                        && interceptClickListener.shouldIntercept(this);
                return tapIntercepted;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // a swipe to the right that is more horizontal than vertical
                if (dx > touchSlop && Math.abs(dx) > Math.abs(dy) * 2) {
                    swiping = true;
                    return true;
                }
                return false;
            default:
                return tapIntercepted || swiping;
        }
    }

    /** Whether the touch falls on the comment panel (or its bar) that shows, whose taps are its own. */
    private boolean inCommentPanel(MotionEvent ev, int id) {
        View panel = findViewById(id);
        Rect area = new Rect();
        if (panel == null || !panel.isShown()) {
            return false;
        }
        panel.getDrawingRect(area);
        offsetDescendantRectToMyCoords(panel, area);
        return area.contains((int) ev.getX(), (int) ev.getY());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return tapIntercepted;
            case MotionEvent.ACTION_UP:
                if (swiping && swipeListener != null) {
                    swipeListener.onSwipe(this);
                }
                swiping = false;
                tapIntercepted = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                swiping = false;
                tapIntercepted = false;
                return true;
            default:
                return swiping || tapIntercepted;
        }
    }
}
