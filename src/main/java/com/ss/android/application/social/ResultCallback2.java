package com.ss.android.application.social;

/**
 * Result of a step of editing the account: "done" when the change was saved, "discard" when the
 * user dropped it.
 */
public interface ResultCallback2 {
    void onResult(String result);
}
