/*
 * Adds a fixed left gap to each item in a list.
 */
package com.ss.android.application.article.feed.cards.list;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ss.android.article.pagenewark.ArticleApplication;
import com.ss.android.uilib.util.ViewUtils;

public class TopicSpacingDecoration extends RecyclerView.ItemDecoration {
    /**
     * 8 dp converted to pixels once, using the application context.
     */
    private int spacing = (int) ViewUtils.dp2px(ArticleApplication.getInstance(), 8.0f);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Left inset only; set replaces any offsets the superclass wrote.
        outRect.set(spacing, 0, 0, 0);
    }
}
