/*
 * Reports whether this app may post notifications by asking AppOpsManager, through reflection, for
 * the mode of its post-notification operation under the app's uid and a fixed package name; a mode
 * of 0 (allowed) means enabled. Below KitKat it returns true without asking, and if any reflective
 * step throws it logs and returns true as well.
 */
package com.ss.android.framework.device;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;

import com.ss.android.utils.kit.Logger;

import java.lang.reflect.Method;

public class NotificationHelper {
    private static final String TAG = NotificationHelper.class.getSimpleName();

    public static boolean isNotificationEnabled(Context context) {
        boolean enable = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                int uId = context.getApplicationInfo().uid;
                Class<?> aClass = Class.forName(AppOpsManager.class.getName());
                Method m = aClass.getMethod("checkOpNoThrow",
                        int.class, int.class, String.class);
                // The static field is read with get(Integer.class); for a static field that
                // argument is ignored.
                return ((Integer) m.invoke(manager,
                        ((Integer) aClass.getDeclaredField("OP_POST_NOTIFICATION").get(Integer.class)),
                        uId, "com.ss.android.article.topbuzzvideo.general")) == 0;
            } catch (Exception e) {
                Logger.e(TAG, "isNotificationEnabled", e);
            }
        }
        return enable;
    }
}
