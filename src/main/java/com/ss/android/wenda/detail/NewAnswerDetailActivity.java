/*
 * Shows one answer in a detail page: it reads the group id and request parameters from the
 * launching intent, tries AnswerCache first and falls back to WendaApi, then puts an
 * AnswerDetailFragment into the frame. Title bar, toolbar and status-view clicks are forwarded to
 * that fragment. The fragment calls back through the DetailView methods to read the loaded
 * AnswerDetailData, update the toolbar, flag a deleted answer or close the page. answerDetail is
 * the shared state: it is kept in the saved-instance bundle, and when it comes back from there no
 * new load is started. Leaving goes through finishToTask, which relaunches the app, returns to a
 * recorded previous task, or simply finishes.
 */
package com.ss.android.wenda.detail;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bytedance.common.utility.StringUtils2;
import com.ss.android.application.article.detail.DeleteView;
import com.ss.android.application.article.detail.DetailStatusView;
import com.ss.android.application.article.detail.DetailTitlebarView;
import com.ss.android.application.article.detail.DetailToolbarView;
import com.ss.android.application.article.fullimage.FullImageFragment;
import com.ss.android.application.article.share.BaseDetailActionDialog;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.framework.page.slideback.SlideBackHelper;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.app.AppUtils;
import com.ss.android.utils.callback.WeakCallback;
import com.ss.android.wenda.model.Answer;
import com.ss.android.wenda.model.detail.AnswerDetailData;
import com.ss.android.wenda.monitor.WendaMonitorHelper;
import com.ss.android.wenda.network.ApiCallback;
import com.ss.android.wenda.network.WendaApi;
import com.ss.android.wenda.response.SimpleApiResponse;
import com.ss.android.wenda.utils.EventJsonUtils;
import com.ss.android.wenda.utils.WendaUtils;

import java.util.List;

/**
 * <p>
 * 问答详情页
 * </p>
 */
