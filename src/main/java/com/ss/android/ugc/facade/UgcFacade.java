/*
 * A single entry point for the UGC module. It forwards upload and task calls to UgcUploadManager
 * and component registration calls to UgcComponents. Its own work is limited to launching the
 * capture screen and installing the media executor. Both delegates are fetched once, when the
 * lazily created singleton is first built, so later calls all reach the same registry and manager.
 */
package com.ss.android.ugc.facade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.ss.android.article.ugc.UgcComponents;
import com.ss.android.article.ugc.callback.UgcActivityLauncher;
import com.ss.android.article.ugc.callback.UgcComponentRegistry;
import com.ss.android.article.ugc.callback.UgcDraftStore;
import com.ss.android.article.ugc.callback.UgcErrorMapper;
import com.ss.android.article.ugc.callback.UgcEventLogger;
import com.ss.android.article.ugc.callback.UgcEventReporter;
import com.ss.android.article.ugc.callback.UgcFragmentHost;
import com.ss.android.article.ugc.callback.UgcNotificationFactory;
import com.ss.android.article.ugc.callback.UgcPublishState;
import com.ss.android.article.ugc.callback.UgcUploadManager;
import com.ss.android.article.ugc.callback.UgcUploader;
import com.ss.android.article.ugc.callback.UgcUrlResolver;
import com.ss.android.article.ugc.upload.UgcItemInfo;
import com.ss.android.article.ugc.upload.UgcUploadTask;
import com.ss.android.article.ugc.upload.UploadCallback;
import com.ss.android.media.base.common.MediaExecutorRegistry;
import com.ss.android.media.video.VideoCaptureActivity;
import com.ss.android.network.threadpool.NamedThreadFactory;

import java.util.List;
import java.util.concurrent.Executors;

import rx.Observable;

public class UgcFacade implements UgcComponentRegistry, UgcUploader {
  /**
   * volatile lets the double-checked locking in getInstance publish a fully built instance to
   * other threads.
   */
  private static volatile UgcFacade instance;
  /**
   * This is the same registry VideoUploadTask queries for its event logger and error mapper.
   */
  private final UgcComponentRegistry appService = UgcComponents.getInstance();
  private final UgcUploader uploadService = UgcUploadManager.getInstance();

  private UgcFacade() {

  }

  /**
   * Each call creates a new unbounded cached thread pool with named threads and passes it to the
   * media executor registry.
   */
  public void initExecutor() {
    MediaExecutorRegistry.MediaExecutorConfig config = new MediaExecutorRegistry.MediaExecutorConfig().setExecutor(Executors.newCachedThreadPool(new NamedThreadFactory("application background threads")));
    MediaExecutorRegistry.getInstance().setConfig(config);
  }

  public static UgcFacade getInstance() {
    // The first check skips locking once the instance exists; the second, inside the lock, stops
    // two threads from both constructing it.
    if (instance == null) {
      synchronized (UgcFacade.class) {
        if (instance == null) {
          instance = new UgcFacade();

        }
      }
    }
    return instance;
  }

  public void startCapture(Activity context, Bundle params) {
    Intent intent = new Intent(context, VideoCaptureActivity.class);
    // Extras are copied only when the bundle has entries; null or empty params start the capture
    // screen with a bare intent.
    if (params != null && params.size() > 0) {
      intent.putExtras(params);
    }
    // Passing an Activity lets startActivity run without the new-task flag that a plain Context
    // would need.
    context.startActivity(intent);
  }

  @Override
  public boolean hasPendingUploads() {
    return uploadService.hasPendingUploads();
  }

  @Override
  public void init(Context context) {
    uploadService.init(context);
  }

  @Override
  public void startService(Context context) {
    uploadService.startService(context);
  }

  @Override
  public void stopService(Context context) {
    uploadService.stopService(context);
  }

  @Override
  public void registerStatusCallback(UploadCallback callback) throws RemoteException {
    // The RemoteException comes from the UgcUploader contract; the facade adds no handling of its
    // own.
    uploadService.registerStatusCallback(callback);
  }

  @Override
  public void submitItem(UgcItemInfo itemInfo, String bindId) throws RemoteException {
    uploadService.submitItem(itemInfo, bindId);
  }

  @Override
  public Observable<List<UgcUploadTask>> getTasks() {
    return uploadService.getTasks();
  }

  @Override
  public void submitTask(UgcUploadTask task) throws RemoteException {
    uploadService.submitTask(task);
  }

  @Override
  public void startTask(Context context, String taskId) {
    uploadService.startTask(context, taskId);
  }

  @Override
  public void registerAction(Class<? extends UgcNotificationFactory> factoryClass) {
    uploadService.registerAction(factoryClass);
  }

  @Override
  public void setUrlResolver(UgcUrlResolver urlResolver) {
    // This and the setters below only forward to the shared component registry; the facade keeps
    // no copy of what it passes on.
    appService.setUrlResolver(urlResolver);
  }

  @Override
  public void setActivityLauncher(UgcActivityLauncher launcher) {
    appService.setActivityLauncher(launcher);
  }

  @Override
  public void setFragmentHost(UgcFragmentHost host) {
    appService.setFragmentHost(host);
  }

  @Override
  public void setErrorMapper(UgcErrorMapper mapper) {
    appService.setErrorMapper(mapper);
  }

  @Override
  public void setEventLogger(UgcEventLogger logger) {
    appService.setEventLogger(logger);
  }

  @Override
  public void setEventReporter(UgcEventReporter reporter) {
    appService.setEventReporter(reporter);
  }

  @Override
  public void setPublishState(UgcPublishState state) {
    appService.setPublishState(state);
  }

  @Override
  public UgcPublishState getPublishState() {
    return appService.getPublishState();
  }

  @Override
  public void setDraftStore(UgcDraftStore store) {
    appService.setDraftStore(store);
  }

}
