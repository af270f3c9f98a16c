/*
 * Stops the process when its state does not match the installed package. It exits when the
 * installed version code differs from a fixed value. It also exits when resources are null, the
 * recorded APK file is gone, and its sibling with the other -1./-2. suffix exists. Any other
 * exception in the file check is only printed.
 */
package com.ss.android.application.app.core;

import android.content.Context;

import com.ss.android.utils.app.AppUtils;
import com.ss.android.utils.kit.Logger;

import java.io.File;

public class ApkCompatChecker {

    public static void checkCompatibility(Context applicationContext) {
        int verCode = AppUtils.getVersionCode(applicationContext);
        // Any mismatch with the constant ends the process with status -1 before the resource check
        // runs.
        if (584 != verCode) {
            Logger.e("CompatCheck", "FATAL ERROR! memVerCode != apkVerCode, just exit....");
            System.exit(-1);
        } else if (applicationContext.getResources() == null) {
            try {
                String apkPath = applicationContext.getApplicationInfo().sourceDir;
                File apkFile = new File(apkPath);
                if (!apkFile.exists()) {
                    String secondPartialApkPath = toggleApkSuffix(apkPath);
                    File secondPartialFile = new File(secondPartialApkPath);
                    if (secondPartialFile.exists()) {
                        Logger.e("CompatCheck", "FATAL ERROR! resources is null during apk update, just exit....");
                        System.exit(-1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces every -1. with -2. when present, otherwise every -2. with -1.; for example
     * pkg-1.apk becomes pkg-2.apk. A path with neither is returned unchanged.
     */
    private static String toggleApkSuffix(String apkPath){
        String ret = "";
        if (apkPath.contains("-1.")){
            ret = apkPath.replace("-1.","-2.");
        } else {
            ret = apkPath.replace("-2.","-1.");
        }

        return ret;
    }
}
