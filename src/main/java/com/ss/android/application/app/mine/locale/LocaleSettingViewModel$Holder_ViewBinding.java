/*
 * Attaches a LocaleSettingViewModel.Holder's root, text and check fields to the views with ids
 * root_view, language_text and check_icon inside one row, and clears all three on unbind.
 */
package com.ss.android.application.app.mine.locale;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.ss.android.article.pagenewark.R;
import com.ss.android.iconfont.IconFontImageView;

public class LocaleSettingViewModel$Holder_ViewBinding implements Unbinder {
    private LocaleSettingViewModel.Holder target;

    public LocaleSettingViewModel$Holder_ViewBinding(LocaleSettingViewModel.Holder holder, View view) {
        this.target = holder;
        holder.root = butterknife.internal.Utils.findRequiredView(view, R.id.root_view, "field 'root'");
        // Each lookup throws if its id is missing from the row layout, and the typed lookups also
        // throw if the view has the wrong type.
        holder.text = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.language_text, "field 'text'", TextView.class);
        holder.check = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.check_icon, "field 'check'", IconFontImageView.class);
    }

    @Override
    public void unbind() {
        LocaleSettingViewModel.Holder target = this.target;
        // Calling unbind twice throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.root = null;
        target.text = null;
        target.check = null;
    }
}
