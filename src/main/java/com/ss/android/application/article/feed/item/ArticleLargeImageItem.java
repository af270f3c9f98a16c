/*
 * Feed card for one large image. When isPgcArticle is set, the image gets a video or GIF cover.
 * bindFunctionDirect shows the title and the info row. bindImageCard chooses the cover and click
 * handling, shows or clears the gallery mark, sizes the image view and loads the image. The card
 * relies on fields and helpers inherited from ArticleItemViewHolder.
 */
package com.ss.android.application.article.feed.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.application.app.batchaction.ActionSender;
import com.ss.android.application.article.feed.ArticleItemViewHolder;
import com.ss.android.application.article.feed.ArticleListAdapter;
import com.ss.android.application.article.feed.view.FeedInfoLayoutView;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.image.ImageInfo;
import com.ss.android.network.utils.ConnectivityMonitor;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.app.TimeFormatter;
import com.ss.android.utils.kit.string.StringUtils;

public class ArticleLargeImageItem extends ArticleItemViewHolder {
    public ArticleLargeImageItem(ViewGroup parent, ArticleListAdapter adapter, Context context, ConnectivityMonitor connectivityMonitor, ArticleListAdapter.CellActionListener actionListener
            , ActionSender actionSender, int adType, TimeFormatter timeFormatter, int fullBottomPadding, int completeLeftPadding, int largePadding, int horizontalSpacing) {
        super(parent, adapter, context, connectivityMonitor, actionListener, actionSender, adType, timeFormatter, fullBottomPadding, completeLeftPadding, largePadding, horizontalSpacing);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.feed_item_article_large_image_new;
    }

    @Override
    protected int getVideoLayoutResId() {
        return R.layout.feed_item_article_large_image;
    }

    @Override
    public void bindFunctionDirect() {
        // The info row is bound first; the title is then shown and bound.
        inflateInfoLayout();
        ViewUtils.setVisibility(titleView, View.VISIBLE);
        bindTitle(titleView);
    }

    @Override
    protected void inflateInfoLayout() {
        // The info row is looked up once, and its child views are cached in the inherited fields
        // that later binds reuse. The view with this id must be a FeedInfoLayoutView, or the casts
        // fail.
        if (infoLayoutView == null) {
            infoLayoutView = rootView.findViewById(R.id.feed_large_image_info_layout_stub);
            commentIconView = ((FeedInfoLayoutView) infoLayoutView).commentIcon;
            commentCountText = ((FeedInfoLayoutView) infoLayoutView).commentCount;
            favorIconView = ((FeedInfoLayoutView) infoLayoutView).favorIcon;
            timeText = ((FeedInfoLayoutView) infoLayoutView).timeView;
            sourceText = ((FeedInfoLayoutView) infoLayoutView).sourceView;
            popIconImage = ((FeedInfoLayoutView) infoLayoutView).popIcon;
            deletedText = ((FeedInfoLayoutView) infoLayoutView).deletedText;
            articleTagText = ((FeedInfoLayoutView) infoLayoutView).articleTag;
        }
        ViewUtils.setVisibility(infoLayoutView, View.VISIBLE);

        ((FeedInfoLayoutView) infoLayoutView).bindItem(this);
        ((FeedInfoLayoutView) infoLayoutView).bindArticleTag(article);
    }
    
