// Stand-in for the maker's native media library, which no registry serves: its file checks.
package com.ss.android.medialib;

import java.io.File;

/**
 * File checks of the media library.
 */
public class FileUtils {
    public static boolean checkFileExists(String path) {
        return path != null && path.length() > 0 && new File(path).exists();
    }
}
