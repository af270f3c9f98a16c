package com.ss.android.wenda.utils;

import java.util.HashMap;

/**
 * Request parameters of the Q&A API. A null value is kept as an empty one, so that every key that
 * was put is sent.
 */
public class ParamsMap extends HashMap<String, String> {

    @Override
    public String put(String key, String value) {
        return super.put(key, value == null ? "" : value);
    }
}
