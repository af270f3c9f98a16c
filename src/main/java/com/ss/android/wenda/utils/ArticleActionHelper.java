/*
 * Routes the actions picked in an article's more/share dialog on Q&A pages. The show methods store
 * the article and open a BaseDetailActionDialog wired to actionDialogListener. That listener
 * dispatches by ShareItem type to sharing, favourite toggling, the dislike dialog, the report
 * dialog, link copying, or the external DetailPageMarker. The stored article and activity are
 * shared state read later by every handler, and enterFrom tags every analytics report. Share
 * outcomes come back through ShareCallback, which reports the result and shows a toast.
 */
package com.ss.android.wenda.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.ss.android.ad.R;
import com.ss.android.application.app.batchaction.ActionSender;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.detail.DetailPageMarker;
import com.ss.android.application.article.detail.NewDetailActivity;
import com.ss.android.application.article.dislike.DislikeDataManager;
import com.ss.android.application.article.dislike.DislikeItem;
import com.ss.android.application.article.dislike.SplashDislikeManager;
import com.ss.android.application.article.dislike.negfeedback.FeedbackListener;
import com.ss.android.application.article.dislike.negfeedback.FeedbackManager;
import com.ss.android.application.article.report.ReportDialog;
import com.ss.android.application.article.report.ReportDialogManager;
import com.ss.android.application.article.share.BaseDetailActionDialog;
import com.ss.android.application.article.share.ShareItem;
import com.ss.android.application.article.share.ShareProvider;
import com.ss.android.application.article.share.ShareProxyActivity;
import com.ss.android.application.article.share.ShareSettings;
import com.ss.android.framework.page.AbsActivity;
import com.ss.android.uilib.toast.ToastUtils;
import com.ss.android.utils.app.RequestParams;
import com.ss.android.wenda.list.stat.AnswerEventReporter;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 处理点击动作的中间层
 */

public class ArticleActionHelper {


    /**
     * Selects the report dialog variant in showBatchAction: TYPE_LIST gives dialog type 4, and any
     * other value gives 3.
     */
    public static int TYPE_LIST = 1;
    public static int TYPE_DETAIL = 2;


    private static final String TAG = ArticleActionHelper.class.getSimpleName();
    private Article article;
    private Activity activity;
    private String categoryName;
    private int type; // 1 list   2 detail
    private FeedbackManager negFeedbackHelper;
    private ActionSender batchAction;
    private DislikeDataManager dislikeManager;
    private String enterFrom;
    /**是否需要刷新 */
    private boolean needsRefresh;
    /**
     * Dislike feedback: once the user confirms a set of reasons, onItemsChanged submits them for
     * the current article, shows the hide toast, reports the choice under enterFrom, then clears
     * DislikeDataManager's pending events.
     */
    private FeedbackListener negFeedbackListener = new FeedbackListener() {
        @Override
        public void onItemChanged(DislikeItem di) {

        }

        @Override
        public void onItemsChanged(List<DislikeItem> dis) {
            negFeedbackHelper.submitDislike(article, dis);
            ToastUtils.show(SplashDislikeManager.replaceTokens(activity.getString(R.string.dislike_dlg_desc_hide)), Toast.LENGTH_SHORT);
            AnswerEventReporter.reportDislike(enterFrom, dis);
            dislikeManager.clearEvents();
        }

    };


    /**
     * Batch Action 举报页面结果回调，只需要上报即可
     */
    private ReportDialog.ReportListener  activityResultListener = new ReportDialog.ReportListener() {
        @Override
        public void onResult(int resultCode, Intent data) {

        }

        @Override
        public void onReportSubmitted(Intent intent) {
            AnswerEventReporter.reportSubmit(enterFrom, intent);
        }

    };





    /**
     * The same ActionSender is handed to FeedbackManager, so dislike submissions go through this
     * helper's batch sender.
     */
    public ArticleActionHelper(AbsActivity activity, int type, String enterFrom, String categoryName) {
        this.activity = activity;
        this.type = type;
        this.enterFrom = enterFrom;
        this.categoryName = categoryName;
        batchAction = new ActionSender(activity, AppCore.getInstance());
        negFeedbackHelper = new FeedbackManager(this.activity, batchAction);
        dislikeManager = DislikeDataManager.getInstance();
    }




