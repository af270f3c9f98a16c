package com.ss.android.application.app.glide.business;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.b.d;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import com.bytedance.framwork.core.monitor.MonitorReporter;
import com.ss.android.application.app.imagecache.CacheSizeMonitor;
import com.ss.android.application.app.image.listener.ImageErrorClassifier;
import com.ss.android.application.app.image.listener.ImageLoaderRegistry;
import com.ss.android.utils.kit.Logger;

/**
 * Wraps the base fetcher to time each load and report its outcome to CacheSizeMonitor and
 * MonitorReporter.
 */
public class OkHttpUrlFetcher extends com.bumptech.glide.integration.okhttp3.a_2 {
    public static String TAG = OkHttpUrlFetcher.class.getSimpleName();
    /**
     * Shared by all instances and sent with every report to mark it as an image request.
     */
    private static JSONObject monitorExtras = new JSONObject();

    static {
        try {
            monitorExtras.put("image", 1);
        } catch (JSONException e) {
        }
    }

    private int contentLength;
    private d glideUrl;
    private Context context;
    private boolean failed;
    private Throwable error;
    private long startTime;

    public OkHttpUrlFetcher(Context context, okhttp3.e.a_2 client, d url) {
        super(client, url);
        this.glideUrl = url;
        this.context = context;
    }

    @Override
    public InputStream a(Priority priority) throws Exception {
        Logger.log(TAG, "load Data: " + b());
        // Both the failure report and a() measure their time from here.
        startTime = System.currentTimeMillis();
        try {
            InputStream inputStream = super.a(priority);
            // available() counts only the bytes readable without blocking, so this size can be
            // below the full body. a() reports it on success.
            contentLength = inputStream.available();
            return inputStream;
        } catch (Exception e) {
            // A cancelled load is rethrown with no report, and failed stays false.
            if (TextUtils.equals(e.getMessage(), "Canceled")) {
                throw e;
            }
            long time = System.currentTimeMillis() - startTime;
            Logger.log(TAG, "loadData exception: " + b() + " " + time + " " + e.getMessage());
            CacheSizeMonitor.reportLoad(this.context, "IMG", false, glideUrl.b(),
                    0, time, e);

            ImageErrorClassifier imageErrorClassifier = ImageLoaderRegistry.getInstance().getErrorClassifier();
            // 18 is used when no classifier is registered.
            int errorCode = 18;
            if (imageErrorClassifier != null) {
                errorCode = imageErrorClassifier.getErrorCode(this.context, e);
            }
            MonitorReporter.reportRequestError(time, System.currentTimeMillis(), glideUrl.b(), "", null, errorCode, monitorExtras);
            // With these set, a() skips the success load report and reports this error's status
            // code instead of 200.
            failed = true;
            error = e;
            throw e;
        }
    }

    @Override
    public void a() {
        // A status report is sent on every cleanup, whether the load succeeded or failed.
        // super.a() runs only after it.
        long finishTime = System.currentTimeMillis();
        long timeConsume = finishTime - startTime;
        if (!failed) {
            CacheSizeMonitor.reportLoad(this.context, "IMG", true, b(),
                    this.contentLength, timeConsume, null);
            Logger.log(TAG, "cleanup: " + b());
        }
        ImageErrorClassifier imageErrorClassifier = ImageLoaderRegistry.getInstance().getErrorClassifier();
        int errorCode = 200;
        if (failed && imageErrorClassifier != null) {
            errorCode = imageErrorClassifier.getStatusCode(error, null);
        }
        MonitorReporter.reportRequestStatus(timeConsume, System.currentTimeMillis(), glideUrl.b(), "", null, errorCode, monitorExtras);
        super.a();
    }

    @Override
    public void c() {
        Logger.log(TAG, "cancel: " + b());
        super.c();
    }
}
