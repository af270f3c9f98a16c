/*
 * Launcher contract: launch with a flag listener and activity callback, plus a launchability
 * check.
 */
package com.ss.android.article.ugc.callback;

import android.app.Activity;

public interface UgcActivityLauncher {
    void launch(UgcFlagListener listener, Activity activity, UgcActivityCallback callback);

    boolean isLaunchable();
}
