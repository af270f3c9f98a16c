/*
 * Draws the round record control and turns touches into press, release and long-press calls on one
 * Listener. A down marks it recording and schedules the long-press runnable; an up or cancel
 * removes that runnable, marks it paused and reports the release, so a long press fires only if
 * the finger stays down past the system timeout. The owning page calls setOnTouchableStatus to
 * switch touches off and setRecorderStatus to change the drawing, which onDraw reads.
 */
package com.ss.android.media.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * The round record button. A tap or a press starts recording and lifting the finger pauses it;
 * holding it past the long-press time is reported as a long press.
 */
public class RecorderButton extends View {
    public interface Listener {
        void onPress();

        /**
         * normalRelease is false when the gesture was cancelled.
         */
        void onRelease(boolean normalRelease);

        void onLongPress();
    }

    /**
     * Touchable status: 0 takes touches, 1 the recording is full, 2 the video is being joined.
     */
    private int touchableStatus = 0;
    /**
     * Recorder status: 0 idle, 1 recording, 2 paused with recorded segments.
     */
    private int recorderStatus = 0;
    private Listener listener;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint corePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reads listener when it runs rather than when posted, so the listener current at that moment
     * gets the call.
     */
    private final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onLongPress();
            }
        }
    };

    public RecorderButton(Context context) {
        this(context, null);
    }

    public RecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.WHITE);
        // A 4 dp ring: on a density-2 screen the stroke is 8 px.
        ringPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        corePaint.setColor(0xFFFE2C55);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setOnTouchableStatus(int status) {
        this.touchableStatus = status;
        // Any status other than 0 dims the button to half opacity, and onTouchEvent then refuses
        // touches.
        setAlpha(status == 0 ? 1f : 0.5f);
    }

    public void setRecorderStatus(int status) {
        this.recorderStatus = status;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchableStatus != 0) {
            // Returning false means this view does not take the gesture, so its later events are
            // not delivered here.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setRecorderStatus(1);
                if (listener != null) {
                    listener.onPress();
                }
                postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPressRunnable);
                // A lift and a cancel both end in the paused state; only the flag passed to
                // onRelease tells them apart.
                setRecorderStatus(2);
                if (listener != null) {
                    listener.onRelease(event.getActionMasked() == MotionEvent.ACTION_UP);
                }
                return true;
            default:
                // Moves and other actions are consumed so the rest of the gesture keeps coming to
                // this view.
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The stroke is subtracted so the ring fits: a 200×160 view gives cx 100, cy 80, and with
        // an 8 px stroke a radius of 72.
        float radius = Math.min(cx, cy) - ringPaint.getStrokeWidth();
        canvas.drawCircle(cx, cy, radius, ringPaint);
        // the core shrinks while recording
        float core = recorderStatus == 1 ? radius * 0.5f : radius * 0.8f;
        // With that radius of 72 the core is 36 while recording and 57.6 otherwise.
        canvas.drawCircle(cx, cy, core, corePaint);
    }
}
