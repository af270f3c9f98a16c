/*
 * Full-size overlay that inflates a layout with an action button, a tip that can bounce and an
 * optional checkbox. setInstantViewStyle picks the button look, and for styles 2 and 4 it starts
 * the tip bounce two seconds later. Button text, tip text and checkbox visibility come from
 * AppCore and AppSettings values. Callers attach the click handler with
 * setOnSmartViewClickListener and read the checkbox through isSelected and isCheckboxUnchecked.
 * Detaching stops the animation and any pending start.
 */
package com.ss.android.application.article.detail.newdetail;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.icon.IconDrawables;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.setting.AppSettings;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.string.StringUtils;

public class InstantViewOverlay extends FrameLayout {
    private static final String LOG_TAG = InstantViewOverlay.class.getSimpleName();
    /**
     * An ARGB string: white with alpha 0xE6 of 0xFF, so mostly opaque; used as the style 4
     * background.
     */
    private static int overlayColor = Color.parseColor("#E6FFFFFF");
    private View root;
    private TextView tipText;
    private TextView actionText;
    private View tipContainer;
    private View contentContainer;
    private ObjectAnimator tipAnimator;
    private CheckBox checkBox;
    /**
     * Runs two seconds after scheduleHide and starts the tip bounce animation.
     */
    private Runnable hideTipTask = new Runnable() {
        @Override
        public void run() {
            startTipAnimation();
        }
    };

