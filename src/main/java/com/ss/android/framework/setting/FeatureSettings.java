package com.ss.android.framework.setting;

/** Feature flags that the debug settings can force. */
public class FeatureSettings {

    private static final FeatureSettings INSTANCE = new FeatureSettings();

    public static FeatureSettings getInstance() {
        return INSTANCE;
    }

    /** Videos always open in the immersive player (the "use immersive video play" debug switch). */
    public boolean isImmersiveVideoForced() {
        return DebugSettings.getInstance().isUseImmersiveVideoPlay();
    }
}
