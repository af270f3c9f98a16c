package com.ss.android.application.app.mainpage;

/**
 * Enables or disables pull refreshing.
 */
interface PullRefreshListener {
    void setPullEnabled(boolean enabled);
}