    public InstantViewOverlay(Context context) {
        super(context);
        initViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * The animator repeats forever, so it is cancelled here together with the pending start;
     * otherwise they would keep running on a detached view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (tipAnimator != null) {
            tipAnimator.cancel();
        }
        removeCallbacks(hideTipTask);
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // attachToRoot is true, so the layout becomes this view's child and the lookups below
        // search it.
        View v = inflater.inflate(R.layout.instant_view_overlay, this, true);
        root = v.findViewById(R.id.root);
        actionText = (TextView) v.findViewById(R.id.text);
        tipText = (TextView) v.findViewById(R.id.tip_text);
        tipContainer = v.findViewById(R.id.tip_container);
        contentContainer = v.findViewById(R.id.content_container);
        checkBox = (CheckBox) v.findViewById(R.id.checkbox);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Clickable so touches stop at the overlay instead of reaching views beneath it. Styles 1, 2
     * and 4 restyle the button, and any other value keeps the layout defaults. Style 4 also adds
     * the translucent background, 16sp text, 20dp horizontal padding and a 5dp tip bottom margin.
     */
    public void setInstantViewStyle(int style) {
        setClickable(true);
        root.setBackgroundResource(R.color.ssxinmian4);
        if (style == 1) {
            ViewUtils.setBackgroundResourceKeepPadding(actionText, R.drawable.view_instant_btn);
            actionText.setCompoundDrawablesWithIntrinsicBounds(
                    IconDrawables.buildStyledIcon(getContext(), R.style.FontIconText_PageInstant), null, null, null);
            actionText.setTextColor(ContextCompat.getColor(getContext(), R.color.ssxinzi7));
        } else if (style == 2) {
            ViewUtils.setBackgroundResourceKeepPadding(actionText, R.drawable.viewbutton_yellow);
            actionText.setCompoundDrawablesWithIntrinsicBounds(
                    IconDrawables.buildStyledIcon(getContext(), R.style.FontIcon_Lighting), null, null, null);
            actionText.setTextColor(ContextCompat.getColor(getContext(), R.color.common_s6));
            actionText.setTypeface(null, Typeface.BOLD);
            scheduleHide();
        } else if (style == 4) {
            root.setBackgroundColor(overlayColor);
            ViewUtils.setBackgroundResourceKeepPadding(actionText, R.drawable.smart_view_btn_large_bg);
            actionText.setCompoundDrawablesWithIntrinsicBounds(
                    IconDrawables.buildStyledIcon(getContext(), R.style.FontIcon_Lighting), null, null, null);
            actionText.setTextColor(ContextCompat.getColor(getContext(), R.color.common_s6));
            actionText.setTextSize(16);
            int padding = (int) ViewUtils.dp2px(getContext(), 20);
            actionText.setPadding(padding, 0, padding, 0);

            // Assumes the tip container's parent gives it MarginLayoutParams; any other type would
            // throw ClassCastException.
            MarginLayoutParams layoutParams = (MarginLayoutParams) tipContainer.getLayoutParams();
            layoutParams.bottomMargin = (int) ViewUtils.dp2px(getContext(), 5);
            tipContainer.setLayoutParams(layoutParams);
            scheduleHide();
        }
        AppCore core = AppCore.getInstance();
        AppSettings settings = AppSettings.getInstance();

        // The checkbox appears only when the feature is enabled and the click count has reached
        // the threshold; for example, a threshold of 3 with 3 clicks shows it. Otherwise its
        // layout visibility is left as is.
        if (core.isInstantViewCheckBoxEnabled()
                && settings.getClickInstantViewTimes() >= core.getInstantViewCheckBoxShowThreshold()) {
            // show checkbox
            checkBox.setVisibility(VISIBLE);
            // Pre-checked only while the limit exceeds the count stored in settings; a limit of 2
            // with a count of 2 leaves it unchecked.
            if (core.isInstantViewCheckBoxDefaultChecked()
                    && core.getInstantViewCheckBoxDefaultCheckedLimit() > settings.getInstantViewCheckBoxDefaultCheckedTimes()) {
                checkBox.setChecked(true);
            }

            String checkboxText = core.getInstantViewCheckBoxText();
            if (!com.ss.android.utils.kit.string.StringUtils.isEmpty(checkboxText)) {
                checkBox.setText(checkboxText);
            }
        }

        // Configured texts replace the layout defaults only when non-empty.
        String flashTitle = AppCore.getInstance().getInstantViewButtonText();
        String flashTip = AppCore.getInstance().getInstantViewTipText();

        if (!StringUtils.isEmpty(flashTitle)) {
            actionText.setText(flashTitle);
        }
        if (!StringUtils.isEmpty(flashTip)) {
            tipText.setText(flashTip);
        }
    }

    /**
     * Cancels any running animation and pending start first, so repeated calls leave exactly one
     * start pending two seconds out.
     */
    private void scheduleHide() {
        if (tipAnimator != null) {
            tipAnimator.cancel();
        }
        removeCallbacks(hideTipTask);
        postDelayed(hideTipTask, 2000);
    }

    private void startTipAnimation() {
        float targetHeight = ViewUtils.dp2px(getContext(), 12);
        if (tipAnimator != null) tipAnimator.cancel();

        // Moves the tip from 0 to 12dp down and back, 350 ms per leg, with REVERSE repeating
        // forever until cancelled.
        tipAnimator = ObjectAnimator.ofFloat(tipContainer, "translationY",
                new float[]{0, targetHeight});
        tipAnimator.setRepeatCount(ValueAnimator.INFINITE);
        tipAnimator.setRepeatMode(ValueAnimator.REVERSE);
        tipAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        tipAnimator.setDuration(350);
        tipAnimator.start();
    }

    /**
     * The listener must be non-null, or the click throws.
     */
    public void setOnSmartViewClickListener(final OnClickListener listener) {
        actionText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
    }

    /**
     * True only when the checkbox is visible and checked. isCheckboxUnchecked is the
     * visible-and-unchecked counterpart, so a hidden box reads as neither.
     */
    @Override
    public boolean isSelected() {
        return checkBox != null && checkBox.isChecked() && checkBox.getVisibility() == View.VISIBLE;
    }

    public boolean isCheckboxUnchecked() {
        return checkBox != null && !checkBox.isChecked() && checkBox.getVisibility() == View.VISIBLE;

    }
}
