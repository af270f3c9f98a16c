// Stand-in for the maker's performance-monitor library, which no registry serves: measures the frame rate over one second with Choreographer and reports it to its listener.
package com.bytedance.article.common.monitor;

import android.content.Context;
import android.view.Choreographer;

public class FpsMonitor {
    public interface FpsListener {
        void onFrameRate(double fps);
    }

    private static final long WINDOW_NANOS = 1000000000L;

    private final String mTag;
    private FpsListener mListener;
    private boolean mRunning;
    private long mFirstFrameNanos = -1;
    private int mFrames;

    private final Choreographer.FrameCallback mFrameCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            if (!mRunning) {
                return;
            }
            if (mFirstFrameNanos < 0) {
                mFirstFrameNanos = frameTimeNanos;
            } else {
                mFrames++;
                long elapsed = frameTimeNanos - mFirstFrameNanos;
                if (elapsed >= WINDOW_NANOS) {
                    mRunning = false;
                    FpsListener listener = mListener;
                    if (listener != null) {
                        listener.onFrameRate(mFrames * 1e9 / elapsed);
                    }
                    return;
                }
            }
            Choreographer.getInstance().postFrameCallback(this);
        }
    };

    public FpsMonitor(Context context, String tag) {
        mTag = tag;
    }

    public String getTag() {
        return mTag;
    }

    public void setListener(FpsListener listener) {
        mListener = listener;
    }

    /** Must be called on a thread with a Looper (the main thread); a running measurement goes on. */
    public void start() {
        if (mRunning) {
            return;
        }
        mRunning = true;
        mFirstFrameNanos = -1;
        mFrames = 0;
        Choreographer.getInstance().postFrameCallback(mFrameCallback);
    }

    public void stop() {
        mRunning = false;
        Choreographer.getInstance().removeFrameCallback(mFrameCallback);
    }
}
