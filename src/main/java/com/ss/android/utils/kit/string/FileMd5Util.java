/*
 * The three digest methods all hand MessageDigest's 16-byte result to toHex, giving 32 characters;
 * getMd5 feeds the file to the digest in 8 KB chunks so it never holds the whole file, and every
 * method returns null on null input or any failure.
 */
package com.ss.android.utils.kit.string;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/** MD5 digests of strings, bytes and files, as lowercase hex. */
public class FileMd5Util {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String toHex(byte[] bytes, int offset, int length) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(length * 2);
        // Stops at the array's end even when offset + length runs past it, so the result can be
        // shorter than 2 * length.
        for (int i = offset; i < offset + length && i < bytes.length; i++) {
            // The mask drops the sign bits that >> copies in: byte 0xA7 is -89, >> 4 gives -6, &
            // 0x0f gives 10, so the pair is a7.
            sb.append(HEX[(bytes[i] >> 4) & 0x0f]).append(HEX[bytes[i] & 0x0f]);
        }
        return sb.toString();
    }

    public static String md5(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            return toHex(digest, 0, digest.length);
        } catch (Exception e) {
            return null;
        }
    }

    /** The MD5 of the string's UTF-8 bytes; null for null. */
    public static String md5(String s) {
        if (s == null) {
            return null;
        }
        try {
            return md5(s.getBytes("UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }

    /** The MD5 of the file's content; null when it cannot be read. */
    public static String getMd5(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                md.update(buffer, 0, n);
            }
            byte[] digest = md.digest();
            return toHex(digest, 0, digest.length);
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
