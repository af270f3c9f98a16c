package com.ss.android.application.app.mine.locale;

import android.view.View;
import android.widget.TextView;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.ss.android.iconfont.IconFontImageView;

import butterknife.ButterKnife;

/**
 * One language row of the language settings: its name, and a check mark when it is the current
 * language. A tap calls listener.
 */
public abstract class LocaleSettingViewModel extends EpoxyModelWithHolder<LocaleSettingViewModel.Holder> {
    String text;
    boolean selected;
    View.OnClickListener listener;

    @Override
    public void bind(Holder holder) {
        super.bind(holder);
        holder.text.setText(text);
        holder.check.setVisibility(selected ? View.VISIBLE : View.GONE);
        holder.root.setOnClickListener(listener);
    }

    @Override
    public void unbind(Holder holder) {
        super.unbind(holder);
        holder.root.setOnClickListener(null);
    }

    public static class Holder extends EpoxyHolder {
        View root;
        TextView text;
        IconFontImageView check;

        @Override
        protected void bindView(View itemView) {
            ButterKnife.bind(this, itemView);
        }
    }
}
