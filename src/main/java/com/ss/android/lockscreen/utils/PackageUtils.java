package com.ss.android.lockscreen.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class PackageUtils {
    private PackageUtils() {
    }

    /**
     * Installed packages that carry the lock screen, known by their "<package>.lockscreen" content
     * provider. This app itself is included when it has one.
     */
    public static List<String> getLockScreenPackages(Context context) {
        List<String> packages = new ArrayList<String>();
        try {
            PackageManager pm = context.getPackageManager();
            List<PackageInfo> installed = pm.getInstalledPackages(0);
            if (installed != null) {
                for (PackageInfo info : installed) {
                    if (pm.resolveContentProvider(info.packageName + ".lockscreen", 0) != null) {
                        packages.add(info.packageName);
                    }
                }
            }
        } catch (Exception e) {
            // a failing package manager gives the packages found so far
        }
        return packages;
    }

    /**
     * Whether the device lock needs a PIN, pattern or password.
     */
    public static boolean isSecureLocked(Context context) {
        try {
            KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            if (km == null) {
                return false;
            }
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? km.isKeyguardSecure() : km.isKeyguardLocked();
        } catch (Exception e) {
            return false;
        }
    }
}
