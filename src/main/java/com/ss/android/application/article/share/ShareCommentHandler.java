/*
 * Posts a repin, digg/bury or comment action for the current item to the connected social
 * platforms and reports the outcome on screen. handleActionItem maps an action id to postComment.
 * postComment checks login, connected platforms and the network, then starts a PostCommentThread
 * that replies through messageHandler. handleMsg drops replies once the page's view is gone and
 * routes success to showSendSuccess and failure to handleError. Messages with msg.arg2 == 101, the
 * flag postComment passes for repin and digg, get no error toast and get a success toast only when
 * showOnEmpty is set.
 */
package com.ss.android.application.article.share;

import android.content.Context;
import android.os.Message;
import android.widget.Toast;

import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.icon.IconDrawables;
import com.ss.android.application.article.article.SpipeItem;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.comment.PostCommentThread;
import com.ss.android.application.social.PlatformItem;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.handler.WeakHandler;
import com.ss.android.framework.page.PageVisibilityAware;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.toast.ToastUtils;
import com.ss.android.uilib.util.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareCommentHandler implements WeakHandler.IHandler {

    /**
     * Replies are ignored until page reports its view created, and reply toasts also need the page
     * resumed.
     */
    final PageVisibilityAware page;
    final Context context;
    final AppCore appConfig;
    final SocialAccountManager commentManager;
    /**
     * Set from the goodContent constructor argument.
     */
    final boolean showOnEmpty;
    /**
     * Passed to PostCommentThread so its replies can reach handleMsg through this handler.
     */
    final WeakHandler messageHandler = new WeakHandler(this);

    /**
     * Snapshot of the platforms taken at construction. getUserNames reads it, while postComment
     * asks the manager again on each call.
     */
    PlatformItem[] users;
    /**
     * item and itemId must be set before handleActionItem can post; while item is null every id is
     * rejected.
     */
    SpipeItem item;
    long itemId;

    public ShareCommentHandler(Context context, PageVisibilityAware page, AppCore appConfig,
            boolean goodContent) {
        this.context = context;
        this.page = page;
        this.appConfig = appConfig;
        this.showOnEmpty = goodContent;

        commentManager = SocialAccountManager.getInstance();
        setUsers(commentManager.getAllPlatforms());
    }

    /**
     * Builds a new array from newUsers, so later changes to the caller's array do not alter users.
     */
    private void setUsers(PlatformItem[] newUsers) {

        ArrayList<PlatformItem> users = new ArrayList<PlatformItem>(Arrays.asList(newUsers));
        this.users = new PlatformItem[users.size()];
        this.users = users.toArray(this.users);
    }

    /**
     * Returns false when item is unset or id is not 1005 (comment), 1004 (repin) or 1006 (digg).
     * True means a post was attempted, even if postComment then returns early.
     */
    public boolean handleActionItem(int id) {

        boolean foundId = true;
        if (item == null) {
            foundId = false;
        } else if (id == 1005) {
            postComment(item, itemId, false, false);
        } else if (id == 1004) {
            postComment(item, itemId, true, false);
        } else if (id == 1006) {
            postComment(item, itemId, false, true);
        } else {
            foundId = false;
        }

        return foundId;
    }

    /**
     * Does nothing, without a message, when there is no item, no manager, no login or no connected
     * platform.
     */
    void postComment(SpipeItem item, long groupId, boolean isRepin, boolean isDigg) {

        if (item == null || commentManager == null || !commentManager.isLoggedIn()) {
            return;
        }

        List<String> platformKeys = new ArrayList<>();
        // Gathers the connected platforms' keys; an empty list ends the post below.
        for (PlatformItem user : commentManager.getAllPlatforms()) {
            if (user.connected) {
                platformKeys.add(user.key);
            }
        }

        if (platformKeys.isEmpty()) {
            return;
        }

        String actionName;
        // Repin wins if both flags are set; a digg becomes "bury" when item.mUserBury is set.
        if (isRepin) {
            actionName = "repin";
        } else if (isDigg) {
            if (item.mUserBury){
                actionName = "bury";
            } else {
                actionName = "digg";
            }
        } else {
            actionName = "comment";
        }

        boolean showNetworkError;
        // Only plain comments report a missing network; repin and digg fail without a message.
        if (isRepin || isDigg) {
            showNetworkError = false;
        } else {
            showNetworkError = true;
        }

        if (!NetworkUtils.isNetworkAvailable(context)) {
            if (showNetworkError) {
                showErrorToast(R.style.FontIcon_CommentPostFail,
                        com.ss.android.ad.R.string.ss_error_network_error);
            }
        } else {
            int actionFlag;
            // Comments use flag 0 and actions use 101, the value handleMsg compares msg.arg2
            // against.
            if (showNetworkError) {
                actionFlag = 0;
            } else {
                actionFlag = 101;
            }
            PostCommentThread tgw = new PostCommentThread(context,
                    messageHandler, null, item, groupId, actionName, true, actionFlag, 0L);
            tgw.start();
        }
    }


    /**
     * Shows nothing when context is null.
     */
    void showErrorToast(int iconId, int textId) {
        if (context != null) {
            ToastUtils.showWithIcon(IconDrawables.buildWhiteIcon(context, iconId),textId, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void handleMsg(Message msg) {
        // Replies that arrive after the page's view is gone are dropped.
        if (!page.isViewCreated()) {
            return;
        }
        boolean actionItemMsg = (msg.arg2 == 101);
        switch (msg.what) {
            case MSG_POST_COMMENT_SUCCESS:
                // A success that arrives while the page is not resumed shows nothing.
                if (page.isPageResumed()) {
                    showSendSuccess(actionItemMsg);
                    CommentItem item = msg.obj instanceof CommentItem ? (CommentItem) msg.obj : null;

                    if (item != null && commentManager != null &&
                            msg.arg1 == 108) {
                        return;
                    }
                }
                break;
            case MSG_POST_COMMENT_FAIL:
                handleError(msg, actionItemMsg);
                break;
        }
    }

    /**
     * Maps the error number in msg.arg1 to a message. 105 also clears the session, and 108
     * refreshes the account state and, when msg.obj is a String of platforms, checks them for
     * expiry. Unlisted numbers fall to the generic network error.
     */
    void handleError(Message msg, boolean actionItemMsg) {
        int errorNo = msg.arg1;

        int errorTipId;
        switch (errorNo) {
            default:
                errorTipId = com.ss.android.ad.R.string.ss_error_network_error;
                break;
            case 105:
                if (commentManager != null) {
                    commentManager.clearSession();
                }
                errorTipId = com.ss.android.ad.R.string.ss_error_network_timeout;
                break;
            case 108:
                if (commentManager != null) {
                    commentManager.refresh(context);

                    if (msg.obj != null && msg.obj instanceof String) {
                        String platForms = (String) msg.obj;

                        commentManager.checkExpiredPlatforms(platForms, context);
                    }
                }
                errorTipId = com.ss.android.ad.R.string.ss_error_network_timeout;
                break;
            case 14:
                errorTipId = com.ss.android.ad.R.string.ss_error_network_timeout;
                break;
            case 12:
                errorTipId = com.ss.android.ad.R.string.ss_error_no_connections;
                break;
        }

        // Action-item failures are silent, and so are all failures while the page is not resumed.
        if (page.isPageResumed() && !actionItemMsg) {
            showErrorToast(R.style.FontIcon_CommentPostFail, errorTipId);
        }
    }

    /**
     * Display names of entries in the users snapshot whose connected flag is set, in array order.
     */
    ArrayList<String> getUserNames() {

        ArrayList<String> names = new ArrayList<>();
        for (PlatformItem user : users) {
            if (user.connected) {
                names.add(context.getString(user.titleRes));
            }
        }
        return names;
    }

    private void showSendSuccess(boolean actionItemMsg){
        if (page == null || !page.isPageResumed()){
            return;
        }

        String pattern;
        ArrayList<String> userNames = getUserNames();
        // Action items show a success toast only when showOnEmpty is true.
        if (actionItemMsg && !showOnEmpty){
            return;
        }
        // With no connected platform a plain success message is shown.
        if (userNames.isEmpty()) {
            ViewUtils.showToast(context, com.ss.android.ad.R.string.ss_send_success);
        } else {
            // Joins names with the delimiter string, e.g. ["A","B","C"] becomes "A"+d+"B"+d+"C",
            // then String.format inserts the result into the pattern.
            StringBuffer socialPlatforms = new StringBuffer();
            socialPlatforms.append(userNames.get(0));
            for (int i = 1, length = userNames.size(); i < length; i++) {
                pattern = context.getString(com.ss.android.ad.R.string.ss_send_success_delimiter);
                socialPlatforms.append(pattern);
                socialPlatforms.append(userNames.get(i));
            }
            pattern = context.getString(com.ss.android.ad.R.string.ss_send_success_pattern);
            String text = String.format(pattern, socialPlatforms);
            ViewUtils.showToast(context, text);
        }
    }


    /**
     * msg.what values that handleMsg handles; it ignores other values.
     */
    static final int MSG_POST_COMMENT_SUCCESS = 1009;
    static final int MSG_POST_COMMENT_FAIL = 1010;

}
