/*
 * Keeps one foreground notification for a weakly held Service and redraws it only when the shown
 * item changes. Subclasses supply building, copying, id and equality; show stores a copy, builds a
 * notification from it, and then starts the foreground notification, or calls hide when the build
 * returns null.
 */
package com.ss.android.article.ugc.upload.notification;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.lang.ref.WeakReference;

public abstract class ForegroundNotifier<T> extends WeakReference<Service> {
    /**
     * Held as a copy, so later changes to the caller's object still compare as different.
     */
    private T currentItem;
    private boolean foregroundShown;

    protected abstract Notification buildNotification(Context context, T t);

    protected abstract T copyItem(T t);

    protected abstract int getNotificationId(T t);

    protected abstract boolean isSameItem(T t, T t2);

    public ForegroundNotifier(Service service) {
        super(service);
    }

    @Override
    public Service get() {
        return getService();
    }

    /**
     * After the service is collected this logs to Crashlytics and returns null, and callers then
     * skip their work.
     */
    public Service getService() {
        Service service = super.get();
        if (service == null) {
            IllegalStateException e = new IllegalStateException("service has been recycled");
            Log.e("ugc_uploader_tag", "service has been recycled", e);
            Crashlytics.logException(e);
        }
        return service;
    }

    public final void show(T t) {
        Service service = getService();
        if (service != null) {
            // While shown, an identical item returns without reposting; when not shown, even the
            // same item is rebuilt, so after hide it reappears.
            if (this.foregroundShown) {
                if (isSameItem(this.currentItem, t)) {
                    return;
                }
                this.currentItem = copyItem(t);
            } else if (!isSameItem(this.currentItem, t)) {
                this.currentItem = copyItem(t);
            }
            Notification notification = buildNotification(service, this.currentItem);
            if (notification == null) {
                hide();
            } else {
                service.startForeground(getNotificationId(this.currentItem), notification);
                this.foregroundShown = true;
            }
        }
    }

    public final void hide() {
        Service service = getService();
        if (service != null) {
            service.stopForeground(true);
        }
        // Cleared even when the service is gone.
        this.foregroundShown = false;
    }
}
