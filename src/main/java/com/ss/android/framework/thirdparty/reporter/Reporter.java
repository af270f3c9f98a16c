package com.ss.android.framework.thirdparty.reporter;

import android.content.Context;

import java.util.Map;

/**
 * A third-party event reporter: set up once, then handed events as key-value maps and flushed.
 */
public interface Reporter {
    void init(Context context);

    void log(Map<String, String> map);

    void flush();
}
