/*
 * Holds the app settings the server sends as JSON, which Gson fills by matching each
 * @SerializedName key to a field, with nested static classes for grouped settings. Boxed fields
 * (Integer, Boolean, Long) stay null when a key is missing, so readers can tell "not sent" from a
 * real zero or false. Primitive fields and fields with initializers keep their declared defaults
 * because Gson starts from the no-arg constructor. Only two nested classes have logic:
 * RefreshHintAnimation.parseList turns a JSON string into a list, and ShortcutsConfig builds
 * launcher ShortcutInfo objects by loading each item's icon through ImageLoader and gathering the
 * results with RxJava. All fields are public and mutable, and nothing here synchronizes access.
 */
package com.ss.android.application.app.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.ss.android.ad.AdConfig;
import com.ss.android.ad.R;
import com.ss.android.application.ugc.model.UgcTipConfig;
import com.ss.android.application.article.dislike.DislikeConfig;
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.application.app.nativeprofile.models.TopTab;
import com.ss.android.framework.locale.LocaleItem;
import com.ss.android.framework.statistic.AppLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

public class RemoteConfig {
    /**
     * Gson binds by the annotation string, not the field name, so renaming a field is harmless but
     * editing a key breaks the binding. Each boxed value here is null when the payload omits it,
     * and unboxing it without a null check throws NullPointerException.
     */
    @SerializedName("image_loader_type")
    public Integer imageLoaderType;
    @SerializedName("server_time")
    public Long serverTime;
    @SerializedName("update_badge_interval")
    public Long updateBadgeInterval;
    @SerializedName("releech_timeout")
    public Integer releechTimeout;
    @SerializedName("repost_input_hint")
    public String repostInputHint;
    /**
     * These interval field names end in Sec while their JSON keys do not. The class stores the
     * numbers exactly as sent and does no unit conversion.
     */
    @SerializedName("lbs_alert_interval")
    public Integer locationAlertIntervalSec;
    @SerializedName("lbs_locate_interval")
    public Integer locationLocateIntervalSec;
    @SerializedName("lbs_sync_interval")
    public Integer uploadIntervalSec;
    @SerializedName("lbs_flags")
    public Integer locationFlags;
    @SerializedName("flag_switch_http")
    public Boolean useHttp;
    @SerializedName("upload_leech_error_detail_probability")
    public Integer uploadLeechDetailProbability;
    @SerializedName("key_new_detail_flag")
    public Boolean useNewDetailActivity;
    @SerializedName("key_user_retrofit_flag")
    public Boolean useRetrofitFlag;
    @SerializedName("ping_google")
    public Boolean pingGoogle;
    @SerializedName("send_event_v1")
    public Integer sendEventV1;
    @SerializedName("http_referer")
    public String httpReferer;
    @SerializedName("tweak_webview_drawing_cache")
    public Integer tweakWebviewDrawingCache;
    @SerializedName("stream_title_lines_strategy")
    public Integer streamLinesStrategy;
    @SerializedName("video_autoplay_default_pref")
    public Integer videoAutoPlayDefaultPref;
    @SerializedName("gif_autoplay_settings")
    public Boolean showGifAutoPlaySetting;
    @SerializedName("gif_autoplay_default_pref")
    public Integer gifAutoPlayDefaultPref;
    @SerializedName("immersive_autoplay_policy")
    public Integer immersiveVideoAutoplayPolicy;
    @SerializedName("lazy_load_policy")
    public Integer lazyLoadPolicy;
    @SerializedName("related_video_preload_policy")
    public Integer relatedVideoPreloadPolicy;
    /**
     * Nested objects like this one stay null when the key is absent, so callers must check the
     * outer field before reading any template string.
     */
    @SerializedName("share_templates")
    public ShareTemplates shareTemplates;
    @SerializedName("login_popup")
    public LoginPopup loginPopup;
    @SerializedName("uninstall_survey_url")
    public String uninstallSurveyUrl;
    /**
     * Gson builds this as a String-to-String map from a JSON object. A JSON object with repeated
     * keys cannot map to two entries, because a map holds one value per key.
     */
    @SerializedName("package_install_check_list")
    public Map<String, String> packageInstallCheckList;
    @SerializedName("gif_click_to_detail")
    public Integer gifClickToDetail;
    @SerializedName("video_cache_switch")
    public Boolean videoCacheOn;
    @SerializedName("use_ijk_mediaplayer")
    public Boolean useIjkMediaplayer;
    /**
     * This is the only nested config with behavior; see createShortcuts for the preconditions on
     * its list.
     */
    @SerializedName("shortcuts_config")
    public ShortcutsConfig shortcutsConfig;
    @SerializedName("allow_permanent_notify")
    public Integer allowPermanentNotify;
    @SerializedName("permanent_notify_enable")
    public Integer permanentNotifyEnable;
    @SerializedName("permanent_notify_wifi_refresh_interval")
    public Integer permanentNotifyWifiRefreshInterval;
    @SerializedName("permanent_notify_mobile_refresh_interval")
    public Integer permanentNotifyMobileRefreshInterval;
    @SerializedName("permanent_notify_refresh_count")
    public Integer permanentNotifyRefreshCount;
    @SerializedName("permanent_notify_replace_interval")
    public Integer permanentNotifyReplaceInterval;
    @SerializedName("refresh_token_job_interval")
    public Integer refreshTokenJobInterval;
    @SerializedName("gcm_wake_job_interval")
    public Integer gcmWakeJobInterval;
    @SerializedName("upload_gcm_token_interval")
    public Long uploadGcmTokenInterval;

