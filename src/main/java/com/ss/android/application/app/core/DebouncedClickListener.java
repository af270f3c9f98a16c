/*
 * Click listener that runs onSingleClick at most once per interval, 200 ms unless the constructor
 * sets another value. The first click closes a gate and posts a reset on the clicked view. The
 * gate is static, so a click on any instance blocks every instance until the reset runs.
 */
package com.ss.android.application.app.core;

import android.view.View;

/**
 * A OnClickListener that prevents user from clicking multiple times simultaneously.
 */
public abstract class DebouncedClickListener implements View.OnClickListener {
  private long intervalMillis = 200L;
  static boolean canClick = true;

  public DebouncedClickListener(long intervalMillis) {
    this.intervalMillis = intervalMillis;
  }

  public DebouncedClickListener() {
  }

  @Override
  public final void onClick(View v) {
    if (canClick) {
      canClick = false;
      v.postDelayed(resetClickGate, intervalMillis);
      onSingleClick(v);
    }
  }

  private static final Runnable resetClickGate = new Runnable() {
    @Override
    public void run() {
      canClick = true;
    }
  };

  public abstract void onSingleClick(View v);
}
