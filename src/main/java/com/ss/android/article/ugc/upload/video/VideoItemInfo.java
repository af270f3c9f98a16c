package com.ss.android.article.ugc.upload.video;

import android.os.Parcel;
import android.text.TextUtils;

import com.ss.android.article.ugc.upload.UgcItemInfo;

/**
 * A recorded or chosen video to upload and publish. videoId and coverUrl are filled when the
 * upload completes, itemId when publishing succeeds.
 */
public class VideoItemInfo extends UgcItemInfo {
    public String title;
    public String videoPath;
    public String videoCoverPath;
    /**
     * Where in the video the cover is taken, in ms.
     */
    public long videoCoverTimeStamp;
    /**
     * Used when the file at videoCoverPath is gone.
     */
    public String fallbackCoverPath;
    public String videoId;
    public String coverUrl;
    public long itemId;

    public VideoItemInfo() {
    }

    public String getFallbackCoverPath() {
        return fallbackCoverPath;
    }

    public long getItemId() {
        return itemId;
    }

    @Override
    protected void writeFields(Parcel dest) {
        dest.writeString(title);
        dest.writeString(videoPath);
        dest.writeString(videoCoverPath);
        dest.writeLong(videoCoverTimeStamp);
        dest.writeString(fallbackCoverPath);
        dest.writeString(videoId);
        dest.writeString(coverUrl);
        dest.writeLong(itemId);
    }

    @Override
    protected void readFields(Parcel in) {
        title = in.readString();
        videoPath = in.readString();
        videoCoverPath = in.readString();
        videoCoverTimeStamp = in.readLong();
        fallbackCoverPath = in.readString();
        videoId = in.readString();
        coverUrl = in.readString();
        itemId = in.readLong();
    }

    /**
     * The same video file made at the same time is the same item, whatever its upload progress.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof VideoItemInfo)) {
            return false;
        }
        VideoItemInfo other = (VideoItemInfo) o;
        return createTime == other.createTime && TextUtils.equals(videoPath, other.videoPath);
    }

    @Override
    public int hashCode() {
        return (int) (createTime ^ (createTime >>> 32)) * 31 + (videoPath == null ? 0 : videoPath.hashCode());
    }

    @Override
    public String toString() {
        return "VideoItemInfo{title=" + title + ", videoPath=" + videoPath + ", videoId=" + videoId
                + ", itemId=" + itemId + ", createTime=" + createTime + "}";
    }
}
