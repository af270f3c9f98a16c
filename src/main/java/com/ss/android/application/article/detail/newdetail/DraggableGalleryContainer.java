/*
 * Lets the user drag one content child vertically to dismiss it, fading the other children as it
 * moves. Touches go through a ViewDragHelper whose DragCallback captures only the view whose id
 * was given to setContentViewId. As that view moves, applyDragOffset fades the background and the
 * other children, and the callback tells the DragListener about alpha changes and about arrival at
 * the start or an edge. On release the helper settles the view, and computeScroll runs that
 * animation frame by frame, so both ids must be set before dragging starts.
 */
package com.ss.android.application.article.detail.newdetail;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.ss.android.article.pagenewark.R;

/**
 * Draggable gallery container.
 */
public class DraggableGalleryContainer extends RelativeLayout {
    private final ViewDragHelper dragHelper = ViewDragHelper.create(this, 0.5f, new DragCallback());
    private DragListener dragListener;
    private int topLimit;
    private int bottomLimit;
    private int contentViewId;
    private int bgViewId;

    public DraggableGalleryContainer(Context context) {
        super(context);
    }

    public DraggableGalleryContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DraggableGalleryContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DraggableGalleryContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setContentViewId(int contentViewId) {
        this.contentViewId = contentViewId;
    }

    public void setBgViewId(int bgViewId) {
        this.bgViewId = bgViewId;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this view, so the helper sees
        // every move and the release.
        return true;
    }

    @Override
    public void computeScroll() {
        // continueSettling(true) advances the release animation one step; invalidating again until
        // it reports false keeps the animation running.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private void applyDragOffset(int offset) {
        float height = getHeight();
        // Example with height 1600: offset 50 gives 1 - 16*50/1600 = 0.5, and offsets of 100 or
        // more give 0, so the other children vanish within a sixteenth of the height. The
        // background below fades over half the height and reaches 0.5 at offset 400.
        float alpha = 1f - 8f * Math.abs(offset / height * 2f);
        float lastAlpha = (alpha < 0f) ? 0f : alpha;

        float bgAlpha = 1f - 2f * Math.abs(offset / height);

        if (bgAlpha < 0f) bgAlpha = 0f;

        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            if (child.getId() != contentViewId) {
                if(child.getId() == bgViewId) {
                    child.setAlpha(bgAlpha);
                }else{
                    child.setAlpha(lastAlpha);
                }
            }
        }
        if (dragListener != null) {
            dragListener.onAlphaChanged(lastAlpha);
        }
    }

    public void setOnDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    private class DragCallback extends ViewDragHelper.Callback {
        private int topPosition;
        private int dragState;

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // This returns true while a release animation is still running, so no new drag is
            // captured until it ends.
            boolean empty = dragHelper.continueSettling(false);
            if (!empty) {
                if (child.getId() != contentViewId) {
                    return false;
                }
                // State 1 marks a drag in progress; the limits put the view one full child height
                // above or below its origin.
                dragState = 1;
                topPosition = child.getTop();
                topLimit = -child.getHeight();
                bottomLimit = child.getHeight();

                requestDisallowInterceptTouchEvent(true);
                return true;
            }

            return false;
        }

        @Override
        public void onViewPositionChanged(View changedView, int l, int t, int dx, int dy) {
            Log.e("zs_tag", "onViewPositionChanged: " + t);
            applyDragOffset(t - topPosition);
            if(dragListener == null) return;

            // State 2 means returning to the start, 3 leaving upward and 4 leaving downward; each
            // callback fires once because the state goes back to 0 on arrival.
            if(2 == dragState && topPosition == t){
                dragListener.onReachTop();
                dragState = 0;
            }else if((3 == dragState && topLimit == t) ||
                    (4 == dragState && bottomLimit == t)){
                dragListener.onReachBottom();
                dragState = 0;
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            dragState = 2;
            // A fling faster than 6000 px/s in either direction decides the exit. A slower release
            // exits only if the view was dragged more than half the container height from its
            // start; otherwise the view springs back.
            if(yvel < -6000f){
                dragState = 3;
            }else if(yvel > 6000f){
                dragState = 4;
            }

            if(dragState == 2){
                if(releasedChild.getTop() < (topPosition - getHeight() / 2)){
                    dragState = 3;
                }else if(releasedChild.getTop() > (topPosition + getHeight() / 2)){
                    dragState = 4;
                }
            }

            if (3 == dragState) {
                dragHelper.settleCapturedViewAt(0, topLimit);
            } else if (4 == dragState) {
                dragHelper.settleCapturedViewAt(0, bottomLimit);
            } else if (releasedChild.getTop() != topPosition) {
                dragHelper.settleCapturedViewAt(0, topPosition);
            } else {
                dragState = 0;
            }
            postInvalidate();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return Math.max(child.getTop(), getHeight() - child.getTop());
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // The vertical position is left unclamped, so the view can be dragged any distance;
            // horizontally the helper's default clamp holds it at left 0.
            return top;
        }

        @Override
        public int getOrderedChildIndex(int index) {
            final View child = getChildAt(index);
            // When the hidden child at this hit-test position is the comment layout, the content
            // view's index is returned instead, so a touch there can still capture the content.
            if (child.getVisibility() != View.VISIBLE && child.getId() == R.id.comment_layout) {
                for (int i = 0, count = getChildCount(); i < count; i++) {
                    if (getChildAt(i).getId() == contentViewId) {
                        index = i;
                        break;
                    }
                }
            }

            return index;
        }
    }

    public interface DragListener {
        void onReachTop();

        void onReachBottom();

        void onAlphaChanged(float alpha);
    }
}
