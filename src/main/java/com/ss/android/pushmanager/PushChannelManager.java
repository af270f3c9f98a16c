package com.ss.android.pushmanager;

/**
 * Which push channels the app allows: the main one, an extra one and an optional one.
 */
public class PushChannelManager {
    private static final PushChannelManager INSTANCE = new PushChannelManager();

    private volatile boolean mainChannelEnabled = true;
    private volatile boolean extraChannelEnabled;
    private volatile boolean optionalChannelEnabled;

    public static PushChannelManager getInstance() {
        return INSTANCE;
    }

    public void setMainChannelEnabled(boolean enabled) {
        mainChannelEnabled = enabled;
    }

    public void setExtraChannelEnabled(boolean enabled) {
        extraChannelEnabled = enabled;
    }

    public void setOptionalChannelEnabled(boolean enabled) {
        optionalChannelEnabled = enabled;
    }
}
