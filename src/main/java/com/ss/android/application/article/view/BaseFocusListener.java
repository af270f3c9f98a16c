package com.ss.android.application.article.view;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that tells its subclass whether a click repeats the previous one, that is,
 * comes within REPEAT_INTERVAL_MS of it, so that rapid taps can be ignored.
 */
public abstract class BaseFocusListener implements View.OnClickListener {
    public static final long REPEAT_INTERVAL_MS = 500L;

    private long lastClickTime;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        boolean repeated = lastClickTime > 0 && now - lastClickTime < REPEAT_INTERVAL_MS;
        lastClickTime = now;
        doClick(v, repeated);
    }

    public abstract void doClick(View view, boolean repeated);
}
