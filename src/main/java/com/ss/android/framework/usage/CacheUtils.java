/*
 * Storage helpers that find and empty cache directories, measure directory sizes, and read total
 * memory and disk capacity. cleanCache gathers the internal and external cache directories through
 * collectCacheDirs and empties each one with deleteExcept. deleteExcept walks the tree with an
 * explicit list that collectDeletable fills, not with recursion. The size and capacity helpers use
 * StatFs, ActivityManager or /proc/meminfo, each with a fallback for older API levels.
 */
package com.ss.android.framework.usage;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;
import android.os.StatFs;
import android.text.format.Formatter;

import com.ss.android.application.article.video.VideoPlayerManager;
import com.ss.android.framework.statistic.CrashReporter;
import com.ralvotix.proxyserver.ProxyServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CacheUtils {

    private static final String TAG = CacheUtils.class.getSimpleName();

    public static class StorageInfo {
        public long total = 0;
        public long available = 0;
    }

    /**
     * Calls PackageManager.getPackageSizeInfo by reflection for a fixed package name, and returns
     * as soon as that call succeeds. If the method is missing or inaccessible, or the call throws,
     * the observer is called at once with null stats and false, so it still gets an answer.
     */
    public static void querySize(Context context, IPackageStatsObserver observer) {
        final PackageManager pm = context.getPackageManager();
        try {
            Method m = PackageManager.class.getMethod("getPackageSizeInfo",
                    new Class[] { String.class, IPackageStatsObserver.class });
            m.invoke(pm, new Object[] { "com.ss.android.article.topbuzzvideo.general",
                    observer });
            return;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        try {
            observer.onGetStatsCompleted(null, false);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * -1, which sizeOf returns when a walk fails, becomes null; other sizes are formatted by the
     * platform Formatter.
     */
    public static String formatSize(Context context, long size) {
        return size == -1 ? null : Formatter.formatFileSize(context, size);
    }

    /**
     * Synchronized, so two calls never walk the directories at the same time. succ is ANDed, so
     * one failed directory makes the result false while later directories are still cleaned. Any
     * Throwable, including one from the proxy calls, is reported and makes the result false.
     */
    public static synchronized boolean cleanCache(Context context, Set<String> keepPaths) {
        boolean succ = true;
        try {
            List<File> dirs = collectCacheDirs(context, null);
            for (File dir : dirs) {
                succ &= deleteExcept(dir, keepPaths);
            }
            // These proxy calls run only after every directory has been processed.
            VideoPlayerManager.initProxyServer();
            ProxyServer.release();
        } catch (Throwable t) {
            CrashReporter.logException(t);
            succ = false;
        }
        return succ;
    }

    /**
     * Adds the internal cache dirs to the list.
     */
    public static List<File> addInternalCacheDirs(final Context context, List<File> file) {
        if (file == null) {
            file = new ArrayList<>();
        }
        file.add(context.getCacheDir());
        // getCodeCacheDir exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            file.add(context.getCodeCacheDir());
        }
        return file;
    }

    public static List<File> addExternalCacheDirs(final Context context, List<File> dirs) {
        if (dirs == null) {
            dirs = new ArrayList<>();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // The array can hold null entries for unavailable storage; deleteExcept treats a
                // null dir as success.
                File[] finalDirs = context.getExternalCacheDirs();
                if (finalDirs != null) {
                    Collections.addAll(dirs, finalDirs);
                }
            } catch (Exception e) {
                // Fall back to the single external cache dir.
                File finalDir = context.getExternalCacheDir();
                if (finalDir != null) {
                    dirs.add(finalDir);
                }
            }
        } else {
            File finalDir = context.getExternalCacheDir();
            if (finalDir != null) {
                dirs.add(finalDir);
            }
        }
        File dcim =
                context.getExternalFilesDir(Environment.DIRECTORY_DCIM);
        // Also queues a ".fcaches" directory inside the parent of the app's external DCIM files
        // directory.
        if (dcim != null) {
            File root = dcim.getParentFile();
            dirs.add(new File(root, ".fcaches"));
        }
        return dirs;
    }

    /**
     * Internal directories come first, then external ones; a list passed in is appended to and
     * returned.
     */
    public static List<File> collectCacheDirs(Context context, List<File> dirs) {
        if (dirs == null) {
            dirs = new ArrayList<>();
        }
        addInternalCacheDirs(context, dirs);
        addExternalCacheDirs(context, dirs);
        
        return dirs;
    }

    /**
     * Adds the children of dir that are neither kept nor already handled to deletable,
     * and dir itself in front of them.
     * @param deletable the pending list.
     * @param dir current dir.
     * @param keep paths to keep.
     * @param newDeletable paths of dirs that have nothing left to add.
     * @return the number of entries added, 0 if none.
     */
    private static int collectDeletable(List<File> deletable, File dir, Set<String> keep,
            Set<String> newDeletable) {
        // For example, if dir D holds a, b and k, with k in keep, the list gains D, a, b in that
        // order and 3 is returned. Inserting D in front of its children lets the caller, which
        // pops from the end, handle the children first and then meet D again. If every child is
        // filtered out, nothing is added, not even dir.
        int count = 0;
        File[] children;
        if ((children = dir.listFiles()) != null && children.length > 0) {
            for (File f : children) {
                if ((keep == null || !keep.contains(f.getPath()))
                        && !newDeletable.contains(f.getPath())) {
                    deletable.add(f);
                    count++;
                }
            }
        }
        if (count > 0) {
            deletable.add(deletable.size() - count, dir);
            count++;
        }
        return count;
    }

    /**
     * Delete all sub files/dirs with tree, except files in dir keep with
     * absolute path.
     * @param dir The target dir.
     * @param keep The absolute keep path list.
     */
    public static boolean deleteExcept(File dir, final Set<String> keep) {
        boolean ret = true;
        // A null or missing dir counts as success; a plain file is just deleted.
        if (dir != null && dir.exists()) {
            if (dir.isFile()) {
                ret = dir.delete();
            } else {
                try {
                    List<File> delList = new ArrayList<>();
                    Set<String> newDelList = new HashSet<>();
                    // The top dir is queued too, so it is deleted once it is empty. A result of 0
                    // marks it as finished.
                    if (collectDeletable(delList, dir, keep, newDelList) == 0) {
                        newDelList.add(dir.getPath());
                    }
                    while (!delList.isEmpty()) {
                        // Popping from the end gives depth-first order.
                        File del = delList.remove(delList.size() - 1);
                        if (!keep.contains(del.getPath())) {
                            if (del.isFile()) {
                                if (!del.delete()) {
                                    ret = false;
                                    newDelList.add(del.getPath());
                                }
                                continue;
                            } else {
                                String[] objs = del.list();
                                // A directory that is now empty is deleted; one that still has
                                // entries is expanded again below.
                                if (objs == null || objs.length == 0) {
                                    if (!del.delete()) {
                                        ret = false;
                                        newDelList.add(del.getPath());
                                    }
                                    continue;
                                }
                            }
                            // Suppose dir S holds a file that cannot be deleted. The file goes
                            // into newDelList, and S is popped again, adds nothing and is
                            // recorded. The parent then does the same, so the loop ends.
                            if (collectDeletable(delList, del, keep, newDelList) == 0) {
                                newDelList.add(del.getPath());
                            }
                        }
                    }
                } catch (Exception e) {
                    // An exception stops the walk and reports failure; entries already deleted
                    // stay deleted.
                    ret = false;
                }
            }
        }
        return ret;
    }
    
    /**
     * Sums file lengths under dir with an explicit list; directories add no length of their own. A
     * missing path gives 0 and any exception gives -1.
     */
    public static long sizeOf(File dir) {
        long size = 0;
        if (dir.exists()) {
            if (dir.isFile()) {
                size = dir.length();
            } else {
                try {
                    List<File> calList = new ArrayList<>();
                    addChildren(calList, dir);
                    while (!calList.isEmpty()) {
                        File f = calList.remove(calList.size() - 1);
                        if (f.isDirectory()) {
                            addChildren(calList, f);
                        } else {
                            size += f.length();
                        }
                    }
                } catch (Exception e) {
                    size = -1;
                }
                
            }
        }
        return size;
    }
    
    private static void addChildren(List<File> lst, File dir) {
        File[] subs = dir.listFiles();
        if (subs != null && subs.length > 0) {
            Collections.addAll(lst, subs);
        }
    }

    /**
     * From API 16 MemoryInfo.totalMem is used. Before that, the MemTotal line of /proc/meminfo is
     * parsed, so "MemTotal: 2048000 kB" gives 2048000 * 1024 = 2097152000 bytes. It returns 0 if
     * the file cannot be read or has no such line.
     */
    public static long totalMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return mi.totalMem;
        } else {
            BufferedReader reader = null;
            try {
                Pattern integerPattern = Pattern.compile("\\d+");
                reader = new BufferedReader(new FileReader(
                        "/proc/meminfo"));
                String mem;
                while ((mem = reader.readLine()) != null) {
                    if (!mem.startsWith("MemTotal:")) {
                        continue;
                    }
                    Matcher m = integerPattern.matcher(mem);
                    if (m.find()) {
                        // kB to bytes.
                        return Long.valueOf(m.group()) * 1024;
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return 0L;
    }

    /**
     * Capacity of the data partition. Before API 18 it is block size times block count, for
     * example 4096 * 1000000 = 4096000000 bytes.
     */
    public static long getDataStorageTotal(Context context) {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getAbsolutePath());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return stat.getTotalBytes();
        } else {
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            return blockSize * totalBlocks;
        }
    }

    /**
     * 0 unless external storage is mounted, read-only mounts included.
     */
    public static long getExternalStorageTotal(Context context) {
        long mem = 0L;
        boolean state = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState());
        if (state) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getAbsolutePath());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mem = stat.getTotalBytes();
            } else {
                long blockSize = stat.getBlockSize();
                long totalBlocks = stat.getBlockCount();
                mem = blockSize * totalBlocks;
            }
        }
        return mem;
    }

    public static StorageInfo getInternalStorageInfo() {
        return getStorageInfo(Environment.getDataDirectory());
    }

    /**
     * Returns zeros for a null path or when StatFs fails. available is capped at total, so it
     * never reads higher than the capacity.
     */
    public static StorageInfo getStorageInfo(File path) {
        StorageInfo info = new StorageInfo();
        if (path != null) {
            try {
                StatFs stat = new StatFs(path.getPath());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    info.total = stat.getTotalBytes();
                    info.available = stat.getAvailableBytes();
                } else {
                    long blockSize = stat.getBlockSize();
                    long totalBlocks = stat.getBlockCount();
                    info.total = blockSize * totalBlocks;
                    long availableBlocks = stat.getAvailableBlocks();
                    info.available = blockSize * availableBlocks;
                }
                if (info.available > info.total) {
                    info.available = info.total;
                }
            } catch (Exception ex) {
                // Ignore.
            }
        }
        return info;
    }
    
}
