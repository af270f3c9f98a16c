/*
 * Exposes the lock screen's public entry points as a lazily created singleton whose methods all
 * forward to LockScreenManager, and declares the callbacks a host app supplies. The collaborator
 * setters return this so calls can be chained. init should come first, because
 * LockScreenManager.setLockEnabled throws while no context is stored.
 */
package com.ss.android.lockscreen;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class LockScreenApi {

    private static volatile LockScreenApi instance;

    /**
     * Double-checked locking: because the field is volatile, an instance published inside the lock
     * is visible to threads that take the fast path and skip the lock.
     */
    public static LockScreenApi getInstance() {
        if (instance == null) {
            synchronized (LockScreenApi.class) {
                if (instance == null) {
                    instance = new LockScreenApi();
                }
            }
        }
        return instance;
    }

    /**
     * Only the first call has any effect; LockScreenManager ignores later calls because of its
     * initialized flag.
     */
    public void init(Context context) {
        LockScreenManager.getInstance().init(context);
    }

    public void setLockEnabled(boolean isEnabled) {
        LockScreenManager.getInstance().setLockEnabled(isEnabled);
    }

    public void setLockType(int type) {
        LockScreenManager.getInstance().setLockType(type);
    }

    public boolean isLockOpen() {
        return LockScreenManager.getInstance().isLockOpen();
    }

    /**
     * Reports SettingsManager's server-enabled setting, not whether the user is logged in.
     */
    public boolean isLoginRequired() {
        return LockScreenManager.getInstance().isLoginRequired();
    }

    public boolean isLockEnabled() {
        return LockScreenManager.getInstance().isLockEnabled();
    }

    public void setLockVisible(boolean visible) {
        LockScreenManager.getInstance().setLockVisible(visible);
    }

    public void setLockStyle(int style) {
        LockScreenManager.getInstance().setLockStyle(style);
    }

    public void setKeepAlive(boolean keepAlive) {
        LockScreenManager.getInstance().setKeepAlive(keepAlive);
    }

    /**
     * Registers a new LockActionListener with ReceiverRegistry on each call. A null context is
     * ignored and any failure is swallowed.
     */
    public void startLockReceiver(Context context) {
        LockScreenManager.getInstance().startLockReceiver(context);
    }

    public LockScreenApi setHostDelegate(HostDelegate hostDelegate) {
        LockScreenManager.getInstance().setHostDelegate(hostDelegate);
        return this;
    }

    public LockScreenApi setLoginChecker(LoginChecker loginChecker) {
        LockScreenManager.getInstance().setLoginChecker(loginChecker);
        return this;
    }

    public LockScreenApi setHttpClient(HttpClient httpClient) {
        LockScreenManager.getInstance().setHttpClient(httpClient);
        return this;
    }

    public LockScreenApi setImageLoader(ImageLoader imageLoader) {
        LockScreenManager.getInstance().setImageLoader(imageLoader);
        return this;
    }

    public LockScreenApi setEventListener(EventListener eventListener) {
        LockScreenManager.getInstance().setEventListener(eventListener);
        return this;
    }

    /**
     * LockScreenManager only stores this delegate and hands the same object back from
     * getHostDelegate.
     */
    public interface HostDelegate {
        String getDeviceId();
        String getUpdateChannel();
        String getSessionId();
        String getUserId();
        String getCountry();
        String getRegion();
        Locale getLocale();
        boolean isSupported();
        int getVersionCode();
        Map<String, String> getExtraParams();
        void openSettings(Activity activity);
        void openScheme(Context context, String scheme);
    }

    public interface LoginChecker {
        boolean isDebug();
    }

    /**
     * LockActionSender posts JSON through post and treats a null or empty returned string as a
     * failed request. When no client has been set, actions are not sent at all.
     */
    public interface HttpClient {
        String get(String url);
        String post(String url, Map<String, String> headers, byte[] body, String contentType);
    }

    public interface ImageLoader {
        void loadImage(Context context, ImageView imageView, String url);
    }

    public interface EventListener {
        void onEvent(String event, JSONObject params);
    }
}
