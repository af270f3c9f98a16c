/*
 * Sets up and maintains the folders for hashed image files: one under the app's external storage
 * cache and one under the internal cache. It also records the public pictures folder. The
 * constructor builds the paths and creates the folders. cleanup empties both hashed folders except
 * the names from getKeepFiles, calculateSize measures the internal folder for CacheSizeMonitor's
 * SizeThread, and getSuffix picks a file extension for an image.
 */
package com.ss.android.application.app.imagecache;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.ss.android.framework.FrameworkContext;
import com.ss.android.framework.setting.AppSettings;
import com.ss.android.utils.app.AppUtils;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.file.FileUtils;

import java.io.File;
import java.util.Set;

public class ImageDiskCache {
    public static String folderName = "/funnygallery";
    /**
     * Static, so every constructor call overwrites it with the external cache path for this
     * process.
     */
    public static String cacheDir = null;
    public final String internalHashedDir;
    protected final String hashedImageDir;
    protected final int capacity;
    protected final int version;
    protected final Context appContext;
    protected final String internalCacheDir;
    protected final String pictureDir;
    protected volatile static boolean initialized = false;
    private final AppSettings settings;

    public ImageDiskCache(Context context) {
        this(context, 5);
    }

    public ImageDiskCache(Context context, int directorySize) {
        // A non-positive size falls back to 5.
        if (directorySize > 0) {
            this.capacity = directorySize;
        } else {
            this.capacity = 5;
        }

        this.version = 1;
        this.appContext = context.getApplicationContext();

        // External storage path plus /Android/data/<process name>/cache/. The trailing slash lets
        // subfolder names be appended directly, as with hashedimages/ below.
        cacheDir = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + FrameworkContext
                .processName + "/cache/";

        this.internalCacheDir = context.getCacheDir().getPath();

        hashedImageDir = cacheDir + "hashedimages/";

        internalHashedDir = internalCacheDir + "/hashedimages/";

        pictureDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                .getAbsolutePath();

        // The external folders are created only when the SD card is reported available. Creating
        // the internal folder is always attempted, and any failure there is ignored.
        if (AppUtils.isSdcardAvailable()) {
            File cacheFolder = new File(cacheDir);
            if (!cacheFolder.exists()) {
                cacheFolder.mkdirs();
            }

            File hashedFolder = new File(hashedImageDir);
            if (!hashedFolder.exists()) {
                hashedFolder.mkdirs();
            }
        }

        try {
            File internalFolder = new File(internalHashedDir);
            if (!internalFolder.exists()) {
                internalFolder.mkdirs();
            }
        } catch (Exception ex) {
            // Do nothing
        }

        this.settings = AppSettings.getInstance();
    }

    public String toDataFileName(String fileName) {
        return fileName + ".dat";
    }

    public String getPictureDir() {
        return pictureDir;
    }

    /**
     * Subclasses can override this to name files that cleanup passes to clearDirectory for
     * keeping; this base version returns null.
     */
    protected Set<String> getKeepFiles() {
        return null;
    }

    public void cleanup() {
        try {
            Set<String> keepFiles = getKeepFiles();
            AppUtils.clearDirectory(internalHashedDir, keepFiles);
            if (AppUtils.isSdcardAvailable()) {
                AppUtils.clearDirectory(hashedImageDir, keepFiles);
            }

        } catch (Exception ex) {
            // Do nothing
        }

    }

    /**
     * Starts from .jpg and maps the type detected from fileType to its extension. When the type is
     * UNKNOWN, it uses the extension after the last dot in the URL path if that is jpg, jpeg, png,
     * gif or bmp in any case, keeping the original case. For "/img/a.PNG" it returns ".PNG"; for
     * "/img/a.webp" it returns ".jpg". Any exception is logged and leaves the suffix as it was.
     */
    public String getSuffix(String fileType, String url) {
        String suffix = ".jpg";
        if (url != null || fileType != null) {
            try {
                FileUtils.ImageType type = FileUtils.getImageType(fileType);
                switch (type) {
                    case JPG:
                        suffix = ".jpg";
                        break;
                    case PNG:
                        suffix = ".png";
                        break;
                    case GIF:
                        suffix = ".gif";
                }

                if (FileUtils.ImageType.UNKNOWN.equals(type)) {
                    Uri uri = Uri.parse(url);
                    String path = uri.getPath();
                    if (path != null) {
                        // 46 is the character code of '.'. A dot at index 0, or as the last
                        // character, is ignored.
                        int dotIndex = path.lastIndexOf(46);
                        if (dotIndex > 0 && dotIndex + 1 < path.length()) {
                            suffix = path.substring(dotIndex);
                            if (!suffix.equalsIgnoreCase(".jpg") && !suffix.equalsIgnoreCase(".jpeg") && !suffix
                                    .equalsIgnoreCase(".png") && !suffix.equalsIgnoreCase(".gif") && !suffix
                                    .equalsIgnoreCase(".bmp")) {
                                suffix = ".jpg";
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                Logger.d("ImageManager", "getSuffix exception " + ex);
            }
        }

        return suffix;
    }

    /**
     * Counts only the internal hashed folder. A Throwable from the scan yields 0.
     */
    public long calculateSize() {
        long total = 0L;

        try {
            total += AppUtils.getDirectorySize(new File(internalHashedDir), false);
        } catch (Throwable throwable) {
            // Do nothing
        }

        return total;
    }
}
