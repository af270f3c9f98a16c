/*
 * Feed card holder for three thumbnails: the three-image row sits in a view stub that the
 * constructor inflates, and bindQa loads the first three thumbnails into it.
 */
package com.ss.android.wenda.feedcard;

import android.view.View;
import android.view.ViewStub;

import com.bytedance.common.utility.collection.CollectionUtils;
import com.ss.android.application.article.feed.ArticleListAdapter.CellActionListener;
import com.ss.android.application.article.view.feed.FeedThreeImageView;
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.article.pagenewark.R;
import com.ss.android.wenda.model.FeedBuzzQA;

public class MultiImageViewHolder extends BuzzQaViewHolder {
    private View multiImageLayout;
    private FeedThreeImageView imageView0;
    private FeedThreeImageView imageView1;
    private FeedThreeImageView imageView2;

    public MultiImageViewHolder(View itemView, CellActionListener feedCallback) {
        super(itemView, feedCallback);

        // A ViewStub can be inflated only once, so this happens in the constructor and the result
        // is kept for every later bind.
        multiImageLayout = ((ViewStub) itemView.findViewById(R.id.multi_image_layout_stub)).inflate();
        imageView0 = (FeedThreeImageView) multiImageLayout.findViewById(R.id.item_image_0);
        imageView1 = (FeedThreeImageView) multiImageLayout.findViewById(R.id.item_image_1);
        imageView2 = (FeedThreeImageView) multiImageLayout.findViewById(R.id.item_image_2);
    }

    @Override
    public void bindQa(FeedBuzzQA qa) {
        // Needs at least three thumbnails: with 2, none of the three views is loaded; with 5, only
        // the first three are used.
        if (!CollectionUtils.isEmpty(qa.thumb_image_list) && qa.thumb_image_list.size() >= 3) {
            ImageLoader.loadImage(context, qa.thumb_image_list.get(0), imageView0);
            ImageLoader.loadImage(context, qa.thumb_image_list.get(1), imageView1);
            ImageLoader.loadImage(context, qa.thumb_image_list.get(2), imageView2);
        }
    }
}
