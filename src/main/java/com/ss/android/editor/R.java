package com.ss.android.editor;

public final class R {
    public static final class string {
        public static final int app_name = 2131755109;

        public static final int hours_ago = 2131755311;

        public static final int just_now = 2131755482;

        public static final int minutes_ago = 2131755595;
    }
}
