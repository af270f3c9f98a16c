/*
 * Single-method listener that receives one boolean named closeActivity.
 */
package com.ss.android.article.ugc.callback;

public interface UgcFlagListener {
    void onFlag(boolean closeActivity);
}
