/*
 * Header card that shows the title from the cell's repost data and hides its divider for pinned
 * cells.
 */
package com.ss.android.application.article.feed.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.application.article.cell.RepostCellData;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.feed.ArticleListAdapter;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class HeaderFeedCard extends BaseFeedCard {
    private TextView titleView;
    private View boundView;
    private RepostCellData headerData;
    private Context cardContext;
    private View dividerView;

    public HeaderFeedCard(ViewGroup parent, Context context, ArticleListAdapter articleListAdapter,
                          ArticleListAdapter.CellActionListener feedCallback, EventParams statisticParams) {
        super(parent, context, articleListAdapter, feedCallback, statisticParams);
        this.cardContext = context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.card_header;
    }

    @Override
    public void bindViews(View itemView) {
        boundView = itemView;
        dividerView = itemView.findViewById(R.id.card_header_divider);
        titleView = (TextView) itemView.findViewById(com.facebook.ads.R.id.text);
    }

    @Override
    public void bindData(CellRef article, int position, AtomicBoolean visibleFlag) {
        // If the cell, its repost data or its title is missing, nothing is updated, so a reused
        // card keeps the previous bind's text and divider state.
        if (article != null) {
            headerData = article.repostData;
            if (headerData != null && !StringUtils.isEmpty(headerData.title)) {
                titleView.setText(headerData.title);

                // The divider view may be absent from the layout, so the lookup can return null.
                if (dividerView != null) {
                    dividerView.setVisibility(article.pinned ? View.GONE : View.VISIBLE);
                }
            }
        }
    }
}
