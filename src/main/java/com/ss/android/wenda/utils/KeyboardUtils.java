/*
 * Hides or shows the soft keyboard through the input method service that each method looks up from
 * the given context. A null context or a missing service makes the call do nothing. Hiding needs a
 * window token, which hideSoftInput takes from the activity's focused view.
 */
package com.ss.android.wenda.utils;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard.
 */
public class KeyboardUtils {

    private static InputMethodManager imm(Context context) {
        return context == null ? null
                : (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void hideKeyboard(Context context, IBinder windowToken) {
        InputMethodManager imm = imm(context);
        if (imm != null && windowToken != null) {
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    /**
     * Hides the keyboard of the view that has the focus in the activity of context.
     */
    public static void hideSoftInput(Context context) {
        if (context instanceof Activity) {
            View focus = ((Activity) context).getCurrentFocus();
            if (focus == null) {
                // The decor view is in the same window, so its token still lets the keyboard be
                // hidden when no view has focus.
                focus = ((Activity) context).getWindow().getDecorView();
            }
            hideKeyboard(context, focus.getWindowToken());
        }
    }

    public static void showKeyboard(Context context) {
        InputMethodManager imm = imm(context);
        if (imm != null) {
            // Works without a target view by toggling the keyboard's state, so the outcome depends
            // on whether it is already showing.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    public static void showKeyboard(Context context, View view) {
        InputMethodManager imm = imm(context);
        if (imm != null && view != null) {
            // Focus comes first because the input method shows only for the view that currently
            // has focus.
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
