/*
 * Builds a full-screen login dialog with a close button from the given stats params, login tag,
 * title and extra JSON, and shows it. When the dialog is dismissed while the user is logged in,
 * the login tag decides which TpointListener method runs: invite page, task list or new-user
 * alert. Any other tag, or a dismissal without a logged-in account, triggers nothing.
 */
package com.ss.android.application.social;

import android.app.Activity;
import android.content.DialogInterface;

import com.ss.android.application.app.core.ArticleEventReporter;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.statistic.params.EventParams;

public class LoginDialogHelper {
    private LoginDialog dialog;

    private String pageTag;
    
    public interface TpointListener {
        void onInvite();
        void onTaskList();
        void onNewUserAlert();
    }
    
    private TpointListener listener;
    
    public LoginDialogHelper(Activity activity, EventParams params, String loginTag, String title,
            String extJson, boolean showFB) {
        dialog = new LoginDialog.Builder(activity)
        .setStatsParams(params)
        .setLoginFrom(loginTag)
        .setTitle(title)
        .setShowCloseButton(true)
        .setExtJson(extJson)
        .setLayoutStyle(1)
        .setThemeRes(R.style.login_fullscreen_dialog_style)
        .build();
        
        // pageTag must be non-null, and listener must be set, whenever a dismissal happens while
        // logged in, because dispatchTpointAction uses both without null checks.
        pageTag = loginTag;
    }
    
    public void setCallback(ArticleEventReporter handler) {
        dialog.setActionHandler(handler);
    }
    
    public void setListener(TpointListener listener) {
        this.listener = listener;
    }
    
    public void show() {
        if (dialog != null) {
            dialog.show();
            // A new dismiss listener is attached on each call to show, after the dialog is shown.
            dialog.setDismissListener(new LoginDialog.DismissListener() {
                
                @Override
                public void onDismissed(DialogInterface dialog) {
                    dispatchTpointAction();
                }
            });
        }
    }
    
    private void dispatchTpointAction() {
        if (SocialAccountManager.getInstance().isLoggedIn()) {
            if (pageTag.equals("tpoint_invite_page")) {
                listener.onInvite();
            } else if (pageTag.equals("tpoint_task_list")) {
                listener.onTaskList();
            } else if (pageTag.equals("tpoint_new_user_alert")) {
                listener.onNewUserAlert();
            }
        }
    }
}
