/*
 * Base fragment for a paged list screen. It sets up a WrapRecyclerView with a layout manager, an
 * optional header, a footer that shows loading, error and end states, a scroll listener and the
 * adapter from createAdapter, then starts the first load through the presenter. Scrolling near the
 * end asks the presenter for more data. The callbacks onLoadStart, onLoadFinished and onLoadError
 * update the full-page LoadingView when forward is true and the footer when it is false, and
 * either replace the adapter's items or append the new tail.
 */
package com.ss.android.wenda.common.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;

import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.ss.android.application.app.core.AppState;
import com.ss.android.application.article.feed.RecyclerViewUtils;
import com.ss.android.article.pagenewark.R;
import com.ss.android.wenda.common.adapter.BaseListAdapter;
import com.ss.android.wenda.common.contract.ListHost;
import com.ss.android.wenda.common.contract.ListPageView;
import com.ss.android.wenda.common.contract.PagePresenter;
import com.ss.android.wenda.common.mvp.presenter.BasePresenter;
import com.ss.android.wenda.common.mvp.view.BaseFragment;
import com.ss.android.wenda.common.widget.LoadingView;
import com.ss.android.wenda.common.widget.WrapRecyclerView;
import com.ss.android.wenda.network.WendaApiError;

import java.util.List;

public abstract class BaseListFragment<P extends PagePresenter> extends BaseFragment implements ListHost, ListPageView {

    protected WrapRecyclerView recyclerView;
    protected BaseListAdapter adapter;
    protected RecyclerView.LayoutManager layoutManager;
    protected LoadingView loadingView;
    /**
     * Created in addFooter during setupViews; the load callbacks and tryLoadMore use it, so they
     * depend on that order.
     */
    protected FooterHolder footerHolder;

    private boolean userVisible;

    public class FooterHolder extends AppState {

        @Override
        protected void onWriteCommentClick() {
        }

        public FooterHolder(View contentView) {
            super(contentView);
            moreText.setTextColor(ContextCompat.getColor(getActivity(), R.color.c3));
        }

        @Override
        protected void onRetry() {
            // Retrying from the footer sends a load-more request at once, subject to the checks in
            // tryLoadMore.
            tryLoadMore(true);
        }

        public void showNoMore() {
            //在recycleview中，不用visible设置可见或者不可见，而是用setvisibility获取高度。
            moreText.setText(R.string.no_more_data);
            UIUtils.setViewVisibility(moreText, View.VISIBLE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.page_list_fragment;
    }

    @Override
    protected void initViews(View contentView) {
        loadingView = (LoadingView) contentView.findViewById(R.id.loading_view);
        recyclerView = (WrapRecyclerView) contentView.findViewById(R.id.recycler_view);
    }

    @Override
    protected void initData(View contentView) {
        prepareContent();
        loadData(0);
    }


    protected abstract BaseListAdapter createAdapter();

    @Override
    protected void bindListeners(View contentView) {
    }

    @Override
    protected void setupViews(View contentView, Bundle savedState) {
        // Header and footer views go into the recycler before the adapter is created and set;
        // until then the scroll listener checks for a null adapter.
        setupRecyclerView();
        prepareHeader();
        addFooter();
        setupScrollListener();

        adapter = createAdapter();
        // The adapter is also the recycler listener, so recycled holders are reported to it.
        adapter.setRecyclerView(recyclerView);
        recyclerView.setRecyclerListener(adapter);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected BasePresenter createPresenter(Context context) {
        return newPresenter(context);
    }

    public void loadData(int from) {
        ((PagePresenter) getPresenter()).load();
    }

    private void setupRecyclerView() {
        recyclerView.setHasFixedSize(true);
        layoutManager = createLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        // With no off-screen view cache, views leaving the screen go straight to the recycled pool
        // and reach the recycler listener.
        recyclerView.setItemViewCacheSize(0);
    }

    private void setupScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            int lastVisiblePosition;

            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);

                onListScrollStateChanged(view, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && recyclerView != null
                        && adapter != null) {
                    // Uses the last visible position from the latest onScrolled; with 20 items,
                    // position 18 or later sends a request when scrolling stops.
                    if (lastVisiblePosition + 2 >= layoutManager.getItemCount()) {
                        tryLoadMore(true);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                // While the list can still scroll down, scrolling only shows the footer's loading
                // state; the request waits until scrolling stops near the bottom.
                if (ViewCompat.canScrollVertically(view, 1)) {
                    tryLoadMore(false);
                }

                onListScrolled(view, dx, dy);

                lastVisiblePosition = RecyclerViewUtils.getLastVisiblePosition(layoutManager);
            }
        });
    }

    private void tryLoadMore(boolean shouldSendRequest) {
        // Nothing happens after the page is destroyed or before its view exists, while a load is
        // running, when the presenter has no more data, or while the adapter is empty.
        if (isPageDestroyed()
                || !isViewCreated()
                || ((PagePresenter) getPresenter()).isLoading()
                || !((PagePresenter) getPresenter()).hasMore()
                || adapter.getItemCount() <= 0) {
            return;
        }

        if (shouldSendRequest) {
            ((PagePresenter) getPresenter()).loadMore();
        } else {
            footerHolder.showLoading();
        }
    }

