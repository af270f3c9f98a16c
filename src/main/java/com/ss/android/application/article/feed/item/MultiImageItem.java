/*
 * Feed card for up to three thumbnail images. bindImageCard hides the image strip and gallery mark
 * when the article has no images. Otherwise it refreshes the view fields through
 * showVideoSlideHint, binds the first three ImageInfo entries to the thumbnails, starts the loads
 * and sets the gallery mark. inflateInfoLayout caches the info row's child views, binds the tag
 * unless myPostsMode is set, and binds the title.
 */
package com.ss.android.application.article.feed.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.application.app.batchaction.ActionSender;
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.application.article.feed.ArticleItemViewHolder;
import com.ss.android.application.article.feed.ArticleListAdapter;
import com.ss.android.application.article.feed.view.FeedInfoLayoutView;
import com.ss.android.application.article.feed.view.FeedMultiImageLayoutView;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.image.ImageInfo;
import com.ss.android.network.utils.ConnectivityMonitor;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.app.TimeFormatter;

public class MultiImageItem extends ArticleItemViewHolder {
    // Views this card finds in its own layout.
    private View multiImageStub;
    public MultiImageItem(ViewGroup parent, ArticleListAdapter adapter, Context context, ConnectivityMonitor connectivityMonitor, ArticleListAdapter.CellActionListener actionListener
            , ActionSender actionSender, int adType, TimeFormatter timeFormatter, int fullBottomPadding, int completeLeftPadding, int largePadding, int horizontalSpacing) {
        super(parent, adapter, context, connectivityMonitor, actionListener, actionSender, adType, timeFormatter, fullBottomPadding, completeLeftPadding, largePadding, horizontalSpacing);
    }
    @Override
    protected int getLayoutResId() {
        return R.layout.feed_item_article_multi_image_new;
    }

    @Override
    protected int getVideoLayoutResId() {
        return R.layout.feed_item_article_multi_image;
    }

    @Override
    public void bindFunctionDirect() {
        // The title is bound inside inflateInfoLayout, so nothing more is needed here.
        inflateInfoLayout();
    }

    @Override
    protected void bindImageCard() {
        // Returns before bindImages, which reads index 0 unconditionally and would fail on a null
        // or empty list.
        if (feedArticle.mImageInfoList == null || feedArticle.mImageInfoList.isEmpty()) {
            multiImageStub = rootView.findViewById(R.id.multi_image_layout_stub);
            galleryCountText = (TextView) rootView.findViewById(R.id.multi_image_gallery_count_txt);
            ViewUtils.setVisibility(multiImageStub, View.GONE);
            ViewUtils.setVisibility(galleryCountText, View.GONE);
            return;
        }
        // Refreshes the view fields and thumbnailImages before any binding.
        showVideoSlideHint();
        ViewUtils.setVisibility(multiImageStub, View.VISIBLE);
        bindImages(thumbnailImages);

        // Null when the layout has no view with that id; then the gallery mark is skipped.
        if (galleryCountText != null) {
            if (feedArticle.isDetailGallery() && !TextUtils.isEmpty(article.galleryMark)) {
                ViewUtils.setVisibility(galleryCountText, View.VISIBLE);
                galleryCountText.setText(article.galleryMark);
            } else {
                ViewUtils.setVisibility(galleryCountText, View.GONE);
                galleryCountText.setText("");
            }
        }
    }

    @Override
    protected void inflateInfoLayout() {
        if (infoLayoutView == null) {
            // The view with this id must be a FeedInfoLayoutView, or the casts fail.
            infoLayoutView = rootView.findViewById(R.id.feed_multi_image_info_layout_stub);
            commentIconView = ((FeedInfoLayoutView) infoLayoutView).commentIcon;
            commentCountText = ((FeedInfoLayoutView) infoLayoutView).commentCount;
            favorIconView = ((FeedInfoLayoutView) infoLayoutView).favorIcon;
            timeText = ((FeedInfoLayoutView) infoLayoutView).timeView;
            sourceText = ((FeedInfoLayoutView) infoLayoutView).sourceView;
            popIconImage = ((FeedInfoLayoutView) infoLayoutView).popIcon;
            deletedText = ((FeedInfoLayoutView) infoLayoutView).deletedText;
            articleTagText = ((FeedInfoLayoutView) infoLayoutView).articleTag;
        }

        ((FeedInfoLayoutView) infoLayoutView).bindItem(this);
        // The article tag is left unbound in myPostsMode.
        if (!myPostsMode) {
            ((FeedInfoLayoutView) infoLayoutView).bindArticleTag(article);
        }

        bindTitle(titleView);
    }

    /**
     * Looks the views up again on every call. thumbnailImages is updated only for a non-empty
     * list; otherwise it keeps its earlier value.
     */
    private void showVideoSlideHint() {
        multiImageStub = rootView.findViewById(R.id.multi_image_layout_stub);
        galleryCountText = (TextView) rootView.findViewById(R.id.multi_image_gallery_count_txt);
        if (feedArticle.mImageInfoList != null && feedArticle.mImageInfoList.size() > 0) {
            // The view with this id must be a FeedMultiImageLayoutView, or the cast fails.
            thumbnailImages = ((FeedMultiImageLayoutView) multiImageStub).getImageViews();
        } else {
            ViewUtils.setVisibility(multiImageStub, View.GONE);
            ViewUtils.setVisibility(galleryCountText, View.GONE);
        }
    }

    private void bindImages(ImageView[] thumbs) {
        // Takes up to three entries, and each later entry needs the one before it to be non-null.
        // With 2 images, image2 is null. With a null first entry, image1 and image2 are both null
        // even in a list of 3.
        int totalImageCount = feedArticle.mImageInfoList.size();
        ImageInfo image0 = feedArticle.mImageInfoList.get(0);
        ImageInfo image1 = image0 != null && totalImageCount > 1 ? feedArticle.mImageInfoList.get(1) : null;
        ImageInfo image2 = image1 != null && totalImageCount > 2 ? feedArticle.mImageInfoList.get(2) : null;

        // Indexes 0 to 2 without a length check, so the layout must provide at least three image
        // views.
        if (thumbs != null) {
            bindImageInfo(thumbs[0], image0);
            bindImageInfo(thumbs[1], image1);
            bindImageInfo(thumbs[2], image2);

            // bindImageCard passes thumbnailImages as thumbs, so both names refer to the same
            // array here.
            bindGalleryImages(multiImageStub, thumbnailImages);
        }
    }

    private void bindGalleryImages(View multiImageStub, SSImageView[] imageViews) {
        // Loads nothing unless the strip is visible and the image views were found.
        if (multiImageStub == null || multiImageStub.getVisibility() != View.VISIBLE || imageViews == null) {
            return;
        }
        for (SSImageView imageView : imageViews) {
            ImageInfo imageInfo = getImageInfo(imageView);
            // Views with no ImageInfo are skipped, and no load is started for them.
            if (imageInfo != null) {
                ImageLoader.loadImage(context, imageInfo, imageView);
                imageView.setTag(com.ss.android.media.R.id.tag_image_info, null);
            }
        }
    }
}
