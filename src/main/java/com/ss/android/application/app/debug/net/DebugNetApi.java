/*
 * Declares two calls that return string bodies, one with no arguments and one taking a service id
 * and a parameter map.
 */
package com.ss.android.application.app.debug.net;

import java.util.Map;

public interface DebugNetApi {
    com.bytedance.retrofit2.Call<String> fetchInfo();

    com.bytedance.retrofit2.Call<String> fetchInfoWithParams(int serviceid,
                                                    Map<String, Object> params);
}
