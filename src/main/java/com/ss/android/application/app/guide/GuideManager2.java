/*
 * Keeps guide settings in a multi-process shared-preference file named "guide_model", one typed
 * preference per setting with its own key and default. A single eagerly created instance is
 * reached through getInstance. setGuideSettings copies values from a RemoteConfig in one bulk
 * edit, and the getters read them back. shouldShowModifyProfile combines the remote dialog flag,
 * the stored GuideModifyInfo and the current account to decide whether the profile-edit dialog
 * applies.
 */
package com.ss.android.application.app.guide;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.RemoteConfig;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.social.GuideModifyInfo;
import com.ss.android.application.social.PlatformItem;
import com.ss.android.framework.sharedpref.MultiProcessSharedPrefModel;
import com.ss.android.utils.app.GsonTypeAdapter;

public class GuideManager2 extends MultiProcessSharedPrefModel {
  /**
   * Built at class load, and the constructor calls AppCore for a default, so AppCore must be
   * usable by then.
   */
  private static GuideManager2 instance = new GuideManager2();

  public MultiProcessSharedPrefModel.BooleanPref didShowRefreshTip;
  public BooleanPref refreshTipEnable;
  public IntPref refreshTipLoadMoreTimes;
  public FloatPref refreshTipDuration;
  public IntPref maxGuideCount;
  public BooleanPref showUgcMeTabTip;
  public IntPref loginModifyProfileDialog;
  public BooleanPref commentInputboxListShow;
  public GsonPref<GuideModifyInfo> guideModifyProfileDialog;

  @Override
  protected String getPrefName() {
    return "guide_model";
  }

  @Override
  protected int getMigrationVersion() {
    // Version 0 with an empty onMigrate means no migration steps run for this file.
    return 0;
  }

  @Override
  protected void onMigrate(int from) {}

  private GuideManager2() {
    // Defaults to the inverse of AppCore's shouldShowBottomTabRefreshTip, so the tip counts as
    // already shown when AppCore says not to show it.
    didShowRefreshTip =
        new BooleanPref(
            "did_show_bottom_tab_refresh_tip",
            !AppCore.getInstance().shouldShowBottomTabRefreshTip(),
            true);
    refreshTipEnable = new BooleanPref("bottom_tab_refresh_tip_enable", false);
    refreshTipLoadMoreTimes = new IntPref("bottom_tab_refresh_tip_load_more_times", 3);
    refreshTipDuration = new FloatPref("bottom_tab_refresh_tip_duration", 15f);
    maxGuideCount = new IntPref("max_guide_count", 1);
    showUgcMeTabTip = new BooleanPref("show_ugc_me_tab_tip", true);
    loginModifyProfileDialog = new IntPref("comment_login_modify_profile_dialog", 0);
    commentInputboxListShow = new BooleanPref("comment_inputbox_list_show", false);
    // Stored as JSON through Gson; the anonymous TypeToken subclass keeps the GuideModifyInfo type
    // at runtime for deserialization, and a fresh GuideModifyInfo is the default.
    guideModifyProfileDialog =
        new GsonPref<>(
            "key_guide_modify_profile_dialog",
            new GuideModifyInfo(),
            new GsonTypeAdapter() {
              @Override
              protected Object getTypeToken() {
                return createTypeToken();
              }

              protected TypeToken<GuideModifyInfo> createTypeToken() {
                return new TypeToken<GuideModifyInfo>() {};
              }
            });
  }

  public static GuideManager2 getInstance() {
    return instance;
  }

  public void setGuideSettings(final RemoteConfig config) {
    // Every setBulk call below writes through the same BulkEditor that bulk passes to run.
    bulk(
        new BulkEdit() {
          @Override
          public void run(BulkEditor editor) {
            // maxGuideCount and showUgcMeTabTip are written only inside this check, so when
            // bottomTabRefreshTip is null all five values keep their stored settings.
            if (config.bottomTabRefreshTip != null) {
              refreshTipEnable.setBulk(config.bottomTabRefreshTip.enable, editor);
              refreshTipLoadMoreTimes.setBulk(config.bottomTabRefreshTip.loadMoreTimes, editor);
              refreshTipDuration.setBulk(config.bottomTabRefreshTip.duration, editor);
              maxGuideCount.setBulk(config.maxGuideCount, editor);
              showUgcMeTabTip.setBulk(config.showUgcMeTabTip, editor);
            }
            // These two are written on every call, whether or not bottomTabRefreshTip is present.
            loginModifyProfileDialog.setBulk(config.mLoginModifyProfile, editor);
            commentInputboxListShow.setBulk(config.mCommentBoxFeedShow, editor);
          }
        });
  }

  public boolean isCommentInputboxListShow() {
    return commentInputboxListShow.get();
  }

  public int getLoginModifyProfileDialog() {
    return loginModifyProfileDialog.get();
  }

  public boolean shouldShowModifyProfile() {
    boolean shouldShow = false;
    // Only the value 1 enables the dialog; the default 0, or any other value, returns false.
    if (getLoginModifyProfileDialog() == 1) {
      GuideModifyInfo info = guideModifyProfileDialog.get();
      if (SocialAccountManager.getInstance().isLoggedIn()) {
        PlatformItem platformItem = SocialAccountManager.getInstance().getCurrentPlatform();
        // For a logged-in user this is false only when the platform is known and both the stored
        // userid and platform match the account; for example, stored userid 100 with current 200
        // gives true. A logged-out user always gets true.
        if (platformItem == null
            || info.userid != SocialAccountManager.getInstance().getUserId()
            || !TextUtils.equals(info.platform, platformItem.key)) {
          shouldShow = true;
        } else {
          shouldShow = false;
        }
      } else {
        shouldShow = true;
      }
    }
    return shouldShow;
  }
}
