/*
 * Recycler adapter for the child articles under one parent cell: every entry in items becomes an
 * ArticleItemHolder row, and one extra last position holds a footer. Image size is fixed at
 * construction from the parent's subStyle and the screen width. Each bound row's impression is
 * attached to this adapter's tracker and detached when the row is recycled. addItems keeps the
 * parent cell's subCells in step with the list.
 */
package com.ss.android.application.article.feed.cards.list;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.feed.ArticleListAdapter;
import com.ss.android.article.pagenewark.ArticleApplication;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.impression.ImpressionController;
import com.ss.android.framework.impression.ImpressionManager;
import com.ss.android.framework.impression.ImpressionRecyclerAdapter;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.uilib.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class FeedAdapter extends ImpressionRecyclerAdapter {
    private List<CellRef> items = new ArrayList<>();

    private ArticleListAdapter.CellActionListener cardListener;
    /**
     * Parent cell; each row receives it for click reporting, and its subCells mirror items.
     */
    private CellRef article;
    private int imageWidth;
    private int imageHeight;

    public FeedAdapter(CellRef article, ArticleListAdapter.CellActionListener listener) {
        this.article = article;
        this.cardListener = listener;

        // Sizes scale the screen width by ratios over 340. On a 1080 px screen, subStyle 2 gives
        // 743x984 and any other style gives 397x708; multiplying first keeps integer division from
        // losing much.
        int screenWidth = ViewUtils.getScreenWidth(ArticleApplication.getInstance());
        if (article.subStyle == 2) {
            imageWidth = screenWidth * 234 / 340;
            imageHeight = screenWidth * 310 / 340;
        } else {
            imageWidth = screenWidth * 125 / 340;
            imageHeight = screenWidth * 223 / 340;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.article_multi_item_layout, parent, false);
            holder = new ArticleItemHolder(view, imageWidth, imageHeight, cardListener);
        } else if (viewType == 2) {
            View view = inflater.inflate(R.layout.article_multi_item_footer_layout, parent, false);
            holder = new FeedViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ArticleItemHolder) {
            // Indexing items here is in range because the last position, the only one beyond
            // items, is typed as the footer.
            CellRef cellRef = items.get(position);
            ((ArticleItemHolder) holder).bind(article, cellRef, position);
            ((ArticleItemHolder) holder).attachImpression(this);
        }

        if (holder instanceof PlaceholderViewHolder) {
            ((PlaceholderViewHolder) holder).onBind();
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof ArticleItemHolder) {
            ((ArticleItemHolder) holder).detachImpression(this);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    // the last position is the footer
    @Override
    public int getItemViewType(int position) {
        // With 3 items the count is 4 and position 3 is the footer; with no items only the footer
        // row exists.
        return position == getItemCount() - 1? 2 : 1;
    }

    @Override
    public int getItemCount() {
        return items.size() + 1;
    }

    @Override
    public ImpressionController getTracker() {
        EventParams params = cardListener.getEventParamHelper();
        // Created once and reused; the category comes from the listener's event params when
        // present, else null.
        if (tracker == null) {
            tracker = ImpressionManager.getInstance().getOrCreateRecorder(
                    null, 1,
                    (params == null || params.categoryItem == null)? null : params.categoryItem.category,
                    cardListener.getEventParamHelper());
        }
        return tracker;
    }

    public void setArticle(CellRef cellRef) {
        this.article = cellRef;
    }

    public void clear() {
        items.clear();
    }

    public void addItems(List<CellRef> items) {
        this.items.addAll(items);
        // subCells receives a fresh copy of the whole list after every add; clear empties only
        // items and leaves subCells as last copied.
        this.article.subCells = new ArrayList<>(this.items);
    }

    public List<CellRef> getItems() {
        // Returns the live backing list, not a copy.
        return this.items;
    }
}
