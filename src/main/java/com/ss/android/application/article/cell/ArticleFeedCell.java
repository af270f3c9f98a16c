/*
 * Shows a news cell's footer row only when its GroupCellData has more articles or a non-empty
 * schemaUrl, and collapses it otherwise. The click listener is set once in bindViews and reads the
 * cell that the latest bindData kept, so a recycled row acts on the cell it shows now.
 */
package com.ss.android.application.article.cell;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.feed.ArticleFeedFragment;
import com.ss.android.application.article.feed.ArticleListAdapter;
import com.ss.android.application.article.feed.card.BaseFeedCard;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.statistic.params.EventParams;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The footer row of a news cell (GroupCellData): "more" while the story has further articles. A
 * tap goes to the feed's onGroupCardClick, which loads them or opens the story page.
 */
public class ArticleFeedCell extends BaseFeedCard {
    private TextView titleView;
    private View dividerView;
    /**
     * Replaced on each bindData; null until the first bind.
     */
    private CellRef cell;

    public ArticleFeedCell(ViewGroup parent, Context context, ArticleListAdapter articleListAdapter,
                           ArticleListAdapter.CellActionListener feedCallback, EventParams statisticParams) {
        super(parent, context, articleListAdapter, feedCallback, statisticParams);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.card_header;
    }

    @Override
    protected void bindViews(View itemView) {
        dividerView = itemView.findViewById(R.id.card_header_divider);
        titleView = (TextView) itemView.findViewById(R.id.text);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the first bind, or when the callback is not an ArticleFeedFragment, a tap
                // does nothing.
                if (cell != null && feedCallback instanceof ArticleFeedFragment) {
                    ((ArticleFeedFragment) feedCallback).onGroupCardClick(cell, v);
                }
            }
        });
    }

    @Override
    public void bindData(CellRef article, int position, AtomicBoolean visibleFlag) {
        cell = article;
        GroupCellData data = article != null ? article.groupData : null;
        // Example: hasMore false with an empty schemaUrl hides the row; hasMore false with any
        // non-empty schemaUrl still shows it; a cell without groupData hides it.
        boolean showMore = data != null && (data.hasMore || (data.schemaUrl != null && data.schemaUrl.length() > 0));
        titleView.setText(R.string.label_load_more_article);
        // GONE rather than INVISIBLE, so a hidden footer leaves no blank gap in the list.
        itemView.setVisibility(showMore ? View.VISIBLE : View.GONE);
        if (dividerView != null) {
            // The layout may lack the divider; when there is no data the divider stays shown.
            dividerView.setVisibility(data != null && data.hideTopDivider ? View.GONE : View.VISIBLE);
        }
    }
}
