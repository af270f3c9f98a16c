/*
 * Builds a fixed-style text label for ads: the constructor applies white text on a fixed
 * background colour, 12sp text, the ad_prediction string and padding of 12dp horizontally and 8dp
 * vertically, converted to device pixels.
 */
package com.ss.android.application.article.video;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

import com.ss.android.ad.R;
import com.ss.android.uilib.base.SSTextView;
import com.ss.android.uilib.util.ViewUtils;

public class AdPredictionTextView extends SSTextView {

    public AdPredictionTextView(final Context context) {
        super(context);
        setupAppearance();
    }

    private void setupAppearance() {
        this.setTextColor(Color.parseColor("#FFFFFF"));
        this.setBackgroundColor(Color.parseColor("#7F000000"));
        this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        this.setText(this.getResources().getString(R.string.ad_prediction));
        // dp2px returns a float, and the cast truncates it; for example, 12dp at density 1.5 gives
        // 18 px.
        final int horizontalPadding = (int) ViewUtils.dp2px(this.getContext(), 12);
        final int verticalPadding = (int) ViewUtils.dp2px(this.getContext(), 8);
        this.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
    }
}
