/*
 * Wraps runtime-permission calls so they also work below Android M. On M and later,
 * requestPermissions uses the platform request. On earlier versions it posts a check of each
 * permission and delivers the results to the activity through PermissionResultCallback.
 * checkSelfPermission and shouldShowRationale return fixed answers where the platform call fails
 * or does not exist.
 */
package com.ss.android.framework.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class PermissionUtils {
    public interface PermissionResultCallback {
        void onPermissionsResult(int requestCode, final String[] permissions, int[] grantResults);
    }

    public static void requestPermissions(final Activity activity, final String[] permissions, final int requestCode) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            android.support.v4.app.ActivityCompat.requestPermissions(activity, permissions, requestCode);
        } else if (!(activity instanceof PermissionResultCallback)) {
            return;
        } else {
            // Posting to the main looper delivers the results on the main thread after this method
            // returns, as the platform request does.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    int[] grantResults = new int[permissions.length];
                    PackageManager packageManager = activity.getPackageManager();
                    for (int i = 0, len = permissions.length; i < len; i++) {
                        // Grants are read from the PackageManager for this package, and each
                        // result lines up by index with its permission.
                        grantResults[i] = packageManager.checkPermission(permissions[i], activity.getPackageName());
                    }
                    ((PermissionResultCallback) activity).onPermissionsResult(requestCode, permissions, grantResults);
                }
            });
        }
    }

    public static int checkSelfPermission(Context context, String permission) {
        if (permission == null) {
            throw new IllegalArgumentException("permission is null");
        }

        // If the check throws, M and later report denied, and older versions report granted.
        int ret = PackageManager.PERMISSION_DENIED;
        try {
            // Checks against this process's own pid and uid.
            ret = context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
        } catch (Throwable tr) {
            tr.printStackTrace();
            int sdk = android.os.Build.VERSION.SDK_INT;
            if (sdk >= android.os.Build.VERSION_CODES.M) {
                ret = PackageManager.PERMISSION_DENIED;
            } else {
                ret = PackageManager.PERMISSION_GRANTED;
            }
        }
        return ret;
    }

    public static boolean shouldShowRationale(Activity activity, String permission) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            return android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        } else {
            // Before M there is no rationale to show, so this returns false.
            return false;
        }
    }
}
