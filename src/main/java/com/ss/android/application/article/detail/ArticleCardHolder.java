/*
 * Binds one related-article entry to a card view, switching between a text-with-thumbnail layout
 * and a video layout. bindViews looks up and sizes the child views once, then each bind call fills
 * the text, picks which image slots to show and starts image loads. Image slots are wired in two
 * steps: updateImages and setImage attach an ImageInfo to each chosen view as a tag, and
 * loadImages later reads those tags from visible views, passes them to ImageLoader and clears
 * them. Which images appear depends on network state and the app's image load mode, read through
 * the given ConnectivityMonitor and AppCore.
 */
package com.ss.android.application.article.detail;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.ArticleUtils;
import com.ss.android.framework.image.ImageInfo;
import com.ss.android.framework.setting.AppSettings;
import com.ss.android.media.R;
import com.ss.android.network.utils.ConnectivityMonitor;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.string.StringUtils;

public class ArticleCardHolder {
    /**
     * Records whether the last bind put an image into the right or video-right slot.
     */
    private boolean middleImageShown = false;

    public Context context;
    public SSImageView itemImage0;
    public SSImageView itemImage1;
    public SSImageView itemImage2;
    public TextView multiImageCountView;
    public SSImageView largeImage;
    public SSImageView rightImage;
    public SSImageView videoRightImage;
    public TextView titleView;
    public TextView commentCountView;
    public TextView sourceView;
    public TextView videoTitleView;
    public TextView videoViewCountView;
    public TextView videoDurationView;
    public ImageView videoPlayIcon;
    public ViewGroup videoLayout;
    public TextView largeImageCountView;
    public ViewGroup largeImageLayout;
    public View multiImageLayout;
    /**
     * Holds itemImage0..2 in order so loadImages can loop over the three grid slots; filled by
     * bindViews.
     */
    public SSImageView[] itemImages;
    public ImageView divider;
    public ViewGroup titleLayout;
    /**
     * The entry from the latest accepted bind; isVideoStyle and both update methods read it.
     */
    public ArticleRelated article;
    public boolean isDirty = false;
    /**
     * May be null; computeImageVisibility then treats the device as on Wi-Fi and connected.
     */
    public final ConnectivityMonitor networkHelper;
    public SocialAccountManager appState;
    public AppCore appSettings;
    /**
     * Stays -1 until the first accepted bind.
     */
    public int position = -1;
    private boolean showSource = false;

    /**
     * Pixel sizes that bindViews applies to the right and video-right thumbnails.
     */
    public final int imageWidth;
    public final int imageHeight;
    public final int maxWidth;
    public final int maxHeight;
    public final Resources resources;

    public View rootView;
    public View commentWrapper;

