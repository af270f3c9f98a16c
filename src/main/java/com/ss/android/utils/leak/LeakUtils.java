package com.ss.android.utils.leak;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

/**
 * Drops the references that system services keep to a destroyed activity, so that it can be
 * collected: the input method manager's served views, and the window's focus.
 */
public class LeakUtils {

    private static final String[] IMM_FIELDS = {"mCurRootView", "mServedView", "mNextServedView"};

    /** Clears the input method manager's views that belong to the given activity. */
    public static void releaseContext(Context context) {
        if (context == null) {
            return;
        }
        InputMethodManager imm =
                (InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        for (String name : IMM_FIELDS) {
            try {
                Field field = InputMethodManager.class.getDeclaredField(name);
                field.setAccessible(true);
                Object value = field.get(imm);
                if (value instanceof View && ((View) value).getContext() == context) {
                    field.set(imm, null);
                }
            } catch (Throwable ignored) {
                // the field is not there on this platform version
            }
        }
    }

    /** Takes the focus off the activity's window and releases its input method references. */
    public static void releaseActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            focus.clearFocus();
        }
        releaseContext(activity);
    }
}
