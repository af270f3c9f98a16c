// Stand-in for the maker's common utility library, which no registry serves: deletes a file, or a directory with everything in it.
package com.bytedance.common.utility.io;

import java.io.File;

public final class FileHelper {
    private FileHelper() {
    }

    public static boolean deleteFile(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        if (!file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return file.delete();
    }
}
