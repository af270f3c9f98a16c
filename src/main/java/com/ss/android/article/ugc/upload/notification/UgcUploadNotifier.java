/*
 * Adapts ForegroundNotifier to upload tasks: it snapshots a task, compares snapshots field by
 * field, and asks a notification factory to build the notification.
 */
package com.ss.android.article.ugc.upload.notification;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.text.TextUtils;

import com.ss.android.article.ugc.callback.UgcNotificationFactory;
import com.ss.android.article.ugc.upload.UgcUploadTask;

public class UgcUploadNotifier extends ForegroundNotifier<UgcUploadTask> {
    private UgcNotificationFactory provider;

    public UgcUploadNotifier(Service service) {
        super(service);
    }

    @Override
    protected int getNotificationId(UgcUploadTask task) {
        return getDefaultNotificationId(task);
    }

    @Override
    protected boolean isSameItem(UgcUploadTask first, UgcUploadTask second) {
        return isSameTask(first, second);
    }

    @Override
    protected UgcUploadTask copyItem(UgcUploadTask task) {
        return copyTask(task);
    }

    /**
     * The copy carries item info, error fields, postBy, status and progress; a null task gives
     * null.
     */
    protected UgcUploadTask copyTask(UgcUploadTask task) {
        UgcUploadTask copy = null;
        if (task != null) {
            copy = new UgcUploadTask(task.getItemInfo());
            copy.recordFailure(task.getErrorType(), task.getErrorCode(), task.getErrorMessage());
            copy.setPostBy(task.getPostBy());
            copy.setStatus(task.getStatus());
            copy.setProgress(task.getProgress());
        }
        return copy;
    }

    protected boolean isSameTask(UgcUploadTask first, UgcUploadTask second) {
        // Two nulls count as the same. Otherwise item info must be the same reference, and error
        // code, error message, status and progress must match; a change only in postBy or error
        // type does not redraw.
        return (first == null && second == null) || !(first == null || second == null || first.getItemInfo() != second.getItemInfo() || !TextUtils.equals(first.getErrorCode(), second.getErrorCode()) || !TextUtils.equals(first.getErrorMessage(), second.getErrorMessage()) || first.getStatus() != second.getStatus() || first.getProgress() != second.getProgress());
    }

    protected int getDefaultNotificationId(UgcUploadTask task) {
        // A fixed id means every task shares one notification slot, so each show replaces the last
        // one.
        return 110;
    }

    @Override
    protected Notification buildNotification(Context context, UgcUploadTask task) {
        // With no factory set, null is returned, and ForegroundNotifier then hides the
        // notification.
        return this.provider != null ? this.provider.createNotification(context, task) : null;
    }

    public void setProvider(UgcNotificationFactory factory) {
        this.provider = factory;
    }
}
