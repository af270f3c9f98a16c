/*
 * Carries out user-profile actions for a NativeProfileFragment: sharing the profile, opening the
 * account editor, showing the avatar full-screen and reacting when the list bottom is reached.
 * Each public action first checks that the fragment, its activity and the profile model are all
 * present, and does nothing otherwise. Sharing goes through prepareShareArticle, which builds an
 * Article from the profile and fills the statistic params before ArticleShareHelper uses them. As
 * the image viewer's listener, this class sends the viewer's download and share callbacks through
 * that same share path.
 */
package com.ss.android.application.app.nativeprofile;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ss.android.ad.R;
import com.ss.android.application.app.batchaction.ActionSender;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.ArticleEventReporter;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.nativeprofile.models.ProfileInfoModel;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.fullimage.FullImageFragment;
import com.ss.android.application.article.share.ArticleShareHelper;
import com.ss.android.application.article.share.BaseDetailActionDialog;
import com.ss.android.application.article.share.ShareItem;
import com.ss.android.application.social.AccountActivity;
import com.ss.android.application.social.ConnectionInfo;
import com.ss.android.framework.image.ImageInfo;
import com.ss.android.framework.page.AbsActivity;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventLabels;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.uilib.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class ProfileActionPresenter implements FullImageFragment.Listener {
    private ProfileInfoModel profileInfo;

    private final ActionSender batchActionHelper;
    private EventParams statisticHelper;
    private ArticleShareHelper shareHelper;
    private NativeProfileFragment fragment;
    private NativeProfileHeader listener;

    private Article shareArticle;
    private FullImageFragment imageViewer;

    public ProfileActionPresenter(ProfileInfoModel info, NativeProfileFragment fragment, NativeProfileHeader listener) {
        this.profileInfo = info;

        this.fragment = fragment;
        // The constructor needs the fragment to be attached, because it reads getActivity() here
        // and casts it to AbsActivity for the share helper.
        this.batchActionHelper = new ActionSender(fragment.getActivity(), AppCore.getInstance());
        this.listener = listener;

        // Builds statistic params on top of the fragment's own params, keyed by this class;
        // prepareShareArticle later adds profile fields to them.
        this.statisticHelper = new EventParams(fragment.getEventParamHelper(), this.getClass());
        this.shareHelper = new ArticleShareHelper(
                ((AbsActivity)fragment.getActivity()), statisticHelper, batchActionHelper, 203);
    }

    /**
     * Later actions read this model, so a replacement takes effect on the next share or avatar
     * view.
     */
    public void setProfileInfo(ProfileInfoModel info) {
        this.profileInfo = info;
    }

    public void trackEvent(String tag, String label) {
        if (!isAvailable()) {
            return;
        }
    }

    /*************************************************
     * Actions
     *************************************************/

    public void shareProfile() {
        if (!isAvailable()) {
            return;
        }
        // Must run before showShareDialog so shareArticle and the statistic params match the
        // current profile.
        prepareShareArticle();
        shareHelper.showShareDialog(shareArticle, BaseDetailActionDialog.PagePosition.HOMEPAGE, BaseDetailActionDialog.DisplayMode.SHARE_USER_PROFILE);
    }

    public void notifyAccountChanged(ConnectionInfo info) {
        // A null ConnectionInfo is ignored rather than passed on to the header.
        if (info == null || !isAvailable()) {
            return;
        }
        listener.onFollowStatusChanged(info);
    }

    public void openAccount() {
        if (!isAvailable()) {
            return;
        }
        Intent intent = new Intent(fragment.getActivity(), AccountActivity.class);
        // Starts through the fragment, so the result with request code 123 goes to the fragment's
        // onActivityResult.
        fragment.startActivityForResult(intent, 123);

        StatEventLabels.EnterEditPageEvent stat = new StatEventLabels.EnterEditPageEvent();
        EventReporter.report(fragment.getContext(), stat);
    }

    public void showAvatar(View imageView) {
        if (!isAvailable()) {
            return;
        }
        ImageInfo head = new ImageInfo(profileInfo.getAvatarUrl(), null);
        head.mImageInfoUrl = profileInfo.getAvatarUrl();

        List<ImageInfo> imageList = new ArrayList<>(1);
        imageList.add(head);

        // The target rect is full screen width and the image view's height, centred vertically,
        // e.g. a 1920 px screen and a 600 px view give top 660 and bottom 1260.
        int top = (ViewUtils.getScreenHeight(fragment.getContext()) - imageView.getHeight()) / 2;
        int left = 0;
        int right = ViewUtils.getScreenWidth(fragment.getContext());
        int bottom = (ViewUtils.getScreenHeight(fragment.getContext()) + imageView.getHeight()) / 2;
        Rect headerRect = new Rect();
        headerRect.top = top;
        headerRect.left = left;
        headerRect.right = right;
        headerRect.bottom = bottom;

        // Created only once with the first avatar list; later calls reuse that viewer and pass the
        // current URL to show().
        if (imageViewer == null) {
            imageViewer = FullImageFragment.newInstance(imageList, null, 0);
        }
        // The listener is set again on every call, so viewer callbacks always reach this
        // presenter.
        imageViewer.setListener(this);
        imageViewer.show(fragment.getActivity(), fragment.getFragmentManager(), profileInfo.getAvatarUrl(), headerRect, false, true);
    }

    public void reportBottomReached() {
        if (!isAvailable()) {
            return;
        }

        View view = fragment.getAssociatedView();
        if (view instanceof RecyclerView) {
            RecyclerView content = (RecyclerView) view;
            RecyclerView.LayoutManager lm = content.getLayoutManager();
            if (lm instanceof LinearLayoutManager) {
                int itemCount = lm.getItemCount();
                int lastItemCompletelyVisiblePosition = ((LinearLayoutManager)lm).findLastCompletelyVisibleItemPosition();
                // Passes when some item is fully visible and its position is below the item count,
                // e.g. 10 items with position 9 fully visible; -1 (nothing fully visible) fails.
                if (lastItemCompletelyVisiblePosition >= 0 && itemCount > lastItemCompletelyVisiblePosition) {
                    // Switches to the tab with id "post" and collapses the header.
                    fragment.selectTabById("post");
                    fragment.collapseHeader();
                }
            }
        }
    }

    public boolean closeImageViewer() {
        boolean closed = false;
        // Returns true only when a showing viewer was dismissed, letting a back-press caller treat
        // the press as consumed.
        if (imageViewer != null && imageViewer.isShowing()) {
            imageViewer.dismiss();
            closed = true;
        }
        return closed;
    }

    private boolean isOwnProfile() {
        // Compares against the logged-in user's id from SocialAccountManager.
        return (profileInfo.getUserId() == SocialAccountManager.getInstance().getUserId());
    }

    private boolean isAvailable() {
        return (fragment != null) && (profileInfo != null) && (fragment.getActivity() !=null);
    }

    /*************************************************
     * Image viewer callbacks
     *************************************************/
    @Override
    public void onDownloadClicked() {
        if (!isAvailable()) {
            return;
        }

        prepareShareArticle();
        shareHelper.showShareDialog(shareArticle, BaseDetailActionDialog.PagePosition.DETAIL_IMAGE_IMMERSIVE, BaseDetailActionDialog.DisplayMode.SHARE_USER_PROFILE);
    }

    @Override
    public void onShareItemClicked(ShareItem item, BaseDetailActionDialog.PagePosition shareSource) {
        if (!isAvailable()) {
            return;
        }

        prepareShareArticle();
        shareHelper.shareFromAction(shareArticle, item.getType(), shareSource);
    }


    /*************************************************
     * Share
     *************************************************/
    private void prepareShareArticle() {
        // Builds a new Article on each call, keyed by the profile's user id, so earlier share
        // state is replaced.
        shareArticle = new Article(0, profileInfo.getUserId(), 0);

        Resources res = fragment.getResources();
        // Fills the profile name into the localized share text.
        String shareText = String.format(res.getString(R.string.profile_share_text), profileInfo.getName());
        shareArticle.mShareUrl = profileInfo.getShareUrl();
        shareArticle.mTitle = shareText;
        shareArticle.mAuthorName = profileInfo.getName();
        shareArticle.mMediaId = profileInfo.getUserId();

        // Tags the share as coming from the user's own homepage or someone else's, based on
        // isOwnProfile().
        statisticHelper.putString("homepage_type",
                isOwnProfile() ? "own_user_homepage" : "other_user_homepage");
        statisticHelper.putObject("media_id", profileInfo.getMediaId());
        statisticHelper.putLong("user_id", profileInfo.getUserId());
        // Casts the fragment to ArticleEventReporter, so a fragment that is not one would throw
        // ClassCastException here.
        shareHelper.bindPage((ArticleEventReporter) fragment);
        shareHelper.setPageSource(5);
    }
}
