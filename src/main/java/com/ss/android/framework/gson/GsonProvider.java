package com.ss.android.framework.gson;

/** {@link com.ss.android.framework.json.GsonProvider} under the name some callers import. */
public class GsonProvider extends com.ss.android.framework.json.GsonProvider {
}
