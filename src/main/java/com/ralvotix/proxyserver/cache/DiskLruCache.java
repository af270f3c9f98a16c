package com.ralvotix.proxyserver.cache;

import java.io.File;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

/**
 * Cached resources as files in one directory, named by the MD5 of their key. When the files pass
 * maxSize, the least recently used ones are deleted. The listener hears every change of the set of
 * names.
 */
public class DiskLruCache {
    public interface CacheListener {
        void onKeyUpdated(String hashKey);

        void onKeysUpdated(Set<String> hashKeys);
    }

    private final File directory;
    private final long maxSize;
    private volatile CacheListener listener;
    private volatile boolean closed;

    public DiskLruCache(File directory, long maxSize) {
        this.directory = directory;
        this.maxSize = maxSize;
        if (!directory.exists()) {
            directory.mkdirs();
        }
    }

    public static String hashKey(String key) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(key.hashCode());
        }
    }

    public void setCacheListener(CacheListener listener) {
        this.listener = listener;
    }

    /**
     * The cached file of the key, or null when nothing is cached. A hit counts as a use.
     */
    public File getFile(String key) {
        if (closed || key == null) {
            return null;
        }
        File file = new File(directory, hashKey(key));
        if (!file.exists()) {
            return null;
        }
        file.setLastModified(System.currentTimeMillis());
        return file;
    }

    /**
     * The file to write the key's data to; call commit when it is written.
     */
    public File getWritableFile(String key) {
        if (closed) {
            return null;
        }
        return new File(directory, hashKey(key));
    }

    /**
     * Records the key's file as written and trims the cache to maxSize.
     */
    public synchronized void commit(String key) {
        if (closed) {
            return;
        }
        String hashKey = hashKey(key);
        new File(directory, hashKey).setLastModified(System.currentTimeMillis());
        CacheListener l = listener;
        if (l != null) {
            l.onKeyUpdated(hashKey);
        }
        trim();
    }

    public synchronized void remove(String key) {
        if (new File(directory, hashKey(key)).delete()) {
            notifyKeys();
        }
    }

    public long size() {
        long total = 0;
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                total += file.length();
            }
        }
        return total;
    }

    private void trim() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        if (total > maxSize) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(a.lastModified(), b.lastModified());
                }
            });
            for (File file : files) {
                if (total <= maxSize) {
                    break;
                }
                long length = file.length();
                if (file.delete()) {
                    total -= length;
                }
            }
        }
        notifyKeys();
    }

    private void notifyKeys() {
        CacheListener l = listener;
        if (l == null) {
            return;
        }
        Set<String> keys = new HashSet<>();
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                keys.add(file.getName());
            }
        }
        l.onKeysUpdated(keys);
    }

    public void close() {
        closed = true;
        listener = null;
    }
}
