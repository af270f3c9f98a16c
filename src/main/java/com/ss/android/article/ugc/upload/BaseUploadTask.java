/*
 * Base for upload jobs that each wrap one UgcUploadTask: subclasses report whether they can run in
 * a given Context and then do the work, and error listeners are kept in a protected list for them.
 */
package com.ss.android.article.ugc.upload;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseUploadTask {
    protected final UgcUploadTask task;

    protected final List<UploadErrorListener> listeners;

    public BaseUploadTask(UgcUploadTask task) {
        this.listeners = new ArrayList<>();
        this.task = task;
    }

    public void addListener(UploadErrorListener listener) {
        // A listener equal to one already in the list is ignored, so each one is stored only once.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public final UgcUploadTask getTask() {
        return task;
    }

    public abstract boolean canExecute(Context context);

    public abstract void execute();

    public interface UploadErrorListener {
        void onError(BaseUploadTask task, Throwable error);
    }
}
