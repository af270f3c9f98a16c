/*
 * Renders a large-video feed card on top of ArticleItemViewHolder. bindImageCard fills the cover
 * area: title font, duration, author on first launch, play click and cover image.
 * bindFunctionDirect fills the info and action row below it. That row comes from a ViewStub
 * inflated lazily by showVideoSlideHint, so bindFunctionDirect calls it before touching any of the
 * row's views. Most visibility choices depend on the static BaseApplication.isFirstLaunch flag and
 * on appSettings switches. When releaseVideoIfPlaying is true, a ShareExposedLayout is added to
 * the row, and its taps reach ArticleShareHelper through showShareDialog.
 */
package com.ss.android.application.article.feed.item;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.application.app.batchaction.ActionSender;
import com.ss.android.application.app.config.DisplaySettings;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.guide.GuideManager2;
import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.article.comment.CommentFolderTextView;
import com.ss.android.application.article.detail.DetailActionItemView;
import com.ss.android.application.article.detail.NewDetailActivity;
import com.ss.android.application.article.feed.ArticleItemViewHolder;
import com.ss.android.application.article.feed.ArticleListAdapter;
import com.ss.android.application.article.feed.ArticleListAdapter.CellActionListener;
import com.ss.android.application.article.feed.ShareExposedLayout;
import com.ss.android.application.article.share.ArticleShareHelper;
import com.ss.android.application.article.share.BaseDetailActionDialog;
import com.ss.android.application.article.share.ShareItem;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.image.ImageInfo;
import com.ss.android.framework.page.AbsActivity;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.framework.statistic.params.EventParams2;
import com.ss.android.iconfont.IconFontImageView;
import com.ss.android.network.utils.ConnectivityMonitor;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.app.TimeFormatter;

/**
 * Feed item showing a large video cover with its info and actions.
 */
public class VideoLargeHolder extends ArticleItemViewHolder {
    // Views this card finds in its own layout.
    private SSImageView videoCoverAuthorAvatar;
    /**
     * Both author fields are assigned only in showVideoSlideHint, so they stay null until the info
     * stub has been inflated.
     */
    private TextView videoCoverAuthorText;
    /**
     * FeedViewFactory finds this constructor by reflection using this exact parameter list, so
     * changing the signature would quietly turn type 6 into a DefaultFeedItem.
     */
    public VideoLargeHolder(ViewGroup root,
                            ArticleListAdapter adapter,
                            Context context,
                            ConnectivityMonitor connectivityMonitor,
                            CellActionListener cellActionListener,
                            ActionSender actionSender,
                            int cardStyle,
                            TimeFormatter timeFormatter,
                            int screenWidth,
                            int itemWidth,
                            int imageWidth,
                            int imageHeight) {
        super(root, adapter, context, connectivityMonitor, cellActionListener, actionSender, cardStyle, timeFormatter,
                screenWidth, itemWidth, imageWidth, imageHeight);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.feed_item_video_large_new;
    }

    @Override
    protected int getVideoLayoutResId() {
        return R.layout.feed_item_video_large;
    }