    @SerializedName("timer_task_strategy")
    public Integer timerTaskStrategy;

    @SerializedName("default_local_push_interval")
    public Long defaultLocalPushInterval;
    @SerializedName("default_local_push_retry_interval")
    public Long defaultLocalPushRetryInterval;

    //多push触达，过滤间隔
    @SerializedName("muti_push_reach_filter_interval")
    public Long mMutiPushReachFilterInterval;
    //push sdk参数设置
    @SerializedName("push_sdk_allow_one_pixel_alive")
    public Boolean mPushSdkAllowOffAlive;
    /**
     * These push switches are read purely by key. Several Java names drift from their keys, for
     * example mPushSdkAllowPushJobService binds "push_sdk_allow_job_schedule_alive".
     */
    @SerializedName("push_sdk_allow_push_daemon_alive")
    public Boolean mPushSdkAllowPushDaemonMonitor;
    @SerializedName("push_sdk_allow_job_schedule_alive")
    public Boolean mPushSdkAllowPushJobService;

    @SerializedName("push_sdk_shut_push_onstop_service")
    public Boolean mPushSdkShutPushOnStopService;
    @SerializedName("push_sdk_update_sender_interval")
    public Integer mPushSdkUpdateSenderIntervalTimeSecond;
    @SerializedName("push_sdk_update_token_interval")
    public Integer mPushSdkUpdateTokenIntervalTimeSecond;
    @SerializedName("push_sdk_allow_start_notify_service")
    public Boolean mPushSdkAllowStartNotifyService;
    @SerializedName("push_msg_group")
    public Integer pushMsgGroupEnable;
    @SerializedName("max_notify_count")
    public Integer maxNotifyCount;
    @SerializedName("notify_fresh_period")
    public Integer notifyFreshPeriod;
    @SerializedName("push_detail_back_strategy")
    public Integer pushDetailBackStrategy;
    @SerializedName("main_page_back_strategy")
    public Integer mainPageBackPressed;
    @SerializedName("enable_lock_screen")
    public Boolean mEnableLockScreen;
    /**
     * The generic element type tells Gson to build AdConfig objects, so each array element must be
     * a JSON object that fits AdConfig's fields.
     */
    @SerializedName("ad_config")
    public List<AdConfig> mAdConfig;
    @SerializedName("category_refresh_interval")
    public Integer categoryRefreshInterval;
    @SerializedName("use_async_mediaplayer")
    public Boolean useAsyncMediaPlayer;
    @SerializedName("ugc_title_menu_style")
    public Integer ugcTitleMenuStyle;
    @SerializedName("ugc_publish_title_hint")
    public String ugcPublishTitleHint;
    @SerializedName("play_embedded_video_with_native")
    public Boolean playEmbeddedVideoWithNative;
    /**
     * The morning and night hour bounds and the enable flag are three independent keys stored as
     * sent. Any range or ordering between the two hours is left to whoever reads them.
     */
    @SerializedName("not_disturb_max_morning_hour_time")
    public Integer mNotDisturbMaxMorningHourTime;

    @SerializedName("not_disturb_min_night_hour_time")
    public Integer mNotDisturbMinNightHourTime;

    @SerializedName("enable_not_disturb_user_at_night")
    public Boolean mEnableNotDisturbUserAtNight;

    /**
     * The field name and the nested type name differ; the JSON key "native_escape_config" is what
     * binds it.
     */
    @SerializedName("native_escape_config")
    public NativeEscapeConfig mNativeTransCodeSetting;
    /**
     * This flag is declared as a String rather than a Boolean, so readers compare text and not
     * truth values.
     */
    @SerializedName("show_category_scroll_animation")
    public String showCategoryScrollAnimation;
    @SerializedName("shut_push_on_stop_service")
    public Integer shutPushOnStopService;

