package com.ss.android.media.util;

import android.os.Environment;

public class StorageUtils {
    /**
     * Whether the shared storage is mounted and writable.
     */
    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
