package com.ss.android.wenda.common.contract;

import android.content.Context;

import com.ss.android.wenda.common.mvp.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Loads a list page by page for a ListPageView. load() starts from the first page, loadMore()
 * asks for the next one, retry() repeats the last request.
 */
public abstract class PagePresenter<T> extends BasePresenter<ListPageView> {

    /**
     * The items loaded so far, and how many there were before the latest page was added.
     */
    public static class ListData<T> {
        private final List<T> items = new ArrayList<>();
        private int previousCount;

        public List<T> getItems() {
            return items;
        }

        public int getPreviousCount() {
            return previousCount;
        }

        void markPrevious() {
            previousCount = items.size();
        }
    }

    private final ListData<T> listData = new ListData<>();

    public PagePresenter(Context context) {
        super(context);
    }

    public ListData<T> getListData() {
        return listData;
    }

    /**
     * Remembers the size of the list before a page is added, see ListData.getPreviousCount.
     */
    protected void markPreviousCount() {
        listData.markPrevious();
    }

    public abstract void load();

    /**
     * Loads the first page with these request parameters added.
     */
    public abstract void load(Map<String, String> params);

    public abstract void loadMore();

    public abstract void retry();

    public abstract boolean isLoading();

    public abstract boolean hasMore();
}
