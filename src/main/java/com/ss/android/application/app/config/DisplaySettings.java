/*
 * Holds display and UI feature switches in a preference store named "setting_display", reached
 * through one shared static instance. Server settings arrive as a RemoteConfig, and
 * saveFromAppSettings copies them into the typed preference fields in one bulk edit. UI code then
 * reads them through the public fields or the getters. Some getters mix stored values with runtime
 * state: the record-video entry also checks the UGC guide model, and the Me-tab banner switches to
 * a local fantasy banner when FantasyHelper reports ready. The native transcoding group is stored
 * as one JSON object and read back to decide whether transcoding runs on the current network and
 * with which timeouts. The stories tab counters and timestamps have no server source here and are
 * only changed through their setters.
 */
package com.ss.android.application.app.config;

import com.google.gson.reflect.TypeToken;
import com.ss.android.ad.R;
import com.ss.android.application.ugc.guide.UgcGuideModel;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.RemoteConfig;
import com.ss.android.application.app.schema.SchemeRouter;
import com.ss.android.application.fantasy.FantasyHelper;
import com.ss.android.application.social.SocialPlatformAdapter;
import com.ss.android.framework.sharedpref.MultiProcessSharedPrefModel;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.utils.app.GsonTypeAdapter;

import java.util.concurrent.TimeUnit;

/**
 * Each field is a preference wrapper built from a key and a default, so a field's default applies
 * until something is written under that key.
 */
@SuppressWarnings("LeakField")
public class DisplaySettings extends MultiProcessSharedPrefModel {

    public static DisplaySettings instance = new DisplaySettings();

    public static DisplaySettings getInstance() {
        return instance;
    }

    @Override
    protected String getPrefName() {
        // Every preference field in this class is stored under this file name; renaming it would
        // make all stored values fall back to their defaults.
        return "setting_display";
    }

    @Override
    protected int getMigrationVersion() {
        // Version 0 together with the empty onMigrate means stored values are read as they are,
        // with no conversion step.
        return 0;
    }

    @Override
    protected void onMigrate(int from) {
    }

    /** 在列表页展示观看数开关. */
    public BooleanPref waterfallShowViewCount = new BooleanPref("water_fall_show_view_count", true);

    /** Whether feed cards preview their article before it is opened. */
    public BooleanPref feedItemSetting = new BooleanPref("feed_item_preview", false);

    /** 标题行数策略. */
    public IntPref streamTitleLinesStrategy = new IntPref("stream_title_lines_strategy", 0);

    /** 用于存储是否展示分类tab的滚动动画 */
    public StringPref showCategoryScrollAnimation = new StringPref("show_category_scroll_animation", "false");

    /** 控制是否在标题栏显示录制视频按钮 */
    public BooleanPref showTitleBarRecordVideo = new BooleanPref("show_title_bar_record_video", false);
    /** 控制是否显示分享按钮 */
    public BooleanPref feedVideoShareIcon = new BooleanPref("feed_video_share_icon", false);
    /** 二级开关判断feedVideoShareIcon*/
    public BooleanPref feedVideoShareIconSecond = new BooleanPref("feed_video_share_icon", false);
    /**
     * Set from mExposeFullScreenShareIcon, separate from the feed share icon flags.
     */
    public BooleanPref fullscreenVideoShareIcon = new BooleanPref("fullscreen_video_share_icon", false);
    /**
     * Integer style code copied from mShareIconStyle450.
     */
    public IntPref shareIconStyle450 = new IntPref("share_icon_style_450", 0);

    /**
     * 在Me tab显示拍摄入口
     */
    public BooleanPref showMeTabRecordVideo = new BooleanPref("show_me_tab_record_video", false);

    /**
     * 在Me tab显示摄影入口banner
     */
    public BooleanPref showMeTabBanner = new BooleanPref("show_me_tab_banner", false);
    /**
     * Only used when FantasyHelper is not ready; otherwise getMeTabBannerImageUrl ignores it.
     */
    public StringPref meTabBannerImageUrl = new StringPref("me_tab_banner_image_url", "");
    /**
     * Same rule as the image URL: a ready FantasyHelper replaces it with a built fantasy URI.
     */
    public StringPref meTabBannerLinkUrl = new StringPref("me_tab_banner_link_url", "");

    /** 下拉页是否支持pull to refresh */
    @SuppressWarnings("unused")
    public BooleanPref enableNotificationPullToRefresh = new BooleanPref("enable_notification_pull_to_refresh", true);

    /** 是否展示通知设置 */
    public BooleanPref showNotificationsSettings = new BooleanPref("show_notifications_settings", false);

