// Stand-in for the i-mobile ad SDK, which no registry serves: no ad is ever loaded; requests end in the failure callback.
package jp.co.imobile.sdkads.android;

import java.util.List;

/** The SDK's listener: onNativeAdDataReceived hears the native ads received, onFailed a failure. */
public abstract class ImobileSdkAdListener {
    public void onNativeAdDataReceived(List<ImobileSdkAdsNativeObject> list) {
    }

    public void onFailed(FailNotificationReason reason) {
    }
}
