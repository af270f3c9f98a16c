/*
 * Holds the timing, error and attempt data for one image load and turns it into a JSON report,
 * with different fields for success and failure.
 */
package com.ss.android.application.app.imagecache;

import com.ss.android.application.app.image.listener.ImageErrorClassifier;
import com.ss.android.application.app.image.listener.ImageLoaderRegistry;
import com.ss.android.framework.page.ForegroundMonitor;

import org.json.JSONObject;

public class ImageLoadReport extends ImageRequest {
    public long loadTimeMs;
    public Throwable error;
    public int responseSize;
    public int attempt;

    public int finalState;

    public ImageLoadReport(String url, String host, boolean is_https) {
        super(url, host, is_https);
    }

    @Override
    public boolean isSuccess() {
        return success;
    }

    /**
     * On success, adds the latency in seconds (1500 ms becomes 1.5) and the response size when it
     * is positive. On failure, adds the HTTP status when the registered classifier sees an HTTP
     * error. Otherwise it adds the error message as a network failure, or nothing when error is
     * null. Any exception makes it return null.
     */
    @Override
    public JSONObject toJson() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("HTTP Endpoint", name);
            json.put("HTTP Host", host);
            json.put("HTTP Path", path);
            json.put("HTTP Scheme", scheme);
            json.put("Load Attempt", attempt);
            json.put("HTTP Final State", finalState);
            json.put("Background", !ForegroundMonitor.getInstance()
                    .isForeground());
            if (success) {
                json.put("HTTP Latency", loadTimeMs / 1000.0D);
                if (responseSize > 0) {
                    json.put("HTTP Response Size", responseSize);
                }

            } else {
                ImageErrorClassifier classifier = ImageLoaderRegistry.getInstance()
                        .getErrorClassifier();
                if (classifier != null && classifier.isHttpError(error)) {
                    json.put("HTTP Failure Type", "HTTP");
                    json.put("HTTP Status", classifier.getHttpStatus(error));
                } else if (error != null) {
                    json.put("HTTP Failure Type", "Network");
                    json.put("Network Failure Type", error.getMessage());
                }
            }
        } catch (Exception e) {
            json = null;
        }

        return json;
    }
}