    @SerializedName("enable_preload_video_ad")
    public Boolean enablePreloadVideoAd;
    @SerializedName("use_mediaplayer_type")
    public Integer useMediaPlayerType;
    @SerializedName("ui_style_feed_image_position")
    public Integer uiStyleFeedImagePosition;
    @SerializedName("show_title_bar_record_video")
    public Boolean showTitleBarRecordVideo;
    @SerializedName("show_me_tab_record_video")
    public Boolean showMeTabRecordVideo;
    @SerializedName("last_read_refresh")
    public Integer lastReadRefreshEnable;

    @SerializedName("ugc_permission_guide_title")
    public String ugcPermissionGuideTitle;
    @SerializedName("show_translucent_percent")
    public Integer showTranslucentPercent;
    @SerializedName("use_appsetting_model")
    public Boolean useAppsettingModel;

    @SerializedName("enable_search_suggestion")
    public Integer searchSuggestionEnable;

    @SerializedName("enable_search_trending")
    public Integer enableSearchTrending;
    /**
     * Unlike most settings, this is a primitive with an initializer, so a missing key leaves 0
     * instead of null and needs no null check.
     */
    @SerializedName("ui_detail_function_title_policy")
    public int mDetaiNatantPolicy = 0;

    @SerializedName("ui_detail_video_title_fold_policy")
    public int mDetailTitleFoldPolicy = 0;

    @SerializedName("show_language_switch")
    public Integer showLanguageSwitch;

    /**
     * Two separate locale lists come from different keys, "alert_available_locales" and "locales".
     * Either can be null on its own.
     */
    @SerializedName("alert_available_locales")
    public List<LocaleItem> alertAvailableLocales;

    @SerializedName("locales")
    public List<LocaleItem> availableLocales;

    @SerializedName("show_language_select_alert")
    public Integer showLanguageSelectAlert;

    @SerializedName("video_cache_max_size")
    public Integer videoCacheMaxSize;

    @SerializedName("disable_article_info_layer")
    public Integer disabledInfoLayout;

    @SerializedName("follow_in_metab")
    public Integer followInMeTab;

    @SerializedName("detail_back_button_show_digg")
    public Boolean mShowDigNearBack;
    @SerializedName("float_instant_view_guide_text")
    public String floatInstantViewGuideText;
    /**
     * With Object as the element type, Gson picks generic values: JSON objects become maps, arrays
     * become lists, numbers become doubles, and strings and booleans keep their kinds. Readers
     * must cast each element.
     */
    @SerializedName("report_options")
    public List<Object> articleReportOptions;

    @SerializedName("hide_video_titlebar_delay")
    public Long hideVideoTitlebarDelay;

    @SerializedName("enable_send_screen_state_event")
    public Boolean enableSendScreenStateEvent;
    @SerializedName("comment_login_style")
    public Integer unloginCommentMode;
    @SerializedName("comment_login_label")
    public String unloginCommentLabel;
    @SerializedName("comment_login_modify_profile_dialog")
    public Integer mLoginModifyProfile;
    @SerializedName("enable_local_push")
    public Boolean enableLocalPush;
    /**
     * Comment report options are typed the same loose way as the article ones above, so the same
     * casting applies.
     */
    @SerializedName("report_comment_options")
    public List<Object> commentReportOptions;

    @SerializedName("category_tip_interval")
    public Integer categoryTipInterval;

    @SerializedName("max_guide_count")
    public Integer maxGuideCount;

    @SerializedName("hot_comment_show_style")
    public Integer showHotCommentType;

    @SerializedName("show_floating_refresh_tip")
    public Boolean showFloatingRefreshTip;

    /**
     * The DislikeConfig type comes from the dislike package. Its fields decide how the
     * "feed_actions" object is read.
     */
    @SerializedName("feed_actions")
    public DislikeConfig feedListActions;

    @SerializedName("bottom_tab_refresh_tip")
    public BottomTabRefreshTip bottomTabRefreshTip;

    @SerializedName("show_video_volumn_icon")
    public Boolean showVideoVolumnIcon;

    @SerializedName("auto_play_next_video_new_default")
    public Boolean autoPlayNextVideoDefault;

    @SerializedName("double_video_v410_style")
    public Integer doubleVideoV410Style;

    @SerializedName("enable_google_ad_using_media_view")
    public Boolean enableAdMobMediaView;

    @SerializedName("enable_amplitude")
    public Boolean enableAmplitude;
    @SerializedName("detail_report_type")
    public Integer detailReportType;
    @SerializedName("detail_report_text")
    public String detailReportText;

    @SerializedName("related_show_top_image_video")
    public Boolean relatedTopImageVideo;

