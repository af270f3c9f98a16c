/*
 * Scrolls the whole layout between 0 and the first child's height, so the header slides out before
 * the editor below it scrolls. onInterceptTouchEvent notes the down point and decides whether to
 * take the gesture from the drag direction, the current scroll and the editor's position.
 * onTouchEvent then moves the layout by each finger step. Both handlers share lastY and dragging.
 */
package com.ss.android.wenda.editor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The answer editor's page: the question header above the editor. Dragging up first scrolls the
 * header away; once it is gone, or when dragging down while the editor is not at its top, the
 * editor of the current scrollable container takes the drag.
 */
public class HeaderViewPager extends LinearLayout {

    public interface ScrollableContainer {
        View getEditorView();
    }

    private ScrollableContainer container;
    private float lastY;
    private boolean dragging;

    public HeaderViewPager(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public HeaderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setCurrentScrollableContainer(ScrollableContainer container) {
        this.container = container;
    }

    private int headerHeight() {
        // With fewer than two children there is no header, so the scroll range is 0.
        View header = getChildCount() > 1 ? getChildAt(0) : null;
        return header == null ? 0 : header.getHeight();
    }

    private boolean editorAtTop() {
        View editor = container == null ? null : container.getEditorView();
        return editor == null || !editor.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                boolean headerVisible = getScrollY() < headerHeight();
                // dy is measured from the down point, because lastY changes here only on
                // ACTION_DOWN. A downward drag is taken only while the header is partly hidden and
                // the editor cannot scroll up any further.
                if ((dy < 0 && headerVisible) || (dy > 0 && getScrollY() > 0 && editorAtTop())) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // With scrollY 50, lastY 300 and y 280, the target is 70, which is then clamped to
                // 0..headerHeight().
                int target = getScrollY() + (int) (lastY - ev.getY());
                scrollTo(0, Math.max(0, Math.min(headerHeight(), target)));
                // Updated on each move so that the next step scrolls only by the new distance.
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
