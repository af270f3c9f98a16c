/*
 * Treats a caller-supplied TextView as a guide bubble. Setting its text asks GuideManager to show
 * it, dismiss asks GuideManager to hide it, and show and hide switch the view between VISIBLE and
 * GONE. getRect predicts where the bubble will sit, at the right screen edge below a fixed top
 * margin, so GuideManager can test it for overlap before it appears.
 */
package com.ss.android.application.app.guide;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import com.ss.android.article.pagenewark.R;
import com.ss.android.uilib.util.ViewUtils;

public class TextBubbleGuide extends BaseGuide {
    private TextView bubble;

    public TextBubbleGuide(Context context, TextView bubbleView) {
        super(context);
        bubble = bubbleView;
    }

    /**
     * Every call goes through GuideManager, so new text on a shown bubble shows it again, because
     * an equal guide already shown counts as showable.
     */
    public void setText(String text) {
        if (bubble != null) {
            bubble.setText(text);
            GuideManager.getInstance().show(this);
        }
    }

    public void dismiss() {
        GuideManager.getInstance().hide(this);
    }

    public boolean isShowing() {
        return bubble != null && bubble.getVisibility() == View.VISIBLE;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        if (bubble != null) {
            bubble.setOnClickListener(listener);
        }
    }

    @Override
    Rect getRect() {
        Rect bubleRect = null;
        if (bubble != null) {
            // Measuring with a zero spec, which is UNSPECIFIED, gives the text's natural size even
            // before layout. For example, a 1080 px screen, a 300 by 80 bubble and a 40 px margin
            // give (780, 40, 1080, 120).
            bubble.measure(0, 0);
            bubleRect = new Rect();
            bubleRect.top = appContext.getResources().getDimensionPixelSize(R.dimen.feed_ugc_top_bubble_margin_top);
            bubleRect.left = ViewUtils.getScreenWidth(appContext) - bubble.getMeasuredWidth();
            bubleRect.right = ViewUtils.getScreenWidth(appContext);
            bubleRect.bottom = bubleRect.top + bubble.getMeasuredHeight();
            // An empty size yields null, which makes canShow skip the overlap test for this
            // bubble.
            if (bubleRect.width() <= 0 || bubleRect.height() <= 0) {
                bubleRect = null;
            }
        }
        return bubleRect;
    }

    @Override
    boolean show() {
        if (bubble != null) {
            ViewUtils.setVisibility(bubble, View.VISIBLE);
            return true;
        }
        return false;
    }

    @Override
    void hide() {
        // GONE rather than INVISIBLE, so isShowing turns false and the bubble frees its layout
        // space.
        ViewUtils.setVisibility(bubble, View.GONE);
    }
}