    @SerializedName("related_show_top_image_article")
    public Boolean relatedTopImageArticle;

    @SerializedName("category_force_stream_interval")
    public Integer categoryForceStreamInterval;

    @SerializedName("swipe_to_related")
    public Boolean swipeToRelated;

    @SerializedName("enable_swipe_to_next")
    public Boolean enableSwipeToNext;

    // 视频频道V410版本标识
    @SerializedName("video_channel_v410_type")
    public Boolean newVideoV410Type;
    @SerializedName("show_smart_view_switch")
    public Boolean showSmartViewSwitch;
    // 短视频开关
    @SerializedName("lockscreen_is_support_little_video")
    public Boolean mIsSupportLittleVideo;

    @SerializedName("amplitude_api_key")
    public String amplitudeApiKey;
    //是否支持邮箱登录
    @SerializedName("email_login_enabled")
    public Integer emailLoginEnabled;

    /**
     * The permission names are plain strings passed through unchanged. An empty JSON array gives
     * an empty list, while a missing key gives null.
     */
    @SerializedName("fb_read_permissions")
    public List<String> fbReadPermissions;
    @SerializedName("impression_policy")
    public Integer impressionPolicy;
    /**
     * The digest, URL and version are three independent keys, so a payload can set any subset of
     * them.
     */
    @SerializedName("js_md5")
    public String jsMd5;
    @SerializedName("js_url")
    public String jsUrl;
    @SerializedName("js_version")
    public Integer jsVersion;
    @SerializedName("lock_screen_card_type")
    public Integer mLockScreenCardType;
    @SerializedName("allow_settings_notify_enable")
    public Integer allowSettingsNotifyEnable;

    @SerializedName("enable_notification_pull_to_refresh")
    public Boolean enableNotificationPulLToRefresh;

    @SerializedName("show_ugc_me_tab_tip")
    public Boolean showUgcMeTabTip;
    @SerializedName("enable_tttracker")
    public Boolean mEnableAppLogV3;

    /**
     * Event names are kept as a List, so lookups scan it in order and duplicates in the JSON stay
     * as separate entries.
     */
    @SerializedName("event_v3_white_list")
    public List<String> mEventV3WhiteList;
    @SerializedName("feed_language_dialog_style")
    public Integer mLanguageSettingShowType;

    @SerializedName("enable_client_time_fix")
    public Boolean mEnableClientTimeFix;

    @SerializedName("feed_refresh_tip_display")
    public Integer feedRefreshTipShowHide;
    /**
     * Both share-icon flags are primitive booleans defaulting to false, so an absent key reads as
     * "off".
     */
    @SerializedName("fullscreen_video_share_icon")
    public boolean mExposeFullScreenShareIcon = false;
    @SerializedName("feed_video_share_icon")
    public boolean mExposeVideoShareIcon = false;

    @SerializedName("tpoint_guide_setting")
    public TpointGuide mTPointGuideSetting;
    @SerializedName("share_icon_style_450")
    public int mShareIconStyle450 = 0;
    @SerializedName("share_dialog_style_460")
    public int mUseShareDialogStyle460 = 0;

    @SerializedName("escaped_detail_show_shares")
    public boolean mShowDetailHeaderShares = false;
    //静默分享
    @SerializedName("one_key_share_to_platform")
    public int mSilentShareToPlatformTrigger = 0;

    /**
     * This field is filled directly from the main payload. RefreshHintAnimation.parseList builds
     * the same list type from a standalone JSON string.
     */
    @SerializedName("refresh_hint_animation")
    public List<RefreshHintAnimation> refreshHintAnimations;

    @SerializedName("tab_badge_style")
    public TabBadgeStyle tabBadgeStyle;

    @SerializedName("profile_tabs")
    public ProfileTabs mProfileTabsSetting;

    @SerializedName("subscription_to_follow_guide")
    public SubscriptionGuide subscriptionToFollowGuide;

    @SerializedName("pull_to_refresh_guide")
    public PullToRefreshGuide pullToRefreshGuide;

    @SerializedName("http_protocol_policy")
    public Integer httpProtocolPolicy;

    @SerializedName("tab_layout_md_design")
    public Boolean useTabLayoutMdDesign;

    @SerializedName("close_setting_tip_show_max_times")
    public Integer mCloseSettingTipShowMaxTimes;

    @SerializedName("feed_ugc_tips_guide")
    public FeedUgcTipsGuide ugcFeedGuideSetting;

    @SerializedName("me_tab_ugc_tips_guide")
    public MeTabUgcTipsGuide ugcMeTabGuideSetting;

    /**
     * Gson builds each map value as an AppLog.EventConfig from the JSON object under each event
     * name.
     */
    @SerializedName("app_events_blacklist")
    public Map<String, AppLog.EventConfig> appEventsBlackList;

