package com.ss.android.media.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;

public class VideoUtils {
    /**
     * Room a recording needs on the shared storage, in bytes.
     */
    private static final long MIN_FREE_BYTES = 50L * 1024 * 1024;

    /**
     * Makes the system index the video, so its thumbnails and metadata are there for the editor.
     */
    public static void prepareVideo(Context context, String videoPath) {
        if (context == null || TextUtils.isEmpty(videoPath) || !new File(videoPath).exists()) {
            return;
        }
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{videoPath}, null, null);
    }

    /**
     * Whether the shared storage has room for a recording.
     */
    public static boolean hasEnoughSpace() {
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return stat.getAvailableBytes() >= MIN_FREE_BYTES;
        } catch (Exception e) {
            return false;
        }
    }
}
