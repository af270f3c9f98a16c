package com.ralvotix.proxyserver.metadata;

/**
 * What the server said about one cached resource.
 */
public class MetadataEntry {
    public final String key;
    public final String contentType;
    public final long contentLength;

    public MetadataEntry(String key, String contentType, long contentLength) {
        this.key = key;
        this.contentType = contentType;
        this.contentLength = contentLength;
    }
}
