/*
 * Turns a throwable into the HTTP status code the network helper extracts, or into -1 when the
 * helper does not recognise it as an HTTP response error.
 */
package com.ss.android.application.ugc;

import com.ss.android.article.ugc.callback.UgcErrorMapper;
import com.ss.android.network.utils.NetworkServiceHelper;

public class ErrorCodeResolver implements UgcErrorMapper {
    @Override
    public int mapError(Throwable throwable) {
        return NetworkServiceHelper.isHttpResponseException(throwable) ? NetworkServiceHelper.getHttpStatusCode(throwable) : -1;
    }
}
