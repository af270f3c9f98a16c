/*
 * Shows a push notification as an in-app alert dialog over the current foreground activity.
 * showNotifyWindow posts its work to the Android main thread through an RxJava observable. There
 * it checks the top activity and the AlertManager, builds the dialog with buildDialog, registers
 * it as the current dialog, shows it and reports the intent event. The cancel button reports a
 * notification delete and the confirm button starts the push's intent from that activity.
 */
package com.ss.android.application.app.notify.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.ss.android.ad.R;
import com.ss.android.application.app.alert.AlertManager;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.notify.NotifyMessage;
import com.ss.android.application.app.notify.PushStatHelper;
import com.ss.android.application.app.splash.BaseSplashActivity;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.uilib.util.ViewUtils;

import rx.functions.Action1;

public class NotifyDialogHelper {
    private NotifyDialogHelper() {
    }

    /**
     * A true result only means the main-thread work was scheduled; whether a dialog actually
     * appears is decided later and is not reported back.
     */
    public static boolean showNotifyWindow(final String title, final String message, String channel, final Intent intent, final int showWindowEventType) {
        boolean result;
        try {
            // Emitting a single null item and observing it on the main thread moves the dialog
            // work onto the UI thread, where dialogs must be created and shown.
            rx.Observable.just((Object) null).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
                @Override
                public void call(Object o) {
                    try {
                        AppCore core = AppCore.getInstance();
                        Activity activity = core.getTopActivity();
                        // With no activity on top, or the splash screen on top, the push is
                        // dropped rather than queued for later.
                        if (activity != null && !(activity instanceof BaseSplashActivity)) {
                            AlertManager manager = core.getAlertManager();
                            // Only one alert at a time: if the manager already shows a dialog,
                            // this push is not displayed.
                            if (!manager.isDialogShowing()) {
                                // This is the same key that PushMessageParser.buildLocalPullExtra
                                // writes into its JSON extra; absent means false.
                                boolean isLocalPull = intent.getBooleanExtra("message_is_local_pull", false);
                                intent.getLongExtra("message_impr_id", 0L);
                                Dialog dialog = NotifyDialogHelper.buildDialog(activity, title, message, intent, showWindowEventType, isLocalPull);
                                // Registering before show lets the next call's isDialogShowing
                                // check see this dialog.
                                manager.setCurrentDialog(dialog);
                                dialog.show();
                                // Reported only after the dialog is shown, so skipped pushes
                                // produce no event.
                                PushStatHelper.reportIntentEvent(activity.getApplicationContext(), intent);
                            }
                        }
                    } catch (Throwable e) {
                        // Errors raised on the main thread are only logged; they cannot change the
                        // result already returned.
                        CrashReporter.logException(e);
                    }
                }
            });
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    private static Dialog buildDialog(final Activity activity, String title, String message, final Intent intent, final int type, final boolean isLocalPull) {
        AlertDialog.Builder builder = ViewUtils.createAlertDialog(activity);
        // Title and message go through NotifyMessage.fromHtml, so the payload text may carry
        // markup.
        builder.setTitle(NotifyMessage.fromHtml(title));
        builder.setMessage(NotifyMessage.fromHtml(message));
        builder.setNegativeButton(R.string.notify_window_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                PushStatHelper.onNotificationDelete(activity, intent);
            }
        });
        builder.setPositiveButton(R.string.notify_window_show, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                try {
                    // A launch failure, such as no activity matching the intent, is only printed,
                    // and the push is not opened.
                    activity.startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        return builder.create();
    }
}
