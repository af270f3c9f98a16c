// Stand-in for the maker's performance-monitor library, which no registry serves: counts scroll callbacks and records their rate per second for its tag.
package com.bytedance.article.common.monitor;

import android.content.Context;
import android.os.SystemClock;

import com.bytedance.framwork.core.monitor.MonitorReporter;

public class AStatusRateImpl {
    private static final long WINDOW_MILLIS = 1000L;

    private final String mTag;
    private long mWindowStart = -1;
    private int mCount;

    public AStatusRateImpl(Context context, String tag) {
        mTag = tag;
    }

    public void onScroll() {
        long now = SystemClock.elapsedRealtime();
        if (mWindowStart < 0 || now - mWindowStart > 10 * WINDOW_MILLIS) {
            mWindowStart = now;
            mCount = 0;
        }
        mCount++;
        long elapsed = now - mWindowStart;
        if (elapsed >= WINDOW_MILLIS) {
            MonitorReporter.recordFloat(mTag, "scroll_rate", mCount * 1000f / elapsed);
            mWindowStart = now;
            mCount = 0;
        }
    }
}
