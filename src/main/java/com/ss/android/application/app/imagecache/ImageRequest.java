/*
 * Base for image request records. The constructor parses url once to fill host, path and scheme,
 * and subclasses define success and the JSON form.
 */
package com.ss.android.application.app.imagecache;

import android.net.Uri;

import org.json.JSONObject;

public abstract class ImageRequest {
    public String name;
    public String url;
    public String host;
    public String path;
    public String scheme;

    public boolean success;

    public abstract boolean isSuccess();

    public abstract JSONObject toJson();

    public ImageRequest(String name, String url, boolean success) {
        this.name = name;
        this.url = url;
        Uri parsedUri = Uri.parse(url);
        this.host = parsedUri.getHost();
        this.path = parsedUri.getPath();
        this.scheme = parsedUri.getScheme();

        this.success = success;
    }
}
