/*
 * Extends ImageView and adds no behaviour of its own.
 */
package com.ss.android.uilib.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The app's base image view. */
public class SSImageView extends ImageView {

    /**
     * Each constructor passes its arguments unchanged to the ImageView constructor of the same
     * form.
     */
    public SSImageView(Context context) {
        super(context);
    }

    public SSImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SSImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
