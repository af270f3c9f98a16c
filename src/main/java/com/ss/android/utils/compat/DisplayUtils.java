/*
 * Fills the given point with the display's size, and does nothing when either argument is null.
 */
package com.ss.android.utils.compat;

import android.graphics.Point;
import android.view.Display;

/** Display size. */
public class DisplayUtils {

    public static void getSize(Display display, Point size) {
        if (display != null && size != null) {
            display.getSize(size);
        }
    }
}
