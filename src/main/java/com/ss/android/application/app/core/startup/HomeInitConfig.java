/*
 * A lazy singleton that moves home-screen settings between the "home_show_init_config" preferences
 * and AppCore. The constructor sets defaults and reads the preferences only if StartupConfig found
 * stored settings. applyTo copies the fields into AppCore, and saveToPrefs pulls current values
 * back from AppCore and writes them, counting at most one introduction showing per instance.
 * saveLastRead and bumpIntroductionCount each write a single key directly.
 */
package com.ss.android.application.app.core.startup;

import android.content.Context;
import android.content.SharedPreferences;

import com.ss.android.application.app.core.AppCore;
import com.ss.android.article.pagenewark.ArticleApplication;
import com.ss.android.framework.statistic.AppLog;
import com.ss.android.utils.compat.SharedPrefsCompat;

public class HomeInitConfig {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile HomeInitConfig instance;

    /**
     * Filled only by loadFromPrefs; saveLastRead writes the key without updating this field.
     */
    public String lastRead;

    public String searchButtonVersion;

    public int categoryForceStreamInterval;

    public boolean didClickVideoTab;

    public boolean videoTabTipsSwitch;
    public int maxGuideCount;
    public String videoTabTipsText;
    public boolean didShowVideoTabTip;
    public float videoTabTipsDuration;

    public boolean didShowPullToRefreshGuide;
    public boolean pullToRefreshGuideEnable;
    public int introductionShowCount;
    public int pullToRefreshLaunchTimes;

    public int categoryTipInterval;
    public int categoryRefreshInterval;
    public int feedRefreshTipDisplay;

    /**
     * Set to 1 in the constructor and never loaded, saved or applied by this class.
     */
    public int refreshCount;
    public int lastReadRefresh;

    public int gifClickToDetail;
    public int gifAutoplayFeedDefault;
    public int videoAutoplayDefault;
    public int gifAutoplayDefault;
    public int videoAutoplayUser;
    public int gifAutoplayUser;

    public boolean showVideoShareCount;
    public boolean showUndigForListVideo;
    public boolean showCommentForListVideo;
    public boolean videoListTitleRobot;

    public int pullToRefreshAnimationRepeat;
    public int pullToRefreshStyle;

    /**
     * Set by saveToPrefs once it has written an incremented introduction count; it lives as long
     * as the singleton, so later saves in the same process skip the increment.
     */
    private boolean introductionCountedThisSession;

    /**
     * These defaults equal the fallbacks in loadFromPrefs, so empty preferences and skipped
     * loading give the same values, except searchButtonVersion, which stays null here.
     */
    private HomeInitConfig() {
        lastRead = "";
        refreshCount = 1;
        maxGuideCount = 1;
        videoTabTipsText = "";
        videoTabTipsDuration = 5;
        pullToRefreshGuideEnable = false;
        introductionShowCount = 0;
        pullToRefreshLaunchTimes = 2;
        pullToRefreshAnimationRepeat = 1;
        pullToRefreshStyle = 1;
        categoryRefreshInterval = 0;
        feedRefreshTipDisplay = 0;
        lastReadRefresh = 1;
        gifClickToDetail = 1;
        gifAutoplayFeedDefault = 1;
        gifAutoplayDefault = 1;
        videoAutoplayDefault = 2;
        videoAutoplayUser = -1;
        gifAutoplayUser = -1;
        // On a run where StartupConfig has no stored settings, the preferences are not read at all
        // and the defaults above stand.
        if (StartupConfig.getInstance().isLoaded()) {
            loadFromPrefs();
        }
    }

