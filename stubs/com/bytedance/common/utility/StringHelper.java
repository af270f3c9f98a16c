// Stand-in for the maker's common utility library, which no registry serves: null-safe string checks.
package com.bytedance.common.utility;

public final class StringHelper {
    private StringHelper() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
