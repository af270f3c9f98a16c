package com.ss.android.wenda.common.widget;

import com.ss.android.wenda.common.contract.ListHost;

/**
 * An item view of a list that binds its own data.
 */
public interface ListItemView {
    void bindData(int position, Object item, ListHost host);

    void onRecycled();
}