    /** 邮箱登录的线上开关*/
    public IntPref emailLoginEnabled =
            new IntPref("email_login_enabled", SocialPlatformAdapter.isAppLogEnabled() ? 1 : 0);

    /** 是否隐藏关注 tab 的入口*/
    public BooleanPref hideExploreFollowEntry = new BooleanPref("hide_explore_follow_entry", false);

    /**
     * 举报页是否展示版权信息
     */
    public BooleanPref showReportCopyRight = new BooleanPref("show_report_copy_right", true);
    /**
     * Default comes from getStringById, which yields an empty string if BaseApplication has no
     * instance when this class is initialised.
     */
    public StringPref reportCopyRightStr =
            new StringPref("report_copy_right_str", getStringById(R.string.feedback_copyright));

    /**
     * 详情页back button的点赞开关
     */
    public BooleanPref detailBackButtonShowDigg = new BooleanPref("detail_back_button_show_digg", false);

    /**
     * 热评展示样式
     */
    private IntPref hotCommentShowStyle = new IntPref("hot_comment_show_style", 1);

    /**
     * 语言选择弹窗样式
     */
    public IntPref feedLanguageDialogStyle = new IntPref("feed_language_dialog_style", 0);

    /**
     * 详情页置顶评论引导文案
     */
    public StringPref topCommentTip = new StringPref("top_comment_tip", "");
    /**
     * 详情页文章评论引导文案
     */
    public StringPref articleCommentTip = new StringPref("article_comment_tip", "");
    /**
     * 详情页底部评论引导文案
     */
    public StringPref bottomBarCommentTip = new StringPref("bottom_bar_comment_tip", "");
    /**
     * 详情页底部弹出框回复别人文案
     */
    public StringPref commentReplyTip = new StringPref("comment_reply_tip", "");

    /**
     * 分享样式实验
     */
    public IntPref shareDialogStyle460 = new IntPref("share_dialog_style_460", 0);

    /**
     * 视频标题栏固定展示与否策略
     */
    public IntPref uiDetailFunctionTitlePolicy = new IntPref("ui_detail_function_title_policy", 0);

    /**
     * 视频上滑时默认收起策略
     */
    public IntPref uiDetailVideoTitleFoldPolicy = new IntPref("ui_detail_video_title_fold_policy", 0);

    /**
     * 详情页标题栏是否自动折叠
     */
    public BooleanPref detailTitleBarAutoFold = new BooleanPref("detail_title_bar_auto_fold", false);

    /**
     * Copied from settings.enableSwipeToNext on each save.
     */
    public BooleanPref enableSwipeToNext = new BooleanPref("enable_swipe_to_next", false);

    /**
     * 是否滑动跳转到相关内容
     */
    public BooleanPref swipeToRelated = new BooleanPref("swipe_to_related", false);

    /**
     * 滑动至上一页或下一页的次数.
     */
    public IntPref userSwipeTimes = new IntPref("user_swipe_times", 0);

    /**
     * 是否已根据服务器配置更新了fantasy设置.
     */
    public BooleanPref didUpdateFantasySettings = new BooleanPref("did_update_fantasy_settings", false);

    /**
     * stories tab 悬浮窗指引配置
     */
    private GsonPref<RemoteConfig.StoriesFloatWindowGuide> storiesTabFloatWindow = new GsonPref<>(
            "stories_tab_float_window", new RemoteConfig.StoriesFloatWindowGuide(),
            new GsonTypeAdapter<TypeToken<RemoteConfig.StoriesFloatWindowGuide>>() {
                // Supplies the generic type so the JSON stored under "stories_tab_float_window"
                // can be turned back into a StoriesFloatWindowGuide.
                @Override
                protected TypeToken<RemoteConfig.StoriesFloatWindowGuide> createTypeToken() {
                    // The anonymous subclass keeps the generic argument available to Gson at run
                    // time.
                    return new TypeToken<RemoteConfig.StoriesFloatWindowGuide>() {
                    };
                }
            });

    /**
     * stories tab red dot 配置
     */
    private GsonPref<RemoteConfig.StoriesRedDotGuide> storiesTabRedDot = new GsonPref<>("stories_tab_red_dot",
            new RemoteConfig.StoriesRedDotGuide(), new GsonTypeAdapter<TypeToken<RemoteConfig.StoriesRedDotGuide>>() {
        // Same pattern as the float window pref, for the red dot guide JSON.
        @Override
        protected TypeToken<RemoteConfig.StoriesRedDotGuide> createTypeToken() {
            return new TypeToken<RemoteConfig.StoriesRedDotGuide>() {
            };
        }
    });

