/*
 * Connects a DebugCheckboxModel.Holder to its inflated row: the constructor looks up the
 * debug_checked_text_view CheckBox, failing if it is missing or of another type, and unbind clears
 * that field, throwing if called twice.
 */
package com.ss.android.application.app.debug;

import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ss.android.article.pagenewark.R;

public class DebugCheckboxModel$Holder_ViewBinding implements Unbinder {
  private DebugCheckboxModel.Holder target;

  public DebugCheckboxModel$Holder_ViewBinding(DebugCheckboxModel.Holder target, View source) {
    this.target = target;

    target.cb = Utils.findRequiredViewAsType(source, R.id.debug_checked_text_view, "field 'cb'", CheckBox.class);
  }

  @Override
  public void unbind() {
    DebugCheckboxModel.Holder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cb = null;
  }
}
