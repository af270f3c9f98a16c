/*
 * Binds related-article rows in a RecyclerView to an ArticleCardHolder presenter and turns row
 * clicks into events. bind must run before clicks matter: it builds the presenter from the
 * activity's network monitor and the shared DetailGlobalState states, attaches it to the row view
 * and stores it as the view's tag. onClick then posts that presenter on the default EventBus.
 */
package com.ss.android.application.article.detail.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ss.android.application.article.detail.ArticleCardHolder;
import com.ss.android.application.article.detail.NewDetailActivity;
import com.ss.android.application.article.detail.RelatedItem;
import com.ss.android.application.article.detail.helper.DetailContext;
import com.ss.android.application.article.detail.helper.DetailGlobalState;
import com.ss.android.network.utils.ConnectivityMonitor;

import org.greenrobot.eventbus.EventBus;

public class NatantViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    private View rootView;
    private Context context;
    private ArticleCardHolder presenter;
    private RelatedItem item;
    private ConnectivityMonitor networkHelper;

    public NatantViewHolder(View itemView) {
        super(itemView);

        rootView = itemView;
        context = itemView.getContext();
        rootView.setOnClickListener(this);
    }

    public void bind(RelatedItem item, int position, boolean isDiverHide) {
        this.item = item;

        // The presenter is built only once per holder; later binds of a recycled holder reuse it
        // and just rebind views and data.
        if (presenter == null) {
            // Outside NewDetailActivity the monitor stays null, and the presenter receives null.
            if (networkHelper == null && rootView.getContext() instanceof NewDetailActivity) {
                networkHelper = ((NewDetailActivity)rootView.getContext()).getCurrentNetwork();
            }
            presenter = new ArticleCardHolder(
                    context,
                    networkHelper,
                    DetailGlobalState.loadingState,
                    DetailGlobalState.detailState,
                    DetailGlobalState.playState,
                    DetailGlobalState.swipeState);
        }
        presenter.bindViews(rootView);
        rootView.setTag(presenter);
        presenter.bind(position, item.article);

        if (isDiverHide) {
            presenter.hideDivider();
        } else {
            presenter.showDivider();
        }

    }

    @Override
    public void onClick(View v) {
        DetailContext context = new DetailContext(v.getContext(), presenter);
        EventBus.getDefault().post(context);
    }
}
