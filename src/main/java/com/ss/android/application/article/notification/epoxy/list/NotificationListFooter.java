/*
 * List footer that shows either a loading spinner or an error message with a retry button. The
 * constructors inflate list_footer_view into the frame and bind its children, so the fields are
 * ready after construction. setStatus maps 0 to the loading state and 1, 2 and 3 to no-connection,
 * network and unknown error texts; any other value leaves the views as they were.
 * setLoadMoreListener makes retry call the listener's loadMore.
 */
package com.ss.android.application.article.notification.epoxy.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ss.android.application.app.mainpage.CircularProgressView;
import com.ss.android.article.pagenewark.R;

public class NotificationListFooter extends FrameLayout {
    @BindView(R.id.ss_alt_view) View altView;
    @BindView(R.id.ss_more) View moreView;
    @BindView(R.id.ss_retry) Button retry;
    @BindView(R.id.ss_text) TextView text;
    @BindView(R.id.write_comment_tip) View writeCommentTipView;
    @BindView(R.id.ss_loading) CircularProgressView loadingView;

    public NotificationListFooter(Context context) {
        super(context);
        this.initViews();
    }

    public NotificationListFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initViews();
    }

    private void initViews() {
        View.inflate(this.getContext(), R.layout.list_footer_view, this);
        ButterKnife.bind(this);
    }

    public void setStatus(int status) {
        switch(status) {
            case 0: {
                this.showLoadingState();
                break;
            }
            default: {
                // Every nonzero status comes here, including ones showErrorStatus ignores.
                this.showErrorStatus(status);
            }
        }
    }

    public void setLoadMoreListener(final FooterLoadMoreListener listener) {
        // A null listener keeps whatever click handler retry already had.
        if(listener != null) {
            this.retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.loadMore();
                }
            });
        }
    }

    private void showLoadingState() {
        // Only the spinner area stays visible.
        this.setVisibility(View.VISIBLE);
        this.moreView.setVisibility(View.GONE);
        this.altView.setVisibility(View.VISIBLE);
        this.loadingView.setVisibility(View.VISIBLE);
        this.retry.setVisibility(View.GONE);
        this.writeCommentTipView.setVisibility(View.GONE);
        this.text.setVisibility(View.GONE);
    }

    private void showErrorStatus(int status) {
        // Values outside 1 to 3, such as 4, match no case and change nothing.
        switch(status) {
            case 1: {
                this.showErrorText(com.ss.android.ad.R.string.ss_error_no_connections);
                return;
            }
            case 2: {
                this.showErrorText(com.ss.android.ad.R.string.ss_error_network_error);
                return;
            }
            case 3: {
                this.showErrorText(com.ss.android.ad.R.string.ss_error_unknown);
                return;
            }
        }
    }

    private void showErrorText(int resId) {
        // The three callers pass string resource ids, which are positive, so the text is shown in
        // each case.
        this.text.setVisibility((resId > 0 ? View.VISIBLE : View.GONE));
        this.text.setText(resId);
        this.setVisibility(View.VISIBLE);
        // Same layout as the loading state, except that the spinner is hidden and retry is shown.
        this.moreView.setVisibility(View.GONE);
        this.altView.setVisibility(View.VISIBLE);
        this.loadingView.setVisibility(View.GONE);
        this.retry.setVisibility(View.VISIBLE);
        this.writeCommentTipView.setVisibility(View.GONE);
    }
}
