/*
 * Builds a tip made of a text bubble and an arrow image and places them above the bottom tab bar
 * inside a parent ViewGroup. show() styles and measures the views, then derives horizontal
 * positions from the anchor tab's on-screen bounds. bringToFront adds both views to the parent and
 * marks the tip as showing, and hide removes them. attachTo must be called and show must succeed
 * before bringToFront adds anything.
 */
package com.ss.android.application.app.guide;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.article.pagenewark.R;
import com.ss.android.application.article.feed.view.FeedTab;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;

public class TabTipBubble {
    public static final String TAG = TabTipBubble.class.getSimpleName();

    private ViewGroup parent;
    private TextView textView;
    private ImageView arrowView;
    private Rect bounds;
    private float anchorX;
    /**
     * Set true only when show finishes laying out both views; bringToFront does nothing while it
     * is false.
     */
    private boolean positioned = false;

    private boolean showing = false;

    private Context context;

    public TabTipBubble(Context context) {
        this.context = context;
        arrowView = new SSImageView(context);
        textView = new TextView(context);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void attachTo(ViewGroup parent) {
        this.parent = parent;
        arrowView.setImageResource(R.drawable.video_tips_bubble_arrow);
    }

    /**
     * Uses anchorX for the left edge and places the rect's bottom at the anchor tab's top. If show
     * never ran, it places the bottom at the parent's visible bottom instead. If the anchor view
     * was null, bounds stays empty, so top becomes minus the text height.
     */
    public Rect computeRect() {
        Rect result = new Rect();
        if (parent != null) {
            parent.getGlobalVisibleRect(result);
        }
        int width = textView.getMeasuredWidth();
        int height = textView.getMeasuredHeight();
        int left = (int) (anchorX);
        int top;
        if (bounds != null) {
            top = bounds.top - height;
        } else {
            top = result.bottom - height;
        }
        return new Rect(left, top, left + width, top + height);
    }

    public boolean show(FeedTab anchorTab, String text) {
        if (anchorTab == null) {
            return false;
        }
        positioned = false;

        textView .setText(text);
        textView.setBackgroundResource(R.drawable.video_tips_bubble);
        textView.setTextColor(ContextCompat.getColor(context, R.color.c1));
        textView.setTextSize(14);
        ViewUtils.setTextAppearanceCompat(context,textView,com.ss.android.media.R.style.FontRobotoMedium);
        textView.setGravity(Gravity.CENTER);
        // A spec of 0 means UNSPECIFIED, so both views measure at their natural size. The anchor
        // and margin math below reads these sizes before the views are attached.
        textView.measure(0, 0);
        arrowView.measure(0, 0);

        bounds = new Rect();
        View anchorView = anchorTab.getItemView();
        if (anchorView == null) {
            return positioned;
        }
        anchorView.getGlobalVisibleRect(bounds);
        // Centres the text on the tab, clamped to at least 5. For example, a tab at left 300 and
        // width 180 with a text width of 200 gives 300 + 90 − 100 = 290.
        anchorX = Math.max(5, bounds.left + anchorTab.getItemView().getWidth() / 2 - textView.getMeasuredWidth() / 2);

        float arrowAnchorX = Math.max(0, bounds.left + anchorTab.getItemView().getWidth() / 2
                - arrowView.getMeasuredWidth() / 2);

        // Zero width means the tab has not been laid out yet. positioned then stays false and the
        // caller does not show the tip.
        if (anchorTab.getItemView().getWidth() != 0) {
            {
                FrameLayout.LayoutParams selfLP = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                selfLP.gravity = Gravity.BOTTOM;
                // Bottom gravity plus the tab-bar height and 9 dp keeps the arrow just above the
                // bar.
                selfLP.bottomMargin = ((int) ViewUtils.dp2px(context, 9))
                        + (int) context.getResources().getDimension(R.dimen.bottom_tab_height);
                arrowView.setLayoutParams(selfLP);
            }
            arrowView.setId(ViewUtils.generateViewId());
            arrowView.setX(arrowAnchorX);

            {
                FrameLayout.LayoutParams selfLP = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                selfLP.gravity = Gravity.BOTTOM;
                int margin = (int) ViewUtils.dp2px(context, 14);
                // The text sits on the arrow's top edge and overlaps it by 14 dp. For example, at
                // density 2 with a 56 dp bar and a 20 px arrow, this gives 18 + 112 + 20 − 28 =
                // 122 px.
                selfLP.bottomMargin = ((int) ViewUtils.dp2px(context, 9))
                        + (int) context.getResources().getDimension(R.dimen.bottom_tab_height)
                        + arrowView.getMeasuredHeight() - margin;
                textView.setLayoutParams(selfLP);
            }
            textView.setX(anchorX);

            positioned = true;
        }

        return positioned;
    }

    public void bringToFront() {
        if (parent != null && positioned) {
            // Removing then re-adding puts each view last in child order so it draws above its
            // siblings. The arrow is added after the text, so it draws over it.
            parent.removeView(textView);
            parent.addView(textView);

            parent.removeView(arrowView);
            parent.addView(arrowView);
            showing = true;
        }
    }

    public void hide() {
        // Any failure is swallowed, including a parent that was never attached; in that case
        // showing keeps its previous value.
        try {
            parent.removeView(textView);
            parent.removeView(arrowView);
            showing = false;
        } catch (Throwable ignored) {
        }
    }

    public void hideDelayed() {
        if (parent != null) {
            // The 1 ms post runs the removal in a later message-loop pass instead of inside the
            // animation callback.
            parent.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hide();
                }
            }, 1);
        }
    }

    public void startAnimation(Animation animation) {
        // The same Animation instance drives both views so they move together.
        textView.startAnimation(animation);
        arrowView.startAnimation(animation);
    }

    public boolean isShowing() {
        return showing;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        if (textView != null) {
            textView.setOnClickListener(onClickListener);
        }
    }
}
