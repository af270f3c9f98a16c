/*
 * Question detail page built on the answer list base. A QuestionListLoader presenter supplies
 * answer pages plus a question response. The first response that carries a question binds the
 * header and toolbar and builds an Article used for sharing. After the last page, a footer showing
 * the answer count appears when normal answers exist, a placeholder fills short lists, and load
 * timings and errors go to the monitor helper. Toolbar and title bar clicks open share, action,
 * ask or answer screens, and the action dialog handles deleting and editing the question.
 * AnswerPostedEvent raises the local answer count and shows or updates that footer.
 */
package com.ss.android.wenda.list.page;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.ss.android.application.app.schema.SchemeRouter;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.detail.DetailPageMarker;
import com.ss.android.application.article.share.BaseDetailActionDialog;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.page.AbsActivity;
import com.ss.android.uilib.toast.ToastUtils;
import com.ss.android.utils.callback.CallbackWrapper;
import com.ss.android.wenda.ask.activity.AskActivity;
import com.ss.android.wenda.common.contract.PagePresenter;
import com.ss.android.wenda.event.AnswerPostedEvent;
import com.ss.android.wenda.event.QuestionDeletedEvent;
import com.ss.android.wenda.list.loader.QuestionListLoader;
import com.ss.android.wenda.list.view.AnswerListToolbar;
import com.ss.android.wenda.list.view.FoldAnswerFooterView;
import com.ss.android.wenda.list.view.QuestionHeaderView;
import com.ss.android.wenda.monitor.WendaMonitorHelper;
import com.ss.android.wenda.network.ApiCallback;
import com.ss.android.wenda.network.WendaApi;
import com.ss.android.wenda.response.SimpleApiResponse;
import com.ss.android.wenda.utils.ArticleActionHelper;
import com.ss.android.wenda.utils.UrlParamUtils;
import com.ss.android.wenda.utils.WendaUtils;
import com.ss.android.wenda.widget.ListDividerDecoration;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QuestionDetailFragment extends AnswerListBaseFragment implements AnswerListToolbar.ClickCallback {

    /**
     * Inflated and added hidden in prepareHeader, before any data. It is bound once the question
     * arrives.
     */
    private QuestionHeaderView headerView;
    /**
     * Created by showFoldFooter on first use and reused afterwards. null means that footer has
     * never been shown.
     */
    private FoldAnswerFooterView footerView;
    /**
     * Set only when the host is an AbsActivity. Share and more clicks do nothing without it.
     */
    private ArticleActionHelper shareHelper;
    /**
     * Built from the question's share data in onLoadFinished. It is the target of share and action
     * dialogs.
     */
    private Article article;
    /**
     * Created on the first confirmed delete and reused for later ones.
     */
    private ApiCallback<SimpleApiResponse<Void>> deleteCallback;

    /**
     * The presenter comes from createAdapter(Context), which returns a new
     * QuestionListLoader on each call.
     */
    @Override
    protected PagePresenter newPresenter(Context context) {
        return createAdapter(context);
    }

    protected QuestionListLoader createAdapter(Context context) {
        // Builds the loader from getActivity(); the context argument is not passed on.
        return new QuestionListLoader(getActivity());
    }

    @Override
    protected void prepareHeader() {
        // Inflated without attaching to the list, so recyclerView can add it as a header itself.
        headerView = (QuestionHeaderView) LayoutInflater.from(getActivity()).inflate(R.layout.answer_list_question_header, recyclerView, false);
        UIUtils.setViewVisibility(headerView, View.GONE);
        recyclerView.addHeaderView(headerView);
    }

    @Override
    protected void setupViews(View view, Bundle savedInstanceState) {
        super.setupViews(view, savedInstanceState);
        toolbar.setClickCallback(this);
        ListDividerDecoration decoration = new ListDividerDecoration();
        decoration.setDivider(ContextCompat.getDrawable(getActivity(), R.drawable.list_item_decoration));
        // Dividers are drawn above each item and not below.
        decoration.setDrawTop(true);
        decoration.setDrawBottom(false);
        recyclerView.addItemDecoration(decoration);
        if (getActivity() instanceof AbsActivity) {
            shareHelper = new ArticleActionHelper((AbsActivity) getActivity(), ArticleActionHelper.TYPE_LIST, gdExtJson, apiParam);
            headerView.setWDShareHelper(shareHelper);
        }
    }

    @Override
    public void onLoadStart(boolean isRefresh, boolean isEmpty) {
        super.onLoadStart(isRefresh, isEmpty);
        // Starts the list timer that reportListTime reads when the load finishes.
        WendaMonitorHelper.startListTimer();
    }

    @Override
    public void onLoadFinished(boolean isRefresh, boolean isEmpty, boolean hasMore, List data) {
        // The question is taken from the first response that carries one, and later pages do not
        // rebind the header. If that response has no question, the header is left unbound and
        // the page is still passed on.
        if (question == null && ((QuestionListLoader) getPresenter()).getQuestionResponse() != null
                && ((QuestionListLoader) getPresenter()).getQuestionResponse().question != null) {
            this.question = ((QuestionListLoader) getPresenter()).getQuestionResponse().question;
            toolbar.setQuestion(question);
            article = WendaUtils.articleFromShareInfo(WendaUtils.parseLongOrZero(question.qid), question.share_data);
            // When share data yields no Article, one is made holding only the question id, so
            // share and more actions still have a target.
            if (article == null) {
                article = new Article(WendaUtils.parseLongOrZero(question.qid),
                        0, 0);
            }
            article.mQuestion = question;
            headerView.bindQuestion(article, ((QuestionListLoader) getPresenter()).getQuestionResponse().question_header_content_fold_max_count,
                    getFragmentManager(), gdExtJson, ((QuestionListLoader) getPresenter()).getQuestionResponse().status_url,
                    ((QuestionListLoader) getPresenter()).getQuestionResponse().status_tips);
            // For status 3 the toolbar is left as it was. onMoreClick treats the same status with
            // a separate dialog mode.
            if (question.status != 3) {
                UIUtils.setViewVisibility(toolbar, View.VISIBLE);
            }
        }

        // Runs after the header binding and before the footer and placeholder logic, which depend
        // on the list state set here.
        super.onLoadFinished(isRefresh, isEmpty, hasMore, data);
        // The footer waits for the last page. For example, hasMore false with normal_ans_count 4
        // shows it, while hasMore true defers it.
        boolean needShowFold = !hasMore && question != null && question.normal_ans_count > 0;
        if (needShowFold) {
            showFoldFooter();
        }

        // The no-answer state is rechecked when the footer shows or when this page returned no
        // items.
        if (needShowFold || CollectionUtils.isEmpty(data)) {
            updateNoAnswerView();
        }

        // The placeholder is added only after a refresh, when the list holds just the first page.
        if (isRefresh) {
            addPlaceholder();
        }

        // Refreshes report kind 0 and also the total load. Later pages report kind 1.
        if (isRefresh) {
            WendaMonitorHelper.reportListNetwork(0, 0, null);
            WendaMonitorHelper.reportListTime(0);
            WendaMonitorHelper.reportListLoadTotal();
        } else {
            WendaMonitorHelper.reportListNetwork(1, 0, null);
            WendaMonitorHelper.reportListTime(1);
        }
    }

    @Override
    public void onLoadError(boolean isRefresh, Throwable e, boolean isEmpty) {
        super.onLoadError(isRefresh, e, isEmpty);
        // Uses the same split as the success path: 0 for a refresh and 1 for a later page.
        WendaMonitorHelper.reportListError(isRefresh ? 0 : 1, e);
    }

    private void showFoldFooter() {
        // Needs the question response for fold_schema. The single footer view is rebound with the
        // current count each time before it is added.
        if (((QuestionListLoader) getPresenter()).getQuestionResponse() != null) {
            if (footerView == null) {
                footerView = (FoldAnswerFooterView) LayoutInflater.from(getActivity()).inflate(R.layout.fold_answer_layout, recyclerView, false);
            }
            footerView.bind(question.normal_ans_count, ((QuestionListLoader) getPresenter()).getQuestionResponse().fold_schema, gdExtJson);
            recyclerView.addFooterView(footerView);
        }
    }

    protected void updateNoAnswerView() {
        loadingView.hideLoading();
        // Shown only when a question is loaded, its status is not 3, and both answer counts are
        // zero. For example, normal 0 and nice 1 keeps it hidden.
        boolean visible = question != null && question.status != 3 && question.normal_ans_count == 0 && question.nice_ans_count == 0;
        headerView.setNoAnswerViewVisibility(visible);
    }

    @Override
    public void onBottomBarShow() {
        // Showing the bottom bar runs the favor toggle, reported with type bottom_bar.
        onFavorAction("bottom_bar");
    }

    @Override
    public void onShareClick() {
        if (article != null && question != null) {
            if (shareHelper != null) {
                // mUserRepin is synced from is_follow just before the dialog opens, so the dialog
                // matches the current follow state.
                article.mUserRepin = question.is_follow > 0;
                shareHelper.showActionDialogWithListener(article, BaseDetailActionDialog.PagePosition.DETAIL_PAGE_BOTTOM_TOOLBAR, BaseDetailActionDialog.DisplayMode.JUST_SHARE_ARTICLE, actionDialogListener);
            }
        }
    }

    @Override
    public void onAnswerClick() {
        if (question != null) {
            Bundle extras = new Bundle();
            // apiParam is rebuilt with write_answer as the entry source and sent, with the title,
            // to the question's post_answer_url through the router.
            String url = UrlParamUtils.buildUrlWithEnterFrom(apiParam, "write_answer");
            extras.putString("api_param", url);
            extras.putString("qTitle", question.title);
            SchemeRouter.getInstance().openUriWithExtras(getActivity(), question.post_answer_url, extras, null);
        }
    }

    @Override
    public void onAskClick() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), AskActivity.class);
        startActivity(intent);
    }

    @Override
    public void onMoreClick() {
        if (question != null && shareHelper != null && article != null) {
            // For status 3 a custom dialog in declined mode is shown instead of the usual action
            // dialog.
            if (question.status == 3) {
                shareHelper.showActionDialogCustom(article, BaseDetailActionDialog.PagePosition.DETAIL_PAGE_TITLEBAR, BaseDetailActionDialog.DisplayMode.QUESTION_DECLINED, actionDialogListener);
            } else {
                article.mUserRepin = question.is_follow > 0;
                shareHelper.showActionDialogWithListener(article, BaseDetailActionDialog.PagePosition.DETAIL_PAGE_TITLEBAR, BaseDetailActionDialog.DisplayMode.JUST_ACTIONS_ARTICLE, actionDialogListener);
            }
        }
    }

    protected boolean isDetailPage() {
        return true;
    }

    @Override
    protected String getPageName() {
        return "question";
    }

    @Override
    public void onFavorAction(String type) {
        // The header is rebound after the base class changes the follow state and counts.
        super.onFavorAction(type);
        headerView.bindQuestion(question);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAnswerPost(AnswerPostedEvent event) {
        if (isPageDestroyed() || !isViewCreated()) {
            return;
        }
        // Applies only to answers posted to this page's question, and only after the question has
        // loaded. The count is raised locally.
        if (question != null && TextUtils.equals(qid, event.questionId)) {
            this.question.normal_ans_count ++;
            if (headerView != null) {
                headerView.bindQuestion(question);
            }

            headerView.setNoAnswerViewVisibility(false);

            // The first time, the old placeholder is removed and then re-added after the footer,
            // so it sits below it. When the footer already exists, only its count is updated.
            if (question.normal_ans_count > 0) {
                if (footerView == null) {
                    if (placeholderView != null) {
                        recyclerView.removeFooterView(placeholderView);
                    }
                    showFoldFooter();
                    addPlaceholder();
                } else {
                    footerView.updateCount(question.normal_ans_count);
                }
            }
        }
    }

    public int getPageType() {
        return 1;
    }

    private DetailPageMarker actionDialogListener = new DetailPageMarker() {
        @Override
        public void onAction(BaseDetailActionDialog.ActionItem item, View boundView, BaseDetailActionDialog actionDialog) {
            // Type 19 confirms and deletes the question, and type 20 opens AskActivity to edit it.
            // The two refusal toasts return without dismissing the dialog, and other types only
            // dismiss it.
            switch (item.shareItem.getType()) {
                case 19: {
                    if (question.can_delete == 0) {
                        ToastUtils.show(R.string.question_cannot_delete, Toast.LENGTH_SHORT);
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.question_delete_hint);
                    builder.setPositiveButton(com.ss.android.ad.R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface innerDialog, int which) {
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                if (deleteCallback == null) {
                                    deleteCallback = new ApiCallback<SimpleApiResponse<Void>>() {
                                        @Override
                                        public void onSuccess(SimpleApiResponse<Void> response) {
                                            // On success, posts a QuestionDeletedEvent with source
                                            // 2 before finishing. The error path also finishes the
                                            // page, without that event.
                                            EventBus.getDefault().post(new QuestionDeletedEvent(2));
                                            if (getActivity() != null && !getActivity().isFinishing()) {
                                                getActivity().finish();
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable throwable) {
                                            if (getActivity() != null && !getActivity().isFinishing()) {
                                                getActivity().finish();
                                            }
                                        }
                                    };
                                }

                                // The shared callback is wrapped with CallbackWrapper for each
                                // request.
                                WendaApi.deleteQuestion(qid, apiParam, CallbackWrapper.wrap(deleteCallback));
                            }
                        }
                    });
                    builder.setNegativeButton(com.ss.android.ad.R.string.cancel, null);
                    builder.show();
                }
                break;
                case 20: {
                    if (question.can_edit == 0) {
                        ToastUtils.show(R.string.question_cannot_edit, Toast.LENGTH_SHORT);
                        return;
                    }
                    Intent i = new Intent(getContext(), AskActivity.class);
                    // The whole question object is passed under question_info for editing.
                    i.putExtra("question_info", question);
                    getContext().startActivity(i);
                }
                break;
            }
            actionDialog.dismiss();
        }
    };

}
