package com.ss.android.capability;

import android.hardware.Camera;
import android.os.Build;

/**
 * Whether this device can record video in the app: it needs a camera and Android 4.3 or later.
 */
public class DeviceCapability {
    private static final DeviceCapability INSTANCE = new DeviceCapability();

    private Boolean supported;

    public static DeviceCapability getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isSupported() {
        if (supported == null) {
            boolean result;
            try {
                result = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                        && Camera.getNumberOfCameras() > 0;
            } catch (Throwable t) {
                result = false;
            }
            supported = result;
        }
        return supported;
    }
}
