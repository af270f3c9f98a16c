package com.ss.android.network;

/**
 * A response kept for serving again: its HTTP status, body and Content-Type header value.
 */
public class NetworkResource {
    public int statusCode;
    public byte[] data;
    public String contentType;

    public NetworkResource() {
    }

    public NetworkResource(int statusCode, byte[] data, String contentType) {
        this.statusCode = statusCode;
        this.data = data;
        this.contentType = contentType;
    }
}
