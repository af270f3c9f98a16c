/*
 * Adds a post button to an image-pick layout for the answer editor. onFinishInflate finds the post
 * view, and bindFragment must come after it because bindFragment sets the button's look and its
 * click listener. bindFragment starts the button in the disabled look and hides the image picker
 * when settings turn off the rich editor. Post clicks go to a weakly held callback.
 */
package com.ss.android.wenda.editor.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ss.android.application.article.view.BaseFocusListener;
import com.ss.android.article.pagenewark.R;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.wenda.utils.WendaSettings;
import com.ss.android.wenda.widget.ImagePickLayout;

import java.lang.ref.WeakReference;

public class AnswerEditorToolbar extends ImagePickLayout {

    private WeakReference<ClickCallback> clickCallbackRef;
    private TextView postView;

    public AnswerEditorToolbar(Context context) {
        super(context);
    }

    public AnswerEditorToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnswerEditorToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // postView stays null until inflation finishes, so bindFragment and setPostButtonEnabled
        // fail if they are called before this line runs.
        postView = (TextView) findViewById(R.id.post_view);
    }

    @Override
    public void bindFragment(Fragment fragment) {
        super.bindFragment(fragment);

        setPostButtonEnabled(false);

        // imagePickView comes from ImagePickLayout. It is hidden with GONE, so it takes no space
        // when the rich editor is off.
        com.ss.android.uilib.util.ViewUtils.setVisibility(imagePickView,
                WendaSettings.getInstance().isRichEditorDisabled() ? GONE : VISIBLE);

        postView.setOnClickListener(new BaseFocusListener() {
            @Override
            public void doClick(View v, boolean hasFocus) {
                // The callback is held weakly so the toolbar does not keep its host alive
                ClickCallback callback = null;
                if (clickCallbackRef != null) {
                    callback = clickCallbackRef.get();
                }
                if (callback != null) {
                    callback.onPostClick();
                }
            }
        });
    }

    public void setClickCallback(ClickCallback callback) {
        // Each call replaces the earlier callback. Because only a weak reference is kept, the
        // callback can be collected if nothing else holds it strongly, and clicks then do nothing.
        clickCallbackRef = new WeakReference<>(callback);
    }

    /**
     * Only the background drawable changes here. The click listener stays in place, so a click
     * still reaches onPostClick when the button has the disabled look.
     */
    public void setPostButtonEnabled(boolean enabled) {
        if (enabled) {
            postView.setBackgroundResource(R.drawable.common_button_selector);
        } else {
            postView.setBackgroundResource(R.drawable.common_disabled_button_bg);
        }
    }

    public interface ClickCallback {
        public void onPostClick();
    }
}