    /**
     * 上次弹出悬浮窗时间
     */
    private LongPref lastShowStoriesWindowTimeStamp = new LongPref("last_show_stories_window_time_stamp",
            0L);
    /**
     * 悬浮窗展示次数
     */
    private IntPref storiesFloatWindowShownTime = new IntPref("stories_float_window_shown_time", 0);
    /**
     * 红点展示次数
     */
    private IntPref storiesRedDotShownTime = new IntPref("stories_red_dot_shown_time", 0);
    /**
     * 上次展示红点的时间
     */
    private LongPref lastStoriesRedDotShownTime = new LongPref("last_stories_red_dot_shown_time", 0L);

    /**
     * 是否选中过 stories tab
     */
    private BooleanPref isSelectedStoriesTab = new BooleanPref("is_selected_stories_tab", false);

    /**
     * 原生转码相关参数
     */
    private GsonPref<RemoteConfig.NativeEscapeConfig> nativeEscapeConfig
            = new GsonPref<>("native_escape_config", new RemoteConfig.NativeEscapeConfig(),
            new GsonTypeAdapter<TypeToken<RemoteConfig.NativeEscapeConfig>>() {
                // Same pattern again, giving Gson the NativeEscapeConfig type for the transcoding
                // JSON.
                @Override
                protected TypeToken<RemoteConfig.NativeEscapeConfig> createTypeToken() {
                    return new TypeToken<RemoteConfig.NativeEscapeConfig>() {
                    };
                }
            });

    /**
     * Overwrites the stored display settings from a fresh server config; every write goes through
     * the one editor that bulk passes in.
     */
    public void saveFromAppSettings(final RemoteConfig settings) {
        bulk(new BulkEdit() {
            @Override
            public void run(BulkEditor bulkEditor) {
                // Plain top-level values are always written, so a server value replaces the stored
                // one even when it equals the default.
                waterfallShowViewCount.setBulk(settings.showWaterfallShowViewCount, bulkEditor);
                streamTitleLinesStrategy.setBulk(settings.streamLinesStrategy, bulkEditor);
                showCategoryScrollAnimation.setBulk(settings.showCategoryScrollAnimation, bulkEditor);
                showTitleBarRecordVideo.setBulk(settings.showTitleBarRecordVideo, bulkEditor);
                showMeTabRecordVideo.setBulk(settings.showMeTabRecordVideo, bulkEditor);
                detailBackButtonShowDigg.setBulk(settings.mShowDigNearBack, bulkEditor);

                feedLanguageDialogStyle.setBulk(settings.mLanguageSettingShowType, bulkEditor);
                hotCommentShowStyle.setBulk(settings.showHotCommentType, bulkEditor);

                // Nested groups are written only when present; a null group leaves the three
                // banner prefs at their previous values.
                if (settings.meTabBannerSettings != null) {
                    showMeTabBanner.setBulk(settings.meTabBannerSettings.showBanner, bulkEditor);
                    meTabBannerImageUrl.setBulk(settings.meTabBannerSettings.imageUrl, bulkEditor);
                    meTabBannerLinkUrl.setBulk(settings.meTabBannerSettings.linkUrl, bulkEditor);
                }

                // A missing comment tips group keeps the last saved tip texts instead of clearing
                // them.
                if (settings.mCommentTipsSetting != null) {
                    topCommentTip.setBulk(settings.mCommentTipsSetting.top_comment_tip, bulkEditor);
                    articleCommentTip.setBulk(settings.mCommentTipsSetting.article_comment_tip, bulkEditor);
                    bottomBarCommentTip
                            .setBulk(settings.mCommentTipsSetting.bottom_bar_comment_tip, bulkEditor);
                    commentReplyTip
                            .setBulk(settings.mCommentTipsSetting.comment_reply_tip, bulkEditor);
                }

                enableNotificationPullToRefresh.setBulk(settings.enableNotificationPulLToRefresh, bulkEditor);
                showNotificationsSettings.setBulk(settings.showNotificationsSettings, bulkEditor);
                emailLoginEnabled.setBulk(settings.emailLoginEnabled, bulkEditor);
                hideExploreFollowEntry.setBulk(settings.hideExploreFollowEntry, bulkEditor);
                // Flag and text are saved together, so a config without mReportCopyRight keeps
                // both old values.
                if (settings.mReportCopyRight != null) {
                    showReportCopyRight.setBulk(settings.mReportCopyRight.mEnable, bulkEditor);
                    reportCopyRightStr.setBulk(settings.mReportCopyRight.mContent, bulkEditor);
                }
                // Without a guide in the config, the last stored guide JSON stays in place.
                if (settings.mStoriesFloatWindowGuide != null) {
                    storiesTabFloatWindow.setBulk(settings.mStoriesFloatWindowGuide, bulkEditor);
                }
                if (settings.mStoriesRedDotGuide != null) {
                    storiesTabRedDot.setBulk(settings.mStoriesRedDotGuide, bulkEditor);
                }
                // Both share icon fields receive the same server value.
                feedVideoShareIconSecond.setBulk(settings.mExposeVideoShareIcon, bulkEditor);
                feedVideoShareIcon.setBulk(settings.mExposeVideoShareIcon, bulkEditor);
                fullscreenVideoShareIcon.setBulk(settings.mExposeFullScreenShareIcon, bulkEditor);
                shareIconStyle450.setBulk(settings.mShareIconStyle450, bulkEditor);
                shareDialogStyle460.setBulk(settings.mUseShareDialogStyle460, bulkEditor);

                uiDetailVideoTitleFoldPolicy.setBulk(settings.mDetailTitleFoldPolicy, bulkEditor);
                uiDetailFunctionTitlePolicy.setBulk(settings.mDetaiNatantPolicy, bulkEditor);
                detailTitleBarAutoFold.setBulk(settings.detailTitleBarAutoFold, bulkEditor);
                enableSwipeToNext.setBulk(settings.enableSwipeToNext, bulkEditor);
                swipeToRelated.setBulk(settings.swipeToRelated, bulkEditor);
                // Unlike the stories guides, this group is written with no null check.
                nativeEscapeConfig.setBulk(settings.mNativeTransCodeSetting, bulkEditor);
            }
        });
    }

