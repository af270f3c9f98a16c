/*
 * Keeps at most one language-selection dialog referenced at a time, through a single shared
 * instance. show dismisses the previous dialog if it is still showing, sets a flag in local
 * settings and builds the language items. A new non-cancelable dialog is displayed only when there
 * are at least two items. The dialog is held weakly, and onDismiss drops that reference when the
 * dialog that closes is the one still held.
 */
package com.ss.android.application.app.mine;

import android.app.Activity;
import android.content.DialogInterface;

import com.ss.android.application.app.config.AppLocalSettingModel;
import com.ss.android.framework.locale.LocaleSettingController;
import com.ss.android.framework.statistic.event.ObservableEvent;
import com.ss.android.framework.statistic.params.EventParams;

import java.lang.ref.WeakReference;
import java.util.List;

public class LanguageDialogManager implements DialogInterface.OnDismissListener {

  private WeakReference<SplashUpLanguageDialog> dialogRef;

  private static LanguageDialogManager instance;

  public static LanguageDialogManager getInstance() {
    if (instance == null) {
      instance = new LanguageDialogManager();
    }
    return instance;
  }

  public void show(Activity activity, ObservableEvent clickEvent, EventParams params) {

    if (dialogRef != null && dialogRef.get() != null) {
      SplashUpLanguageDialog dialog = dialogRef.get();
      if (dialog != null && dialog.isShowing()) {
        dialog.dismiss();
      }
    }

    // The flag is set before the item check, so it stays set even when no dialog is shown.
    AppLocalSettingModel.getInstance().showSettingsShowLanguageDialog.set(1);
    SplashUpLanguageDialog dialog = new SplashUpLanguageDialog(activity, params, clickEvent);

    List<MineMenuItem> menuItems = LocaleSettingController.buildLanguageMenuItems(activity);
    // With zero or one language there is nothing to choose. The dialog built above is dropped
    // unshown, and dialogRef keeps its old value.
    if (menuItems == null || menuItems.isEmpty() || menuItems.size() == 1) return;

    dialog.setLanguageItems(menuItems);

    dialog.setOnDismissListener(this);
    dialog.showDialog();
    dialog.setCancelable(false);
    // The reference is weak, so this manager does not by itself keep the dialog or its activity in
    // memory.
    this.dialogRef = new WeakReference(dialog);
  }

  @Override
  public void onDismiss(DialogInterface dialogInterface) {
    // The comparison is by identity, so a late dismiss from an older dialog cannot clear the
    // reference to a newer one.
    if (dialogRef != null && dialogRef.get() == dialogInterface) {
      dialogRef.clear();
      dialogRef = null;
    }
  }
}
