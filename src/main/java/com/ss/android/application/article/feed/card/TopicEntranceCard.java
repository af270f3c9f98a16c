/*
 * Feed card that inflates the short-video topic entrance layout and hands view binding, data
 * binding and impression tracking to one TopicEntranceHolder. That holder is created lazily on the
 * first bindViews call. Adapter lifecycle callbacks are passed on to the holder: recycle calls
 * onShow, resume calls onHide, and unbind reports the accumulated topic duration.
 */
package com.ss.android.application.article.feed.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.feed.ArticleListAdapter;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.framework.impression.Impression;

import java.util.concurrent.atomic.AtomicBoolean;

public class TopicEntranceCard extends BaseFeedCard implements ArticleListAdapter.Resumable, ArticleListAdapter.RecyclableHolder {
	/**
	 * Created in bindViews; bindData dereferences it without a null check, so bindViews must run
	 * before any bindData.
	 */
	private TopicEntranceHolder topicHolder;

	public TopicEntranceCard(ViewGroup parent, Context context, ArticleListAdapter adapter, ArticleListAdapter.CellActionListener listener, EventParams eventHelper) {
		super(parent, context, adapter, listener, eventHelper);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.feed_short_video_topic_entrance;
	}

	@Override
	protected void bindViews(View root) {
		if (topicHolder == null) {
			topicHolder = new TopicEntranceHolder(context);
		}
		topicHolder.bindViews(root);
	}

	@Override
	public void bindData(CellRef cellRef, int pos, AtomicBoolean keepOld) {
		topicHolder.bind(cellRef);
	}

	@Override
	public Impression getImpressionTracker() {
		return topicHolder;
	}

	@Override
	public void recycle() {
		if (topicHolder != null) {
			topicHolder.onShow();
		}
	}

	@Override
	public void unbind() {
		if (topicHolder != null) {
			topicHolder.reportDuration();
		}
	}

	@Override
	public void resume() {
		if (topicHolder != null) {
			topicHolder.onHide();
		}
	}
}
