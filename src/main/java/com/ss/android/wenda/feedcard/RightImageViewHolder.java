/*
 * Feed card holder with a thumbnail beside the title, whose info row moves depending on how many
 * lines the title takes. bindQa sizes the image, caps the title at four lines and registers a
 * one-shot pre-draw listener. At the next draw the listener reads the title's real line count and
 * rewrites the info layout's RelativeLayout rules to place it beside or below the image. With an
 * empty thumbnail list none of this runs.
 */
package com.ss.android.wenda.feedcard;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.ss.android.application.article.feed.ArticleListAdapter.CellActionListener;
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.article.pagenewark.R;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.wenda.model.FeedBuzzQA;

public class RightImageViewHolder extends BuzzQaViewHolder {
    private SSImageView rightImage;

    /**
     * Target image size in pixels, fixed per holder and written to the image's layout params on
     * each bind that has a thumbnail.
     */
    private final int imageWidth;
    private final int imageHeight;

    private View infoLayout;

    public RightImageViewHolder(View itemView, int imageWidth, int imageHeight, CellActionListener feedCallback) {
        super(itemView, feedCallback);

        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;

        rightImage = (SSImageView) itemView.findViewById(R.id.right_pic);
        infoLayout = itemView.findViewById(R.id.info_layout);
    }

    @Override
    public void bindQa(FeedBuzzQA qa) {
        if (!CollectionUtils.isEmpty(qa.thumb_image_list)) {
            // Removing before adding keeps a single registration when the holder is rebound before
            // the earlier listener has fired.
            titleText.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            titleText.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            titleText.setMaxLines(4);

            ViewGroup.LayoutParams layoutParams = rightImage.getLayoutParams();
            // Params are written back only when the size differs, so an unchanged rebind does not
            // request a new layout.
            if (layoutParams.width != imageWidth || layoutParams.height != imageHeight) {
                layoutParams.width = imageWidth;
                layoutParams.height = imageHeight;
                rightImage.setLayoutParams(layoutParams);
            }

            ImageLoader.loadImage(context, qa.thumb_image_list.get(0), rightImage);
        }
    }

    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            // Removes itself so the rule change runs once per bind rather than on every frame.
            titleText.getViewTreeObserver().removeOnPreDrawListener(this);

            // The line count is known only after layout, which is why this waits for pre-draw;
            // with the four-line cap, for example 2 lines go beside the image and 4 go below it.
            int lines = titleText.getLayout().getLineCount();
            if (lines < 4) {
                layoutInfoBesideImage();
            } else {
                layoutInfoBelowImage();
            }

            // Returning true lets the current frame draw.
            return true;
        }
    };

    /**
     * Places the info row left of the image, under the title and against the parent's bottom, and
     * gives the image a 10 dp bottom margin.
     */
    private void layoutInfoBesideImage() {
        RelativeLayout.LayoutParams infoLayoutParams = (RelativeLayout.LayoutParams) infoLayout.getLayoutParams();
        infoLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.right_pic);
        infoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        infoLayoutParams.addRule(RelativeLayout.BELOW, com.facebook.ads.R.id.title);
        infoLayout.setLayoutParams(infoLayoutParams);

        ViewGroup.MarginLayoutParams imageLayoutParams = (ViewGroup.MarginLayoutParams) rightImage.getLayoutParams();
        imageLayoutParams.bottomMargin = (int) UIUtils.dp2px(context, 10);
        rightImage.setLayoutParams(imageLayoutParams);
    }

    private void layoutInfoBelowImage() {
        RelativeLayout.LayoutParams infoLayoutParams = (RelativeLayout.LayoutParams) infoLayout.getLayoutParams();
        // Anchors under whichever of image and title is taller in pixels; the following zero
        // anchors remove the rules the beside layout added.
        infoLayoutParams.addRule(RelativeLayout.BELOW, rightImage.getHeight() > titleText.getHeight() ? R.id.right_pic : com.facebook.ads.R.id.title);
        infoLayoutParams.addRule(RelativeLayout.LEFT_OF, 0);
        infoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        infoLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
        infoLayout.setLayoutParams(infoLayoutParams);

        ViewGroup.MarginLayoutParams imageLayoutParams = (ViewGroup.MarginLayoutParams) rightImage.getLayoutParams();
        imageLayoutParams.bottomMargin = 0;
        rightImage.setLayoutParams(imageLayoutParams);
    }
}
