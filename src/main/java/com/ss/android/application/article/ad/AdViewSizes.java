package com.ss.android.application.article.ad;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Maximum text widths in ad views, worked out from the screen width so a long title or advertiser
 * name leaves room for the icons and buttons beside it.
 */
public class AdViewSizes {
    private AdViewSizes() {
    }

    private static int screenWidth() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Half the screen width.
     */
    public static int getTitleMaxWidth() {
        return screenWidth() / 2;
    }

    /**
     * Layout type 1 has the title beside the app icon and the button, so it gets half the screen;
     * the other layouts have the title over the full row less the button, two thirds.
     */
    public static int getTitleMaxWidth(int layoutType) {
        return layoutType == 1 ? screenWidth() / 2 : screenWidth() * 2 / 3;
    }

    /**
     * A third of the screen width.
     */
    public static int getAdvertiserMaxWidth() {
        return screenWidth() / 3;
    }
}
