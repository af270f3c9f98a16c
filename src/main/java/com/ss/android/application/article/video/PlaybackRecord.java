package com.ss.android.application.article.video;

/**
 * A resolved play URL of one video, with how often and when it was last played.
 */
public class PlaybackRecord {
    public String url;
    public int playCount;
    public long lastPlayTime;

    public PlaybackRecord(String url) {
        this.url = url;
    }
}
