/*
 * Holds developer switches in a multi-process preference model named "debug_pref_model", one typed
 * Pref per switch, and exposes them through a lazily created singleton. Setters always write the
 * stored value. Most getters pass through resolve, which returns the stored value only when AppLog
 * reports the local test channel and otherwise returns the Pref's declared default.
 * isShowAdProviderId and isFantasyDebugEnabledAlt skip resolve and read the stored value in every
 * channel.
 */
package com.ss.android.framework.setting;

import com.ss.android.framework.sharedpref.MultiProcessSharedPrefModel;
import com.ss.android.framework.statistic.AppLog;

public class DebugSettings {
    public static final String TAG = DebugSettings.class.getSimpleName();
    /**
     * volatile, so a thread that skips the lock in getInstance sees a fully constructed object.
     */
    private static volatile DebugSettings instance;

    /**
     * Double-checked locking: the second null test inside the lock stops two threads that both saw
     * null from each building an instance.
     */
    public static DebugSettings getInstance() {
        if (instance == null) {
            synchronized (DebugSettings.class) {
                if (instance == null) {
                    instance = new DebugSettings();
                }
            }
        }
        return instance;
    }

    /**
     * Created together with the singleton, so every caller shares one model and its Pref objects.
     */
    public DebugPrefModel model = new DebugPrefModel();

    private DebugSettings() {
    }

    /**
     * Example: with use_http stored as true, isUseHttp returns true in the local test channel and
     * false elsewhere, because false is that Pref's default. The stored value is kept either way;
     * outside the test channel it is simply not read.
     */
    private <T> T resolve(MultiProcessSharedPrefModel.Pref<T> pref) {
        if (AppLog.isLocalTestChannel()) {
            return pref.get();
        }

        return pref.getDefaultValue();
    }

    /**
     * Inner, non-static class, so each model belongs to the DebugSettings that created it; it
     * supplies the preference name, the migration version and the migration step to its base
     * class.
     */
    public class DebugPrefModel extends MultiProcessSharedPrefModel {
        @Override
        protected String getPrefName() {
            // Name under which every Pref declared below is stored.
            return "debug_pref_model";
        }

        @Override
        protected int getMigrationVersion() {
            return 1;
        }

        /**
         * Does nothing for any version number passed in.
         */
        @Override
        protected void onMigrate(int version) {

        }

