/*
 * Loads a second answer list, from the questionother endpoint, using the same paging scheme as the
 * main answer loader. Before each request, built as either a Retrofit call or a TTNet request, the
 * offset and a page size of 12 are written into the shared params map. A refresh resets the offset
 * to 0 and clears the collected answers. Otherwise each page continues from the offset in the
 * previous response and is appended to the list.
 */
package com.ss.android.wenda.list.loader;

import android.content.Context;

import com.ss.android.framework.config.UrlConfig;
import com.ss.android.wenda.common.loader.BaseListLoader;
import com.ss.android.wenda.model.Answer;
import com.ss.android.wenda.network.ApiServiceFactory;
import com.ss.android.wenda.network.IWendaApi;
import com.ss.android.wenda.network.WendaRetrofitApi;
import com.ss.android.wenda.response.FoldAnswerListResponse;
import com.ss.android.wenda.response.SimpleApiResponse;
import com.ss.android.wenda.utils.ParamsMap;

import java.util.List;

import retrofit2.Call;

public class FoldAnswerListLoader extends BaseListLoader<SimpleApiResponse<FoldAnswerListResponse>, Answer> {

    public FoldAnswerListLoader(Context context) {
        super(context);
    }


    @Override
    protected Call<SimpleApiResponse<FoldAnswerListResponse>> createCall() {
        // Params are refilled before every request, so paging always follows the most recent
        // response.
        fillParams();
        return ApiServiceFactory.createService(UrlConfig.httpsIBase, IWendaApi.class)
                .foldAnswerList("/buzzqa/v1/questionother/brow/", params);
    }

    @Override
    protected com.bytedance.retrofit2.Call<SimpleApiResponse<FoldAnswerListResponse>> createRequest() {
        fillParams();
        return ApiServiceFactory.createTtnetService(UrlConfig.httpsIBase, WendaRetrofitApi.class).foldAnswerList("/buzzqa/v1/questionother/brow/", params);
    }

    private void fillParams() {
        if (params == null) {
            params = new ParamsMap();
        }
        // For example, after a response whose offset is 24, a non-refresh load requests from 24. A
        // refresh ignores the stored response and asks from 0.
        int offset = (getLastResponse() == null || isRefresh()) ? 0 : getLastResponse().data.offset;
        params.put("offset", String.valueOf(offset));
        params.put("count", String.valueOf(12));
    }

    @Override
    protected boolean hasMore(SimpleApiResponse<FoldAnswerListResponse> response) {
        // Any positive has_more value allows another page. A missing response or missing data ends
        // paging.
        return response != null && response.data != null && response.data.has_more > 0;
    }

    @Override
    protected void addResults(SimpleApiResponse<FoldAnswerListResponse> response, List<Answer> results) {
        if (response != null && response.data != null && response.data.ans_list != null && results != null) {
            // Only a refresh clears the list, and only when the response actually carries an
            // answer list. An empty or absent ans_list keeps the existing rows.
            if (isRefresh()) {
                results.clear();
            }
            results.addAll(response.data.ans_list);
        }
    }

}
