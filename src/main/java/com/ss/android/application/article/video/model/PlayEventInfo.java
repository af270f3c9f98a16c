/*
 * Immutable bundle of an article, its statistics parameters and a category string, each set once
 * by the constructor.
 */
package com.ss.android.application.article.video.model;

import com.ss.android.application.article.article.Article;
import com.ss.android.framework.statistic.params.EventParams;

public class PlayEventInfo {
  public final EventParams statEvent;
  public final Article article;
  public final String category;

  public PlayEventInfo(Article article, EventParams statEvent, String category) {
    this.article = article;
    this.statEvent = statEvent;
    this.category = category;
  }
}
