/*
 * Feed card for a large GIF with an action footer. On first use, bindFunctionDirect inflates the
 * footer from a stub, choosing the layout by BaseApplication.isFirstLaunch. It then binds the
 * digg, bury, comment and share actions and the hot comments. bindImageCard sets the GIF cover,
 * the optional author row and the image size. The footer variant is fixed when the footer is
 * inflated, and both binds branch on the same flag to match it.
 */
package com.ss.android.application.article.feed.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.application.app.batchaction.ActionSender;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.article.comment.CommentFolderTextView;
import com.ss.android.application.article.detail.DetailActionItemView;
import com.ss.android.application.article.feed.ArticleItemViewHolder;
import com.ss.android.application.article.feed.ArticleListAdapter;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.image.ImageInfo;
import com.ss.android.iconfont.IconFontImageView;
import com.ss.android.network.utils.ConnectivityMonitor;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.app.TimeFormatter;

public class GifLargeItem extends ArticleItemViewHolder {
    // Views this card finds in its own layout.
    private View extraFooterView;
    public GifLargeItem(ViewGroup parent, ArticleListAdapter adapter, Context context, ConnectivityMonitor connectivityMonitor, ArticleListAdapter.CellActionListener actionListener
            , ActionSender actionSender, int adType, TimeFormatter timeFormatter, int fullBottomPadding, int completeLeftPadding, int largePadding, int horizontalSpacing) {
        super(parent, adapter, context, connectivityMonitor, actionListener, actionSender, adType, timeFormatter, fullBottomPadding, completeLeftPadding, largePadding, horizontalSpacing);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.feed_item_gif_large_new;
    }

    @Override
    protected int getVideoLayoutResId() {
        return R.layout.feed_item_gif_large;
    }
    