    @Override
    protected void bindImageCard() {
        inflateLargeImageLayout();

        largeImageContainer.setVisibility(View.VISIBLE);
        largeImageContainer.setClickable(false);

        // Each bind generates a new id. The id is kept as the container's tag and given to the
        // fragment container, so it can be read back from the container.
        int fragContainerId = ViewUtils.generateViewId();
        largeImageContainer.setTag(fragContainerId);
        largeImageFragmentContainer.setId(fragContainerId);

        // Both heights are computed for the same width; the branch at the end uses only one of
        // them.
        int width = paddingThree;
        int imageHeight = computeImageHeight(feedArticle, width, paddingFour);
        int videoHeight = computeVideoHeight(feedArticle, width);
        
        if (isPgcArticle) {
            // The GIF cover replaces the play icon with the GIF mark and hides the time row.
            if (feedArticle.mVideo.isGif() || feedArticle.mVideo.isGifEncrypt()) {
                inflateVideoCoverLayout();
                ViewUtils.setVisibility(videoCoverContainer, View.VISIBLE);
                ViewUtils.setVisibility(videoCoverTitleText, View.GONE);
                ViewUtils.setVisibility(videoCoverTimeLayout, View.GONE);
                ViewUtils.setVisibility(videoCoverPlayIcon, View.VISIBLE);
                videoCoverPlayIcon.setImageResource( R.mipmap.ic_gif);     
            } else {
                inflateVideoCoverLayout();
                ViewUtils.setVisibility(videoCoverContainer, View.VISIBLE);
                ViewUtils.setVisibility(videoCoverTitleText, View.GONE);
                ViewUtils.setVisibility(videoCoverTimeLayout, View.VISIBLE);
                ViewUtils.setVisibility(videoCoverPlayIcon, View.VISIBLE);
                videoCoverPlayIcon.setImageResource( R.mipmap.ic_play);
                // A positive duration shows formatted time text. A duration of 0 or less shows
                // only the time icon.
                if (feedArticle.mVideo.duration > 0) {
                    ViewUtils.setVisibility(videoCoverTimeIcon, View.GONE);
                    ViewUtils.setVisibility(videoCoverTimeText, View.VISIBLE);
                    ViewUtils.setTextOrHide(videoCoverTimeText, formatDuration(feedArticle.mVideo.duration));
                } else {
                    ViewUtils.setVisibility(videoCoverTimeIcon, View.VISIBLE);
                    ViewUtils.setVisibility(videoCoverTimeText, View.GONE);
                }
            }
            // The image takes clicks only when the video can play; doubleClickListener is then
            // attached to it.
            if (isVideoPlayable()) {
                largeImageView.setOnClickListener(doubleClickListener);
                largeImageView.setClickable(true);
                doubleClickListener.attachTo(largeImageView);
            } else {
                largeImageView.setOnClickListener(null);
                largeImageView.setClickable(false);
            }
        } else {
            largeImageView.setOnClickListener(null);
            largeImageView.setClickable(false);
            // Hides a cover left visible by an earlier bind of an item with isPgcArticle set.
            if (videoCoverContainer != null && videoCoverContainer.getVisibility() == View.VISIBLE) {
                videoCoverContainer.setVisibility(View.GONE);
            }
        }
        
        // The count shows only for a detail-gallery article with a non-empty galleryMark.
        // Otherwise it is hidden and its text cleared.
        if (feedArticle.isDetailGallery() && !StringUtils.isEmpty(article.galleryMark)) {
            ViewUtils.setVisibility(galleryCountText, View.VISIBLE);
            galleryCountText.setText(article.galleryMark);
        } else {
            ViewUtils.setVisibility(galleryCountText, View.GONE);
            galleryCountText.setText("");
        }

        ImageInfo imageInfo = feedArticle.mLargeImage;

        // Cleared before loading, so the previous item's picture is not shown while the new one
        // loads.
        largeImageView.setImageDrawable(null);
        largeImageView.setTag(com.ss.android.media.R.id.tag_image_info, imageInfo);
        // Video articles with isPgcArticle set take videoHeight. Every other case takes
        // imageHeight. Both use the same width.
        if (isPgcArticle && feedArticle.mVideo.isVideo()) {
            ViewUtils.setLayoutSize(largeImageView, -3, videoHeight);
            loadPrimaryImage(width, videoHeight);
        } else {
            ViewUtils.setLayoutSize(largeImageView, -3, imageHeight);
            loadPrimaryImage(width, imageHeight);
        }

    }

}
