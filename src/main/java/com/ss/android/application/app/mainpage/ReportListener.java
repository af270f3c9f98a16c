package com.ss.android.application.app.mainpage;

/**
 * A listener for reporting events.
 */
interface ReportListener {
    void reportEvent(String label, String category, String value);
}
