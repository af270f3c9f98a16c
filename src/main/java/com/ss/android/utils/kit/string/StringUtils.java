package com.ss.android.utils.kit.string;

import android.net.Uri;

import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/** String helpers shared by the whole app. */
public class StringUtils {

    private static final Pattern EMAIL = Pattern.compile(
            "[a-zA-Z0-9+._%\\-]{1,256}@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** True when the string has something besides white space. */
    public static boolean isValideString(String s) {
        return s != null && s.trim().length() > 0;
    }

    public static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isValidEmail(String email) {
        return !isEmpty(email) && EMAIL.matcher(email).matches();
    }

    /** The query parameter of the uri, or null when the uri or the parameter is missing. */
    public static String getParameterString(Uri uri, String name) {
        if (uri == null || isEmpty(name)) {
            return null;
        }
        try {
            return uri.getQueryParameter(name);
        } catch (Exception e) {
            return null;
        }
    }

    /** Joins a map as key{kvSeparator}value pairs with {separator} between them, in the map's order. */
    public static String join(Map<String, ?> map, String separator, String kvSeparator) {
        StringBuilder sb = new StringBuilder();
        if (map == null) {
            return "";
        }
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(entry.getKey()).append(kvSeparator).append(entry.getValue());
        }
        return sb.toString();
    }

    public static String mapToString(Map<String, String> map) {
        if (map == null) {
            return "null";
        }
        return "{" + join(map, ", ", "=") + "}";
    }

    public static long string2Long(String s, long defaultValue) {
        if (isEmpty(s)) {
            return defaultValue;
        }
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** Formats a duration in milliseconds as [h:]mm:ss. */
    public static String milliSecondsToTimer(long milliseconds) {
        long totalSeconds = Math.max(0, milliseconds) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /** Formats a duration in seconds as [h:]mm:ss. */
    public static String secondsToTimer(double seconds) {
        return milliSecondsToTimer((long) (seconds * 1000));
    }
}
