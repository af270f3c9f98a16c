package com.ss.android.utils.prefs;

/** {@link com.ss.android.utils.compat.SharedPrefsCompat} under the name some callers use. */
public class EditorCompat extends com.ss.android.utils.compat.SharedPrefsCompat {
}
