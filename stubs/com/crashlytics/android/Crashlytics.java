// Stand-in for the Crashlytics crash-reporting SDK, which no registry serves: reports are kept in memory and never sent.
package com.crashlytics.android;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Crashlytics extends Kit {
    private static final int MAX_KEPT = 64;
    private static final List<Throwable> sExceptions = new ArrayList<Throwable>();
    private static final Map<String, String> sKeys = new LinkedHashMap<String, String>();

    public static Crashlytics getInstance() {
        return Fabric.getKit(Crashlytics.class);
    }

    public static void logException(Throwable throwable) {
        if (throwable == null) {
            return;
        }
        synchronized (sExceptions) {
            if (sExceptions.size() >= MAX_KEPT) {
                sExceptions.remove(0);
            }
            sExceptions.add(throwable);
        }
    }

    public static void setString(String key, String value) {
        synchronized (sKeys) {
            sKeys.put(key, value);
        }
    }

    /** What has been reported so far, oldest first; nothing ever leaves the process. */
    public static List<Throwable> getLoggedExceptions() {
        synchronized (sExceptions) {
            return new ArrayList<Throwable>(sExceptions);
        }
    }

    public static String getString(String key) {
        synchronized (sKeys) {
            return sKeys.get(key);
        }
    }
}
