/*
 * Adapts the image loader's error classification to NetworkServiceHelper: each of the four methods
 * forwards its arguments unchanged to one helper call and returns that result, with no state of
 * its own.
 */
package com.ss.android.framework.image;

import android.content.Context;

import com.ss.android.application.app.image.listener.ImageErrorClassifier;
import com.ss.android.network.utils.NetworkServiceHelper;

/** Classifies image fetch failures with the network layer's own error codes. */
public class ImageFetcherFactory implements ImageErrorClassifier {

    @Override
    public int getErrorCode(Context context, Throwable error) {
        return NetworkServiceHelper.toApiErrorCode(context, error);
    }

    @Override
    public int getStatusCode(Throwable error, String[] ip) {
        // This status lookup goes to the helper's getErrorCode, not getHttpStatusCode; the ip
        // array is passed along as given.
        return NetworkServiceHelper.getErrorCode(error, ip);
    }

    @Override
    public boolean isHttpError(Throwable error) {
        return NetworkServiceHelper.isHttpResponseException(error);
    }

    @Override
    public int getHttpStatus(Throwable error) {
        return NetworkServiceHelper.getHttpStatusCode(error);
    }
}
