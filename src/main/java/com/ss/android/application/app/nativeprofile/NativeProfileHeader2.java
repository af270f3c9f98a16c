/*
 * Drives the profile page's top bar. bindViews finds the title, back, share, avatar and name views
 * and sets the back and share icons. setProfileInfo then fills in the avatar and name and wires
 * the share and back clicks. Sharing and the title show, hide and alpha methods act only when the
 * activity is present and the set profile reports isEnable. The ProfileActionPresenter is created
 * on the first profile with the tab and share listeners held at that moment, and later profiles
 * only update it. So setTabListener and setShareListener must come before the first
 * setProfileInfo, and bindViews before any method that uses the views.
 */
package com.ss.android.application.app.nativeprofile;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.common.utility.StringUtils2;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.application.app.core.DebouncedClickListener;
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.application.app.icon.IconDrawables;
import com.ss.android.application.app.nativeprofile.models.ProfileInfoModel;
import com.ss.android.article.pagenewark.R;
import com.ss.android.iconfont.IconFontImageView;
import com.ss.android.uilib.base.SSImageView;

public class NativeProfileHeader2 implements HeaderScrollCallback {
    Activity activity;

    View titleInfoView;
    View backButton;
    IconFontImageView shareButton;
    SSImageView avatarView;
    TextView titleNameView;

    NativeProfileFragment tabListener;

    private ProfileActionPresenter actionHandler;
    private NativeProfileHeader shareListener;
    private ProfileInfoModel profileInfo;

    public NativeProfileHeader2(Activity activity) {
        this.activity = activity;
    }

    public void bindViews(View rootView) {
        titleInfoView = rootView.findViewById(R.id.profile_title_info);
        backButton = rootView.findViewById(R.id.profile_back);
        shareButton = (IconFontImageView)rootView.findViewById(R.id.profile_share_btn);
        avatarView = (SSImageView)rootView.findViewById(R.id.avatar_icon);
        titleNameView = (TextView)rootView.findViewById(R.id.profile_title_name);
        shareButton.setImageDrawable(IconDrawables.buildShareIcon(rootView.getContext(), R.color.black_icon, 16));
        ((ImageView) backButton).setImageDrawable(IconDrawables.buildBackIcon(rootView.getContext(), R.color.black_icon, 16));
    }

    public void setTabListener(NativeProfileFragment listener) {
        this.tabListener = listener;
    }

    public void setProfileInfo(ProfileInfoModel profile) {
        // A null profile is ignored, and the previous profile, presenter and views stay as they
        // were.
        if (profile != null) {
            this.profileInfo = profile;
            if (actionHandler == null) {
                actionHandler = new ProfileActionPresenter(profileInfo, tabListener, shareListener);

            } else {
                actionHandler.setProfileInfo(profileInfo);
            }
            // With an empty avatar URL, no image is loaded and the avatar view keeps whatever it
            // already shows.
            if (!StringUtils2.isEmpty(profile.getAvatarUrl())) {
                ImageLoader.loadImage(activity, profile.getAvatarUrl(), avatarView, R.drawable.ic_user_avatar_default);
            }
            titleNameView.setText(profile.getName());
            // Each call replaces the previous click listeners with new ones.
            bindShareClick();
            bindBackClick();
        }
    }

    private void bindShareClick() {
        shareButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View view) {
                if (isProfileEnabled()) {
                    actionHandler.shareProfile();
                }
            }
        });
        UIUtils.setViewVisibility(shareButton, View.VISIBLE); // Always show.
    }

    public void setShareListener(NativeProfileHeader listener) {
        this.shareListener = listener;
    }


    private void bindBackClick() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });
    }

    private void hideShareButton() {
        UIUtils.setViewVisibility(shareButton, View.GONE);
    }

    /**
     * Unlike showTitle, this does not require an enabled profile. It hides the share and avatar
     * views and shows the error as HTML in the name view.
     */
    public void showErrorTitle(String error) {
        if (titleInfoView != null) {
            titleInfoView.setVisibility(View.VISIBLE);
        }
        hideShareButton();
        UIUtils.setViewVisibility(avatarView, View.GONE);
        UIUtils.setViewVisibility(titleNameView, View.VISIBLE);
        titleNameView.setText(Html.fromHtml(error));
    }

    public void showTitle() {
        if (!UIUtils.isViewVisible(titleInfoView) && isProfileEnabled()) {
            if (titleInfoView != null) {
                titleInfoView.setVisibility(View.VISIBLE);
            }
        }
    }


    public void hideTitle() {
        if (UIUtils.isViewVisible(titleInfoView) && isProfileEnabled()) {
            if (titleInfoView != null) {
                titleInfoView.setVisibility(View.GONE);
            }
        }
    }

    public void updateTitleAlpha(float alpha) {
        // Values outside 0 to 1 are ignored. The title's opacity is the inverse of alpha: 0.25
        // gives 0.75. It is made visible even at alpha 1, where it ends up fully transparent.
        if (!isProfileEnabled() || titleInfoView == null || alpha > 1.0F || alpha < 0f) {
            return;
        }
        titleInfoView.setAlpha(Math.abs(1.0f-alpha));
        titleInfoView.setVisibility(View.VISIBLE);
    }

    private boolean isProfileEnabled() {
        return activity != null && profileInfo != null && profileInfo.isEnable();
    }
}
