package com.ss.android.application.app.debug;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.epoxy.k;
import com.airbnb.epoxy.m;

abstract public class DebugTextViewModel extends m<DebugTextViewModel.Holder> {
  String text;
  View.OnClickListener listener;

  public static class Holder extends k {
    @BindView(com.facebook.ads.R.id.text) TextView text;
    View itemView;

    @Override protected void a(View itemView) {
      ButterKnife.bind(this, itemView);
      // Kept so the click listener is set on the whole row, not only the text.
      this.itemView = itemView;
    }
  }

  @Override public void a(Holder holder) {
    holder.text.setText(text);
    holder.itemView.setOnClickListener(listener);
  }
}
