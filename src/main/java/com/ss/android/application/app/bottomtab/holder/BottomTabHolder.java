/*
 * Base for the Me bottom-tab row holders: each subclass binds its own row in bindData, and create
 * picks the subclass from the row's layout id. context is taken from the item view at
 * construction, and callback holds the row's MeItem for subclasses to read.
 */
package com.ss.android.application.app.bottomtab.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ss.android.application.app.mainpage.MeTabAdapter;
import com.ss.android.article.pagenewark.R;

public abstract class BottomTabHolder extends RecyclerView.ViewHolder {
    protected Context context;
    protected MeTabAdapter.MeItem callback;

    public BottomTabHolder(final View itemView) {
        super(itemView);
        context = itemView.getContext();
    }

    public abstract void bindData();

    /**
     * Two spacer layouts share BlankHolder, and only the expandable row receives the caller's
     * context. An unrecognised layout id returns null, which the caller must handle.
     */
    public static BottomTabHolder create(View view, int layoutId, Context context) {
        switch (layoutId) {
            case R.layout.bottom_tab_me_item_account:
                return new LoginViewHolder(view);
            case R.layout.bottom_tab_me_notice:
                return new BottomNoticeViewHolder(view);
            case R.layout.bottom_tab_me_banner:
                return new BannerViewHolder(view);
            case R.layout.bottom_tab_me_item_expand:
                return new ExpandThumbnailHolder(view, context);
            case R.layout.bottom_tab_me_item_button:
                return new MeItemViewHolder(view);
            case R.layout.bottom_tab_me_item_top_divider:
                return new BlankHolder(view);
            case R.layout.bottom_blank_info_layout:
                return new BlankHolder(view);
            default:
                return null;
        }
    }

    public void setCallback(MeTabAdapter.MeItem callback) {
        this.callback = callback;
    }

    public MeTabAdapter.MeItem getCallback() {
        return callback;
    }
}
