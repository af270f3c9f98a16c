/*
 * Drives an expandable Me-tab row: a bottom bar with icon, label and badge, above a horizontal
 * strip of article thumbnails fed by a ThumbnailAdapter. The constructor builds the adapter and
 * scroll listener at once, so setItemListener and setCallback can hand their listeners both to
 * this holder and to the adapter. When a scroll brings the strip near its end, onThumbnailScrolled
 * records the last visible position on the history or liked item, chosen by the app's thumbnail
 * style, and then asks moreListener for more.
 */
package com.ss.android.application.app.bottomtab.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.application.app.thumbnail.ThumbnailActionListener;
import com.ss.android.application.app.thumbnail.ThumbnailAdapter;
import com.ss.android.application.app.thumbnail.ThumbnailItemListener;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.mainpage.MeTabAdapter;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.statistic.AppLog;

import java.util.List;

public class ExpandThumbnailHolder extends BottomTabHolder {

    private final View rootView;
    /**
     * Sub-view holding the icon, label and badge; it takes the bottom click listener, not the
     * whole row.
     */
    private final View bottomView;
    private final ImageView icon;
    private final TextView text;
    private final TextView badge;
    private RecyclerView thumbnailList;
    private ThumbnailAdapter thumbAdapter;
    private ThumbnailItemListener itemListener;
    private ThumbnailActionListener moreListener;
    private LinearLayoutManager layoutManager;
    private Context callerContext;
    int index = 0;

    public ExpandThumbnailHolder(View itemView, Context context) {
        super(itemView);
        rootView = itemView;
        bottomView = itemView.findViewById(R.id.item_botton);
        icon = (ImageView) bottomView.findViewById(R.id.me_icon);
        text = (TextView) bottomView.findViewById(R.id.me_text);
        badge = (TextView) bottomView.findViewById(R.id.badge);
        thumbnailList = (RecyclerView) itemView.findViewById(R.id.thumbnail_expand);
        this.callerContext = context;
        // Must run after callerContext is assigned, because the adapter is built from it.
        setupThumbnails();

    }

    /**
     * Must be called before any scroll, since onThumbnailScrolled reads itemListener first without
     * a null check.
     */
    public void setItemListener(ThumbnailItemListener listener) {
        itemListener = listener;
        thumbAdapter.setItemListener(listener);
    }

    /**
     * Overloads rather than overrides the base setCallback because the parameter type differs, so
     * the inherited MeItem callback is left unchanged. Must also be called before the first
     * near-end scroll, since onThumbnailScrolled calls moreListener without a null check.
     */
    public void setCallback(ThumbnailActionListener listener) {
        moreListener = listener;
        thumbAdapter.setMoreListener(listener);

    }

    @Override
    public void bindData() {
    }

    public void setupThumbnails() {
        thumbAdapter = new ThumbnailAdapter(callerContext);

        // The layout manager is built on the application context while the adapter uses the
        // caller's. It is kept in a field so scroll handling can query visible positions.
        layoutManager = new LinearLayoutManager(BaseApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false);
        thumbnailList.setLayoutManager(layoutManager);
        thumbnailList.setAdapter(thumbAdapter);
        thumbnailList.setHasFixedSize(true);
        addScrollListener();
    }

    private void addScrollListener() {
        thumbnailList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                onThumbnailScrolled(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    public void setTextRes(int id) {
        text.setText(callerContext.getResources().getString(id));
    }

    public void setBottomClickListener(View.OnClickListener listener) {
        bottomView.setOnClickListener(listener);
    }

    /**
     * The text is set even when the badge is hidden.
     */
    public void setBadge(boolean visible, String text) {
        badge.setVisibility(visible ? View.VISIBLE : View.GONE);
        badge.setText(text);
    }

    /**
     * A null drawable hides the icon, and a later non-null drawable makes it visible
     * again.
     */
    public void setIcon(Drawable icon) {
        if (icon == null) {
            this.icon.setVisibility(View.GONE);
        } else {
            this.icon.setImageDrawable(icon);
            this.icon.setVisibility(View.VISIBLE);
        }
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setVisible(boolean visible) {
        // The strip shows only when visible is true and the build is a release build; in every
        // other case it is gone.
        thumbnailList.setVisibility(visible && AppLog.isReleaseBuild() ? View.VISIBLE : View.GONE);
    }


    /**
     * The adapter copies the list's references and shows at most 30 of them plus a more tile.
     */
    public void setThumbnails(List<CellRef> items) {
        thumbAdapter.setItems(items);
        thumbAdapter.notifyDataSetChanged();
    }

    /**
     * Runs on every scroll-state change, whatever the state. It returns at once while the feed
     * is loading.
     */
    public void onThumbnailScrolled(RecyclerView adapter, int state) {
        if (itemListener.isLoadingFeed()) {
            return;
        }

        int totalItemCount = thumbAdapter.getItemCount();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        int visibleItemCount = layoutManager.findLastVisibleItemPosition() - firstVisibleItem + 1;

        // Fires when the last visible position is within one of the end and the count is between 2
        // and 30, so a capped strip of 31 positions (30 items plus the more tile) never triggers
        // it. Example: 10 items with positions 6 to 9 visible give 4 visible, and 10 <= 6 + 4 + 1,
        // so more is requested.
        if (totalItemCount > 1 && totalItemCount <= (firstVisibleItem + visibleItemCount + 1) && totalItemCount < 31) {
            // Scrolled to the end of current list:
            if (AppCore.getInstance().getThumbnailShowStyle() == 2) {
                ((MeTabAdapter.ExpandItem) MeTabAdapter.HISTORY_ITEM).setExpandState(lastVisibleItem);
            } else if (AppCore.getInstance().getThumbnailShowStyle() == 1) {
                ((MeTabAdapter.ExpandItem) MeTabAdapter.LIKED_ITEM).setExpandState(lastVisibleItem);
            }

            // Calls onMoreClicked on the action listener, not loadMore on the item listener.
            moreListener.onMoreClicked();
        }
    }

}
