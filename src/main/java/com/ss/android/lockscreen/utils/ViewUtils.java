package com.ss.android.lockscreen.utils;

import android.view.View;

public class ViewUtils {
    private ViewUtils() {
    }

    /**
     * A null view is ignored, and the visibility is only written when it changes.
     */
    public static void setVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }
}
