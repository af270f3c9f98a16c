/*
 * Binds an article as a large top image with an optional gallery mark and an abstract or title,
 * above a footer with digg, comment, share or bury actions and hot comments. bindFunctionDirect
 * inflates the image stub through showVideoSlideHint and the footer stub through
 * releaseVideoIfPlaying, each once per holder, then binds counts and click listeners.
 * bindImageCard uses image views that only showVideoSlideHint assigns, so it depends on
 * bindFunctionDirect having run on this holder first. Which footer layout is inflated, and so
 * which footer views exist, is fixed by BaseApplication.isFirstLaunch at the first inflation.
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
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.application.app.image.ImageUrls;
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
import com.ss.android.utils.kit.string.StringUtils;

public class TopImageFeedCard extends ArticleItemViewHolder {
    // Views this card finds in its own layout.
    private View guideFooterView;
    private TextView guideTitleText;
    private SSImageView guideBgImage;
    private View guideContainerView;
    private TextView guideSubTitleText;

  public TopImageFeedCard(ViewGroup parent, ArticleListAdapter articleAdapter, Context context,
                          ConnectivityMonitor connectivityMonitor, ArticleListAdapter.CellActionListener articleActionListener,
                          ActionSender actionSender, int itemType, TimeFormatter timeFormatter, int paddingOne,
                          int paddingTwo, int paddingThree, int paddingFour) {
    super(parent, articleAdapter, context, connectivityMonitor, articleActionListener,
            actionSender, itemType, timeFormatter, paddingOne, paddingTwo, paddingThree, paddingFour);
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.feed_item_article_top_image_new;
  }

  @Override
  protected int getVideoLayoutResId() {
    return R.layout.feed_item_article_top_image;
  }

  @Override
  public void bindFunctionDirect() {
    // Both stubs must be inflated before binding, since every view used below is assigned in these
    // two calls.
    showVideoSlideHint();
    releaseVideoIfPlaying();

    ViewUtils.setVisibility(guideFooterView, View.VISIBLE);
    bindActionCount(videoDigAction, feedArticle.mDiggCount);
    // footerExtraView is the inflated top image layout.
    ViewUtils.setVisibility(footerExtraView, View.VISIBLE);
    videoDigAction.setSelectedState(feedArticle.mUserDigg, false/*isAnim*/);
    bindActionCount(videoCommentAction, feedArticle.mCommentCount);

    // This branch must agree with the flag value used when the footer was inflated. gifBuryAction
    // is found only in the non-first-launch layout, and guideArrowImage only in the first-launch
    // one.
    if (BaseApplication.isFirstLaunch) {
      ViewUtils.setVisibility(guideArrowImage, View.VISIBLE);
      guideArrowImage.setOnClickListener(likeClickListener);
      ViewUtils.setVisibility(videoShareCountText, View.VISIBLE);
      bindTimeAndToolbar(null, videoShareCountText, feedArticle.mShareCount);
    } else {
      ViewUtils.setVisibility(guideArrowImage, View.GONE);
      bindActionCount(gifBuryAction, feedArticle.mBuryCount);
      gifBuryAction.setOnClickListener(actionClickListener);
      gifBuryAction.setSelectedState(feedArticle.mUserBury, false/*isAnim*/);

      ViewUtils.setVisibility(guideArrowImage, View.GONE);
      ViewUtils.setVisibility(videoShareCountText, View.GONE);
    }
    // These listeners are set outside the branch because the digg, comment and share wrapper views
    // exist in both footer layouts.
    videoDigAction.setOnClickListener(actionClickListener);
    videoCommentAction.setOnClickListener(CommentListener);
    // The share wrapper opens the more menu.
    guideCardExtraView.setOnClickListener(moreMenuListener);

    // The title view in the image layout is hidden here; bindImageCard binds the title into it
    // when there is no abstract.
    ViewUtils.setVisibility(guideTitleText, View.GONE);
    if (feedArticle.mVideo.isVideo() || feedArticle.hasHotComment()) {
      bindHotComments(feedArticle, false/*isBigPic*/);
    }
  }

  @Override
  protected void bindImageCard() {
    // The image width is paddingThree; its height comes from computeImageHeight with paddingFour.
    int paddingLR = paddingThree;
    int imageWidth = paddingLR;
    int imageHeight = computeImageHeight(feedArticle, imageWidth, paddingFour);

    ImageInfo selected = feedArticle.mLargeImage;

    // Clearing the drawable first keeps a reused holder from showing the previous article's image
    // while the new one loads.
    guideBgImage.setImageDrawable(null);
    // This tag is cleared again by loadLargeImage right after the load starts, so it is null once
    // binding ends.
    guideBgImage.setTag(com.ss.android.media.R.id.tag_image_info, selected);

    loadLargeImage(paddingLR, imageHeight);

    // The gallery mark row is shown only when StringUtils.isValideString accepts the mark.
    if (StringUtils.isValideString(article.galleryMark)) {
      ViewUtils.setVisibility(guideContainerView, View.VISIBLE);
      guideSubTitleText.setText(article.galleryMark);
    } else {
      ViewUtils.setVisibility(guideContainerView, View.GONE);
    }
    // A valid abstract is shown trimmed in the hint text; without one the hint is hidden and the
    // title is bound into guideTitleText instead.
    if(StringUtils.isValideString(article.article.mAbstract)){
      ViewUtils.setVisibility(guideHintText, View.VISIBLE);
      guideHintText.setText(article.article.mAbstract.trim());
    }else {
      ViewUtils.setVisibility(guideHintText, View.GONE);
      bindTitle(guideTitleText);
    }
  }

  /**
   * Inflates the top image layout on first use.
   */
  protected void showVideoSlideHint() {
    // footerExtraView marks that the stub was inflated; a ViewStub cannot be inflated twice.
    if (footerExtraView == null) {
      ViewStub stub = (ViewStub) rootView.findViewById(R.id.top_image_layout_stub);
      footerExtraView = stub.inflate();
      guideBgImage = (SSImageView) footerExtraView.findViewById(R.id.top_pic);
      guideTitleText = (TextView) footerExtraView.findViewById(R.id.image_bottom_text);
      guideSubTitleText = (TextView) footerExtraView.findViewById(R.id.Image_count_text);
      // The hint text is found in the card's own layout, not in the inflated stub.
      guideHintText =(TextView) rootView.findViewById(R.id.image_top_text);
      guideContainerView = footerExtraView.findViewById(R.id.Image_bottom_layout);
    }
  }

  /**
   * Inflates the footer stub once per holder, keyed on guideFooterView, and assigns the toolbar
   * and hot comment views.
   */
  protected void releaseVideoIfPlaying() {
    if (guideFooterView == null) {
      ViewStub stub = (ViewStub) rootView.findViewById(R.id.info_layout_stub);
      // inflate v.4.10 card structure
      if (BaseApplication.isFirstLaunch) {
        // Setting the layout resource before inflate swaps in the first-launch footer; the other
        // branch inflates the stub's own layout.
        stub.setLayoutResource(R.layout.video_info_v410_layout);
        guideFooterView = stub.inflate();
        videoDigAction = (DetailActionItemView) guideFooterView.findViewById(R.id.video_dig_img);
        videoCommentAction = (DetailActionItemView) guideFooterView.findViewById(R.id.video_comment_img);
        videoShareCountText = (TextView) guideFooterView.findViewById(R.id.video_share_count);
        guideCardExtraView = guideFooterView.findViewById(R.id.video_share_img_wrapper);
        videoMoreIcon = (IconFontImageView) guideFooterView.findViewById(R.id.video_info_more);
        // Only this layout supplies guideArrowImage, and it assigns no bury action.
        guideArrowImage = (ImageView) guideFooterView.findViewById(R.id.video_info_setting);

        // Both layouts use the same ids for the hot comment views.
        hotCommentLayout = guideFooterView.findViewById(R.id.feed_expose_hot_comment_info);
        hotCommentAuthorIcon = (SSImageView) guideFooterView.findViewById(R.id.comment_author_icon);
        hotCommentAuthorName = (TextView) guideFooterView.findViewById(R.id.comment_author_name);
        hotCommentContent = (CommentFolderTextView) guideFooterView.findViewById(R.id.hot_commment_content);
        hotCommentReplyArrow = (LinearLayout) guideFooterView.findViewById(R.id.comment_arrow);
      } else {
        guideFooterView = stub.inflate();
        videoDigAction = (DetailActionItemView) guideFooterView.findViewById(R.id.gif_dig_img);
        gifBuryAction = (DetailActionItemView) guideFooterView.findViewById(R.id.gif_bury_img);
        videoCommentAction = (DetailActionItemView) guideFooterView.findViewById(R.id.gif_comment_img);
        guideCardExtraView = guideFooterView.findViewById(R.id.gif_share_wrapper);
        videoMoreIcon = (IconFontImageView) guideFooterView.findViewById(R.id.gif_info_more);
        // The divider is looked up in the card's own layout rather than the footer.
        guideDividerView = rootView.findViewById(R.id.gif_bottom_divider);
        videoShareCountText = (TextView) guideFooterView.findViewById(R.id.gif_share_count);

        hotCommentLayout = guideFooterView.findViewById(R.id.feed_expose_hot_comment_info);
        hotCommentAuthorIcon = (SSImageView) guideFooterView.findViewById(R.id.comment_author_icon);
        hotCommentAuthorName = (TextView) guideFooterView.findViewById(R.id.comment_author_name);
        hotCommentContent = (CommentFolderTextView) guideFooterView.findViewById(R.id.hot_commment_content);
        hotCommentReplyArrow = (LinearLayout) guideFooterView.findViewById(R.id.comment_arrow);
      }
    }
  }

  private void loadLargeImage(int imageWidth, int imageHeight) {
    // Loads straight from the article's large image info with no placeholder and no callback.
    ImageLoader.loadImage(context, ImageUrls.fromImageInfo(feedArticle.mLargeImage),
        guideBgImage, 0, null, imageWidth, imageHeight,
        false);
    guideBgImage.setTag(com.ss.android.media.R.id.tag_image_info, null);
  }
}
