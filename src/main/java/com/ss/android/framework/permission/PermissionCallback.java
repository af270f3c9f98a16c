package com.ss.android.framework.permission;

import java.util.List;

/**
 * Told the outcome of a permission request. Callers override onGranted/onDenied.
 */
public abstract class PermissionCallback {

    public void onGranted() {
    }

    /** The permissions that were refused. */
    public void onDenied(List<String> permissions) {
    }
}
