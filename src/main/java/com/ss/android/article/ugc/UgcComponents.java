/*
 * Process-wide registry that holds one implementation of each UGC callback interface: the app
 * plugs them in through the setters, and UGC code reads them back through the getters. Nothing is
 * validated or defaulted, so every getter returns null until its setter has run, and a later set
 * replaces the earlier value. Only the setters and getPublishState belong to UgcComponentRegistry;
 * the activity-callback setter and the other getters are reachable only through the concrete
 * class.
 */
package com.ss.android.article.ugc;

import com.ss.android.article.ugc.callback.UgcActivityCallback;
import com.ss.android.article.ugc.callback.UgcActivityLauncher;
import com.ss.android.article.ugc.callback.UgcComponentRegistry;
import com.ss.android.article.ugc.callback.UgcDraftStore;
import com.ss.android.article.ugc.callback.UgcErrorMapper;
import com.ss.android.article.ugc.callback.UgcEventLogger;
import com.ss.android.article.ugc.callback.UgcEventReporter;
import com.ss.android.article.ugc.callback.UgcFragmentHost;
import com.ss.android.article.ugc.callback.UgcPublishState;
import com.ss.android.article.ugc.callback.UgcUrlResolver;

public class UgcComponents implements UgcComponentRegistry {
    /**
     * Declared volatile so that a thread seeing a non-null reference outside the lock also sees
     * the fully constructed object.
     */
    private volatile static UgcComponents instance;

    private UgcComponents() {
    }

    /**
     * Double-checked locking: the unlocked check keeps later calls lock-free, and the second check
     * inside the lock stops two threads that both saw null from each creating an instance.
     */
    public static UgcComponents getInstance() {
        if (instance == null) {
            synchronized (UgcComponents.class) {
                if (instance == null) {
                    instance = new UgcComponents();
                }
            }
        }
        return instance;
    }

    /**
     * These fields are neither volatile nor guarded, so a value set on one thread is only reliably
     * seen on another if something else orders the set before the get.
     */
    private UgcActivityLauncher activityLauncher;
    private UgcActivityCallback activityCallback;
    private UgcUrlResolver urlResolver;
    private UgcFragmentHost fragmentHost;
    private UgcErrorMapper errorMapper;
    private UgcPublishState publishState;
    private UgcEventReporter eventReporter;
    private UgcEventLogger eventLogger;
    private UgcDraftStore draftStore;

    @Override
    public void setUrlResolver(UgcUrlResolver urlResolver) {
        this.urlResolver = urlResolver;
    }

    @Override
    public void setActivityLauncher(UgcActivityLauncher activityLauncher) {
        this.activityLauncher = activityLauncher;
    }

    public void setActivityCallback(UgcActivityCallback callback) {
        this.activityCallback = callback;
    }

    @Override
    public void setFragmentHost(UgcFragmentHost fragmentHost) {
        this.fragmentHost = fragmentHost;
    }

    @Override
    public void setErrorMapper(UgcErrorMapper errorMapper) {
        this.errorMapper = errorMapper;
    }

    @Override
    public void setPublishState(UgcPublishState publishState) {
        this.publishState = publishState;
    }

    @Override
    public void setEventLogger(UgcEventLogger eventLogger) {
        this.eventLogger = eventLogger;
    }

    @Override
    public void setEventReporter(UgcEventReporter reporter) {
        this.eventReporter = reporter;
    }

    @Override
    public void setDraftStore(UgcDraftStore draftStore) {
        this.draftStore = draftStore;
    }

    @Override
    public UgcPublishState getPublishState() {
        return publishState;
    }

    public UgcErrorMapper getErrorMapper() {
        return errorMapper;
    }

    public UgcUrlResolver getUrlResolver() {
        return urlResolver;
    }

    public UgcActivityLauncher getActivityLauncher() {
        return activityLauncher;
    }

    public UgcFragmentHost getFragmentHost() {
        return fragmentHost;
    }

    public UgcEventLogger getEventLogger() {
        return eventLogger;
    }

    public UgcActivityCallback getActivityCallback() {
        return activityCallback;
    }

    public UgcEventReporter getEventReporter() {
        return eventReporter;
    }

    public UgcDraftStore getDraftStore() {
        return draftStore;
    }
}
