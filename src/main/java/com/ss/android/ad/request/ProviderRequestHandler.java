package com.ss.android.ad.request;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;

import com.ss.android.ad.AdUtils;
import com.ss.android.ad.loader.AdLoader;
import com.ss.android.utils.kit.Logger;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Handles request for one ad provider.
 * Invoke {@link #handleRequest()} to execute request.
 * Dependent handlers are triggered from {@link #onFailure(String, String)}.
 */
public class ProviderRequestHandler implements RequestHandler, RequestHandler.RequestListener {

    private static final String TAG = ProviderRequestHandler.class.getSimpleName();

    private String type;
    private int providerId;
    private AdLoader.AdLoadListener listener;
    private AdLoader adProvider;
    private long startTime;
    /**
     * Starts at 0. mergeHandlers adds one reference per predecessor, and onFailure releases one
     * per predecessor, so the handler runs only when its last predecessor fails.
     */
    private AtomicInteger refCount = new AtomicInteger(0);
    private List<RequestHandler> pendingHandlers = new LinkedList<>();

    private boolean timedOut;

    public ProviderRequestHandler(String type, AdLoader.AdLoadListener listener, AdLoader adProvider, int providerId) {
        this.type = type;
        this.listener = listener;
        this.adProvider = adProvider;
        this.providerId = providerId;
        this.startTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void addDependent(RequestHandler requestHandler) {
        pendingHandlers.add(requestHandler);
    }

    @Override
    public void retain() {
        refCount.getAndAdd(1);
    }

    @Override
    public int release() {
        return refCount.decrementAndGet();
    }

    /**
     * Exact, case-sensitive match against a fixed set of messages. A null message returns false.
     */
    public static boolean isFatalError(String msg) {
        return "Config Invalid".equals(msg) || "Placement Invalid".equals(msg) || "GMS Exception".equals(msg)
                || "Flurry Not Initialized".equals(msg) || "DU Init Failed".equals(msg)
                || "IMobile Init Failed".equals(msg);
    }

    /**
     * start the ad load request
     */
    @Override
    public void handleRequest() {
        Logger.d(TAG, "handleRequest, providerId-->" + providerId);
        // Without a loader nothing is requested and no listener callback fires, so any dependents
        // are never released by this handler.
        if (adProvider != null) {
            adProvider.tryPreloadAd(type, this);
        }
    }

    public int getProviderNumber() {
        return providerId;
    }

    @Override
    public void onSuccess(String slotId) {
        AdUtils.assertAdThread();
        if (listener != null) {
            listener.onPreloadSuccess(type, slotId, getProviderNumber(), elapsedSeconds());
            // Once a timeout has been recorded, later callbacks still report the success but no
            // longer report onPreloadFinished.
            if (!timedOut) {
                listener.onPreloadFinished(type);
            }
        }
    }

    @Override
    public void onFailure(String slotId, String msg) {
        AdUtils.assertAdThread();
        // invoke cascaded provider's handleRequest()
        if (listener != null) {
            listener.onPreloadFailed(type, slotId, getProviderNumber(), msg, elapsedSeconds());
            // onPreloadFinished is reported here only when no dependents are waiting. Otherwise the
            // dependents continue the load.
            if (pendingHandlers.isEmpty() && !timedOut) {
                listener.onPreloadFinished(type);
            }
        }

        if (!timedOut) {
            if (!pendingHandlers.isEmpty()) {
                // Each dependent is released once by this predecessor and starts only when its
                // count reaches zero. Clearing afterwards keeps a second onFailure from releasing
                // the same dependents again.
                for (RequestHandler handler : pendingHandlers) {
                    if (handler.release() == 0) {
                        handler.handleRequest();
                    }
                }
                pendingHandlers.clear();
            }
            // The flag is set after the dependents are triggered, so the timed-out callback still
            // starts the next round. Only later callbacks are suppressed.
            if ("Request Timeout".equals(msg)) {
                timedOut = true;
            }

            if ("Request Timeout".equals(msg)) {
                timedOut = true;
            }
        }
    }

    @Override
    public void onSkipped(String type) {
        AdUtils.assertAdThread();
        if (listener != null) {
            listener.onPreloadFinished(type);
        }
    }

    @Override
    public int getProviderId() {
        return providerId;
    }

    /**
     * Web view based providers on API 21 and later need the
     * "com.google.android.webview" package to be installed.
     *
     * @param context Context
     * @return false if the provider needs the web view package and it is missing
     */
    protected boolean isWebViewReady(Context context) {
        boolean packageAvailable = true;

        // The package check runs only for web view providers on API 21 and later. In every other
        // case the result stays true, and a missing package reads as false.
        if (isWebViewProvider(providerId) && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo packageInfo = pm.getPackageInfo("com.google.android.webview",
                        PackageManager.GET_ACTIVITIES);
                packageAvailable = packageInfo != null;
            } catch (PackageManager.NameNotFoundException e) {
                packageAvailable = false;
            }
        }

        return packageAvailable;
    }

    public static boolean isWebViewProvider(int providerId) {
        // Ids are grouped by thousands. For example, 2100 / 1000 = 2 is a web view provider, while
        // 1100 / 1000 = 1 is not.
        int providerType = providerId / 1000;
        return providerType == 2;
    }

    private double elapsedSeconds() {
        // elapsedRealtime is monotonic, so wall-clock changes do not skew this. For example, 2500
        // ms gives 2.5.
        return (SystemClock.elapsedRealtime() - this.startTime) / 1000d;
    }
}
