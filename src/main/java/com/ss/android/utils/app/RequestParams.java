package com.ss.android.utils.app;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A GET url and its query parameters: {@link #build()} gives the url
 * with the parameters appended, url-encoded, in the order they were put. A url that already has
 * a query keeps it, and the parameters follow it.
 */
public class RequestParams {

    private String url;
    private final Map<String, String> params = new LinkedHashMap<>();

    public RequestParams() {
    }

    public RequestParams(String url) {
        this.url = url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPath(String path) {
        this.url = path;
    }

    public String getPath() {
        return url;
    }

    /** The url as set, without the parameters. */
    public String getBaseUrl() {
        return url;
    }

    /** Puts the value as its string; a null value removes the parameter. */
    public RequestParams put(String key, Object value) {
        if (key == null) {
            return this;
        }
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, String.valueOf(value));
        }
        return this;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String build() {
        StringBuilder sb = new StringBuilder(url == null ? "" : url);
        if (params.isEmpty()) {
            return sb.toString();
        }
        int query = sb.indexOf("?");
        if (query < 0) {
            sb.append('?');
        } else if (query != sb.length() - 1 && sb.charAt(sb.length() - 1) != '&') {
            sb.append('&');
        }
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!first) {
                sb.append('&');
            }
            first = false;
            sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    @Override
    public String toString() {
        return build();
    }
}
