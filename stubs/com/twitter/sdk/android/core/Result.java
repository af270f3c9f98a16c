// Stand-in for the Twitter Kit, which no registry serves: nobody is ever signed in and nothing reaches Twitter.
package com.twitter.sdk.android.core;

import retrofit2.Response;

public class Result<T> {
    public final T data;
    public final Response response;

    public Result(T data, Response response) {
        this.data = data;
        this.response = response;
    }
}
