package com.ss.android.application.app.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Envelope of the app's API answers: a message, "success" when the call worked, and the data.
 */
public class ApiResponse<T> {
    @Expose
    @SerializedName("message")
    public String message;
    @Expose
    @SerializedName("data")
    public T data;

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return "success".equals(message);
    }
}
