/*
 * The constructor sets up a ViewDragHelper that captures the first child only when a drag starts
 * at the left edge. Its callback keeps the child between 0 and the width, turns its left into
 * slideOffset, and on release settles it fully open or back at 0, which computeScroll animates
 * frame by frame. drawChild paints the preview stack clipped to the uncovered strip before the
 * content, and a status bar band after it. Setters only store drawing inputs, and listeners are
 * called on copies of the list.
 */
package com.ss.android.framework.page.slideback;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a page's content so that it can be dragged to the right from the left edge to go back.
 * While it moves, the page below (its preview view, shifted by the preview offset and drawn over
 * its window background) shows on the uncovered part, with a scrim that fades as the slide goes
 * on. Listeners hear the drag state, the slide fraction (0 closed .. 1 fully slid) and the panel
 * being closed again or opened.
 */
public class SlideFrameLayout extends FrameLayout {

    public interface SlideListener {
        /** 0 idle, 1 dragging, 2 settling (the ViewDragHelper states). */
        void onDragStateChanged(int state);

        /**
         * slideOffset is left / width, e.g. 270 px on a 1080 px wide layout gives 0.25.
         */
        void onSlide(View drawerView, float slideOffset);

        /**
         * closed is true when the content came to rest at left 0, and false when it rested
         * anywhere to the right of 0.
         */
        void onPanelStateChanged(View drawerView, boolean closed);
    }

    private static final int SCRIM_COLOR = 0x99000000;
    /**
     * Converted to px/s by screen density in the constructor, e.g. 400 dp at density 2.5 gives
     * 1000 px/s.
     */
    private static final float MIN_FLING_VELOCITY_DP = 400f;

    private final ViewDragHelper dragHelper;
    private final List<SlideListener> listeners = new ArrayList<>();
    private final Paint scrimPaint = new Paint();
    private final Paint statusBarPaint = new Paint();
    private final Rect clipRect = new Rect();

    private boolean slideable = true;
    /**
     * Ranges from 0 to 1; it drives the scrim alpha and the preview scale.
     */
    private float slideOffset;
    private View preview;
    private float previewOffset;
    private Drawable previewBackground;
    private int previewStatusColor = Color.TRANSPARENT;
    private float transitionScaleProportion = 1f;
    private boolean needClipRect = true;
    private boolean forceDrawPreview;
    private int statusBarColor = Color.TRANSPARENT;
    private int insetTop;
    /**
     * Holds the last state reported to listeners. It starts true, so nothing is reported until the
     * content first comes to rest away from 0.
     */
    private boolean closed = true;

    public SlideFrameLayout(Context context) {
        super(context);
        setWillNotDraw(false);
        float density = context.getResources().getDisplayMetrics().density;
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
        dragHelper.setMinVelocity(MIN_FLING_VELOCITY_DP * density);
    }

    public void setSlideable(boolean slideable) {
        this.slideable = slideable;
    }

