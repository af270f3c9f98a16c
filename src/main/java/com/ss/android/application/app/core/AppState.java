/*
 * Drives a list footer's status area from a single layout. The constructor looks up the spinner,
 * message text, retry button, alternate container, more text, sofa view, dividers and comment tip
 * under rootView, and each show method sets their visibility for one state. The state field
 * records the last state shown, so hideAll, showCommentPrompt, showLoading and showEmpty return
 * early when asked to repeat themselves. showError and showMessage always rerun so they can apply
 * new text. Subclasses supply onRetry and onWriteCommentClick, and both the retry button and the
 * more text trigger onRetry.
 */
package com.ss.android.application.app.core;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ss.android.application.app.mainpage.CircularProgressView;
import com.ss.android.article.pagenewark.R;
import com.ss.android.uilib.util.ViewUtils;

public abstract class AppState {
    /**
     * Every view below is looked up under this root, so hiding or showing the root hides or shows
     * the whole status area at once.
     */
    protected View rootView;
    protected CircularProgressView loadingView;
    protected TextView messageView;
    protected Button retryButton;
    protected View altView;
    protected TextView moreText;
    /**
     * Codes set below: 0 initial, 1 hidden, 2 error, 3 empty, 5 message, 6 loading, 7 comment prompt.
     */
    protected int state = 0;
    /**
     * This may be null, like the two dividers, since every use checks for null first; the other
     * looked-up views are used without a check.
     */
    public View sofaView;
    public final View footerTopDivider;
    public final View footerBottomDivider;
    public final View writeCommentTip;
    /**
     * This is true only between a showError call and the next call to any other show or hide
     * method.
     */
    protected boolean showingError;

