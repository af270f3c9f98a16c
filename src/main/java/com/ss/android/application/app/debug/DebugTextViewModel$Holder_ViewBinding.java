/*
 * Connects a DebugTextViewModel.Holder to its row: the constructor looks up the text view by id,
 * failing if it is absent or not a TextView, and unbind clears the field once, throwing on a
 * second call.
 */
package com.ss.android.application.app.debug;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.ads.R;

public class DebugTextViewModel$Holder_ViewBinding implements Unbinder {
  private DebugTextViewModel.Holder target;

  public DebugTextViewModel$Holder_ViewBinding(DebugTextViewModel.Holder target, View source) {
    this.target = target;

    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
  }

  @Override
  public void unbind() {
    DebugTextViewModel.Holder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text = null;
  }
}
