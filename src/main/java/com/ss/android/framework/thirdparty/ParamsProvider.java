package com.ss.android.framework.thirdparty;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Query parameters that a part of the app adds to every api request (set with {@link #put}).
 * BaseApiClient asks the component's providers to add theirs to the common parameters.
 */
public class ParamsProvider {

    private final Map<String, String> params = new ConcurrentHashMap<>();

    /** Sets a parameter; a null value removes it. */
    public void put(String key, String value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
    }

    public void addParams(Map<String, String> target) {
        if (target != null) {
            target.putAll(params);
        }
    }
}
