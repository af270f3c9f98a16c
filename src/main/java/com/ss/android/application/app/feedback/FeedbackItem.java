package com.ss.android.application.app.feedback;

import com.google.gson.annotations.SerializedName;

/**
 * One message of the feedback thread. type 0 is the user's own message, 1 and 2 are replies;
 * status 1 marks a reply that is not read yet. timestamp is in seconds.
 */
public class FeedbackItem {
    @SerializedName("id")
    public long id;
    @SerializedName("type")
    public int type;
    @SerializedName("status")
    public int status;
    @SerializedName("content")
    public String content;
    @SerializedName("image_url")
    public String imageUrl;
    @SerializedName("image_width")
    public int imageWidth;
    @SerializedName("image_height")
    public int imageHeight;
    @SerializedName("timestamp")
    public long timestamp;
    @SerializedName("avatar_url")
    public String avatarUrl;
}
