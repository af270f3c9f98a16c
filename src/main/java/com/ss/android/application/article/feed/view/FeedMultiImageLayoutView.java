/*
 * Lays out three images side by side and hands the image views to callers for loading. Each image
 * is sized to a third of the screen width at a fixed aspect ratio.
 */
package com.ss.android.application.article.feed.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ss.android.article.pagenewark.R;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;

public class FeedMultiImageLayoutView extends LinearLayout {
    private SSImageView[] imageViews;

    private View imageContainer;

    public FeedMultiImageLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The array must exist before initViews fills its three slots.
        imageViews = new SSImageView[3];
        initViews();
    }

    public FeedMultiImageLayoutView(Context context) {
        this(context, null);
    }

    public FeedMultiImageLayoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initViews() {
        setOrientation(HORIZONTAL);
        imageContainer = inflate(getContext(), R.layout.feed_image_layout, this);
        imageViews[0] = (SSImageView) imageContainer.findViewById(R.id.item_image_0);
        imageViews[1] = (SSImageView) imageContainer.findViewById(R.id.item_image_1);
        imageViews[2] = (SSImageView) imageContainer.findViewById(R.id.item_image_2);

        // Integer arithmetic floors both sizes. On a 1080 px screen at density 3, 2 dp is 6 px,
        // which gives a width of (1080 - 6) / 3 = 358 and a height of 358 * 192 / 268 = 256.
        int imageWidth = (ViewUtils.getScreenWidth(getContext())
                - (int) ViewUtils.dp2px(getContext(), 2f)) / 3;
        int imageHeight = imageWidth * 192 / 268;
        for (SSImageView image : imageViews) {
            ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
            layoutParams.width = imageWidth;
            layoutParams.height = imageHeight;
            image.setLayoutParams(layoutParams);
        }
    }

    /**
     * Returns the internal array itself, so changes made by callers affect this view.
     */
    public SSImageView[] getImageViews() {
        return imageViews;
    }
}
