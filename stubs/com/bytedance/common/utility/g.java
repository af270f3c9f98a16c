// Stand-in for the maker's common utility library, which no registry serves: its string equality, called a(String, String).
package com.bytedance.common.utility;

public final class g {
    private g() {
    }

    public static boolean a(String s1, String s2) {
        return s1 == null ? s2 == null : s1.equals(s2);
    }
}
