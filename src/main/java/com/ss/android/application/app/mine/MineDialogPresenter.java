/*
 * Runs the dialogs of a settings page: opening feedback, clearing the image disk cache, and
 * showing the results of a manual update check through UpdateChecker callbacks. Each UI entry
 * point first checks page.isViewCreated() and does nothing when it is false. clearCache shows a
 * non-cancelable progress dialog and runs cleanup on a BackgroundTask. The task then sends a
 * message to the WeakHandler, whose handleMsg closes the dialog, shows a toast and notifies the
 * optional CacheClearListener. Both dialogs are held through weak references.
 */
package com.ss.android.application.app.mine;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.ss.android.ad.R;
import com.ss.android.application.app.imagecache.ImageDiskCache;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.feedback.FeedbackActivity;
import com.ss.android.framework.handler.WeakHandler;
import com.ss.android.framework.update.UpdateChecker;
import com.ss.android.framework.page.PageVisibilityAware;
import com.ss.android.network.threadpool.BackgroundTask;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.app.AppUtils;

import java.lang.ref.WeakReference;

public class MineDialogPresenter implements WeakHandler.IHandler,
  UpdateChecker.UpdateManualCallback{
  private final PageVisibilityAware page;
  private final Context context;
  /**
   * The WeakHandler is built with this presenter as its IHandler, so the message from the cleanup
   * task comes back in handleMsg.
   */
  private final WeakHandler messageHandler = new WeakHandler(this);
  private final AppCore appConfig;
  /**
   * This is null when the two-argument constructor is used, and handleMsg checks for that.
   */
  private final CacheClearListener listener;

  public static interface CacheClearListener {
    public void onCacheCleared();
  }

  public MineDialogPresenter(Context context, PageVisibilityAware page, CacheClearListener listener) {
    this.context = context;
    this.appConfig = AppCore.getInstance();
    this.page = page;
    this.listener = listener;
  }

  public MineDialogPresenter(Context context, PageVisibilityAware page) {
    this(context, page,null);
  }

  public void openFeedback() {
    Intent intent = new Intent(context, FeedbackActivity.class);
    intent.putExtra("key_appkey", "article-pagenewark-android");
    intent.putExtra("my_option_only", true);
    context.startActivity(intent);
  }

  private WeakReference<AlertDialog> updateDialog = null;

  private void showUpdateDialog(final UpdateChecker.UpdateInfo info) {
    if (!page.isViewCreated()) {
      return ;
    }
    AlertDialog.Builder builder = ViewUtils.createAlertDialog(context);
    builder.setMessage(info.message);
    builder.setTitle(info.title);
    // On AlertDialog, a builder button closes the dialog whenever it is clicked. Setting the
    // button's own click listener after show lets a forced update keep the dialog open.
    builder.setPositiveButton(info.confirmTitle, null /* Listener's action is override in onShow */);
    // A forced update gets no cancel button and cannot be cancelled, so the store button is the
    // only way out.
    if (!info.forceUpdate) {
      builder.setNegativeButton(info.cancelTitle, null);
    } else {
      builder.setCancelable(false);
    }
    final AlertDialog dialog = builder.create();
    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialogInterface) {
        // getButton only returns the button once the dialog has been shown, which is why the
        // listener is attached inside onShow.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            AppUtils.openAppStore(context);
            // The store opens in both cases. The dialog is then closed only for an optional
            // update, and only while the page view still exists.
            if (info.forceUpdate) {
              return;
            }
            if (!page.isViewCreated()) {
              return;
            }
            dialog.dismiss();
          }
        });
      }
    });
    // The dialog is kept so dismissUpdateDialog can close it when the next check result arrives.
    updateDialog = new WeakReference<>(dialog);
    dialog.show();
  }

  private static final int MSG_FINISH_RESET_TOP = 0;

  private WeakReference<AlertDialog> clearCacheDialog = null;

  public void clearCache() {
    if (!page.isViewCreated()) {
      return ;
    }
    AlertDialog clearCacheDialog = ViewUtils.createAlertDialog(context).setTitle(R.string.tip)
      .setMessage(R.string.clearing_cache)
      .setCancelable(false)
      .show();
    // handleMsg reads this reference to close the progress dialog once cleanup finishes.
    this.clearCacheDialog = new WeakReference<>(clearCacheDialog);
    BackgroundTask task = new BackgroundTask() {
      @Override
      public void run() {
        // This sets a minimum display time for the progress dialog. For example, a cleanup of 120
        // ms is under 500, so the thread sleeps another 500 ms, about 620 ms in all. A cleanup of
        // 800 ms does not sleep.
        long currentTime = System.currentTimeMillis();
        new ImageDiskCache(context).cleanup();
        // 清理耗时小于0.5s时，再等待0.5s。
        if (System.currentTimeMillis() - currentTime < 500) {
          try {
            Thread.sleep(500);
          } catch (InterruptedException e) {
            // If the sleep is interrupted, the exception is only printed and the finish message is
            // still sent.
            e.printStackTrace();
          }
        }
        messageHandler.sendEmptyMessage(MSG_FINISH_RESET_TOP);
      }
    };
    task.start();
  }

  private void showNetworkError() {
    if (!page.isViewCreated()) {
      return ;
    }
    ViewUtils.createAlertDialog(context).setTitle(R.string.tip).setMessage(R.string.network_error)
      .setPositiveButton(R.string.confirm, null).show();
  }

  private void showNoUpdate() {
    if (!page.isViewCreated()) {
      return ;
    }
    ViewUtils.createAlertDialog(context).setTitle(R.string.tip).setMessage(R.string.no_update_version)
      .setPositiveButton(R.string.confirm, null).show();
  }

  private void dismissUpdateDialog() {
    // updateDialog is never reset to null, so its get() is what guards against a dialog already
    // collected.
    if (!page.isViewCreated() || updateDialog == null) {
      return ;
    }
    AlertDialog dialog = updateDialog.get();
    if (dialog != null) {
      dialog.dismiss();
    }
  }

  @Override
  public void onUpdateAvailable(UpdateChecker.UpdateInfo updateInfo) {
    if (!page.isViewCreated()) {
      return ;
    }
    // Any earlier update dialog is closed first, so at most one of them stays open.
    dismissUpdateDialog();
    // Without a network, the update check result is replaced by a network error dialog.
    if (!NetworkUtils.isNetworkAvailable(context)) {
      showNetworkError();
    } else {
      showUpdateDialog(updateInfo);
    }
  }

  @Override
  public void onNoUpdate() {
    if (!page.isViewCreated()) {
      return ;
    }
    dismissUpdateDialog();
    if (!NetworkUtils.isNetworkAvailable(context)) {
      showNetworkError();
    } else {
      showNoUpdate();
    }
  }

  @Override
  public void onError() {
    if (!page.isViewCreated()) {
      return ;
    }
    dismissUpdateDialog();
    // Errors are reported with a toast, not a dialog.
    ViewUtils.showToast(context, R.string.network_error);
  }

  @Override
  public void handleMsg(Message message) {
    // If the page view is gone, the progress dialog stays and the listener is not called.
    if (!page.isViewCreated()) {
      return ;
    }
    AlertDialog dialog = null;
    if (clearCacheDialog != null) {
      dialog = clearCacheDialog.get();
    }
    if (dialog != null) {
      dialog.dismiss();
    }
    // The progress dialog above is closed for any message, but only MSG_FINISH_RESET_TOP leads to
    // the toast and the callback.
    switch (message.what) {
      case MSG_FINISH_RESET_TOP:
        ViewUtils.showToast(context,R.string.toast_finish_clear);
        if (listener != null) {
          listener.onCacheCleared();
        }
        break;
    }
  }

}
