/*
 * Loads a page of feed articles on a background ArticleQueryThread, merges them with the caller's
 * local items and posts the outcome on the default EventBus as FeedData. loadFirstPage starts a
 * request unless one is in flight. onResult clears that flag and accepts the result only when
 * request.groupId equals the current pageNumber.
 */
package com.ss.android.application.article.feed.cards.list;

import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.article.article.ArticleComparator;
import com.ss.android.application.article.article.ArticleListUtils;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.feed.ArticleQueryThread;
import com.ss.android.application.article.feed.FeedHandler;
import com.ss.android.application.article.feed.FeedRequest;
import com.ss.android.application.article.feed.FeedResultListener;
import com.ss.android.application.article.feed.model.FeedData;
import com.ss.android.article.pagenewark.ArticleApplication;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class FeedLoader implements FeedResultListener {
	private WeakReference<ArticleQueryThread> loadTask;

	private boolean loading = false;
	private long minTime;
	private int pageNumber;
	private List<CellRef> articles;
	private final FeedHandler loadCallback = new FeedHandler(this);

	public void loadFirstPage(List<CellRef> localItems) {
		if (!loading) {
			long time = minTime;
			if (localItems.size() > 0) {
				CellRef lastItem = localItems.get(localItems.size() - 1);
				// The request uses the smaller of minTime and the last local item's behotTime. For
				// example, minTime 1000 with a last behotTime of 900 sends 900; with minTime still
				// 0 it sends 0.
				if (time > lastItem.behotTime) {
					time = lastItem.behotTime;
				}
			}
			// Kept so onResult can merge the response into these local items.
			articles = localItems;
			loading = true;
			pageNumber++;
			FeedRequest request = new FeedRequest(1, pageNumber, "350", "",
					false, 0, time, 20, false, false, null, null, null, "",
					"General");
			request.isPinned = false;
			request.isRead = false;
			// Any earlier thread that is still reachable is cancelled before the new one starts.
			cancelLoad();
			ArticleQueryThread queryTask = new ArticleQueryThread(
					ArticleApplication.getInstance(), loadCallback, request);
			queryTask.start();
			loadTask = new WeakReference<ArticleQueryThread>(queryTask);
		}
	}

	@Override
	public void onResult(boolean success, FeedRequest request) {
		FeedData data = new FeedData();
		data.loaded = false;
		data.loader = this;
		// Cleared on both success and failure, so a later call can load again; a failed or stale
		// result is posted with loaded false and no articles.
		loading = false;
		if (success && request != null && pageNumber == request.groupId) {
			List<CellRef> cellRefs = AppCore.getInstance().toCellRefs(request.articleList);
			cellRefs = ArticleListUtils.mergeLists(articles, cellRefs, false);

			if (request.endTime > 0) {
				minTime = request.endTime;
			}
			if (cellRefs != null && !cellRefs.isEmpty()) {
				// Merged cells are sorted with ArticleComparator(0); cells that lack an article
				// are then removed before posting.
				Collections.sort(cellRefs, new ArticleComparator(0));
				data.articles = cellRefs;
			}

			// drop cells without an article
			if (data.articles != null) {
				Iterator<CellRef> ita = data.articles.iterator();
				while (ita.hasNext()) {
					CellRef cellRef = ita.next();
					if (cellRef.article == null) {
						ita.remove();
					}
				}
			}

			data.loaded = true;
			EventBus.getDefault().post(data);
		} else {
			EventBus.getDefault().post(data);
		}
	}

	private void cancelLoad() {
		ArticleQueryThread loadTaskThread = null;
		if (loadTask != null) {
			loadTaskThread = loadTask.get();
		}
		if (loadTaskThread != null) {
			loadTaskThread.cancel();
		}
		loadTask = null;
	}
}
