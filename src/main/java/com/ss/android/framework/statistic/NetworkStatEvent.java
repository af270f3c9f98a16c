/*
 * Carries the outcome of one network request as a statistic event and renders it as a flat JSON
 * object. The URL parts (name, host, path, scheme) and the success flag come from the image
 * request base. Callers fill the latency, failure, cancelled, content type and item ID fields
 * before toJson runs. toJson writes exactly one outcome branch, checked in order: success, then
 * cancelled, then failure.
 */
package com.ss.android.framework.statistic;

import com.ss.android.application.app.imagecache.ImageRequest;
import com.ss.android.framework.hybird.WapStatHelper;
import com.ss.android.framework.page.ForegroundMonitor;
import com.ss.android.utils.kit.string.StringUtils;

import org.json.JSONObject;

public class NetworkStatEvent extends ImageRequest {

    /**
     * Request duration in milliseconds; toJson divides it by 1000, so 2500 is written as 2.5 under
     * "HTTP Latency".
     */
    public long latency;
    public Throwable failure;
    public boolean cancelled = false;
    public String contentType;
    public long itemId;

    public NetworkStatEvent(String url, String source, boolean success) {
        super(url, source, success);
    }

    @Override
    public boolean isSuccess() {
        return success;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("HTTP Endpoint", name);
            jsonObject.put("HTTP Host", host);
            jsonObject.put("HTTP Path", path);
            jsonObject.put("HTTP Scheme", scheme);
            // Read when toJson runs, so it reflects the app state at serialization time rather
            // than when the request happened.
            jsonObject.put("Background", !ForegroundMonitor.getInstance().isForeground());
            if (!StringUtils.isEmpty(contentType)) {
                jsonObject.put("HTTP Content Type", contentType);
            }

            // Success wins over cancelled: if both are set, only the latency is written.
            if (success) {
                jsonObject.put("HTTP Latency", ((double) latency) / 1000.);
            } else if (cancelled) {
                jsonObject.put("HTTP Failure Type", "Cancelled");
            } else {
                // Only WAP-typed failures add failure keys; any other failure leaves just the
                // common keys.
                if (failure instanceof WapStatHelper.WapCustonException) {
                    jsonObject.put("HTTP Failure Type", "WAP");
                    jsonObject.put("Network Failure Type", failure.getMessage());
                    jsonObject.put("Item ID", String.valueOf(itemId));
                }
            }
        } catch (Exception e) {
            // Any exception while building makes the whole result null rather than partial.
            jsonObject = null;
        }
        return jsonObject;
    }
}
