/*
 * On each selection change it swaps in the matching drawable, and when the view becomes selected
 * while on screen it grows from 60% to full size over 200 ms.
 */
package com.ss.android.application.article.detail;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An icon with a selected and a normal drawable; turning it on pops the icon.
 */
public class AnimationImageView extends ImageView {
    private Drawable selectedDrawable;
    private Drawable normalDrawable;

    public AnimationImageView(Context context) {
        this(context, null);
    }

    public AnimationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * selected is shown while the view is selected, normal otherwise.
     */
    public void setIconDrawables(Drawable selected, Drawable normal) {
        this.selectedDrawable = selected;
        this.normalDrawable = normal;
        setImageDrawable(isSelected() ? selected : normal);
    }

    @Override
    public void setSelected(boolean selected) {
        // Read before super changes the state, or it would always be false.
        boolean changed = selected != isSelected();
        super.setSelected(selected);
        // Until setIconDrawables has been called the image is left alone; if only one drawable is
        // set, the other state shows none.
        if (selectedDrawable != null || normalDrawable != null) {
            setImageDrawable(selected ? selectedDrawable : normalDrawable);
        }
        // Re-selecting a selected view, unselecting, or selecting while not shown swaps the image
        // without the pop.
        if (changed && selected && isShown()) {
            setScaleX(0.6f);
            setScaleY(0.6f);
            animate().scaleX(1f).scaleY(1f).setDuration(200).start();
        }
    }
}
