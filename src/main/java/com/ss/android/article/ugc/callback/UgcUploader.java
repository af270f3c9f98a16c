package com.ss.android.article.ugc.callback;

import android.content.Context;
import android.os.RemoteException;

import com.ss.android.article.ugc.upload.UgcItemInfo;
import com.ss.android.article.ugc.upload.UgcUploadTask;
import com.ss.android.article.ugc.upload.UploadCallback;

import java.util.List;

import rx.c_2;

/**
 * 异步上传框架初始化实例
 */

public interface UgcUploader {
    void startUploadService(Context context);

    void saveConfig(Context context, String config);

    /**
     * In UgcUploadManager this either calls the bound service or queues the request until the
     * service connects.
     */
    void startUpload(UgcItemInfo info, String account) throws RemoteException;

    void setTaskFlag(UgcUploadTask task) throws RemoteException;

    void bindUploadService(Context context);

    void unbindUploadService(Context context);

    /**
     * In UgcUploadManager, failures arrive as errors on the returned value rather than as thrown
     * exceptions.
     */
    c_2<List<UgcUploadTask>> listTasks();

    boolean isReady();

    void registerCallback(UploadCallback callback) throws RemoteException;

    void setNotificationFactory(Class<? extends UgcNotificationFactory> factoryClass);
}
