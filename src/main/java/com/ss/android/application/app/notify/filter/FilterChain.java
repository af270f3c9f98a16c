/*
 * Runs every registered NotifyFilter over a message and reports whether any of them asks to drop
 * it. A lazily created singleton holds the list, filled at construction with ReachFilter then
 * NightFilter. shouldFilter walks them in that order and stops at the first that returns true.
 */
package com.ss.android.application.app.notify.filter;

import android.content.Context;

import com.ss.android.application.app.notify.NotifyMessage;

import java.util.ArrayList;
import java.util.List;

public class FilterChain implements NotifyFilter {
    public static final String TAG = FilterChain.class.getSimpleName();
    /**
     * volatile together with the double-checked lock in getInstance makes other threads see a
     * fully built chain.
     */
    private static volatile FilterChain instance = null;
    private List<NotifyFilter> filters;

    public static FilterChain getInstance() {
        if (instance == null) {
            synchronized (FilterChain.class) {
                if (instance == null) {
                    instance = new FilterChain();
                }
            }
        }
        return instance;
    }

    private FilterChain() {
        initFilters();
    }

    private void initFilters() {
        if (this.filters == null) {
            this.filters = new ArrayList<>();
        }
        // Order only matters for short-circuiting; both filters added here return false and only
        // change the message, so both run every time.
        this.filters.add(new ReachFilter());
        this.filters.add(new NightFilter());
    }

    @Override
    public boolean shouldFilter(Context context, NotifyMessage msg) {
        if (this.filters != null) {
            for (NotifyFilter filter : this.filters) {
                if (filter != null && filter.shouldFilter(context, msg)) {
                    return true;
                }
            }
        }
        return false;
    }
}
