/*
 * Callback interface that hands one string result to its implementer.
 */
package com.ss.android.application.ugc.guide;

public interface StringCallback {
    void onResult(String result);
}
