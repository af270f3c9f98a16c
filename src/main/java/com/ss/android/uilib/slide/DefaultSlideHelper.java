/*
 * Lets a horizontal RecyclerView be dragged past either end and spring back. The helper installs
 * itself as the view's touch listener and reads raw moves: while the list can still scroll it
 * passes touches through, and once it sits at an edge it consumes the moves and shifts the view's
 * translationX instead. On release it animates the translation back to zero. The state (idle,
 * dragging a side, bouncing back) and the side are shared between the touch path and the animator,
 * and every offset and state change is reported to the optional listeners.
 */
package com.ss.android.uilib.slide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.ss.android.uilib.slide.target.RecyclerViewTarget;

/**
 * Horizontal over-scroll with a spring back: once the list is at an edge, a further drag moves
 * the whole view (by the drag distance divided by the forward ratio; moving back towards the
 * edge uses the backward ratio), and on release it glides back to its place, decelerating by the
 * given factor.
 */
public class DefaultSlideHelper implements SlideHelper, View.OnTouchListener {
    /**
     * Length in milliseconds of the spring-back animation.
     */
    private static final int BOUNCE_BACK_DURATION = 300;

    private final RecyclerViewTarget target;
    private final float dragRatioForward;
    private final float dragRatioBackward;
    private final float decelerateFactor;

    private OffsetListener offsetListener;
    private StateListener stateListener;
    /**
     * One of the SlideHelper STATE_ constants; setState only notifies when the state actually
     * changes.
     */
    private int state = STATE_IDLE;
    /**
     * 0 while over-scrolling past the start and 1 past the end; it is reported with every offset
     * and state callback.
     */
    private int side;
    private float lastX;
    /**
     * False after an up or cancel, so the first move of a gesture whose down was not seen only
     * sets the baseline.
     */
    private boolean tracking;
    private ValueAnimator bounceAnimator;

    public DefaultSlideHelper(RecyclerViewTarget target, float dragRatioForward, float dragRatioBackward,
                              float decelerateFactor) {
        this.target = target;
        // A ratio of zero or below becomes 1 (a one-to-one drag), which also keeps the division in
        // onMove from being by zero.
        this.dragRatioForward = dragRatioForward > 0 ? dragRatioForward : 1f;
        this.dragRatioBackward = dragRatioBackward > 0 ? dragRatioBackward : 1f;
        this.decelerateFactor = decelerateFactor;
        target.getView().setOnTouchListener(this);
        // The helper draws its own over-scroll, so the platform edge glow is turned off.
        target.getView().setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public void setOffsetListener(OffsetListener listener) {
        this.offsetListener = listener;
    }

    @Override
    public void setStateListener(StateListener listener) {
        this.stateListener = listener;
    }

    @Override
    public void detach() {
        target.getView().setOnTouchListener(null);
        if (bounceAnimator != null) {
            bounceAnimator.cancel();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                tracking = true;
                // Returning false leaves the down to the RecyclerView, so normal scrolling still
                // starts.
                return false;
            case MotionEvent.ACTION_MOVE:
                return onMove(v, event);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                if (state == STATE_DRAG_START_SIDE || state == STATE_DRAG_END_SIDE) {
                    bounceBack(v);
                    // Consuming the release keeps the list from reacting to the end of a drag it
                    // did not scroll.
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private boolean onMove(View v, MotionEvent event) {
        if (!tracking) {
            lastX = event.getX();
            tracking = true;
            return false;
        }
        float dx = event.getX() - lastX;
        lastX = event.getX();
        float offset = v.getTranslationX();
        // A new over-scroll starts only at an edge and moving outward; a drag during bounce-back
        // restarts from the current translation.
        if (state == STATE_IDLE || state == STATE_BOUNCE_BACK) {
            if (dx > 0 && target.isInAbsoluteStart()) {
                startDrag(STATE_DRAG_START_SIDE);
            } else if (dx < 0 && target.isInAbsoluteEnd()) {
                startDrag(STATE_DRAG_END_SIDE);
            } else {
                // Not at the matching edge: the list scrolls normally and any bounce-back keeps
                // running.
                return false;
            }
        }
        // Forward means away from the edge. With a forward ratio of 2 and offset 40, dx 10 gives
        // 45; with a backward ratio of 1, dx -10 gives 30.
        boolean forward = (state == STATE_DRAG_START_SIDE) == (dx > 0);
        float newOffset = offset + dx / (forward ? dragRatioForward : dragRatioBackward);
        // Crossing back over the resting position snaps to 0 and returns false, so the list
        // scrolls with the rest of the gesture.
        if ((state == STATE_DRAG_START_SIDE && newOffset <= 0) || (state == STATE_DRAG_END_SIDE && newOffset >= 0)) {
            setOffset(v, 0);
            setState(STATE_IDLE);
            return false;
        }
        setOffset(v, newOffset);
        return true;
    }

    private void startDrag(int dragState) {
        // Cancelling also runs onAnimationEnd while the state is still bounce-back, so listeners
        // see IDLE before the new drag state.
        if (bounceAnimator != null) {
            bounceAnimator.cancel();
        }
        side = dragState == STATE_DRAG_START_SIDE ? 0 : 1;
        setState(dragState);
    }

    private void bounceBack(final View v) {
        setState(STATE_BOUNCE_BACK);
        bounceAnimator = ValueAnimator.ofFloat(v.getTranslationX(), 0f);
        bounceAnimator.setDuration(BOUNCE_BACK_DURATION);
        // The factor is kept at 1 or more, so a small or negative value still gives a deceleration
        // curve.
        bounceAnimator.setInterpolator(new DecelerateInterpolator(Math.max(1f, Math.abs(decelerateFactor))));
        bounceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset(v, (float) animation.getAnimatedValue());
            }
        });
        bounceAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A drag that took over during the animation has already set a drag state, which
                // must not be reset to idle.
                if (state == STATE_BOUNCE_BACK) {
                    setState(STATE_IDLE);
                }
            }
        });
        bounceAnimator.start();
    }

    private void setOffset(View v, float offset) {
        v.setTranslationX(offset);
        if (offsetListener != null) {
            offsetListener.onOffsetChanged(this, side, offset);
        }
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            if (stateListener != null) {
                stateListener.onStateChanged(this, side, newState);
            }
        }
    }
}
