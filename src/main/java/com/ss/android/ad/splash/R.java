package com.ss.android.ad.splash;

public final class R {
    public static final class bool {
        public static final int splash_fit_xy = 2131034125;
        public static final int splash_full_screen = 2131034126;
    }

    public static final class color {
        public static final int colorAccent = 2131099812;
        public static final int colorPrimary = 2131099813;
        public static final int colorPrimaryDark = 2131099814;
        public static final int splash_ad_open_third_app_layout_color = 2131100280;
        public static final int ssxinmian16 = 2131100322;
        public static final int ssxinzi7 = 2131100367;
        public static final int white = 2131100479;
    }

    public static final class dimen {
        public static final int splash_ad_banner_margin_bottom = 2131165510;
        public static final int splash_ad_ignore = 2131165511;
        public static final int splash_ad_video_container_maxheight = 2131165512;
        public static final int splash_ad_video_container_minheight = 2131165513;
    }

    public static final class drawable {
        public static final int splash_ad_arrow = 2131231346;
        public static final int splash_ad_button_view = 2131231348;
        public static final int splash_ad_ignore_bg = 2131231349;
        public static final int splash_ad_loading = 2131231350;
        public static final int splash_ad_logo = 2131231351;
        public static final int splash_ad_wifi_loaded = 2131231356;
        public static final int splash_ad_normal_screen_loading = 2131231352;
        public static final int splash_ad_open_third_app_button_arrow = 2131231353;
        public static final int splash_ad_video_loading_progressbar = 2131231354;
        public static final int splash_ad_viewicon = 2131231355;
    }
    public static final class id {
        public static final int ad_ignore = 2131296312;
        public static final int ad_open_third_app_btn = 2131296313;
        public static final int ad_open_third_app_layout = 2131296314;
        public static final int ad_skip_loading = 2131296315;
        public static final int ad_skip_text = 2131296316;
        public static final int ad_small_click_image = 2131296317;
        public static final int ad_splash_has_wifi_loaded = 2131296318;
        public static final int ad_splash_ignore = 2131296319;
        public static final int ad_splash_jump_btn = 2131296320;
        public static final int ad_splash_logo = 2131296321;
        public static final int ad_splash_skip_loading = 2131296322;
        public static final int banner_space = 2131296402;
        public static final int splash_video_frame = 2131297478;
        public static final int splash_video_layout = 2131297479;
        public static final int splash_view = 2131297480;
        public static final int video_loading_progress = 2131297862;
        public static final int video_surface = 2131297873;
    }

    public static final class string {
        public static final int app_name = 2131755109;
        public static final int splash_ad_button_text = 2131755769;
        public static final int splash_ad_call_back_button = 2131755770;
        public static final int splash_ad_call_back_id = 2131755771;
        public static final int splash_ad_ignore = 2131755772;
        public static final int splash_ad_not_showing_reason_callback = 2131755773;
        public static final int splash_ad_not_showing_reason_expired = 2131755774;
        public static final int splash_ad_not_showing_reason_first_refresh_error_only_cpt = 2131755775;
        public static final int splash_ad_not_showing_reason_image_not_download = 2131755776;
        public static final int splash_ad_not_showing_reason_image_or_video_not_download = 2131755777;
        public static final int splash_ad_not_showing_reason_in_foreground = 2131755778;
        public static final int splash_ad_not_showing_reason_leave_interval = 2131755779;
        public static final int splash_ad_not_showing_reason_limited = 2131755780;
        public static final int splash_ad_not_showing_reason_no_ad = 2131755781;
        public static final int splash_ad_not_showing_reason_not_first_refresh_error = 2131755782;
        public static final int splash_ad_not_showing_reason_splash_interval = 2131755783;
        public static final int splash_ad_not_showing_reason_time_not_yet = 2131755784;
        public static final int splash_ad_not_showing_reason_video_not_download = 2131755785;
        public static final int splash_ad_open_third_app_btn_text = 2131755786;
        public static final int splash_ad_wifi_loaded_default = 2131755787;
    }

    public static final class layout {
        public static final int splash_ad_layout_video = 2131427782;
        public static final int splash_ad_view = 2131427783;
    }

}
