/*
 * Treats null and the empty string alike as empty.
 */
package com.ss.android.lockscreen.utils;

public class StringUtils2 {
    private StringUtils2() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