public class NewAnswerDetailActivity extends AbsSlideBackActivity implements DetailStatusView.StatusViewCallback,
        DetailTitlebarView.ClickCallback, DetailToolbarView.ClickCallback, SlideBackHelper.SlideBackInterceptor,
        AnswerCache.AnswerLoadCallback, DetailView, ApiCallback<SimpleApiResponse<AnswerDetailData>> {

    /**
     * Used both as the bundle key for answerDetail and as the fragment tag in showDetailFragment,
     * so onCreate can find the data and the fragment again after the activity is recreated.
     */
    private static String TAG = "NewAnswerDetailFragment";

    /**
     * smartType and detailType come from the intent and are written onto every loaded
     * AnswerDetailData, whether it came from the cache or from the network.
     */
    private int smartType;
    private int detailType;
    private String type, apiParam;
    private long groupId;
    /**
     * Set only through setToolbarVisible; when true, back and slide-back skip the fragment's
     * handleBack and go to finishToTask.
     */
    private boolean interactive;
    private boolean answerDeleted;

    private DetailTitlebarView titleBar;
    private DetailToolbarView toolBar;
    private DetailStatusView statusView;
    private DeleteView deleteLayout;
    private View contentContainer;
    
    private AnswerDetailData answerDetail;
    private AnswerDetailFragment detailFragment;
    /**
     * Defaults to 1. Only 0, read from the "stay_tt" extra, stops finishToTask from relaunching
     * the app at task root and lets it return to the previous task below.
     */
    private int stayType = 1;
    /**
     * -1 means no recorded task; finishToTask only acts on an id greater than 0 together with a
     * non-empty previousTaskIntent.
     */
    private int previousTaskId = -1;
    private String previousTaskIntent = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        // Window features must be requested before content is set, so this comes before
        // super.onCreate and setContentView.
        supportRequestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
        super.onCreate(savedInstanceState);
        // After recreation, the restored fragment is looked up by TAG and given this new instance
        // as its host, so its callbacks reach the live activity.
        if (savedInstanceState != null) {
            answerDetail = savedInstanceState.getParcelable(TAG);
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG);
            if (fragment instanceof AnswerDetailFragment) {
                detailFragment = (AnswerDetailFragment) fragment;
                detailFragment.setDetailHost(this);
            }
        }
        // A missing intent or a group id that is not positive ends the page before any layout is
        // inflated; the return skips bindViews, which would otherwise run on views that do not
        // exist.
        if (!readIntentExtras()) {
            finish();
            return;
        }
        setSlideable(true);
        setSlideInterceptor(this);
        setContentView(R.layout.answer_detail_activity);
        bindViews();

        // Only a fresh start loads data; a restored answerDetail is reused as it is.
        if (answerDetail == null) {
            loadAnswerFromCache();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(TAG, answerDetail);
        super.onSaveInstanceState(outState);
    }

    /**
     * Network path; the result arrives in onSuccess or onError.
     */
    private void requestAnswer() {
        statusView.showLoading();

        WendaApi.fetchAnswerDetailAsync(type, String.valueOf(groupId), apiParam, WeakCallback.wrap(this));
    }
    
    /**
     * The cache is keyed by the group id as a string; the result arrives in onAnswerLoaded, which
     * falls back to requestAnswer on a miss.
     */
    private void loadAnswerFromCache() {
        statusView.showLoading();
        AnswerCache.getInstance().loadAnswer(String.valueOf(groupId), this);
    }

    private void retryRequestAnswer() {
        statusView.showLoading();

        WendaApi.fetchAnswerDetailAsync(type, String.valueOf(groupId), apiParam, WeakCallback.wrap(this));
    }

    /**
     * The toolbar starts non-clickable until onContentLoaded calls refreshView; the delete layout
     * and status view start hidden.
     */
    private void bindViews() {
        rootView = findViewById(com.ss.android.media.R.id.root);
        toolBar = ((DetailToolbarView) findViewById(R.id.tool_bar));
        toolBar.setClickCallback(this);
        toolBar.setClickable(false);
        titleBar = (DetailTitlebarView) findViewById(R.id.title_bar);
        titleBar.setClickCallback(this);
        deleteLayout = (DeleteView) findViewById(R.id.delete_layout);
        deleteLayout.hide();
        statusView = (DetailStatusView) findViewById(R.id.detail_error_view);
        statusView.setStatusViewCallback(this);
        statusView.hide();
        contentContainer = findViewById(R.id.content_container);
    }

    /**
     * Returns true only when group_id is greater than 0. A missing extra reads as 0, which makes
     * onCreate finish. apiParam is rebuilt with the enter_from value from the gd_ext_json extra
     * and the source "answer_detail".
     */
    private boolean readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            detailType = intent.getIntExtra("wenda_detail_type", 0);
            smartType = intent.getIntExtra("smart_type", 0);
            apiParam = intent.getStringExtra("api_param");
            type = intent.getStringExtra("type");

            String enterFrom = EventJsonUtils.getValue(intent.getStringExtra("gd_ext_json"), "enter_from");
            apiParam = WendaUtils.buildUrlWithSourceParams(apiParam, enterFrom, "answer_detail");

            if (intent.hasExtra("stay_tt")) {
                stayType = intent.getIntExtra("stay_tt", 0);
                if (stayType == 0) {
                    previousTaskId = intent.getIntExtra("previous_task_id", 0);
                    previousTaskIntent = intent.getStringExtra("previous_task_intent");
                }
            }
            groupId = intent.getLongExtra("group_id", 0);
            if (groupId > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false in every case, after letting the fragment handle back (unless interactive) and
     * leaving through finishToTask if the page is not already finishing.
     */
    public boolean onSlideBack() {
        if (detailFragment != null && !interactive) {
            detailFragment.handleBack();
        }
        if (!isFinishing()) {
            finishToTask();
        }
        return false;
    }

    @Override
    public void onMoreClick() {
    }

    @Override
    public void onTitleClick() {
    }

    /**
     * The title bar is used without a null check, so this must only run after bindViews.
     */
    public void onAnswerDeleted() {
        if (deleteLayout != null) {
            deleteLayout.show();
        }
        ViewUtils.setVisibility(toolBar, View.GONE);
        titleBar.setRightIconVisibility(false);
    }

    public DetailTitlebarView getTitleBar() {
        return titleBar;
    }

    public DetailToolbarView getToolBar() {
        return toolBar;
    }

    /**
     * Has three outcomes. At task root with stayType not 0, it finishes and starts the app's
     * launch intent with quick_launch. With stayType 0 and a recorded task that matches the
     * recent-task list, it finishes and starts the stored intent. Otherwise it only finishes. It
     * always returns true.
     */
    public boolean finishToTask() {
        Intent intent = null;
        boolean start = false;
        boolean stay = stayType == 0;
        if (isTaskRoot() && !stay) {
            // If no launch intent is found, intent stays null and the else branch runs instead.
            intent = AppUtils.getLaunchIntent(this, getPackageName());
        }
        // 从外部进入时，返回MainActivity；否则，返回至来源Intent
        if (intent != null) {
            finish();
            intent.putExtra("quick_launch", true);
            startActivity(intent);
        } else {
            if (stay && previousTaskId > 0 && !StringUtils2.isEmpty(previousTaskIntent)) {
                try {
                    ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                    // Example: with previousTaskId 12, the entry at index 1 of this list must have
                    // id 12; with fewer than two entries, task is null and the page simply
                    // finishes.
                    List<ActivityManager.RecentTaskInfo> rs = AppUtils.getRecentTasks(am, 2, 2);
                    ActivityManager.RecentTaskInfo task = (rs != null && rs.size() > 1) ? rs.get(1) : null;
                    if (task != null && task.id == previousTaskId) {
                        // The stored string is parsed as an intent: URI.
                        Intent target = Intent.parseUri(previousTaskIntent, Intent.URI_INTENT_SCHEME);
                        // The selector and all URI permission grant flags are removed from the
                        // parsed intent before it is resolved and started.
                        target.setSelector(null);
                        target.setFlags(target.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                        ActivityInfo info = target.resolveActivityInfo(getPackageManager(), 0);
                        // The parsed intent is started only when it resolves to an exported
                        // activity; otherwise start stays false.
                        if (info != null && info.exported) {
                            finish();
                            startActivity(target);
                            start = true;
                        }
                    }
                } catch (Exception e) {
                }
            }
            if (!start) {
                finish();
            }
        }

        return true;
    }

    @Override
    public void onWriteCommentClick() {
        if (detailFragment != null) {
            detailFragment.showCommentDialog(null);
        }
    }

    @Override
    public void onViewCommentClick() {
        if (detailFragment != null) {
            detailFragment.loadCommentsOnVisible();
        }
    }

    public boolean isPageFinishing() {
        return isFinishing();
    }

    @Override
    public void onDiggClick() {
        if (detailFragment != null) {
            detailFragment.onDigClick();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBuryClick() {
        if (detailFragment != null) {
            detailFragment.onBuryClick();
        }
    }

    @Override
    public void onFavoriteClick() {
    }

    public void onQuestionClick() {
        if (detailFragment != null) {
            detailFragment.openQuestionPage();
        }
    }

    public void onNextAnswerClick() {
        if (detailFragment != null) {
            detailFragment.openQuestionPage();
        }
    }

    public void onWriteAnswerClick() {
        if (detailFragment != null) {
            detailFragment.writeAnswer("bottom_bar");
        }
    }

    public void onReportClick() {
        if (detailFragment != null) {
            detailFragment.showTitlebarShareDialog();
        }
    }

    /**
     * Without a fragment (still loading, or the load failed), the page finishes with RESULT_OK and
     * an empty intent. It always reports the click as handled.
     */
    @Override
    public boolean onBackClick() {
        if (detailFragment != null) {
            detailFragment.handleBack();
        } else {
            finishWithResult();
        }
        return true;
    }

    private void finishWithResult() {
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    @Override
    public boolean shouldBlockBack() {
        return false;
    }

    @Override
    public void onShareClick(int actionType) {
        if (detailFragment != null) {
            detailFragment.onDetailActionClick(actionType, BaseDetailActionDialog.PagePosition.DETAIL_PAGE_TOOLBAR_BUTTON);
        }
    }

    // -------------------------API-----------------------------
    @Override
    public void onRetry() {
        statusView.showLoading();

        retryRequestAnswer();
    }

    @Override
    public void onSuccess(SimpleApiResponse<AnswerDetailData> data) {
        // Results that arrive after the page started finishing, or before its views exist, are
        // dropped. A null response is also ignored, which leaves the loading state on screen.
        if (!isFinishing() && isViewCreated()) {
            if (data != null) {
                WendaMonitorHelper.reportOriginNetwork(data.err_no, data.err_tips);
                WendaMonitorHelper.reportOriginTime();
                answerDetail = data.data;
                if (answerDetail == null) {
                    statusView.showError();
                    return;
                }
                // The cache is written before the intent's detail and smart types are set on the
                // object.
                AnswerCache.getInstance().saveAnswer(answerDetail, String.valueOf(groupId));
                answerDetail.wenda_detail_type = detailType;
                answerDetail.smart_type = smartType;
                // A response with no answer inside counts as an error, just like missing data.
                if (answerDetail.answer == null) {
                    statusView.showError();
                } else {
                    showDetailFragment();
                }
            }
        }
    }

    @Override
    public void onError(Throwable err) {
        // errorCodeOf gives -1 for any error that is not a WendaApiError.
        if (!isFinishing() && isViewCreated()) {
            WendaMonitorHelper.reportOriginNetwork(WendaMonitorHelper.errorCodeOf(err),
                    WendaMonitorHelper.errorTipsOf(err));

            statusView.showError();
        }
    }

    /**
     * Reuses an AnswerDetailFragment already in the frame; otherwise it creates one that gets the
     * intent extras as its arguments.
     */
    private void showDetailFragment() {
        if (!isFinishing()) {
            statusView.hide();

            Fragment fragment = getSupportFragmentManager().findFragmentById(com.ss.android.media.R.id.frame);
            if (!(fragment instanceof AnswerDetailFragment)) {
                fragment = new AnswerDetailFragment();
                Intent intent = getIntent();
                if (intent != null) {
                    fragment.setArguments(intent.getExtras());
                }
            }
            adjustContentLayout();
            detailFragment = (AnswerDetailFragment) fragment;
            detailFragment.setDetailHost(this);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (findViewById(com.ss.android.media.R.id.frame) != null) {
                transaction.replace(com.ss.android.media.R.id.frame, fragment, TAG);
                // commitAllowingStateLoss lets a late network or cache callback commit after
                // onSaveInstanceState without throwing.
                transaction.commitAllowingStateLoss();
            }
        }
    }

    @Override
    public AnswerDetailData getDetailData() {
        return answerDetail;
    }

    /**
     * Closes the page, e.g. when the fragment has no answer to show.
     */
    @Override
    public void closePage() {
        finish();
    }

    @Override
    public void updateAnswer(Answer answer) {
        toolBar.bindAnswer(answer);
    }

    @Override
    public DetailTitlebarView getTitlebar() {
        return titleBar;
    }

    @Override
    public View getBottomBar() {
        return toolBar;
    }

    @Override
    public boolean isClosed() {
        return isFinishing();
    }

    /**
     * This page shows the comments inside the fragment; it has no comment layer of its own.
     */
    @Override
    public boolean isCommentLayerShown() {
        return false;
    }

    @Override
    public void onContentLoaded() {
        // Content is shown, so the toolbar now accepts clicks.
        refreshView();
    }

    @Override
    public void setAnswerDeleted(boolean deleted) {
        answerDeleted = deleted;
    }

    @Override
    public void showAnswerDeleted() {
        onAnswerDeleted();
    }

    /**
     * Back from the fragment, once it has nothing of its own to go back to: the page closes.
     */
    @Override
    public boolean handleBackPressed() {
        if (!isFinishing()) {
            finishToTask();
        }
        return true;
    }

    @Override
    public boolean isInteractive() {
        return interactive;
    }

    @Override
    public void setToolbarVisible(boolean visible) {
        interactive = visible;
    }

    @Override
    public void refreshView() {
        toolBar.setClickable(true);
    }
    
    @Override
    public void onBackPressed() {
        // An open full-image fragment takes the back press first. Only when none was dismissed
        // does back reach the fragment or finishToTask. super.onBackPressed is never called.
        if (!FullImageFragment.dismissFromManager(getSupportFragmentManager())) {
            if (detailFragment != null && !interactive) {
                detailFragment.handleBack();
            } else {
                finishToTask();
            }
        }
    }

    /**
     * Runs each time showDetailFragment runs.
     */
    private void adjustContentLayout() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // 兼容低版本上的上透逻辑
            if (contentContainer.getLayoutParams() instanceof CoordinatorLayout.LayoutParams) {
                CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) contentContainer
                        .getLayoutParams();
                lp.setBehavior(null);
                int height = getResources().getDimensionPixelOffset(com.ss.android.media.R.dimen.title_bar_height);
                // The title bar height is added to the current top margin; for example, a top
                // margin of 0 and a height of 48px gives 48px.
                lp.setMargins(lp.leftMargin, lp.topMargin + height, lp.rightMargin, lp.bottomMargin);
            }
        }
    }

    /**
     * A cache hit follows the same path as onSuccess, but without the monitor reports and without
     * writing the cache again; a miss (null) starts the network request.
     */
    @Override
    public void onAnswerLoaded(AnswerDetailData cacheData) {
        if (!isFinishing() && isViewCreated()) {
            if (cacheData == null) {
                requestAnswer();
            } else {
                answerDetail = cacheData;
                answerDetail.wenda_detail_type = detailType;
                answerDetail.smart_type = smartType;
                if (answerDetail.answer == null) {
                    statusView.showError();
                } else {
                    showDetailFragment();
                }
            }
        }
    }
}
