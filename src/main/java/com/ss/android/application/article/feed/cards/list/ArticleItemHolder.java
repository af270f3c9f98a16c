/*
 * Row holder for a horizontal multi-article list that shows one article's title, large image and
 * view count. Taps go to the card listener together with the parent cell. Each bind first refills
 * a single reusable Impression with the new row's stat data. FeedAdapter attaches that impression
 * on bind and detaches it on recycle.
 */
package com.ss.android.application.article.feed.cards.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.ArticleUtils;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.feed.ArticleListAdapter;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.image.ImageInfo;
import com.ss.android.framework.impression.Impression;
import com.ss.android.framework.impression.ImpressionRecyclerAdapter;
import com.ss.android.framework.statistic.AppLog;
import com.ss.android.framework.statistic.event.StatisticEvents;
import com.ss.android.uilib.base.SSImageView;

public class ArticleItemHolder extends RecyclerView.ViewHolder implements  View.OnClickListener {
    public View itemView;
    private SSImageView imageView;
    private TextView titleView;
    private TextView viewCountView;
    /**
     * The parent cell passed in by the adapter, not the row's own cell; onClick reports this one.
     */
    private CellRef article;
    /**
     * Adapter position of the bound row, written to the parent cell's lastPosition on tap.
     */
    private int position;
    private ArticleListAdapter.CellActionListener listener;
    /**
     * One impression reused for every bind; reportStay overwrites its data each time.
     */
    private Impression impression = new Impression();

    public ArticleItemHolder(View itemView,
                             int imgWidth, int imgHeight,
                             ArticleListAdapter.CellActionListener listener) {
        super(itemView);
        this.listener = listener;
        this.itemView = itemView;
        imageView = (SSImageView) itemView.findViewById(R.id.article_multi_item_img);
        titleView = (TextView) itemView.findViewById(R.id.article_multi_item_title);
        viewCountView = (TextView) itemView.findViewById(R.id.article_multi_item_view_count);

        // The image gets the fixed size computed by FeedAdapter. The row takes the same width with
        // wrapped height, so the title and count sit below the image.
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        lp.width = imgWidth;
        lp.height = imgHeight;
        imageView.setLayoutParams(lp);

        lp = this.itemView.getLayoutParams();
        lp.width = imgWidth;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.itemView.setLayoutParams(lp);

        this.itemView.setOnClickListener(this);
    }

    public void bind(CellRef article, CellRef cellRef, int position) {
        // Runs before the fields are reassigned, using the incoming row cell.
        reportStay(cellRef);

        this.article = article;
        this.position = position;
        Article item = cellRef.article;
        titleView.setText(item.mTitle);
        ImageLoader.loadImage(imageView.getContext(), ImageInfo.getUrlFromImageInfo(cellRef.article.mLargeImage, false), imageView);

        String views= String.format(itemView.getContext().getResources().getString(com.ss.android.ad.R.string.view_count),
                ArticleUtils.formatCount(itemView.getContext(), item.mViewCount));
        viewCountView.setText(views);
    }

    public void attachImpression(ImpressionRecyclerAdapter adapter) {
        adapter.resumeImpression(impression);
    }
    public void detachImpression(ImpressionRecyclerAdapter adapter) {
        adapter.pauseImpression(impression);
    }

    @Override
    public void onClick(View v) {
        // Records which child row was tapped on the parent cell before handing it to the listener.
        article.lastPosition = position;
        listener.onCellMenuClick(article, v);
    }

    private void reportStay(CellRef cellRef) {
        Article item = cellRef.article;
        String mKey = item.getItemKey();
        // Event data merges, in order, the listener's event helper (skipped when listener is
        // null), the article's stat item, an "Article Stay" record and the cell's logExtra. It
        // then copies the log and class fields from the article.
        StatisticEvents.ArticleEvent params = new StatisticEvents.ArticleEvent();
        params.combineEvent(listener == null? null : listener.getEventHelper());
        params.combineEvent(item.toStatItem());
        params.combineEvent(AppLog.createEventRecord(this.itemView.getContext(), "Article Stay"));

        params.combineJsonObject(cellRef.logExtra);
        params.mLogPb = item.mLogPb;
        params.mImprId = item.mImprId;
        params.mArticleClass = item.mArticleClass;
        params.mArticleSubClass = item.mArticleSubClass;
        params.mEnterFrom = listener.getEventParamHelper().getTypedParam(String.class, "enter_from", 2);

        // Impression keyed by the article's item key, with the group id as text plus the item id
        // and aggregation type as extras.
        impression.setImpression(1, mKey,
                String.valueOf(item.mGroupId), "",
                "Item ID", item.mItemId,
                "Aggr Type", item.mAggrType, params);
    }
}
