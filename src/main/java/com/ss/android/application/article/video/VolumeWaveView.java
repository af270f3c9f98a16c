/*
 * Draws a translucent white bar that rises from the bottom of the view, with its height animating
 * to a new random value again and again while the view is visible and attached. A message with
 * what == 1 picks a random target below the measured height, and startWave animates waveHeight to
 * it over 200 ms. The end of each uncancelled animation sends the next message. The loop runs
 * until stopWave removes pending messages and cancels the current animator.
 */
package com.ss.android.application.article.video;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.Random;

public class VolumeWaveView extends View {
    private int waveHeight = 0;
    private Paint paint;
    private Interpolator interpolator = new AccelerateDecelerateInterpolator();
    /**
     * Created without a Looper argument, so it handles messages on the thread that constructs the
     * view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                int height = getMeasuredHeight();
                // Before layout the height is 0, and nextInt throws on a bound that is not
                // positive, so the handler retries every 500 ms until the view is measured.
                if (height <= 0) {
                    handler.sendEmptyMessageDelayed(1, 500);
                    return;
                }
                int h = new Random().nextInt(height);
                startWave(h);
            }
        }
    };
    private ValueAnimator animator;
    private final int mode;

    public VolumeWaveView(Context context) {
        this(context,null);
    }

    public VolumeWaveView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public VolumeWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mode = 1;
        initPaint();
    }

    private void startWave(int h) {
        // Starts from the current waveHeight, so each new target joins smoothly onto the previous
        // one.
        ValueAnimator animator = ValueAnimator.ofInt(waveHeight,h);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                waveHeight = (int) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        animator.setInterpolator(interpolator);
        animator.addListener(new Animator.AnimatorListener() {
            // A per-animator flag, so a cancelled animation, whose end callback still runs, does
            // not restart the loop.
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    restartWave();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.setDuration(200);
        animator.start();
        this.animator = animator;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopWave();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Only VISIBLE restarts the loop; INVISIBLE and GONE stop it.
        if (visibility == VISIBLE) {
            restartWave();
        } else {
            stopWave();
        }
    }

    private void restartWave() {
        // Stops first to clear any pending message and running animator, so two loops never run at
        // the same time.
        stopWave();
        handler.sendEmptyMessage(1);
    }

    private void stopWave() {
        handler.removeMessages(1);
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#7fFFFFFF"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Fills the full width from getMeasuredHeight() - waveHeight down to the bottom; for
        // example, height 100 and waveHeight 30 fill y 70 to 100.
        canvas.drawRect(0,getMeasuredHeight() - waveHeight, getMeasuredWidth(),getMeasuredHeight(),paint);
    }
}
