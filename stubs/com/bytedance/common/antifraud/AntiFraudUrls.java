// Stand-in for the maker's anti-fraud SDK, which no registry serves: the urls its own reports go to, which the host leaves untouched.
package com.bytedance.common.antifraud;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class AntiFraudUrls {
    private static final Set<String> sPrefixes = new CopyOnWriteArraySet<String>();

    private AntiFraudUrls() {
    }

    public static void register(String urlPrefix) {
        if (urlPrefix != null && urlPrefix.length() > 0) {
            sPrefixes.add(urlPrefix);
        }
    }

    public static boolean isAntiFraudUrl(String url) {
        if (url == null) {
            return false;
        }
        for (String prefix : sPrefixes) {
            if (url.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
