/*
 * Builds its children in code, top to bottom: the "+1" text, the icon and the label. Icon and
 * label copy this view's drawable state, so selecting the whole view switches the icon's state
 * list and a color state list on the label. setSelectedState sets the selection first and then
 * plays the animations it is asked for.
 */
package com.ss.android.application.article.detail;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An action of the detail page (digg, bury, share ...): an icon on the first line and a label or
 * count on the second. Selecting it with animation pops the icon and floats a "+1" above it,
 * unless the "+1" is turned off.
 */
public class DetailActionItemView extends LinearLayout {
    private final ImageView iconView;
    private final TextView textView;
    private final TextView plusOneView;
    /**
     * False by default, so the "+1" plays unless turned off.
     */
    private boolean forceDisablePlusOneAnim;

    public DetailActionItemView(Context context) {
        this(context, null);
    }

    public DetailActionItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetailActionItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Lets children draw outside their own bounds, which the rising "+1" does.
        setClipChildren(false);
        plusOneView = new TextView(context);
        plusOneView.setText("+1");
        // INVISIBLE rather than GONE keeps its space, so icon and label do not shift when it
        // appears.
        plusOneView.setVisibility(View.INVISIBLE);
        addView(plusOneView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        iconView = new ImageView(context);
        // Needed for the selected state to reach the icon's StateListDrawable.
        iconView.setDuplicateParentStateEnabled(true);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textView = new TextView(context);
        textView.setDuplicateParentStateEnabled(true);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    /**
     * The color list follows selection because the label copies this view's state.
     */
    public void setTextColorStateList(int colorStateListRes) {
        textView.setTextColor(getResources().getColorStateList(colorStateListRes));
    }

    public void setImage(Drawable drawable) {
        iconView.setImageDrawable(drawable);
    }

    /**
     * The background behind the icon line.
     */
    public void setLine1Background(int drawableRes) {
        iconView.setBackgroundResource(drawableRes);
    }

    /**
     * The icon for the normal and for the selected state.
     */
    public void setAnimationIcons(int iconRes, int selectedIconRes) {
        // With both ids 0 the current icon stays.
        if (iconRes == 0 && selectedIconRes == 0) {
            return;
        }
        StateListDrawable drawable = new StateListDrawable();
        // A StateListDrawable picks the first state set that matches, so the selected icon must be
        // added before the empty default; in the other order the default would match even when
        // selected.
        if (selectedIconRes != 0) {
            drawable.addState(new int[]{android.R.attr.state_selected}, getResources().getDrawable(selectedIconRes));
        }
        if (iconRes != 0) {
            // The empty state set matches every state, so this is the fallback.
            drawable.addState(new int[]{}, getResources().getDrawable(iconRes));
        }
        iconView.setImageDrawable(drawable);
    }

    public boolean isForceDisablePlusOneAnim() {
        return forceDisablePlusOneAnim;
    }

    public void setForceDisablePlusOneAnim(boolean forceDisablePlusOneAnim) {
        this.forceDisablePlusOneAnim = forceDisablePlusOneAnim;
    }

    /**
     * Selects or unselects the action; animate plays the pop, and the "+1" when selecting.
     */
    public void setSelectedState(boolean selected, boolean animate) {
        setSelected(selected);
        // Without animate only the state changes, with neither pop nor "+1".
        if (!animate) {
            return;
        }
        // The pop plays both when selecting and when unselecting; only the "+1" needs selected.
        iconView.setScaleX(0.6f);
        iconView.setScaleY(0.6f);
        iconView.animate().scaleX(1f).scaleY(1f).setDuration(200).start();
        if (selected && !forceDisablePlusOneAnim) {
            plusOneView.setVisibility(View.VISIBLE);
            // Reset before each start, so a repeat begins fully shown at its resting place even if
            // the last run stopped halfway.
            plusOneView.setAlpha(1f);
            plusOneView.setTranslationY(0f);
            // Rises by one text height while fading out over 600 ms; with a 36 px text size it
            // ends 36 px above its resting place.
            plusOneView.animate().translationY(-plusOneView.getTextSize()).alpha(0f).setDuration(600)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            // Back to INVISIBLE, the state the constructor set, once it has faded
                            // out.
                            plusOneView.setVisibility(View.INVISIBLE);
                        }
                    }).start();
        }
    }
}
