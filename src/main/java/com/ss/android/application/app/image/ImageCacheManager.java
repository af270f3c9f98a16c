/*
 * Resolves and creates cache directories for downloaded images, and saves a downloaded image into
 * one of them under a file name hashed from its URL. A single shared instance holds the
 * application context and backs getImageFile and loadAndSaveImage, while the static directory
 * helpers can be called without it. Every directory lookup goes through getCacheRoot, which
 * prefers the app's external cache folder and falls back to internal storage. loadAndSaveImage and
 * getImageFile use the same subdirectory and hashed-name scheme, so a saved image can later be
 * found again with getImageFile.
 */
package com.ss.android.application.app.image;

import android.content.Context;
import android.os.Environment;

import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.network.threadpool.ThreadPools;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.file.FileUtils;
import com.ss.android.utils.kit.string.FileMd5Util;

import java.io.File;

import rx.Subscriber;

public class ImageCacheManager {

    /**
     * Receives the outcome of loadAndSaveImage: onSuccess gets the full path of the saved copy,
     * and onFailure covers both download errors and write errors.
     */
    public interface ImageSaveCallback {
        void onFailure();

        void onSuccess(String path);
    }

    private Context context;
    private static final String TAG= ImageCacheManager.class.getSimpleName();
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile ImageCacheManager instance;

    /**
     * Only the first call's context is used, because later calls return the instance that already
     * exists.
     */
    public static ImageCacheManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ImageCacheManager.class) {
                if (instance == null) {
                    instance = new ImageCacheManager(context);
                }
            }
        }
        return instance;
    }

    private ImageCacheManager(final Context context) {
        // The application context is kept instead of the given one, so the shared instance does
        // not hold on to an Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Returns null for a null or empty URL; otherwise it returns the expected location of the
     * cached copy, which may not exist yet.
     */
    public File getImageFile(String url, String subdir) {
        File imageFile = null;
        if (url != null && url.length() != 0) {
            String fileName = FileMd5Util.md5(url);
            // If the hash helper returns null, the name becomes an empty string so that new File
            // still gets a non-null child.
            fileName = fileName == null ? "" : fileName;
            File cacheDir = getCacheDirectory(context, subdir);
            imageFile = new File(cacheDir, fileName);
            Logger.d(TAG, "getImageFileFromLocal, file-->" + imageFile.getAbsolutePath());
        }
        return imageFile;
    }

    /**
     * Downloads url through ImageLoader on the ThreadPools scheduler, then copies the downloaded
     * file into the dir subdirectory under the URL's hash, the same path getImageFile computes.
     */
    public void loadAndSaveImage(final String url, final String dir, final ImageSaveCallback callback) {
        ImageLoader.downloadFile((Object) context, (Object) url)
                .subscribeOn(ThreadPools.getScheduler())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onNext(Object o) {
                        // Each emitted item is cast to File; a null item skips saving and triggers
                        // no callback.
                        saveFile((File) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }

                    public void saveFile(File tmp) {
                        if (tmp != null) {
                            try {
                                String toDir = getCacheDirectory(context, dir).getAbsolutePath();
                                String filename = FileMd5Util.md5(url);
                                // The whole downloaded file is read into memory and written to the
                                // new location; a false result or any exception is reported as
                                // onFailure.
                                boolean result = FileUtils.writeToFile(FileUtils.readFile(tmp.getAbsolutePath()), toDir, filename);
                                if (result) {
                                    if (callback != null) {
                                        callback.onSuccess(toDir + File.separator + filename);
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onFailure();
                                    }
                                }
                                Logger.d(TAG, "loadAndSaveImage, dir--> + " + toDir + ", filename-->" + filename);
                            } catch (Exception e) {
                                if (callback != null) {
                                    callback.onFailure();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Same as getCacheDirectory with the fixed subdirectory splash-cache.
     */
    public static File getSplashCacheDir(Context context) {
        File cacheDir = getCacheRoot(context, true);
        cacheDir = new File(cacheDir, "splash-cache");

        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    /**
     * Creates the subdirectory if it is missing; the result of mkdirs is not checked, so the
     * returned directory may still not exist.
     */
    public static File getCacheDirectory(Context context, String subdir) {
        File cacheDir = getCacheRoot(context, true);
        cacheDir = new File(cacheDir, subdir);

        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    /**
     * Tries three roots in order: external Android/data/<package>/cache, then
     * context.getCacheDir(), then a fixed path under /data/data. The external root is tried only
     * when the flag is true and storage is mounted.
     */
    private static File getCacheRoot(Context context, boolean useInternalStorageIfExternalNotAvailable) {
        File cacheDir = null;

        String storagePermission = "";
        try {
            // If this throws NullPointerException, the state stays as an empty string, which never
            // equals MEDIA_MOUNTED, so internal storage is used.
            storagePermission = Environment.getExternalStorageState();
        } catch (NullPointerException e) {

        }
        if (useInternalStorageIfExternalNotAvailable && Environment.MEDIA_MOUNTED.equals(storagePermission)) {
            cacheDir = getExternalCacheDir(context);
        }
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        if (cacheDir == null) {
            String cacheDirPath = "/data/data/" + context.getPackageName() + "/cache/";
            cacheDir = new File(cacheDirPath);
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    /**
     * Returns null when the directory is missing and cannot be created, which makes getCacheRoot
     * move on to internal storage.
     */
    private static File getExternalCacheDir(Context context) {
        File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
        File appCacheDir = new File(new File(dataDir, context.getPackageName()), "cache");
        if (!appCacheDir.exists()) {
            if (!appCacheDir.mkdirs()) {
                return null;
            }
        }
        return appCacheDir;
    }
}
