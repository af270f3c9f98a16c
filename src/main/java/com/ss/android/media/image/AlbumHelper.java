/*
 * Queries the MediaStore for the device's videos, newest first, and wraps each row in a VideoInfo.
 * isVideoAccepted then checks an item's length and size against a MediaChooserConfig. checkVideo
 * checks that the file exists and, unless the quick check is asked for, decodes its metadata. When
 * a check fails, it records the message resource telling why the video cannot be used.
 */
package com.ss.android.media.image;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.ss.android.media.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the device's media from the MediaStore.
 */
public class AlbumHelper {
    /**
     * A media item of the device.
     */
    public static class MediaInfo {
        /**
         * The file used as the item's picture in the grid. For a video it is the video path
         * itself.
         */
        protected String showImagePath;
        /**
         * Starts as true and is changed only through setValid.
         */
        protected boolean valid = true;
        protected long dateAdded;

        /**
         * The file shown as the item's picture in the grid.
         */
        public String getShowImagePath() {
            return showImagePath;
        }

        public boolean isValid() {
            return valid;
        }

        public void setValid(boolean valid) {
            this.valid = valid;
        }
    }

    /**
     * A video file with its length in ms, frame size and byte size.
     */
    public static class VideoInfo extends MediaInfo {
        private String videoPath;
        private long duration;
        private int width;
        private int height;
        private long size;
        /**
         * Starts as the parse error message. checkVideo replaces it with the not-found message
         * when the file is missing.
         */
        private int invalidResId = R.string.parse_error;

        public String getVideoPath() {
            return videoPath;
        }

        public void setVideoPath(String videoPath) {
            this.videoPath = videoPath;
            // A video's picture comes from its own file, so setting the path also sets
            // showImagePath.
            this.showImagePath = videoPath;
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

        public int getHeight() {
            return height;
        }

        public long getSize() {
            return size;
        }

        /**
         * The message telling why the video cannot be used.
         */
        public int getInvalidResId() {
            return invalidResId;
        }
    }

    public enum BucketType {
        /**
         * Backed by the external video table of the MediaStore.
         */
        VIDEO_ALL(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);

        private final Uri uri;

        BucketType(Uri uri) {
            this.uri = uri;
        }

        /**
         * All items of the bucket, newest first, at most limit of them (0 for no limit).
         */
        public List<MediaInfo> getBucketData(Context context, int limit) {
            List<MediaInfo> result = new ArrayList<>();
            if (context == null) {
                return result;
            }
            ContentResolver resolver = context.getContentResolver();
            // The columns are read back by index below, so the order here must match those
            // indexes.
            String[] projection = {
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.WIDTH,
                    MediaStore.Video.Media.HEIGHT,
                    MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.DATE_ADDED
            };
            Cursor cursor = null;
            try {
                cursor = resolver.query(uri, projection, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
                // Rows with an empty path are skipped and do not count toward the limit. With
                // limit 2 and row paths a, empty, b, c, the result is a then b.
                while (cursor != null && cursor.moveToNext() && (limit <= 0 || result.size() < limit)) {
                    String path = cursor.getString(0);
                    if (TextUtils.isEmpty(path)) {
                        continue;
                    }
                    VideoInfo info = new VideoInfo();
                    info.setVideoPath(path);
                    info.duration = cursor.getLong(1);
                    info.width = cursor.getInt(2);
                    info.height = cursor.getInt(3);
                    info.size = cursor.getLong(4);
                    info.dateAdded = cursor.getLong(5);
                    result.add(info);
                }
            } catch (Exception e) {
                // a store that cannot be read gives the items found so far
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return result;
        }
    }

    /**
     * Whether the video's length and size are within the chooser's limits.
     */
    public static boolean isVideoAccepted(MediaChooserConfig config, VideoInfo info) {
        // With no config, any non-null video is accepted. A null video is always rejected.
        if (config == null || info == null) {
            return info != null;
        }
        // Each bound is checked only when it is above 0. With a minimum of 3000 and a maximum of
        // 60000, a 2500 ms video fails here and a 70000 ms one fails the next check.
        if (config.getMinDuration() > 0 && info.getDuration() < config.getMinDuration()) {
            return false;
        }
        if (config.getMaxDuration() > 0 && info.getDuration() > config.getMaxDuration()) {
            return false;
        }
        return config.getMaxSize() <= 0 || info.getSize() <= config.getMaxSize();
    }

    /**
     * Whether the file exists and can be decoded as a video; fills a missing length and frame
     * size from the file. With quick set only the file's presence is checked.
     */
    public static boolean checkVideo(Context context, VideoInfo info, boolean quick) {
        // A null info, an empty path or a missing file all fail, and the not-found message is
        // recorded when there is an info to hold it.
        if (info == null || TextUtils.isEmpty(info.getVideoPath()) || !new File(info.getVideoPath()).exists()) {
            if (info != null) {
                info.invalidResId = R.string.video_not_exist;
            }
            return false;
        }
        if (quick) {
            return true;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(info.getVideoPath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            // A file without a readable duration is treated as undecodable.
            if (TextUtils.isEmpty(duration)) {
                info.invalidResId = R.string.parse_error;
                return false;
            }
            // The decoded length replaces the value taken from the MediaStore. A non-numeric value
            // throws and ends in the parse error below.
            info.duration = Long.parseLong(duration);
            // Width and height are updated only when both are present. Otherwise the store's
            // values stay.
            if (!TextUtils.isEmpty(width) && !TextUtils.isEmpty(height)) {
                info.width = Integer.parseInt(width);
                info.height = Integer.parseInt(height);
            }
            return true;
        } catch (Exception e) {
            info.invalidResId = R.string.parse_error;
            return false;
        } finally {
            // release may throw on some platforms. It is caught so that it cannot replace the
            // result already chosen.
            try {
                retriever.release();
            } catch (Exception ignored) {
                // already released
            }
        }
    }
}