    public boolean isShowCategoryScrollAnimation() {
        // The flag is stored as text: "true" in any letter case counts as on, and anything else,
        // including "1" or an empty string, counts as off.
        return "true".equalsIgnoreCase(this.showCategoryScrollAnimation.get());
    }

    /**
     * Should show the record video entry.
     * @return whether the record video entry should on show.
     */
    public boolean shouldShowRecordVideoEntry() {
        // True if any one source asks for the entry: the title bar flag, the Me-tab flag, or the
        // UGC guide model's showUgcTab pref.
        return showTitleBarRecordVideo.get()
            || showMeTabRecordVideo.get()
            || UgcGuideModel.getInstance().showUgcTab.get();
    }

    public Integer getFeedLanguageDialogStyle() {
        // Returns the boxed value of the int pref, with the default 0 until a server value is
        // saved.
        return feedLanguageDialogStyle.get();
    }

    private static String getStringById(int id) {
        // Falls back to an empty string when the application object is not yet set, rather than
        // reading resources.
        return BaseApplication.getInstance() != null ? BaseApplication.getInstance().getResources().getString(id) : "";
    }

    public RemoteConfig.StoriesRedDotGuide getStoriesRedDotConfig() {
        // Returns the stored guide, or the empty StoriesRedDotGuide default if none has been
        // saved.
        return this.storiesTabRedDot.get();
    }

    public RemoteConfig.StoriesFloatWindowGuide getStoriesFloatWindowConfig() {
        // Returns the stored float window guide, or a new default object if none has been saved.
        return this.storiesTabFloatWindow.get();
    }

    public long getLastStoriesRedDotShownTime() {
        // Returns 0 when nothing has been recorded, which callers can read as "never shown".
        return this.lastStoriesRedDotShownTime != null ? this.lastStoriesRedDotShownTime.get() : 0;
    }

    public void setLastStoriesRedDotShownTime(long time) {
        if (this.lastStoriesRedDotShownTime != null) {
            // Stores whatever value the caller passes; its unit is not fixed here.
            this.lastStoriesRedDotShownTime.set(time);
        }
    }

    public long getLastShowStoriesWindowTime() {
        // Reads the time of the last float window display, defaulting to 0.
        return this.lastShowStoriesWindowTimeStamp != null ? this.lastShowStoriesWindowTimeStamp.get() : 0;
    }

    public void setLastShowStoriesWindowTime(long time) {
        if (this.lastShowStoriesWindowTimeStamp != null) {
            // Stores the caller's timestamp with no check of its value.
            this.lastShowStoriesWindowTimeStamp.set(time);
        }
    }

    public int getStoriesRedDotShownTime() {
        // Count of red dot displays, starting at 0; this class never increments it itself.
        return this.storiesRedDotShownTime != null ? this.storiesRedDotShownTime.get() : 0;
    }

    public void setStoriesRedDotShownTime(int shownTime) {
        if (this.storiesRedDotShownTime != null) {
            // Replaces the count outright, so callers add one themselves before calling.
            this.storiesRedDotShownTime.set(shownTime);
        }
    }

