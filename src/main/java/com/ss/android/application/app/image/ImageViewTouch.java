/*
 * Keeps three matrices: baseMatrix fits the drawable into the padded view, suppMatrix holds the
 * user's zoom and pan, and displayMatrix is base followed by supp, rebuilt and clamped to the view
 * edges in applyMatrix. onTouchEvent feeds a pinch detector and a tap/scroll detector, both of
 * which change suppMatrix; zoomTo animates it. resetBase recomputes the fit when the drawable, the
 * layout or a fit mode changes. getScale reads suppMatrix's X scale, which every zoom path keeps
 * between 1 and MAX_SCALE.
 */
package com.ss.android.application.app.image;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * An ImageView that the user can zoom with two fingers or a double tap and move while zoomed.
 * At scale 1 the image fits the view (or its width, with setFitToWidth), centred.
 */
public class ImageViewTouch extends ImageView {
    /**
     * The upper bound of both pinch zoom and zoomTo; both also clamp from below at 1.
     */
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    /**
     * The view that shows the large or animated form of the same image, if the page has one.
     */
    public View largeImageView;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    /**
     * Scratch buffer for getScale, so reading the scale allocates nothing.
     */
    private final float[] values = new float[9];
    private boolean fitToScreen;
    private boolean fitToWidth;
    private View.OnClickListener clickListener;
    private DoubleTapListener doubleTapListener;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private ValueAnimator animator;

