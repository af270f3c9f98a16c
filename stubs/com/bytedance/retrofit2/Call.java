// Stand-in for the maker's retrofit-like network library, which no registry serves: one request of a service.
package com.bytedance.retrofit2;

import java.io.IOException;

public interface Call<T> extends Cloneable {
    SsResponse<T> execute() throws IOException;

    void enqueue(Callback<T> callback);

    boolean isExecuted();

    void cancel();

    boolean isCanceled();

    Call<T> clone();
}
