/*
 * Responds to screen broadcasts by scheduling or cancelling the delayed-show job for the message
 * held in DelayShowStore. On screen on or unlock, it posts a pool task if a message is saved, the
 * store is not showing, the app is in the foreground and the delay window has passed. That task
 * marks the store as showing and schedules the job. On screen off it cancels the job, reports the
 * held message as a failure and resets the showing state. The store's isShowing flag is the shared
 * state that keeps these two paths from both acting on the same message.
 */
package com.ss.android.application.app.notify.strategy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalnelin.event.ScreenStateEventHelper;
import com.jalnelin.job.JobManager;
import com.jalnelin.task.DelayShowTask;
import com.ss.android.application.app.notify.MessageHandler;
import com.ss.android.application.app.notify.NotifyMessage;
import com.ss.android.application.app.notify.PushStatHelper;
import com.ss.android.framework.page.ForegroundMonitor;
import com.ss.android.network.threadpool.ThreadPools;
import com.ss.android.utils.kit.Logger;

/**
 * 广播接收器 -> SCREEN_ON & SCREEN_OFF & USER_PRESENT
 * <p>
 * 灭屏时取消延迟显示任务并重置状态；
 * 亮屏或解锁时，距上次开屏 >= 10s 则安排延迟显示任务；
 */
public class ScreenStateReceiver extends BroadcastReceiver {

    private static final String TAG = ScreenStateReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent with any other action matches no branch and does nothing.
        String action = intent.getAction();

        try {
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                setScreenState(true);
                handleScreenOn(context, intent);
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                // USER_PRESENT reuses the screen-on path without marking the screen state.
                handleScreenOn(context, intent);
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                setScreenState(false);
                handleScreenOff(context, intent);
            }
        } catch (Throwable e) {
            Logger.e(TAG, "onTriggeredByUserPresent Error " + e);
        }
    }

    private void handleScreenOff(final Context context, Intent intent) {
        if (intent == null || context == null) {
            return;
        }

        // Acts only while a show is in flight, meaning screenOnTime is positive, a message is
        // saved and isShowing is true.
        final DelayShowStore store = DelayShowStore.getInstance();
        // 有开屏时间，且有一条消息待发送，且处于显示中
        if (store.screenOnTime.get() > 0 && store.isMessageSaved() && store.isShowing.get()) {
            Logger.d("DELAY_TEST", "ScreenStateReceiver ACTION_SCREEN_OFF");

            ThreadPools.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        DelayShowStore.DelayedMessage message = store.getMessage();

                        // The job is cancelled before the record is inspected, so it is cancelled
                        // even when the stored record is empty. Afterwards updateScreenOnState(-1,
                        // false) resets the state, but the message stays saved, so a later
                        // screen-on can schedule it again.
                        JobManager.getInstance(context).cancelNotifyDelayShowJob();

                        if (message != null && message.model != null) {
                            // The extras object is created if it is missing, so the model can be
                            // flagged as coming from the delayed-show path before the failure is
                            // reported.
                            MessageHandler.MessageExtra extras = message.model.mMessageExtras;
                            if (extras == null) {
                                extras = new MessageHandler.MessageExtra();
                                message.model.mMessageExtras = extras;
                            }
                            extras.mFromDelayShow = true;
                            NotifyMessage model = message.model;
                            PushStatHelper.reportPushFailure(context, model, "screen_off");
                        }

                        // reset
                        store.updateScreenOnState(-1, false);
                    } catch (Throwable e) {
                        Logger.d(TAG, "onTriggeredByScreenOff Error " + e);
                    }
                }
            });
        }
    }

    private void handleScreenOn(final Context context, Intent intent) {
        if (intent == null || context == null) {
            return;
        }

        // lastScreenOnMillis starts at -1, so the window test passes at first. If it holds t, a
        // trigger at t + 4000 ms is skipped because 4000 < DELAY_WINDOW_MS, which is 10000.
        final DelayShowStore store = DelayShowStore.getInstance();
        // 有一条消息待发送，且界面在前台
        if (!store.isShowing.get()  // 不处于展示状态
                && store.isMessageSaved()
                && ForegroundMonitor.getInstance().isForeground()
                && (System.currentTimeMillis() - DelayShowStore.getInstance().lastScreenOnMillis >= DelayShowStore.DELAY_WINDOW_MS)
                ) {
            Logger.d("DELAY_TEST", "ScreenStateReceiver ACTION_SCREEN_ON");
            ThreadPools.execute(new Runnable() {
                @Override
                public void run() {
                    DelayShowStore.DelayedMessage message = store.getMessage();

                    // isShowing is checked again on the worker thread, because an earlier
                    // SCREEN_ON or USER_PRESENT task may have scheduled the job since the check
                    // above.
                    // The check and the mark are made under one lock, so two tasks cannot both
                    // pass the check and schedule the job twice.
                    synchronized (store) {
                        // The screen-on time and isShowing are written before the job is scheduled
                        // with the model's delayShowInterval, so a task that takes this lock next
                        // sees isShowing true and stops. updateScreenOnState also synchronizes on
                        // the store and re-enters this lock.
                        if (DelayShowTask.shouldDelayShow(message) && !store.isShowing.get()) {
                            try {
                                store.updateScreenOnState(System.currentTimeMillis(), true);
                                JobManager.getInstance(context).scheduleNotifyDelayShowJob(message.model.delayShowInterval);
                            } catch (Throwable e) {
                                Logger.d(TAG, "onTriggeredByUserPresent Error " + e);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Passes the screen state to ScreenStateEventHelper; only SCREEN_ON and SCREEN_OFF call this.
     */
    private void setScreenState(boolean screenOn) {
        ScreenStateEventHelper.markScreenState(screenOn);
    }
}