    @Override
    public void bindFunctionDirect() {
        // The plain title is hidden because bindImageCard binds the title into videoCoverTitleText
        // on the cover.
        ViewUtils.setVisibility(titleView, View.GONE);

        // Must run first: every view used below is found inside the inflated stub and is null
        // before this call.
        showVideoSlideHint();
        videoCoverSectionView.setVisibility(View.VISIBLE);

        // Show dig and bury actions
        bindActionCount(videoCoverDigAction, feedArticle.mDiggCount);
        videoCoverDigAction.setSelectedState(feedArticle.mUserDigg, false);
        // On first launch this whole branch is skipped, so videoCoverCommentAction's visibility
        // and listener are left untouched.
        if (!BaseApplication.isFirstLaunch) {
            if (appSettings.isFeedBuryEnabled()) {
                // videoCoverCommentAction is the R.id.video_bury_img view, so here it carries the
                // bury count and the user's bury state.
                ViewUtils.setVisibility(videoCoverCommentAction, View.VISIBLE);
                bindActionCount(videoCoverCommentAction, feedArticle.mBuryCount);
                videoCoverCommentAction.setSelectedState(feedArticle.mUserBury, false);
                videoCoverCommentAction.setOnClickListener(actionClickListener);
            } else {
                ViewUtils.setVisibility(videoCoverCommentAction, View.GONE);
            }
        }

        // videoDigAction is the R.id.video_comment_img view; it shows the comment count and opens
        // CommentListener on tap.
        if (appSettings.isFeedCommentEnabled()) {
            ViewUtils.setVisibility(videoDigAction, View.VISIBLE);
            bindActionCount(videoDigAction, feedArticle.mCommentCount);
            videoDigAction.setOnClickListener(CommentListener);
        } else {
            ViewUtils.setVisibility(videoDigAction, View.GONE);
        }

        // The footer author is shown only after the first launch; on first launch bindImageCard
        // shows the author on the cover instead.
        if (!BaseApplication.isFirstLaunch) {
            ViewUtils.setVisibility(videoCoverFooterView, View.VISIBLE);
            loadAvatar(feedArticle.mAuthorAvatar, videoCoverAuthorAvatar);
            bindAuthorName(videoCoverAuthorText);
        }

        // Dig and bury both route taps to the same actionClickListener.
        videoCoverDigAction.setOnClickListener(actionClickListener);

        // Show more-action click listener
        videoSectionView.setOnClickListener(moreMenuListener);

        // videoCommentCountText is the R.id.video_share_count view and receives the share count
        // through bindTimeAndToolbar, with no time view passed.
        if (appSettings.isFeedShareCountEnabled()) {
            ViewUtils.setVisibility(videoCommentCountText, View.VISIBLE);
            bindTimeAndToolbar(null, videoCommentCountText, feedArticle.mShareCount);
        } else {
            ViewUtils.setVisibility(videoCommentCountText, View.GONE);
        }

        if (BaseApplication.isFirstLaunch) {
            // The setting icon gets likeClickListener only on first launch; otherwise its listener
            // is not set here.
            videoSettingIcon.setOnClickListener(likeClickListener);
        }

        if (feedArticle.mVideo.isVideo() || feedArticle.hasHotComment()) {
            // Hot comments are bound when the article is flagged as video or carries a hot
            // comment.
            bindHotComments(feedArticle, false);
        }

        // Repin visibility is bound onto favorIconView.
        bindRepinVisibility(favorIconView);

        if (releaseVideoIfPlaying()) {
            // Share-row setup runs only under the same flag that decided whether itemPresenter was
            // created during inflation.
            resetMediaViews();
        }

        // Show the comment input box when the guide is enabled
        if (GuideManager2.getInstance().isCommentInputboxListShow()) {
            // Runs after resetMediaViews so the input box can hide a visible share row and the
            // author footer.
            bindHotComment();
        }

    }

    @Override
    protected void bindImageCard() {
        // The large-image layout is inflated before its container and fragment views are used
        // below.
        inflateLargeImageLayout();

        // Add fragment container
        largeImageContainer.setVisibility(View.VISIBLE);
        largeImageContainer.setClickable(false);
        // Each bind generates a fresh view id for the fragment container. The id is also stored as
        // largeImageContainer's tag, so it can be read back from the container.
        int fragmentId = ViewUtils.generateViewId();
        largeImageContainer.setTag(fragmentId);
        largeImageFragmentContainer.setId(fragmentId);

        // The cover spans the full screen width, and the height below is computed from that width.
        int imageWidth = screenWidth;

        inflateVideoCoverLayout();

        int imageHeight = computeImageHeight(feedArticle, imageWidth, paddingFour);

        ViewUtils.setVisibility(videoCoverContainer, View.VISIBLE);
        ViewUtils.setVisibility(videoCoverTitleText, View.VISIBLE);
        ViewUtils.setVisibility(videoCoverPlayIcon, View.VISIBLE);
        // The play icon resource is set on every bind, so a recycled holder always shows the play
        // glyph.
        videoCoverPlayIcon.setImageResource(R.mipmap.ic_play);
        ViewUtils.setBackgroundResourceKeepPadding(videoCoverTitleText, 0);

        if (AppCore.getInstance().useMediumTitleFont()) {
            // sans-serif-medium is available only from Lollipop, so older versions fall back to a
            // bold default face.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                videoCoverTitleText.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            } else {
                videoCoverTitleText.setTypeface(null, Typeface.BOLD);
            }
        } else {
            // Resetting to the normal default face matters for recycled holders that were bound
            // while the medium setting was on.
            videoCoverTitleText.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        }

        bindTitle(videoCoverTitleText);

        // Length
        ViewUtils.setVisibility(videoCoverTimeLayout, View.VISIBLE);
        // A positive duration is shown as formatted text; zero or a negative value shows only the
        // time icon.
        if (feedArticle.mVideo.duration > 0) {
            ViewUtils.setVisibility(videoCoverTimeIcon, View.GONE);
            ViewUtils.setVisibility(videoCoverTimeText, View.VISIBLE);
            ViewUtils.setTextOrHide(videoCoverTimeText, formatDuration(feedArticle.mVideo.duration));
        } else {
            ViewUtils.setVisibility(videoCoverTimeIcon, View.VISIBLE);
            ViewUtils.setVisibility(videoCoverTimeText, View.GONE);
        }

