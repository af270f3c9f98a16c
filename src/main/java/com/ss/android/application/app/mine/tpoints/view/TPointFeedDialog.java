/*
 * A dialog that offers up to five top feed articles after a points check-in, with the earned count
 * shown as "+n". The constructor loads the articles from AppCore's feed state before onCreate
 * builds the list, so show() can skip the dialog when nothing was loaded. A click saves the shown
 * items back as list type 12 and builds a detail, video or live-video intent. It then starts that
 * intent once the source-parameter observable emits. As a StatisticsSource it hands out lazily
 * created, cached source events, and it reports show, click ("news") and dismiss ("exit") events.
 */
package com.ss.android.application.app.mine.tpoints.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.divider.DividerItemDecoration;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.app.mainpage.MainPageCallbacks;
import com.ss.android.application.app.mine.tpoints.managers.TPointEvents;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.ArticleListUtils;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.detail.DetailNavigator;
import com.ss.android.application.article.detail.StatisticsSource;
import com.ss.android.application.article.detail.newdetail.livevideo.DoubleListVideoActivity;
import com.ss.android.application.article.detail.newdetail.livevideo.LiveVideoDetailActivity;
import com.ss.android.application.article.feed.FeedState;
import com.ss.android.application.article.feed.view.ArticleRecycleView;
import com.ss.android.application.article.video.VideoPlayerController2;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.statistic.event.CombinableEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.ObservableEvent;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.uilib.base.SSTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.Observer;

public class TPointFeedDialog extends Dialog implements TPointFeedAdapter.OnFeedItemClickListener ,StatisticsSource{

    private ArticleRecycleView recyclerView;
    protected List<CellRef> items = new ArrayList<>();
    private TPointFeedAdapter adapter;
    /**
     * Non-null whenever items is non-empty, because items is filled only after this state passes
     * its null checks; onItemClick relies on that.
     */
    private FeedState feedData;
    private AppCore appCore;
    private LinearLayoutManager layoutManager;
    private SSTextView countView;
    private int count;
    private Context context;

    private ArticleEvents.VideoPlayEventEmpty sourceParamFeed;
    private ArticleEvents.VideoOverEventEmpty sourceParamMe;
    private ArticleEvents.VideoOverEventEmpty sourceParam;
    private EventParams statisticParam;