        /**
         * These prefs are package-private, so other classes in this package can reach them through
         * model. Each string is the stored key: renaming a field keeps stored values, but changing
         * a key leaves earlier values unread.
         */
        BooleanPref adPriorityEnable = new BooleanPref("ad_priority_enable", false);
        BooleanPref useHttp = new BooleanPref("use_http", false);
        BooleanPref alwaysShowLoginPopup = new BooleanPref("always_show_login_popup", false);
        /**
         * The key is read and written exactly as spelled here, so any other code addressing this
         * entry needs the same spelling.
         */
        BooleanPref alwaysGetAppSettings = new BooleanPref("alwasy_get_app_settings", false);
        BooleanPref alwaysSendHttpSample = new BooleanPref("always_send_http_sample", false);
        BooleanPref fixOkhttpProxy = new BooleanPref("fix_okhttp_proxy", false);
        BooleanPref applyMdDesignOnTablayout = new BooleanPref("apply_md_design_on_tablayout", false);
        BooleanPref alwaysShowTabTip = new BooleanPref("always_show_tab_tip", false);
        BooleanPref alwaysShowBottomRefreshTabTip = new BooleanPref("always_show_bottom_refresh_tab_tip", false);
        BooleanPref alwaysJumpToComment = new BooleanPref("always_jump_to_comment", false);
        BooleanPref alwaysShowPullToRefreshGuide = new BooleanPref("always_show_pull_to_refresh_guide", false);
        BooleanPref addShareDestination = new BooleanPref("add_share_destination", false);
        BooleanPref showVideoErrorContent = new BooleanPref("show_video_error_content", false);
        BooleanPref useIjkMediaplayer = new BooleanPref("use_ijk_mediaplayer", false);
        BooleanPref showMediaplayerUsed = new BooleanPref("show_mediaplayer_used", false);
        BooleanPref testAppActiveEvent = new BooleanPref("test_app_active_event", false);
        BooleanPref testLocalPushEnableLocalTime = new BooleanPref("test_local_push_enable_local_time", false);
        BooleanPref doNotBindAd = new BooleanPref("do_not_bind_ad", false);
        BooleanPref showTwoLineRelativeNews = new BooleanPref("show_two_line_relative_news", false);
        BooleanPref renderViewType = new BooleanPref("render_view_type", false);
        BooleanPref useAsyncMediaplayer = new BooleanPref("use_async_mediaplayer", false);
        BooleanPref useImmersiveVideoPlay = new BooleanPref("use_immersive_video_play", false);
        BooleanPref immersiveLargeVideoTest = new BooleanPref("immersive_large_video_test", false);
        BooleanPref immersiveSmallVideoTest = new BooleanPref("immersive_small_video_test", false);
        BooleanPref showAddToDebug = new BooleanPref("show_add_to_debug", false);
        IntPref mediaplayerType = new IntPref("mediaplayer_type", 0);
        BooleanPref mediaplayerSwitch = new BooleanPref("mediaplayer_switch", false);
        BooleanPref degreeYoutubeLeech = new BooleanPref("degree_youtube_leech", false);
        @Deprecated
        BooleanPref shouldGoMainInPushDetail = new BooleanPref("should_go_main_in_push_detail", false);
        /**
         * This pref, imageLoaderType and netSdkType default to -1, so their getters return -1
         * outside the local test channel, whatever is stored.
         */
        IntPref pushDetailBackStrategy = new IntPref("push_detail_back_strategy", -1);
        IntPref imageLoaderType = new IntPref("image_loader_type", -1);
        IntPref netSdkType = new IntPref("net_sdk_type", -1);
        IntPref adStyle = new IntPref("ad_style", 0);
        IntPref adSubstyle = new IntPref("ad_substyle", 0);
        IntPref v38Style = new IntPref("v38_style", 0);
        /**
         * Defaults to 1, so getAppseeUsage returns 1 outside the local test channel.
         */
        IntPref appseeUsage = new IntPref("appsee_usage", 1);
        BooleanPref http1Only = new BooleanPref("http1_only", false);
        BooleanPref showAdProviderId = new BooleanPref("show_ad_provider_id", false);
        @Deprecated
        BooleanPref useAppLogV3 = new BooleanPref("use_app_log_v3", true);
        /**
         * Defaults to 500; written through setBlockThreshold.
         */
        IntPref blockThreshold = new IntPref("block_threshold", 500);
        BooleanPref fantasyDebugEnabled = new BooleanPref("fantasy_debug_enabled", false);
        /**
         * Declared with the same key as fantasyDebugEnabled, so both Pref objects address one
         * stored entry.
         */
        BooleanPref fantasyDebugEnabledAlt = new BooleanPref("fantasy_debug_enabled", false);
        StringPref fantasyDebugLocale = new StringPref("fantasy_debug_locale", "");
        BooleanPref useTestLive = new BooleanPref("key_fantasy_use_test_live", false);
        BooleanPref useTestDomain = new BooleanPref("key_fantasy_use_test_domain", false);
        StringPref fantasyDebugActivityId = new StringPref("key_fantasy_debug_activity_id", "");
        BooleanPref forceShortConn = new BooleanPref("key_fantasy_force_short_conn", false);

        /**
         * Public, so code outside this package can read or set these two directly on model,
         * without going through resolve.
         */
        public BooleanPref enableSwipeToNext = new BooleanPref("enable_swipe_to_next", false);
        public BooleanPref swipeToRelated = new BooleanPref("swipe_to_related", false);
    }

    public boolean isAdPriorityEnable() {
        // Like most getters here, the result depends on the channel check in resolve, not only on
        // what was stored.
        return resolve(model.adPriorityEnable);
    }

    public void setAdPriorityEnable(boolean adPriorityEnable) {
        // Setters write whatever the channel, so a value set outside the test channel stays stored
        // and is returned once resolve takes the stored branch.
        model.adPriorityEnable.set(adPriorityEnable);
    }

    public boolean isUseHttp() {
        return resolve(model.useHttp);
    }

    public boolean isAlwaysShowLoginPopup() {
        return resolve(model.alwaysShowLoginPopup);
    }

    public void setUseHttp(boolean useHttp) {
        model.useHttp.set(useHttp);
    }

    public void setAlwaysShowLoginPopup(boolean alwaysShowLoginPopup) {
        model.alwaysShowLoginPopup.set(alwaysShowLoginPopup);
    }

    public boolean isAlwaysGetAppSettings() {
        return resolve(model.alwaysGetAppSettings);
    }

    public void setAlwaysSendHttpSample(boolean alwaysSendHttpSample) {
        model.alwaysSendHttpSample.set(alwaysSendHttpSample);
    }

    public void setAlwaysGetAppSettings(boolean alwaysGetAppSettings) {
        model.alwaysGetAppSettings.set(alwaysGetAppSettings);
    }

