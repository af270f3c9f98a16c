/*
 * Builds the info row under a feed item: comment icon and count, favourite icon, time, source, a
 * pop-up icon, a deleted notice and an article tag. It leaves the binding of most of these fields
 * to an ArticleItemViewHolder. bindItem picks the pop-up listener and the text layout by the
 * holder's myPostsMode, while bindArticleTag styles the tag from a CellRef on its own. The views
 * are found once at construction and are public, so callers reach them directly.
 */
package com.ss.android.application.article.feed.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.ArticleUtils;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.feed.ArticleItemViewHolder;
import com.ss.android.article.pagenewark.R;
import com.ss.android.uilib.util.ViewUtils;

public class FeedInfoLayoutView extends RelativeLayout {
    private View rootView;
    public View commentIcon;
    public TextView commentCount;
    public View favorIcon;
    public TextView timeView;
    public TextView sourceView;
    public ImageView popIcon;
    public TextView deletedText;
    public TextView articleTag;
    /**
     * Holder from the last bindItem call; null until the first one.
     */
    private ArticleItemViewHolder item;

    public FeedInfoLayoutView(Context context) {
        this(context, null);
    }

    public FeedInfoLayoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedInfoLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // inflate attaches the layout to this view, so the lookups below search its own children.
        rootView = inflate(getContext(), R.layout.feed_info_layout_new, this);
        commentIcon = rootView.findViewById(R.id.comment_icon);
        commentCount = (TextView) rootView.findViewById(R.id.comment_count);
        favorIcon = rootView.findViewById(R.id.ic_favor);
        timeView = (TextView) rootView.findViewById(com.facebook.ads.R.id.time);
        sourceView = (TextView) rootView.findViewById(com.ss.android.ad.mopub.R.id.source);
        popIcon = (ImageView) rootView.findViewById(R.id.popicon);
        deletedText = (TextView) rootView.findViewById(R.id.deleted_text);
        articleTag = (TextView) rootView.findViewById(R.id.article_tag);
    }

    /**
     * item must be non-null and carry feedArticle and timeFormatter. In normal mode it also needs
     * cellRef.article.
     */
    public void bindItem(ArticleItemViewHolder item) {
        this.item = item;
        // My-posts mode opens the more menu from the pop-up icon, and normal mode uses the action
        // listener.
        if (this.item.myPostsMode) {
            this.popIcon.setOnClickListener(this.item.moreMenuListener);
        } else {
            this.popIcon.setOnClickListener(this.item.actionClickListener);
        }

        this.item.updateViewVisibility(this.popIcon);
        // in my-posts mode the source slot shows the view count and time instead of comments
        if (this.item.myPostsMode) {
            // The text is the formatted view count, a space, then the relative time, and both
            // values come from feedArticle.
            String viewStr = String.format(getContext().getString(com.ss.android.ad.R.string.view_count),
                    ArticleUtils.formatCount(getContext(), this.item.feedArticle.mViewCount));
            String source = viewStr + " " + this.item.fontSizeHelper.formatTimeAgo(getContext(), this.item.feedArticle.mDisplayTime);
            // Only the comment icon is hidden here; this method leaves the count, time and deleted
            // views as they were.
            ViewUtils.setVisibility(commentIcon, View.GONE);
            this.item.bindSummary(sourceView, source);
        } else {
            // The display time is read from cellRef.article, while the other fields are read from
            // feedArticle.
            String displayTime = this.item.fontSizeHelper.formatTimeAgo(getContext(), this.item.article.article.mDisplayTime);
            this.item.setInfoText(timeView, displayTime);
            this.item.bindTimeAndToolbar(commentIcon, commentCount, this.item.feedArticle.mCommentCount);
            this.item.bindDeletedFavorText(deletedText);
            this.item.bindSummary(sourceView, this.item.feedArticle.mSource);
        }
        // This runs in both modes, after the mode-specific binding.
        this.item.bindRepinVisibility(favorIcon);
    }

    public void bindArticleTag(CellRef cellRef) {
        // Any missing link from cellRef down to a non-empty tag text hides the tag and stops.
        if (cellRef == null || cellRef.article == null
                || cellRef.article.mArticleTag == null
                || TextUtils.isEmpty(cellRef.article.mArticleTag.text)) {
            ViewUtils.setVisibility(articleTag, View.GONE);
            return;
        }

        ViewUtils.setVisibility(articleTag, View.VISIBLE);
        Article.ArticleTag tagInfo = cellRef.article.mArticleTag;
        // Style 1 gets the blue background with colour c0, and every other style gets the white
        // background with black_icon text.
        if (tagInfo.style.intValue() == 1) {
            articleTag.setBackgroundResource(R.drawable.feed_item_tag_bg_blue);
            articleTag.setTextColor(getContext().getResources().getColor(R.color.c0));
        } else {
            articleTag.setBackgroundResource(R.drawable.feed_item_tag_bg_white);
            articleTag.setTextColor(getContext().getResources().getColor(R.color.black_icon));
        }
        articleTag.setText(tagInfo.text);
    }
}
