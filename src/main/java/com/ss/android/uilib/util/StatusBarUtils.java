/*
 * Shows or hides an activity's status bar, and with setImmersive also the navigation bar, choosing
 * between window flags and decor-view system UI flags by platform version. Both methods return
 * early on a null activity. On the newer-platform paths, both reset the top padding of the content
 * view's first child to zero before applying the decor-view flags.
 */
package com.ss.android.uilib.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtils {

    /**
     * toggle fullscreen
     */
    public static void setFullscreen(Activity activity, boolean enable) {
        if (activity == null) {
            return;
        }
        Window win = activity.getWindow();
        // Before Jelly Bean only the window flag is available: enable true clears FLAG_FULLSCREEN,
        // and enable false sets it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            if (enable) {
                win.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } else {
            // The flag is tested by masking it out of the window attributes. A null attributes
            // object counts as not fullscreen.
            boolean isFullscreen = win.getAttributes() != null && (win.getAttributes().flags
                    & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
            // The window flag is cleared on this path so that only the decor-view flags chosen
            // below decide what is shown.
            if (isFullscreen) {
                win.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            View decorView = win.getDecorView();
            int uiOptions;
            if (enable) {
                uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            } else {
                uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            // Keeps left, right and bottom padding and zeroes only the top, so the first child of
            // the content view carries no leftover status-bar gap.
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            ViewGroup child = (ViewGroup) content.getChildAt(0);
            if (child != null) {
                child.setPadding(child.getPaddingLeft(), 0, child.getPaddingRight(), child.getPaddingBottom());
            }
            decorView.setSystemUiVisibility(uiOptions);
        }

    }

    /**
     * Shows the system bars when enable is true, otherwise hides them.
     */
    public static void setImmersive(Activity activity, boolean enable) {
        if (activity == null) {
            return;
        }
        Window win = activity.getWindow();
        if (win == null) {
            return;
        }

        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        ViewGroup child = (ViewGroup) content.getChildAt(0);
        if (child != null) {
            child.setPadding(child.getPaddingLeft(), 0, child.getPaddingRight(), child.getPaddingBottom());
        }

        View decorView = win.getDecorView();
        if (enable) {
            // Zero clears every system UI flag, so both bars come back.
            decorView.setSystemUiVisibility(0);
        } else {
            // KitKat adds IMMERSIVE and HIDE_NAVIGATION, so the navigation bar is hidden too.
            // Jelly Bean only hides the status bar and dims the rest, and older versions can only
            // dim with LOW_PROFILE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                );
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE);
            } else {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }
        }
    }
}