        // Author
        if (BaseApplication.isFirstLaunch) {
            // On first launch the author sits on the cover; otherwise these views are hidden and
            // the footer author from bindFunctionDirect is used.
            ViewUtils.setVisibility(videoAuthorAvatar, View.VISIBLE);
            ViewUtils.setVisibility(videoAuthorNameText, View.VISIBLE);
            loadAvatar(feedArticle.mAuthorAvatar, videoAuthorAvatar);
            bindAuthorName(videoAuthorNameText);
        } else {
            ViewUtils.setVisibility(videoAuthorAvatar, View.GONE);
            ViewUtils.setVisibility(videoAuthorNameText, View.GONE);
        }

        // Video click
        boolean videoPlayable = isVideoPlayable()
                && appSettings.getFeedVideoClickMode() == 2;
        // The cover is clickable only when the video is playable and the feed click mode equals 2.
        // Otherwise the listener is cleared, so a recycled holder does not keep a previous item's
        // click.
        if (videoPlayable) {
            largeImageView.setOnClickListener(doubleClickListener);
            largeImageView.setClickable(true);
            doubleClickListener.attachTo(largeImageView);
        } else {
            largeImageView.setOnClickListener(null);
            largeImageView.setClickable(false);
        }

        // Layout size, width is left unchanged
        ViewUtils.setLayoutSize(largeImageView, -3, imageHeight);

