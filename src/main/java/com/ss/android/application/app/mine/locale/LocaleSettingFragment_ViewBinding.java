/*
 * Connects LocaleSettingFragment's recyclerView field to the view with id recycler_view and clears
 * it again on unbind.
 */
package com.ss.android.application.app.mine.locale;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import com.ss.android.article.pagenewark.R;

public class LocaleSettingFragment_ViewBinding implements Unbinder {
    private LocaleSettingFragment target;

    public LocaleSettingFragment_ViewBinding(LocaleSettingFragment localeSettingFragment, View source) {
        this.target = localeSettingFragment;
        // Throws if the layout lacks that id or the view found is not a RecyclerView.
        localeSettingFragment.recyclerView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        LocaleSettingFragment target = this.target;
        // A second unbind throws instead of silently passing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
    }
}