    @SerializedName("stories_tab_red_dot")
    public StoriesRedDotGuide mStoriesRedDotGuide;

    @SerializedName("stories_tab_float_window")
    public StoriesFloatWindowGuide mStoriesFloatWindowGuide;

    @SerializedName("allow_html_video")
    public Integer allowHtmlVideo;
    /**
     * Because the field type is a Set, duplicate names in the JSON array collapse to a single
     * entry.
     */
    @SerializedName("appsee_event_whitelist")
    public Set<String> appseeEventWhitelist;
    @SerializedName("appsee_integration")
    public Integer appseeIntegration;
    @SerializedName("article_comment_max_text_length")
    public Integer articleCommentMaxTextLength;
    @SerializedName("article_comment_too_long_tips")
    public String articleCommentTooLongTips;
    @SerializedName("article_content_host_list")
    public List<String> articleContentHostList;
    @SerializedName("article_detail_titlebar_style")
    public Integer articleDetailTitlebarStyle;
    @SerializedName("article_expire_seconds")
    public Integer articleExpireSeconds;
    @SerializedName("article_host_list")
    public List<String> articleHostList;
    @SerializedName("ugc_tab_tips_guide")
    public UgcTipConfig bottomTabUgcShowGuide;
    @SerializedName("close_active_push_alert")
    public Integer closeActivePushAlert;
    @SerializedName("debug_stream_net_error_cnt")
    public Integer debugStreamNetErrorCnt;
    @SerializedName("default_show_video_tab")
    public Integer defaultShowVideoTab;
    @SerializedName("detail_title_bar_auto_fold")
    public Boolean detailTitleBarAutoFold;
    @SerializedName("enable_facebook_ad_using_media_view")
    public Boolean enableFbMediaView;
    @SerializedName("enable_fb_post_video_ad_prediction")
    public Boolean enableFbPostVideoAdPrediction;
    @SerializedName("enable_net_channel_select")
    public Boolean enableNetSelectChannel;
    @SerializedName("enable_net_speed_test")
    public Boolean enableNetSpeedTest;
    @SerializedName("fix_imm_memory_leak")
    public Integer fixImmMemoryLeak;
    @SerializedName("hide_explore_follow_entry")
    public Boolean hideExploreFollowEntry;
    @SerializedName("http_event_config")
    public HttpEventConfig httpEventConfig;
    @SerializedName("immersive_show_top_comments")
    public Boolean immersiveGodComment;
    @SerializedName("instant_view_check_box_cancel_max_count")
    public Integer instantViewCheckboxCancelMaxCount;
    @SerializedName("instant_view_check_box_count")
    public Integer instantViewCheckboxCount;
    @SerializedName("instant_view_check_box_default")
    public Integer instantViewCheckboxDefault;
    @SerializedName("instant_view_check_box_text")
    public String instantViewCheckboxText;
    @SerializedName("instant_view_guide_text")
    public String instantViewGuideText;
    @SerializedName("instant_view_switch_text")
    public String instantViewSwitchText;
    @SerializedName("instant_view_text")
    public String instantViewText;
    @SerializedName("intercept_urls")
    public List<String> interceptUrls;
    @SerializedName("list_display_time_enabled")
    public Boolean listDisplayTimeEnable;
    @SerializedName("article_comment_tips")
    public CommentTips mCommentTipsSetting;
    @SerializedName("enable_filter_muti_push_reach")
    public Boolean mEnableFilterMutiPushReach;
    @SerializedName("report_copy_right")
    public ReportCopyRight mReportCopyRight;
    @SerializedName("me_tab_banner_settings")
    public MeTabBanner meTabBannerSettings;
    @SerializedName("net_sdk_type")
    public Integer netSdkType;
    @SerializedName("preload_channel")
    public Integer preloadChannel;
    @SerializedName("preload_count_max")
    public Integer preloadCountMax;
    @SerializedName("preload_count_min")
    public Integer preloadCountMin;
    @SerializedName("preload_count_normal")
    public Integer preloadCountNormal;
    @SerializedName("preload_feed_first_ad_ahead")
    public Boolean preloadFeedFirstAdAhead;
    @SerializedName("search_button_version")
    public String searchBarPostion;
    @SerializedName("server_user_id")
    public String serverUserId;
    @SerializedName("show_ugc_tab")
    public Boolean showBottomTabUgc;
    @SerializedName("login_newsletter_checkbox")
    public Integer showLoginNewsletterCheckbox;
    @SerializedName("show_notifications_settings")
    public Boolean showNotificationsSettings;
    @SerializedName("water_fall_show_view_count")
    public Boolean showWaterfallShowViewCount;
    @SerializedName("splash_ad_time_gap")
    public Long splashAdTimeGap;
    @SerializedName("splash_ad_version")
    public Integer splashAdVersion;
    @SerializedName("splash_delay_time")
    public Long splashDelayTime;
    @SerializedName("thumbnail_show_style")
    public Integer thumbNailShowType;
    @SerializedName("traffic_track_interval_sec")
    public Integer traffixTrackIntervalSec;
    /**
     * These two are primitive ints with no initializer, so a missing key leaves 0.
     */
    @SerializedName("ugc_record_max_time")
    public int ugcRecordMaxTime;
    @SerializedName("ugc_video_hardware_encode")
    public int ugcVideoHardwareEncodeEnable;
    @SerializedName("enable_video_immersive_mode")
    public Boolean useImmersiveVideoPlay;
    @SerializedName("use_ok_http")
    public Integer useOkHttp;
    @SerializedName("video_tab_tips")
    public VideoTabTips videoTabTips;
    /**
     * This field is boxed but initialized to false, so a missing key leaves false rather than
     * null.
     */
    @SerializedName("comment_inputbox_list_show")
    public Boolean mCommentBoxFeedShow = false;

