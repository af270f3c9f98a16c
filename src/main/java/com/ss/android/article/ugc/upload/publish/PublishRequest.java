/*
 * Copies a video item's publish fields when the request is built and turns them into the JSON
 * string the publisher receives.
 */
package com.ss.android.article.ugc.upload.publish;

import com.ss.android.article.ugc.upload.video.VideoItemInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The publish parameters of one uploaded video, sent as a JSON string.
 */
public class PublishRequest {
    public final String title;
    public final String videoId;
    public final String coverUrl;
    public final long createTime;

    public PublishRequest(VideoItemInfo itemInfo) {
        this.title = itemInfo.title;
        this.videoId = itemInfo.videoId;
        this.coverUrl = itemInfo.coverUrl;
        this.createTime = itemInfo.createTime;
    }

    public String toJson() {
        JSONObject obj = new JSONObject();
        try {
            // A null title is sent as an empty string, while a null videoId or coverUrl drops its
            // key, since put with a null value removes that key.
            obj.put("title", title == null ? "" : title);
            obj.put("video_id", videoId);
            obj.put("cover_url", coverUrl);
            // Milliseconds become whole seconds, e.g. 90500 becomes 90.
            obj.put("create_time", createTime / 1000);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return obj.toString();
    }
}
