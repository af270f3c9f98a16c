package com.ss.android.application.app.core.compat;

import java.io.File;

/**
 * Sets the permission bits of a file, as far as java.io.File can: owner read and write always,
 * others' read and write from the 04 and 02 bits. The owner and group ids are not changed.
 */
public class FilePermissions {
    public static boolean setPermissions(String path, int mode, int uid, int gid) {
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        boolean ok = file.setReadable(true, (mode & 4) == 0);
        ok &= file.setWritable(true, (mode & 2) == 0);
        return ok;
    }
}
