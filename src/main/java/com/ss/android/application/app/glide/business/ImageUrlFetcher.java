/*
 * Downloads one image for Glide from a list of candidate urls, trying each in turn and returning
 * the first stream that loads. loadData calls loadStream, which calls fetchFromUrls; that loop
 * calls fetchUrl once per url and reports each attempt's success or failure to CacheSizeMonitor
 * and MonitorReporter. fetchUrl keeps the running call, response body and stream in fields shared
 * with cancel() and cleanup(). cancel() may run while the loop is blocked in a request; it marks
 * the fetcher canceled so the loop stops instead of moving on. Glide calls cleanup() afterwards to
 * close what the last attempt opened.
 */
package com.ss.android.application.app.glide.business;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import com.bytedance.framwork.core.monitor.MonitorReporter;
import com.ss.android.application.app.imagecache.CacheSizeMonitor;
import com.ss.android.application.app.image.ImageUrls;
import com.ss.android.application.app.image.listener.ImageErrorClassifier;
import com.ss.android.application.app.image.listener.ImageLoaderRegistry;

public class ImageUrlFetcher implements DataFetcher<InputStream> {
    public static String TAG = ImageUrlFetcher.class.getSimpleName();
    /**
     * Filled once when the class loads and shared by all instances; every MonitorReporter call
     * here sends it.
     */
    private static JSONObject monitorExtras = new JSONObject();

    static {
        try {
            monitorExtras.put("image", 1);
        } catch (JSONException e) {
        }
    }

    private final Call.Factory client;
    private GlideUrl glideUrl;
    private Context context;
    private InputStream stream;
    private ResponseBody response;
    private ImageUrls model;
    /**
     * Volatile so that writes made in cancel() are seen by the thread running the loop.
     */
    private volatile boolean canceled;
    private volatile Call call;
    /**
     * Comes from available(), which counts only bytes readable without blocking, so it can be
     * below the full body size.
     */
    private int contentLength;

    public ImageUrlFetcher(Context context, Call.Factory client, ImageUrls model) {
        this.client = client;
        this.model = model;
        // urls must be non-empty, since get(0) throws otherwise. getCacheKey() and most reports always name
        // this first url, even when a later one is tried.
        this.glideUrl = new GlideUrl(model.urls.get(0));
        this.context = context;
    }

    @Override
    public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
        InputStream inputStream;
        try {
            // Any failure, including "Canceled" and "All attempts failed", goes to onLoadFailed
            // instead of being thrown to Glide.
            inputStream = loadStream(priority);
        } catch (Exception e) {
            callback.onLoadFailed(e);
            return;
        }
        callback.onDataReady(inputStream);
    }

    public InputStream loadStream(Priority priority) throws Exception {
        InputStream inputStream = fetchFromUrls(model);
        // Reads available() again on the stream that fetchFromUrls already measured.
        contentLength = inputStream.available();
        return inputStream;
    }

    // Tries the urls in order and returns the first stream that loads
    private InputStream fetchFromUrls(ImageUrls model) throws Exception {
        if (model.urls == null || model.urls.size() == 0) {
            throw new Exception("Url list is null or empty");
        }

        InputStream stream = null;
        for (int i = 0; i < model.urls.size(); i++) {
            String imgUrl = model.urls.get(i);
            long startTime = System.currentTimeMillis();
            try {
                // On failure, stream keeps its earlier value, which is null because the loop
                // returns on the first non-null stream.
                stream = fetchUrl(new GlideUrl(imgUrl));
                this.contentLength = stream.available();
                long timeConsume = System.currentTimeMillis() - startTime;
                CacheSizeMonitor.reportLoad(this.context, "IMG", true, getCacheKey(),
                        this.contentLength, timeConsume, null, i, i == (model.urls.size() - 1) ? 1 : 0);
                MonitorReporter.reportRequestStatus(timeConsume, System.currentTimeMillis(), glideUrl.toStringUrl(), "", null, 200, monitorExtras);
            } catch (Exception e) {
                // canceled is set by cancel(). Once it is set, any failure becomes "Canceled", which
                // stops the loop instead of trying the next url.
                if (canceled) {
                    throw new Exception("Canceled");
                }
                // An exception whose message is exactly "Canceled" is rethrown unreported, so the
                // remaining urls are not tried.
                if (TextUtils.equals(e.getMessage(), "Canceled")) {
                    throw e;
                }
                long timeConsume = System.currentTimeMillis() - startTime;
                CacheSizeMonitor.reportLoad(this.context, "IMG", false, glideUrl.toStringUrl(),
                        0, timeConsume, e, i, i == (model.urls.size() - 1) ? 1 : 0);

                ImageErrorClassifier imageErrorClassifier = ImageLoaderRegistry.getInstance().getErrorClassifier();
                // Used when no classifier is registered.
                int finalErrorCode = 18;
                if (imageErrorClassifier != null) {
                    finalErrorCode = imageErrorClassifier.getErrorCode(this.context, e);
                }
                MonitorReporter.reportRequestError(timeConsume, System.currentTimeMillis(), glideUrl.toStringUrl(), "", null, finalErrorCode, monitorExtras);

                // Used when no classifier is registered.
                int errorCode = 1;
                if (imageErrorClassifier != null) {
                    errorCode = imageErrorClassifier.getStatusCode(e, null);
                }
                MonitorReporter.reportRequestStatus(timeConsume, System.currentTimeMillis(), glideUrl.toStringUrl(), "", null, errorCode, monitorExtras);
            }

            // Returning here means later urls are never requested once one succeeds.
            if (stream != null) {
                return stream;
            }
        }

        // Reached only after every url in the list has failed.
        if (stream == null) {
            throw new Exception("All attempts failed");
        }

        return stream;
    }

    /**
     * Stores call, response and stream in fields so that cancel() can cancel the running call and cleanup()
     * can close the latest body and stream.
     */
    private InputStream fetchUrl(GlideUrl url) throws Exception {
        Request.Builder requestBuilder = new Request.Builder().url(url.toStringUrl());

        for (Map.Entry<String, String> headersEntry : url.getHeaders().entrySet()) {
            requestBuilder.addHeader(headersEntry.getKey(), headersEntry.getValue());
        }

        Request request = requestBuilder.build();
        // Stored before execute() blocks, so cancel() can cancel this exact call from another
        // thread.
        call = client.newCall(request);
        Response response = call.execute();
        // Saved before the status check so cleanup() can close the body even when the request
        // failed.
        this.response = response.body();
        if (!response.isSuccessful()) {
            response.close();
            // For example, a 404 produces "Request failed with code: 404", which the loop catches
            // before trying the next url.
            throw new IOException("Request failed with code: " + response.code());
        }

        long contentLength = this.response.contentLength();
        stream = ContentLengthInputStream.obtain(this.response.byteStream(), contentLength);
        return stream;
    }

    @Override
    public void cleanup() {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            // Ignored
        }

        if (response != null) {
            response.close();
        }
    }

    @Override
    public void cancel() {
        // Set before the call is cancelled, so when the blocked execute() throws, the loop's catch
        // already sees the flag.
        canceled = true;
        Call local = call;
        if (local != null) {
            local.cancel();
        }
    }

    public String getCacheKey() {
        return glideUrl.getCacheKey();
    }

    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public DataSource getDataSource() {
        // Tells Glide the data came over the network.
        return DataSource.REMOTE;
    }
}
