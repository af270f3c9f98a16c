/*
 * Shows a confirmation dialog for deleting a comment and runs the delete on a DeleteCommentThread.
 * The thread's result comes back as message 10001 on a WeakHandler bound to the main looper, and
 * handleMsg routes it to onDeleteResult. The one shared instance is created lazily by getInstance
 * and keeps only the application context of the context it was first given.
 */
package com.ss.android.application.article.comment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;

import com.ss.android.ad.R;
import com.ss.android.application.app.batchaction.ItemAction;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.framework.handler.WeakHandler;
import com.ss.android.framework.page.PageVisibility;
import com.ss.android.uilib.util.ViewUtils;

/**
 * Singleton that confirms and runs comment deletion through {@link DeleteCommentThread}. A delete
 * that ends with an error code is submitted as a batch "delete" action.
 */
public class CommentDeleteManager implements WeakHandler.IHandler {
    private final Context appContext;
    private Handler handler;
    private static CommentDeleteManager instance;

    /**
     * Later calls ignore their context argument, because the instance keeps the application
     * context from the first call.
     */
    public static CommentDeleteManager getInstance(Context context) {
        if (instance == null) {
            instance = new CommentDeleteManager(context);
        }
        return instance;
    }

    /**
     * Creates a handler on the main looper that calls back into this instance.
     * @param context context
     */
    protected CommentDeleteManager(Context context) {
        this.appContext = context.getApplicationContext();
        // The delete thread posts its result to this handler, so handleMsg runs on the main thread
        // rather than the worker thread.
        this.handler = new WeakHandler(Looper.getMainLooper(), this);
    }

    public void showDeleteConfirm(Context context, DialogInterface.OnClickListener onClickListener) {
        if (context == null || onClickListener == null) {
            return;
        }

        // No dialog is built when the page owning the context is not visible, so nothing pops up
        // over a hidden page.
        if (!PageVisibility.isContextVisible(context)) {
            return;
        }

        AlertDialog.Builder alertBuilder = ViewUtils.createAlertDialog(context);
        alertBuilder.setMessage(R.string.tip_delete_update);
        alertBuilder.setNegativeButton(R.string.cancel, null);
        alertBuilder.setPositiveButton(R.string.confirm, onClickListener);
        alertBuilder.show();
    }

    /**
     * Deletes a comment
     * @param commentId comment ID
     */
    public void deleteComment(long commentId) {
        // Ids of zero or below start no thread. The thread is given action 4 (delete) with retry
        // on connection errors enabled.
        if (commentId > 0) {
            DeleteCommentThread deleteCommentThread = new DeleteCommentThread(appContext, handler,
                    commentId, 4, true);
            deleteCommentThread.start();
        }
    }

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            // DeleteCommentThread sends 10001 for both success and failure; any other what code is
            // ignored.
            case 10001:
                if (msg.obj instanceof DeleteCommentThread.DeleteResult) {
                    onDeleteResult((DeleteCommentThread.DeleteResult) msg.obj);
                }
                break;
        }
    }

    void onDeleteResult(DeleteCommentThread.DeleteResult result) {
        boolean failed = false;

        if (result != null) {
            // Success leaves result at 0, so only a positive error code on a delete of a real id
            // is queued. For example, commentId 42, action 4 and result 18 submit
            // ItemAction("delete", 42, 4, now, null), while a successful delete submits nothing.
            failed = result.commentId > 0 && result.action == 4 && result.result > 0;

            if (failed) {
                AppCore.getInstance().submitAction(
                        new ItemAction("delete", result.commentId, result.action,
                                System.currentTimeMillis(), null));
            }
        }
    }
}
