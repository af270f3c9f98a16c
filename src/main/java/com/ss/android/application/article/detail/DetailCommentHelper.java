/*
 * Opens the comment box for whatever item the page's callback currently supplies, and puts a login
 * dialog in front of it when the user is logged out. showComment either shows the comment dialog
 * at once or stashes the request in fields and, depending on the comment login style setting,
 * shows the login dialog or opens the box anyway. When the login dialog closes, showPendingComment
 * either replays the stashed request or publishes the comment already typed. Before publishing it
 * may send the user to profile editing, which reports back through onDismissed. handleMessage
 * handles the page handler's messages for the hint view and for report results.
 */
package com.ss.android.application.article.detail;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.ss.android.application.app.batchaction.ActionSender;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.ArticleEventReporter;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.guide.GuideManager2;
import com.ss.android.application.app.icon.IconDrawables;
import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.article.article.SpipeItem;
import com.ss.android.application.article.comment.ArticleCommentDialog;
import com.ss.android.application.article.comment.CommentActionListener;
import com.ss.android.application.social.GuideModifyInfo;
import com.ss.android.application.social.LoginDialog;
import com.ss.android.application.social.ModifyProfileDialog;
import com.ss.android.application.social.ModifyProxyActivity;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.page.AbsActivity;
import com.ss.android.framework.setting.AppSettings;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.uilib.toast.ToastUtils;
import com.ss.android.utils.kit.string.StringUtils;

import java.lang.ref.WeakReference;

public class DetailCommentHelper implements ModifyProfileDialog.ModifyCallback {
    public static final boolean DEBUG_ENABLED = com.ss.android.utils.kit.Logger.isDebug();

    /**
     * These pending-request fields are filled only on the logged-out path of showComment, so that
     * showPendingComment can reopen the box with the same arguments after login. They are reset at
     * the start of every showComment and after a replay.
     */
    protected String source;
    protected long itemId = 0;
    protected long groupId = 0;
    private int enterType;
    private String logExtra;

    /**
     * The helper holds the progress dialog only weakly, so it never keeps a closed dialog alive;
     * handleMessage dismisses it when one is still reachable.
     */
    private WeakReference<ProgressDialog> progressDialogRef;

    private final AbsActivity activity;

    private View hintView;
    private final Handler handler;
    protected ArticleCommentDialog commentView;

    protected LoginDialog loginDialog;
    private AppCore settings;
    private SocialAccountManager account;
    ActionSender batchActionManager;
    private final DetailCommentHelperCallback itemProvider;

    private GuideManager2 guideManager;

    /**
     * The helper asks this callback on every use rather than caching, so it always acts on the
     * item the page shows at that moment.
     */
    public static interface DetailCommentHelperCallback {
        SpipeItem getSpipeItem();

        long getExtraId();
    }

    public DetailCommentHelper(AbsActivity activity, EventParams params,
                               Handler handler, ActionSender batchActionManager, CommentActionListener listener,
                               DetailCommentHelperCallback itemProvider) {
        // Delegates with detail position type 0.
        this(activity, params, handler, batchActionManager, listener, itemProvider, 0);
    }

    public DetailCommentHelper(AbsActivity activity, EventParams params,
                               Handler handler, ActionSender batchActionManager, CommentActionListener listener,
                               DetailCommentHelperCallback itemProvider, int detailPositionType) {

        this.activity = activity;
        this.handler = handler;
        this.batchActionManager = batchActionManager;
        settings = AppCore.getInstance();
        account = SocialAccountManager.getInstance();
        this.itemProvider = itemProvider;
        // Both dialogs are built once here and reused for every showComment call for the helper's
        // whole lifetime.
        commentView = new ArticleCommentDialog(activity, params, detailPositionType, true);
        guideManager = GuideManager2.getInstance();

        CommentActionListener finalListener = listener;
        // An activity that implements CommentActionListener takes over from the passed listener.
        // The exception is BottomTabMainActivity, where the passed listener is kept.
        if (activity instanceof CommentActionListener && !(activity instanceof BottomTabMainActivity)) {
            finalListener = (CommentActionListener) activity;
        }
        commentView.setCommentListener(finalListener);

        loginDialog = new LoginDialog.Builder(activity).setStatsParams(params)
                .setLoginFrom("comment")
                .build();
    }

    /**
     * Hands the same reporter to the comment dialog and the login dialog so both report against
     * one page reference.
     */
    public void setEventReporter(ArticleEventReporter reporter) {
        if (commentView != null) {
            commentView.setPageRef(reporter);
        }

        if (loginDialog != null) {
            loginDialog.setActionHandler(reporter);
        }
    }

    /**
     * This does nothing until the activity's view exists. The stash is cleared first, so a request
     * left by an earlier logged-out attempt is not replayed later. When the user is logged in and
     * the callback returns no item, nothing opens.
     */
    public void showComment(String source, long itemId, int enterType, String logExtra) {
        if (activity.isViewCreated()) {
            this.source = null;
            this.logExtra = null;
            this.itemId = 0;
            this.groupId = 0;

            // The group id is read on every call, but it is kept only on the logged-out path.
            long groupId = getCurrentGroupId();
            if (account.isLoggedIn()) {
                SpipeItem item = getCurrentItem();
                if (item != null) {
                    // Draft type comes from enterType: 0 gives draft type 1, and any other value,
                    // such as 3, gives 2.
                    commentView.setDraftType(enterType != 0 ? 2 : 1);
                    commentView.showForItem(item, source, itemId, enterType, logExtra);
                }
            } else {
                this.source = source;
                this.logExtra = logExtra;
                this.itemId = itemId;
                this.enterType = enterType;
                this.groupId = groupId;
                // style 0 asks for login before the comment box opens
                if (settings.getCommentLoginStyle() == 0) {
                    showDialog();
                } else {
                    // With a non-zero login style the box opens while logged out, and login is
                    // handled later through showPendingComment.
                    commentView.setDraftType(enterType != 0 ? 2 : 1);
                    commentView.showForItem(getCurrentItem(), this.source, this.itemId, enterType, this.logExtra);
                }
            }
        }
    }

