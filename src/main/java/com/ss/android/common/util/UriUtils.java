package com.ss.android.common.util;

import android.net.Uri;

/** Typed reads of uri query parameters. */
public class UriUtils {

    /** True for "1" and "true" (any case); false when absent or anything else. */
    public static boolean getBooleanParameter(Uri uri, String name) {
        if (uri == null || name == null) {
            return false;
        }
        String value;
        try {
            value = uri.getQueryParameter(name);
        } catch (Exception e) {
            return false;
        }
        return value != null && ("1".equals(value) || "true".equalsIgnoreCase(value));
    }
}
