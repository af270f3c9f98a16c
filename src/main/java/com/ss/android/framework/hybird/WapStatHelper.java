/*
 * Times one page load at a time. onPageStarted notes the url and the start time. onPageFinished or
 * onReceivedError turns the load into a NetworkStatEvent kept as lastEvent and resets the start
 * time, so only the first end of a load is recorded.
 */
package com.ss.android.framework.hybird;

import android.os.SystemClock;
import android.webkit.WebView;

import com.ss.android.framework.statistic.NetworkStatEvent;

/**
 * Load statistics of a page: the time from start to finish, or the error that ended the load.
 */
public class WapStatHelper {

    /** The failure that a page load ended with. */
    public static class WapCustonException extends Exception {
        public final int errorCode;

        public WapCustonException(int errorCode, String description) {
            super(description);
            this.errorCode = errorCode;
        }
    }

    private String currentUrl;
    private long startTime;
    private int pageReady;
    private NetworkStatEvent lastEvent;

    public void onPageStarted(WebView view, String url, int pageReady) {
        this.currentUrl = url;
        this.pageReady = pageReady;
        this.startTime = SystemClock.elapsedRealtime();
    }

    public void onPageFinished(WebView view, String url, int pageReady) {
        // A finish with no start, or a second finish after the load was recorded, sees startTime 0
        // and is ignored. A load started at 1000 ms of elapsed time and finished at 1450 ms gets a
        // latency of 450 ms.
        if (url == null || startTime <= 0) {
            return;
        }
        NetworkStatEvent event = new NetworkStatEvent(url, "wap", true);
        event.latency = SystemClock.elapsedRealtime() - startTime;
        lastEvent = event;
        startTime = 0;
    }

    public void onOverrideUrlLoading(WebView view, String url, int pageReady) {
        this.currentUrl = url;
        this.pageReady = pageReady;
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl, int loadType) {
        // A missing failingUrl falls back to the url of the last start or redirect. An error with
        // no start gets latency 0.
        String url = failingUrl != null ? failingUrl : currentUrl;
        if (url == null) {
            return;
        }
        NetworkStatEvent event = new NetworkStatEvent(url, "wap", false);
        event.failure = new WapCustonException(errorCode, description);
        event.latency = startTime > 0 ? SystemClock.elapsedRealtime() - startTime : 0;
        lastEvent = event;
        startTime = 0;
    }
}
