/*
 * Plain feed card that inherits all of its binding from ArticleItemViewHolder and only names its
 * layout.
 */
package com.ss.android.application.article.feed.item;

import android.content.Context;
import android.view.ViewGroup;

import com.ss.android.application.app.batchaction.ActionSender;
import com.ss.android.application.article.feed.ArticleItemViewHolder;
import com.ss.android.application.article.feed.ArticleListAdapter;
import com.ss.android.article.pagenewark.R;
import com.ss.android.network.utils.ConnectivityMonitor;
import com.ss.android.utils.app.TimeFormatter;

public class DefaultFeedItem extends ArticleItemViewHolder {
    public DefaultFeedItem(ViewGroup parent, ArticleListAdapter adapter, Context context, ConnectivityMonitor connectivityMonitor, ArticleListAdapter.CellActionListener actionListener
            , ActionSender actionSender, int adType, TimeFormatter timeFormatter, int fullBottomPadding, int completeLeftPadding, int largePadding, int horizontalSpacing) {
        super(parent, adapter, context, connectivityMonitor, actionListener, actionSender, adType, timeFormatter, fullBottomPadding, completeLeftPadding, largePadding, horizontalSpacing);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.feed_item;
    }

    @Override
    protected int getVideoLayoutResId() {
        // Both getters return the same layout, so this card looks the same whichever of the two
        // the base class asks for.
        return R.layout.feed_item;
    }
}
