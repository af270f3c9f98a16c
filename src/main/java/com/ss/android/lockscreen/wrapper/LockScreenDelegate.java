/*
 * Process-wide singleton that holds the app-supplied LockScreenHost and forwards every host call
 * to it. Until setDelegate is given a host, each getter returns a default instead: null for
 * strings and locale, 0 for the version code and true for isDebug, and void calls do nothing.
 * LockScreenBridge stores the host here and reads it back through its library adapters, while the
 * settings screen reports attach and detach through it.
 */
package com.ss.android.lockscreen.wrapper;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.ss.lockscreen.api.LockScreenHost;

import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class LockScreenDelegate implements LockScreenHost{
    /**
     * Volatile for the double-checked locking in getInstance, so a second thread never sees a
     * partly constructed instance.
     */
    private static volatile LockScreenDelegate instance = null;
    private LockScreenHost delegate;

    public static LockScreenDelegate getInstance() {
        if (instance == null) {
            synchronized (LockScreenDelegate.class) {
                if (instance == null) {
                    instance = new LockScreenDelegate();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces any earlier host; passing null puts every call back on its defaults.
     */
    public void setDelegate(LockScreenHost delegate) {
        this.delegate = delegate;
    }

    @Override
    public String getDeviceId() {
        return delegate != null ? delegate.getDeviceId() : null;
    }

    @Override
    public String getUpdateChannel() {
        return delegate != null ? delegate.getUpdateChannel() : null;
    }

    @Override
    public String getSessionId() {
        return delegate != null ? delegate.getSessionId() : null;
    }

    @Override
    public String getUserId() {
        return delegate != null ? delegate.getUserId() : null;
    }

    @Override
    public String getCountry() {
        return delegate != null ? delegate.getCountry() : null;
    }

    @Override
    public String getRegion() {
        return delegate != null ? delegate.getRegion() : null;
    }

    @Override
    public Locale getLocale() {
        return delegate != null ? delegate.getLocale() : null;
    }

    @Override
    public int getVersionCode() {
        // 0 stands for an unknown version when no host is set.
        return delegate != null ? delegate.getVersionCode() : 0;
    }

    @Override
    public void openScheme(Context context, String scheme) {
        if (delegate != null) {
            delegate.openScheme(context, scheme);
        }
    }

    @Override
    public boolean isDebug() {
        // With no host, debug is assumed on.
        return delegate != null ? delegate.isDebug() : true;
    }

    @Override
    public String getPref(String key) {
        return delegate != null ? delegate.getPref(key) : null;
    }

    @Override
    public String postRequest(String url, Map<String, String> headers, byte[] content, String contentType) {
        return delegate != null ? delegate.postRequest(url, headers, content, contentType) : null;
    }

    @Override
    public void loadImage(Context context, ImageView imageView, String url, int size) {
        if (delegate != null) {
            delegate.loadImage(context, imageView, url, size);
        }
    }

    @Override
    public void sendEvent(String tag, JSONObject object) {
        if (delegate != null) {
            delegate.sendEvent(tag, object);
        }
    }

    @Override
    public void attachActivity(Activity activity) {
        if (delegate != null) {
            delegate.attachActivity(activity);
        }
    }

    @Override
    public void detachActivity(Activity activity) {
        if (delegate != null) {
            delegate.detachActivity(activity);
        }
    }
}
