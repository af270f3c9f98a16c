package com.ss.android.application.app.search;

import com.ss.android.application.app.core.ApiPaths;
import com.ss.android.framework.retrofit.RetrofitApiClient;
import com.ss.android.utils.app.RequestParams;

import java.util.Map;

/**
 * Requests of the search page. Each runs on the calling thread, so callers keep it off the main
 * thread.
 */
public class SearchApi {
    public static final String HOT_WORDS = ApiPaths.SEARCH + "/hot_words";

    private static final SearchApi instance = new SearchApi();

    public static SearchApi getInstance() {
        return instance;
    }

    /**
     * Returns the raw response, an ApiResponse whose data is a SearchHotWordData.
     */
    public String getHotWords(Map<String, Object> params) throws Exception {
        RequestParams requestParams = new RequestParams(HOT_WORDS);
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                requestParams.put(entry.getKey(), entry.getValue());
            }
        }
        return RetrofitApiClient.getInstance().resolveStaticDns(requestParams.build());
    }
}
