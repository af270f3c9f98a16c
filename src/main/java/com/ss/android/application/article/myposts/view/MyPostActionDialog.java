/*
 * A popup menu shown beside a post in the post list, offering share and delete. showAt places the
 * window below or above an anchor view, with an arrow aimed at the anchor's centre, and then shows
 * it. A share click goes through ArticleShareHelper. A delete click either submits a local post's
 * upload task to UgcFacade or sends a publish-status request for a remote post, and each path
 * posts a MyPostsEvent on EventBus. The click handlers read the article that showAt stores, so
 * showAt must run before any click can act.
 */
package com.ss.android.application.article.myposts.view;

import android.app.Activity;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;
import com.ss.android.application.app.batchaction.ActionSender;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.DislikeDimens;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.dislike.DislikeRelativeLayout;
import com.ss.android.application.article.myposts.MyPostsActivity;
import com.ss.android.application.article.myposts.MyPostsFragment;
import com.ss.android.application.article.myposts.event.MyPostsEvent;
import com.ss.android.application.article.myposts.upload.PublishRequestSigner;
import com.ss.android.application.article.myposts.upload.PublishStatusLoader;
import com.ss.android.application.article.share.ArticleShareHelper;
import com.ss.android.application.article.share.BaseDetailActionDialog;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.page.AbsActivity;
import com.ss.android.framework.statistic.event.BaseEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.ObservableEvent;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.ugc.facade.UgcFacade;
import com.ss.android.uilib.dialog.BaseDialogFragment;
import com.ss.android.uilib.util.ViewUtils;

import org.greenrobot.eventbus.EventBus;

public class MyPostActionDialog extends BaseDialogFragment implements View.OnClickListener {
    private DislikeRelativeLayout contentLayout;
    private View shareLayout;
    private View deleteLayout;
    private View topArrow;
    private View bottomArrow;
    private CellRef articleData;
    /**
     * The post currently shown. It stays null until showAt accepts a cell, which is why onClick
     * checks it.
     */
    private Article article;
    /**
     * Vertical space in pixels (40dp) needed below the anchor to open downward, and also how far
     * the window moves up when it opens above the anchor.
     */
    private int dialogOffset;
    /**
     * 批量操作管理类
     */
    private ActionSender batchActionManager;

    public MyPostActionDialog(Activity activity) {
        this(activity, R.style.dislike_dialog_style);
    }


    public MyPostActionDialog(Activity activity, int theme) {
        super(activity, theme);
        contentLayout = (DislikeRelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.my_post_action_dialog_layout, null);

        shareLayout = contentLayout.findViewById(R.id.my_post_share_layout);
        deleteLayout = contentLayout.findViewById(R.id.my_post_delete_layout);

        topArrow = contentLayout.findViewById(R.id.my_post_top_arrow);
        bottomArrow = contentLayout.findViewById(R.id.my_post_bottom_arrow);

        setContentView(contentLayout);

        setCanceledOnTouchOutside(true);
        setCancelable(true);

        // The gravity, full width, dim amount and fade animation set here persist. The position is
        // replaced later by setWindowPosition.
        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        w.setGravity(Gravity.TOP | Gravity.RIGHT);
        lp.x = 0;
        lp.y = 0;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.alpha = 1.0f;
        lp.dimAmount = 0.55f;
        w.setAttributes(lp);
        w.setWindowAnimations(R.style.fade_animation);

        dialogOffset = (int) ViewUtils.dp2px(this.getContext(), 40);

        shareLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);

