/*
 * Builds and drives the top header of a native profile screen. init inflates the header into a
 * container, looks up its views, sets the scroll layout's minimum offset to the title bar height
 * and wires the listeners. bindProfile then pushes a ProfileInfoModel into the views and into a
 * ProfileActionPresenter that is created on first use and handles the avatar, account and event
 * actions. The header is also the follow button's callback and adjusts the cached follower count
 * locally when the follow state flips. A global layout listener feeds the header's measured height
 * back into the scroll layout as its maximum offset, onScrollPercentChanged moves the header and
 * title between the two offsets, and release removes that listener.
 */
package com.ss.android.application.app.nativeprofile;

import android.support.v4.view.ViewCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.common.utility.UIUtils;
import com.ss.android.application.app.core.DebouncedClickListener;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.application.app.nativeprofile.follow.FollowButton;
import com.ss.android.application.app.nativeprofile.models.ProfileInfoModel;
import com.ss.android.application.app.nativeprofile.view.HeaderDynamicItem;
import com.ss.android.application.app.nativeprofile.view.ProfileScrollDownLayout;
import com.ss.android.application.article.article.ArticleUtils;
import com.ss.android.application.social.ConnectionInfo;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.media.R;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.utils.kit.string.StringUtils;

import java.text.DecimalFormat;

public class NativeProfileHeader implements FollowButton.FollowActionCallback {
    protected View headerLayout;
    protected View editButton;
    protected FollowButton followButton;
    protected SSImageView avatarView;
    protected HeaderDynamicItem postItem;
    protected HeaderDynamicItem followingItem;
    protected HeaderDynamicItem followerItem;
    protected TextView supportInfoText;
    protected ImageView supportInfoIcon;
    protected TextView nameText;
    /**
     * May be supplied from outside; if it is still null when bindFollowButton runs, a new one is
     * made. Either way "follow_position" is written into it, so a shared helper is changed too.
     */
    EventParams eventParamHelper;
    protected ProfileScrollDownLayout scrollDownLayout;
    protected NativeProfileFragment fragment;
    protected NativeProfileActivity activity;
    SocialAccountManager userSession;
    /**
     * Holds the model passed to bindProfile, not a copy, so onFollowStatusChanged's count and flag
     * updates change the caller's object as well.
     */
    ProfileInfoModel profile;
    /**
     * Created on the first bindProfile and reused afterwards; until then isClickable is false, so
     * header clicks do nothing.
     */
    private ProfileActionPresenter presenter;
    private HeaderScrollCallback scrollCallback;

    /**
     * Does nothing when any argument or the fragment's activity is null, leaving every view field
     * null. The fragment's activity must be a NativeProfileActivity or the cast throws
     * ClassCastException.
     */
    public void init(NativeProfileFragment fragment, ProfileScrollDownLayout scrollDownLayout, ViewGroup headContainer) {
        if (!(fragment == null || fragment.getActivity() == null || scrollDownLayout == null || headContainer == null)) {
            this.fragment = fragment;
            this.scrollDownLayout = scrollDownLayout;
            this.activity = (NativeProfileActivity) fragment.getActivity();
            this.userSession = SocialAccountManager.getInstance();
            View content = LayoutInflater.from(this.activity).inflate(getLayoutId(), headContainer, false);
            headContainer.addView(content, 0);
            initViews(content);
            // The collapsed limit is one title bar height; the expanded limit is set later by
            // headerLayoutListener from the header's measured height.
            int titleMinOffset = this.headerLayout.getResources().getDimensionPixelOffset(R.dimen.title_bar_height);
            this.scrollDownLayout.setMinOffset(titleMinOffset);
            // Must run after initViews, because every listener is attached to a view field found
            // there.
            initListeners();
        }
    }

    public void setEventParamHelper(EventParams trackParamsHelper) {
        this.eventParamHelper = trackParamsHelper;
    }

