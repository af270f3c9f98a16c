/*
 * Holds one static InitListener; each setInitListener call replaces the previous one, and
 * getInitListener returns null until one is set.
 */
package com.ss.android.framework.config;

import android.content.Context;

public class InitCallbackHolder {

    private static InitListener listener = null;

    public static void setInitListener(InitListener l) {
        listener = l;
    }

    public static InitListener getInitListener() {
        return listener;
    }

    public interface InitListener {

        void onInit(Context context);

    }

}
