package com.ss.android.common.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/** Where the app keeps its files. */
public class StorageUtils {

    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The external cache folder when there is one, else the internal one, with a trailing "/". */
    public static String getCacheDirPath(Context context) {
        File dir = null;
        if (isSdCardAvailable()) {
            dir = context.getExternalCacheDir();
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath() + "/";
    }
}