    /**
     * Only one field is here: a list of per-URL AppLog.SamplingConfig rules, null when "url_rules"
     * is absent.
     */
    public static class HttpEventConfig {
        @SerializedName("url_rules")
        public List<AppLog.SamplingConfig> urlRules;
    }

    public static class MeTabBanner {
        @SerializedName("show_banner")
        public Boolean showBanner;

        @SerializedName("image_url")
        public String imageUrl;

        @SerializedName("link_url")
        public String linkUrl;
    }

    public static class ShareTemplates {
        @SerializedName("twitter")
        public String twitter;
        @SerializedName("facebook")
        public String facebook;
        @SerializedName("system")
        public String system;
    }

    /**
     * The initializers act only when the "stories_tab_red_dot" object is present but omits a key;
     * if the whole object is missing, the outer field is null. The 86400 frequency default equals
     * one day counted in seconds.
     */
    public static class StoriesRedDotGuide {
        @SerializedName(value = "enable")
        public boolean mEnable = false;
        @SerializedName(value = "frequency")
        public long mFrequency = 86400; // 24 * 60 * 60
        @SerializedName(value = "show_after_launch_duration")
        public int mShowAfterLaunchDuration = 180; // 3 * 60
        @SerializedName(value = "show_number")
        public int mShowNumber = 8;
        /**
         * There is no initializer, so a missing key leaves false.
         */
        @SerializedName(value = "is_always_show")
        public boolean mIsAlwaysShow;
    }

    /**
     * As with the red-dot guide, these defaults fill gaps only inside a present JSON object:
     * duration 5, frequency 86400, 3 total times and a launch time of 3.
     */
    public static class StoriesFloatWindowGuide {
        @SerializedName(value = "enable")
        public boolean mEnable = false;
        @SerializedName(value = "duration")
        public long mDuration = 5;
        @SerializedName(value = "frequency")
        public long mFrequency = 86400; // 24 * 60 * 60
        @SerializedName(value = "total_times")
        public int mTotalTimes = 3;
        @SerializedName(value = "show_at_launch_time")
        public int mShowAtLaunchTime = 3;
        /**
         * The list starts empty rather than null, so a present object without "image_urls" can be
         * iterated without a null check.
         */
        @SerializedName(value = "image_urls")
        public List<String> mUrls = new ArrayList<>();
        @SerializedName("content")
        public String mContent;
    }

    /**
     * The trigger count defaults to 3 and the guide starts disabled unless the object says
     * otherwise.
     */
    public static class MeTabUgcTipsGuide {
        @SerializedName("times")
        public int mShowUgcTipTimesTrigger = 3;
        @SerializedName("enable")
        public boolean mUgcMeTabGuideEnable = false;
        @SerializedName("image_url")
        public String mUrl;

        @Override
        public String toString() {
            // Because the left operand is already a String, each '\n' char is appended as a
            // newline and not added as a number. The result is three "name = value" lines.
            return "mShowUgcTipTimesTrigger = " + mShowUgcTipTimesTrigger + '\n'
                    + "mUgcMeTabGuideEnable = " + mUgcMeTabGuideEnable + '\n'
                    + "mUrl = " + mUrl;
        }
    }

    /**
     * mUgcFeedGuideEnable has no initializer and so defaults to false. The auto-dismiss defaults
     * to 8 and the trigger count to 3.
     */
    public static class FeedUgcTipsGuide {
        @SerializedName("enable")
        public boolean mUgcFeedGuideEnable;
        @SerializedName("duration")
        public long mAutoDismissSeconds = 8;
        @SerializedName("times")
        public int mShowUgcTipTimesTrigger = 3;
        @SerializedName("tips")
        public String mTips;

