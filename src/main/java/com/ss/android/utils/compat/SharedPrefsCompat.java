package com.ss.android.utils.compat;

import android.content.SharedPreferences;

/** Saves an editor's changes without waiting for the disk. */
public class SharedPrefsCompat {

    public static void apply(SharedPreferences.Editor editor) {
        if (editor == null) {
            return;
        }
        try {
            editor.apply();
        } catch (Throwable t) {
            editor.commit();
        }
    }
}
