package com.ss.android.fantasy;

public final class R {
    public static final class string {
        public static final int app_name = 2131755109;
    }

    public static final class drawable {
        public static final int logo = 2131231234;
        public static final int pic_me_q_banner = 2131231290;
        public static final int pic_push_panda = 2131231294;
        public static final int pic_push_panda_expand = 2131231295;
        public static final int tab_logo = 2131231384;
    }

}
