/*
 * Extends TextView and adds no behaviour; each constructor passes its arguments unchanged to
 * TextView.
 */
package com.ss.android.uilib.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The app's base text view. */
public class SSTextView extends TextView {

    public SSTextView(Context context) {
        super(context);
    }

    public SSTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SSTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This form also passes a default style resource, used when neither the attributes nor the
     * theme attribute give a style.
     */
    public SSTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
