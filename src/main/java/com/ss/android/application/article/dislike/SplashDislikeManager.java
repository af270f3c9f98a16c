/*
 * Shows the dislike dialog for a feed cell and supplies the text used to personalize option
 * titles. Before showing, it stores the cell's article title, title with source, and source name
 * in static fields, which replaceTokens later substitutes for #T, #TS and #S. It keeps a weak
 * reference to the open dialog and dismisses an older one on each new request. It also forwards
 * mode and reload flags to the shared DislikeDataManager.
 */
package com.ss.android.application.article.dislike;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.detail.StatisticsSource;
import com.ss.android.application.article.dislike.negfeedback.FeedbackListener;
import com.ss.android.application.article.dislike.negfeedback.SplashUpDislikeDialog;
import com.ss.android.application.article.share.ArticleShareHelper;
import com.ss.android.framework.statistic.event.ObservableEvent;
import com.ss.android.framework.statistic.params.EventParams;

import java.lang.ref.WeakReference;

/**
 * 负反馈弹窗管理
 * 文案会替换关键字
 */
public class SplashDislikeManager implements DialogInterface.OnDismissListener {

    private static SplashDislikeManager instance;
    private WeakReference<SplashUpDislikeDialog> dialogRef;
    private DislikeDataManager dataManager = DislikeDataManager.getInstance();
    /**
     * Static, and overwritten on each showSplashDialog call that gets three titles; otherwise the
     * previous cell's values remain.
     */
    private static String articleTitle; // for replacement
    private static String titleAndSource;
    private static String sourceName;
    /**
     * These match the mode values that DislikeDataManager.getOptions switches on.
     */
    public static int MODE_PRIMARY = 1;
    public static int MODE_SECONDARY = 2;


    private SplashDislikeManager()  {}

    public static SplashDislikeManager getInstance() {
        if (instance == null) {
            instance = new SplashDislikeManager();
        }
        return instance;
    }

    /**
     * Returns null for null or empty input. #TS is replaced before #T so the shorter token cannot
     * consume the start of the longer one. For example, "Hide #S" with source name "X" gives "Hide
     * X". The token values come from the last showSplashDialog call.
     */
    public static String replaceTokens(String matchtitle) {
        String afterReplace = matchtitle;
        if (!TextUtils.isEmpty(matchtitle)) {
            if (matchtitle.contains("#TS") || matchtitle.contains("#T") || matchtitle.contains("#S")) {
                // replace inserts the replacement strings literally, so titles containing "$" or
                // "\" are kept as they are.
                afterReplace = matchtitle.replace("#TS", titleAndSource).replace("#T", articleTitle).replace("#S", sourceName);
            }
        } else {
            afterReplace = null;
        }
        return afterReplace;
    }

    public void showSplashDialog(Activity activity, CellRef cellRef, FeedbackListener listener, StatisticsSource source, ObservableEvent observableEvent, EventParams clickEvent) {
        if (cellRef == null || activity == null) {
            return;
        }

        if (cellRef.article != null) {
            // Articles and Q&A posts each provide their three titles in the order: title, title
            // with source, source.
            String titles[] = ArticleShareHelper.getShareTitles(cellRef.article, activity);
            if (titles.length == 3) {   // 约定的长度为3
                articleTitle = titles[0];
                titleAndSource = titles[1];
                sourceName = titles[2];
            }
        } else if (cellRef.feedBuzzQa != null) {
            String titles[] = ArticleShareHelper.getBuzzShareTitles(cellRef.feedBuzzQa, activity);
            if (titles.length == 3) {   // 约定的长度为3
                articleTitle = titles[0];
                titleAndSource = titles[1];
                sourceName = titles[2];
            }
        }

        // Only a dialog that is still showing is dismissed before the new one replaces the
        // reference.
        if (dialogRef != null && dialogRef.get() != null) {
            SplashUpDislikeDialog dlg = dialogRef.get();
            if (dlg != null && dlg.isShowing()) {
                dlg.dismiss();
            }
        }

        // The dialog is created here and shown once bindArticle has bound the cell.
        SplashUpDislikeDialog dlg = new SplashUpDislikeDialog(activity, clickEvent, observableEvent);
        dlg.setFeedbackListener(listener);
        dlg.setOnDismissListener(this);
        dlg.bindArticle(source, cellRef);
        dialogRef = new WeakReference<SplashUpDislikeDialog>(dlg);

        // Drops any events still pending from a previous dialog, so only this dialog's choices get
        // flushed.
        refreshDataManager();
    }

    private void refreshDataManager() {
        DislikeDataManager.getInstance().clearEvents();
    }

    public void onHidden() {
    }

    /**
     * When the page comes back, a dialog that went away meanwhile is dropped.
     */
    public void onResume() {
        SplashUpDislikeDialog dlg = getDialog();
        if (dlg != null && !dlg.isShowing()) {
            clearDialogRef();
        }
    }

    /**
     * These three calls write to the same DislikeDataManager singleton that getOptions reads.
     */
    public void setNeedReload(Boolean reload) {
        dataManager.setNeedRefresh(reload);
    }

    public void setMode(int mode) {
        dataManager.setMode(mode);
    }

    public void resetDataFlag() {
        dataManager.resetNeedRefresh();
    }

    public void clearDialogRef() {
        dialogRef = null;
    }

    /**
     * Dismisses a dialog still showing and drops it, for when its page goes away.
     */
    public void release() {
        SplashUpDislikeDialog dlg = getDialog();
        if (dlg != null && dlg.isShowing()) {
            dlg.dismiss();
        }
        clearDialogRef();
    }

    public SplashUpDislikeDialog getDialog() {
        return (dialogRef != null) ? dialogRef.get() : null;
    }

    /**
     * Registered on every dialog this class creates, so any dismissal clears the tracked
     * reference.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dialogRef != null) {
            dialogRef.clear();
            dialogRef = null;
        }
    }
}
