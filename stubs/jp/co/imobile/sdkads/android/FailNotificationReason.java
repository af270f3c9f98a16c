// Stand-in for the i-mobile ad SDK, which no registry serves: no ad is ever loaded; requests end in the failure callback.
package jp.co.imobile.sdkads.android;

public enum FailNotificationReason {
    RESPONSE,
    PARAM,
    AUTHORITY,
    PERMISSION,
    NETWORK_NOT_READY,
    NETWORK,
    AD_NOT_READY,
    NOT_DELIVERY_AD,
    SHOW_TIMEOUT,
    UNKNOWN
}
