/*
 * Shows an end-of-ad panel inflated from video_ad_complete_layout, with a title, a button and an
 * icon whose drawable depends on a style code. One listener passed to setOnCompleteClickListener
 * handles clicks on the title, the button, the icon area and the panel background alike.
 * setOnCompleteLayoutBgClickable then decides whether the background still takes clicks.
 */
package com.ss.android.application.article.video;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ss.android.application.app.icon.IconDrawables;
import com.ss.android.article.pagenewark.R;
import com.ss.android.iconfont.IconFontImageView;

public class VideoAdCompleteLayout extends FrameLayout {
    private static final String logTag = VideoAdCompleteLayout.class.getSimpleName();

    private TextView titleView;
    private TextView buttonView;
    private View rootView;
    private View iconLayout;
    private IconFontImageView iconView;

    public VideoAdCompleteLayout(Context context) {
        super(context);
        initViews();
    }

    public VideoAdCompleteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // Inflating with this view as root attaches the layout and returns this view, so rootView
        // is the layout itself and the lookups below search its new children.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.video_ad_complete_layout, this);
        titleView = rootView.findViewById(R.id.complete_layout_title);
        buttonView = rootView.findViewById(R.id.complete_layout_button);
        iconLayout = rootView.findViewById(R.id.complete_layout_icon_layout);
        iconView = rootView.findViewById(R.id.complete_layout_icon);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setButtonText(String buttonText) {
        buttonView.setText(buttonText);
    }

    public void setOnCompleteClickListener(OnClickListener onCompleteClickListener) {
        titleView.setOnClickListener(onCompleteClickListener);
        buttonView.setOnClickListener(onCompleteClickListener);
        iconLayout.setOnClickListener(onCompleteClickListener);
        // Setting a click listener also makes rootView clickable, so
        // setOnCompleteLayoutBgClickable(false) must be called afterwards to stop background
        // clicks.
        rootView.setOnClickListener(onCompleteClickListener);
    }

    public void setOnCompleteLayoutBgClickable(boolean clickable) {
        rootView.setClickable(clickable);
    }

    public void setIconStyle(int buttonStyle) {
        // Style 1 builds the download icon and any other value builds the view-number icon, each
        // with color c0 and fixed size arguments.
        if (buttonStyle == 1) {
            Drawable drawable = IconDrawables.buildAdDownloadIcon(getContext(),R.color.c0,17,18);
            iconView.setImageDrawable(drawable);
        } else {
            Drawable drawable = IconDrawables.buildViewNumberIcon(getContext(),R.color.c0,21,14);
            iconView.setImageDrawable(drawable);
        }
    }
}
