package com.ss.android.ad.fb;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A container whose views are never registered for Facebook ad clicks, so taps on them stay with
 * the app.
 */
public class FbIgnoredView extends FrameLayout {
    public FbIgnoredView(Context context) {
        super(context);
    }

    public FbIgnoredView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
