/*
 * Reads, writes, copies and deletes files by path and detects an image's type from its leading
 * bytes; every method returns null, false or UNKNOWN instead of throwing, and streams a method
 * opens and uses itself are closed through close, which ignores close failures.
 */
package com.ss.android.utils.kit.file;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** File reading, writing and image type detection. */
public class FileUtils {

    public enum ImageType {
        JPG,
        PNG,
        GIF,
        UNKNOWN
    }

    /** The image type of the file at the path, from its first bytes. */
    public static ImageType getImageType(String path) {
        if (path == null) {
            return ImageType.UNKNOWN;
        }
        // Only the first 8 bytes are read; n is how many arrived, so each check first makes sure
        // enough bytes were read.
        byte[] head = new byte[8];
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            int n = in.read(head);
            // The checks match the JPEG start bytes FF D8 FF, the PNG signature byte 0x89 followed
            // by PNG, and GIF8, which starts both GIF87a and GIF89a; & 0xff is needed because Java
            // bytes are signed, so 0xff reads as -1.
            if (n >= 3 && (head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xd8 && (head[2] & 0xff) == 0xff) {
                return ImageType.JPG;
            }
            if (n >= 8 && (head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
                return ImageType.PNG;
            }
            if (n >= 6 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8') {
                return ImageType.GIF;
            }
        } catch (Exception e) {
            return ImageType.UNKNOWN;
        } finally {
            close(in);
        }
        // A readable file that matches none of the signatures, or is too short, is UNKNOWN.
        return ImageType.UNKNOWN;
    }

    public static boolean delete(String path) {
        if (path == null) {
            return false;
        }
        return delete(new File(path));
    }

    /**
     * Children are deleted first because File.delete fails on a non-empty directory; only the
     * result for the top file is returned, so a failed child shows up as a failed parent delete.
     */
    private static boolean delete(File file) {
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

    /** A stream of the file, or null when it cannot be opened. */
    public static InputStream openFile(String path) {
        try {
            // The caller owns the returned stream and must close it.
            return path == null ? null : new FileInputStream(path);
        } catch (Exception e) {
            return null;
        }
    }

    /** The whole file, or null when it cannot be read. */
    public static byte[] readFile(String path) {
        InputStream in = openFile(path);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Reads to the end of the stream in 8 KB chunks; any read error discards what was read
            // and gives null.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            close(in);
        }
    }

    /** Writes the bytes to dir/name, making the folder; false on failure or null bytes. */
    public static boolean writeToFile(byte[] bytes, String dir, String name) {
        if (bytes == null || dir == null || name == null) {
            return false;
        }
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return false;
        }
        OutputStream out = null;
        try {
            // FileOutputStream replaces an existing file of that name rather than appending to it.
            out = new FileOutputStream(new File(folder, name));
            out.write(bytes);
            out.flush();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            close(out);
        }
    }

    /** Copies the stream to dir/name and closes it; false on failure or a null stream. */
    public static boolean copyFile(InputStream in, String dir, String name) {
        // The stream is closed on every path, including the early returns, so the caller gives it
        // up by calling this.
        if (in == null || dir == null || name == null) {
            close(in);
            return false;
        }
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            close(in);
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(new File(folder, name));
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            out.flush();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            close(in);
            close(out);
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
