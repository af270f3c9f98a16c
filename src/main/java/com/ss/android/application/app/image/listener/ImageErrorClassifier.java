package com.ss.android.application.app.image.listener;

import android.content.Context;

/**
 * Turns an image load failure into the codes that the monitor and the statistics report.
 */
public interface ImageErrorClassifier {
    /**
     * The error code of the request-error report.
     */
    int getErrorCode(Context context, Throwable error);

    /**
     * The status code of the request-status report; the address of the failed connection, when
     * the error names one, goes to ip[0].
     */
    int getStatusCode(Throwable error, String[] ip);

    boolean isHttpError(Throwable error);

    int getHttpStatus(Throwable error);
}
