/*
 * Wraps another RecyclerView adapter and shows header views before its items and footer views
 * after them. Positions run headers first, then the wrapped adapter's items shifted by the header
 * count, then footers. Headers get view types counting up from -1024 and footers from -2048, and
 * onCreateViewHolder turns those types back into the stored views. Header and footer holders are
 * never bound; only inner positions reach the wrapped adapter. configureSpans should run once the
 * layout manager is set, so grid and staggered layouts give headers and footers a full row.
 */
package com.ss.android.wenda.common.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.common.utility.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class HeaderFooterAdapter<T extends RecyclerView.Adapter> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final T adapter;

    private ArrayList<HeaderFooterItem> headers = new ArrayList<HeaderFooterItem>();
    private ArrayList<HeaderFooterItem> footers = new ArrayList<HeaderFooterItem>();
    private boolean isStaggered;

    public HeaderFooterAdapter(T adapter) {
        this.adapter = adapter;
    }

    public T getAdapter() {
        return adapter;
    }

    public void addHeader(View view) {
        if (view == null) {
            throw new IllegalArgumentException("the view to add must not be null!");
        }
        HeaderFooterItem item = new HeaderFooterItem();
        item.view = view;
        // The first header gets -1024, the second -1023, and so on; the wrapped adapter's view
        // types must stay out of this range and the footer range, or they are taken for header or
        // footer types.
        item.viewType = headers.size() - 1024;
        headers.add(item);
        notifyDataSetChanged();
    }

    public void addFooter(View view, boolean forceViewType) {
        if (view == null) {
            throw new IllegalArgumentException("the view to add must not be null!");
        }
        HeaderFooterItem item = new HeaderFooterItem();
        item.view = view;
        item.viewType = footers.size() - 2048;
        footers.add(item);
        if (forceViewType) {
            for (int i = 0; i < footers.size(); i++) {
                item = footers.get(i);
                // Forced numbering runs in reverse: with three footers, footer 0 gets -2046,
                // footer 1 gets -2047 and footer 2 gets -2048, so the last added footer holds
                // -2048. onCreateViewHolder searches by viewType to cope with this order.
                item.viewType = footers.size() - 2048 - i - 1;
            }
        }
        notifyDataSetChanged();
    }

    public void addFooter(View view) {
        addFooter(view, false);
    }

    /**
     * 如果存在Footer并且有成功将这个view删除, 就返回真, 否则返回假
     */
    public boolean removeFooter(View view) {
        boolean ret = false;
        if (footers.size() > 0) {
            ret = removeView(view, footers);
            if (ret) {
                for (int i = 0; i < footers.size(); i++) {
                    // Renumbers the remaining footers upward from -2048 in list order, which
                    // replaces any reversed numbering left by a forced add.
                    footers.get(i).viewType = i - 2048;
                }
                // Detaching the view lets it be attached again later, since a View can have only
                // one parent.
                UIUtils.removeFromParent(view);
                notifyDataSetChanged();
            }
        }
        return ret;
    }


    private boolean removeView(View view, List<HeaderFooterItem> viewList) {
        final int count = viewList.size();
        // Matches by identity, removes only the first match and stops.
        for (int i = 0; i < count; i++) {
            HeaderFooterItem item = viewList.get(i);
            //如果有则移除，并返回真
            if (item.view == view) {
                viewList.remove(i);
                return true;
            }
        }
        //没有这个view，就返回假
        return false;
    }

    public List<View> getHeaderViews() {
        final int headerCount = getHeaderCount();
        List<View> headers = new ArrayList<>(headerCount);
        for (HeaderFooterItem item : this.headers) {
            headers.add(item.view);
        }

        return headers;
    }

    public List<View> getFooterViews() {
        final int headerCount = getHeaderCount();
        List<View> footers = new ArrayList<>(headerCount);

        for (HeaderFooterItem item : this.footers) {
            footers.add(item.view);
        }

        return footers;
    }

    public void configureSpans(RecyclerView recyclerView) {
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Headers and footers take every span of a grid row, and inner items take one
                    // span each.
                    boolean isVisible = isHeader(position) || isFooter(position);
                    isVisible = (!isVisible) ? false : true;

                    if (isVisible) {
                        return layoutManager.getSpanCount();
                    }
                    return 1;
                }

            });
        }
        if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            // This only records the flag, which createHolder reads, so it must run before header
            // and footer holders are created.
            isStaggered = true;
        }
    }

    /**
     * 设置所有的Header的可见性。 隐藏或者显示Headers
     */
    public void setHeadersVisible(boolean visible) {
        for (HeaderFooterItem item : headers) {
            // GONE keeps the holder in the list but takes away its height.
            item.view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        notifyDataSetChanged();
    }
    /**
     * 设置所有的Footer的可见性，隐藏或者显示Footers
     */
    public void setFootersVisible(boolean visible) {
        for (HeaderFooterItem item : footers) {
            item.view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        notifyDataSetChanged();
    }

    public int getHeaderCount() {
        return headers.size();
    }

    public int getFooterCount() {
        return footers.size();
    }

    private boolean isHeaderType(int viewType) {
        // With two headers, the header types are -1024 and -1023.
        return viewType >= -1024 && viewType < getHeaderCount() - 1024;
    }

    private boolean isFooterType(int viewType) {
        return viewType >= -2048 && viewType < getFooterCount() - 2048;
    }

    public boolean isHeader(int position) {
        return position < getHeaderCount();
    }

    public boolean isFooter(int position) {
        final int itemCount = getItemCount();
        return itemCount - getFooterCount() <= position && position < itemCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (isHeaderType(viewType)) {
            // viewType + 1024 is the header's index; for example, -1023 gives 1.
            int index = Math.abs(viewType + 1024);
            HeaderFooterItem item = headers.get(index);
            holder = createHolder(item.view);
        } else if (isFooterType(viewType)) {
            int index = Math.abs(viewType + 2048);
            HeaderFooterItem item = footers.get(index);
            // The loop picks the footer whose stored viewType matches, because after a forced add
            // the index computed above points at a different footer.
            for (HeaderFooterItem footer : footers) {
                if (footer.viewType == viewType) {
                    item = footer;
                }
            }
            holder = createHolder(item.view);
        } else {
            holder = adapter.onCreateViewHolder(parent, viewType);
        }
        return holder;
    }

    private RecyclerView.ViewHolder createHolder(View view) {
        if (isStaggered) {    //StaggeredGridLayoutManager的话，一个footer或header就独占一行；如果为header，则会添加在第一行上面
            StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setFullSpan(true);
            view.setLayoutParams(layoutParams);
        }
        return new RecyclerView.ViewHolder(view) {};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer views are shown as given and never bound. Inner positions shift down
        // by the header count: with two headers, position 2 binds inner item 0.
        if (position < headers.size() || position >= getHeaderCount() + adapter.getItemCount()) return;
        adapter.onBindViewHolder(holder, position - getHeaderCount());


    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + adapter.getItemCount() + getFooterCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Example with 2 headers, 5 inner items and 1 footer: positions 0 and 1 are headers, 2 to
        // 6 map to inner items 0 to 4, and position 7 is footer 7 - 2 - 5 = 0.
        return isHeader(position) ? headers.get(position).viewType
                : isFooter(position) ? footers.get(position - getHeaderCount() - adapter.getItemCount()).viewType
                : adapter.getItemViewType(position - getHeaderCount());
    }

    public class HeaderFooterItem {
        public View view;
        public int viewType;
    }
}