    /**
     * All lookups go through headerLayout, so the layout from getLayoutId must contain
     * header_layout with these child ids.
     */
    protected void initViews(View content) {
        if (content != null) {
            this.headerLayout = content.findViewById(com.ss.android.article.pagenewark.R.id.header_layout);
            this.avatarView = (SSImageView) this.headerLayout.findViewById(com.ss.android.article.pagenewark.R.id.profile_avatar);
            this.nameText = (TextView) this.headerLayout.findViewById(com.ss.android.article.pagenewark.R.id.profile_name);
            this.followButton = (FollowButton) this.headerLayout.findViewById(com.ss.android.article.pagenewark.R.id.profile_follow_btn);
            this.editButton = this.headerLayout.findViewById(com.ss.android.article.pagenewark.R.id.profile_edit_btn);
            this.supportInfoText = (TextView) this.headerLayout.findViewById(com.ss.android.article.pagenewark.R.id.profile_support_info);
            this.supportInfoIcon = (ImageView) this.headerLayout.findViewById(com.ss.android.article.pagenewark.R.id.profile_support_info_icon);
            this.postItem = (HeaderDynamicItem) this.headerLayout.findViewById(com.ss.android.article.pagenewark.R.id.profile_post_item);
            this.followingItem = (HeaderDynamicItem) this.headerLayout.findViewById(com.ss.android.article.pagenewark.R.id.profile_following_item);
            this.followerItem = (HeaderDynamicItem) this.headerLayout.findViewById(com.ss.android.article.pagenewark.R.id.profile_follower_item);
        }
    }

    /**
     * Ignored when the model is null or init never stored a fragment. The avatar is loaded only
     * for a non-empty URL, so rebinding with an empty URL keeps the earlier image, while an empty
     * name clears the old text.
     */
    public void bindProfile(ProfileInfoModel model) {
        if (model != null && this.fragment != null) {
            this.profile = model;
            if (this.presenter == null) {
                this.presenter = new ProfileActionPresenter(this.profile, this.fragment, this);
            } else {
                this.presenter.setProfileInfo(this.profile);
            }
            bindFollowButton();
            if (!StringUtils.isEmpty(model.getAvatarUrl())) {
                ImageLoader.loadCircleImage(this.fragment, model.getAvatarUrl(), this.avatarView, com.ss.android.article.pagenewark.R.drawable.ic_user_avatar_default);
            }
            if (StringUtils.isEmpty(model.getName())) {
                this.nameText.setText("");
            } else {
                this.nameText.setText(model.getName());
            }
            bindSupportInfo(model);
            bindCounts(model);
        }
    }

    public void setScrollCallback(HeaderScrollCallback callback) {
        this.scrollCallback = callback;
    }

