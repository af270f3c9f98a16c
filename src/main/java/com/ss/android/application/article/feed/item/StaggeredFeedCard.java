/*
 * Binds an article as a half-screen-wide tile showing its large image, with an optional title,
 * author row, view count and play icons. bindImageCard first calls showVideoSlideHint, which looks
 * the views up once per holder. It then sets each view's visibility from static BaseApplication
 * flags and the waterfallShowViewCount display setting, sizes the root view to the tile, and loads
 * the image at that size. bindFunctionDirect is empty, so no action toolbar is bound for this
 * card.
 */
package com.ss.android.application.article.feed.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.application.app.batchaction.ActionSender;
import com.ss.android.application.app.config.DisplaySettings;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.application.app.image.ImageUrls;
import com.ss.android.application.article.article.ArticleUtils;
import com.ss.android.application.article.feed.ArticleItemViewHolder;
import com.ss.android.application.article.feed.ArticleListAdapter;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.image.ImageInfo;
import com.ss.android.network.utils.ConnectivityMonitor;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.app.TimeFormatter;

public class StaggeredFeedCard extends ArticleItemViewHolder {
    // Views this card finds in its own layout.
    private TextView videoTitleText;
    private ViewGroup authorLayout;
    private SSImageView authorAvatar;
    private ImageView videoCenterPlayIcon;
    private ImageView videoPlayIcon;
  public StaggeredFeedCard(ViewGroup parent, ArticleListAdapter articleAdapter, Context context,
      ConnectivityMonitor connectivityMonitor, ArticleListAdapter.CellActionListener articleActionListener,
      ActionSender actionSender, int itemType, TimeFormatter timeFormatter, int paddingOne,
      int paddingTwo, int paddingThree, int paddingFour) {
    super(parent, articleAdapter, context, connectivityMonitor, articleActionListener,
        actionSender, itemType, timeFormatter, paddingOne, paddingTwo, paddingThree, paddingFour);
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.feed_item_staggered_new;
  }

  @Override
  protected int getVideoLayoutResId() {
    return R.layout.feed_item_staggered;
  }

  @Override
  public void bindFunctionDirect() {}

  @Override
  protected void bindImageCard() {
    // Must run before anything below, since every view this method touches is assigned there on
    // the first bind.
    showVideoSlideHint();
    if (!DisplaySettings.getInstance().waterfallShowViewCount.get()) {
      ViewUtils.setVisibility(viewCountText, View.GONE);
    } else {
      // The template comes from the ad module's string resources and receives the count as
      // formatted by ArticleUtils.formatCount.
      String template = context.getResources().getString(com.ss.android.ad.R.string.view_count);
      String formatedText = ArticleUtils.formatCount(context, feedArticle.mViewCount);
      viewCountText.setText(String.format(template, formatedText));
    }

    // This runs after the settings branch, so the count is shown only when both the setting and
    // BaseApplication.showViewCount allow it.
    ViewUtils.setVisibility(viewCountText, BaseApplication.showViewCount
        && DisplaySettings.getInstance().waterfallShowViewCount.get() ? View.VISIBLE : View.GONE);

    // bind title
    if (BaseApplication.showVideoTitle) {
      ViewUtils.setVisibility(videoTitleText, View.VISIBLE);
      bindTitle(videoTitleText);
    } else {
      ViewUtils.setVisibility(videoTitleText, View.GONE);
    }

    // bind author
    if (BaseApplication.showAuthor) {
      ViewUtils.setVisibility(authorLayout, View.VISIBLE);
      // With no avatar the load is skipped, so the avatar view keeps whatever image it already
      // holds.
      if (feedArticle.mAuthorAvatar != null) {
        ImageLoader.loadAvatar(context, feedArticle.mAuthorAvatar, authorAvatar);
      }
      authorNameText.setText(feedArticle.mAuthorName);
    } else {
      ViewUtils.setVisibility(authorLayout, View.GONE);
    }

    // bind video play icon
    ViewUtils.setVisibility(videoCenterPlayIcon,
        BaseApplication.showCenterPlayIcon ? View.VISIBLE : View.GONE);
    ViewUtils.setVisibility(videoPlayIcon,
        BaseApplication.showPlayIcon ? View.VISIBLE : View.GONE);

    // Half the screen width, e.g. a 1080 px screen gives a 540 px tile; the height is then derived
    // from the article's image for that width.
    int width = ViewUtils.getScreenWidth(context) / 2;
    // Passes Integer.MAX_VALUE where the other cards pass paddingFour.
    final int height = computeImageHeight(feedArticle, width, Integer.MAX_VALUE);
    // The whole root view takes the image size, so the tile is exactly as tall as its image.
    ViewUtils.setLayoutSize(rootView, width, height);

    // Load image
    ImageInfo selected = feedArticle.mLargeImage;
    // The tag is written even when there is no large image, so a reused holder does not keep the
    // previous article's image info.
    largeImageView.setTag(com.ss.android.media.R.id.tag_image_info, selected);
    if (selected != null) {
      // Loads at the tile size with the list placeholder drawable and no callback.
      ImageLoader.loadImage(context, ImageUrls.fromImageInfo(selected), largeImageView,
          R.drawable.simple_image_holder_listpage, null, width, height, false);
    }
  }

  /**
   * Looks up the card's image and author views on first use.
   */
  protected void showVideoSlideHint() {
    // largeImageView doubles as the marker that the lookup has run; all eight views are assigned
    // together, so later binds skip the searches.
    if (largeImageView == null) {
      largeImageView = (SSImageView) rootView.findViewById(R.id.large_image);
      authorAvatar = (SSImageView) rootView.findViewById(R.id.author_avatar);
      authorNameText = (TextView) rootView.findViewById(R.id.author_name);
      viewCountText = (TextView) rootView.findViewById(R.id.view_count);
      authorLayout = (ViewGroup) rootView.findViewById(R.id.author_layout);
      videoPlayIcon = (ImageView) rootView.findViewById(R.id.video_play_icon);
      videoTitleText = (TextView) rootView.findViewById(R.id.video_title);
      videoCenterPlayIcon = (ImageView) rootView.findViewById(R.id.video_center_play_icon);
    }
  }
}
