package com.ss.android.framework.sharedpref;

/**
 * How one key of an old preference file is treated when the files are merged: the file it lives
 * in, and its type (only TYPE_COPY keys are copied; the others are dropped).
 */
public class MigrationRule {
    public static final int TYPE_DROP = 1;
    public static final int TYPE_RESET = 2;
    public static final int TYPE_COPY = 3;

    public final String prefName;
    public final int type;

    public MigrationRule(String prefName) {
        this(prefName, TYPE_DROP);
    }

    public MigrationRule(String prefName, int type) {
        this.prefName = prefName;
        this.type = type;
    }
}
