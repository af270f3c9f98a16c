/*
 * Implements LockScreenController by forwarding each call to one LockScreenApi, built on first use
 * and configured with adapters that route its host needs (ids, locale, network, images, events,
 * settings and scheme opening) back through the LockScreenDelegate singleton. initialize puts the
 * host into the delegate and only then initialises the controller, so the adapters reach a real
 * host as soon as the library queries them. The adapters look up the delegate on every call rather
 * than capturing a host, so replacing the host later through setDelegate takes effect in them too.
 * Other methods map one-to-one onto controller calls, some under different names.
 */
package com.ss.android.lockscreen.wrapper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.ss.android.lockscreen.LockScreenApi;
import com.ss.android.lockscreen.activity.lock.LockScreenActivity;
import com.ss.lockscreen.api.LockScreenController;
import com.ss.lockscreen.api.LockScreenHost;

import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class LockScreenBridge implements LockScreenController {
    private static final String TAG = LockScreenBridge.class.getSimpleName();
    /**
     * Lazily set by getController; volatile so that a thread skipping the lock in getController
     * sees a fully built controller rather than a partly published one.
     */
    private volatile LockScreenApi controller;

    @Override
    public void initialize(Context context, LockScreenHost delegate) {
        // A null host makes initialize do nothing, so the controller is never init'd; later calls
        // still build it through getController.
        if (delegate != null) {
            // The host must be stored before getController runs, because the adapters created in
            // createController read it and init may call them straight away.
            LockScreenDelegate.getInstance().setDelegate(delegate);
            getController().init(context);
            // Keep-alive follows the host's debug flag; the host was just set, so the delegate's
            // no-host default of true does not apply here.
            getController().setKeepAlive(LockScreenDelegate.getInstance().isDebug());
        }
    }

    @Override
    public void setScreenMode(int lockType) {
        getController().setLockType(lockType);
    }

    @Override
    public void setLockEnabled(boolean enable) {
        getController().setLockEnabled(enable);
    }

    /**
     * Reports getController().isLockEnabled().
     */
    @Override
    public boolean isLockEnabled() {
        return getController().isLockEnabled();
    }

    @Override
    public boolean isShowing() {
        // Reports whether the lock is currently open, which is a different query from
        // isLockEnabled.
        return getController().isLockOpen();
    }

    @Override
    public void setLockStyle(int lockStyle) {
        getController().setLockStyle(lockStyle);
    }

    @Override
    public void setShowNotification(boolean showNotification) {
        // The notification flag is passed on as the controller's lock visibility.
        getController().setLockVisible(showNotification);
    }

    @Override
    public void bindActivity(Activity activity) {
        // Opens the wrapper's settings screen from the given activity; a null activity is ignored.
        if (activity != null) {
            Intent intent = new Intent(activity, LockScreenSettingActivity.class);
            // NEW_TASK lets the start proceed outside the caller's task and NO_ANIMATION
            // suppresses the transition; openSettings below builds the same intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            activity.startActivity(intent);
        }
    }

    @Override
    public boolean isAvailable(Context context) {
        // True only for an instance of LockScreenActivity; any other context, including null,
        // gives false.
        return context instanceof LockScreenActivity;
    }

    @Override
    public void showLockScreen(Context context) {
        // Showing the lock screen is done by starting the controller's lock receiver with the
        // given context.
        getController().startLockReceiver(context);
    }

    /**
     * Double-checked locking: the unsynchronised first check keeps later calls lock-free, and the
     * second check inside the lock stops two threads that both saw null from building the
     * controller twice.
     */
    private LockScreenApi getController() {
        if (controller == null) {
            synchronized (LockScreenBridge.class) {
                if (controller == null) {
                    controller = createController();
                }
            }
        }
        return controller;
    }

    private LockScreenApi createController() {

        // Each setter in this chain returns the api, so the value stored in the field is the
        // singleton with all five adapters attached.
        return LockScreenApi.getInstance()
                /** Host Delegate **/
                .setHostDelegate(new LockScreenApi.HostDelegate() {
                    @Override
                    public String getDeviceId() {
                        return LockScreenDelegate.getInstance().getDeviceId();
                    }

                    @Override
                    public String getUpdateChannel() {
                        return LockScreenDelegate.getInstance().getUpdateChannel();
                    }

                    @Override
                    public String getSessionId() {
                        return LockScreenDelegate.getInstance().getSessionId();
                    }

                    @Override
                    public String getUserId() {
                        return LockScreenDelegate.getInstance().getUserId();
                    }

                    @Override
                    public String getCountry() {
                        return LockScreenDelegate.getInstance().getCountry();
                    }

                    @Override
                    public String getRegion() {
                        return LockScreenDelegate.getInstance().getRegion();
                    }

                    @Override
                    public Locale getLocale() {
                        return LockScreenDelegate.getInstance().getLocale();
                    }

                    @Override
                    public boolean isSupported() {
                        // Reports support unconditionally, whatever the host.
                        return true;
                    }

                    @Override
                    public int getVersionCode() {
                        return LockScreenDelegate.getInstance().getVersionCode();
                    }

                    @Override
                    public Map<String, String> getExtraParams() {
                        // No extra parameters are supplied to the library.
                        return null;
                    }

                    @Override
                    public void openSettings(Activity activity) {
                        Intent intent = new Intent(activity, LockScreenSettingActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        activity.startActivity(intent);
                    }

                    @Override
                    public void openScheme(Context activity, String scheme) {
                        LockScreenDelegate.getInstance().openScheme(activity, scheme);
                    }
                })
                /** Login Checker **/
                .setLoginChecker(new LockScreenApi.LoginChecker() {
                    @Override
                    public boolean isDebug() {
                        return LockScreenDelegate.getInstance().isDebug();
                    }
                })
                /** Http Client **/
                .setHttpClient(new LockScreenApi.HttpClient() {
                    // get fetches the url through the host's getPref, which sends a network GET.
                    @Override
                    public String get(String key) {
                        return LockScreenDelegate.getInstance().getPref(key);
                    }

                    @Override
                    public String post(String url, Map<String, String> headers, byte[] content, String contentType) {
                        // Request arguments pass through unchanged; the delegate returns null when
                        // no host is set.
                        return LockScreenDelegate.getInstance().postRequest(url, headers, content, contentType);
                    }

                })
                .setImageLoader(new LockScreenApi.ImageLoader() {
                    @Override
                    public void loadImage(Context context, ImageView imageView, String url) {
                        // Size 0 is passed to the host loader, since the library's callback
                        // carries no size.
                        LockScreenDelegate.getInstance().loadImage(context, imageView, url, 0);
                    }
                })
                .setEventListener(new LockScreenApi.EventListener() {
                    @Override
                    public void onEvent(String tag, JSONObject object) {
                        // Events go to the host, or are dropped when none is set.
                        LockScreenDelegate.getInstance().sendEvent(tag, object);
                    }
                });
    }
}