    /**
     * Double-checked locking: the unsynchronized first check avoids locking once the instance
     * exists, and the second check inside the lock stops two threads from each building one.
     */
    public static HomeInitConfig getInstance() {
        if (instance == null) {
            synchronized (HomeInitConfig.class) {
                if (instance == null) {
                    instance = new HomeInitConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Each key falls back to the constructor default. searchButtonVersion falls back to "none"
     * when AppLog reports search hidden by default, and to "default" otherwise.
     */
    private void loadFromPrefs() {
        SharedPreferences sp = ArticleApplication.getInstance().getSharedPreferences("home_show_init_config", Context.MODE_PRIVATE);
        lastRead = sp.getString("sp_key_last_read", "");
        searchButtonVersion = sp.getString("search_button_version", AppLog.isSearchHiddenByDefault() ? "none" : "default");
        pullToRefreshLaunchTimes = sp.getInt("pull_to_refresh_guide_launch_times", 2);
        categoryForceStreamInterval = sp.getInt("category_force_stream_interval", 0);
        didClickVideoTab = sp.getBoolean("did_click_video_tab", false);
        videoTabTipsSwitch = sp.getBoolean("video_tab_tips_switch", false);
        maxGuideCount = sp.getInt("max_guide_count", 1);
        videoTabTipsText = sp.getString("video_tab_tips_text", "");
        didShowVideoTabTip = sp.getBoolean("did_show_video_tab_tip", false);
        videoTabTipsDuration = sp.getFloat("video_tab_tips_duration", 5);
        didShowPullToRefreshGuide = sp.getBoolean("did_show_pull_to_refresh_guide", false);
        pullToRefreshGuideEnable = sp.getBoolean("pull_to_refresh_guide_enable", false);
        introductionShowCount = sp.getInt("show_introduction_count", 0);
        categoryTipInterval = sp.getInt("category_tip_interval", 0);
        categoryRefreshInterval = sp.getInt("category_refresh_interval", 0);
        feedRefreshTipDisplay = sp.getInt("feed_refresh_tip_display", 0);
        lastReadRefresh = sp.getInt("last_read_refresh", 1);

        gifClickToDetail = sp.getInt("gif_click_to_detail", 1);

        gifAutoplayFeedDefault = sp.getInt("gif_autoplay_feed_default_pref", 1);
        gifAutoplayDefault = sp.getInt("gif_autoplay_default_pref", 1);
        videoAutoplayDefault = sp.getInt("video_autoplay_default_pref", 2);
        videoAutoplayUser = sp.getInt("video_autoplay_user_pref", -1);
        gifAutoplayUser = sp.getInt("gif_autoplay_user_pref", -1);

        showVideoShareCount = sp.getBoolean("show_video_share_count", false);
        showUndigForListVideo = sp.getBoolean("show_undig_for_list_video", true);
        showCommentForListVideo = sp.getBoolean("show_comment_for_list_video", true);
        videoListTitleRobot = sp.getBoolean("video_list_title_robot", false);

        pullToRefreshAnimationRepeat = sp.getInt("pull_to_refresh_guide_animation_repeat_times", 1);
        pullToRefreshStyle = sp.getInt("pull_to_refresh_guide_style", 1);
    }

    /**
     * Refreshes most fields from AppCore first, so the stored values reflect runtime changes. The
     * four list-video flags and lastRead are not taken from AppCore, and lastRead is not written
     * here at all.
     */
    public void saveToPrefs() {
        AppCore appCore = AppCore.getInstance();
        searchButtonVersion = appCore.getSearchButtonVersion();
        pullToRefreshLaunchTimes = appCore.pullToRefreshLaunchTimes;
        categoryForceStreamInterval = appCore.getCategoryForceStreamInterval();
        didClickVideoTab = appCore.didClickVideoTab;
        videoTabTipsSwitch = appCore.videoTabTipsSwitch;
        maxGuideCount = appCore.getMaxGuideCount();
        videoTabTipsText = appCore.getVideoTabTipsText();
        didShowVideoTabTip = appCore.didShowVideoTabTip;
        videoTabTipsDuration = appCore.getVideoTabTipsDuration();
        didShowPullToRefreshGuide = appCore.didShowPullToRefreshGuide;
        pullToRefreshGuideEnable = appCore.pullToRefreshGuideEnable;
        introductionShowCount = appCore.getIntroductionShowCount();
        categoryTipInterval = appCore.categoryTipInterval;
        categoryRefreshInterval = appCore.categoryRefreshInterval;
        feedRefreshTipDisplay = appCore.getFeedRefreshTipDisplay();
        lastReadRefresh = appCore.lastReadRefresh;

        gifClickToDetail = appCore.gifClickToDetail;

        gifAutoplayFeedDefault = appCore.gifAutoplayFeedDefault;
        gifAutoplayDefault = appCore.gifAutoplayDefault;
        videoAutoplayDefault = appCore.videoAutoplayDefault;
        videoAutoplayUser = appCore.videoAutoplayUser;
        gifAutoplayUser = appCore.gifAutoplayUser;

        pullToRefreshAnimationRepeat = appCore.pullToRefreshAnimationRepeat;
        pullToRefreshStyle = appCore.pullToRefreshStyle;

        // All writes go through one editor and one apply call, so the keys are committed together.
        SharedPreferences.Editor editor = ArticleApplication.getInstance().getSharedPreferences("home_show_init_config", Context.MODE_PRIVATE).edit();
        editor.putString("search_button_version", searchButtonVersion);
        editor.putInt("category_force_stream_interval", categoryForceStreamInterval);
        editor.putBoolean("did_click_video_tab", didClickVideoTab);
        editor.putBoolean("video_tab_tips_switch", videoTabTipsSwitch);
        editor.putInt("max_guide_count", maxGuideCount);
        editor.putString("video_tab_tips_text", videoTabTipsText);
        editor.putBoolean("did_show_video_tab_tip", didShowVideoTabTip);
        editor.putFloat("video_tab_tips_duration", videoTabTipsDuration);
        editor.putBoolean("did_show_pull_to_refresh_guide", didShowPullToRefreshGuide);
        editor.putBoolean("pull_to_refresh_guide_enable", pullToRefreshGuideEnable);
        editor.putInt("pull_to_refresh_guide_launch_times", pullToRefreshLaunchTimes);
        editor.putInt("category_tip_interval", categoryTipInterval);
        editor.putInt("category_refresh_interval", categoryRefreshInterval);
        editor.putInt("feed_refresh_tip_display", feedRefreshTipDisplay);
        editor.putInt("last_read_refresh", lastReadRefresh);

        editor.putInt("gif_click_to_detail", gifClickToDetail);

        editor.putInt("gif_autoplay_feed_default_pref", gifAutoplayFeedDefault);
        editor.putInt("gif_autoplay_default_pref", gifAutoplayDefault);
        editor.putInt("video_autoplay_default_pref", videoAutoplayDefault);
        editor.putInt("video_autoplay_user_pref", videoAutoplayUser);
        editor.putInt("gif_autoplay_user_pref", gifAutoplayUser);

        editor.putBoolean("show_video_share_count", showVideoShareCount);
        editor.putBoolean("show_undig_for_list_video", showUndigForListVideo);
        editor.putBoolean("show_comment_for_list_video", showCommentForListVideo);
        editor.putBoolean("video_list_title_robot", videoListTitleRobot);

        editor.putInt("pull_to_refresh_guide_animation_repeat_times", pullToRefreshAnimationRepeat);
        editor.putInt("pull_to_refresh_guide_style", pullToRefreshStyle);

        // Stores introductionShowCount plus one, at most once per instance and only below
        // Integer.MAX_VALUE - 1, so the stored value cannot overflow. For example, with 3 from
        // AppCore the first save writes 4 and later saves leave 4; the in-memory field stays 3.
        if (!introductionCountedThisSession && introductionShowCount < Integer.MAX_VALUE - 1) {
            introductionCountedThisSession = true;
            editor.putInt("show_introduction_count", introductionShowCount + 1);
        }
        editor.apply();
    }

    /**
     * Uses the same guard as saveToPrefs, so if a save already counted this session nothing is
     * written and the exit path in ActivityTracker does not add a second increment. Otherwise it
     * writes the in-memory count plus one, without setting the flag.
     */
    public void bumpIntroductionCount() {
        if (!introductionCountedThisSession && introductionShowCount < Integer.MAX_VALUE - 1) {
            SharedPreferences.Editor editor = ArticleApplication.getInstance().getSharedPreferences("home_show_init_config", Context.MODE_PRIVATE).edit();
            editor.putInt("show_introduction_count", introductionShowCount + 1);
            editor.apply();
        }
    }

    /**
     * The only writer of "sp_key_last_read"; it commits through SharedPrefsCompat and leaves the
     * lastRead field as it was.
     */
    public void saveLastRead(String last_read) {
        SharedPreferences.Editor editor = ArticleApplication.getInstance().getSharedPreferences("home_show_init_config", Context.MODE_PRIVATE).edit();
        editor.putString("sp_key_last_read", last_read);
        SharedPrefsCompat.apply(editor);
    }

    /**
     * Pushes the loaded fields into AppCore; lastRead, refreshCount and the four list-video flags
     * are not copied. searchButtonVersion may be null if loading was skipped.
     */
    public void applyTo(AppCore appCore) {
        appCore.searchButtonVersion = searchButtonVersion;
        appCore.searchButtonVersion = searchButtonVersion;
        appCore.categoryForceStreamInterval = categoryForceStreamInterval;
        appCore.didClickVideoTab = didClickVideoTab;
        appCore.videoTabTipsSwitch = videoTabTipsSwitch;
        appCore.maxGuideCount = maxGuideCount;
        appCore.videoTabTipsText = videoTabTipsText;
        appCore.didShowVideoTabTip = didShowVideoTabTip;
        appCore.videoTabTipsDuration = videoTabTipsDuration;
        appCore.didShowPullToRefreshGuide = didShowPullToRefreshGuide;
        appCore.pullToRefreshGuideEnable = pullToRefreshGuideEnable;
        appCore.introductionShowCount = introductionShowCount;
        appCore.pullToRefreshLaunchTimes = pullToRefreshLaunchTimes;
        appCore.categoryTipInterval = categoryTipInterval;
        appCore.categoryRefreshInterval = categoryRefreshInterval;
        appCore.feedRefreshTipDisplay = feedRefreshTipDisplay;
        appCore.lastReadRefresh = lastReadRefresh;

        appCore.gifClickToDetail = gifClickToDetail;

        appCore.gifAutoplayFeedDefault = gifAutoplayFeedDefault;
        appCore.gifAutoplayDefault = gifAutoplayDefault;
        appCore.videoAutoplayDefault = videoAutoplayDefault;
        appCore.videoAutoplayUser = videoAutoplayUser;
        appCore.gifAutoplayUser = gifAutoplayUser;

        appCore.pullToRefreshAnimationRepeat = pullToRefreshAnimationRepeat;
        appCore.pullToRefreshStyle = pullToRefreshStyle;
    }
}
