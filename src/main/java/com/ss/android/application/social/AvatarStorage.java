package com.ss.android.application.social;

import android.content.Context;

import java.io.File;

/**
 * Where the avatar pictures that the user takes or picks are kept before upload.
 */
class AvatarStorage {

    /**
     * The app's "avatar" folder, on external storage when it is there, made if missing.
     */
    static File getAvatarDir(Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, "avatar");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
