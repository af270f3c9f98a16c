package com.ss.android.utils.app;

import android.net.Uri;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/** Query strings and header values. */
public class UrlUtils {

    /** The map as an encoded query string "k1=v1&k2=v2"; null values are left out. */
    public static String format(Map<String, String> params, String encoding) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(entry.getKey(), encoding)).append('=').append(encode(entry.getValue(), encoding));
        }
        return sb.toString();
    }

    private static String encode(String s, String encoding) {
        try {
            return URLEncoder.encode(s, encoding == null ? "UTF-8" : encoding);
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /** Puts the query parameters of the url into the map (the first value of each name). */
    public static void parseQuery(String url, Map<String, String> params) throws IOException {
        if (url == null || params == null) {
            return;
        }
        try {
            Uri uri = Uri.parse(url);
            for (String name : uri.getQueryParameterNames()) {
                String value = uri.getQueryParameter(name);
                if (value != null) {
                    params.put(name, value);
                }
            }
        } catch (Exception e) {
            // not a hierarchical url: no parameters
        }
    }

    /** The value with what an HTTP header cannot carry (control and non-ASCII characters) taken out. */
    public static String filterHeaderValue(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c > '\u001f' && c < '\u007f') || c == '\t') {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