    public ImageViewTouch(Context context) {
        this(context, null);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageViewTouch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // MATRIX scale type is needed for setImageMatrix to take effect.
        setScaleType(ScaleType.MATRIX);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (clickListener != null) {
                    clickListener.onClick(ImageViewTouch.this);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles: zoomed in goes back to 1, otherwise zooms to 2 about the tapped point
                // over 200 ms.
                float target = getScale() > 1f ? 1f : DOUBLE_TAP_SCALE;
                zoomTo(target, e.getX(), e.getY(), 200f);
                if (doubleTapListener != null) {
                    doubleTapListener.onDoubleTap();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Panning is only for the zoomed state; at scale 1 applyMatrix keeps the image
                // centred anyway.
                if (getScale() <= 1f) {
                    return false;
                }
                // Scroll distances are the old position minus the new, hence the negated values.
                suppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                // Example: scale 3.5 and factor 1.5 give 5.25, clamped to 4, so the applied factor
                // is 4 / 3.5, about 1.14, about the focus point.
                float target = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                float factor = target / scale;
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    public void setFitToScreen(boolean fitToScreen) {
        this.fitToScreen = fitToScreen;
        resetBase();
    }

    public void setFitToWidth(boolean fitToWidth) {
        this.fitToWidth = fitToWidth;
        resetBase();
    }

    public void setMyOnClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setDoubleTapListener(DoubleTapListener listener) {
        this.doubleTapListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // The zoom is cleared before resetBase so each new image starts unzoomed and fitted.
        super.setImageDrawable(drawable);
        suppMatrix.reset();
        resetBase();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only a change of size or position alters the fit.
        if (changed) {
            resetBase();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a drawable there is nothing to zoom, so the default handling applies.
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        // During a pinch the tap/scroll detector is not fed, so the fingers do not also pan or
        // tap.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        if (getParent() != null) {
            // While zoomed the pager must not take the drag.
            getParent().requestDisallowInterceptTouchEvent(getScale() > 1f);
        }
        // Every event is consumed while a drawable is set.
        return true;
    }

    /**
     * The zoom over the fitted image; 1 when not zoomed.
     */
    public float getScale() {
        // Only uniform scales and translations go into suppMatrix, so its X scale is the zoom.
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Zooms about the centre of the view to scale in durationMs milliseconds.
     */
    public void zoomTo(float scale, float durationMs) {
        // Uses the full view size, padding included.
        zoomTo(scale, getWidth() / 2f, getHeight() / 2f, durationMs);
    }

    private void zoomTo(final float scale, final float centerX, final float centerY, float durationMs) {
        // Cancels a running zoom so two animations do not both scale suppMatrix.
        if (animator != null) {
            animator.cancel();
        }
        final float start = getScale();
        animator = ValueAnimator.ofFloat(start, Math.max(1f, Math.min(MAX_SCALE, scale)));
        // A negative duration becomes 0.
        animator.setDuration((long) Math.max(0f, durationMs));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                // Each frame scales by the ratio of the animated value to the current scale, so
                // the zoom follows the animation; example: animated value 1.5 with current scale
                // 1.2 gives 1.25. The clamping in applyMatrix only translates, so it does not
                // shift the scale.
                float factor = value / getScale();
                suppMatrix.postScale(factor, factor, centerX, centerY);
                applyMatrix();
            }
        });
        animator.start();
    }

    /**
     * Drops the image and the zoom, so the page can be reused.
     */
    public void recycle() {
        // setImageDrawable(null) also resets suppMatrix and baseMatrix.
        if (animator != null) {
            animator.cancel();
        }
        setImageDrawable(null);
        if (largeImageView instanceof ImageView) {
            ((ImageView) largeImageView).setImageDrawable(null);
        }
    }

    private void resetBase() {
        Drawable drawable = getDrawable();
        // The fit uses the content area inside the padding.
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        baseMatrix.reset();
        // With no drawable or an unsized view the base stays identity; applyMatrix still runs so
        // the view gets the current matrix.
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0) {
            applyMatrix();
            return;
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Drawables without an intrinsic size cannot be fitted.
        if (width <= 0 || height <= 0) {
            applyMatrix();
            return;
        }
        float scale;
        if (fitToWidth) {
            // Example: content 1080 wide and an image 540x2000 give scale 2, height 4000.
            scale = (float) viewWidth / width;
        } else {
            // Example: a 2000x1000 image in 1080x1920 gives min(0.54, 1.92) = 0.54; a 500x300
            // image would give 2.16, capped to 1 unless fitToScreen.
            scale = Math.min((float) viewWidth / width, (float) viewHeight / height);
            if (!fitToScreen) {
                // Small images keep their size unless they are to fill the screen.
                scale = Math.min(scale, 1f);
            }
        }
        baseMatrix.postScale(scale, scale);
        float dx = (viewWidth - width * scale) / 2f;
        // A width-fitted image taller than the view starts at its top instead of being centred.
        float dy = fitToWidth && height * scale > viewHeight ? 0f : (viewHeight - height * scale) / 2f;
        // Padding is added after centring within the content area.
        baseMatrix.postTranslate(dx + getPaddingLeft(), dy + getPaddingTop());
        applyMatrix();
    }

    private void applyMatrix() {
        displayMatrix.set(baseMatrix);
        // suppMatrix is post-concatenated, so zoom and pan act in view coordinates after the fit.
        displayMatrix.postConcat(suppMatrix);
        Drawable drawable = getDrawable();
        if (drawable != null) {
            // Keeps the image from being dragged away from the edges of the view.
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // Maps the image bounds to their place in the view.
            displayMatrix.mapRect(rect);
            float dx = 0f;
            float dy = 0f;
            // Compares with the full view, not the padded area. Smaller than the view: centre;
            // larger: close a gap at either edge. Example: left 50, width 2000, view 1080 gives dx
            // = -50.
            if (rect.width() <= getWidth()) {
                dx = (getWidth() - rect.width()) / 2f - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < getWidth()) {
                dx = getWidth() - rect.right;
            }
            if (rect.height() <= getHeight()) {
                dy = (getHeight() - rect.height()) / 2f - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < getHeight()) {
                dy = getHeight() - rect.bottom;
            }
            if (dx != 0f || dy != 0f) {
                // The correction goes into suppMatrix so later gestures start from the clamped
                // position; displayMatrix is then rebuilt with it.
                suppMatrix.postTranslate(dx, dy);
                displayMatrix.set(baseMatrix);
                displayMatrix.postConcat(suppMatrix);
            }
        }
        setImageMatrix(displayMatrix);
    }

    /**
     * Called after the double-tap zoom has started.
     */
    public interface DoubleTapListener {
        void onDoubleTap();
    }
}
