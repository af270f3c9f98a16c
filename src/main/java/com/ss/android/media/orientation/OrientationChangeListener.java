package com.ss.android.media.orientation;

/**
 * Told when the device settles into another screen orientation.
 */
public interface OrientationChangeListener {
    /**
     * rotation is one of the ActivityInfo.SCREEN_ORIENTATION_ values.
     */
    void onRotationChanged(int rotation);
}
