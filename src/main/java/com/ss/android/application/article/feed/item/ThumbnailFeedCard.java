/*
 * Binds an article as a title plus a large image that is cut short when far taller than the free
 * screen space, with an expand link and an action toolbar. bindImageCard inflates the image stub
 * once through showVideoSlideHint, computes the image size, crops it if needed and stores the full
 * size in expandText's tag. expandClickListener later reads that tag to restore the full height
 * and marks the image expanded so later binds skip the crop. loadLargeImage fetches the image and,
 * once it loads, scales its matrix to the target width.
 */
package com.ss.android.application.article.feed.item;

import android.content.Context;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.ss.android.application.app.batchaction.ActionSender;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.DebouncedClickListener;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.application.app.image.ImageUrls;
import com.ss.android.application.article.feed.ArticleItemViewHolder;
import com.ss.android.application.article.feed.ArticleListAdapter;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.network.utils.ConnectivityMonitor;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.app.TimeFormatter;

public class ThumbnailFeedCard extends ArticleItemViewHolder  {
    // Views this card finds in its own layout.
    private TextView titleThumbAboveText;
    private TextView expandText;
  public ThumbnailFeedCard(ViewGroup parent, ArticleListAdapter articleAdapter, Context context,
                          ConnectivityMonitor connectivityMonitor, ArticleListAdapter.CellActionListener articleActionListener,
                          ActionSender actionSender, int itemType, TimeFormatter timeFormatter, int paddingOne,
                          int paddingTwo, int paddingThree, int paddingFour) {
    super(parent, articleAdapter, context, connectivityMonitor, articleActionListener,
        actionSender, itemType, timeFormatter, paddingOne, paddingTwo, paddingThree, paddingFour);
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.feed_item_thumbnails_title_above_new;
  }

  @Override
  protected int getVideoLayoutResId() {
    return R.layout.feed_item_thumbnails_title_above;
  }

  @Override
  public void bindFunctionDirect() {
    if (titleThumbAboveText == null) {
      titleThumbAboveText = (TextView) rootView.findViewById(R.id.title_thumb_above);
    }
    ViewUtils.setVisibility(titleView, View.VISIBLE);
    bindTitle(titleView);
    ViewUtils.setVisibility(gifSectionView, View.VISIBLE);

    bindActionCount(videoDigAction, feedArticle.mDiggCount);
    videoDigAction.setSelectedState(feedArticle.mUserDigg, false/*isAnim*/);
    // On first launch the card shows the setting icon, wired to likeClickListener, and the share
    // count; otherwise it shows the bury action and hides the share count.
    if (BaseApplication.isFirstLaunch) {
      ViewUtils.setVisibility(videoSettingIcon, View.VISIBLE);
      videoSettingIcon.setOnClickListener(likeClickListener);
      videoShareCountText.setVisibility(View.VISIBLE);
      bindTimeAndToolbar(null, videoShareCountText, feedArticle.mShareCount);
    } else {
      ViewUtils.setVisibility(videoSettingIcon, View.GONE);
      bindActionCount(gifBuryAction, feedArticle.mBuryCount);
      gifBuryAction.setSelectedState(feedArticle.mUserBury, false/*isAnim*/);
      gifBuryAction.setOnClickListener(actionClickListener);
      videoShareCountText.setVisibility(View.GONE);
    }
    bindActionCount(videoCommentAction, feedArticle.mCommentCount);
    shareWrapperView.setOnClickListener(moreMenuListener);
    videoDigAction.setOnClickListener(actionClickListener);
    videoCommentAction.setOnClickListener(CommentListener);

    // The title is bound into both titleView and the view found at title_thumb_above.
    bindTitle(titleThumbAboveText);
    // Hot comments are bound only for video articles or articles that carry a hot comment.
    if (feedArticle.mVideo.isVideo() || feedArticle.hasHotComment()) {
      bindHotComments(feedArticle, false /*isBigPic*/);
    }
  }

