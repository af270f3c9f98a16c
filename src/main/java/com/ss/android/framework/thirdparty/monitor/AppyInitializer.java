/*
 * Starts the Appy singleton with a new InitCallback; the context argument goes unused.
 */
package com.ss.android.framework.thirdparty.monitor;

import android.content.Context;

import com.mobilesrepublic.appy.Appy;

/**
 * 用于初始化Appy
 */

public class AppyInitializer {

    public static void init(Context context) {
        Appy appy = Appy.getInstance();
        appy.init(new InitCallback());
    }
}
