/*
 * Builds RecyclerView holders for question-and-answer feed types 20 to 23. Each type inflates one
 * layout and wraps the resulting BuzzQaViewHolder cell in a WendaViewHolder that shares the cell's
 * item view. Any other type returns null, so callers must check the result. ImpressionViewHolder
 * only pairs a view with an Impression and is not built by create.
 */
package com.ss.android.application.article.feed.item;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.article.pagenewark.R;
import com.ss.android.application.article.feed.ArticleListAdapter.CellActionListener;
import com.ss.android.framework.impression.Impression;
import com.ss.android.wenda.feedcard.BuzzQaViewHolder;
import com.ss.android.wenda.feedcard.LargeImageViewHolder;
import com.ss.android.wenda.feedcard.MultiImageViewHolder;
import com.ss.android.wenda.feedcard.NoImageViewHolder;
import com.ss.android.wenda.feedcard.RightImageViewHolder;

public class WendaViewHolderFactory {
    public static WendaViewHolder create(ViewGroup parent, Context context,
                                         int viewType, CellActionListener listener,
                                         int imageWidth,
                                         int imageHeight) {
        BuzzQaViewHolder viewHolder = null;
        WendaViewHolder holder = null;

        // Each layout is inflated with attachToRoot false, which RecyclerView requires; the parent
        // is used only to build layout params.
        LayoutInflater inflater = LayoutInflater.from(context);
        // Only type 23, the right-image cell, receives the image width and height; the other three
        // ignore them.
        if (viewType == 21) {
            viewHolder = new LargeImageViewHolder(
                    inflater.inflate(R.layout.feed_item_wd_large_image, parent, false),
                    listener);
        } else if (viewType == 22) {
            viewHolder = new MultiImageViewHolder(
                    inflater.inflate(R.layout.feed_item_wd_multi_image, parent, false),
                    listener);
        } else if (viewType == 20) {
            viewHolder = new NoImageViewHolder(
                    inflater.inflate(R.layout.feed_item_wd_no_image, parent, false),
                    listener);
        } else if (viewType == 23) {
            viewHolder = new RightImageViewHolder(
                    inflater.inflate(R.layout.feed_item_wd_right_image, parent, false),
                    imageWidth, imageHeight, listener);
        }
        // viewHolder stays null for any type outside 20 to 23, and then holder is returned as
        // null.
        if (viewHolder != null) {
            holder = new WendaViewHolder(viewHolder.getItemView(), viewHolder);
        }
        return holder;
    }

    /**
     * Lets the adapter reach the cell from the RecyclerView holder through getCell.
     */
    public static class WendaViewHolder extends RecyclerView.ViewHolder {
        private BuzzQaViewHolder cell;

        public WendaViewHolder(View itemView, BuzzQaViewHolder cell) {
            super(itemView);
            this.cell = cell;
        }

        public BuzzQaViewHolder getCell() {
            return cell;
        }
    }

    /**
     * Carries an Impression alongside its item view for callers that construct it directly.
     */
    public static class ImpressionViewHolder extends RecyclerView.ViewHolder {
        private Impression impression;

        public ImpressionViewHolder(View itemView, Impression impression) {
            super(itemView);
            this.impression = impression;
        }

        public Impression getImpression() {
            return impression;
        }
    }
}
