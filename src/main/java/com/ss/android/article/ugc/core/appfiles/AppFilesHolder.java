/*
 * Returns the internal files directory path of a statically held Application, which must be
 * assigned before any call.
 */
package com.ss.android.article.ugc.core.appfiles;

import android.app.Application;

public class AppFilesHolder {
    public static Application application;

    public static String getFilesDirPath() {
        return application.getFilesDir().getPath();
    }
}
