/*
 * Resizes an activity's root content view to the area the soft keyboard leaves visible and tells
 * the activity when the keyboard appears or hides. attach records the content view and installs a
 * global layout listener. The first layout fixes the full height, and each later layout that
 * changes the visible height recomputes the view's layout height. detach removes that listener.
 */
package com.ss.android.wenda.editor.util;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.bytedance.common.utility.DebugUtils;

public class KeyboardResizer
{

    private Activity activity;
    private View contentView;
    private ViewTreeObserver.OnGlobalLayoutListener  layoutListener;
    /**
     * True when the window uses a translucent status bar on API 19 or later. The visible height is
     * then measured from the top of the screen, and the view needs an explicit requestLayout.
     */
    private boolean isFullscreen = false;

    private int previousHeight;
    private int fullHeight;
    private FrameLayout.LayoutParams contentParams;

    /**
     * The height at the first global layout is the one restored whenever the keyboard is judged
     * hidden.
     */
    private boolean firstLayout = true;

    public void attach(Activity activity)
    {
        if (activity == null || activity.isFinishing())
            return;
        this.activity = activity;

        WindowManager.LayoutParams params = this.activity.getWindow().getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            isFullscreen = (params.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;


        FrameLayout content = (FrameLayout)this.activity.findViewById(android.R.id.content);
        // The first child of android.R.id.content is the root of the activity's own layout.
        contentView = content.getChildAt(0);
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                if (firstLayout)
                {
                    fullHeight = contentView.getHeight();
                    firstLayout = false;
                }
                adjustContentHeight();
            }
        };
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        // These params are changed in place by adjustContentHeight, so the view is resized without
        // setting new params.
        contentParams = (FrameLayout.LayoutParams)contentView.getLayoutParams();
    }

    private void adjustContentHeight()
    {
        if (activity == null || activity.isFinishing())
            return;
        int usableHeightNow = getVisibleHeight();
        // Skips repeated layouts at the same visible height, including those caused by its own
        // resize.
        if (usableHeightNow == previousHeight)
            return;

        // The full display height, minus the status bar offset when not fullscreen, is the height
        // available with no keyboard.
        int usableHeightSansKeyboard = activity.getWindowManager().getDefaultDisplay().getHeight();
        if (!isFullscreen)
        {
            Rect r = new Rect();
            contentView.getWindowVisibleDisplayFrame(r);
            usableHeightSansKeyboard -= r.top;
        }

        int heightDifference = usableHeightSansKeyboard - usableHeightNow;

        if (DebugUtils.isDebug())
        {
            DebugUtils.debug("AndroidBug5497Workaround", "usableHeightNow:" + usableHeightNow);
            DebugUtils.debug("AndroidBug5497Workaround", "usableHeightSansKeyboard:" + usableHeightSansKeyboard);
            DebugUtils.debug("AndroidBug5497Workaround", "mChildOfContentView.getHeight():" + contentView.getHeight());
            DebugUtils.debug("AndroidBug5497Workaround", "contentHeight:" + fullHeight);
        }

        // A keyboard is assumed when more than a quarter of the available height is hidden.
        // Example: with 1920 available and 1100 visible, 820 > 480, so the height becomes 1100;
        // with 1800 visible, 120 is hidden and the full height is restored.
        boolean showKeyboard = heightDifference > (usableHeightSansKeyboard / 4);
        if (showKeyboard)
            contentParams.height = usableHeightSansKeyboard - heightDifference;
        else
            contentParams.height = fullHeight;
        if (isFullscreen)
            contentView.requestLayout();
        previousHeight = usableHeightNow;
        // Called on every change, passing heightDifference as the height even when the keyboard is
        // hidden.
        if (activity instanceof KeyboardListener)
            ((KeyboardListener)activity).onKeyboardChanged(showKeyboard, heightDifference);
    }

    private int getVisibleHeight()
    {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        // In fullscreen, the frame's bottom is the usable height from the screen top; otherwise
        // the status bar offset in r.top is subtracted.
        if (isFullscreen)
            return r.bottom;
        return r.bottom - r.top;
    }

    public void detach()
    {
        if (contentView != null) {
            // removeGlobalOnLayoutListener is the only name available before API 16. After detach,
            // the view keeps the last height it was given.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                contentView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
            else
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }


    public interface KeyboardListener
    {
        /**
         * 键盘高度变化时候触发这个回调
         * @param isVisible boolean,指示键盘是否显示
         * @param height    int,键盘高度
         * */
        public void onKeyboardChanged(boolean isVisible, int height);
    }
}
