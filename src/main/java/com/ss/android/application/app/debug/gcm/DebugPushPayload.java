/*
 * Gson data class for a test push. The SerializedName keys fix the JSON field names, so a payload
 * built here serializes to the shape an incoming push uses, with display options grouped under
 * extra.
 */
package com.ss.android.application.app.debug.gcm;

import com.google.gson.annotations.SerializedName;

/**
 * A push message made up on the debug screen, in the JSON form that incoming pushes have.
 */
public class DebugPushPayload {
    @SerializedName("id")
    public int id;
    @SerializedName("open_url")
    public String openUrl;
    @SerializedName("title")
    public String title;
    @SerializedName("content")
    public String content;
    @SerializedName("extra")
    public DebugPushExtra extra;

    /**
     * Display options of the push; is_video and is_show_video_style are ints in the JSON, not
     * booleans.
     */
    public static class DebugPushExtra {
        @SerializedName("show_large_image")
        public boolean showLargeImage;
        @SerializedName("large_image_url")
        public String largeImageUrl;
        @SerializedName("small_image_url")
        public String smallImageUrl;
        @SerializedName("style")
        public int style;
        @SerializedName("is_video")
        public int isVideo;
        @SerializedName("duration")
        public int duration;
        @SerializedName("is_show_video_style")
        public int showVideoStyle;
        @SerializedName("push_article_class")
        public String mPushArticleClass;
        @SerializedName("push_article_type")
        public String mPushArticleType;
    }
}
