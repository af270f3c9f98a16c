/*
 * Contract for the asynchronous upload client: start and bind the upload service per context,
 * submit items and tasks, list tasks as an Observable, register a status callback and choose the
 * notification factory class. The submit and register calls declare RemoteException because they
 * may call the service through a binder.
 */
package com.ss.android.article.ugc.callback;

import android.content.Context;
import android.os.RemoteException;

import com.ss.android.article.ugc.upload.UgcItemInfo;
import com.ss.android.article.ugc.upload.UgcUploadTask;
import com.ss.android.article.ugc.upload.UploadCallback;

import java.util.List;

import rx.Observable;

/**
 * 异步上传框架初始化实例
 */

public interface UgcUploader {
    void init(Context context);

    void startTask(Context context, String config);

    void submitItem(UgcItemInfo info, String account) throws RemoteException;

    void submitTask(UgcUploadTask task) throws RemoteException;

    void startService(Context context);

    void stopService(Context context);

    Observable<List<UgcUploadTask>> getTasks();

    boolean hasPendingUploads();

    void registerStatusCallback(UploadCallback callback) throws RemoteException;

    void registerAction(Class<? extends UgcNotificationFactory> factoryClass);
}
