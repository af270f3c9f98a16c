/*
 * Overlay shown while seeking in a video: a direction icon, a time label and a seek bar that a
 * caller updates together through updateIndicator. Both white icon-font drawables are built once
 * at inflation and swapped, not rebuilt, on each update.
 */
package com.ss.android.application.article.video.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ss.android.article.pagenewark.R;
import com.ss.android.iconfont.IconDrawableBuilder;
import com.ss.android.iconfont.IconFontImageView;

public class VideTimeMoveIndicatorView extends RelativeLayout {
    private View container;
    private IconFontImageView directionImage;
    private TextView timeText;
    private SeekBar seekBar;

    private Drawable forwardIcon, rewindIcon;

    public VideTimeMoveIndicatorView(Context context) {
        // Delegates with null attributes so both constructors share one inflation path.
        this(context, null);
    }

    public VideTimeMoveIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        container = inflate(getContext(), R.layout.video_time_move_indicator_view, this);
        directionImage = (IconFontImageView) container.findViewById(R.id.video_direction_img);
        timeText = (TextView) container.findViewById(R.id.video_time_move_textview);
        seekBar = (SeekBar) container.findViewById(R.id.video_fullscreen_seekbar);

        forwardIcon = new IconDrawableBuilder(getContext())
                .setIconRes(com.ss.android.media.R.string.if_fast_forward)
                .setColor(0xffffffff)
                .build();
        rewindIcon = new IconDrawableBuilder(getContext())
                .setIconRes(com.ss.android.media.R.string.if_fast_rewind)
                .setColor(0xffffffff)
                .build();
    }

    /**
     * A null or empty time hides all three views; otherwise it shows them, picks the forward or
     * rewind icon, and sets the progress and the label. INVISIBLE keeps their layout space, so the
     * layout does not shift when the indicator reappears.
     */
    public void updateIndicator(boolean forward, int progress, String time) {
        if (TextUtils.isEmpty(time)) {
            directionImage.setVisibility(View.INVISIBLE);
            timeText.setVisibility(View.INVISIBLE);
            seekBar.setVisibility(View.INVISIBLE);
        } else {
            directionImage.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.VISIBLE);
            seekBar.setVisibility(View.VISIBLE);
            if (forward) {
                directionImage.setImageDrawable(forwardIcon);
            } else {
                directionImage.setImageDrawable(rewindIcon);
            }
            // SeekBar clamps the progress into 0..max, so an out-of-range value shows as empty or
            // full.
            seekBar.setProgress(progress);
            timeText.setText(time);
        }
    }
}
