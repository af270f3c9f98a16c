/*
 * Reports to one listener when the soft keyboard seems to appear or disappear, judged from this
 * layout's own height, and when the back key is released. Size changes and back releases are
 * posted to a handler as runnables, so the listener is called later and not in the middle of
 * layout or key dispatch. Both paths read the one listener field when they run, so a listener set
 * to null in the meantime is simply skipped.
 */
package com.ss.android.application.article.comment;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ss.android.framework.handler.WeakHandler;
import com.ss.android.utils.kit.Logger;

/**
 * A frame layout that responds to key events pre ime.
 */
public class ImeFrameLayout extends FrameLayout implements WeakHandler.IHandler {

    public static interface ImeEventListener {
        void onKeyboardShown();
        void onKeyboardHidden();
        void onBackKeyUp();
    }

    private ImeEventListener imeListener;

    private WeakHandler handler = new WeakHandler(this);

    public ImeFrameLayout(Context context) {
        super(context);
    }

    public ImeFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImeFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnImeEventListener(ImeEventListener listener) {
        imeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (isInEditMode()) {
            return;
        }
        if (Logger.isDebug()) {
            Logger.d("ImeFrameLayout", String.format("h-oldh=%d,     (w=%d, h=%d, oldw=%d, oldh=%d)", h-oldh, w, h, oldw, oldh));
        }

        final int height = h;

        if (imeListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    final ImeEventListener listener = imeListener;
                    if (listener == null) {
                        return;
                    }
                    // A shrink of more than 100 pixels means the keyboard is shown: height going
                    // from 1800 to 1000 is a drop of 800, so the listener is told.
                    if (oldh - height > 100) {
                        listener.onKeyboardShown();
                    }
                    // A height within 150 pixels of the display height, such as 1850 on a 1920
                    // display, means the keyboard is hidden. An oldh of zero, the first layout, is
                    // excluded, and this check runs apart from the one above.
                    if (oldh != 0 && getWindowHeight() - height < 150) {
                        listener.onKeyboardHidden();
                    }
                }
            });
        }
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (isInEditMode()) {
            return false;
        }
        if (Logger.isDebug()) {
            Logger.d("ImeFrameLayout", "dispatchKeyEventPreIme(" + event + ")");
        }
        // Pre-IME dispatch lets this layout see back before the input method does, so a back press
        // is caught even while the keyboard is open.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Track the back key and notify the listener when it is released.
            KeyEvent.DispatcherState state = getKeyDispatcherState();
            if (state != null) {
                // Only the first down event, not auto-repeats, starts tracking, and it is
                // consumed. The matching up event must be tracked and not canceled before the
                // listener is told.
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getRepeatCount() == 0)
                {
                    state.startTracking(event, this);
                    return true;
                }
                else if (event.getAction() == KeyEvent.ACTION_UP
                        && !event.isCanceled() && state.isTracking(event))
                {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (imeListener != null) {
                                imeListener.onBackKeyUp();
                            }
                        }
                    });
                    return true;
                }
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }

    /**
     * Takes the default display's height in pixels as the full window height for the
     * hidden-keyboard check.
     */
    private int getWindowHeight() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getHeight();

    }

    @Override
    public void handleMsg(Message msg) {

    }
}
