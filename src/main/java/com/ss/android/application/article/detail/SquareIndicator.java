/*
 * Page-position indicator that draws a row of fixed-size rectangles, one per page, highlighting
 * the current one. init reads colors and item sizes from resources and builds paints before
 * calling the base init. updateMinimumSize and drawIndicators then place items by the same
 * width-plus-interval step, using dotCount and currentIndex from DotIndicator.
 */
package com.ss.android.application.article.detail;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.ss.android.application.app.core.AppCore;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.setting.AppSettings;
import com.ss.android.uilib.base.DotIndicator;

public class SquareIndicator extends DotIndicator {
    protected Paint normalPaint;
    protected Paint selectedPaint;
    protected int selectedColorNight;
    protected int normalColorNight;

    private AppCore settingsManager;
    private int itemWidth;
    private int itemHeight;
    private int itemInterval;

    public SquareIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        settingsManager = AppCore.getInstance();
        Resources res = context.getResources();
        selectedColor = res.getColor(R.color.detail_more_page_position_selected);
        normalColor = res.getColor(R.color.detail_more_page_position_normal);
        selectedColorNight = res.getColor(R
                .color.detail_more_page_position_selected_night);
        normalColorNight = res.getColor(R
                .color.detail_more_page_position_normal_night);
        itemWidth = res.getDimensionPixelSize(R.dimen.detail_more_page_position_width);
        itemHeight = res.getDimensionPixelSize(R.dimen.detail_more_page_position_height);
        itemInterval = res.getDimensionPixelSize(R.dimen.detail_more_page_position_interval);
        normalPaint = new Paint();
        normalPaint.setAntiAlias(true);
        normalPaint.setColor(normalColor);

        selectedPaint = new Paint();
        selectedPaint.setAntiAlias(true);
        selectedPaint.setColor(selectedColor);

        // The base init runs last, after the colors, sizes and paints above are set.
        super.init();
    }

    @Override
    protected void updateMinimumSize() {
        // The width covers every item plus the gaps between them, with no gap after the last: 4
        // items 10 px wide and 4 px apart give (4-1)*(10+4)+10 = 52 px.
        setMinimumHeight(itemHeight);
        setMinimumWidth((dotCount - 1) * (itemWidth + itemInterval) + itemWidth);
    }


    @Override
    protected void drawIndicators(Canvas canvas) {
        // One page or none draws nothing.
        if (dotCount <= 1) {
            return;
        }

        for (int index = 0; index < dotCount; index++) {
            // Each item starts one width-plus-interval step right of the one before; with the
            // sizes above, index 2 starts at x = 28. Every item spans y from 0 to itemHeight.
            int left = (itemWidth + itemInterval) * index;
            // The current page uses the inherited selectedDotPaint and the others use
            // normalDotPaint.
            if (index == currentIndex) {
                AppSettings.getInstance();
                canvas.drawRect(new RectF(left, 0, left + itemWidth, 0 + itemHeight), selectedDotPaint);
            } else {
                AppSettings.getInstance();
                canvas.drawRect(new RectF(left, 0, left + itemWidth, 0 + itemHeight), normalDotPaint);
            }
        }
    }
}
