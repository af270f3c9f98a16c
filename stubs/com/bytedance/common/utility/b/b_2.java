// Stand-in for the maker's common utility library, which no registry serves: its collection emptiness check, called a(Collection).
package com.bytedance.common.utility.b;

import java.util.Collection;

public final class b_2 {
    private b_2() {
    }

    public static boolean a(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