  @Override
  protected void bindImageCard() {
    showVideoSlideHint();

    ViewUtils.setVisibility(largeImageContainer, View.VISIBLE);
    // The listener is shared; it acts only when the clicked view is expandText.
    expandText.setOnClickListener(expandClickListener);
    largeImageContainer.setClickable(false);

    // A fresh id from ViewUtils.generateViewId is kept as the container's tag and given to the
    // fragment container on each bind.
    int largeImageContainerId = ViewUtils.generateViewId();
    largeImageContainer.setTag(largeImageContainerId);
    largeImageFragmentContainer.setId(largeImageContainerId);

    // bind large image
    int width = paddingThree;
    final int height = computeImageHeight(feedArticle, width, paddingFour);
    // Clearing the old drawable keeps a reused holder from showing the previous article's image
    // while the new one loads.
    largeImageView.setImageDrawable(null);
    largeImageView.setTag(com.ss.android.media.R.id.tag_image_info, feedArticle.mLargeImage);
    // The uncropped size is saved as {width, height} for expandClickListener to restore.
    expandText.setTag(R.id.large_image_expand, new Integer[]{width, height});

    int finalHeight = height;
    int toolbarHeight = (int) (0
        + ViewUtils.getStatusBarHeight(context)
        + context.getResources().getDimension(com.ss.android.media.R.dimen.title_bar_height));
    int bottomHeight = (int) (0
        + context.getResources().getDimension(R.dimen.bottom_tab_height));
    // Free height is the screen minus status bar, title bar and bottom tab; e.g. 1920 - 200 - 150
    // = 1570 px.
    int expandHeight = ViewUtils.getScreenHeight(context) - toolbarHeight - bottomHeight;

    // Tall images are cut to part of the free screen height until expanded
    if (finalHeight > expandHeight * 1.3f && !feedArticle.mLargeImage.mIsExpanded) {
      finalHeight = expandHeight * 6 / 7;
      expandText.setVisibility(View.VISIBLE);
      expandText.setClickable(true);
      ViewUtils.setLayoutSize(largeImageView, -3, finalHeight);
    } else {
      expandText.setVisibility(View.INVISIBLE);
      expandText.setClickable(false);
      ViewUtils.setLayoutSize(largeImageView, -3, finalHeight);
    }
    // The shown height, cropped or not, is kept on the image view under the same tag key.
    largeImageView.setTag(R.id.large_image_expand, finalHeight);

    // Loads at the full uncropped size; a cropped image is cut only by the view's smaller height.
    loadLargeImage(width, height);
  }

  private void loadLargeImage(int imageWidth, int imageHeight) {
    // The URL comes from getImageInfo on largeImageView, which bindImageCard tagged with the
    // article's large image info; no placeholder is used and a failed load leaves the matrix
    // unchanged.
    ImageLoader.loadImage(context, ImageUrls.fromImageInfo(getImageInfo(largeImageView)), largeImageView,
        0, new ImageLoader.ImageLoadCallback() {
          @Override
          public void onSuccess(final int width, final int height) {
            applyImageScale(width, imageWidth, imageHeight);
          }

          @Override
          public void onFailed() {
          }
        }, imageWidth, imageHeight, false);
  }

  private void applyImageScale(int imgWidth, int imageWidth, int imageHeight) {
    // The scale factor is the target width over the loaded width, applied to both axes to keep the
    // aspect ratio; e.g. 1000 / 500 gives 2.0.
    float paddingRatio = imageWidth * 1f / imgWidth;
    if (largeImageView != null) {
      Matrix matrix = largeImageView.getImageMatrix();
      matrix.setScale(paddingRatio, paddingRatio);
      largeImageView.setImageMatrix(matrix);
    }
  }

  /**
   * Inflates the large thumbnail layout on first use.
   */
  protected void showVideoSlideHint() {
    // A ViewStub is replaced by its layout on inflate and cannot be inflated again, so
    // largeImageContainer marks that it already was.
    if (largeImageContainer == null) {
      ViewStub stub = (ViewStub) rootView.findViewById(R.id.large_thumbnail_layout_stub);
      largeImageContainer = (ViewGroup) stub.inflate();
      largeImageView = (SSImageView) largeImageContainer.findViewById(R.id.large_image);
      expandText = (TextView) largeImageContainer.findViewById(R.id.large_image_expand);
      largeImageFragmentContainer = (ViewGroup) largeImageContainer.findViewById(
          com.ss.android.media.R.id.fragment_container);
    }
  }

  private final DebouncedClickListener expandClickListener = new DebouncedClickListener(600L) {
    @Override
    public void onSingleClick(View v) {
      if (v == expandText) {
        // Stored on the article's image info, so the crop test in bindImageCard is skipped when
        // this article is bound again.
        feedArticle.mLargeImage.mIsExpanded = true;
        Integer[] size = (Integer[]) expandText.getTag(R.id.large_image_expand);
        ViewUtils.setLayoutSize(largeImageView, -3, size[1]);
        expandText.setVisibility(View.INVISIBLE);
        expandText.setClickable(false);

        ArticleEvents.ViewFullPostClick event =
            new ArticleEvents.ViewFullPostClick();
        // The event carries the article's stat item and the list's event helper before being
        // reported.
        event.combineEvent(feedArticle.toStatItem(), articleActionListener.getEventHelper());
        EventReporter.report(context, event);
      }
    }
  };
}
