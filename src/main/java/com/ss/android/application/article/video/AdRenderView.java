/*
 * Adds three overlay controls to the plain render view, built in code rather than from a layout: a
 * sound toggle at the bottom right, a preload hint at the bottom left and a centered
 * call-to-action button. All three start hidden, and the caller shows them through the setters.
 * Clicks on the sound toggle go to whichever seek-bar listener was set last. The title can be
 * locked hidden, and the call to action follows the bottom bar's visibility, but only while it has
 * text.
 */
package com.ss.android.application.article.video;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.article.pagenewark.R;
import com.ss.android.uilib.util.ViewUtils;

/**
 * Render view of in-house ad videos: the plain video view plus a sound toggle, a hint that the
 * video was preloaded on Wi-Fi, and the call-to-action button shown when the video ends.
 */
public class AdRenderView extends SimpleRenderView {
    /**
     * Carries the id sound_enable, so the shared click listener can tell this view apart from the
     * base view's buttons.
     */
    private final ImageView soundButton;
    private final TextView preloadText;
    private final TextView completeButton;
    /**
     * The base class receives the same listener; a copy is kept here because the sound toggle is
     * not a base-class view and forwards its clicks itself.
     */
    private VideoPlayerController.SeekBarListener clickListener;
    /**
     * Mirrors what setSoundVisible last applied, so updateControlsVisibility can flip it without
     * reading the view's visibility.
     */
    private boolean soundVisible;
    /**
     * While set, setTitleVisible cannot show the title, whoever asks for it.
     */
    private boolean titleHidden;

    public AdRenderView(Context context) {
        super(context);
        // The 8dp padding in pixels, shared by the toggle, the hint and the vertical padding of
        // the call to action.
        int padding = dp(8);

        soundButton = new ImageView(context);
        soundButton.setId(R.id.sound_enable);
        soundButton.setPadding(padding, padding, padding, padding);
        soundButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click before any listener has been set is dropped.
                if (clickListener != null) {
                    clickListener.onViewClick(v);
                }
            }
        });
        // A 40dp square pinned to the bottom-right corner; with the 8dp padding on every side, the
        // icon has 24dp.
        LayoutParams soundParams = new LayoutParams(dp(40), dp(40));
        soundParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        soundParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(soundButton, soundParams);

        preloadText = new TextView(context);
        preloadText.setText(R.string.splash_ad_wifi_loaded_default);
        preloadText.setTextColor(Color.WHITE);
        preloadText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        preloadText.setPadding(padding, padding, padding, padding);
        LayoutParams preloadParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        preloadParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        preloadParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(preloadText, preloadParams);

        completeButton = new TextView(context);
        completeButton.setTextColor(Color.WHITE);
        completeButton.setGravity(Gravity.CENTER);
        completeButton.setPadding(dp(16), padding, dp(16), padding);
        // Translucent black: alpha 0x99 out of 0xFF, about 60% opaque, so the video stays visible
        // behind the button.
        completeButton.setBackgroundColor(0x99000000);
        LayoutParams completeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        completeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(completeButton, completeParams);

        // Gives the toggle its unmuted icon before any state arrives; soundVisible stays false,
        // matching the GONE set just below.
        setSoundEnabled(true);
        ViewUtils.setVisibility(soundButton, View.GONE);
        ViewUtils.setVisibility(preloadText, View.GONE);
        ViewUtils.setVisibility(completeButton, View.GONE);
    }

    private int dp(int value) {
        // Rounds toward zero after scaling by density; at density 2.0, dp(40) gives 80 px and
        // dp(8) gives 16 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    public void setSeekBarListener(VideoPlayerController.SeekBarListener listener) {
        super.setSeekBarListener(listener);
        // Stored as well, so the sound toggle's clicks reach the same listener as the base view's
        // buttons.
        clickListener = listener;
    }

    public void setSoundEnabled(boolean enabled) {
        // Only swaps the icon; the audio itself is not muted here.
        soundButton.setImageResource(enabled ? android.R.drawable.ic_lock_silent_mode_off
                : android.R.drawable.ic_lock_silent_mode);
    }

    public void setSoundVisible(boolean visible) {
        soundVisible = visible;
        ViewUtils.setVisibility(soundButton, visible ? View.VISIBLE : View.GONE);
    }

    public void showWifiPreloadText(boolean show) {
        ViewUtils.setVisibility(preloadText, show ? View.VISIBLE : View.GONE);
    }

    /**
     * A tap on the video shows the sound toggle when it was hidden, and hides it otherwise.
     */
    public void updateControlsVisibility() {
        // Each call flips the toggle, so two taps in a row bring back the starting state.
        setSoundVisible(!soundVisible);
    }

    /**
     * 0 for an app ad (install), 1 for a web ad (open).
     */
    public void setCompleteIconStyle(int style) {
        // Any style other than 0 gets the open icon, not only 1.
        int icon = style == 0 ? android.R.drawable.stat_sys_download : android.R.drawable.ic_menu_view;
        // The icon sits to the left of the text, at its own size.
        completeButton.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
    }

    public void setCompleteButtonText(String text) {
        completeButton.setText(text);
    }

    public void setCompleteLayoutBgClickable(boolean clickable) {
        completeButton.setClickable(clickable);
    }

    public void setTitleHidden(boolean hidden) {
        // Clearing the flag does not bring the title back; that takes a later
        // setTitleVisible(true).
        titleHidden = hidden;
        if (hidden) {
            setTitleVisible(false);
        }
    }

    @Override
    public void setTitleVisible(boolean visible) {
        // A true request still hides the title while titleHidden is set.
        super.setTitleVisible(visible && !titleHidden);
    }

    /**
     * The video ended: the call to action shows over it.
     */
    @Override
    public void setBottomBarVisible(boolean visible) {
        super.setBottomBarVisible(visible);
        if (completeButton == null) {
            return; // called from the base constructor
        }
        // An empty label keeps the button gone even while the bar shows, so setCompleteButtonText
        // must run before the bar appears.
        ViewUtils.setVisibility(completeButton, visible && completeButton.getText().length() > 0 ? View.VISIBLE : View.GONE);
    }
}