    /**
     * Reads the account and core singletons and the Resources once; every view field stays null
     * until bindViews runs.
     */
    public ArticleCardHolder(Context context, ConnectivityMonitor networkHelper, int imageWidth, int imageHeight, int maxWidth, int maxHeight) {
        this.context = context;
        this.networkHelper = networkHelper;
        this.appState = SocialAccountManager.getInstance();
        this.appSettings = AppCore.getInstance();
        this.resources = context.getResources();

        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;

        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    /**
     * Initialize the ArticleCardHolder with the passed root view.
     *
     * @param root The passed root view for the ArticleCardHolder.
     */
    public void bindViews(View root) {
        // Must run before bind, since the update methods use every field resolved here. IDs come
        // from several R classes, and findViewById returns null for an ID absent from the inflated
        // layout.
        rootView = root.findViewById(R.id.root);
        divider = (ImageView) root.findViewById(com.ss.android.article.pagenewark.R.id.divider);
        titleView = (TextView) root.findViewById(com.facebook.ads.R.id.title);
        videoTitleView = (TextView) root.findViewById(com.ss.android.article.pagenewark.R.id.video_title);
        videoViewCountView = (TextView) root.findViewById(com.ss.android.article.pagenewark.R.id.video_view_count);
        videoDurationView = (TextView) root.findViewById(com.ss.android.article.pagenewark.R.id.video_duration);
        videoPlayIcon = (ImageView) root.findViewById(com.ss.android.article.pagenewark.R.id.video_play_icon);
        largeImageLayout = (ViewGroup) root.findViewById(com.ss.android.article.pagenewark.R.id.large_image_layout);
        largeImage = (SSImageView) root.findViewById(com.ss.android.article.pagenewark.R.id.large_image);
        largeImageCountView = (TextView) root.findViewById(com.ss.android.article.pagenewark.R.id.related_large_image_gallery_count_txt);
        rightImage = (SSImageView) root.findViewById(com.ss.android.article.pagenewark.R.id.right_image);
        titleLayout = (ViewGroup) root.findViewById(com.ss.android.article.pagenewark.R.id.title_layout);
        videoLayout = (ViewGroup) root.findViewById(R.id.video_layout);
        videoRightImage = (SSImageView) root.findViewById(com.ss.android.article.pagenewark.R.id.video_right_image);
        commentWrapper = root.findViewById(com.ss.android.article.pagenewark.R.id.right_comment_wrapper);
        commentCountView = (TextView) root.findViewById(com.ss.android.article.pagenewark.R.id.right_comment_count);
        sourceView = (TextView) root.findViewById(com.ss.android.article.pagenewark.R.id.right_source);
        multiImageLayout = root.findViewById(com.ss.android.article.pagenewark.R.id.multi_image_layout);
        multiImageCountView = (TextView) root.findViewById(com.ss.android.article.pagenewark.R.id.multi_image_gallery_count_txt);
        itemImage0 = (SSImageView) root.findViewById(com.ss.android.article.pagenewark.R.id.item_image_0);
        itemImage1 = (SSImageView) root.findViewById(com.ss.android.article.pagenewark.R.id.item_image_1);
        itemImage2 = (SSImageView) root.findViewById(com.ss.android.article.pagenewark.R.id.item_image_2);

        //Initialize those image size
        setViewSize(rightImage, imageWidth, imageHeight);
        setViewSize(videoRightImage, imageWidth, imageHeight);

        // Keeps the grid slots in display order for the loop in loadImages.
        itemImages = new SSImageView[3];
        itemImages[0] = itemImage0;
        itemImages[1] = itemImage1;
        itemImages[2] = itemImage2;
    }

    /**
     * A null article or one with a group id of zero or less is ignored, so the card keeps whatever
     * it showed before. Text is updated before images; both read the article stored just below.
     */
    public void bind(int position, ArticleRelated article) {
        if (article == null || article.mGroupId <= 0) {
            return;
        }

        this.article = article;
        this.position = position;

        updateTextViews();
        updateImages();
    }

    private void updateTextViews() {
        // Video cards use their own title, count and duration views instead of the title layout
        // views.
        boolean isVideoStyle = isVideoStyle();
        if (isVideoStyle) {
            videoTitleView.setText(article.mTitle);
            // With showSource set, the view-count slot shows the source instead; it turns
            // INVISIBLE rather than GONE when the source is empty, so the row keeps its space.
            if (showSource) {
                if (!TextUtils.isEmpty(article.mSource)) {
                    ViewUtils.setVisibility(videoViewCountView, View.VISIBLE);
                    videoViewCountView.setText(article.mSource);
                } else {
                    ViewUtils.setVisibility(videoViewCountView, View.INVISIBLE);
                }
            } else {
                // The resource string is a format template that String.format fills with the count
                // text from ArticleUtils.formatCount.
                String template = context.getResources().getString(com.ss.android.ad.R.string.view_count);
                String visible = ArticleUtils.formatCount(context, article.mViewCount);
                videoViewCountView.setText(String.format(template, visible));
            }
            // Duration in seconds is turned into timer text for the duration label.
            String mediaTime = StringUtils
                    .secondsToTimer(article.mVideo.duration);
            ViewUtils.setVisibility(videoPlayIcon, (article.mVideo.duration > 0) ? View.GONE : View.VISIBLE);
            videoDurationView.setText(mediaTime);
        } else {
            titleView.setText(article.mTitle);
            // The title is enabled only while the read timestamp is zero or less, so the layout
            // can style read items through the enabled state.
            titleView.setEnabled(article.mReadTimestamp <= 0);
            // With no comments the whole comment wrapper is removed with GONE.
            if (article.mCommentCount > 0) {
                commentWrapper.setVisibility(View.VISIBLE);
                commentCountView.setText(ArticleUtils.formatCount(context, article.mCommentCount));
            } else {
                commentWrapper.setVisibility(View.GONE);
            }

            // INVISIBLE rather than GONE keeps the source slot's space when there is no source.
            if (!TextUtils.isEmpty(article.mSource)) {
                sourceView.setVisibility(View.VISIBLE);
                sourceView.setText(article.mSource);
            } else {
                sourceView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void updateImages() {
        // Every image slot is hidden first because the holder can be rebound to another article;
        // only the slots chosen below are made visible again.
        ViewUtils.setVisibility(largeImageLayout, View.GONE);
        ViewUtils.setVisibility(multiImageLayout, View.GONE);
        ViewUtils.setVisibility(rightImage, View.GONE);
        ViewUtils.setVisibility(videoRightImage, View.GONE);
        if (isVideoStyle()) {
            ViewUtils.setVisibility(titleLayout, View.GONE);
            ViewUtils.setVisibility(videoLayout, View.VISIBLE);
        } else {
            ViewUtils.setVisibility(videoLayout, View.GONE);
            ViewUtils.setVisibility(titleLayout, View.VISIBLE);
        }

        if (article != null) {
            AppSettings.getInstance();

            // Flag layout filled by computeImageVisibility: index 0 large image, 1 three-image
            // grid, 2 single small image. forceShowLargeImages is passed as false.
            boolean[] visibility = new boolean[3];
            int largeImageHeight = computeImageVisibility(article, false, visibility);
            boolean showLargeImage = visibility[0];
            boolean showMultiImages = visibility[1];
            boolean showSmallImage = visibility[2];

            if (showLargeImage) {
                ViewUtils.setVisibility(largeImageLayout, View.VISIBLE);

                // Width 0 is passed so only the height is applied; setViewSize skips values that
                // are not positive.
                setViewSize(largeImage, 0, largeImageHeight);
                ImageInfo imageInfo = article.mLargeImage;
                // The placeholder drawable shows until loadImages fetches the image tagged just
                // below.
                largeImage.setImageResource(com.ss.android.article.pagenewark.R.drawable.clip_progress_listpage);
                largeImage.setTag(R.id.tag_image_info, imageInfo);

                if (article.isDetailGallery() && !TextUtils.isEmpty(article.mGalleryLabel)) {
                    String text = article.mGalleryLabel;
                    largeImageCountView.setVisibility(View.VISIBLE);
                    largeImageCountView.setText(text);
                } else {
                    largeImageCountView.setVisibility(View.GONE);
                }
            }

            if (showMultiImages) {
                // A null or empty list leaves the grid hidden even when its flag is set.
                if (article.mImageInfoList != null && !article.mImageInfoList.isEmpty()) {
                    ViewUtils.setVisibility(multiImageLayout, View.VISIBLE);
                    ImageInfo imageInfo0 = null;
                    ImageInfo imageInfo1 = null;
                    ImageInfo imageInfo2 = null;
                    // Each slot is filled only if the one before it was found and the list is long
                    // enough; a two-item list gives infos 0 and 1, leaves imageInfo2 null, and
                    // setImage then makes itemImage2 invisible.
                    int count = article.mImageInfoList.size();
                    imageInfo0 = article.mImageInfoList.get(0);
                    if (imageInfo0 != null && count > 1) {
                        imageInfo1 = article.mImageInfoList.get(1);
                    }
                    if (imageInfo1 != null && count > 2) {
                        imageInfo2 = article.mImageInfoList.get(2);
                    }

                    if (article.isDetailGallery() && !TextUtils.isEmpty(article.mGalleryLabel)) {
                        multiImageCountView.setVisibility(View.VISIBLE);
                        multiImageCountView.setText(article.mGalleryLabel);
                    } else {
                        multiImageCountView.setVisibility(View.GONE);
                    }

                    setImage(itemImage0, imageInfo0);
                    setImage(itemImage1, imageInfo1);
                    setImage(itemImage2, imageInfo2);
                }
            }

            // The small slot falls back to the first list image when there is no middle image,
            // which matches computeImageVisibility setting the small-image flag from the list
            // alone.
            ImageInfo imageInfo = article.mMiddleImage;
            if (imageInfo == null && article.mImageInfoList != null
                    && !article.mImageInfoList.isEmpty()) {
                imageInfo = article.mImageInfoList.get(0);
            }

            if (showSmallImage && imageInfo != null) {
                middleImageShown = true;
                // Video cards show the small image in the video layout's slot, other cards in the
                // title layout's slot.
                if (isVideoStyle()) {
                    ViewUtils.setVisibility(videoRightImage, View.VISIBLE);
                    setImage(videoRightImage, imageInfo);
                } else {
                    ViewUtils.setVisibility(rightImage, View.VISIBLE);
                    setImage(rightImage, imageInfo);
                }
            } else {
                middleImageShown = false;
            }

            // Runs only after every chosen slot has its tag and visibility set, since loading is
            // driven by both.
            loadImages();
        }
    }

    /**
     * Returns the tagged ImageInfo only for a visible view; a hidden, null or untagged view yields
     * null, so nothing loads for it.
     */
    private ImageInfo getImageInfo(ImageView imageView) {
        if (imageView != null && imageView.getVisibility() == View.VISIBLE) {
            Object tag = imageView.getTag(R.id.tag_image_info);
            if (tag instanceof ImageInfo) {
                return (ImageInfo) tag;
            }
        }
        return null;
    }

    private void loadImages() {
        ImageInfo largeInfo = getImageInfo(largeImage);
        if (largeInfo != null) {
            ImageLoader.loadImage(context, largeInfo, largeImage);
        }
        // The grid is only checked while its layout is visible; slots that setImage made invisible
        // return null from getImageInfo.
        if (this.multiImageLayout.getVisibility() == View.VISIBLE && itemImages != null) {
            for (int i = 0; i < 3; i++) {
                ImageInfo itemInfo = getImageInfo(itemImages[i]);
                if (itemInfo != null) {
                    ImageLoader.loadImage(context, itemInfo, itemImages[i]);
                }
            }
        }
        ImageInfo rightInfo = getImageInfo(rightImage);
        if (rightInfo != null) {
            ImageLoader.loadImage(context, rightInfo, rightImage);
        }
        ImageInfo videoRightInfo = getImageInfo(videoRightImage);
        if (videoRightInfo != null) {
            ImageLoader.loadImage(context, videoRightInfo, videoRightImage);
        }

        // Tags are cleared after the loads start, so a later bind begins with no info and a slot
        // it does not tag again cannot reload the previous article's image.
        itemImage0.setTag(R.id.tag_image_info, null);
        itemImage1.setTag(R.id.tag_image_info, null);
        itemImage2.setTag(R.id.tag_image_info, null);
        rightImage.setTag(R.id.tag_image_info, null);
        largeImage.setTag(R.id.tag_image_info, null);
        videoRightImage.setTag(R.id.tag_image_info, null);

    }

    /**
     * Does nothing when the view has no layout params, and leaves a dimension unchanged when its
     * value is zero or less; for example (0, 300) sets only the height to 300.
     */
    private void setViewSize(ImageView imageView, int width, int height) {
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        if (params != null) {
            if (width > 0) {
                params.width = width;
            }
            if (height > 0) {
                params.height = height;
            }
            imageView.setLayoutParams(params);
        }
    }

    /**
     * The old drawable is cleared first so the previous article's image does not stay on screen. A
     * null info or a null key makes the slot INVISIBLE, so the grid keeps its spacing.
     */
    private void setImage(ImageView imageView, ImageInfo imageInfo) {
        imageView.setImageDrawable(null);
        if (imageInfo == null || imageInfo.mKey == null) {
            imageView.setTag(null);
            ViewUtils.setVisibility(imageView, View.INVISIBLE);
        } else {
            ViewUtils.setVisibility(imageView, View.VISIBLE);
            imageView.setEnabled(true);

            // loadImages reads this tag to know what to load into the view.
            imageView.setTag(R.id.tag_image_info, imageInfo);
        }
    }

    /**
     * findViewById returns null when the layout has no divider, hence the check here and in
     * showDivider.
     */
    public void hideDivider() {
        if (divider != null) {
            divider.setVisibility(View.GONE);
        }
    }

    public void showDivider() {
        if (divider != null) {
            divider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills result with three show flags and returns viewWidth, which stays 0 in this method.
     */
    private int computeImageVisibility(Article article, boolean forceShowLargeImages, boolean[] result) {
        int viewWidth = 0;
        int imageMode = appSettings.getImageLoadMode();

        // With no helper the device counts as both on Wi-Fi and connected.
        boolean isWifi = (networkHelper != null) ? networkHelper.isWifi() : true;
        boolean isNetworkAvailable = (networkHelper != null) ? networkHelper
                .isConnected() : true;

        // The list counts only when non-null and non-empty; a middle image sets the flag for the
        // single small slot.
        boolean hasMultiImages = article.mImageInfoList != null && !article.mImageInfoList.isEmpty();

        boolean hasBigImage = article.mMiddleImage != null;

        boolean showImageList;

        // In this branch the list wins over the middle image. Example: on Wi-Fi with three list
        // images and a middle image, showImageList becomes true and hasBigImage false, so the grid
        // shows and the small slot stays hidden.
        if (isWifi || (isNetworkAvailable && imageMode == 1) ||
                (forceShowLargeImages && imageMode != 2)) {
            showImageList = hasMultiImages;
            if (hasMultiImages) {
                hasBigImage = false;
            }
        } else if (!isNetworkAvailable) {
            showImageList = hasMultiImages;
            if (hasMultiImages) {
                hasBigImage = false;
            }
        } else {
            // Only a small image is shown; the image list can stand in for a missing middle image
            if (!hasBigImage && hasMultiImages) {
                hasBigImage = true;
            }
            // Example: connected, not on Wi-Fi, mode not 1 and not forced, with no middle image
            // and two list images; hasBigImage becomes true and the grid flag false, so only the
            // small slot shows, using the first list image.
            showImageList = false;
        }

        // Index 0 is set false here, index 1 carries the grid choice, index 2 the small-image
        // choice.
        result[0] = false;
        result[1] = showImageList;
        result[2] = hasBigImage;
        return viewWidth;
    }

    /**
     * False before the first accepted bind, since article is still null.
     */
    protected boolean isVideoStyle() {
        return article != null && article.isEmbeddedVideo();
    }

    /**
     * Shows the source instead of the view count on video items.
     */
    public void setShowSource(boolean showSource) {
        // Takes effect on the next bind, because updateTextViews reads this flag only then.
        this.showSource = showSource;
    }
}