    public void setArticle(Article article) {
        this.article = article;
    }


    /**
     * The article field is assigned before the checks, so a null argument still replaces the
     * stored article. A deleted article or a missing activity makes the call a silent no-op.
     */
    public void showActionDialog(Article article, BaseDetailActionDialog.PagePosition pagePosition, BaseDetailActionDialog.DisplayMode displayMode) {
        this.article = article;
        if (this.article == null || this.article.mDeleted) return;
        if (this.activity == null) return;
        BaseDetailActionDialog dialog = new BaseDetailActionDialog(activity, actionDialogListener, pagePosition, displayMode);
        dialog.setArticle(this.article);
        dialog.show();
    }


    private DetailPageMarker externalListener;

    public void showActionDialogWithListener(Article article, BaseDetailActionDialog.PagePosition pagePosition, BaseDetailActionDialog.DisplayMode displayMode, DetailPageMarker externalListener) {
        this.article = article;
        if (this.article == null || this.article.mDeleted) return;
        if (this.activity == null) return;
        // The caller's display mode is honoured only when BaseApplication.debugFlag is set;
        // otherwise null is passed to the dialog.
        displayMode = BaseApplication.debugFlag ? displayMode : null;
        // Kept for later DELETE and EDIT_ORDER actions. It is not reset by showActionDialog, so a
        // listener set here still receives those actions from later dialogs.
        this.externalListener = externalListener;
        BaseDetailActionDialog dialog = new BaseDetailActionDialog(activity, actionDialogListener, pagePosition, displayMode);
        dialog.setArticle(this.article);
        dialog.show();
    }


    /**
     * Unlike the other two show methods, this does not skip deleted articles. It gives the dialog
     * the caller's listener instead of actionDialogListener, so none of the built-in handling
     * below runs.
     */
    public void showActionDialogCustom(Article article, BaseDetailActionDialog.PagePosition pagePosition, BaseDetailActionDialog.DisplayMode displayMode, DetailPageMarker externalListener) {
        this.article = article;
        if (this.article == null) return;
        if (this.activity == null) return;
        BaseDetailActionDialog dialog = new BaseDetailActionDialog(activity, externalListener, pagePosition, displayMode);
        dialog.setArticle(this.article);
        dialog.show();
    }

