// Stand-in for the Amplitude analytics SDK, which no registry serves: events are kept in memory and dropped, nothing is sent.
package com.amplitude.api;

import android.app.Application;
import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AmplitudeClient {
    private static final int MAX_KEPT = 256;

    private final List<JSONObject> mEvents = new ArrayList<JSONObject>();
    private Context mContext;
    private String mApiKey;
    private String mUserId;
    private String mDeviceId;
    private JSONObject mUserProperties;
    private int mUploadThreshold = 30;
    private int mUploadBatchSize = 100;
    private boolean mForegroundTracking;

    public synchronized AmplitudeClient initialize(Context context, String apiKey) {
        mContext = context == null ? null : context.getApplicationContext();
        mApiKey = apiKey;
        return this;
    }

    /**
     * Only sets a flag in this stub, while the real SDK registers activity lifecycle callbacks on
     * the application here.
     */
    public synchronized AmplitudeClient enableForegroundTracking(Application application) {
        mForegroundTracking = application != null;
        return this;
    }

    public synchronized AmplitudeClient setDeviceId(String deviceId) {
        mDeviceId = deviceId;
        return this;
    }

    public synchronized AmplitudeClient setUserId(String userId) {
        mUserId = userId;
        return this;
    }

    public synchronized void setUserProperties(JSONObject userProperties) {
        mUserProperties = userProperties;
    }

    public synchronized AmplitudeClient setEventUploadThreshold(int threshold) {
        mUploadThreshold = threshold;
        return this;
    }

    public synchronized AmplitudeClient setEventUploadMaxBatchSize(int batchSize) {
        mUploadBatchSize = batchSize;
        return this;
    }

    /**
     * The real SDK stores each event in a local database and uploads it over the network, but this
     * stub keeps at most 256 in memory and drops them all once the upload threshold is reached.
     */
    public synchronized void logEvent(String eventType, JSONObject eventProperties, JSONObject groups, long timestamp, boolean outOfSession) {
        if (eventType == null || eventType.length() == 0) {
            return;
        }
        JSONObject event = new JSONObject();
        try {
            event.put("event_type", eventType);
            event.put("event_properties", eventProperties == null ? new JSONObject() : eventProperties);
            event.put("groups", groups == null ? new JSONObject() : groups);
            event.put("timestamp", timestamp);
            event.put("out_of_session", outOfSession);
            event.put("user_id", mUserId);
            event.put("device_id", mDeviceId);
        } catch (org.json.JSONException ignored) {
        }
        if (mEvents.size() >= MAX_KEPT) {
            mEvents.remove(0);
        }
        mEvents.add(event);
        if (mEvents.size() >= mUploadThreshold) {
            uploadEvents();
        }
    }

    /** Nothing leaves the process: the kept events are dropped. */
    public synchronized void uploadEvents() {
        mEvents.clear();
    }

    public synchronized int getPendingEventCount() {
        return mEvents.size();
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getUserId() {
        return mUserId;
    }
}
