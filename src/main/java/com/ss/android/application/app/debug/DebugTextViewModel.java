/*
 * Abstract text row model: its Holder keeps the TextView found through ButterKnife and the row
 * view itself, and bind sets the text and puts the click listener on the whole row.
 */
package com.ss.android.application.app.debug;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;

abstract public class DebugTextViewModel extends EpoxyModelWithHolder<DebugTextViewModel.Holder> {
  String text;
  View.OnClickListener listener;

  public static class Holder extends EpoxyHolder {
    @BindView(com.facebook.ads.R.id.text) TextView text;
    View itemView;

    @Override protected void bindView(View itemView) {
      ButterKnife.bind(this, itemView);
      this.itemView = itemView;
    }
  }

  @Override public void bind(Holder holder) {
    holder.text.setText(text);
    holder.itemView.setOnClickListener(listener);
  }
}
