/*
 * Mutable pair of a string key and a string value, both public.
 */
package com.ss.android.application.ugc.guide;

public class KeyValuePair {
    public String key;
    public String value;

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