    public TPointFeedDialog(Context context, EventParams param, int count) {
        super(context,R.style.detail_more_dlg);
        this.context = context;
        this.statisticParam = param;
        this.count = count;
        // Loading happens here rather than in onCreate so that show(), which runs before onCreate,
        // can already see whether any items exist.
        initData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tpoint_feed_dialog);
        initViews();
    }

    private void initViews(){
        recyclerView = (ArticleRecycleView)findViewById(R.id.tpoint_article_list);
        countView = (SSTextView)findViewById(R.id.current_count);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.addItemDecoration(new DividerItemDecoration(context));
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        adapter.updateItems(items);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        countView.setText(new StringBuilder().append("+").append(String.valueOf(count)).toString());
    }


    private void initData(){
        appCore = AppCore.getInstance();
        adapter = new TPointFeedAdapter(getContext(), this);
        feedData = appCore.getFeedState(1, "0");
        // Fewer than five feed articles leaves items as the initial empty list, so show() later
        // does nothing.
        if(feedData!=null && feedData.articles!=null && feedData.articles.size()>=5){
            items = ArticleListUtils.selectTopArticles(feedData.articles,5);
        }
    }




    @Override
    public void onItemClick(CellRef cellRef, View view, int position) {
        if (context == null || cellRef == null) {
            return;
        }
        // Stores the dialog's items under list type 12 with the clicked position, the same list
        // type put on the intent, so the detail screen can page through this list.
        feedData.articles = items;
        feedData.pageCount = position;
        appCore.putFeedState(feedData, 12, null);
        Article article = cellRef.article;
        // Live video cells open the sub-cell at the last shown position.
        if (cellRef.cellType != CellRef.TYPE_FEED_LIST){
            article = cellRef.article;
        } else  {
            // For example, lastPosition 1 opens subCells[1], and any other value, including 0,
            // opens subCells[0].
            article = cellRef.lastPosition==1?cellRef.subCells.get(1).article:cellRef.subCells.get(0).article;
        }
        // Live video cells open DoubleListVideoActivity or LiveVideoDetailActivity depending on
        // the AppCore flag; other cells open the video detail or the regular detail intent from
        // DetailNavigator.
        final Intent intent = cellRef.cellType == CellRef.TYPE_FEED_LIST ?
                new Intent(context, appCore.isDoubleListEnabled() ? DoubleListVideoActivity.class : LiveVideoDetailActivity.class)
                : (article.isEmbeddedVideo() ?
                DetailNavigator.getInstance().newVideoDetailIntent(context) : DetailNavigator.getInstance().newDetailIntent(context));
        if (cellRef.cellType == CellRef.TYPE_FEED_LIST)
            intent.putExtra("double_list_from_feed",true);
        if (cellRef.cellType == CellRef.TYPE_FEED_LIST)
            intent.putExtra("double_list_from_feed_click_index",cellRef.lastPosition);

        VideoPlayerController2 controller = VideoPlayerController2.getInstance();
        // Non-video articles mark the shared player as playing before navigation.
        if (!article.isEmbeddedVideo()) {
            if (!controller.isPlaying()) {
                controller.setPlaying(true);
            }
        }
        // video_continue is set only when the shared player already holds this same article object
        // with a position past 0 and a special-source video, and the context implements
        // MainPageCallbacks.
        if (context instanceof MainPageCallbacks &&
                controller.getArticle() == article &&
                controller.getCurrentPosition() > 0 &&
                article.mVideo.isSpecialSource()) {
            ((MainPageCallbacks) context).setVideoContinue(true);
            intent.putExtra("video_continue", true);
        }
        intent.putExtra("list_type", 12);
        intent.putExtra("log_extra", cellRef.logExtra);
        intent.putExtra("category", "0");

        final Article paramsListArticle = article;
        final Intent detailIntent = intent;
        // Navigation waits for the source JSON; if the observable errors, nothing is started and
        // no click is reported.
        getSourceParam().getObservable()
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((new Observer<JSONObject>()
                {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(JSONObject source) {
                        detailIntent.putExtra("detail_source", source.toString());
                        if (paramsListArticle!=null){
                            EventParams eventParam = new EventParams(statisticParam, CellRef.class);
                            eventParam.putString("log_pb", paramsListArticle.mLogPb);
                            detailIntent.putExtras(eventParam.attachToBundle(null));
                        }
                        // The click is reported and the detail opened only for an Activity
                        // context; with any other context the emitted source is used only to fill
                        // the intent.
                        if (context instanceof Activity) {
                            reportAlert("news");
                            TPointFeedDialog.this.context.startActivity(detailIntent);
                        }
                    }
                }));
    }

    @Override
    public void onCommentAdded(CommentItem comment) {

    }

    @Override
    public void onListRefresh() {

    }

    @Override
    public ObservableEvent getSourceParam() {
        if (sourceParam == null) {
            ArticleEvents.VideoOverEventEmpty event = new ArticleEvents.VideoOverEventEmpty();
            event.mSource = "task_list";
            event.mSourceTab = "Me";
            sourceParam = event;
        }
        return sourceParam;
    }

    @Override
    public ObservableEvent getStatisticEvent(boolean listOnly) {
        CombinableEvent sourceParam = null;
        // listOnly returns a cached play event with view "task_list"; otherwise it returns a
        // cached over event with source and tab both "Me". Each is created once.
        if (listOnly) {
            if (sourceParamFeed == null) {
                ArticleEvents.VideoPlayEventEmpty event = new ArticleEvents.VideoPlayEventEmpty();
                event.mView = "task_list";
                sourceParamFeed = event;
            }
            sourceParam = sourceParamFeed;
        } else {
            if (sourceParamMe == null) {
                ArticleEvents.VideoOverEventEmpty event = new ArticleEvents.VideoOverEventEmpty();
                event.mSource = "Me";
                event.mSourceTab = "Me";
                sourceParamMe = event;
            }
            sourceParam = sourceParamMe;
        }
        return sourceParam;
    }

    @Override
    public void show() {
        // The dialog is displayed and its show event reported only when items were loaded; the
        // empty default list suppresses both.
        if(items==null || !items.isEmpty()){
            super.show();
            reportShow();
        }
    }

    private void reportShow(){
        TPointEvents.CheckinAlertShowEvent showEvent = new TPointEvents.CheckinAlertShowEvent();
        EventReporter.report(getContext(), showEvent);
    }

    private void reportAlert(String type){
        TPointEvents.CheckinAlertClickEvent clickEvent = new TPointEvents.CheckinAlertClickEvent();
        clickEvent.alert_button = type;
        EventReporter.report(getContext(), clickEvent);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Every dismissal reports "exit", including the one that follows opening an article.
        reportAlert("exit");
    }
}
