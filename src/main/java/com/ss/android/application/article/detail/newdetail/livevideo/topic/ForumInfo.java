package com.ss.android.application.article.detail.newdetail.livevideo.topic;

import com.google.gson.annotations.SerializedName;
import com.ss.android.framework.image.ImageInfo;

/**
 * A short video topic (forum), as the feed and the topic page receive it.
 */
public class ForumInfo {
    @SerializedName("forum_id")
    public long forumId;
    @SerializedName("forum_name")
    public String forumName;
    @SerializedName("desc")
    public String desc;
    @SerializedName("avatar_url")
    public String avatarUrl;
    @SerializedName("banner_url")
    public String bannerUrl;
    @SerializedName("view_count")
    public int viewCount;
    @SerializedName("schema")
    public String schema;
    @SerializedName("tab_name")
    public String tabName;
    @SerializedName("tab_color")
    public String tabColor;
    @SerializedName("tab_icon")
    public String tabIcon;
    /**
     * The cover image; it comes in the cell's own "large_image", not in the forum object.
     */
    public transient ImageInfo imageInfo;
}
