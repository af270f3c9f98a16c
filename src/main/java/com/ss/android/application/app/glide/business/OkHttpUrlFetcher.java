package com.ss.android.application.app.glide.business;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.model.GlideUrl;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;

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
public class OkHttpUrlFetcher extends com.bumptech.glide.integration.okhttp3.OkHttpStreamFetcher {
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
    private GlideUrl glideUrl;
    private Context context;
    private boolean failed;
    private Throwable error;
    private long startTime;

    public OkHttpUrlFetcher(Context context, Call.Factory client, GlideUrl url) {
        super(client, url);
        this.glideUrl = url;
        this.context = context;
    }

    @Override
    public void loadData(Priority priority, final DataCallback<? super InputStream> callback) {
        Logger.d(TAG, "load Data: " + getCacheKey());
        // Both the failure report and cleanup() measure their time from here.
        startTime = System.currentTimeMillis();
        super.loadData(priority, new DataCallback<InputStream>() {
          @Override
          public void onDataReady(InputStream inputStream) {
            // available() counts only the bytes readable without blocking, so this size can be
            // below the full body. cleanup() reports it on success.
            try {
                contentLength = inputStream.available();
            } catch (IOException ignored) {
            }
            callback.onDataReady(inputStream);
          }

          @Override
          public void onLoadFailed(Exception e) {
            // A cancelled load is passed on with no failure report, but is marked failed so
            // cleanup() does not report it as a success.
            if (TextUtils.equals(e.getMessage(), "Canceled")) {
                failed = true;
                error = e;
                callback.onLoadFailed(e);
                return;
            }
            long time = System.currentTimeMillis() - startTime;
            Logger.d(TAG, "loadData exception: " + getCacheKey() + " " + time + " " + e.getMessage());
            CacheSizeMonitor.reportLoad(OkHttpUrlFetcher.this.context, "IMG", false, glideUrl.toStringUrl(),
                    0, time, e);

            ImageErrorClassifier imageErrorClassifier = ImageLoaderRegistry.getInstance().getErrorClassifier();
            // 18 is used when no classifier is registered.
            int errorCode = 18;
            if (imageErrorClassifier != null) {
                errorCode = imageErrorClassifier.getErrorCode(OkHttpUrlFetcher.this.context, e);
            }
            MonitorReporter.reportRequestError(time, System.currentTimeMillis(), glideUrl.toStringUrl(), "", null, errorCode, monitorExtras);
            // With these set, cleanup() skips the success load report and reports this error's
            // status code instead of 200.
            failed = true;
            error = e;
            callback.onLoadFailed(e);
          }
        });
    }

    public String getCacheKey() {
        return glideUrl.getCacheKey();
    }

    @Override
    public void cleanup() {
        // A status report is sent on every cleanup, whether the load succeeded or failed.
        // super.cleanup() runs only after it.
        long finishTime = System.currentTimeMillis();
        long timeConsume = finishTime - startTime;
        if (!failed) {
            CacheSizeMonitor.reportLoad(this.context, "IMG", true, getCacheKey(),
                    this.contentLength, timeConsume, null);
            Logger.d(TAG, "cleanup: " + getCacheKey());
        }
        ImageErrorClassifier imageErrorClassifier = ImageLoaderRegistry.getInstance().getErrorClassifier();
        int errorCode = 200;
        if (failed && imageErrorClassifier != null) {
            errorCode = imageErrorClassifier.getStatusCode(error, null);
        }
        MonitorReporter.reportRequestStatus(timeConsume, System.currentTimeMillis(), glideUrl.toStringUrl(), "", null, errorCode, monitorExtras);
        super.cleanup();
    }

    @Override
    public void cancel() {
        Logger.d(TAG, "cancel: " + getCacheKey());
        super.cancel();
    }
}
