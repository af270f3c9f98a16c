/*
 * Returns how many cameras the device reports through the legacy Camera API, or 0 if the query
 * throws.
 */
package com.ss.android.media.camera;

import android.hardware.Camera;

public class CameraUtils {
    private static final String TAG = CameraUtils.class.getSimpleName();

    public static int getCameraCount() {
        int camCount = 0;
        try {
            new Camera.CameraInfo();
            camCount = Camera.getNumberOfCameras();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return camCount;
    }

}
