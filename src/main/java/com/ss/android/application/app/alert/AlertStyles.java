package com.ss.android.application.app.alert;

/**
 * The custom_style of a server alert. 0 is the plain system dialog; any other style is drawn by
 * AlertDialogBuilder (7 is the invite-friends dialog).
 */
public class AlertStyles {
    public static final int STYLE_DEFAULT = 0;
    public static final int STYLE_INVITE_FRIEND = 7;

    public static boolean isCustomStyle(int style) {
        return style != STYLE_DEFAULT;
    }
}
