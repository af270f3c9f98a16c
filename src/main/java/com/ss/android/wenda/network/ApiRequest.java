/*
 * Carries one call per SDK; ApiDispatcher runs whichever matches.
 */
package com.ss.android.wenda.network;

import retrofit2.Call;

/**
 * 对请求call和ttcall进行封装
 */

public class ApiRequest<T> {

    public Call<T> retrofitCall;

    public com.bytedance.retrofit2.Call<T> ttCall;
}
