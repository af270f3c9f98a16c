/*
 * Derives the recorder's resource folders from MediaPaths.ssVideoDir, unpacks zip assets and
 * copies files into them, and keeps filterNames matching the subfolders of beautifyDir. The list
 * is filled when the class loads and refilled after an unzipAsset whose target resolves to
 * beautifyDir. Copying into beautifyDir with copyFile does not refresh it.
 */
package com.ss.android.media.recorder;

import android.content.Context;

import com.ss.android.media.MediaPaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Where the recorder's beauty and filter resources live, and how they are unpacked from the app's
 * assets. filterNames lists the filters found in beautifyDir, in name order.
 */
public class BeautyResourceManager {
    public static final String rootDir = MediaPaths.ssVideoDir + "resources/";
    public static final String beautyDir = rootDir + "beauty/";
    public static final String beauty12Dir = beautyDir + "Beauty_12/";
    public static final String beautifyDir = rootDir + "beautify_filter/";
    public static final String lookupDir = rootDir + "lookup/";
    public static final String lookupSourcePath = beautifyDir + "lookup.png";

    /**
     * A synchronized list, so single calls are atomic, but iterating over it needs a lock on the
     * list itself.
     */
    public static final List<String> filterNames = Collections.synchronizedList(new ArrayList<String>());

    static {
        refreshFilterNames();
    }

    public static void ensureDirectory(String dir) throws IOException {
        File file = new File(dir);
        // An existing directory passes. If a regular file sits at that path, mkdirs fails and this
        // throws.
        if (!file.isDirectory() && !file.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
    }

    /**
     * Unpacks the zip asset into dir, keeping its folders.
     */
    public static void unzipAsset(Context context, String assetName, String dir) throws IOException {
        ensureDirectory(dir);
        // Canonical form resolves ".." and links, so the prefix test on each entry compares real
        // locations.
        File root = new File(dir).getCanonicalFile();
        try (ZipInputStream zip = new ZipInputStream(context.getAssets().open(assetName))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(root, entry.getName()).getCanonicalFile();
                // Extraction stops at an entry that resolves outside dir; entries written before
                // it are left in place.
                if (!target.getPath().startsWith(root.getPath())) {
                    throw new IOException("bad zip entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    ensureDirectory(target.getPath());
                    continue;
                }
                // The parent is created here as well because a zip may list files without separate
                // directory entries.
                ensureDirectory(target.getParent());
                try (OutputStream out = new FileOutputStream(target)) {
                    int read;
                    // On a ZipInputStream, read returns -1 at the end of the current entry, not
                    // the whole archive.
                    while ((read = zip.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
            }
        }
        // Both paths are compared in canonical form, so a differently spelled path to beautifyDir
        // still triggers the refresh.
        if (new File(beautifyDir).getCanonicalFile().equals(root)) {
            refreshFilterNames();
        }
    }

    public static void copyFile(String sourcePath, String dir, String name) throws IOException {
        ensureDirectory(dir);
        try (InputStream in = new FileInputStream(sourcePath);
             OutputStream out = new FileOutputStream(new File(dir, name))) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    /**
     * Each folder in beautifyDir is one filter.
     */
    private static void refreshFilterNames() {
        // The new list is built unlocked and swapped in under the lock, so readers see either the
        // old names or the new ones. A missing folder makes listFiles return null, which leaves an
        // empty list.
        List<String> names = new ArrayList<>();
        File[] files = new File(beautifyDir).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    names.add(file.getName());
                }
            }
        }
        Collections.sort(names);
        synchronized (filterNames) {
            filterNames.clear();
            filterNames.addAll(names);
        }
    }
}
