/*
 * Abstract checkbox row model whose Holder finds its CheckBox via ButterKnife; bind copies the
 * text, checked state and listener into it.
 */
package com.ss.android.application.app.debug;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;

abstract public class DebugCheckboxModel extends EpoxyModelWithHolder<DebugCheckboxModel.Holder> {

  boolean checked;
  String text;
  CompoundButton.OnCheckedChangeListener listener;

  public static class Holder extends EpoxyHolder {
    @BindView(com.ss.android.article.pagenewark.R.id.debug_checked_text_view) CheckBox cb;

    @Override protected void bindView(View itemView) {
      ButterKnife.bind(this, itemView);
    }
  }

  @Override public void bind(Holder holder) {
    holder.cb.setText(text);
    // The listener is detached before setChecked, so restoring this model's state on a reused row
    // does not fire a listener left from a previous bind.
    holder.cb.setOnCheckedChangeListener(null);
    holder.cb.setChecked(checked);
    holder.cb.setOnCheckedChangeListener(listener);
  }
}
