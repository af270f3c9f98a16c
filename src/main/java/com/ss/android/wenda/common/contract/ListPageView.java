package com.ss.android.wenda.common.contract;

import com.ss.android.wenda.common.mvp.view.MvpView;

import java.util.List;

/**
 * A page showing a list that a PagePresenter loads. forward is true for the first page (a load or
 * a refresh), false for a following page.
 */
public interface ListPageView extends MvpView {
    void showContent();

    void onLoadStart(boolean forward, boolean immediate);

    void onLoadFinished(boolean forward, boolean immediate, boolean hasMore, List list);

    void onLoadError(boolean forward, Throwable e, boolean showError);
}
