package com.ss.android.framework.permission;

import com.ss.android.utils.app.AppUtils;

/** Which vendor system the device runs, where permissions and notifications differ. */
public class RomUtils {

    public static boolean isMiui() {
        return AppUtils.isMiui();
    }
}
