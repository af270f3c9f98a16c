package com.ss.android.application.app.api;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope of the app's API answers: a message, "success" when the call worked, and the data.
 */
public class ApiResponse<T> {
    @SerializedName("message")
    public String message;
    @SerializedName("data")
    public T data;

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return "success".equals(message);
    }
}
