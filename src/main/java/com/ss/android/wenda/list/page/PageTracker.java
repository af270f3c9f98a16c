package com.ss.android.wenda.list.page;

/**
 * A Q&A list page as its parts see it: the tracking JSON and API parameters it was opened with.
 */
public interface PageTracker {
    String getGdExtJson();

    String getApiParam();
}
