/*
 * Stores UGC guide state and remote guide settings in a multi-process shared preference file,
 * through one eagerly created instance. setGuideSettings writes the remote settings in one bulk
 * edit. The shouldShow methods combine those settings, stored shown and click flags, and the
 * AppCore counter from getPreloadOrFlag. Two of them also store a sliding upper bound on that
 * counter. A migration step copies older values from the "app_setting" preferences.
 */
package com.ss.android.application.ugc.guide;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.RemoteConfig;
import com.ss.android.application.ugc.model.UgcTipConfig;
import com.ss.android.framework.sharedpref.MultiProcessSharedPrefModel;
import com.ss.android.utils.app.GsonTypeAdapter;

public class UgcGuideModel extends MultiProcessSharedPrefModel {
    @Override
    protected String getPrefName() {
        return "ugc_guide_model";
    }

    /**
     * Version 1 is handed to the base class for its migration step; onMigrate copies data only
     * when it is given fromVersion 1.
     */
    @Override
    protected int getMigrationVersion() {
        return 1;
    }

    @Override
    protected void onMigrate(final int fromVersion) {
        if (fromVersion == 1) {
            migrateFromAppSetting();
        }
    }

    private static final UgcGuideModel sInstance = new UgcGuideModel();

    public static UgcGuideModel getInstance() {
        return sInstance;
    }

    /**
     * Private, so it changes only through incrementBottomTabGuideShown; any count above zero means
     * the guide was shown.
     */
    private MultiProcessSharedPrefModel.IntPref bottomTabGuideShownCount =
            new MultiProcessSharedPrefModel.IntPref("bottom_tab_guide_shown", 0);

    /**
     * The default 6 also acts as a threshold: shouldShowFeedRedDot replaces any stored value of 6
     * or less with the counter plus 3.
     */
    public MultiProcessSharedPrefModel.IntPref feedRedDotMaxActiveCount =
            new MultiProcessSharedPrefModel.IntPref("show_video_feed_ugc_red_dot_max_active_count"
                    , 6);

    /**
     * Follows the same rule, used by shouldShowMeTips.
     */
    public MultiProcessSharedPrefModel.IntPref meTipsMaxActiveCount =
            new MultiProcessSharedPrefModel.IntPref("show_video_me_ugc_tips_max_active_count", 6);

    public MultiProcessSharedPrefModel.BooleanPref firstEnterUgcVideo =
            new MultiProcessSharedPrefModel.BooleanPref("first_enter_ugc_video", true);

    public MultiProcessSharedPrefModel.BooleanPref didShowFeedUgcTips =
            new MultiProcessSharedPrefModel.BooleanPref("did_show_video_feed_ugc_tips", false);
    public MultiProcessSharedPrefModel.BooleanPref didClickFeedUgcTips =
            new MultiProcessSharedPrefModel.BooleanPref("did_click_video_feed_ugc_tips", false);
    public MultiProcessSharedPrefModel.BooleanPref didClickFeedRedDot =
            new MultiProcessSharedPrefModel.BooleanPref("did_click_video_feed_ugc_red_dot", false);

    public MultiProcessSharedPrefModel.BooleanPref didClickMeTips =
            new MultiProcessSharedPrefModel.BooleanPref("did_click_video_feed_me_tips", false);

