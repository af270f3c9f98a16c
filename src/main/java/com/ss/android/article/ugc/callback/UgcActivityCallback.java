/*
 * Callback that receives an Activity handed over by its caller.
 */
package com.ss.android.article.ugc.callback;

import android.app.Activity;

public interface UgcActivityCallback {
    void onActivity(Activity activity);
}
