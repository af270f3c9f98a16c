/*
 * Deletes, unpacks and copies files and folders, returning false or giving up quietly on failure
 * instead of throwing. Every copy ends in write, which streams in 8192-byte chunks and closes the
 * output and, when asked, the input. close swallows errors, so this cleanup does not throw.
 */
package com.ss.android.articlecache;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** The file work of installing the article page's script package. */
class FileUtils2 {

    /** Deletes the file or folder with all it holds; true when nothing is left there. */
    static boolean delete(File file) {
        // Nothing there counts as success.
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Failures on children are not checked here; the folder's own delete then
                    // fails, and the result shows it.
                    delete(child);
                }
            }
        }
        return file.delete() || !file.exists();
    }

    /** Unpacks the zip into the folder; entries that would land outside it are refused. */
    static boolean unzip(File zip, String dir) {
        File root = new File(dir);
        if (!root.exists() && !root.mkdirs()) {
            return false;
        }
        ZipInputStream in = null;
        try {
            // The trailing separator keeps a sibling such as root-old from passing a prefix test
            // meant for root.
            String rootPath = root.getCanonicalPath() + File.separator;
            in = new ZipInputStream(new FileInputStream(zip));
            ZipEntry entry;
            // Any failure returns false at once, leaving the entries already written in place;
            // existing files are overwritten.
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(root, entry.getName());
                if (!out.getCanonicalPath().startsWith(rootPath)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    if (!out.exists() && !out.mkdirs()) {
                        return false;
                    }
                } else {
                    File parent = out.getParentFile();
                    if (parent != null && !parent.exists() && !parent.mkdirs()) {
                        return false;
                    }
                    // The zip stream must stay open for the next entry, so write does not close
                    // it; the finally block closes it once.
                    if (!write(in, out, false)) {
                        return false;
                    }
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            close(in);
        }
    }

    /** Copies the files of {@code from} that {@code to} does not have yet into it. */
    static void copyPath(String from, String to) {
        File source = new File(from);
        File target = new File(to);
        File[] children = source.listFiles();
        // A missing or unreadable source folder copies nothing.
        if (children == null) {
            return;
        }
        if (!target.exists() && !target.mkdirs()) {
            return;
        }
        for (File child : children) {
            File dest = new File(target, child.getName());
            if (child.isDirectory()) {
                copyPath(child.getAbsolutePath(), dest.getAbsolutePath());
            } else if (!dest.exists()) {
                try {
                    if (!write(new FileInputStream(child), dest, true)) {
                        // A partial copy is removed, so a later run sees the file as missing and
                        // copies it again.
                        delete(dest);
                    }
                } catch (Exception ignored) {
                    // a file that cannot be read is left out
                }
            }
        }
    }

    /** Copies the asset folder (recursively) to the path; false when anything fails. */
    static boolean copyAssets(Context context, String assetDir, String path) {
        AssetManager assets = context.getAssets();
        try {
            String[] names = assets.list(assetDir);
            File target = new File(path);
            if (!target.exists() && !target.mkdirs()) {
                return false;
            }
            // Checked after the target folder is made, so a null listing still leaves an empty
            // folder behind.
            if (names == null) {
                return false;
            }
            for (String name : names) {
                String child = assetDir + "/" + name;
                String[] grandChildren = assets.list(child);
                // An asset name that lists children is treated as a folder and copied recursively;
                // any other name is opened as a file.
                if (grandChildren != null && grandChildren.length > 0) {
                    if (!copyAssets(context, child, new File(target, name).getAbsolutePath())) {
                        return false;
                    }
                } else if (!write(assets.open(child), new File(target, name), true)) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean write(InputStream in, File file, boolean closeInput) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            close(out);
            // unzip passes false so its shared zip stream stays open, while the copies pass true
            // because each opens its own stream.
            if (closeInput) {
                close(in);
            }
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
