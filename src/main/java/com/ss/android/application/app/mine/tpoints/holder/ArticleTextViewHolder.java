/*
 * Binds a text-only article cell. bind records the position, cell and article, and when the cell
 * has an article it fills the title through BaseTaskViewHolder.bindTitle and sets comment count
 * and source if they are non-empty. bindClickListener installs a click handler that reports
 * whatever cell and position the last bind stored.
 */
package com.ss.android.application.app.mine.tpoints.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.application.app.mine.tpoints.view.TPointFeedAdapter;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.article.pagenewark.R;
import com.ss.android.uilib.base.SSTextView;

public class ArticleTextViewHolder extends BaseTaskViewHolder {

  private int position;
  private TPointFeedAdapter.OnFeedItemClickListener listener;
  private Context context;
  private ViewGroup rightTitleLayout;

  private TextView titleView;

  private SSTextView commentCountView;
  private SSTextView sourceView;

  public ArticleTextViewHolder(View itemView, TPointFeedAdapter.OnFeedItemClickListener listener, Context context) {
    super(itemView);
    this.listener = listener;
    this.context = context;

    rightTitleLayout = (ViewGroup) itemView.findViewById(R.id.right_title_layout);
    titleView = (TextView) rightTitleLayout.findViewById(R.id.tpoint_right_title);
    commentCountView = (SSTextView) rightTitleLayout.findViewById(R.id.tpoint_feed_comment_count);
    sourceView = (SSTextView) rightTitleLayout.findViewById(R.id.article_source);
  }

  public void bind(CellRef cellRef, int position) {
    this.position = position;
    this.cell = cellRef;
    // Fields are stored before the null check, so after binding a null cell a click passes null to
    // the listener.
    this.article = cellRef == null ? null : cellRef.article;

    if (cellRef == null || cellRef.article == null) {
      return;
    }

    if (cell != null) {

      bindTitle(context, titleView);
      // bindExtra is the base class's empty hook here, since this class does not override it.
      bindExtra();

      // mCommentCount is always converted to text, so a count of 0 still shows "0".
      setTextIfPresent(commentCountView, String.valueOf(article.mCommentCount));
      setTextIfPresent(sourceView, article.mSource);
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