    /**
     * Hides text and icon only when both the like and share counts are zero or below; a single
     * positive count, for example 1200 likes and 0 shares, still shows the line with both numbers.
     */
    private void bindSupportInfo(ProfileInfoModel model) {
        if (model != null && this.supportInfoText != null) {
            if (model.getSharedCount() <= 0 && model.getUserLikedCount() <= 0) {
                this.supportInfoText.setVisibility(View.GONE);
                this.supportInfoIcon.setVisibility(View.GONE);
                return;
            }
            new DecimalFormat("0.#");
            String supportCnt = ArticleUtils.formatCount(model.getUserLikedCount());
            String shareCnt = ArticleUtils.formatCount(model.getSharedCount());
            String originResStr = String.format(this.fragment.getResources().getString(com.ss.android.ad.R.string.profile_support_description), supportCnt, shareCnt);
            // Spans are placed by searching the formatted text: the first match for the like count
            // and the last for the share count. When both format the same, say "5" and "5", they
            // still mark different places as long as the template puts the like count before the
            // share count.
            int supportStartIndex = originResStr.indexOf(supportCnt);
            int shareStartIndex = originResStr.lastIndexOf(shareCnt);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(originResStr);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(this.activity.getResources().getColor(R.color.material_red)), supportStartIndex, supportStartIndex + supportCnt.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(this.activity.getResources().getColor(R.color.material_red)), shareStartIndex, shareStartIndex + shareCnt.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            this.supportInfoText.setText(spannableStringBuilder);
            this.supportInfoText.setVisibility(View.VISIBLE);
            this.supportInfoIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The argument only gates on null; the numbers are read from this.profile, which is the same
     * object every caller passes.
     */
    private void bindCounts(ProfileInfoModel model) {
        if (model != null) {
            this.postItem.setNum(ArticleUtils.formatCount(this.profile.getPostCount()));
            this.followingItem.setNum(ArticleUtils.formatCount(this.profile.getFollowingsCount()));
            this.followerItem.setNum(ArticleUtils.formatCount(this.profile.getFollowersCount()));
        }
    }

    /**
     * Changes the follower count only on a real transition: not following to following adds one
     * (99 becomes 100), following to not following subtracts one, and a repeated event with the
     * same state leaves it alone. The new flag is stored afterwards, so the next event compares
     * against it.
     */
    public void onFollowStatusChanged(ConnectionInfo followable) {
        if (this.profile != null && followable != null) {
            if (!this.profile.getIsFollowing() && followable.following) {
                this.profile.setFollowersCount(this.profile.getFollowersCount() + 1);
            } else if (this.profile.getIsFollowing() && !followable.following) {
                this.profile.setFollowersCount(this.profile.getFollowersCount() - 1);
            }
            this.profile.setIsFollowing(followable.following);
            bindCounts(this.profile);
        }
    }

    /**
     * Each handler goes through a 300 ms debounce and then checks isClickable, so taps before a
     * profile is bound, or on a disabled profile, are dropped.
     */
    protected void initListeners() {
        this.headerLayout.getViewTreeObserver().addOnGlobalLayoutListener(this.headerLayoutListener);
        this.avatarView.setOnClickListener(new DebouncedClickListener(300) {
            @Override
            public void onSingleClick(View v) {
                if (NativeProfileHeader.this.isClickable()) {
                    NativeProfileHeader.this.presenter.showAvatar(NativeProfileHeader.this.headerLayout);
                }
            }
        });
        this.editButton.setOnClickListener(new DebouncedClickListener(300) {
            @Override
            public void onSingleClick(View v) {
                if (NativeProfileHeader.this.isClickable()) {
                    NativeProfileHeader.this.presenter.openAccount();
                }
            }
        });
        this.postItem.setOnClickListener(new DebouncedClickListener(300) {
            @Override
            public void onSingleClick(View v) {
                if (NativeProfileHeader.this.isClickable()) {
                    NativeProfileHeader.this.presenter.reportBottomReached();
                }
            }
        });
        this.followerItem.setOnClickListener(new DebouncedClickListener(300) {
            @Override
            public void onSingleClick(View v) {
                if (NativeProfileHeader.this.isClickable()) {
                }
            }
        });
        this.followingItem.setOnClickListener(new DebouncedClickListener(300) {
            @Override
            public void onSingleClick(View v) {
                if (NativeProfileHeader.this.isClickable()) {
                }
            }
        });
    }

    /**
     * Shows the title when the status passed in is CLOSED, hides it when OPENED, and ignores any
     * other value; setScrollCallback must have been called first.
     */
    public void onStatusChanged(ProfileScrollDownLayout.Status oldStatus) {
        if (oldStatus.equals(ProfileScrollDownLayout.Status.CLOSED)) {
            this.scrollCallback.showTitle();
        }
        if (oldStatus.equals(ProfileScrollDownLayout.Status.OPENED)) {
            this.scrollCallback.hideTitle();
        }
    }

    /**
     * Removes the same listener instance that initListeners added; when init returned early,
     * headerLayout is null and nothing happens.
     */
    public void release() {
        if (this.headerLayout != null) {
            this.headerLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this.headerLayoutListener);
        }
    }

    /**
     * Copies the profile into a new ConnectionInfo for the button. The user id goes into
     * expireTime, which onFollowToggle compares to match callbacks to this profile.
     */
    private void bindFollowButton() {
        if (this.followButton != null && this.profile != null) {
            ConnectionInfo followable = new ConnectionInfo();
            followable.following = this.profile.getIsFollowing();
            followable.followed = this.profile.getIsFollowed();
            followable.accountName = this.profile.getName();
            followable.iconUrl = this.profile.getAvatarUrl();
            followable.expireTime = this.profile.getUserId();
            followable.description = this.profile.getDescription();
            followable.enabled = this.profile.isEnable();
            this.followButton.bindUser(followable);
            this.followButton.setFollowActionCallBackListener(this);
            if (this.eventParamHelper == null) {
                this.eventParamHelper = new EventParams(getClass());
            }
            this.eventParamHelper.putObject("follow_position", "other_homepage_button");
            this.followButton.setEventParamHelper(this.eventParamHelper);
            updateFollowButtonVisibility();
        }
    }

    /**
     * Subclasses can return another layout, as long as it keeps the ids initViews looks up.
     */
    protected int getLayoutId() {
        return com.ss.android.article.pagenewark.R.layout.native_profile_header_normal;
    }

    /**
     * Allows scrolling from any touch point; the coordinates are not used.
     */
    public boolean canScroll(float xUp, float yUp) {
        return true;
    }

    /**
     * Translation is (max - min) * (percent - 1): at percent 1 the header sits at 0, and at 0 it
     * moves up by the whole range. With a max of 600 and a min of 144, a percent of 0.5 gives (456
     * * -0.5) = -228 px.
     */
    public void onScrollPercentChanged(float percent) {
        ViewCompat.setTranslationY(this.headerLayout, (int) (((float) (this.scrollDownLayout.getMaxOffset() - this.scrollDownLayout.getMinOffset())) * (percent - 1.0f)));
        this.scrollCallback.updateTitleAlpha(percent);
    }

    // Shows the edit button on the user's own profile, the follow button otherwise.
    public void updateFollowButtonVisibility() {
        if (this.profile != null) {
            if (SocialAccountManager.getInstance().getUserId() == this.profile.getUserId()) {
                this.followButton.setVisibility(View.GONE);
                this.editButton.setVisibility(View.VISIBLE);
                return;
            }
            this.followButton.setVisibility(View.VISIBLE);
            this.editButton.setVisibility(View.GONE);
        }
    }

    /**
     * True only when the presenter, header, scroll layout and profile all exist and the profile
     * reports isEnable.
     */
    private boolean isClickable() {
        return (this.presenter == null || this.headerLayout == null || this.scrollDownLayout == null || this.profile == null || !this.profile.isEnable()) ? false : true;
    }

    /**
     * Returns false before any profile is bound; otherwise returns whatever closeImageViewer
     * reports.
     */
    public boolean onBackPressed() {
        if (this.presenter != null) {
            return this.presenter.closeImageViewer();
        }
        return false;
    }

    @Override
    public void onFollowClick() {
        if (this.presenter != null) {
            this.presenter.trackEvent("rt_follow", "other_homepage_button");
        }
    }

    @Override
    public boolean onFollowToggle(boolean follow, ConnectionInfo followable) {
        // Rejects callbacks for other users by comparing expireTime, where bindFollowButton stored
        // the user id, with this profile's id. Matching callbacks return true, but only a follow,
        // not an unfollow, notifies the presenter.
        if (followable == null || this.profile == null || followable.expireTime != this.profile.getUserId()) {
            return false;
        }
        if (follow) {
            this.presenter.notifyAccountChanged(followable);
        }
        return true;
    }

    // Keeps the scroll layout's offsets in step with the header's measured height.
    private ViewTreeObserver.OnGlobalLayoutListener headerLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Starts at 0, so the first non-zero height is handled as the initial layout.
        private int lastHeaderHeight = 0;

        @Override
        public void onGlobalLayout() {
            int newHeaderHeight = NativeProfileHeader.this.headerLayout.getHeight();
            Log.d("ScrollTest", "newHeaderHeight = " + newHeaderHeight);
            // Global layout fires on every layout pass; work is done only when the height actually
            // changed.
            if (this.lastHeaderHeight != newHeaderHeight) {
                NativeProfileHeader.this.scrollDownLayout.setMaxOffset(newHeaderHeight);
                if (NativeProfileHeader.this.fragment != null) {
                    // The fragment is told the pager is ready on every height change, not just the
                    // first.
                    NativeProfileHeader.this.fragment.markViewPagerReady();
                }
                // Clears the left, top and right padding and keeps the existing bottom padding.
                NativeProfileHeader.this.scrollDownLayout.setPadding(0, 0, 0, NativeProfileHeader.this.scrollDownLayout.getPaddingBottom());
                // On the first measured height, the layout jumps to its starting position instead
                // of adjusting by a difference.
                if (this.lastHeaderHeight == 0) {
                    NativeProfileHeader.this.scrollDownLayout.scrollToInitialPosition();
                }
                // When the header grows, the layout scrolls by the negative growth; for example
                // 500 to 560 calls scrollBy(0, -60).
                if (newHeaderHeight > this.lastHeaderHeight && this.lastHeaderHeight > 0) {
                    NativeProfileHeader.this.scrollDownLayout.scrollBy(0, this.lastHeaderHeight - newHeaderHeight);
                }
                // When the header shrinks, the layout scrolls by the smaller of the shrink and
                // |scrollY| minus 48 dp. Going from 560 to 500 with scrollY at -300 and 48 dp as
                // 144 px gives min(156, 60) = 60.
                if (newHeaderHeight < this.lastHeaderHeight && this.lastHeaderHeight > 0) {
                    NativeProfileHeader.this.scrollDownLayout.scrollBy(0, Math.min((int) (Math.abs(NativeProfileHeader.this.scrollDownLayout.getScrollY()) - UIUtils.dip2Px(NativeProfileHeader.this.activity, 48.0f)), this.lastHeaderHeight - newHeaderHeight));
                }
                this.lastHeaderHeight = newHeaderHeight;
            }
        }
    };
}
