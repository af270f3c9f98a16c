/*
 * Toolbar for the ask screen that adds a post button and a check box to the image-pick layout, and
 * forwards taps on both to one callback. Views are looked up in onFinishInflate, so bindFragment,
 * which wires the listeners and resets the post button's look, must run after inflation. The
 * callback is held weakly and read fresh on every event, so a cleared or unset callback makes both
 * taps do nothing.
 */
package com.ss.android.wenda.ask.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ss.android.application.article.view.BaseFocusListener;
import com.ss.android.article.pagenewark.R;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.wenda.widget.ImagePickLayout;

import java.lang.ref.WeakReference;

/**
 * 提问的工具栏
 */
public class AskToolbar extends ImagePickLayout {
    public AskToolbar(Context context) {
        super(context);
    }

    public AskToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AskToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Receiver for the post tap and for every change in the check box's checked state.
     */
    public static interface ClickCallback {
        void onPostClicked();

        void onCheckChanged(boolean isChecked);
    }

    /**
     * Weak so the toolbar does not keep the callback alive; the caller must hold its own strong
     * reference or events are silently dropped.
     */
    private WeakReference<ClickCallback> clickCallbackRef;

    private TextView postView;
    private CheckBox checkBox;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        postView = (TextView) findViewById(R.id.post_view);
        checkBox = (CheckBox) findViewById(R.id.check_box);
    }

    @Override
    public void bindFragment(final Fragment fragment) {
        super.bindFragment(fragment);

        // Every bind resets the post button to its disabled background; the caller turns it back
        // on with setPostEnabled(true).
        setPostEnabled(false);

        postView.setOnClickListener(new BaseFocusListener() {
            @Override
            public void doClick(View v, boolean userRequest) {
                ClickCallback callback = clickCallbackRef != null ? clickCallbackRef.get() : null;
                if (callback != null) {
                    callback.onPostClicked();
                }
            }
        });

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Also fires when setViewChecked changes the state from code, not only on user
                // taps.
                ClickCallback callback = clickCallbackRef != null ? clickCallbackRef.get() : null;
                if (callback != null) {
                    callback.onCheckChanged(isChecked);
                }
            }
        });
    }

    public void setClickCallback(ClickCallback callback) {
        clickCallbackRef = new WeakReference<ClickCallback>(callback);
    }

    /**
     * Swaps only the background drawable; the click listener set in bindFragment stays attached
     * either way, so onPostClicked can still fire.
     */
    public void setPostEnabled(boolean enabled) {
        if (enabled) {
            postView.setBackgroundResource(R.drawable.common_button_selector);
        } else {
            postView.setBackgroundResource(R.drawable.common_disabled_button_bg);
        }
    }

    public void setCheckBoxVisible(boolean visible) {
        ViewUtils.setVisibility(checkBox, visible ? VISIBLE : GONE);
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void setViewChecked(boolean isChecked) {
        checkBox.setChecked(isChecked);
    }
}