    public int getStoriesFloatWindowShownTime() {
        // Count of float window displays, default 0.
        return this.storiesFloatWindowShownTime != null ? this.storiesFloatWindowShownTime.get() : 0;
    }

    public void setStoriesFloatWindowShownTime(int shownTime) {
        if (this.storiesFloatWindowShownTime != null) {
            // Overwrites the stored count with the given value.
            this.storiesFloatWindowShownTime.set(shownTime);
        }
    }

    public boolean isSelectedStoriesTab() {
        // Defaults to false until setSelectedStoriesTab(true) is called.
        return this.isSelectedStoriesTab != null ? this.isSelectedStoriesTab.get() : false;
    }

    public void setSelectedStoriesTab(boolean selected) {
        if (this.isSelectedStoriesTab != null) {
            // Persists the selection flag so it survives restarts.
            this.isSelectedStoriesTab.set(selected);
        }
    }

    public int getHotCommentShowStyle() {
        // Private pref exposed read-only here; its default is 1 and it is written only in
        // saveFromAppSettings.
        return hotCommentShowStyle.get();
    }

    /**
     * Should the "me tab banner" shown or not.
     * @return true if the me tab banner should be shown.
     */
    public boolean shouldShowMeTabBanner() {
        // A ready FantasyHelper forces the banner on, even when the server flag is false.
        return showMeTabBanner.get() || FantasyHelper.isReady();
    }

    public String getMeTabBannerImageUrl() {
        // When fantasy is ready this returns a drawable resource id as decimal text, not a URL, so
        // callers must handle both forms.
        return FantasyHelper.isReady()
                ? String.valueOf(com.ss.android.fantasy.R.drawable.pic_me_q_banner)
                : meTabBannerImageUrl.get();
    }

    public String getMeTabBannerLinkUrl() {
        // The fantasy URI is built with source "click_me_tab_banner" each time this is called.
        return FantasyHelper.isReady()
                ? SchemeRouter.buildFantasyUri("click_me_tab_banner", true).toString()
                : meTabBannerLinkUrl.get();
    }

    public boolean isTransCodeAllowed() {
        // Transcoding requires a stored config with mIsTransCode set; otherwise the answer is
        // false.
        if (nativeEscapeConfig.get() != null
                && nativeEscapeConfig.get().mIsTransCode) {
            // With network checking off, any network is allowed. With it on, the network type
            // chooses the flag: on WIFI the result is mIsEnableNetWIFI.
            if (nativeEscapeConfig.get().mIsEnableCheckNet) {
                // Uses the model's context to detect the network type at the moment of the call,
                // so the answer can change between calls.
                NetworkUtils.NetworkType networkType =
                        NetworkUtils.getNetworkType(mContext);
                switch (networkType) {
                    case MOBILE_4G:
                        return nativeEscapeConfig.get().mIsEnableNet4G;
                    case WIFI:
                        return nativeEscapeConfig.get().mIsEnableNetWIFI;
                    default:
                        // Types other than 4G and WIFI share the mIsEnableNetOther flag.
                        return nativeEscapeConfig.get().mIsEnableNetOther;
                }
            }
            return true;
        }
        return false;
    }

    public boolean isNativeTransCodePreload() {
        // Preload is off when there is no config or its mIsPreload flag is false.
        return nativeEscapeConfig.get() != null && nativeEscapeConfig.get().mIsPreload;
    }

    public int getNativeTransCodeSmartType() {
        // Reads the smart type code from the stored config as is.
        return nativeEscapeConfig.get().mSmartType;
    }

    public long getNativeTransCodeTimeoutMillis() {
        final int mTimeOutTransCode = nativeEscapeConfig.get().mTimeOutTransCode;
        // The config holds whole seconds; a stored 5 becomes 5000 ms.
        return TimeUnit.SECONDS.toMillis(mTimeOutTransCode);
    }

    public long getHtmlDownloadTimeoutMillis() {
        final int mTimeOutHtmlDownload = nativeEscapeConfig.get().mTimeOutHtmlDownload;
        // Same seconds-to-milliseconds conversion for the HTML download timeout, for example 10
        // becomes 10000.
        return TimeUnit.SECONDS.toMillis(mTimeOutHtmlDownload);
    }

    public long getDbCacheTimeoutDays() {
        final int mTimeOutDBCache = nativeEscapeConfig.get().mTimeOutDBCache;
        // The stored value is already in days, so the conversion returns it unchanged, widened to
        // long; 7 stays 7.
        return TimeUnit.DAYS.toDays(mTimeOutDBCache);
    }
}
