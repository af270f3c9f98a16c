/*
 * Describes one video to post: its path, length in ms, frame size and the inherited createType.
 * createVideoAttachment fills it from a device video. The same five values cross process
 * boundaries through writeToParcel and are rebuilt by CREATOR through the Parcel constructor, so
 * both must keep the same field order.
 */
package com.ss.android.media.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.media.base.common.Attachment;
import com.ss.android.media.image.AlbumHelper;

/**
 * A video to edit and post: its file, length in ms and frame size.
 */
public class VideoAttachment extends Attachment implements Parcelable {
    private static final long serialVersionUID = 1L;

    private String videoPath;
    private long duration;
    private int width;
    private int height;

    public VideoAttachment() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: string, long, int, int, string. Changing
     * one order without the other shifts every value after the change.
     */
    protected VideoAttachment(Parcel in) {
        videoPath = in.readString();
        duration = in.readLong();
        width = in.readInt();
        height = in.readInt();
        createType = in.readString();
    }

    /**
     * An attachment of a video found on the device.
     */
    public static VideoAttachment createVideoAttachment(AlbumHelper.VideoInfo info) {
        VideoAttachment attachment = new VideoAttachment();
        attachment.setVideoPath(info.getVideoPath());
        attachment.setDuration(info.getDuration());
        attachment.setWidth(info.getWidth());
        attachment.setHeight(info.getHeight());
        // Every attachment made here gets the fixed create type "localfile".
        attachment.setCreateType("localfile");
        return attachment;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(videoPath);
        dest.writeLong(duration);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(createType);
    }

    /**
     * Android rebuilds the object from a Parcel through this field, so it must stay public, static
     * and named CREATOR.
     */
    public static final Creator<VideoAttachment> CREATOR = new Creator<VideoAttachment>() {
        @Override
        public VideoAttachment createFromParcel(Parcel in) {
            return new VideoAttachment(in);
        }

        @Override
        public VideoAttachment[] newArray(int size) {
            return new VideoAttachment[size];
        }
    };
}