    public boolean isAlwaysSendHttpSample() {
        return resolve(model.alwaysSendHttpSample);
    }

    public void setFixOkhttpProxy(boolean fixOkhttpProxy) {
        model.fixOkhttpProxy.set(fixOkhttpProxy);
    }

    public boolean isFixOkhttpProxy() {
        return resolve(model.fixOkhttpProxy);
    }

    public void setApplyMdDesignOnTablayout(boolean apply) {
        model.applyMdDesignOnTablayout.set(apply);
    }

    public boolean isApplyMdDesignOnTablayout() {
        return resolve(model.applyMdDesignOnTablayout);
    }

    public void setAlwaysShowTabTip(boolean alwaysShowTabTip) {
        model.alwaysShowTabTip.set(alwaysShowTabTip);
    }

    public boolean isAlwaysShowTabTip() {
        return resolve(model.alwaysShowTabTip);
    }

    public void setAlwaysShowBottomRefreshTabTip(boolean alwaysShowBottomRefreshTabTip) {
        model.alwaysShowBottomRefreshTabTip.set(alwaysShowBottomRefreshTabTip);
    }

    public boolean isAlwaysShowBottomRefreshTabTip() {
        return resolve(model.alwaysShowBottomRefreshTabTip);
    }

    public void setAlwaysJumpToComment(boolean alwaysJumpToComment) {
        model.alwaysJumpToComment.set(alwaysJumpToComment);
    }

    public boolean isAlwaysJumpToComment() {
        return resolve(model.alwaysJumpToComment);
    }

    public boolean isShowVideoErrorContent() {
        return resolve(model.showVideoErrorContent);
    }

    public void setShowVideoErrorContent(boolean showVideoErrorContent) {
        model.showVideoErrorContent.set(showVideoErrorContent);
    }

    public void setAlwaysShowPullToRefreshGuide(boolean alwaysShowPullToRefreshGuide) {
        model.alwaysShowPullToRefreshGuide.set(alwaysShowPullToRefreshGuide);
    }

    public boolean isAlwaysShowPullToRefreshGuide() {
        return resolve(model.alwaysShowPullToRefreshGuide);
    }

    public boolean isUseIjkMediaplayer() {
        return resolve(model.useIjkMediaplayer);
    }

    public void setUseIjkMediaplayer(boolean useIjkMediaplayer) {
        model.useIjkMediaplayer.set(useIjkMediaplayer);
    }

    public boolean isUseAsyncMediaplayer() {
        return resolve(model.useAsyncMediaplayer);
    }

    public boolean isTestAppActiveEvent() {
        return resolve(model.testAppActiveEvent);
    }

    public void setTestAppActiveEvent(boolean testAppActiveEvent) {
        model.testAppActiveEvent.set(testAppActiveEvent);
    }

    public void setTestLocalPushEnableLocalTime(boolean testLocalPushEnableLocalTime) {
        model.testLocalPushEnableLocalTime.set(testLocalPushEnableLocalTime);
    }

    public boolean isTestLocalPushEnableLocalTime() {
        return resolve(model.testLocalPushEnableLocalTime);
    }

    public void setDoNotBindAd(boolean doNotBindAd) {
        model.doNotBindAd.set(doNotBindAd);
    }

    public boolean isDoNotBindAd() {
        return resolve(model.doNotBindAd);
    }

    public boolean isShowTwoLineRelativeNews() {
        return resolve(model.showTwoLineRelativeNews);
    }

    public void setShowTwoLineRelativeNews(boolean showTwoLineRelativeNews) {
        model.showTwoLineRelativeNews.set(showTwoLineRelativeNews);
    }

    public void setUseAsyncMediaplayer(boolean useAsyncMediaplayer) {
        model.useAsyncMediaplayer.set(useAsyncMediaplayer);
    }

    public boolean isRenderViewType() {
        return resolve(model.renderViewType);
    }

    public void setRenderViewType(boolean renderViewType) {
        model.renderViewType.set(renderViewType);
    }

    public void setShowMediaplayerUsed(boolean showMediaplayerUsed) {
        model.showMediaplayerUsed.set(showMediaplayerUsed);
    }

    public boolean isShowMediaplayerUsed() {
        return resolve(model.showMediaplayerUsed);
    }

    public boolean isUseImmersiveVideoPlay() {
        return resolve(model.useImmersiveVideoPlay);
    }

    public void setUseImmersiveVideoPlay(boolean useImmersiveVideoPlay) {
        model.useImmersiveVideoPlay.set(useImmersiveVideoPlay);
    }

