/*
 * Shows a RecyclerView adapter inside a HeaderFooterAdapter, with the header and footer views
 * added to this list. Headers and footers are kept in pending lists, and every setAdapter copies
 * them into the new wrapper; while a wrapper exists, they also go straight into it. An observer on
 * the inner adapter passes its changes on to the wrapper, shifting positions past the headers.
 */
package com.ss.android.wenda.common.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.ss.android.wenda.common.adapter.HeaderFooterAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView with header and footer views around the rows of its adapter. The adapter given
 * to setAdapter is wrapped in a HeaderFooterAdapter; its change notifications reach the list
 * shifted by the number of headers.
 */
public class WrapRecyclerView extends RecyclerView {
    /**
     * Every header and footer added so far is kept here even after a wrapper exists, so that a
     * later adapter gets them again.
     */
    private final List<View> pendingHeaders = new ArrayList<>();
    private final List<View> pendingFooters = new ArrayList<>();
    private HeaderFooterAdapter<RecyclerView.Adapter> wrapper;
    private RecyclerView.Adapter inner;

    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            if (wrapper != null) {
                wrapper.notifyDataSetChanged();
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            if (wrapper != null) {
                // Positions move down by the header count: with 2 headers, rows 0 to 2 of the
                // inner adapter are rows 2 to 4 of the list.
                wrapper.notifyItemRangeChanged(positionStart + wrapper.getHeaderCount(), itemCount);
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            if (wrapper != null) {
                wrapper.notifyItemRangeInserted(positionStart + wrapper.getHeaderCount(), itemCount);
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            if (wrapper != null) {
                wrapper.notifyItemRangeRemoved(positionStart + wrapper.getHeaderCount(), itemCount);
            }
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // A move is passed on as a full change rather than being mapped to new positions.
            if (wrapper != null) {
                wrapper.notifyDataSetChanged();
            }
        }
    };

    public WrapRecyclerView(Context context) {
        super(context);
    }

    public WrapRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setAdapter(RecyclerView.Adapter adapter) {
        if (inner != null) {
            // The old adapter stops feeding the observer, so its changes no longer reach the new
            // wrapper.
            inner.unregisterAdapterDataObserver(observer);
        }
        inner = adapter;
        if (adapter == null) {
            wrapper = null;
            super.setAdapter(null);
            return;
        }
        adapter.registerAdapterDataObserver(observer);
        wrapper = new HeaderFooterAdapter<RecyclerView.Adapter>(adapter);
        for (View header : pendingHeaders) {
            wrapper.addHeader(header);
        }
        for (View footer : pendingFooters) {
            wrapper.addFooter(footer);
        }
        super.setAdapter(wrapper);
        // Span setup runs only once the wrapper is this list's adapter.
        wrapper.configureSpans(this);
    }

    public void addHeaderView(View view) {
        if (wrapper != null) {
            wrapper.addHeader(view);
        }
        pendingHeaders.add(view);
    }

    public void addFooterView(View view) {
        if (wrapper != null) {
            wrapper.addFooter(view);
        }
        pendingFooters.add(view);
    }

    public boolean removeFooterView(View view) {
        if (wrapper != null) {
            // The footer leaves the pending list too, so the next setAdapter does not add it back.
            // The result returned is the wrapper's.
            pendingFooters.remove(view);
            return wrapper.removeFooter(view);
        }
        return pendingFooters.remove(view);
    }

    public int getHeadersCount() {
        // Before any adapter is set, the count is the number of headers waiting to be added.
        return wrapper != null ? wrapper.getHeaderCount() : pendingHeaders.size();
    }
}