        @Override
        public String toString() {
            return "mUgcFeedGuideEnable = " + mUgcFeedGuideEnable + '\n'
                    + "mAutoDismissSeconds = " + mAutoDismissSeconds + '\n'
                    + "mShowUgcTipTimesTrigger = " + mShowUgcTipTimesTrigger + '\n'
                    + "mTips = " + mTips;
        }
    }

    /**
     * Every switch defaults to false and every timeout to 0, so a present but empty object turns
     * everything off. The timeout units are not set here.
     */
    public static class NativeEscapeConfig {
        @SerializedName("enable_preload")
        public boolean mIsPreload = false;
        @SerializedName("enable_transcode")
        public boolean mIsTransCode = false;
        @SerializedName("enable_check_net")
        public boolean mIsEnableCheckNet = false;
        @SerializedName("enable_net_4G")
        public boolean mIsEnableNet4G = false;
        @SerializedName("enable_net_wifi")
        public boolean mIsEnableNetWIFI = false;
        @SerializedName("enable_net_other")
        public boolean mIsEnableNetOther = false;
        @SerializedName("time_out_db_cache")
        public int mTimeOutDBCache = 0;
        @SerializedName("time_out_trans_code")
        public int mTimeOutTransCode = 0;
        @SerializedName("time_out_html_download")
        public int mTimeOutHtmlDownload = 0;
        @SerializedName("smart_type")
        public int mSmartType = 0;
    }

    /**
     * mCheckAlertShow is the only flag in this class that defaults to true. A present object that
     * omits "check_enable" therefore still shows the check alert.
     */
    public static class TpointGuide {
        @SerializedName("enable")
        public boolean mTpointShow = false;
        @SerializedName("task_enable")
        public boolean mEnableTask;
        @SerializedName("check_enable")
        public boolean mCheckAlertShow = true;
        @SerializedName("tpoint_float_box_show_times")
        public int show_times = 0;

        @Override
        public String toString() {
            return "mTpointShow = " + mTpointShow + '\n'
                    + "mCheckAlertShow = " + mCheckAlertShow + '\n'
                    + "mEnableTask" + mEnableTask + '\n'
                    + "show_times" + show_times;
        }
    }

    public static class ReportCopyRight {
        @SerializedName("enable")
        public boolean mEnable;

        @SerializedName("content")
        public String mContent;

        @Override
        public String toString() {
            // This produces, for example, "[\nmEnable = true\nContent = text]". The content sits
            // on the same line as the closing bracket.
            return "[\n" +
                    "mEnable = " + mEnable + '\n' +
                    "Content = " + mContent + "]";
        }
    }

    public static class CommentTips {
        @SerializedName("article_comment_tip")
        public String article_comment_tip;
        @SerializedName("bottom_bar_comment_tip")
        public String bottom_bar_comment_tip;
        @SerializedName("article_comment_reply_tip")
        public String comment_reply_tip;
        @SerializedName("top_comment_tip")
        public String top_comment_tip;
    }

    /**
     * All three fields are boxed, so any of them can be null for an element that leaves out its
     * key.
     */
    public static class RefreshHintAnimation {
        @SerializedName("enable")
        public Boolean enable;
        @SerializedName("tab")
        public String tab;
        @SerializedName("style")
        public Integer style;

        /**
         * This returns an empty ArrayList for null or empty input; otherwise it returns whatever
         * Gson parses. Malformed JSON makes Gson throw JsonSyntaxException to the caller.
         */
        public static List<RefreshHintAnimation> parseList(Gson gson, String data) {
            List<RefreshHintAnimation> items = new ArrayList<>();

            // TextUtils.isEmpty treats null and "" the same, so both skip parsing and keep the
            // empty list.
            if (!TextUtils.isEmpty(data)) {
                // The anonymous TypeToken subclass keeps the generic type
                // List<RefreshHintAnimation>, which erasure would lose. Without it, Gson would not
                // know to build RefreshHintAnimation elements.
                items = gson.fromJson(data, new TypeToken<List<RefreshHintAnimation>>() {
                }.getType());
            }

            // The returned list is either the fresh empty ArrayList or Gson's result. The caller
            // owns it and may change it.
            return items;
        }
    }

    /**
     * enable is a primitive and defaults to false; mTabs is null when "tabs" is absent.
     */
    public static class ProfileTabs {
        @SerializedName(value = "enable")
        public boolean enable;
        @SerializedName(value = "tabs")
        public List<TopTab> mTabs;
    }