    private MultiProcessSharedPrefModel.GsonPref<RemoteConfig.FeedUgcTipsGuide> feedUgcTipsGuide =
            new MultiProcessSharedPrefModel.GsonPref(
                    "feed_ugc_tips_guide", new RemoteConfig.FeedUgcTipsGuide(),
                    new GsonTypeAdapter<RemoteConfig.FeedUgcTipsGuide>() {
                        @Override
                        protected TypeToken<RemoteConfig.FeedUgcTipsGuide> getTypeToken() {
                            return new TypeToken<RemoteConfig.FeedUgcTipsGuide>() {
                            };
                        }
                    });
    private MultiProcessSharedPrefModel.GsonPref<RemoteConfig.MeTabUgcTipsGuide> meTabUgcTipsGuide =
            new MultiProcessSharedPrefModel.GsonPref(
                    "me_tab_ugc_tips_guide", new RemoteConfig.MeTabUgcTipsGuide(),
                    new GsonTypeAdapter<RemoteConfig.MeTabUgcTipsGuide>() {
                        @Override
                        protected TypeToken<RemoteConfig.MeTabUgcTipsGuide> getTypeToken() {
                            return new TypeToken<RemoteConfig.MeTabUgcTipsGuide>() {
                            };
                        }
                    });
    public MultiProcessSharedPrefModel.BooleanPref showUgcTab =
            new MultiProcessSharedPrefModel.BooleanPref("show_ugc_tab", false);
    /**
     * Defaults to null, so readers must handle a missing config; setGuideSettings rewrites it on
     * every call from whatever the remote config carries.
     */
    public MultiProcessSharedPrefModel.GsonPref<UgcTipConfig> ugcTabTipsGuide =
            new MultiProcessSharedPrefModel.GsonPref(
                    "ugc_tab_tips_guide", null,
                    new GsonTypeAdapter<UgcTipConfig>() {
                        @Override
                        protected TypeToken<UgcTipConfig> getTypeToken() {
                            return new TypeToken<UgcTipConfig>() {
                            };
                        }
                    });

    public MultiProcessSharedPrefModel.StringPref myDashboardEarning =
            new MultiProcessSharedPrefModel.StringPref("my_dashboard_my_earning", "");
    public MultiProcessSharedPrefModel.BooleanPref myDashboardHasInviteFriends =
            new MultiProcessSharedPrefModel.BooleanPref("my_dashboard_has_invite_friends", false);

    /**
     * A null config makes the bulk edit write nothing. Feed and me-tab settings are kept when
     * absent from the config, while showUgcTab and ugcTabTipsGuide are written from it every time.
     */
    public void setGuideSettings(final RemoteConfig config) {
        this.bulk(new BulkEdit() {
            @Override
            public void run(BulkEditor editor) {
                if (config == null) {
                    return;
                }
                RemoteConfig.FeedUgcTipsGuide ugcFeedGuideSetting =
                        config.ugcFeedGuideSetting;
                RemoteConfig.MeTabUgcTipsGuide ugcMeTabGuideSetting =
                        config.ugcMeTabGuideSetting;
                if (ugcFeedGuideSetting != null) {
                    feedUgcTipsGuide.setBulk(ugcFeedGuideSetting, editor);
                }

                if (ugcMeTabGuideSetting != null) {
                    meTabUgcTipsGuide.setBulk(ugcMeTabGuideSetting, editor);
                }

                showUgcTab.setBulk(config.showBottomTabUgc, editor);
                ugcTabTipsGuide.setBulk(config.bottomTabUgcShowGuide, editor);
            }
        });
    }

    /**
     * Reads each key from "app_setting" with the same defaults as the fields here and writes all
     * of them in one bulk edit.
     */
    private void migrateFromAppSetting() {
        this.bulk(new BulkEdit() {
            @Override
            public void run(BulkEditor editor) {
                SharedPreferences sp = mContext.getSharedPreferences("app_setting", Context
                        .MODE_PRIVATE);
                meTipsMaxActiveCount.setBulk(sp.getInt("show_video_me_ugc_tips_max_active_count",
                        6), editor);
                feedRedDotMaxActiveCount.setBulk(sp.getInt(
                        "show_video_feed_ugc_red_dot_max_active_count", 6), editor);
                firstEnterUgcVideo.setBulk(sp.getBoolean("first_enter_ugc_video", true), editor);

                didShowFeedUgcTips.setBulk(sp.getBoolean("did_show_video_feed_ugc_tips", false),
                        editor);
                didClickFeedUgcTips.setBulk(sp.getBoolean("did_click_video_feed_ugc_tips", false),
                        editor);
                didClickFeedRedDot.setBulk(sp.getBoolean("did_click_video_feed_ugc_red_dot", false),
                        editor);

                didClickMeTips.setBulk(sp.getBoolean("did_click_video_feed_me_tips", false),
                        editor);
            }
        });

    }

