/*
 * Creates one upload manager per service instance in onCreate, with a notification factory built
 * from the class registered beforehand and the tasks the registry returns, and returns that
 * manager as the binder to every client.
 */
package com.ss.android.article.ugc.upload;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ss.android.article.ugc.callback.UgcNotificationFactory;

import java.util.ArrayList;

/**
 * Hosts the UgcUploadManager binder. On creation the tasks kept by the registry's providers are
 * restored, so uploads go on after the process was killed.
 */
public class UgcUploadService extends Service {
    /**
     * Read only in onCreate, so it must be set before the service starts; setting it later leaves
     * a running service unchanged.
     */
    private static Class<? extends UgcNotificationFactory> notificationFactoryClass;

    private UgcUploadManager uploadManager;

    public static void setNotificationFactory(Class<? extends UgcNotificationFactory> factoryClass) {
        notificationFactoryClass = factoryClass;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        UgcNotificationFactory factory = null;
        if (notificationFactoryClass != null) {
            try {
                // A failure here leaves factory null, and the manager is still built without one.
                factory = notificationFactoryClass.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        UploadTaskRegistry registry = new UploadTaskRegistry();
        uploadManager = new UgcUploadManager(this, registry, factory);
        uploadManager.restoreTasks(new ArrayList<UgcUploadTask>(registry.getAllTasks(this)));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return uploadManager;
    }
}
