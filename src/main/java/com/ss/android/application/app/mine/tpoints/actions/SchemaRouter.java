/*
 * Routes T-point task actions to the right place. Depending on the task type it opens the
 * invite-friend screen, forwards a URI to the injected UriListener bridge, closes the current
 * screen and posts events, or requests a check-in reward and reports it back through the bridge.
 * setBridge must be called before handleSchema, which does nothing without a bridge or a context.
 * The incoming URI can supply a 'callback' name, and for types 10 and 30 it is itself the target.
 * A reward result reaches the caller only through bridge.onJsonResult.
 */
package com.ss.android.application.app.mine.tpoints.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.event2.IntHolder;
import com.ss.android.application.app.mine.tpoints.TPointApi;
import com.ss.android.application.app.mine.tpoints.view.IncomeActivity;
import com.ss.android.application.app.mine.tpoints.view.InviteFriendActivity;
import com.ss.android.application.app.mine.tpoints.view.TPointFeedDialog;
import com.ss.android.application.app.mine.tpoints.view.TPointTaskListActivity;
import com.ss.android.application.app.schema.SchemaHandler;
import com.ss.android.framework.statistic.params.EventParams;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class SchemaRouter {
    /**
     * Receives the forwarded URIs and the JSON reward results; handleSchema returns early while
     * this is null.
     */
    private SchemaHandler.UriListener bridge;

    public void setBridge(SchemaHandler.UriListener bridge) {
        this.bridge = bridge;
    }

    /**
     * Each call builds a new router, so a bridge set on one instance is not seen by another.
     */
    public static SchemaRouter newInstance() {
        return new SchemaRouter();
    }

    /**
     * Returns false only for a null context, and true once the start request is made.
     */
    public boolean openInviteFriend(Context context, String source) {
        if (context == null) return false;
        Intent intent = new Intent(context, InviteFriendActivity.class);
        intent.putExtra("enter_from", source);
        context.startActivity(intent);
        return true;
    }

    /**
     * Unlike openInviteFriend, this resolves the activity by class name and omits 'enter_from'
     * when sourcePage is null or empty; a null context is ignored without a result.
     */
    public void openTaskList(Context context, String sourcePage) {
        if (context != null) {
            Intent intent = new Intent();
            if (!TextUtils.isEmpty(sourcePage)) {
                intent.putExtra("enter_from", sourcePage);
            }
            intent.setClassName(context, TPointTaskListActivity.class.getName());
            context.startActivity(intent);
        }
    }

    /**
     * At most one branch runs per call. A type that passes TPointApi validation but is none of 0,
     * 10, 30, 31 or 32 has no effect.
     */
    public void handleSchema(final Context context, Uri rawUri, final int taskType, final JSONObject appendParams,
                             final EventParams eventParams) {
        if (context == null) return;
        if (bridge == null) return;
        // Read before dispatch so the reward callback can echo it; it stays null when rawUri is
        // null or lacks the parameter.
        final String callback = rawUri != null ? rawUri.getQueryParameter("callback") : null;

        if (!TPointApi.isValidTaskType(taskType)) return;
        //点击任务完成的时候跳转到对应的页面
        if(taskType == 0){
            // Type 0 opens the invite screen tagged 'tpoint_task_list' and ignores rawUri and the
            // other arguments.
            openInviteFriend(context, "tpoint_task_list");
        }
        else if (taskType == 10
                || taskType == 30) {
            // For types 10 and 30 the URI is the target, so a null URI makes the call a no-op.
            if (rawUri != null) {
                bridge.onUri(rawUri);
            }
        } else if (taskType == 32) {
            // Type 32 needs an Activity to close; with any other Context, nothing is finished or
            // posted.
            if (context instanceof Activity) {
                ((Activity) context).finish();

                // Two events follow the finish on the default EventBus: an
                // IncomeActivity.FinishEvent, then an IntHolder whose value is 1.
                EventBus.getDefault().post(new IncomeActivity.FinishEvent());
                IntHolder intHolder = new IntHolder();
                intHolder.value = 1;
                EventBus.getDefault().post(intHolder);
            }
        } else if (taskType == 31) {
            //get point
            TPointApi.fetchTaskReward(context, taskType, -1L).subscribe(new Subscriber<TPointApi.TaskReward>() {
                // Completion and errors are both ignored, so a failed reward request sends no
                // callback to the bridge.
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onNext(TPointApi.TaskReward reward) {
                    // Only a non-null reward with code 0 counts as success; any other outcome
                    // produces neither a callback nor a dialog.
                    if (reward != null
                            && reward.code == 0) {
                        if (taskType == 31) {
                            // Builds the success payload: code 0, the check-in day count, the
                            // awarded points, message 'success' and the current user id as a
                            // string. A JSONException is only printed, and the possibly partial
                            // object is still sent.
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("code", 0);
                                jsonObject.put("day", reward.checkInDays);
                                jsonObject.put("point", reward.award);
                                jsonObject.put("message", "success");
                                jsonObject.put("userId", String.valueOf(SocialAccountManager.getInstance().getUserId()));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The callback name comes from the original URI, so it is null when
                            // the URI had none. The feed dialog showing the award opens right
                            // after the result is sent.
                            bridge.onJsonResult(callback, jsonObject);
                            TPointFeedDialog feedDialog = new TPointFeedDialog(context,
                                    eventParams, reward.award);
                            feedDialog.show();
                        }
                    }
                }
            });
        }
    }
}