    public static class SubscriptionGuide {
        @SerializedName("enable")
        public Boolean enable;
        @SerializedName("launch_times")
        public Integer launchTimes;
    }

    public static class PullToRefreshGuide {
        @SerializedName("enable")
        public Boolean enable;
        @SerializedName("launch_times")
        public Integer launchTimes;
        @SerializedName("style")
        public Integer style;
        @SerializedName("animation_repeat_times")
        public Integer repeatTimes;
    }

    public static class BottomTabRefreshTip {
        @SerializedName("enable")
        public Boolean enable;
        @SerializedName("duration")
        public Float duration;
        @SerializedName("load_more_times")
        public Integer loadMoreTimes;
    }

    public static class VideoTabTips {
        @SerializedName("switch")
        public Boolean enable;
        @SerializedName("text")
        public String text;
        @SerializedName("duration")
        public Float duration;
    }

    public static class LoginPopup {
        @SerializedName("active_count")
        public Long activeCount;
        @SerializedName("style")
        public String style;
        @SerializedName("alert_label")
        public String alertLabel;
    }

    public static class TabBadgeStyle {
        @SerializedName("funny")
        public String funny;
        @SerializedName("local")
        public String local;
        @SerializedName("subscribe")
        public String subscribe;
        @SerializedName("stories")
        public String stories;
        @SerializedName("me")
        public String me;
        @SerializedName("gif")
        public String gif;
    }

    /**
     * enable and shortcuts are independent keys. createShortcuts does not read enable, so callers
     * decide whether to call it.
     */
    public static class ShortcutsConfig {
        @SerializedName("enable")
        public Boolean enable;
        @SerializedName("shortcuts")
        public List<ShortcutItem> shortcuts;

        /**
         * shortcuts must be non-null, because both Observable.from and the size() call for the
         * seed read it while the chain is built. For example, three items where one image fails to
         * load give a single emission: a list of two ShortcutInfo objects.
         */
        public Observable<List<ShortcutInfo>> createShortcuts(final Context context) {
            // flatMap merges the per-item Observables, so the order in the list follows completion
            // order, which can differ from the order in the JSON.
            return Observable.from(shortcuts).flatMap(new Func1<ShortcutItem, Observable<ShortcutInfo>>() {
                @Override
                public Observable<ShortcutInfo> call(ShortcutItem shortcutItem) {
                    return shortcutItem.createShortcut(context);
                }
            }).reduce((List<ShortcutInfo>) new ArrayList<ShortcutInfo>(shortcuts.size()), new Func2<List<ShortcutInfo>, ShortcutInfo, List<ShortcutInfo>>() {
                @Override
                public List<ShortcutInfo> call(List<ShortcutInfo> shortcutInfos, ShortcutInfo shortcutInfo) {
                    // The accumulator adds to and returns the same list instance, so no copies are
                    // made as items arrive.
                    shortcutInfos.add(shortcutInfo);
                    return shortcutInfos;
                }
            });
        }

        /**
         * Each item carries the fields ShortcutInfo needs: an id, a label, an icon URL and a
         * deeplink opened with ACTION_VIEW.
         */
        public static class ShortcutItem {
            /**
             * The annotation lets the JSON key contain a hyphen, which a Java field name cannot.
             */
            @SerializedName("shortcut-id")
            public String shortcutId;
            @SerializedName("text")
            public String text;
            @SerializedName("img_url")
            public String imgUrl;
            @SerializedName("deeplink")
            public String deeplink;

            /**
             * This emits at most one ShortcutInfo, built after the bitmap arrives. On any error it
             * completes empty instead of failing.
             */
            public Observable<ShortcutInfo> createShortcut(final Context context) {
                // ImageLoader.loadBitmap supplies the icon as an Observable<Bitmap>, and map turns
                // each emitted bitmap into a ShortcutInfo.
                return ImageLoader.loadBitmap(context, imgUrl, false)
                        .map(new Func1<Bitmap, ShortcutInfo>() {
                            @Override
                            public ShortcutInfo call(final Bitmap bitmap) {
                                // Any exception thrown while building, such as from parsing a null
                                // deeplink with Uri.parse or from the builder rejecting its id,
                                // becomes an onError that the fallback below absorbs. The disabled
                                // message comes from the ad module's string resources.
                                return new ShortcutInfo.Builder(context, shortcutId)
                                        .setShortLabel(text)
                                        .setIcon(Icon.createWithBitmap(bitmap))
                                        .setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink)))
                                        .setDisabledMessage(context.getString(R.string.app_shortcuts_disabled_message))
                                        .build();
                            }
                        })
                        .onErrorResumeNext(Observable.<ShortcutInfo>empty());
            }
        }
    }
}
