/*
 * Shows a titled, horizontally scrolling row of sub-cells for one feed cell, with a see-more
 * action that opens a video list. bindView must run first: it finds the views, sets a horizontal
 * layout with spacing, and installs a scroll listener. bindArticle then fills the FeedAdapter with
 * the cell's sub-cells. Scrolling to the end asks a FeedLoader for more items and registers this
 * card on the EventBus, and onDataEvent appends the pages that loader delivers. recycle and unbind
 * unregister the card and pause the adapter's impressions.
 */
package com.ss.android.application.article.feed.item;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.detail.newdetail.livevideo.DoubleListVideoActivity;
import com.ss.android.application.article.detail.newdetail.livevideo.LiveVideoDetailActivity;
import com.ss.android.application.article.feed.ArticleListAdapter;
import com.ss.android.application.article.feed.cards.list.FeedAdapter;
import com.ss.android.application.article.feed.cards.list.FeedLoader;
import com.ss.android.application.article.feed.cards.list.OnFeedScrollListener;
import com.ss.android.application.article.feed.cards.list.TopicSpacingDecoration;
import com.ss.android.application.article.feed.model.FeedData;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.uilib.util.ViewUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MultiItemCard
    implements ArticleListAdapter.Resumable, ArticleListAdapter.RecyclableHolder, View.OnClickListener {

  private View rootView;
  private View topDivider;
  private View bottomDivider;
  private TextView titleView;
  private RecyclerView recyclerView;
  private View seeMoreView;

  private LinearLayoutManager layoutManager;
  private FeedAdapter adapter;
  private Context context;
  private ArticleListAdapter.CellActionListener host;
  private CellRef article;
  private FeedLoader exposureHelper;

  public MultiItemCard(Context context, ArticleListAdapter.CellActionListener host) {
    this.context = context;
    this.host = host;
  }

  public void bindView(View rootView) {
    this.rootView = rootView;
    topDivider = rootView.findViewById(R.id.multi_item_top_divider);
    bottomDivider = rootView.findViewById(R.id.multi_item_bottom_divider);
    titleView = rootView.findViewById(R.id.multi_item_title);
    recyclerView = rootView.findViewById(R.id.multi_item_recycleview);
    seeMoreView = rootView.findViewById(R.id.multi_item_see_more_action);

    seeMoreView.setOnClickListener(this);

    layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
    recyclerView.setLayoutManager(layoutManager);

    recyclerView.addItemDecoration(new TopicSpacingDecoration());

    recyclerView.addOnScrollListener(new OnFeedScrollListener(layoutManager) {
      @Override
      public void onLoadMore(int currentPage) {
        // The loader is created on the first load-more and reused until another article is bound.
        if (exposureHelper == null) {
          exposureHelper = new FeedLoader();
        }
        // With no items shown there is nothing to page from, so neither registration nor load
        // happens. isRegistered is checked first because greenrobot EventBus throws when an object
        // is registered twice.
        if (adapter.getItems().size() != 0) {
          if (!EventBus.getDefault().isRegistered(MultiItemCard.this)) {
            EventBus.getDefault().register(MultiItemCard.this);
          }
          exposureHelper.loadFirstPage(adapter.getItems());
        }
      }
    });

    recyclerView.setAdapter(adapter);
  }

  /**
   * Receives the pages requested in onLoadMore; those of other cards' loaders are ignored. Loaded
   * pages are appended to the current items and never replace them.
   */
  @Subscribe
  public void onDataEvent(FeedData feedData) {
    // Events whose loaded flag is false are ignored as well. notifyDataSetChanged redraws the
    // whole row after the append.
    if (feedData.loaded && feedData.loader == exposureHelper) {
      adapter.addItems(feedData.articles);
      adapter.notifyDataSetChanged();
    }
  }

  public void bindArticle(CellRef article, int position) {
    // Rebinding the same cell object returns early, keeping the items already shown, including
    // pages appended by load-more.
    if (this.article == article) {
      return;
    }
    // The adapter is built once, with the first bound cell, and reused for later cells; setArticle
    // below points it at each new one.
    if (adapter == null) {
      adapter = new FeedAdapter(article, host);
      recyclerView.setAdapter(adapter);
    }
    this.article = article;

    // A null or empty title hides the title view, so the row starts with the list itself.
    if (TextUtils.isEmpty(article.title)) {
      titleView.setVisibility(View.GONE);
    } else {
      titleView.setVisibility(View.VISIBLE);
      titleView.setText(article.title);
    }

    adapter.setArticle(this.article);
    // Clearing before adding keeps sub-cells of the previous article from remaining, and a new
    // loader keeps a page still pending for it from being added.
    exposureHelper = null;
    adapter.clear();
    adapter.addItems(article.subCells);
    adapter.notifyDataSetChanged();
  }

  @Override
  public void recycle() {
    EventBus.getDefault().unregister(this);
    adapter.pauseImpressions();
  }

  public void hideTopDivider() {
    ViewUtils.setVisibility(topDivider, View.GONE);
  }

  public void hideBottomDivider() {
    ViewUtils.setVisibility(bottomDivider, View.GONE);
  }

  @Override
  public void unbind() {
    EventBus.getDefault().unregister(this);
    adapter.pauseImpressions();
  }

  @Override
  public void resume() {
    EventBus.getDefault().unregister(this);
  }

  @Override
  public void onClick(View v) {
    if (seeMoreView == v) {
      onSeeMoreClick(v);
    }
  }

  /**
   * The category comes from the host's event params, or is empty when the host returns none. The
   * target activity is chosen by the app-wide double-list flag, and list_type is passed as 1
   * together with the category.
   */
  private void onSeeMoreClick(View v) {
    EventParams helper = host.getEventParamHelper();
    String category = helper != null ? helper.categoryItem.category : "";
    final Intent intent = new Intent(v.getContext(),
        AppCore.getInstance().isDoubleListEnabled() ? DoubleListVideoActivity.class : LiveVideoDetailActivity.class);
    intent.putExtra("list_type", 1);
    intent.putExtra("category", category);
    v.getContext().startActivity(intent);
  }
}
