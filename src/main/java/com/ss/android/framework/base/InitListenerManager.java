package com.ss.android.framework.base;

import android.content.Context;

/**
 * Holds the one listener that runs its setup before work that needs it (such as registering for
 * pushes).
 */
public class InitListenerManager {

    public interface InitListener {
        void init(Context context);
    }

    private static volatile InitListener listener;

    public static void setListener(InitListener initListener) {
        listener = initListener;
    }

    public static InitListener getListener() {
        return listener;
    }
}
