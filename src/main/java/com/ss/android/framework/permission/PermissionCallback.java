package com.ss.android.framework.permission;

import java.util.List;

/**
 * Told the outcome of a permission request. Callers override onGranted/onDenied, or the same
 * pair under the names onPermissionGranted/onPermissionDenied, which the first pair calls.
 */
public abstract class PermissionCallback {

    public void onGranted() {
        onPermissionGranted();
    }

    /** The permissions that were refused. */
    public void onDenied(List<String> permissions) {
        onPermissionDenied(permissions);
    }

    public void onPermissionGranted() {
    }

    public void onPermissionDenied(List<String> permissions) {
    }
}