    private DetailPageMarker actionDialogListener = new DetailPageMarker() {


        @Override
        public void onAction(final BaseDetailActionDialog.ActionItem action, final View v, final BaseDetailActionDialog dialog) {
            // Handlers read the stored article, so nothing runs if the dialog outlived a null
            // article or activity.
            if (activity == null || article == null) {
                return;
            }
            boolean delay = false, refreshcurr = false;
            ShareItem shareItem = action.shareItem;
            // Every selected item is passed to ShareProvider first, including non-share items such
            // as hide or report.
            ShareProvider.getInstance().onItemSelected(shareItem);
            switch (shareItem.getType()) {
                case ShareItem.FACEBOOK:
                case ShareItem.TWITTER:
                case ShareItem.FACEBOOK_MESSENGER:
                case ShareItem.WHATSAPP:
                case ShareItem.LINE:
                case ShareItem.MESSENGER:
                case ShareItem.MAIL:
                case ShareItem.MORE:
                case ShareItem.SYSTEM_EXPOSE:
                    shareArticle(shareItem.getType(), dialog.getPagePosition());
                    break;
                case ShareItem.ADD_TO_FAVORITE:
                    // Adding to favourites keeps the dialog open for 300 ms after its repin state
                    // is redrawn. The _410 variant below dismisses at once.
                    delay = true;
                    toggleRepin();
                    dialog.updateRepinState();
                    break;
                case ShareItem.HIDE:
                case ShareItem.HIDE_410:
                    refreshcurr = true;
                    showDislikeDialog();
                    break;
                case ShareItem.REPORT:
                case ShareItem.REPORT_410:
                    refreshcurr = true;
                    showBatchAction();
                    break;
                // COPY_LINK and SYSTEM both copy the link, so a SYSTEM item from this dialog never
                // reaches shareArticle's SYSTEM branch.
                case ShareItem.COPY_LINK:
                case ShareItem.SYSTEM:
                    copyShareUrl();
                    break;
                case ShareItem.ADD_TO_FAVORITE_410:
                    toggleRepin();
                    dialog.updateRepinState();
                    break;
                case ShareItem.DELETE:
                case ShareItem.EDIT_ORDER:
                    if (externalListener != null) {
                        externalListener.onAction(action, v, dialog);
                    }
                    break;
                default:
                    break;
            }
            // Dismissal is posted through the view even when delay is 0, so it runs after this
            // handler returns rather than inside it.
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            }, delay ? 300 : 0);
            // needsRefresh changes only after hide or report: it becomes true for the listed list
            // and video positions and false for every other position. Other actions leave it as it
            // was.
            if (refreshcurr) {
                switch (dialog.getPagePosition()) {
                    case MY_POSTS_PAGE_MORE_MENU:
                    case IMMERSIVE_VIDEO_LIST:
                    case LIST_PAGE_VIDEO_END_BUTTON_VIEW:
                    case VIDEO_LIST_PAGE_MORE_MENU:
                    case GIF_LIST_PAGE_MORE_MENU:
                        needsRefresh = true;
                        break;
                    default:
                        needsRefresh = false;
                }
            }
        }
    };


    /**
     * Flips the local favourite flag and broadcasts the new state with the group id on the default
     * EventBus, so other screens holding the same group can update.
     */
    private void toggleRepin() {
        article.mUserRepin = !article.mUserRepin;
        EventBus.getDefault().post(new NewDetailActivity.FavorEvent(article.mGroupId, article.mUserRepin));
    }



    /**
     * The article is wrapped in an article-type CellRef because the dislike dialog works on cells.
     * Mode and reload flag are set on the shared singleton before showing, so they stay set for
     * later users of that instance.
     */
    private void showDislikeDialog() {
        if( this.article != null ){
            CellRef cellRef = new CellRef(CellRef.TYPE_ARTICLE);
            cellRef.article = article;
            SplashDislikeManager instance = SplashDislikeManager.getInstance();
            instance.setMode(SplashDislikeManager.MODE_PRIMARY);
            instance.setNeedReload(false);
            instance.showSplashDialog(activity,cellRef,negFeedbackListener,null,null, null);
        }
    }

    /**
     * The not-interested option is cleared on each open so a previous dialog's choice does not
     * carry over.
     */
    private void showBatchAction() {
        ReportDialogManager instance = ReportDialogManager.getInstance();
        if (instance != null) {
            instance.setNotInterestedChecked(false);
            int dialogType;
            if (type == TYPE_LIST) {
                dialogType = 4;
            }else {
                dialogType = 3;
            }
            instance.showArticleDialogWithType(activity,dialogType,article,categoryName,activityResultListener,null,null);
        }
    }


    /**
     * Copies the share URL with the app locale's language added as a request parameter, e.g. a
     * share URL plus language "en", then shows a toast. An empty share URL copies nothing and
     * shows no toast.
     */
    private void copyShareUrl() {
        if (this.article != null) {
            if (!TextUtils.isEmpty(this.article.mShareUrl)) {
                ClipboardManager manager = (ClipboardManager) this.activity.getSystemService(Context.CLIPBOARD_SERVICE);
                RequestParams params = new RequestParams(this.article.mShareUrl);
                params.put("language", AppCore.getInstance().getAppLocale().getLanguage());
                ClipData clipData = ClipData.newPlainText("share_url", params.build());
                manager.setPrimaryClip(clipData);
                ToastUtils.show(this.activity.getString(R.string.copied), Toast.LENGTH_SHORT);
            }
        }
    }


    /**
     * Maps the dialog's share type to the target passed to ShareProxyActivity and to the channel
     * name used in analytics. MORE and SYSTEM both share as MORE under channel "system".
     * SYSTEM_EXPOSE keeps its own target but also reports "system".
     */
    public void shareArticle(final int shareType, BaseDetailActionDialog.PagePosition shareSource) {

        if (this.article != null) {
            int great;
            String channel;
            switch (shareType) {
                case ShareItem.FACEBOOK:
                    great = ShareItem.FACEBOOK;
                    channel = "facebook";
                    break;
                case ShareItem.TWITTER:
                    great = ShareItem.TWITTER;
                    channel = "twitter";
                    break;
                case ShareItem.FACEBOOK_MESSENGER:
                    great = ShareItem.FACEBOOK_MESSENGER;
                    channel = "fb_messenger";
                    break;
                case ShareItem.WHATSAPP:
                    great = ShareItem.WHATSAPP;
                    channel = "whatsapp";
                    break;
                case ShareItem.LINE:
                    great = ShareItem.LINE;
                    channel = "line";
                    break;
                case ShareItem.MESSENGER:
                    great = ShareItem.MESSENGER;
                    channel = "message";
                    break;
                case ShareItem.MAIL:
                    great = ShareItem.MAIL;
                    channel = "email";
                    break;
                case ShareItem.MORE:
                case ShareItem.SYSTEM:
                    great = ShareItem.MORE;
                    channel = "system";
                    break;
                case ShareItem.SYSTEM_EXPOSE:
                    great = ShareItem.SYSTEM_EXPOSE;
                    channel = "system";
                    break;
                default:
                    // An unlisted type is logged to Crashlytics, and nothing is shared or
                    // reported.
                    Crashlytics.logException(new RuntimeException("unknown share actionType: " + shareType));
                    return;
            }
            ShareSettings ss = ShareSettings.getInstance();
            // Without ShareSettings the one-key-share target falls back to 0.
            int oneKeyShare = ss != null ? ss.getOneKeyShareToPlatform() : 0;
            //分享
            ShareProxyActivity.start(this.activity, this.article, great, oneKeyShare, shareSource, new
                    ShareCallback(shareSource.paraName));
            AnswerEventReporter.reportShare(enterFrom, channel, shareSource.paraName);
        }
    }







    /*
    * *** 分享处理函数 ****
    * */

    private void reportShareResult(ShareProxyActivity.ShareSummary s, String tab_type, String result) {
        // A null summary reports nothing. Otherwise the channel name is derived from the summary's
        // share type, not from the channel string used when the share started.
        if (s != null) {
            String channel = ShareProxyActivity.ShareSummary.getShareTypeName(s.shareType);
            AnswerEventReporter.reportShareResult(enterFrom, channel, tab_type ,result);
        }
    }


    /**
     * Receives share outcomes from ShareProxyActivity. Success, error and cancel are each reported
     * with result "success", "fail" or "cancel"; only success and error show a toast.
     */
    class ShareCallback implements ShareProxyActivity.ShareListener {
        private String paraName;

        public ShareCallback(String paraName) {
            this.paraName = paraName;
        }

        @Override
        public void onShareStart(ShareProxyActivity.ShareSummary s) {

        }


        @Override
        public void onShareSuccess(ShareProxyActivity.ShareSummary s) {
            reportShareResult(s, paraName, "success");
            ToastUtils.show(R.string.share_posted, Toast.LENGTH_LONG);
        }

        @Override
        public void onShareError(ShareProxyActivity.ShareSummary s, ShareProxyActivity.ShareException e) {
            reportShareResult(s, paraName, "fail");
            // For Twitter with an exception, that exception's message is shown instead of the
            // generic failure text.
            if (s != null && s.shareType == ShareItem.TWITTER && e != null) {
                ToastUtils.show(e.getMessage(), Toast.LENGTH_LONG);
            } else {
                ToastUtils.show(R.string.share_failed, Toast.LENGTH_LONG);
            }
        }

        @Override
        public void onShareCancel(ShareProxyActivity.ShareSummary s) {
            reportShareResult(s, paraName, "cancel");
        }
    }
}