    @Override
    public void bindFunctionDirect() {
        ViewUtils.setVisibility(titleView, View.VISIBLE);
        bindTitle(titleView);
        // The same flag chose the footer layout in showVideoSlideHint. The branches below assume
        // the set of views that this footer assigned.
        boolean isFirstLaunch = BaseApplication.isFirstLaunch;
        // Must run before any binding below: it inflates the footer and assigns videoDigAction,
        // videoCommentAction, deleteTitleText, shareWrapperView and the hot comment views.
        showVideoSlideHint();
        ViewUtils.setVisibility(extraFooterView, View.VISIBLE);
        bindActionCount(videoDigAction, feedArticle.mDiggCount);
        videoDigAction.setSelectedState(feedArticle.mUserDigg, false);
        // The first-launch footer never assigns gifBuryAction, so the bury button is bound only in
        // the other variant.
        if (!isFirstLaunch) {
            bindActionCount(gifBuryAction, feedArticle.mBuryCount);
            gifBuryAction.setSelectedState(feedArticle.mUserBury, false);
            gifBuryAction.setOnClickListener(actionClickListener);
        }
        
        bindActionCount(videoCommentAction, feedArticle.mCommentCount);

        // The share area opens the more-options menu, not a direct share.
        shareWrapperView.setOnClickListener(moreMenuListener);

        videoDigAction.setOnClickListener(actionClickListener);
        videoCommentAction.setOnClickListener(CommentListener);
        
        // The share count uses deleteTitleText and shows only when the setting is on; otherwise
        // that view is hidden.
        if (appSettings.isFeedShareCountEnabled()) {
            ViewUtils.setVisibility(deleteTitleText, View.VISIBLE);
            bindTimeAndToolbar(null, deleteTitleText, feedArticle.mShareCount);
        } else {
            ViewUtils.setVisibility(deleteTitleText, View.GONE);
        }
        // Only the first-launch footer assigns deleteIconImage, from video_info_setting, so the
        // like listener is set only in that variant.
        if (isFirstLaunch) {
            deleteIconImage.setOnClickListener(likeClickListener);
        }

        bindRepinVisibility(favorIconView);
        
        // Hot comments are bound only for a video or for an article that has a hot comment.
        if (feedArticle.mVideo.isVideo() || feedArticle.hasHotComment()) {
            bindHotComments(feedArticle, false);
        }
        
    }
    
    
    @Override
    protected void bindImageCard() {
        inflateLargeImageLayout();
        boolean isFirstLaunch = BaseApplication.isFirstLaunch;
        
        ViewUtils.setVisibility(largeImageContainer, View.VISIBLE);
        largeImageContainer.setClickable(false);      
        int fragContainerId = ViewUtils.generateViewId();
        largeImageContainer.setTag(fragContainerId);
        largeImageFragmentContainer.setId(fragContainerId);
        
        // Starts at paddingThree. When isPgcArticle is set, the width becomes screenWidth and
        // imageHeight is recomputed for it, while videoHeight stays at its paddingThree value. For
        // example, with paddingThree 1000 and screenWidth 1080, a video card with isPgcArticle set
        // loads 1080 wide at the height computed for 1000.
        int width = paddingThree;
        int imageHeight = computeImageHeight(feedArticle, width, paddingFour);   
        int videoHeight = computeVideoHeight(feedArticle, width);
        
        if (isPgcArticle) {
            inflateVideoCoverLayout();
            width = screenWidth;
            imageHeight = computeImageHeight(feedArticle, width, paddingFour);
            ViewUtils.setVisibility(videoCoverContainer, View.VISIBLE);
            ViewUtils.setVisibility(videoCoverTitleText, View.GONE);
            ViewUtils.setVisibility(videoCoverPlayIcon, View.VISIBLE);
            // Unlike the large image card, every cover here shows the GIF mark and hides the time
            // row.
            videoCoverPlayIcon.setImageResource( R.mipmap.ic_gif);
            ViewUtils.setVisibility(videoCoverTimeLayout, View.GONE);
            if (isVideoPlayable()) {
                largeImageView.setOnClickListener(doubleClickListener);
                largeImageView.setClickable(true);
                doubleClickListener.attachTo(largeImageView);
            } else {
                largeImageView.setOnClickListener(null);
                largeImageView.setClickable(false);
            }
            
            // The author avatar and name show only in the first-launch variant.
            if (isFirstLaunch) {
                ViewUtils.setVisibility(videoAuthorAvatar, View.VISIBLE);
                ViewUtils.setVisibility(videoAuthorNameText, View.VISIBLE);
                loadAvatar(feedArticle.mAuthorAvatar, videoAuthorAvatar);
                bindAuthorName(videoAuthorNameText);
            } else {
                ViewUtils.setVisibility(videoAuthorAvatar, View.GONE);
                ViewUtils.setVisibility(videoAuthorNameText, View.GONE);
            }
        } else {
            largeImageView.setOnClickListener(null);
            largeImageView.setClickable(false);
            // Cards without isPgcArticle get no cover and no click on the image.
            ViewUtils.setVisibility(videoCoverContainer, View.GONE);
        }
        
        ImageInfo imageInfo = feedArticle.mLargeImage;

        largeImageView.setImageDrawable(null);
        largeImageView.setTag(com.ss.android.media.R.id.tag_image_info, imageInfo);
        // Video articles with isPgcArticle set take videoHeight; every other case takes
        // imageHeight.
        if (isPgcArticle && feedArticle.mVideo.isVideo()) {
            ViewUtils.setLayoutSize(largeImageView, -3, videoHeight);
            loadPrimaryImage(width, videoHeight);
        } else {
            ViewUtils.setLayoutSize(largeImageView, -3, imageHeight);
            loadPrimaryImage(width, imageHeight);
        }
        
    }
    
    
    /**
     * Inflates the footer only once, when extraFooterView is null, and looks each view up inside
     * the inflated footer. gifBuryAction and deleteSectionView are assigned only in the second
     * variant, and deleteIconImage only in the first-launch one.
     */
    private void showVideoSlideHint() {
        
        if (extraFooterView == null) {
            ViewStub stub = (ViewStub)rootView.findViewById(R.id.gif_info_layout_stub);
            
            if (BaseApplication.isFirstLaunch) {
                // The layout must be set before inflate; the other branch inflates the stub's own
                // layout.
                stub.setLayoutResource(R.layout.video_info_v410_layout);
                extraFooterView = stub.inflate();
                
                videoDigAction = (DetailActionItemView)extraFooterView.findViewById(R.id.video_dig_img);
                videoCommentAction = (DetailActionItemView)extraFooterView.findViewById(R.id.video_comment_img);
                deleteTitleText = (TextView)extraFooterView.findViewById(R.id.video_share_count);
                shareWrapperView = extraFooterView.findViewById(R.id.video_share_img_wrapper);
                moreIconView = (IconFontImageView)extraFooterView.findViewById(R.id.video_info_more);
                deleteIconImage = (ImageView)extraFooterView.findViewById(R.id.video_info_setting);
                hotCommentLayout = extraFooterView.findViewById(R.id.feed_expose_hot_comment_info);
                hotCommentAuthorIcon = (SSImageView)extraFooterView.findViewById(R.id.comment_author_icon);
                hotCommentAuthorName = (TextView)extraFooterView.findViewById(R.id.comment_author_name);
                hotCommentContent = (CommentFolderTextView)extraFooterView.findViewById(R.id.hot_commment_content);
                hotCommentReplyArrow = (LinearLayout)extraFooterView.findViewById(R.id.comment_arrow);
            } else {
                extraFooterView = stub.inflate();

                videoDigAction = (DetailActionItemView)extraFooterView.findViewById(R.id.gif_dig_img);
                gifBuryAction = (DetailActionItemView)extraFooterView.findViewById(R.id.gif_bury_img);
                videoCommentAction = (DetailActionItemView)extraFooterView.findViewById(R.id.gif_comment_img);
                deleteTitleText = (TextView)extraFooterView.findViewById(R.id.gif_share_count);
                shareWrapperView = extraFooterView.findViewById(R.id.gif_share_wrapper);
                moreIconView = (IconFontImageView)extraFooterView.findViewById(R.id.gif_info_more);
                deleteSectionView = extraFooterView.findViewById(R.id.gif_bottom_divider);
                hotCommentLayout = extraFooterView.findViewById(R.id.feed_expose_hot_comment_info);
                hotCommentAuthorIcon = (SSImageView)extraFooterView.findViewById(R.id.comment_author_icon);
                hotCommentAuthorName = (TextView)extraFooterView.findViewById(R.id.comment_author_name);
                hotCommentContent = (CommentFolderTextView)extraFooterView.findViewById(R.id.hot_commment_content);
                hotCommentReplyArrow = (LinearLayout)extraFooterView.findViewById(R.id.comment_arrow);
            }
        }
        
    }
    
}