    /**
     * Each call installs a fresh dismiss listener, which replaces the previous one, so closing the
     * dialog always runs showPendingComment. The settings label replaces the dialog text only when
     * it is non-empty.
     */
    public void showDialog() {
        if (loginDialog != null) {
            loginDialog.setDismissListener(new LoginDialog.DismissListener() {
                @Override
                public void onDismissed(DialogInterface dialog) {
                    showPendingComment();
                }
            });
            if (!StringUtils.isEmpty(settings.getCommentLoginLabel())) {
                loginDialog.setContentText(settings.getCommentLoginLabel());
            }
            loginDialog.show();
        }
    }

    /**
     * Returns true whenever the view exists and an item is available, even if neither branch
     * acted. It returns false otherwise. Style 0 reopens the box with the stashed arguments and
     * then clears them, but only if login succeeded and the box is not already open. Style 1
     * assumes showComment already opened the box: after login it either routes through profile
     * editing or publishes directly.
     */
    public boolean showPendingComment() {
        if (activity.isViewCreated()) {
            SpipeItem item = getCurrentItem();
            if (item != null) {
                if (settings.getCommentLoginStyle() == 0 &&
                        account.isLoggedIn() && !commentView.isShowing()) {
                    commentView.showForItem(item, source, itemId, enterType, logExtra);
                    source = null;
                    logExtra = null;
                    itemId = 0;
                    enterType = 0;
                    groupId = 0;
                } else if (settings.getCommentLoginStyle() == 1 &&
                        account.isLoggedIn() && commentView.isShowing()) {
                    if (guideManager.shouldShowModifyProfile()) {
                        openModifyProxy();
                    } else {
                        onDismissed(false);
                    }
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDismissed(boolean success) {
        commentView.publishComment();
    }

    private SpipeItem getCurrentItem() {
        // A missing callback yields no item, so showComment and showPendingComment open nothing.
        return itemProvider != null ? itemProvider.getSpipeItem() : null;
    }

    private long getCurrentGroupId() {
        return itemProvider != null ? itemProvider.getExtraId() : 0;
    }

    private void showToast(int iconResource, int stringResource) {
        // Skipped once the activity is finishing, so no toast is shown for a page that is going
        // away.
        if (activity == null || activity.isFinishedFlag()) {
            return;
        }
        ToastUtils.show(IconDrawables.buildStyledIcon(activity, iconResource), stringResource, Toast.LENGTH_SHORT);
    }

    /**
     * Returns true only for what 100, 1034 and 1035. Message 100 hides the hint view and leaves
     * the progress dialog alone. Messages 1034 and 1035 show a success or failure toast. Any other
     * message returns false and touches nothing.
     */
    public boolean handleMessage(Message msg) {
        boolean handled = false;
        // report results also close the progress dialog
        boolean handledProgress = true;
        AppSettings.getInstance();
        switch (msg.what) {
            case 100:
                if (hintView != null) {
                    hintView.setVisibility(View.GONE);
                }
                handledProgress = false;
                handled = true;
                break;
            case 1034:
                showToast(R.style.FontIcon_CommentPostOkay, com.ss.android.ad.R.string.toast_report_ok);
                handled = true;
                break;
            case 1035:
                showToast(R.style.FontIcon_CommentPostFail, com.ss.android.ad.R.string.toast_report_fail);
                handled = true;
                break;
            default:
                handledProgress = false;
                break;
        }
        if (handledProgress) {
            // The dialog is dismissed only while the view exists and the weak reference still
            // holds a dialog that is showing.
            if (progressDialogRef != null && activity.isViewCreated()) {
                ProgressDialog dialog = progressDialogRef.get();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
        return handled;
    }


    /**
     * Returns true only when it actually closed a visible box, so the caller can tell whether the
     * event was consumed.
     */
    public boolean dismissComment() {
        if (commentView.isShowing()) {
            commentView.dismiss();
            return true;
        }
        return false;
    }

    public boolean isCommentShowing() {
        return commentView.isShowing();
    }

    /**
     * Does nothing unless the user is logged in. It records the current platform key, or "unKnown"
     * when there is no platform, together with the user id in the guide manager. It then registers
     * this helper as the static modify callback before starting ModifyProxyActivity, so
     * onDismissed can publish the comment afterwards.
     */
    public void openModifyProxy() {
        if (activity != null && account.isLoggedIn()) {
            GuideModifyInfo guideModifyInfo = new GuideModifyInfo();
            guideModifyInfo.platform = SocialAccountManager.getInstance()
                    .getCurrentPlatform() != null ?
                    account.getCurrentPlatform().key : "unKnown";
            guideModifyInfo.userid = SocialAccountManager.getInstance().getUserId();
            guideManager.guideModifyProfileDialog.set(guideModifyInfo);
            Intent intent = new Intent();
            intent.setClass(activity, ModifyProxyActivity.class);
            ModifyProxyActivity.setModifyCallback(this);
            activity.startActivity(intent);
        }
    }
}
