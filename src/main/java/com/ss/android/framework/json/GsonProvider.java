/*
 * Builds one default Gson lazily on first use with double-checked locking. The volatile field lets
 * other threads see the finished instance without taking the lock.
 */
package com.ss.android.framework.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/** The app's one Gson instance. */
public class GsonProvider {

    private static volatile Gson sGson;

    public static Gson getGson() {
        if (sGson == null) {
            synchronized (GsonProvider.class) {
                if (sGson == null) {
                    sGson = new GsonBuilder().create();
                }
            }
        }
        return sGson;
    }
}
