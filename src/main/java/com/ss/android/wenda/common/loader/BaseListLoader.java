/*
 * Runs each page request on a ThreadPools thread and hands the result back on the main thread.
 * There it updates the shared list, lastResponse and the more flag, and tells the attached view.
 * load sets refresh for a first page. loadMore clears refresh, but does nothing while a request is
 * under way or after a page said there was no more. retry sends again with whatever refresh
 * already was. A generation counter lets only the newest request's result count.
 */
package com.ss.android.wenda.common.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ss.android.framework.retrofit.NetModelPrefs;
import com.ss.android.network.threadpool.ThreadPools;
import com.ss.android.wenda.common.contract.ListPageView;
import com.ss.android.wenda.common.contract.PagePresenter;
import com.ss.android.wenda.network.WendaApiError;
import com.ss.android.wenda.response.SimpleApiResponse;
import com.ss.android.wenda.utils.ParamsMap;

import java.util.Map;

import retrofit2.Call;

/**
 * A PagePresenter that loads each page with one API request, through the retrofit2 client or the
 * TTNet client as NetModelPrefs says. R is the response of one page, T an item of the list.
 */
public abstract class BaseListLoader<R, T> extends PagePresenter<T> {
    /**
     * Extra request parameters: load(Map) creates this on first use and merges into it, so keys
     * from earlier calls stay unless they are overwritten.
     */
    protected ParamsMap params;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private R lastResponse;
    private boolean refresh = true;
    private boolean loading;
    private boolean more = true;
    /**
     * Raised by each request; a result is applied only while its number is still the latest.
     */
    private int generation;

    public BaseListLoader(Context context) {
        super(context);
    }

    protected abstract Call<R> createCall();

    protected abstract com.bytedance.retrofit2.Call<R> createRequest();

    protected abstract boolean hasMore(R response);

    protected abstract void addResults(R response, java.util.List<T> results);

    /**
     * The response of the latest page that loaded, or null before the first one.
     */
    public R getLastResponse() {
        return lastResponse;
    }

    /**
     * True while the request under way is for the first page.
     */
    public boolean isRefresh() {
        return refresh;
    }

    @Override
    public void load() {
        refresh = true;
        request();
    }

    @Override
    public void load(Map<String, String> newParams) {
        if (params == null) {
            params = new ParamsMap();
        }
        if (newParams != null) {
            params.putAll(newParams);
        }
        load();
    }

    @Override
    public void loadMore() {
        if (loading || !more) {
            return;
        }
        refresh = false;
        request();
    }

    @Override
    public void retry() {
        request();
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public boolean hasMore() {
        return more;
    }

    private void request() {
        loading = true;
        final boolean forward = refresh;
        // If a refresh starts while a page is loading, generation goes from 3 to 4 and the answer
        // for 3 is dropped. loading then stays true until request 4 answers.
        final int requestGeneration = ++generation;
        if (getView() != null) {
            getView().onLoadStart(forward, false);
        }
        // Only one call is built, on this thread, before the work is queued: the createRequest
        // call when getNetSdkType returns 1, and the createCall call otherwise.
        final boolean ttnet = NetModelPrefs.getNetSdkType() == 1;
        final com.bytedance.retrofit2.Call<R> ttCall = ttnet ? createRequest() : null;
        final Call<R> call = ttnet ? null : createCall();
        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                R response = null;
                Throwable error = null;
                try {
                    response = ttnet ? ttCall.execute().body() : call.execute().body();
                    // An empty body and a SimpleApiResponse that is not a success both end as
                    // errors; the latter carries err_no and err_tips in a WendaApiError.
                    if (response == null) {
                        error = new Exception();
                    } else if (response instanceof SimpleApiResponse
                            && !((SimpleApiResponse) response).isSuccess()) {
                        SimpleApiResponse api = (SimpleApiResponse) response;
                        error = new WendaApiError(api.err_no, api.err_tips);
                    }
                } catch (Throwable t) {
                    error = t;
                }
                final R result = response;
                final Throwable failure = error;
                // Results are posted back so that the list, the flags and the view are only
                // touched on the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (requestGeneration == generation) {
                            onResult(forward, result, failure);
                        }
                    }
                });
            }
        });
    }

    private void onResult(boolean forward, R response, Throwable error) {
        loading = false;
        ListPageView view = getView();
        // On an error, lastResponse, the list and more stay as they were, so retry or loadMore can
        // ask again for the same page.
        if (error != null) {
            if (view != null) {
                view.onLoadError(forward, error, true);
            }
            return;
        }
        lastResponse = response;
        // previousCount is taken before addResults runs, so with 20 items and a page of 10 it
        // reads 20, and the new rows start there.
        markPreviousCount();
        addResults(response, getListData().getItems());
        more = hasMore(response);
        if (view != null) {
            view.onLoadFinished(forward, false, more, getListData().getItems());
        }
    }
}
