/*
 * Measures the app's storage use and reports it on two schedules: a detailed set of events at most
 * once per 24 hours and an AppMonitor stats report at most once per 6 hours. reportCacheUsage runs
 * on a thread pool and loads the last timestamps from the "app_cache" preferences once per
 * process. It asks CacheUtils for PackageStats only when either interval has passed. The stats
 * callback then sends whichever reports are due, stores the new timestamps and clears isReporting.
 * collectStats turns the stats into one DataSizeEvent and four CacheDetailEvents whose
 * per-directory sizes come from addFileEntry.
 */
package com.ss.android.application.app.event.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.Environment;
import android.os.RemoteException;
import android.support.v4.util.Pair;

import com.google.gson.annotations.SerializedName;
import com.ss.android.framework.json.GsonProvider;
import com.ss.android.framework.monitor.AppMonitor;
import com.ss.android.framework.statistic.event.BaseEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.usage.CacheUtils;
import com.ss.android.network.threadpool.ThreadPools;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppCacheReporter {
    /**
     * Prevents overlapping runs; cleared either when no interval has passed or at the end of the
     * stats callback.
     */
    private static boolean isReporting = false;
    /**
     * -1 means not yet loaded from preferences; a stored default of 0 makes both intervals due on
     * the first check.
     */
    private static long lastUploadTime = -1;
    private static long lastMonitorTime = -1;

    public static void reportCacheUsage(Context context) {
        if(isReporting) {
            return;
        }
        isReporting = true;
        final Context appContext = context.getApplicationContext();
        ThreadPools.execute(new Runnable() {
            @Override public void run() {
                // Preferences are read only while either timestamp is still unloaded; afterwards
                // the static fields are the source of truth and are written back on each report.
                if(lastUploadTime == -1 || lastMonitorTime == -1) {
                    SharedPreferences sharedPreferences = appContext.getSharedPreferences("app_cache", 0);
                    lastUploadTime = sharedPreferences.getLong("last_upload_time", 0);
                    lastMonitorTime = sharedPreferences.getLong("last_monitor_time", 0);
                }
                final long currentTimeMillis = System.currentTimeMillis();
                // Example: with the last upload 30 hours ago and the last monitor report 2 hours
                // ago, the 86,400,000 ms upload interval has passed, so stats are queried, and the
                // callback then sends only the upload.
                if((currentTimeMillis - lastUploadTime) >= (24L * 3600L * 1000L) ||
                    (currentTimeMillis - lastMonitorTime) >= (6L * 3600L * 1000L)) {
                    CacheUtils.querySize(appContext, new IPackageStatsObserver.Stub() {
                        @Override public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
                            if(succeeded) {
                                SharedPreferences sharedPreferences = appContext.getSharedPreferences("app_cache", 0);
                                // Each interval is checked again here because either one alone may
                                // have triggered the query. The upload timestamp advances even
                                // when collectStats returns false on negative sizes, so the next
                                // upload waits another 24 hours.
                                if((currentTimeMillis - lastUploadTime) >= (24L * 3600L * 1000L)) {
                                    collectStats(appContext, pStats);
                                    sharedPreferences.edit().putLong("last_upload_time", currentTimeMillis).apply();
                                    lastUploadTime = currentTimeMillis;
                                }
                                if((currentTimeMillis - lastMonitorTime) >= (6L * 3600L * 1000L)) {
                                    boolean reported = AppMonitor.getInstance().reportAppStats(appContext, pStats);
                                    // The monitor timestamp advances only when AppMonitor reports
                                    // success, so a failed report is tried again on the next call.
                                    if(reported) {
                                        sharedPreferences.edit().putLong("last_monitor_time", currentTimeMillis).apply();
                                        lastMonitorTime = currentTimeMillis;
                                    }
                                }
                            }
                            // Reached whether or not the query succeeded; on failure no timestamp
                            // moves, so the next call queries again.
                            isReporting = false;
                        }
                    });
                } else {
                    isReporting = false;
                }
            }
        });
    }

    private static boolean collectStats(Context context, PackageStats pStats) {
        // Any negative size makes the method send nothing and return false.
        if(pStats.externalDataSize < 0 || pStats.externalCodeSize < 0 || pStats.externalCacheSize < 0 ||
            pStats.dataSize < 0 || pStats.codeSize < 0 || pStats.cacheSize < 0) {
            return false;
        }
        long totalMemory = CacheUtils.totalMemory(context);
        CacheUtils.StorageInfo internalStorageInfo = CacheUtils.getInternalStorageInfo();
        // The event's total sums the six package sizes; RAM and internal storage figures are sent
        // alongside it.
        EventReporter.report(context, new DataSizeEvent(context, pStats.codeSize, pStats.cacheSize, pStats.dataSize, pStats.externalCodeSize, pStats.externalCacheSize, pStats.externalDataSize, totalMemory, internalStorageInfo.total, internalStorageInfo.available));

        //cache
        {
            // Each of the four detail events gets a fresh list of path/size pairs: internal cache
            // dirs, the internal files dir, external cache dirs, and the external files dir.
            List<Pair<String, Long>> files = new ArrayList<>();
            List<File> inCacheDirs = CacheUtils.addInternalCacheDirs(context, null);
            for(File inCacheDir : inCacheDirs) {
                addFileEntry(files, inCacheDir, "in/" + inCacheDir.getName() + "/");
            }

            EventReporter.report(context, new CacheDetailEvent(context, "In Cache", pStats.cacheSize, files));

            files = new ArrayList<>();
            File internalFilesDir = context.getFilesDir();
            addFileEntry(files, internalFilesDir, "in/" + internalFilesDir.getName() + "/");
            EventReporter.report(context, new CacheDetailEvent(context, "In Data", pStats.dataSize, files));

            files = new ArrayList<>();
            List<File> exCacheDirs = CacheUtils.addExternalCacheDirs(context, null);
            for(File exCacheDir : exCacheDirs) {
                // Null entries in the external cache list are skipped, since addFileEntry needs a
                // real File.
                if(exCacheDir != null) {
                    addFileEntry(files, exCacheDir, "ex/" + exCacheDir.getName() + "/");
                }
            }

            EventReporter.report(context, new CacheDetailEvent(context, "Ex Cache", pStats.externalCacheSize, files));


            files = new ArrayList<>();
            File externalFilesDir = context.getExternalFilesDir(Environment.DIRECTORY_DCIM);
            if(externalFilesDir != null) {
                // getExternalFilesDir(DIRECTORY_DCIM) returns a subdirectory of the app's external
                // files dir, so its parent is that files dir itself, which is what gets measured.
                externalFilesDir = externalFilesDir.getParentFile();
                addFileEntry(files, externalFilesDir, "ex/" + externalFilesDir.getName() + "/");
            }
            EventReporter.report(context, new CacheDetailEvent(context, "Ex Data", pStats.externalDataSize, files));
        }

        return true;
    }

    /**
     * Lists the size of the whole internal app data directory, the parent of the files dir, with
     * prefix "in/". When external storage is mounted it also lists the app's external directory,
     * the parent of the external cache dir, with prefix "ex/".
     */
    public static List<Pair<String, Long>> listCacheFiles(Context context) {
        List<Pair<String, Long>> files = new ArrayList<>();

        File internalFilesDir = context.getFilesDir();
        addFileEntry(files, internalFilesDir.getParentFile(), "in/");

        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File externalFilesDir = context.getExternalCacheDir();
            if(externalFilesDir != null) {
                addFileEntry(files, externalFilesDir.getParentFile(), "ex/");
            }
        }

        return files;
    }

    /**
     * Adds one pair for the directory itself, labelled with prefix or, when prefix is null, its
     * absolute path. It then adds one pair for each child that is not a plain file, labelled
     * prefix plus child name, so plain files count only in the parent's total. Example: prefix
     * "in/cache/" with a subfolder "img" gives "in/cache/" and "in/cache/img".
     */
    private static void addFileEntry(List<Pair<String, Long>> files, File file, String prefix) {
        files.add(new Pair<>(prefix == null ? file.getAbsolutePath() : prefix, CacheUtils.sizeOf(file)));
        File[] children = file.listFiles();
        // listFiles returns null when the File is not a readable directory, in which case only the
        // directory's own entry is added.
        if(children != null && children.length != 0) {
            for(File child : children) {
                if(!child.isFile()) {
                    String name = child.getName();
                    files.add(new Pair<>(prefix == null ? child.getAbsolutePath() : prefix + name, CacheUtils.sizeOf(child)));
                }
            }
        }
    }

    /**
     * Each size is sent as a decimal string under the serialized key shown.
     */
    public static class DataSizeEvent extends BaseEvent {
        @SerializedName("Code Size")
        private final String codeSize;
        @SerializedName("Cache Size")
        private final String cacheSize;
        @SerializedName("Data Size")
        private final String dataSize;

        @SerializedName("Ex Code Size")
        private final String externalCodeSize;
        @SerializedName("Ex Cache Size")
        private final String externalCacheSize;
        @SerializedName("Ex Data Size")
        private final String externalDataSize;

        @SerializedName("Total Size")
        private final String totalSize;
        @SerializedName("Ram Size")
        private final String ramSize;
        @SerializedName("Rom Total Size")
        private final String romTotalSize;
        @SerializedName("Rom Free Size")
        private final String romFreeSize;

        public DataSizeEvent(Context context, long codeSize, long cacheSize, long dataSize, long externalCodeSize,
                             long externalCacheSize, long externalDataSize, long ramSize, long romTotalSize, long romFreeSize) {
            this.codeSize = String.valueOf(codeSize);
            this.cacheSize = String.valueOf(cacheSize);
            this.dataSize = String.valueOf(dataSize);
            this.externalCodeSize = String.valueOf(externalCodeSize);
            this.externalCacheSize = String.valueOf(externalCacheSize);
            this.externalDataSize = String.valueOf(externalDataSize);
            // Example: code 10, cache 5, data 20 and all external sizes 0 give "35".
            this.totalSize = String.valueOf(codeSize + cacheSize + dataSize + externalCodeSize + externalCacheSize + externalDataSize);
            this.ramSize = String.valueOf(ramSize);
            this.romTotalSize = String.valueOf(romTotalSize);
            this.romFreeSize = String.valueOf(romFreeSize);
        }

        @Override
        public String getTagName() {
            return "Data Size Usage";
        }
    }

    public static class CacheDetailEvent extends BaseEvent {
        @SerializedName("Type")
        private final String type;
        @SerializedName("Size")
        private final String size;
        @SerializedName("Detail")
        private final String detail;

        /**
         * The caller's list is sorted in place, so its order changes after construction.
         */
        public CacheDetailEvent(Context context, String type, long size, final List<Pair<String, Long>> files) {
            this.type = type;
            this.size = String.valueOf(size);

            // largest entries first
            Collections.sort(files, new Comparator() {
                @Override public int compare(Object o1, Object o2) {
                    return compare((Pair<String, Long>) o1, (Pair<String, Long>) o2);
                }

                public int compare(Pair<String, Long> p1, Pair<String, Long> p2) {
                    // Descending by size: a smaller value sorts after a larger one, and equals
                    // returns 0 for equal sizes. Example: sizes 5, 40, 12 come out as 40, 12, 5.
                    if(p1.second < p2.second) {
                        return 1;
                    } else {
                        return p1.second.equals(p2.second) ? 0 : -1;
                    }
                }
            });

            List<PathSizeEntry> detailSource = new ArrayList<>(files.size());
            for(Pair<String, Long> file : files) {
                detailSource.add(new PathSizeEntry(file.first, String.valueOf(file.second)));
            }
            // Detail holds a JSON array string of path/size objects, with each size as a string,
            // largest first.
            this.detail = GsonProvider.getGson().toJson(detailSource);
        }

        @Override
        public String getTagName() {
            return "App Usage Detail";
        }

        /**
         * Shape of one element of the Detail JSON array.
         */
        private static class PathSizeEntry {
            @SerializedName("path")
            String path;
            @SerializedName("size")
            String size;

            PathSizeEntry(String path, String size) {
                this.path = path;
                this.size = size;
            }
        }
    }

}
