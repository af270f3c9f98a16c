/*
 * Binds a feed cell with two sub-items into a two-card row, where each half is an inflated stub
 * with its own image, title, view count and play icons. bindViews must run first, because it
 * inflates both stubs and looks up every view. bindData then stores the cell and its subCells and
 * renders both halves from them. Whether titles, counts and icons show depends on global flags on
 * BaseApplication. A tap on either half reports the parent cell to the listener with lastPosition
 * set to 0 or 1, and unbind sets it back to -1.
 */
package com.ss.android.application.article.ad.view;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.application.article.article.ArticleUtils;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.feed.ArticleListAdapter;
import com.ss.android.application.article.video.VideoPlayerManager;
import com.ss.android.framework.image.ImageInfo;
import com.ss.android.framework.impression.Impression;
import com.ss.android.media.R;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.List;

public class AdCardHolder extends Impression
    implements ArticleListAdapter.Resumable, ArticleListAdapter.RecyclableHolder {

  public View rootView;

  public TextView cardTitle;
  public View leftStubView;
  public SSImageView leftLargeImage;
  public TextView leftViewCount;
  public TextView leftVideoTitle;
  public ImageView leftCenterPlayIcon;
  public ImageView leftPlayIcon;
  public View rightStubView;
  public SSImageView rightLargeImage;
  public TextView rightViewCount;
  public TextView rightVideoTitle;
  public ImageView rightCenterPlayIcon;
  public ImageView rightPlayIcon;
  public View topDivider1;
  public View topDivider2;
  public View topDivider3;
  public View bottomDivider1;
  public View bottomDivider2;

  /**
   * Optional; when it is null, taps on either half are ignored.
   */
  private ArticleListAdapter.CellActionListener callback;
  /**
   * The parent cell. Its lastPosition is written by the click handlers and cleared by unbind.
   */
  private CellRef currentArticle;
  private Context context;

  /**
   * The parent cell's subCells; only indices 0 and 1 are read.
   */
  private List<CellRef> articles;


  public AdCardHolder(Context context, ArticleListAdapter.CellActionListener callback) {
    this.context = context;
    this.callback = callback;
  }

  public void bindViews(View v) {
    rootView = v.findViewById(R.id.root);

    // A ViewStub is replaced by its layout when inflated and cannot be inflated again, so
    // bindViews runs once per root view.
    leftStubView =
        ((ViewStub) rootView.findViewById(com.ss.android.article.pagenewark.R.id.left_stub)).inflate();

    rightStubView =
        ((ViewStub) rootView.findViewById(com.ss.android.article.pagenewark.R.id.right_stub)).inflate();

    cardTitle =
        (TextView) rootView.findViewById(com.ss.android.article.pagenewark.R.id.card_title);

    //leftcard
    leftLargeImage =
        (SSImageView) leftStubView.findViewById(com.ss.android.article.pagenewark.R.id.large_image);

    leftViewCount =
        (TextView) leftStubView.findViewById(com.ss.android.article.pagenewark.R.id.view_count);

    leftVideoTitle =
        (TextView) leftStubView.findViewById(com.ss.android.article.pagenewark.R.id.video_title);

    leftCenterPlayIcon =
        (ImageView) leftStubView.findViewById(com.ss.android.article.pagenewark.R.id.video_center_play_icon);

    leftPlayIcon =
        (ImageView) leftStubView.findViewById(com.ss.android.article.pagenewark.R.id.video_play_icon);

    //rightcard
    rightLargeImage =
        (SSImageView) rightStubView.findViewById(com.ss.android.article.pagenewark.R.id.large_image);

    rightViewCount =
        (TextView) rightStubView.findViewById(com.ss.android.article.pagenewark.R.id.view_count);

    rightVideoTitle =
        (TextView) rightStubView.findViewById(com.ss.android.article.pagenewark.R.id.video_title);

    rightCenterPlayIcon =
        (ImageView) rightStubView.findViewById(com.ss.android.article.pagenewark.R.id.video_center_play_icon);

    rightPlayIcon =
        (ImageView) rightStubView.findViewById(com.ss.android.article.pagenewark.R.id.video_play_icon);

    topDivider1 = rootView.findViewById(com.ss.android.article.pagenewark.R.id.top_divider1);

    topDivider2 = rootView.findViewById(com.ss.android.article.pagenewark.R.id.top_divider2);

    topDivider3 = rootView.findViewById(com.ss.android.article.pagenewark.R.id.top_divider3);

    bottomDivider1 = rootView.findViewById(com.ss.android.article.pagenewark.R.id.bottom_divider1);

    bottomDivider2 = rootView.findViewById(com.ss.android.article.pagenewark.R.id.bottom_divider2);

    // Takes half the screen less a 1 dp gap, then scales it by 12/9, with integer math truncating
    // at each step. For example, 1080 px with a 3 px gap gives (1080 - 3) / 2 = 538, then 538 * 12
    // / 9 = 717. The result goes in the second size argument, the slot the detail activity fills
    // with a height.
    int leftRightImagePadding =
        (int) ViewUtils.dp2px(context, 1f);
    int screenWidth = ViewUtils.getScreenWidth(context);
    int imageWidth = (screenWidth - leftRightImagePadding) / 2 * 12 / 9;

    ViewUtils.setLayoutSize(leftLargeImage, -3, imageWidth);
    ViewUtils.setLayoutSize(rightLargeImage, -3, imageWidth);
  }

  public void hideTopDividers() {
    topDivider1.setVisibility(View.GONE);
    topDivider2.setVisibility(View.GONE);
    topDivider3.setVisibility(View.GONE);
  }

  public void hideBottomDividers() {
    bottomDivider1.setVisibility(View.GONE);
    bottomDivider2.setVisibility(View.GONE);
  }

  /**
   * position is not used; rendering reads only data's title and its first two subCells.
   */
  public void bindData(CellRef data, int position) {
    currentArticle = data;
    articles = data.subCells;

    renderArticles();
  }

  private void renderArticles() {
    // An empty card title hides the header instead of leaving a blank line.
    if (StringUtils.isEmpty(currentArticle.title)) {
      ViewUtils.setVisibility(cardTitle, View.GONE);
    } else {
      ViewUtils.setVisibility(cardTitle, View.VISIBLE);
      cardTitle.setText(currentArticle.title);
    }

    // subCells must hold at least two entries, or get throws.
    Article leftArticle = articles.get(0).article;
    Article rightArticle = articles.get(1).article;

    ImageLoader.loadImage(context,
        ImageInfo.getUrlFromImageInfo(leftArticle.mLargeImage, false), leftLargeImage);

    ImageLoader.loadImage(context,
        ImageInfo.getUrlFromImageInfo(rightArticle.mLargeImage, false), rightLargeImage);

    // With the flag off, titles stay GONE and the block below is skipped.
    ViewUtils.setVisibility(leftVideoTitle, BaseApplication.showVideoTitle ? View
        .VISIBLE : View.GONE);
    ViewUtils.setVisibility(rightVideoTitle, BaseApplication.showVideoTitle ? View
        .VISIBLE : View.GONE);

    // When titles are shown, an empty title hides its view, and a non-empty one makes it visible.
    if (BaseApplication.showVideoTitle) {
      setTextOrHide(leftVideoTitle, leftArticle.mTitle);
      setTextOrHide(rightVideoTitle, rightArticle.mTitle);
    }

    VideoPlayerManager.prepareVideoPreload(context, leftArticle);
    VideoPlayerManager.prepareVideoPreload(context, rightArticle);

    // The resource string is used as a format pattern with one argument, the count already
    // formatted by ArticleUtils.formatCount.
    String formatViewCountStr =
        context.getResources().getString(com.ss.android.ad.R.string.view_count);

    String leftViewCountStr = ArticleUtils.formatCount(context, leftArticle.mViewCount);
    String rightViewCountStr = ArticleUtils.formatCount(context, rightArticle.mViewCount);

    leftViewCount.setText(String.format(formatViewCountStr, leftViewCountStr));
    rightViewCount.setText(String.format(formatViewCountStr, rightViewCountStr));

    ViewUtils.setVisibility(leftCenterPlayIcon, BaseApplication.showCenterPlayIcon ?
        View.VISIBLE : View.GONE);
    ViewUtils.setVisibility(rightCenterPlayIcon, BaseApplication.showCenterPlayIcon ?
        View.VISIBLE : View.GONE);

    ViewUtils.setVisibility(leftPlayIcon, BaseApplication.showPlayIcon ?
        View.VISIBLE : View.GONE);
    ViewUtils.setVisibility(rightPlayIcon, BaseApplication.showPlayIcon ?
        View.VISIBLE : View.GONE);

    ViewUtils.setVisibility(leftViewCount, BaseApplication.showViewCount ? View.VISIBLE :
        View.GONE);
    ViewUtils.setVisibility(rightViewCount, BaseApplication.showViewCount ? View.VISIBLE :
        View.GONE);

    // Listeners are reattached on each render but read currentArticle when tapped, so a tap
    // reports the cell bound most recently. lastPosition 0 lets the listener tell that the left
    // half was tapped.
    leftStubView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (callback != null) {
          currentArticle.lastPosition = 0;
          callback.onCellMenuClick(currentArticle, v);
        }
      }
    });

    // Same as the left card, but with lastPosition 1.
    rightStubView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (callback != null) {
          currentArticle.lastPosition = 1;
          callback.onCellMenuClick(currentArticle, v);
        }
      }
    });
  }

  /**
   * Skips a null view. Otherwise it shows non-empty text and hides the view for empty text, so no
   * blank title gap remains.
   */
  private void setTextOrHide(TextView view, String text) {
    if (view != null) {
      if (StringUtils.isEmpty(text)) {
        ViewUtils.setVisibility(view, View.GONE);
      } else {
        ViewUtils.setVisibility(view, View.VISIBLE);
        view.setText(text);
      }
    }
  }

  @Override
  public void recycle() {
  }

  @Override
  public void resume() {

  }

  @Override
  public void unbind() {
    // Requires a prior bindData, because currentArticle is null until then.
    currentArticle.lastPosition = -1;
  }

}
