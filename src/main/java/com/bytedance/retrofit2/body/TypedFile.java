package com.bytedance.retrofit2.body;

import java.io.File;

/**
 * Equality and hash depend on the file alone.
 */
public class TypedFile implements TypedOutput {

    private final String mimeType;

    private final File file;

    /**
     * Constructor.
     *
     * @param mimeType mime type
     * @param file     target file
     */
    public TypedFile(String mimeType, File file) {
        // Null mime type falls back to "application/octet-stream"; a null file throws.
        if (mimeType == null) {
            mimeType = "application/octet-stream";
        }
        if (file == null) {
            throw new NullPointerException("file");
        }

        this.mimeType = mimeType;
        this.file = file;
    }

    /**
     * get mime type.
     *
     * @return mime type
     */
    public String getMimeType() {
        return this.mimeType;
    }

    /**
     * toString.
     *
     * @return String
     */
    @Override
    public String toString() {
        return file.getAbsolutePath() + " (" + getMimeType() + ')';
    }

    /**
     * Equal with o.
     *
     * @param o target
     * @return equal or not equal
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof TypedFile)) {
            return false;
        }
        TypedFile typedFile = (TypedFile) o;
        return file.equals(typedFile.file);
    }

    /**
     * Compute a hashCode with file hashCode.
     *
     * @return hashCode
     */
    @Override
    public int hashCode() {
        return file.hashCode();
    }

}
