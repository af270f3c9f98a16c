/*
 * Loads a question's answer list one page at a time for the list loader base. Each request, built
 * as either a Retrofit call or a TTNet request, first writes an offset and a fixed page size of 12
 * into the shared params map. Each response is then appended to the result list. A refresh starts
 * again from offset 0 and clears earlier results. A later page continues from the offset the
 * server sent in the previous response.
 */
package com.ss.android.wenda.list.loader;

import android.content.Context;

import com.ss.android.framework.config.UrlConfig;
import com.ss.android.wenda.common.loader.BaseListLoader;
import com.ss.android.wenda.model.Answer;
import com.ss.android.wenda.network.ApiServiceFactory;
import com.ss.android.wenda.network.IWendaApi;
import com.ss.android.wenda.network.WendaRetrofitApi;
import com.ss.android.wenda.response.AnswerListResponse;
import com.ss.android.wenda.response.SimpleApiResponse;
import com.ss.android.wenda.utils.ParamsMap;

import java.util.List;

import retrofit2.Call;

public class AnswerListLoader extends BaseListLoader<SimpleApiResponse<AnswerListResponse>, Answer> {

    public AnswerListLoader(Context context) {
        super(context);
    }


    @Override
    protected Call<SimpleApiResponse<AnswerListResponse>> createCall() {
        // Both request builders refill params first, so the offset reflects the latest response at
        // the moment the request is created.
        fillParams();
        return ApiServiceFactory.createService(UrlConfig.httpsIBase, IWendaApi.class)
                .answerList("/buzzqa/v1/question/brow/", params);
    }

    @Override
    protected com.bytedance.retrofit2.Call<SimpleApiResponse<AnswerListResponse>> createRequest() {
        fillParams();
        return ApiServiceFactory.createTtnetService(UrlConfig.httpsIBase, WendaRetrofitApi.class).answerList("/buzzqa/v1/question/brow/", params);
    }

    private void fillParams() {
        if (params == null) {
            params = new ParamsMap();
        }
        // A first load or a refresh asks from 0. Otherwise the next page starts at the server's
        // offset, so a last response with offset 12 makes the next request ask from 12.
        int offset = (getLastResponse() == null || isRefresh()) ? 0 : getLastResponse().data.offset;
        params.put("offset", String.valueOf(offset));
        params.put("count", String.valueOf(12));
    }

    @Override
    protected boolean hasMore(SimpleApiResponse<AnswerListResponse> response) {
        // has_more is a numeric flag, and any positive value means another page exists. A null
        // response or null data stops paging.
        return response != null && response.data != null && response.data.has_more > 0;
    }

    @Override
    protected void addResults(SimpleApiResponse<AnswerListResponse> response, List<Answer> results) {
        if (results != null && response != null && response.data != null && response.data.ans_list != null) {
            // Clearing only on refresh lets later pages pile up. A response with no ans_list
            // leaves the results untouched, even on refresh.
            if (isRefresh()) {
                results.clear();
            }
            results.addAll(response.data.ans_list);
        }
    }

}
