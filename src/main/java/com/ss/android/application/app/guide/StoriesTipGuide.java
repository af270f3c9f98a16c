/*
 * Shows a tip bubble anchored to the Stories bottom tab, with tip text and an animated GIF
 * preview. showTip() stores the text and URL, prepares the container and, only if the anchor is
 * valid, asks GuideManager to show the guide. show() then fills the text, falling back to a string
 * resource when it is empty, starts the GIF load and counts the show only if the base class shows
 * it. Tapping the bubble dismisses it with reason 1.
 */
package com.ss.android.application.app.guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ss.android.application.article.feed.view.FeedTab;
import com.ss.android.article.pagenewark.R;
import com.ss.android.iconfont.IconFontImageView;
import com.ss.android.iconfont.IconFontTextView;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.utils.kit.string.StringUtils;

/**
 * StoriesTipGuide
 *
 * Tip for the Stories bottom tab
 */
public class StoriesTipGuide extends ViewAnchoredGuide {

    private IconFontTextView tipText;
    private SSImageView previewGif;
    private IconFontImageView arrowDown;
    private String previewUrl;
    private String tipContent;

    public StoriesTipGuide(Context context, FeedTab anchor, ViewGroup parent) {
        super(context, anchor, parent);
    }

    @Override
    BaseGuide.GuidePosition getPosition() {
        return BaseGuide.GuidePosition.BottomTabTip;
    }

    @Override
    protected ViewGroup getContainer() {
        LinearLayout parent = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.stories_tab_tip, null);
        tipText = (IconFontTextView) parent.findViewById(R.id.text);
        previewGif = (SSImageView) parent.findViewById(R.id.stories_preview_gif);
        arrowDown = (IconFontImageView) parent.findViewById(R.id.arrow_down);
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(1);
            }
        });

        return parent;
    }

    public void showTip(String previewUrl, String tip) {
        this.previewUrl = previewUrl;
        this.tipContent = tip;
        ensureContainer();
        // With an invalid anchor no show is requested, but the URL and text are kept.
        if (isAnchorValid(anchor)) {
            GuideManager.getInstance().show(this);
        }
    }

    @Override
    protected boolean show() {
        if (!StringUtils.isEmpty(tipContent)) {
            tipText.setText(tipContent);
        } else {
            tipText.setText(R.string.stories_tip);
        }
        // The GIF is center-cropped into the preview view, shows a placeholder while it loads and
        // keeps the downloaded source data in Glide's disk cache.
        com.bumptech.glide.Glide.with(context)
                .asGif()
                .load(previewUrl)
                .apply(new com.bumptech.glide.request.RequestOptions()
                        .placeholder(R.drawable.default_simple_image_holder_listpage)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.DATA))
                .into(previewGif);
        boolean result = super.show();
        // The show is counted only when super.show() succeeds, and this method returns its result.
        if (result) {
            GuideScheduler.getInstance().incrementShowCount();
        }
        return result;
    }
}
