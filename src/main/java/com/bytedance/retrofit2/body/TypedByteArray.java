package com.bytedance.retrofit2.body;

import android.text.TextUtils;

import java.util.Arrays;

/**
 * Binary data with a filename.
 */
public class TypedByteArray implements TypedOutput {

    private final String contentType;

    private final byte[] bytes;

    private final String fileName;

    /**
     * Creates a new TypedByteArray with {@code} mimeType and {@code} bytes.
     *
     * @param mimeType mime type
     * @param bytes    byte array
     * @param fileName optional params for fileName
     */
    public TypedByteArray(String mimeType, byte[] bytes, String... fileName) {
        // Only the first vararg is used; extra names are ignored, and a null array leaves the name
        // null.
        String filename = null;

        if (fileName != null && fileName.length > 0) {
            filename = fileName[0];
        }
        // A missing mime type becomes "application/unknown" when the name is null or empty,
        // otherwise "application/octet-stream".
        if (mimeType == null) {
            if (TextUtils.isEmpty(filename)) {
                mimeType = "application/unknown";
            } else {
                mimeType = "application/octet-stream";
            }
        }
        if (bytes == null) {
            throw new NullPointerException("bytes");
        }
        // contentType is never null after this, so equals and hashCode skip null checks.
        this.contentType = mimeType;
        this.bytes = bytes;
        this.fileName = filename;
    }

    /**
     * Get the bytes.
     *
     * @return bytes array
     */
    public byte[] getBytes() {
        // Returns the held array itself; writing into it changes equals and hashCode.
        return bytes;
    }

    /**
     * Get the length of the array.
     *
     * @return length of array
     */
    public long getLength() {
        return bytes.length;
    }

    /**
     * Equal with this.
     *
     * @param o other
     * @return equal or not equal
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // The file name is not part of equality: same bytes and type compare equal under different
        // names.
        TypedByteArray that = (TypedByteArray) o;
        if (!Arrays.equals(bytes, that.bytes)) {
            return false;
        }

        if (!contentType.equals(that.contentType)) {
            return false;
        }
        return true;
    }

    /**
     * Compute a hashCode with content.
     *
     * @return hashCode
     */
    @Override
    public int hashCode() {
        return contentType.hashCode() * 31 + Arrays.hashCode(bytes);
    }

    /**
     * ByteArray to string.
     *
     * @return TypedByteArray[length=$length]
     */
    @Override
    public String toString() {
        return "TypedByteArray[length=" + getLength() + ']';
    }

}
