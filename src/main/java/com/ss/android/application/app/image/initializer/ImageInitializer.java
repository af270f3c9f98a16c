package com.ss.android.application.app.image.initializer;

import android.content.Context;

import com.ss.android.application.app.imagecache.ImageLoadReport;

/**
 * Sets up the image library and reports its loading status through the report.
 */
public interface ImageInitializer {
    /**
     * Responsible to initialize image loading lib internal settings.
     *
     * @param report  notify lib loading status.
     */
    void initImage(Context context, ImageLoadReport report);

}
