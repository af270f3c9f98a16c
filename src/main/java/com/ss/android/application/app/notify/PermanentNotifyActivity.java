/*
 * A pass-through activity that performs the action named by its intent and then finishes at once.
 * The detail action removes the article from PermanentNotifyManager and opens its detail page. The
 * more action restarts the bottom-tab screen and broadcasts a request to close system dialogs. Any
 * exception during an action is ignored so the activity still finishes.
 */
package com.ss.android.application.app.notify;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.article.detail.DetailNavigator;
import com.ss.android.utils.kit.Logger;

public class PermanentNotifyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Logger.isDebug()){
            Logger.d("PermanentNotifyActivity", "onCreate");
        }

        Intent intent = this.getIntent();
        if(intent != null) {
            // AppCore is told about the activity before the action runs. With a null intent
            // nothing runs and the activity does not finish.
            AppCore.getInstance().handleActivityCreate(this);
            this.handleNotifyAction(this, intent);
            this.finish();
        }

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void handleNotifyAction(Context context, Intent intent) {
        String action = intent.getAction();
        if(!TextUtils.isEmpty(action)) {
            try {
                if(action.equals("permanent_notify_action_detail")) {
                    long groupId = intent.getLongExtra("group_id", 0L);
                    long itemId = intent.getLongExtra("item_id", 0L);
                    int aggrType = intent.getIntExtra("aggr_type", 0);
                    // A missing group_id defaults to 0 and fails this check, so nothing opens.
                    // item_id and aggr_type also default to 0 and are passed on as they are.
                    if(groupId > 0L) {
                        // The article is removed from the manager before the detail page is
                        // opened.
                        PermanentNotifyManager.getInstance(this.getApplicationContext()).removeArticle(groupId);
                        DetailNavigator.getInstance().openDetail(this, groupId, itemId, aggrType, "click_notify_bar", "click_news_notify", false);
                    }
                } else if(action.equals("permanent_notify_action_more")) {
                    Intent tabIntent = AppCore.getInstance().newBottomTabIntent();
                    // CLEAR_TOP with SINGLE_TOP reuses an existing tab screen instead of stacking
                    // another one. CLEAR_TASK exists only from Honeycomb, which is why the version
                    // check is needed.
                    tabIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    tabIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        tabIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    }
                    tabIntent.putExtra("open_category_name", "0");
                    tabIntent.putExtra("from", "click_notify_bar");
                    this.startActivity(tabIntent);
                    // Closes system dialogs such as the notification shade so the newly started
                    // screen can be seen.
                    Intent closeDialogs = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                    this.sendBroadcast(closeDialogs);
                }
            } catch (Exception e) {
                ;
            }
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The menu key is consumed, so it does nothing here.
        return KeyEvent.KEYCODE_MENU == event.getKeyCode()?true:super.dispatchKeyEvent(event);
    }
}
