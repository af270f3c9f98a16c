/*
 * Shared base for pages that list a question's answers. It reads the question id and tracking
 * strings from the host activity's intent, and finishes the activity at once when no id is given.
 * When an id is present it registers on the EventBus, and unregisters when the view is destroyed.
 * Its adapter draws every answer with one layout and logs impressions built from the tracking
 * JSON. loadData hands the id and tracking strings to the presenter. Follow toggles and digg or
 * bury events update the locally held question and answer models and the visible views. Subclasses
 * supply the page name and fill in question once it is loaded.
 */
package com.ss.android.wenda.list.page;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bytedance.common.utility.StringUtils2;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.app.icon.IconDrawables;
import com.ss.android.application.article.detail.DetailActionItemView;
import com.ss.android.application.article.detail.NewDetailActivity;
import com.ss.android.application.article.favor.FavoriteArticleFragment;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.impression.Impression;
import com.ss.android.framework.statistic.AppLog;
import com.ss.android.framework.statistic.event.StatisticEvents;
import com.ss.android.uilib.toast.ToastUtils;
import com.ss.android.wenda.common.adapter.BaseListAdapter;
import com.ss.android.wenda.common.fragment.BaseListFragment;
import com.ss.android.wenda.common.contract.PagePresenter;
import com.ss.android.wenda.event.AnswerDiggBuryEvent;
import com.ss.android.wenda.list.stat.AnswerEventReporter;
import com.ss.android.wenda.list.view.AnswerListToolbar;
import com.ss.android.wenda.model.Answer;
import com.ss.android.wenda.model.Question;
import com.ss.android.wenda.network.WendaApi;
import com.ss.android.wenda.utils.EventJsonUtils;
import com.ss.android.wenda.utils.DefaultApiCallback;
import com.ss.android.wenda.utils.ParamsMap;
import com.ss.android.wenda.utils.UrlParamUtils;
import com.ss.android.wenda.utils.WendaUtils;
import com.ss.android.wenda.widget.CommonTitleBar;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class AnswerListBaseFragment<P extends PagePresenter> extends BaseListFragment<P> implements PageTracker, CommonTitleBar.TitleBarCallback {

    protected AnswerListToolbar toolbar;
    /**
     * Filled in by subclasses after loading. onFavorClick forwards only when it is non-null, and
     * onFavorAction reads and changes its follow fields.
     */
    protected Question question;
    protected CommonTitleBar titleBar;
    protected String qid;
    /**
     * JSON string from the launching intent. Event fields such as log_pb, impr_id, enter_from and
     * v1 are read from it by key.
     */
    protected String gdExtJson;
    protected String enterFrom;
    /**
     * After readArguments, holds the intent's api_param rebuilt with the entry source and page
     * name. It is sent with loads and follow requests.
     */
    protected String apiParam;
    /**
     * Filler footer created by addPlaceholder when the list content is shorter than the view.
     * Subclasses remove it before adding it again.
     */
    protected View placeholderView;

    @Override
    protected int getLayoutId() {
        return R.layout.answer_list_fragment;
    }

    @Override
    protected BaseListAdapter createAdapter() {
        // Every answer maps to key 0, and key 0 maps to answer_list_item, so all rows share one
        // layout.
        return new BaseListAdapter<Answer>(getActivity(), this) {

            @Override
            protected SparseArrayCompat<Integer> createLayoutIds() {
                SparseArrayCompat<Integer> idMap = new SparseArrayCompat<>();
                idMap.put(0, R.layout.answer_list_item);
                return idMap;
            }

            @Override
            protected int getItemKey(Answer data) {
                return 0;
            }

            @Override
            protected boolean isImpressionEnabled(){
                return true;
            }

            @Override
            public void bindImpression(Impression impression, Answer answer) {
                super.bindImpression(impression, answer);
                StatisticEvents.ArticleEvent event = new StatisticEvents.ArticleEvent();
                event.mLogPb = EventJsonUtils.getValue(gdExtJson, "log_pb");
                event.mArticleClass = EventJsonUtils.getValue(gdExtJson, "article_class");
                event.mArticleSubClass = EventJsonUtils.getValue(gdExtJson, "article_sub_class");
                event.mEnterFrom = enterFrom;
                event.mImprId = EventJsonUtils.getValue(gdExtJson, "impr_id");
                ArticleEvents.ArticleGroupEventBase eventBase = new ArticleEvents.ArticleGroupEventBase();
                eventBase.ansid = answer.ansid;
                eventBase.mGroupId = answer.ansid;
                eventBase.qid = answer.qid;
                event.combineEvent(eventBase);
                event.combineEvent(AppLog.createEventRecord(context, "Article Stay"));
                event.combineJsonObject(EventJsonUtils.getValue(gdExtJson, "v1"));
                impression.setImpression(7, answer.ansid, event);
            }

        };
    }

    @Override
    protected void readArguments() {
        super.readArguments();
        // Values come from the host activity's intent, not from fragment arguments.
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            gdExtJson = intent.getStringExtra("gd_ext_json");
            apiParam = intent.getStringExtra("api_param");
            // An enter_from inside gdExtJson wins. The plain intent extra is used only when the
            // JSON gives an empty value.
            enterFrom = EventJsonUtils.getValue(gdExtJson, "enter_from");
            if (TextUtils.isEmpty(enterFrom)) {
                enterFrom = intent.getStringExtra("enter_from");
            }

            // Runs after enterFrom is resolved, so the rebuilt apiParam carries the final source
            // along with the subclass page name.
            apiParam = UrlParamUtils.buildUrlWithSource(apiParam, enterFrom, getPageName());
            qid = intent.getStringExtra("qid");
        }

        // Without a qid the activity finishes and the fragment never registers on the EventBus.
        // For example, an intent with no qid extra closes the page immediately.
        if (StringUtils2.isEmpty(qid)) {
            getActivity().finish();
        } else {
            // Paired with the unregister in onDestroyView.
            EventBus.getDefault().register(this);
            AnswerEventReporter.reportDetailEnter(gdExtJson);
        }
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        titleBar = (CommonTitleBar) findView(R.id.title_bar);
        toolbar = (AnswerListToolbar) findView(R.id.tool_bar);
    }

    @Override
    protected void setupViews(View view, Bundle savedInstanceState) {
        super.setupViews(view, savedInstanceState);
        titleBar.setTitle(getString(R.string.buzz_qa_title));
        titleBar.setClickCallback(this);
        adapter.setPageName(getPageName());
    }

    protected void addPlaceholder() {
        // Posting defers the measurement until after layout, so the recyclerView heights are real
        // values.
        getContentView().post(new Runnable() {
            @Override
            public void run() {
                // The footer is added only on a live page whose content is shorter than the view.
                // Its height is the view height minus the scroll extent, so a height of 1000 and
                // an extent of 600 give a 400 px footer.
                if (!isPageDestroyed() && isViewCreated() &&
                        recyclerView != null &&
                        recyclerView.getHeight() > recyclerView.computeVerticalScrollRange()) {
                    placeholderView = new View(getActivity());
                    placeholderView.setLayoutParams(
                            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, recyclerView.getHeight() - recyclerView.computeVerticalScrollExtent()));
                    placeholderView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.list_end_bg));
                    recyclerView.addFooterView(placeholderView);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void loadData(int from) {
        // Each call builds a new map holding the question id and both tracking strings and passes
        // it to the presenter's load.
        ParamsMap paramsMap = new ParamsMap();
        paramsMap.put("qid", qid);
        paramsMap.put("api_param", apiParam);
        paramsMap.put("gd_ext_json", gdExtJson);
        ((PagePresenter) getPresenter()).load(paramsMap);
    }

    /**
     * The name is mixed into apiParam and passed to the adapter for tracking.
     */
    protected abstract String getPageName();

    @Override
    public String getGdExtJson() {
        return gdExtJson;
    }

    @Override
    public String getApiParam() {
        return apiParam;
    }

    @Override
    public void onMoreClick() {

    }

    @Override
    public void onBackClick() {
        if (!isPageDestroyed()) {
            getActivity().finish();
        }
    }

    public void onFavorAction(String type) {
        // The request carries the opposite of the current follow state. The local flag is then
        // flipped without waiting for the reply. 1 - is_follow turns 0 into 1 and 1 into 0, so the
        // flag is expected to hold only 0 or 1.
        WendaApi.followQuestion(question.qid, (question.is_follow > 0) ? 0 : 1, apiParam, new DefaultApiCallback());

        // update
        question.is_follow = 1 - question.is_follow;
        boolean isFavor = question.is_follow > 0;
        // A follow shows the saved toast and adds one to follow_count. An unfollow subtracts one
        // and shows no toast.
        if (isFavor) {
            ToastUtils.show(IconDrawables.buildStyledIcon(getContext(),
                    R.style.FontIcon_DonePopup), com.ss.android.ad.R.string.action_forall_saved, Toast.LENGTH_SHORT);
            question.follow_count++;
        } else {
            question.follow_count--;
        }
        // The favorite list marker, toolbar icon, global follow counter (+1 or -1) and the
        // reported event all follow the new state. type tells the reports where the action came
        // from.
        FavoriteArticleFragment.setDetailShown(isFavor, WendaUtils.parseLongOrZero(question.qid));
        toolbar.setFavIconSelected(isFavor);
        if (question.is_follow > 0) {
            AppCore.getInstance().followCounter.add(BaseApplication.getInstance(), 1);
            AnswerEventReporter.reportFavorite(type, gdExtJson);
        } else {
            AppCore.getInstance().followCounter.add(BaseApplication.getInstance(), -1);
            AnswerEventReporter.reportUnfavorite(type, gdExtJson);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAnswerDiggBury(AnswerDiggBuryEvent event) {
        if (isPageDestroyed() || !isViewCreated()) {
            return;
        }

        // Events with source 2 are ignored. Any other source updates the matching answer held by
        // this list.
        if (event.source != 2) {
            List<Answer> answers = (List<Answer>) adapter.getItems();
            if (!CollectionUtils.isEmpty(answers)) {
                Answer answer = null;
                int index = -1;
                // Linear search by ansid in which the first match wins. index is the position
                // among the items, not the adapter position.
                for (int i = 0, size = answers.size(); i < size; i++) {
                    Answer a = answers.get(i);
                    if (TextUtils.equals(a.ansid, event.answerId)) {
                        answer = a;
                        index = i;
                        break;
                    }
                }

                if (answer != null) {
                    // Digg and bury exclude each other. A digg clears an earlier bury, so an
                    // answer with digg 5, bury 2 and is_buryed 1 ends with digg 6, bury 1,
                    // is_buryed 0 and is_digg 1.
                    if (event.action == 0) { // digg
                        if (answer.is_buryed > 0) {
                            answer.is_buryed = 0;
                            answer.bury_count--;
                        }
                        answer.digg_count++;
                        answer.is_digg = 1;
                    } else if (event.action == 1) { // cancel digg
                        answer.digg_count--;
                        answer.is_digg = 0;
                    } else if (event.action == 2) { // bury
                        if (answer.is_digg > 0) {
                            answer.is_digg = 0;
                            answer.digg_count--;
                        }
                        answer.bury_count++;

                        answer.is_buryed = 1;
                    } else if (event.action == 3) { // cancel bury
                        answer.bury_count--;

                        answer.is_buryed = 0;
                    }

                    // Headers sit before the items in the adapter, so the item index is shifted by
                    // the header count. A row that is off screen has no holder and only its model
                    // is updated.
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(recyclerView.getHeadersCount() + index);
                    if (holder != null) {
                        View view = holder.itemView;
                        if (view != null) {
                            View diggView = view.findViewById(R.id.dig_view);
                            if (diggView instanceof DetailActionItemView) {
                                DetailActionItemView digView = (DetailActionItemView) view.findViewById(R.id.dig_view);
                                if (digView != null) {
                                    // The tag holds the answer id bound to this row. If a recycled
                                    // row now shows another answer, the view update stops.
                                    Object id = digView.getTag(R.id.tag_bind_id);
                                    if (id instanceof String) {
                                        if (!TextUtils.equals((String)id, event.answerId)) {
                                            return;
                                        }

                                        // Only the digg count and digg state are drawn here. Bury
                                        // changes stay in the model.
                                        digView.setText(UIUtils.formatNumber(answer.digg_count));
                                        digView.setSelectedState(answer.is_digg > 0, false);
                                    }
                                }
                            }
                        }
                    }
                }

            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavorClick(NewDetailActivity.FavorEvent event) {
        // Favor clicks from the detail menu apply only when the event's numeric groupId, turned
        // into a string, equals this question's qid.
        if (question != null) {
            if (TextUtils.equals(String.valueOf(event.groupId), question.qid)) {
                onFavorAction("article_menu");
            }
        }
    }

}
