// Stand-in for the i-mobile ad SDK, which no registry serves: no ad is ever loaded; requests end in the failure callback.
package jp.co.imobile.sdkads.android;

import java.util.List;

/** The SDK's listener: a(List) hears the native ads received, a(FailNotificationReason) a failure. */
public abstract class d {
    public void a(List<e> list) {
    }

    public void a(FailNotificationReason reason) {
    }
}