        // Apply image
        ImageInfo imageInfo = feedArticle.mLargeImage;
        // Clearing the drawable first keeps a recycled holder from showing the previous article's
        // image while the new one loads.
        largeImageView.setImageDrawable(null);
        // The ImageInfo is attached under tag_image_info before loadPrimaryImage runs with the
        // computed width and height.
        largeImageView.setTag(com.ss.android.media.R.id.tag_image_info, imageInfo);
        loadPrimaryImage(imageWidth, imageHeight);
    }

    private void showVideoSlideHint() {
        // The null check makes the inflation happen once per holder. After inflate() the stub is
        // replaced in the hierarchy, so looking it up a second time would return null.
        if (videoCoverSectionView == null) {
            ViewStub videoDetailStub = (ViewStub) rootView.findViewById(R.id.video_info_layout_stub);
            if(BaseApplication.isFirstLaunch){
                // The alternate layout must be set before inflate(); on first launch the row comes
                // from video_info_v410_layout.
                videoDetailStub.setLayoutResource(R.layout.video_info_v410_layout);
            }
            videoCoverSectionView = videoDetailStub.inflate();
            videoCoverFooterView = videoCoverSectionView.findViewById(R.id.author_layout);
            videoCoverAuthorAvatar = (SSImageView) videoCoverSectionView.findViewById(R.id.video_author_avator);
            videoCoverAuthorText = (TextView) videoCoverSectionView.findViewById(R.id.video_author_name);
            bottomDividerView = videoCoverSectionView.findViewById(R.id.video_item_divider);
            videoCoverDigAction = (DetailActionItemView) videoCoverSectionView.findViewById(R.id.video_dig_img);
            videoCoverCommentAction = (DetailActionItemView) videoCoverSectionView.findViewById(R.id.video_bury_img);
            videoCoverExtraView = videoCoverSectionView.findViewById(R.id.video_dig_img_wrapper);
            videoSectionView = videoCoverSectionView.findViewById(R.id.video_share_img_wrapper);
            videoMoreIcon = (IconFontImageView) videoCoverSectionView.findViewById(R.id.video_info_more);

            // itemPresenter is created only if this flag holds at the moment of inflation, and it
            // is never created on later binds.
            if (releaseVideoIfPlaying()) {
                itemPresenter = new ShareExposedLayout(context);
                ViewGroup contentLayout = (ViewGroup) videoCoverSectionView.findViewById(R.id.video_info_content_layout);
                // The share row wraps its content horizontally, fills the parent vertically and
                // aligns its left edge with author_layout.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                lp.addRule(RelativeLayout.ALIGN_LEFT, R.id.author_layout);
                // ALIGN_START exists only from API 17, so older versions rely on ALIGN_LEFT alone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    lp.addRule(RelativeLayout.ALIGN_START, R.id.author_layout);
                }
                contentLayout.addView(itemPresenter, lp);
                // The row starts GONE, and later steps decide whether it shows.
                itemPresenter.setVisibility(View.GONE);
            }

            videoDigAction = (DetailActionItemView) videoCoverSectionView.findViewById(R.id.video_comment_img);
            videoFooterView = videoCoverSectionView.findViewById(R.id.video_comment_img_wrapper);
            videoCommentCountText = (TextView) videoCoverSectionView.findViewById(R.id.video_share_count);
            videoSettingIcon = (ImageView) videoCoverSectionView.findViewById(R.id.video_info_setting);
            hotCommentLayout = videoCoverSectionView.findViewById(R.id.feed_expose_hot_comment_info);
            hotCommentAuthorIcon = (SSImageView) videoCoverSectionView.findViewById(R.id.comment_author_icon);
            hotCommentAuthorName = (TextView) videoCoverSectionView.findViewById(R.id.comment_author_name);
            hotCommentContent = (CommentFolderTextView) videoCoverSectionView.findViewById(R.id
                    .hot_commment_content);
            hotCommentReplyArrow = (LinearLayout) videoCoverSectionView.findViewById(R.id.comment_arrow);
            // videoShareCountText is the R.id.feed_comment_input_box view, and bindHotComment uses
            // it as the comment input box.
            videoShareCountText = (TextView) videoCoverSectionView.findViewById(R.id.feed_comment_input_box);
        }
    }

    private boolean releaseVideoIfPlaying() {
        // Reads two flags and has no side effects. It returns true exactly when it is not the
        // first launch and feedVideoShareIconSecond is set.
        boolean share = DisplaySettings.getInstance().feedVideoShareIconSecond.get();
        return !BaseApplication.isFirstLaunch && share;
    }

    private void showShareDialog(ShareItem shareItem) {
        // A missing article, feed article or share item aborts silently, so no dialog opens.
        if (article == null || feedArticle == null || shareItem == null) {
            return;
        }

        Activity activity = AppCore.getInstance().getTopActivity();
        BaseDetailActionDialog.PagePosition sharePosition = BaseDetailActionDialog.PagePosition.VIDEO_LIST_ITEM_BLAST;
        // The page source is 201 when the top activity is a BottomTabMainActivity, 200 for a
        // NewDetailActivity, and 202 otherwise, including a null top activity, since instanceof is
        // false for null.
        int pageSource = (activity instanceof BottomTabMainActivity
                ? 201 : activity instanceof NewDetailActivity
                ? 200 : 202);

        EventParams params;
        // When an item callback exists, the new params are built from its event param helper;
        // otherwise they start from this class alone.
        if (itemCallback != null) {
            params = new EventParams(itemCallback.getEventParamHelper(), getClass());
        } else {
            params = new EventParams(getClass());
        }
        EventParams2.setItemInfo(params, feedArticle);

        // The holder's context must be an AbsActivity, or this cast throws ClassCastException.
        ArticleShareHelper shareHelper = new ArticleShareHelper((AbsActivity) context, params,
                batchActionHelper, pageSource);

        shareHelper.bindPage(itemCallback);
        shareHelper.shareFromAction(feedArticle, shareItem.getType(), sharePosition);
    }

    /**
     * A nonzero natant share style hides the author footer with INVISIBLE, keeping its space. The share
     * row is filled for that style, and its taps open the share dialog.
     */
    private void resetMediaViews() {
        if ((AppCore.getInstance().natantShareConfig.getShareStyle() != 0)) {
            // INVISIBLE rather than GONE keeps the footer's space, so the row does not shift.
            ViewUtils.setVisibility(videoCoverFooterView, View.INVISIBLE);
        }
        // itemPresenter is null if the share flag was false when the stub was first inflated.
        if (itemPresenter != null) {
            itemPresenter.setupShareItems(AppCore.getInstance().natantShareConfig.getShareStyle());
            // A new callback is attached on each call, and it sends the tapped ShareItem to
            // showShareDialog.
            itemPresenter.setOnShareClickCallback(new ShareExposedLayout.ShareClickCallback() {
                @Override
                public void onShareClick(View view, ShareItem shareItem) {
                    showShareDialog(shareItem);
                }
            });
        }
    }

    private void bindHotComment() {
        // Null when the inflated layout has no feed_comment_input_box view, in which case nothing
        // is bound.
        if (videoShareCountText != null) {
            // The input box opens comments whether or not the guide check below passes.
            videoShareCountText.setOnClickListener(CommentListener);
            if (GuideManager2.getInstance().isCommentInputboxListShow()) {
                String text = DisplaySettings.getInstance().bottomBarCommentTip.get();
                // An empty or missing tip keeps whatever text the view already has.
                if (!TextUtils.isEmpty(text)) {
                    videoShareCountText.setText(text);
                }
                // Only a VISIBLE share row is switched to INVISIBLE, so a GONE row stays GONE and
                // takes no space.
                if (itemPresenter != null && itemPresenter.getVisibility() == View.VISIBLE) {
                    ViewUtils.setVisibility(itemPresenter, View.INVISIBLE);
                }
                ViewUtils.setVisibility(videoShareCountText, View.VISIBLE);
                // Hide the author footer while the input box shows
                ViewUtils.setVisibility(videoCoverFooterView, View.INVISIBLE);
            } else {
                hideVideoSlideHint();
            }
        }
    }
}
