package com.ss.android.application.article.detail.newdetail.livevideo;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.feed.FeedState;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the live videos of a list (the feed state named by the list_type and category extras) one
 * under another, each card as wide as the screen; a tap opens the videos one by one in
 * LiveVideoDetailActivity, at the tapped one.
 */
public class DoubleListVideoActivity extends AbsSlideBackActivity {
    private RecyclerView recyclerView;
    private LiveVideoAdapter adapter;
    private final List<CellRef> cells = new ArrayList<>();

    private final ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (position < 0 || position >= cells.size()) {
                return;
            }
            FeedState state = LiveVideoDetailActivity.findFeedState(getIntent());
            if (state != null) {
                state.position = position;
            }
            Intent intent = new Intent(DoubleListVideoActivity.this, LiveVideoDetailActivity.class);
            if (getIntent() != null && getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
            startActivity(intent);
        }

        @Override
        public boolean isLoadingMore() {
            return false;
        }
    };

    @Override
    protected View createContentView() {
        recyclerView = new RecyclerView(this);
        return recyclerView;
    }

    @Override
    protected void initViews() {
        super.initViews();
        FeedState state = LiveVideoDetailActivity.findFeedState(getIntent());
        if (state != null && state.articles != null) {
            cells.addAll(state.articles);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LiveVideoAdapter(this, itemClickListener);
        adapter.replaceItems(cells);
        recyclerView.setAdapter(adapter);
        if (state != null && state.position > 0 && state.position < cells.size()) {
            recyclerView.scrollToPosition(state.position);
        }
    }

    /**
     * What the cells of the list report.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);

        /**
         * True while more videos are being loaded; the list then ends in a loading row.
         */
        boolean isLoadingMore();
    }
}