        batchActionManager = new ActionSender(getContext(), AppCore.getInstance());
    }

    public void showAt(View anchor, CellRef cellRef) {
        // When the anchor, the cell or its article is missing, the method returns without showing
        // the dialog and keeps any earlier article.
        if (anchor == null || cellRef == null || cellRef.article == null) {
            return;
        }

        articleData = cellRef;
        article = cellRef.article;

        // Share is visible only for a post that is not local, and is either not PGC or is a
        // playable PGC post whose status is not 102. For example, a playable PGC post with status
        // 102 hides share.
        if (!article.isLocalPgc && !(article.isPgc && !(article.isPgcCanPlay && article.articleStatus != 102))) {
            shareLayout.setVisibility(View.VISIBLE);
        } else {
            shareLayout.setVisibility(View.GONE);
        }

        int[] anchorLocation = new int[2];
        anchor.getLocationOnScreen(anchorLocation);
        int screenWidth = ViewUtils.getScreenWidth(getContext());
        int screenHeight = ViewUtils.getScreenHeight(getContext());
        int statusBarHeight = ViewUtils.getStatusBarHeight(getContext());

        DislikeDimens.initDimens(getContext());
        // The arrow's right margin is the distance from the anchor's horizontal centre to the
        // screen's right edge, less the feed item margin, because the window is anchored at the
        // right. Example: screen width 1080, anchor x 980, anchor width 60 and margin 30 give
        // 1080-980-30-30=40.
        int arrowPosAdjustToIcon = screenWidth - anchorLocation[0] - anchor.getWidth() / 2 - DislikeDimens.feedItemHorizontalMargin;

        // The dialog opens downward with a top arrow only if the room below the anchor, less the
        // icon gap, exceeds dialogOffset. Example: screen height 1920, anchor y 1800, height 60
        // and gap 10 leave 50, which is below a 120px offset, so it opens above.
        if (screenHeight - anchorLocation[1] - anchor.getHeight() - DislikeDimens.dislikePopIconSpace > dialogOffset) { // 下方有足够的空间
            setArrowAtTop(true);
            // Window y is measured from below the status bar, so the status bar height is
            // subtracted from the screen coordinate. Removing the bottom padding starts the popup
            // at the anchor's content edge plus the icon gap.
            setWindowPosition(0, anchorLocation[1] - statusBarHeight + anchor.getHeight() - anchor.getPaddingBottom() + DislikeDimens.dislikePopIconSpace);
            setTopArrowMargin(arrowPosAdjustToIcon);
        } else {
            setArrowAtTop(false);
            // When opening above, y is the anchor's top (after its top padding) moved up by
            // dialogOffset and the icon gap, which treats dialogOffset as the dialog's height.
            setWindowPosition(0, anchorLocation[1] - dialogOffset - statusBarHeight + anchor.getPaddingTop() - DislikeDimens.dislikePopIconSpace);
            setBottomArrowMargin(arrowPosAdjustToIcon);
        }
        super.show();
    }

    /**
     * 指示器是显示在上方还是下方
     */
    public void setArrowAtTop(boolean top) {
        // Exactly one of the two arrows is visible at a time.
        ViewUtils.setVisibility(topArrow, top ? View.VISIBLE : View.GONE);
        ViewUtils.setVisibility(bottomArrow, !top ? View.VISIBLE : View.GONE);
        contentLayout.invalidate();
    }

    private void setTopArrowMargin(int margin) {
        // Uses a right margin because the window has right gravity. The cast requires the arrow's
        // parent to supply MarginLayoutParams.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) topArrow.getLayoutParams();
        layoutParams.rightMargin = margin;
        topArrow.setLayoutParams(layoutParams);
    }


    private void setBottomArrowMargin(int margin) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) bottomArrow.getLayoutParams();
        layoutParams.rightMargin = margin;
        bottomArrow.setLayoutParams(layoutParams);
    }

    public void setWindowPosition(int x, int y) {
        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        // Gravity is reapplied on every call, so x and y are offsets from the top-right corner of
        // the screen.
        w.setGravity(Gravity.TOP | Gravity.RIGHT);
        lp.x = x;
        lp.y = y;
        w.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        if (v == shareLayout) {
            if (null != article) {
                shareArticle();
            }
        } else if (v == deleteLayout) {
            // Delete acts on a remote post, or on a local post that still holds an upload task. In
            // any other case the click is ignored and the dialog stays open.
            if(null != article && (!article.isLocalPgc || article.ugcUploadTask != null)) {
                if (article.isLocalPgc) {
                    //delete local my posts
                    deleteLocalPost();
                } else {
                    //delete remote my posts
                    deleteRemotePost();

                }
                // The statistic is sent before dismiss. sendStatistic reads article, and
                // dismissing does not clear it.
                sendStatistic(new ArticleEvents.MyPostsDelete());
                dismiss();
            }

        }
    }

    private void shareArticle() {
        Activity top = AppCore.getInstance().getTopActivity();
        // Sharing needs MyPostsActivity on top. Otherwise the click does nothing and the dialog
        // stays open. The cast below also requires that activity to be an AbsActivity.
        if (top != null && top instanceof MyPostsActivity) {
            MyPostsFragment fragment = ((MyPostsActivity) top).getPostsFragment();
            BaseDetailActionDialog.PagePosition position = BaseDetailActionDialog.PagePosition.MY_POSTS_PAGE_MORE_MENU;
            ArticleShareHelper shareHelper = new ArticleShareHelper((AbsActivity) top, new EventParams(getClass()), batchActionManager, 201);
            shareHelper.setArticle(article);
            shareHelper.setPageSource(1); // the list pages' page source (the profile page uses 5)
            shareHelper.bindPage(fragment);
            shareHelper.share(article, position);
            sendStatistic(new ArticleEvents.MyPostsShare());
            dismiss();
        }
    }

    private void deleteLocalPost() {
        try {
            // A RemoteException is only logged. The success event below is still posted, so
            // listeners see the local post as removed either way.
            UgcFacade.getInstance().submitTask(article.ugcUploadTask);
        }catch (RemoteException e){
            Crashlytics.logException(e);
        }
        MyPostsEvent event = new MyPostsEvent();
        event.isStart = false;
        event.success = true;
        event.isLocal = true;
        event.article = article;

        EventBus.getDefault().post(event);
    }

    /**
     * The event carries only isStart, not the article.
     */
    private void deleteRemotePost() {
        PublishRequestSigner signer = new PublishRequestSigner();
        // The request carries only the post's item id, converted to a string.
        signer.itemId = String.valueOf(article.mItemId);
        PublishStatusLoader.getInstance().loadPublishStatus(signer);

        MyPostsEvent event = new MyPostsEvent();
        event.isStart = true;
        EventBus.getDefault().post(event);
    }

    private void sendStatistic(BaseEvent event) {
        ObservableEvent listEvent = null;
        ObservableEvent viewEvent = null;
        Activity top = AppCore.getInstance().getTopActivity();
        // Reports nothing unless MyPostsActivity is on top.
        if (top == null || !(top instanceof MyPostsActivity)) {
            return;
        }
        MyPostsFragment fragment = ((MyPostsActivity) top).getPostsFragment();
        // The instanceof test also screens out a null fragment.
        if (fragment instanceof MyPostsFragment) {
            listEvent = fragment.getPostsEventParams();
            viewEvent = fragment.getViewEventParams(true);
        }
        // The event is reported only when both the list params and the view params exist. It is
        // then merged with them and with the article's stat item.
        if (listEvent != null && viewEvent != null) {
            ArticleEvents.ArticleAggrEvent aggrEvent = new ArticleEvents.ArticleAggrEvent();
            aggrEvent.combineEvent(article.toStatItem());
            event.combineEvent(listEvent, viewEvent, aggrEvent);
            EventReporter.report(getContext(), event);
        }
    }

}
