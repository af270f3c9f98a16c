/*
 * Keeps a list of finished segment lengths in ms plus the start time of the segment being
 * recorded, and draws both as bars scaled to maxDuration. beginSegment and pauseSegment pair up:
 * pauseSegment adds a segment only after beginSegment set a start. setSegments restores a saved
 * list and drops any running segment, and getSegmentDurations returns a copy, so changing that
 * list does not touch the view.
 */
package com.ss.android.media.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * The bar over the camera showing the recorded segments against the maximum length. It keeps the
 * segment lengths itself: beginSegment starts the clock and pauseSegment stores the segment.
 */
public class VideoRecodeProgressView extends View {
    private final ArrayList<Integer> segments = new ArrayList<>();
    private final Paint segmentPaint = new Paint();
    private final Paint gapPaint = new Paint();
    private final Paint backgroundPaint = new Paint();
    private int maxDuration = 30000;
    /**
     * -1 means no segment is running; otherwise an elapsedRealtime value, which does not jump when
     * the wall clock is changed.
     */
    private long segmentStart = -1;

    public VideoRecodeProgressView(Context context) {
        this(context, null);
    }

    public VideoRecodeProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        segmentPaint.setColor(0xFFFACE15);
        gapPaint.setColor(0xFFFFFFFF);
        backgroundPaint.setColor(0x33FFFFFF);
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
        invalidate();
    }

    public void setSegments(ArrayList<Integer> durations) {
        segments.clear();
        if (durations != null) {
            segments.addAll(durations);
        }
        segmentStart = -1;
        invalidate();
    }

    public ArrayList<Integer> getSegmentDurations() {
        return new ArrayList<>(segments);
    }

    public int getSegmentSize() {
        return segments.size();
    }

    public void beginSegment() {
        // Called again while running, it moves the start forward and the time so far is lost.
        segmentStart = SystemClock.elapsedRealtime();
        invalidate();
    }

    public void pauseSegment() {
        if (segmentStart >= 0) {
            // Stored as int ms: a start at 10000 and a pause at 12500 adds 2500.
            segments.add((int) (SystemClock.elapsedRealtime() - segmentStart));
            segmentStart = -1;
            invalidate();
        }
    }

    public void deleteLastSegment() {
        if (!segments.isEmpty()) {
            segments.remove(segments.size() - 1);
            invalidate();
        }
    }

    /**
     * The recorded length in ms, the running segment included.
     */
    public int getTotalRecordingTime() {
        int total = 0;
        for (int duration : segments) {
            total += duration;
        }
        if (segmentStart >= 0) {
            total += (int) (SystemClock.elapsedRealtime() - segmentStart);
        }
        return total;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, width, height, backgroundPaint);
        // A zero or negative maximum would divide by zero in the widths, so only the background is
        // drawn.
        if (maxDuration <= 0) {
            return;
        }
        float x = 0;
        for (int duration : segments) {
            // Widths are proportional: with a 30000 ms maximum on a 600 px bar, a 2500 ms segment
            // is 50 px wide.
            float w = width * (float) duration / maxDuration;
            canvas.drawRect(x, 0, Math.min(width, x + w), height, segmentPaint);
            x += w;
            // A 2 px white mark at the right end of each finished segment separates it from the
            // next.
            canvas.drawRect(Math.max(0, x - 2), 0, Math.min(width, x), height, gapPaint);
        }
        if (segmentStart >= 0) {
            float w = width * (float) (SystemClock.elapsedRealtime() - segmentStart) / maxDuration;
            canvas.drawRect(x, 0, Math.min(width, x + w), height, segmentPaint);
            // Asks for another frame while a segment runs, so the bar grows live until
            // pauseSegment clears the start.
            postInvalidateOnAnimation();
        }
    }
}
