/*
 * Responds to screen broadcasts while the lock feature is open. On screen off it starts the lock
 * activity, unless ScreenUtils says to skip, and aborts the broadcast. On screen on it waits 500
 * ms on the main looper and, if LockScreenActivity has launched, inspects the front task: it
 * reports a lockscreen_on event, plus a lockscreen_show event when a ScreenCell is current. If the
 * activity has not launched, it logs a failure instead. Other actions, such as user present, are
 * ignored.
 */
package com.ss.android.lockscreen.component;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.ss.android.lockscreen.LockScreenApi;
import com.ss.android.lockscreen.LockScreenManager;
import com.ss.android.lockscreen.activity.lock.LockScreenActivity;
import com.ss.android.lockscreen.http.data.ScreenCell;
import com.ss.android.lockscreen.utils.Logger;
import com.ss.android.lockscreen.utils.PackageUtils;
import com.ss.android.lockscreen.utils.ScreenUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenStateChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        // 未开启锁机功能
        if (!LockScreenManager.getInstance().isLockOpen()) {
            // Returns immediately while the lock is off, even if DaemonService still has this
            // receiver registered.
            return;
        }

        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            if (!ScreenUtils.shouldSkipLock(context)) {
                LockScreenManager.getInstance().startLockActivity(context);
                // Takes effect only on an ordered broadcast, where it stops lower-priority
                // receivers from getting it; this is why DaemonService registers with a priority.
                abortBroadcast();
            }
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            // The check runs 500 ms later, so it sees the task state shortly after the screen
            // turned on rather than at the moment of the broadcast.
            new Handler(context.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Any exception inside the check is swallowed, so a failure only means that no
                    // event is sent.
                    try {

                        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                        if (am != null) {
                            // A false value means the lock activity never started or is late; this
                            // is logged as lockscreen_fail_or_delay.
                            if (LockScreenActivity.isLaunched) {
                                // Asks for at most one task, the front one. On newer Android
                                // versions this call reports only the caller's own tasks.
                                List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(1);
                                if (taskInfos != null && !taskInfos.isEmpty()) {
                                    // 事件
                                    String topActivity = taskInfos.get(0).topActivity.getClassName();
                                    LockScreenApi.EventListener listener = LockScreenManager.getInstance().getEventListener();
                                    if (listener != null) {
                                        JSONObject object = new JSONObject();
                                        // The type is "top" only when the front activity's class
                                        // equals the lock activity name and LockScreenActivity
                                        // reports itself on top. Anything else, such as another
                                        // app covering it, is "cover".
                                        String type = (TextUtils.equals(topActivity, LockScreenManager.getInstance().getLockActivityName()) && LockScreenActivity.isOnTop) ? "top" : "cover";
                                        try {
                                            // need_password is reported when PackageUtils detects
                                            // a secure keyguard, and no_password otherwise.
                                            object.put("lock_screen_type", PackageUtils.isSecureLocked(context) ? "need_password" : "no_password");
                                            object.put("turn_on_type", type);
                                            object.put("top_activity", topActivity);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        listener.onEvent("lockscreen_on", object);
                                    }
                                    // Sent only when a cell is currently shown. LittleVideo cells
                                    // report little_video; other cells report video or article by
                                    // isVideo.
                                    if (ScreenCell.currentCell != null && listener != null) {
                                        // 事件
                                        JSONObject object = new JSONObject();
                                        try {
                                            object.put("group_id", String.valueOf(ScreenCell.currentCell.groupId));
                                            object.put("item_id", String.valueOf(ScreenCell.currentCell.itemId));
                                            if (ScreenCell.currentCell.type == ScreenCell.Type.LittleVideo) {
                                                object.put("group_type", "little_video");
                                            } else {
                                                object.put("group_type", ScreenCell.currentCell.isVideo ? "video" : "article");
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        listener.onEvent("lockscreen_show", object);
                                    }
                                }
                            } else {
                                Logger.log("lockscreen_status", "lockscreen_fail_or_delay");
                            }

                        }
                    } catch (Exception ex) {
                    }
                }
            }, 500L);

        }
    }
}
