/*
 * Watches touches on a frame layout and calls its ActionListener each time the finger rises
 * another 50dp. The reference height is taken on down, moved to the current point after each
 * report and cleared on up.
 */
package com.ss.android.application.article.detail.newdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ss.android.uilib.util.ViewUtils;

/**
 * A touch mask that reports upward swipes of more than 50dp to its
 * {@link ActionListener}. It never consumes touch events, so the views
 * below it keep receiving them.
 */

public class InstantViewTouchMask extends FrameLayout implements View.OnTouchListener {

    public interface ActionListener {
        void onSwipeUp();
    }

    private float downY = 0;
    private ActionListener actionListener;

    public InstantViewTouchMask(Context context) {
        super(context);
        init();
    }

    public InstantViewTouchMask(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnTouchListener(this);
    }

    public void setActionListener(final ActionListener listener) {
        actionListener = listener;
    }

    /** @see View#onTouchEvent(MotionEvent) */
    @Override
    public boolean onTouch(View v, final MotionEvent event) {
        // The action is not masked, so multi-pointer actions fall through to the default branch
        // and leave the reference height alone.
        final int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Example at density 2: the threshold is 100px, so after a down at y=900 a move to
                // y=799 fires and makes 799 the new reference; the next report needs y below 699.
                if (downY - event.getY() > (int) ViewUtils.dp2px(getContext(), 50)) {
                    if (actionListener != null) {
                        actionListener.onSwipeUp();
                    }
                    downY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                downY = 0;
                break;
            default:
                break;
        }

        return false;
    }
}
