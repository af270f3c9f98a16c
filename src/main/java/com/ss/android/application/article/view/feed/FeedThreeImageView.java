package com.ss.android.application.article.view.feed;

import android.content.Context;
import android.util.AttributeSet;

import com.ss.android.uilib.base.SSImageView;

/**
 * One of the three images of a three-image feed row (item_image_0..2 of feed_image_layout).
 */
public class FeedThreeImageView extends SSImageView {

    public FeedThreeImageView(Context context) {
        super(context);
    }

    public FeedThreeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedThreeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