    public boolean isImmersiveLargeVideoTest() {
        return resolve(model.immersiveLargeVideoTest);
    }

    public void setImmersiveLargeVideoTest(boolean immersiveLargeVideoTest) {
        model.immersiveLargeVideoTest.set(immersiveLargeVideoTest);
    }

    public boolean isImmersiveSmallVideoTest() {
        return resolve(model.immersiveSmallVideoTest);
    }

    public void setImmersiveSmallVideoTest(boolean immersiveSmallVideoTest) {
        model.immersiveSmallVideoTest.set(immersiveSmallVideoTest);
    }

    public boolean isShowAddToDebug() {
        return resolve(model.showAddToDebug);
    }

    public void setShowAddToDebug(boolean showAddToDebug) {
        model.showAddToDebug.set(showAddToDebug);
    }

    /**
     * Returns the boxed Integer from resolve; the int getters below unbox the same kind of result.
     */
    public Integer getPushDetailBackStrategy() {
        return resolve(model.pushDetailBackStrategy);
    }

    public void setPushDetailBackStrategy(int pushDetailBackStrategy) {
        model.pushDetailBackStrategy.set(pushDetailBackStrategy);
    }

    public void setImageLoaderType(int imageLoaderType) {
        model.imageLoaderType.set(imageLoaderType);
    }

    public int getImageLoaderType() {
        // Outside the local test channel this returns the -1 default.
        return resolve(model.imageLoaderType);
    }

    public void setMediaplayerType(int mediaplayerType) {
        model.mediaplayerType.set(mediaplayerType);
    }

    public int getMediaplayerType() {
        // Outside the local test channel this returns the 0 default.
        return resolve(model.mediaplayerType);
    }

    public void setMediaplayerSwitch(boolean mediaplayerSwitch) {
        model.mediaplayerSwitch.set(mediaplayerSwitch);
    }

    public boolean isMediaplayerSwitch() {
        return resolve(model.mediaplayerSwitch);
    }

    public boolean isDegreeYoutubeLeech() {
        return resolve(model.degreeYoutubeLeech);
    }

    public void setDegreeYoutubeLeech(boolean degreeYoutubeLeech) {
        model.degreeYoutubeLeech.set(degreeYoutubeLeech);
    }

    public void setNetSdkType(int netSdkType) {
        model.netSdkType.set(netSdkType);
    }

    public int getNetSdkType() {
        // Outside the local test channel this returns the -1 default.
        return resolve(model.netSdkType);
    }

    public void setAdStyle(int adStyle) {
        model.adStyle.set(adStyle);
    }

    public int getAdStyle() {
        // Returns the 0 default outside the local test channel, and getAdSubstyle and getV38Style
        // below do the same.
        return resolve(model.adStyle);
    }

    public void setAdSubstyle(int adsubStyle) {
        model.adSubstyle.set(adsubStyle);
    }

    public int getAdSubstyle() {
        return resolve(model.adSubstyle);
    }

    public void setV38Style(int v38Style) {
        model.v38Style.set(v38Style);
    }

    public int getV38Style() {
        return resolve(model.v38Style);
    }

    public void setAppseeUsage(int appseeUsage) {
        model.appseeUsage.set(appseeUsage);
    }

    public int getAppseeUsage() {
        return resolve(model.appseeUsage);
    }

    public boolean isHttp1Only() {
        return resolve(model.http1Only);
    }

    public void setHttp1Only(boolean value) {
        model.http1Only.set(value);
    }

    public void setBlockThreshold(int value) {
        model.blockThreshold.set(value);
    }

    public boolean isShowAdProviderId() {
        // Reads the stored value directly, skipping resolve, so the stored flag applies in every
        // channel.
        return model.showAdProviderId.get();
    }

    public void setShowAdProviderId(boolean showAdProviderId) {
        model.showAdProviderId.set(showAdProviderId);
    }

    public boolean isFantasyDebugEnabled() {
        // Goes through resolve, so outside the test channel this returns false even when the
        // shared key holds true.
        return resolve(model.fantasyDebugEnabled);
    }

    public void setFantasyDebugEnabled(boolean value) {
        model.fantasyDebugEnabled.set(value);
    }

    public void setFantasyDebugEnabledAlt(boolean value) {
        // Writes the same stored key as setFantasyDebugEnabled.
        model.fantasyDebugEnabledAlt.set(value);
    }

    public boolean isFantasyDebugEnabledAlt() {
        // Skips resolve, so outside the test channel this can return true while
        // isFantasyDebugEnabled returns false for the same key.
        return model.fantasyDebugEnabledAlt.get();
    }
}
