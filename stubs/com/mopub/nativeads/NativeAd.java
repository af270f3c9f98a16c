// Stand-in for the MoPub SDK, which no registry serves: no ad is ever loaded; requests end in onNativeFail.
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;

public class NativeAd {
    private final Context mContext;
    private final BaseNativeAd mBaseNativeAd;
    private MoPubNativeEventListener mEventListener;

    public NativeAd(Context context, BaseNativeAd baseNativeAd) {
        mContext = context;
        mBaseNativeAd = baseNativeAd;
    }

    public BaseNativeAd getBaseNativeAd() {
        return mBaseNativeAd;
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
        mEventListener = listener;
    }

    public void destroy() {
        mBaseNativeAd.destroy();
        mEventListener = null;
    }

    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }
}