    public void addSlideListener(SlideListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Lays the content out under the status bar (fits) or behind it, as the activity wants. */
    public void setFitsSystemWindows(Activity activity, boolean fitsSystemWindows) {
        setFitsSystemWindows(fitsSystemWindows);
        // Asks for insets to be dispatched again, so insetTop follows the new setting.
        requestApplyInsets();
    }

    /** The scale of the page below while this one is dragged in (1 = no scaling). */
    public void setActivityTransitionScaleProportion(float proportion) {
        this.transitionScaleProportion = proportion;
    }

    /**
     * offset shifts the preview right in px; background fills the whole layout beneath it; a
     * non-transparent statusColor paints the top inset band over that background.
     */
    public void setPreview(View preview, float offset, Drawable background, int statusColor) {
        this.preview = preview;
        this.previewOffset = offset;
        this.previewBackground = background;
        this.previewStatusColor = statusColor;
        invalidate();
    }

    public void setStatusBarColor(int color) {
        this.statusBarColor = color;
        invalidate();
    }

    public void setNeedClipRect(boolean needClipRect) {
        this.needClipRect = needClipRect;
    }

    public void setForceDrawPreview(boolean forceDrawPreview) {
        this.forceDrawPreview = forceDrawPreview;
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        insetTop = insets.getSystemWindowInsetTop();
        return super.onApplyWindowInsets(insets);
    }

    private View getContentView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    /**
     * An IllegalArgumentException from the helper counts as not intercepting, so the event goes on
     * to the children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!slideable) {
            return super.onInterceptTouchEvent(ev);
        }
        try {
            return dragHelper.shouldInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!slideable) {
            return super.onTouchEvent(event);
        }
        try {
            // Feeding every event to the helper and returning true keeps the rest of the gesture
            // coming to this layout.
            dragHelper.processTouchEvent(event);
        } catch (IllegalArgumentException e) {
            return false;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // While the helper settles, each frame moves the content one step and asks for another
        // frame until it rests.
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Only the first child slides and gets the preview and the status band; any other children
        // are drawn plainly.
        boolean isContent = child == getContentView();
        if (isContent && (slideOffset > 0 || forceDrawPreview)) {
            drawPreview(canvas, child);
        }
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (isContent && statusBarColor != Color.TRANSPARENT && insetTop > 0 && getFitsSystemWindows()) {
            statusBarPaint.setColor(statusBarColor);
            canvas.drawRect(child.getLeft(), 0, child.getRight(), insetTop, statusBarPaint);
        }
        return result;
    }

    private void drawPreview(Canvas canvas, View content) {
        int left = content.getLeft();
        int save = canvas.save();
        if (needClipRect) {
            clipRect.set(0, 0, left, getHeight());
            canvas.clipRect(clipRect);
        }
        if (previewBackground != null) {
            previewBackground.setBounds(0, 0, getWidth(), getHeight());
            previewBackground.draw(canvas);
        }
        if (previewStatusColor != Color.TRANSPARENT && insetTop > 0) {
            statusBarPaint.setColor(previewStatusColor);
            canvas.drawRect(0, 0, getWidth(), insetTop, statusBarPaint);
        }
        if (preview != null) {
            canvas.translate(previewOffset, 0);
            // The scale moves linearly from the proportion to 1 around the layout centre, e.g.
            // proportion 0.9 at offset 0.5 gives 0.9 + 0.1 × 0.5 = 0.95.
            float scale = transitionScaleProportion + (1f - transitionScaleProportion) * slideOffset;
            if (scale != 1f) {
                canvas.scale(scale, scale, getWidth() / 2f, getHeight() / 2f);
            }
            preview.draw(canvas);
        }
        // Restoring here keeps the clip, translate and scale off the scrim, which covers only the
        // strip left of the content.
        canvas.restoreToCount(save);
        // The alpha fades with the slide: 153 × (1 − 0.25) = 114 at offset 0.25, and 0 at a full
        // slide, which skips the draw.
        int alpha = (int) (Color.alpha(SCRIM_COLOR) * (1f - slideOffset));
        if (alpha > 0) {
            scrimPaint.setColor((alpha << 24) | (SCRIM_COLOR & 0x00ffffff));
            canvas.drawRect(0, 0, left, getHeight(), scrimPaint);
        }
    }

    private void dispatchSlide(View view, float offset) {
        for (SlideListener listener : new ArrayList<>(listeners)) {
            listener.onSlide(view, offset);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // The content is never captured by touching it directly, only through
            // onEdgeDragStarted.
            return false;
        }

        @Override
        public void onEdgeDragStarted(int edgeFlags, int pointerId) {
            View content = getContentView();
            if (slideable && content != null) {
                dragHelper.captureChildView(content, pointerId);
            }
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A non-zero range lets the helper treat horizontal moves as drags and base the settle
            // duration on it.
            return getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return Math.max(0, Math.min(left, getWidth()));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return child.getTop();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            int width = getWidth();
            // A zero width gives 0 and avoids dividing by zero before layout.
            slideOffset = width > 0 ? (float) left / width : 0f;
            invalidate();
            dispatchSlide(changedView, slideOffset);
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int width = getWidth();
            // Any rightward fling opens fully and any leftward fling closes; with no velocity the
            // halfway mark decides, so 0.6 opens and 0.5 closes.
            boolean open = xvel > 0 || (xvel == 0 && slideOffset > 0.5f);
            dragHelper.settleCapturedViewAt(open ? width : 0, releasedChild.getTop());
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            for (SlideListener listener : new ArrayList<>(listeners)) {
                listener.onDragStateChanged(state);
            }
            if (state == ViewDragHelper.STATE_IDLE) {
                View content = getContentView();
                // Reported only at rest and only on a change, so a drag that returns to 0 reports
                // nothing.
                boolean nowClosed = slideOffset <= 0f;
                if (nowClosed != closed && content != null) {
                    closed = nowClosed;
                    for (SlideListener listener : new ArrayList<>(listeners)) {
                        listener.onPanelStateChanged(content, nowClosed);
                    }
                }
            }
        }
    }
}
