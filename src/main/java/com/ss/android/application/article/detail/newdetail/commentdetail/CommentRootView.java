package com.ss.android.application.article.detail.newdetail.commentdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The root of a comment panel. A downward drag, when the back listener allows it, moves the panel
 * down and dismisses it past a quarter of its height; close() does the same at once. While the
 * click listener intercepts, taps do not reach the children.
 */
public class CommentRootView extends FrameLayout {
    private final int touchSlop;
    private View.OnTouchListener interceptTouchListener;
    private InterceptClickListener interceptClickListener;
    private CommentRootBackListener backListener;
    private float downY;
    private boolean dragging;

    public CommentRootView(Context context) {
        this(context, null);
    }

    public CommentRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Sees every touch before the children; returning true takes the touch from them.
     */
    public void setOnInterceptTouchListener(View.OnTouchListener listener) {
        this.interceptTouchListener = listener;
    }

    public void setInterceptClickListener(InterceptClickListener listener) {
        this.interceptClickListener = listener;
    }

    public void setOnDragListener(CommentRootBackListener listener) {
        this.backListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (interceptTouchListener != null && interceptTouchListener.onTouch(this, ev)) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                dragging = false;
                if (interceptClickListener != null && interceptClickListener.onIntercept(this)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && backListener != null && ev.getRawY() - downY > touchSlop && backListener.canDrag(this)) {
                    dragging = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE && backListener != null
                    && event.getRawY() - downY > touchSlop && backListener.canDrag(this)) {
                dragging = true;
            } else {
                return super.onTouchEvent(event) || event.getActionMasked() == MotionEvent.ACTION_DOWN;
            }
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setTranslationY(Math.max(0f, event.getRawY() - downY));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (getTranslationY() > getHeight() / 4f) {
                    close();
                } else {
                    animate().translationY(0f).setDuration(150).start();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Slides the panel out and tells the back listener; false when it was not shown.
     */
    public boolean close() {
        if (getVisibility() != VISIBLE || getParent() == null) {
            return false;
        }
        animate().translationY(getHeight()).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (backListener != null) {
                    backListener.onDragDismiss(CommentRootView.this);
                }
            }
        }).start();
        return true;
    }

    public interface InterceptClickListener {
        /**
         * True keeps the touch from the children.
         */
        boolean onIntercept(View view);
    }

    public interface CommentRootBackListener {
        boolean canDrag(View view);

        void onDragDismiss(View view);
    }
}