    @Override
    public void showContent() {
        UIUtils.setViewVisibility(recyclerView, View.VISIBLE);
    }

    @Override
    public void onLoadStart(boolean forward, boolean immediate) {
        if (isPageDestroyed()) {
            return;
        }

        if (!isViewCreated()) {
            return;
        }

        // When forward is true, the full-page loading view appears only if the list is empty, so
        // items already shown stay visible; when it is false, the footer shows loading.
        if (forward) {
            if (adapter.getItemCount() > 0) {
                return;
            } else {
                loadingView.showLoading();
            }
        } else {
            footerHolder.showLoading();
        }
    }

    @Override
    public void onLoadFinished(boolean forward, boolean immediate, boolean hasMore, List list) {
        if (isPageDestroyed()) {
            return;
        }

        if (!isViewCreated()) {
            return;
        }
        if (forward) {
            // An empty result shows the empty state, with a retry that calls the presenter's
            // retry.
            if (CollectionUtils.isEmpty(list)) {
                showEmpty();
            } else {
                loadingView.hideLoading();
                if (!hasMore) {
                    footerHolder.showNoMore();
                }
            }
        } else {
            if (hasMore) {
                footerHolder.showEmpty();
            } else {
                footerHolder.showNoMore();
            }
        }

        // When forward is false, list is taken as the full data, with the first getPreviousCount
        // entries already shown: a previous count of 20 and a list size of 30 insert the 10 new
        // items at position 20. Every other case replaces all items.
        if (!forward && supportsIncremental()) {
            if (shouldRefreshTail()) {
                refreshTail();
            }
            int listInsertPos = ((PagePresenter) getPresenter()).getListData().getPreviousCount();
            adapter.addItems(listInsertPos, list.subList(listInsertPos, list.size()));
        } else {
            adapter.setItems(list);
        }
    }

    @Override
    public void onLoadError(boolean forward, Throwable e, boolean showError) {
        if (isPageDestroyed() || !isViewCreated()) return;

        if (forward) {
            if(showError) {
                // The error screen appears only when nothing is listed yet. A WendaApiError shows
                // its image and tips with no retry; any other error shows empty tips with a retry
                // that calls the presenter.
                if(adapter.getItemCount() <= 0) {
                    final String errorTips = "";
                    Drawable errorImage = null;
                    Handler.Callback retryListener = new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            ((PagePresenter) getPresenter()).retry();
                            return true;
                        }
                    };
                    if (e instanceof WendaApiError) {
                        errorImage = ContextCompat.getDrawable(getContext(), R.drawable.pic_story_removed);
                        loadingView.showError(errorImage, ((WendaApiError) e).mErrorTips, null);
                    } else {
                        loadingView.showError(errorImage, errorTips, retryListener);
                    }
                }
            }
        } else {
            // FooterHolder.onRetry reloads from here through tryLoadMore(true).
            footerHolder.showNetworkError();
        }

    }

    protected void prepareContent() {
    }

    protected void prepareHeader() {
    }

    protected void addFooter() {
        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.list_footer, recyclerView, false);
        footerView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.list_end_bg));
        View contentView = footerView.findViewById(R.id.ss_footer_content);
        footerHolder = new FooterHolder(contentView);

        // The footer starts in its empty state until a load changes it.
        footerHolder.showEmpty();

        recyclerView.addFooterView(footerView);
    }

    protected void showEmpty() {
        loadingView.showError(null, null, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                ((PagePresenter) getPresenter()).retry();
                return true;
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Pending handler messages are dropped before the view goes away, so none of them runs
        // against a destroyed view.
        getHandler().removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
    }

    protected abstract P newPresenter(Context context);

    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    protected void onListScrollStateChanged(RecyclerView recyclerView, int newState) {}

    protected void onListScrolled(RecyclerView recyclerView, int dx, int dy) {}

    /**
     * Returning false makes every load replace the whole adapter list.
     */
    protected boolean supportsIncremental() {
        return true;
    }

    /**
     * Returning true redraws the last row before new items are appended.
     */
    protected boolean shouldRefreshTail() {
        return false;
    }

    private void refreshTail() {
        // A count of 0 returns. spanCount is 1 for a linear manager and -1 for any other kind,
        // which skips the refresh. With a 3-span grid and 10 items, items 7 to 9 are rebound.
        int count = adapter.getItemCount();
        if (count < 1) {
            return;
        }
        int spanCount = getSpanCount();
        if (spanCount != -1 && count >= spanCount) {
            adapter.notifyItemRangeChanged(count - spanCount, spanCount);
        }
    }

    private int getSpanCount(){
        int spanCount = -1;
        // Grid is tested before linear because GridLayoutManager is a subclass of
        // LinearLayoutManager, which would otherwise give 1.
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof LinearLayoutManager) {
            spanCount = 1;
        }
        return spanCount;
    }
}
