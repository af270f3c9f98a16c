/*
 * Footer row of the video list that shows a loading spinner or an error layout, as setLoadingState
 * selects.
 */
package com.ss.android.application.article.detail.newdetail.livevideo;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ss.android.article.pagenewark.R;
import com.ss.android.uilib.util.ViewUtils;

public class LoadingViewHolder extends RecyclerView.ViewHolder {
    private DoubleListVideoActivity.ItemClickListener listener;

    private View loadingView;
    private View errorLayout;

    public LoadingViewHolder(View itemView, DoubleListVideoActivity.ItemClickListener listener) {
        super(itemView);
        this.listener = listener;

        loadingView = itemView.findViewById(R.id.ss_loading);
        errorLayout = itemView.findViewById(R.id.error_layout);
    }

    public void setLoadingState(boolean isLoading) {
        // true shows ss_loading and hides error_layout, and false does the reverse, so exactly one
        // of the two is visible.
        ViewUtils.setVisibility(loadingView, isLoading ? View.VISIBLE : View.GONE);
        ViewUtils.setVisibility(errorLayout, isLoading ? View.GONE : View.VISIBLE);
    }
}
