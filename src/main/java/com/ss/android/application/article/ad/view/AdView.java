/*
 * A builder-style contract for ad views: the setters return the view for chaining, while reset,
 * the pin view and the close and tap listeners are handled separately.
 */
package com.ss.android.application.article.ad.view;

import android.view.View;

/**
 * AdView Interface for builder pattern
 */
public interface AdView extends com.ss.android.ad.AdView {
  AdView setStyle(int style);

  AdView setSize(int width, int height);

  AdView setTitle(String title);

  AdView setTitleAndBody(String title, String body);

  AdView setActionText(String cta);

  AdView setDescription(String description);

  void reset();

  View getPinView();

  void setOnCloseClickListener(View.OnClickListener listener);

  void setOnViewClickListener(TouchDetector.TapListener listener);
}
