/*
 * Decides whether to show a live-bubble tip. The bubble needs a title, a description and a
 * positive endTime, the app state check must pass, there must be a top activity, the guard must
 * report disabled, and the display must not be rotated to landscape. Then it either logs an
 * auto-enter event or shows a FloatTipDialog and reports a show event. One dialog is remembered
 * through a static weak reference. It is reused while its owner activity is alive and, for a
 * BaseActivity, resumed; otherwise a new dialog is built on the current top activity. The cancel
 * and dismiss listeners clear the reference only while it still points at their own dialog, so an
 * older dialog closing cannot erase a newer one.
 */
package com.ss.android.application.fantasy.widget.floattip;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;

import com.bytedance.common.utility.DebugUtils;
import com.fantasy.sdk.live.model.bubble.LiveBubbleInfo;
import com.ss.android.application.fantasy.FantasyHelper;
import com.ss.android.common.util.AppStateUtils;
import com.ss.android.fantasy.FantasyGuard;
import com.ss.android.framework.page.AbsApplication;
import com.ss.android.framework.page.BaseActivity;
import com.ss.android.framework.page.slideback.ActivityStack;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventLabels;

import java.lang.ref.WeakReference;

public class FloatTipManager {

    public static int tipId = 412432;
    /**
     * Held weakly, so the manager does not keep a dialog alive on its own. It is null when no
     * dialog is remembered.
     */
    private static WeakReference<FloatTipDialog> dialogRef;


    public static void showBubble(LiveBubbleInfo tip) {
        if (tip != null && !TextUtils.isEmpty(tip.title) && !TextUtils.isEmpty(tip.desc) && tip.endTime > 0 && AppStateUtils.isAvailable(AbsApplication.getInstance())) {
            Activity topActivity = ActivityStack.getTopActivity();
            if (topActivity != null && !FantasyGuard.isEnabled()) {

                if (topActivity.getWindowManager() != null && topActivity.getWindowManager().getDefaultDisplay() != null) {
                    int rotation = topActivity.getWindowManager().getDefaultDisplay().getRotation();
                    // Rotation 90 or 270 means landscape, and no bubble is shown. If the window
                    // manager or display is null, this check is skipped.
                    if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                        DebugUtils.d("FloatTipManager", "横屏不出气泡");
                        return;
                    }
                }
                // A positive autoEnter only logs an event; no dialog is shown in that branch.
                if (tip.autoEnter > 0) {
                    FantasyHelper.logEvent(topActivity, "click_auto", false);
                } else {
                    FloatTipDialog dialog = null;
                    if (dialogRef != null) {
                        dialog = dialogRef.get();
                    }
                    if (dialog != null) {
                        boolean alive = false;
                        // The dialog's own context is a theme wrapper, so the activity comes from the owner
                        Activity owner = dialog.getOwnerActivity();
                        // isDestroyed needs API 17. Below that level, or with no owner, alive
                        // stays false and a new dialog is always built.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && owner != null) {
                            alive = !owner.isDestroyed() && !owner.isFinishing();
                        }
                        // A live owner that is not a BaseActivity is reused without a resume
                        // check.
                        if (alive && owner instanceof BaseActivity) {
                            if (!((BaseActivity) owner).isPageResumed()) {
                                dialog = null;
                            }
                        } else if (!alive) {
                            dialog = null;
                        }
                    }
                    if (dialog == null) {
                        // Built on the current top activity, which may differ from the owner of
                        // the previous dialog.
                        dialog = new FloatTipDialog(topActivity);
                        dialogRef = new WeakReference(dialog);
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                if (FloatTipManager.dialogRef != null && FloatTipManager.dialogRef.get() == dialog) {
                                    FloatTipManager.dialogRef = null;
                                }
                            }
                        });
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            public void onDismiss(DialogInterface dialog) {
                                if (dialogRef != null && dialogRef.get() == dialog) {
                                    dialogRef = null;
                                }
                            }
                        });
                    }
                    // Set on every call, including for a reused dialog, so only the latest
                    // listener is active.
                    dialog.setContentClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            FantasyHelper.logEvent(v.getContext(), "click_live_playing_bubble", false);
                        }
                    });
                    // On a reused dialog this calls show() again and moves the timeout to the new
                    // endTime.
                    dialog.showTip(tip.title, tip.icon, tip.desc, tip.startTime, tip.endTime);
                    // The show event is reported each time the dialog path runs, right after
                    // showTip.
                    StatEventLabels.ShowMillionPoundEvent showMillionPoundEvent = new StatEventLabels.ShowMillionPoundEvent();
                    showMillionPoundEvent.enterFrom = "click_live_playing_bubble";
                    EventReporter.report(AbsApplication.getInstance(), showMillionPoundEvent);
                }
            }
        }
    }
}