    public AppState(View rootView) {
        this.rootView = rootView;

        loadingView = (CircularProgressView) this.rootView.findViewById(R.id.ss_loading);
        messageView = (TextView) this.rootView.findViewById(R.id.ss_text);
        retryButton = (Button) this.rootView.findViewById(R.id.ss_retry);

        // Retry and the more text share onRetry, so in the empty state, where only the more text
        // is made visible, it acts as the retry action.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetry();
            }
        });

        altView = this.rootView.findViewById(R.id.ss_alt_view);

        moreText = (TextView) this.rootView.findViewById(R.id.ss_more);

        moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetry();
            }
        });

        sofaView = this.rootView.findViewById(R.id.ss_sofa);
        footerTopDivider = this.rootView.findViewById(R.id.ss_footer_top_divider);
        footerBottomDivider = this.rootView.findViewById(R.id.ss_footer_bottom_divider);

        this.rootView.getContext();

        writeCommentTip = this.rootView.findViewById(R.id.write_comment_tip);
        writeCommentTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onWriteCommentClick();
            }
        });
    }

    public boolean isShowingError() {
        return showingError;
    }

    public void hideAll() {
        // Returns without touching any view when the area is already hidden, so repeated calls
        // cost nothing.
        if (state == 1) {
            return;
        }
        state = 1;
        ViewUtils.setVisibility(messageView, View.GONE);
        // The children are also set to GONE, not just the root, so a later show method that does
        // not touch a child finds it hidden.
        rootView.setVisibility(View.GONE);
        moreText.setVisibility(View.GONE);
        altView.setVisibility(View.GONE);
        ViewUtils.setVisibility(loadingView, View.GONE);
        retryButton.setVisibility(View.GONE);
        writeCommentTip.setVisibility(View.GONE);
        if (sofaView != null) {
            sofaView.setVisibility(View.GONE);
        }
        if (footerTopDivider != null) {
            footerTopDivider.setVisibility(View.GONE);
        }
        showingError = false;
    }

    public void showCommentPrompt() {
        if (state == 7) {
            return;
        }
        state = 7;
        ViewUtils.setVisibility(messageView, View.GONE);
        rootView.setVisibility(View.VISIBLE);
        moreText.setVisibility(View.GONE);
        altView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        ViewUtils.setVisibility(loadingView, View.GONE);
        retryButton.setVisibility(View.GONE);
        writeCommentTip.setVisibility(View.VISIBLE);
        if (sofaView != null) {
            sofaView.setVisibility(View.GONE);
        }
        if (footerTopDivider != null) {
            footerTopDivider.setVisibility(View.GONE);
        }
        if(footerBottomDivider != null) {
            footerBottomDivider.setVisibility(View.GONE);
        }
        showingError = false;
    }

    /**
     * Used by the loading, error, empty and message states: the sofa view is hidden and both
     * dividers are shown. hideAll instead hides the top divider, and showCommentPrompt hides both.
     */
    protected void showDividers() {
        if (sofaView != null) {
            sofaView.setVisibility(View.GONE);
        }

        if (footerTopDivider != null) {
            footerTopDivider.setVisibility(View.VISIBLE);
        }

        if (footerBottomDivider != null) {
            footerBottomDivider.setVisibility(View.VISIBLE);
        }
    }

    public void showLoading() {
        if (state == 6) {
            return;
        }

        state = 6;
        rootView.setVisibility(View.VISIBLE);
        moreText.setVisibility(View.GONE);
        altView.setVisibility(View.VISIBLE);
        ViewUtils.setVisibility(loadingView, View.VISIBLE);
        retryButton.setVisibility(View.GONE);
        writeCommentTip.setVisibility(View.GONE);
        ViewUtils.setVisibility(messageView, View.GONE);
        showDividers();
        showingError = false;
    }

    public void showNoConnection() {
        showError(com.ss.android.ad.R.string.ss_error_no_connections);
    }

    public void showNetworkError() {
        showError(com.ss.android.ad.R.string.ss_error_network_error);
    }

    public void showUnknownError() {
        showError(com.ss.android.ad.R.string.ss_error_unknown);
    }

    /**
     * There is no early return, so a second error with a different message replaces the text. A
     * messageID of 0 or less hides the message and skips setText, so showError(0) shows only the
     * retry button inside altView.
     */
    public void showError(int messageID) {
        state = 2;
        ViewUtils.setVisibility(messageView, messageID > 0 ? View.VISIBLE : View.GONE);
        if (messageID > 0) {
            messageView.setText(messageID);
        }
        rootView.setVisibility(View.VISIBLE);
        moreText.setVisibility(View.GONE);
        altView.setVisibility(View.VISIBLE);
        ViewUtils.setVisibility(loadingView, View.GONE);
        retryButton.setVisibility(View.VISIBLE);
        writeCommentTip.setVisibility(View.GONE);
        showDividers();
        showingError = true;
    }

    public void showEmpty() {
        if (state == 3) {
            return;
        }
        state = 3;
        rootView.setVisibility(View.VISIBLE);
        moreText.setVisibility(View.VISIBLE);
        altView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        writeCommentTip.setVisibility(View.GONE);
        showDividers();
        showingError = false;
    }

    /**
     * strId goes straight to setText, so it must be a valid string resource id; unlike showError,
     * there is no check against zero.
     */
    public void showMessage(int strId) {
        state = 5;
        rootView.setVisibility(View.VISIBLE);
        moreText.setVisibility(View.GONE);
        altView.setVisibility(View.VISIBLE);
        ViewUtils.setVisibility(loadingView, View.GONE);
        retryButton.setVisibility(View.GONE);
        writeCommentTip.setVisibility(View.GONE);
        ViewUtils.setVisibility(messageView, View.VISIBLE);
        messageView.setText(strId);
        showDividers();
        showingError = false;
    }

    /**
     * This is true from showLoading until any other show or hide call changes state.
     */
    public boolean isLoading() {
        return state == 6;
    }

    /**
     * This shares state 3 with showEmpty, so a later showEmpty call returns early and isLoading
     * reads false.
     */
    public void showNoMore() {
        showEmpty();
    }

    protected abstract void onRetry();

    protected abstract void onWriteCommentClick();
}
