/*
 * Scroll listener for a linear list that calls onLoadMore with a rising page number whenever the
 * visible window nears the end.
 */
package com.ss.android.application.article.feed.cards.list;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

abstract public class OnFeedScrollListener extends RecyclerView.OnScrollListener {
	public static String TAG = OnFeedScrollListener.class.getSimpleName();
	int childCount, firstVisiblePosition, totalCount;
	private int scrollBase = 0;
	private boolean loading = true;
	private int visibleThreshold = 1;
	private int page = 1;

	private LinearLayoutManager layoutManager;

	public OnFeedScrollListener(LinearLayoutManager layoutManager) {
		this.layoutManager = layoutManager;
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);
		childCount = recyclerView.getChildCount();
		totalCount = layoutManager.getItemCount();
		firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
		// near the end of the list: request the next page
		if (totalCount - childCount <= firstVisiblePosition + visibleThreshold) {
			page++;
			onLoadMore(page);
			loading = true;
		}
	}

	public abstract void onLoadMore(int current_page);
}
