/*
 * Gson-mapped container that pairs a title image URL, the intent to open and the raw
 * NotifyMessage, using the JSON keys given by the SerializedName annotations.
 */
package com.ss.android.application.app.notify.model;

import android.content.Intent;

import com.google.gson.annotations.SerializedName;
import com.ss.android.application.app.notify.NotifyMessage;

public class NotifyPayload {
    @SerializedName("notify_title_image_url")
    public String mImageUrl;
    @SerializedName("notify_link_intent")
    public Intent mLinkIntent;
    @SerializedName("raw_message_model")
    public NotifyMessage mMessageModel;
}
