package com.ss.android.lockscreen.http.data;

/**
 * One article or video shown as a lock screen cell.
 */
public class ScreenCell {

    public enum Type {
        Article,
        Video,
        LittleVideo
    }

    /**
     * The cell the lock screen shows at the moment, or null when it shows none.
     */
    public static volatile ScreenCell currentCell;

    public long groupId;
    public long itemId;
    public String title;
    public String imageUrl;
    public String openUrl;
    public boolean isVideo;
    public Type type = Type.Article;
}
