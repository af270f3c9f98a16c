// Stand-in for the MoPub SDK, which no registry serves: no ad is ever loaded; requests end in onNativeFail.
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MoPubNative {
    private final Context mContext;
    private final String mAdUnitId;
    private MoPubNativeNetworkListener mListener;
    private final List<MoPubAdRenderer> mRenderers = new ArrayList<MoPubAdRenderer>();

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        if (context == null) {
            throw new IllegalArgumentException("Context may not be null.");
        }
        if (adUnitId == null) {
            throw new IllegalArgumentException("AdUnitId may not be null.");
        }
        if (listener == null) {
            throw new IllegalArgumentException("MoPubNativeNetworkListener may not be null.");
        }
        mContext = context;
        mAdUnitId = adUnitId;
        mListener = listener;
    }

    public void registerAdRenderer(MoPubAdRenderer renderer) {
        mRenderers.add(renderer);
    }

    public void makeRequest() {
        makeRequest(null);
    }

    /** No ad network answers here: the listener hears NETWORK_NO_FILL on the main thread. */
    public void makeRequest(RequestParameters requestParameters) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                MoPubNativeNetworkListener listener = mListener;
                if (listener != null) {
                    // The SDK fetches ads from its server and may call onNativeLoad; this stub
                    // never does, failing with NATIVE_RENDERER_CONFIGURATION while no renderer is
                    // registered and staying silent after destroy.
                    listener.onNativeFail(mRenderers.isEmpty() ? NativeErrorCode.NATIVE_RENDERER_CONFIGURATION : NativeErrorCode.NETWORK_NO_FILL);
                }
            }
        });
    }

    public void destroy() {
        mListener = null;
        mRenderers.clear();
    }

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }
}
