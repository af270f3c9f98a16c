package com.ss.android.utils.app;

/**
 * Makes a user agent fit for an HTTP header.
 */
public class UserAgentUtils {

    /**
     * Trims the value and replaces each character that a header may not hold (control and
     * non-ASCII characters) with '?'; null stays null.
     */
    public static String normalize(String userAgent) {
        if (userAgent == null) {
            return null;
        }
        String value = userAgent.trim();
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            sb.append((c < 0x20 && c != '\t') || c >= 0x7f ? '?' : c);
        }
        return sb.toString();
    }
}
