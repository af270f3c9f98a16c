package com.ss.android.application.app.alert.rate;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The content of an AlertView window: it fades in and out and plays the prompt's gesture
 * animation.
 */
public abstract class AlertViewContent extends FrameLayout {

    public AlertViewContent(Context context) {
        super(context);
    }

    abstract void setOnLayoutChangeListener(LayoutChangeListener listener);

    /**
     * Fades in, then runs status (may be null).
     */
    abstract void dimIn(Runnable status);

    /**
     * Fades out, then runs status (may be null).
     */
    abstract void dimOut(Runnable status);

    abstract void playStarGestureAnim();
}
