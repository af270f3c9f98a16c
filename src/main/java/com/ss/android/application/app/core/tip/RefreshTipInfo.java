package com.ss.android.application.app.core.tip;

/**
 * The refresh tip of one channel: when it was last checked, the text to show and for how many
 * seconds.
 */
public class RefreshTipInfo {
    public final String category;
    public long checkTime;
    public String tipText;
    public long tipDuration;

    public RefreshTipInfo(String category) {
        this.category = category;
    }
}
