/*
 * Feed card holder that shows the question's first thumbnail in one large image view, on top of
 * the shared fields the base class fills.
 */
package com.ss.android.wenda.feedcard;

import android.view.View;

import com.bytedance.common.utility.collection.CollectionUtils;
import com.ss.android.article.pagenewark.R;
import com.ss.android.application.article.feed.ArticleListAdapter.CellActionListener;
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.wenda.model.FeedBuzzQA;

public class LargeImageViewHolder extends BuzzQaViewHolder {
    private SSImageView largeImage;

    public LargeImageViewHolder(View itemView, CellActionListener feedCallback) {
        super(itemView, feedCallback);

        largeImage = (SSImageView) itemView.findViewById(R.id.large_image);
    }

    @Override
    public void bindQa(FeedBuzzQA qa) {
        // With no thumbnails nothing is loaded, so the view keeps whatever it showed for an
        // earlier cell; thumbnails after the first are ignored.
        if (!CollectionUtils.isEmpty(qa.thumb_image_list)) {
            ImageLoader.loadImage(context, qa.thumb_image_list.get(0), largeImage);
        }
    }
}
