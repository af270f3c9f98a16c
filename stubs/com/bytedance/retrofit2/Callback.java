// Stand-in for the maker's retrofit-like network library, which no registry serves: hears how a call ended.
package com.bytedance.retrofit2;

public interface Callback<T> {
    void onResponse(Call<T> call, SsResponse<T> response);

    void onFailure(Call<T> call, Throwable t);
}
