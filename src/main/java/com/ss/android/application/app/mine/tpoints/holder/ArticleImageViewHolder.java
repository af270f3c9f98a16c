/*
 * Binds one article cell into a feed row with a title and a thumbnail. bind stores the cell and
 * position and fills the title through the base class. bindExtra then picks the thumbnail and
 * overlay icon, and bindImage loads the image that setImageInfo stored as a view tag. Comment
 * count and source overwrite their views only when non-empty. bindClickListener is installed
 * separately and forwards the cell, row and position that are current at click time.
 */
package com.ss.android.application.app.mine.tpoints.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.application.app.mine.tpoints.view.TPointFeedAdapter;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.image.ImageInfo;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.base.SSTextView;
import com.ss.android.uilib.util.ViewUtils;

public class ArticleImageViewHolder extends BaseTaskViewHolder {

  private Context context;
  private TPointFeedAdapter.OnFeedItemClickListener listener;
  private ViewGroup rightTitleLayout;

  private TextView titleView;
  private SSImageView imageView;
  private ImageView iconView;

  private SSTextView commentCountView;
  private SSTextView sourceView;
  /**
   * Stays -1 until the first successful bind and is passed to the listener unchanged before then.
   */
  private int position = -1;

  public ArticleImageViewHolder(View itemView, Context context, TPointFeedAdapter.OnFeedItemClickListener listener) {
    super(itemView);
    this.context = context;
    this.listener = listener;

    rightTitleLayout = (ViewGroup) itemView.findViewById(R.id.right_title_layout);
    titleView = (TextView) rightTitleLayout.findViewById(R.id.tpoint_right_title);

    imageView = (SSImageView) rightTitleLayout.findViewById(R.id.right_pic);
    iconView = (ImageView) rightTitleLayout.findViewById(R.id.center_cover_icon);
    commentCountView = (SSTextView) rightTitleLayout.findViewById(R.id.tpoint_feed_comment_count);
    sourceView = (SSTextView) rightTitleLayout.findViewById(R.id.article_source);
  }

  public void bind(CellRef cell, int position) {
    // A null cell or article returns before anything is stored, so the holder keeps its previous
    // cell, article and position.
    if (cell == null || cell.article == null) {
      return;
    }
    this.position = position;
    this.cell = cell;
    this.article = this.cell.article;
    if (cell == null) {
      return;
    }

    bindTitle(context, titleView);
    bindExtra();

    setTextIfPresent(commentCountView, String.valueOf(article.mCommentCount));
    setTextIfPresent(sourceView, article.mSource);
  }

  @Override
  public void bindExtra() {
    ImageInfo imageInfo = article.mMiddleImage;
    // Prefers mMiddleImage and falls back to the first entry of mImageInfoList.
    if (imageInfo == null && article.mImageInfoList != null && !article.mImageInfoList.isEmpty()) {
      imageInfo = article.mImageInfoList.get(0);
    }

    // A GIF gets the GIF overlay scaled to 70%, an H5 or local video gets the play overlay, and
    // anything else hides the overlay.
    if (article.isGifRight()) {
      ViewUtils.setVisibility(iconView, View.VISIBLE);
      iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
      iconView.setImageResource(R.mipmap.ic_gif);
      iconView.setScaleX(0.7f);
      iconView.setScaleY(0.7f);
    } else if (article.isH5OrLocalVideo()) {
      ViewUtils.setVisibility(iconView, View.VISIBLE);
      iconView.setImageResource(R.mipmap.ic_play);
    } else {
      ViewUtils.setVisibility(iconView, View.GONE);
    }

    if (imageInfo != null) {
      setImageInfo(imageView, imageInfo);
    }

    bindImage();
  }

  private void bindImage() {
    // Loads only when the view is visible and carries an ImageInfo tag, then clears that tag so a
    // later bind without image info does not load the previous picture again.
    ImageInfo imageInfo = getImageInfo(imageView);
    if (imageInfo != null) {
      ImageLoader.loadImage(context, imageInfo, imageView);
      imageView.setTag(com.ss.android.media.R.id.tag_image_info, null);
    }
  }

  public void bindClickListener() {
    itemView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onItemClick(cell, itemView, position);
        }
      }
    });
  }
}
