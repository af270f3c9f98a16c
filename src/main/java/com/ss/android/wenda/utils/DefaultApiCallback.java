package com.ss.android.wenda.utils;

import com.ss.android.wenda.network.ApiCallback;
import com.ss.android.wenda.response.SimpleApiResponse;

/**
 * For requests whose outcome the page does not show: the result is dropped.
 */
public class DefaultApiCallback implements ApiCallback<SimpleApiResponse<Void>> {
    @Override
    public void onSuccess(SimpleApiResponse<Void> response) {
    }

    @Override
    public void onError(Throwable error) {
    }
}