    public RemoteConfig.FeedUgcTipsGuide getFeedGuideSetting() {
        return this.feedUgcTipsGuide.get();
    }

    public RemoteConfig.MeTabUgcTipsGuide getMeTabGuideSetting() {
        return this.meTabUgcTipsGuide.get();
    }

    /**
     * True only when a feed setting exists, the feed tips were neither shown nor clicked, the
     * feature is enabled and the counter has reached the trigger.
     */
    public boolean shouldShowFeedTips() {
        RemoteConfig.FeedUgcTipsGuide mGuideSetting = getFeedGuideSetting();
        return mGuideSetting != null && !didShowFeedUgcTips.get() && !didClickFeedUgcTips.get() &&
                mGuideSetting.mUgcFeedGuideEnable && AppCore.getInstance().getPreloadOrFlag() >=
                mGuideSetting.mShowUgcTipTimesTrigger;
    }

    /**
     * Returns false with no setting or after the tips were clicked; otherwise it needs the feature
     * enabled and the counter at or past the trigger, then checks the stored upper bound.
     */
    public boolean shouldShowMeTips() {
        RemoteConfig.MeTabUgcTipsGuide mGuideSetting = getMeTabGuideSetting();

        if (mGuideSetting == null) {
            return false;
        }

        if (didClickMeTips.get()) {
            return false;
        }
        if (mGuideSetting.mUgcMeTabGuideEnable && AppCore.getInstance().getPreloadOrFlag() >=
                mGuideSetting.mShowUgcTipTimesTrigger) {
            // A stored bound of 6 or less, including the default, is replaced by counter plus 3.
            // Example: counter 10 with default 6 stores 13, so tips show while the counter runs
            // from 10 to 13 and stop at 14. A low counter keeps sliding the bound: counter 2
            // stores 5, which is still 6 or less and is replaced again on the next call.
            if (this.meTipsMaxActiveCount.get() <= 6) {
                this.meTipsMaxActiveCount.set(AppCore.getInstance().getPreloadOrFlag() + 3);
            }

            return AppCore.getInstance().getPreloadOrFlag() <= this.meTipsMaxActiveCount.get();

        }
        return false;
    }

    public boolean shouldShowFeedRedDot() {
        RemoteConfig.FeedUgcTipsGuide mGuideSetting = getFeedGuideSetting();
        // Needs the feed tips to have been shown while neither the tips nor the red dot were
        // clicked, plus the same enable and trigger checks as shouldShowFeedTips.
        if (mGuideSetting != null && !didClickFeedRedDot.get() && !didClickFeedUgcTips.get() &&
                didShowFeedUgcTips.get() && mGuideSetting.mUgcFeedGuideEnable && AppCore.getInstance
                ().getPreloadOrFlag() >= mGuideSetting.mShowUgcTipTimesTrigger) {
            // Uses the same sliding bound as shouldShowMeTips, kept in its own preference.
            if (this.feedRedDotMaxActiveCount.get() <= 6) {
                this.feedRedDotMaxActiveCount.set(AppCore.getInstance().getPreloadOrFlag() + 3);
            }

            return AppCore.getInstance().getPreloadOrFlag() <= this.feedRedDotMaxActiveCount.get();
        }
        return false;
    }

    public boolean isBottomTabGuideShown() {
        return bottomTabGuideShownCount.get() > 0;
    }

    /**
     * Reads the stored count and writes it back plus one on each call.
     */
    public void incrementBottomTabGuideShown() {
        bottomTabGuideShownCount.set(bottomTabGuideShownCount.get() + 1);
    }
}
