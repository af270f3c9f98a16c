/*
 * Pairs an article with a playback position; both fields are public and mutable, and the
 * constructor overwrites their defaults.
 */
package com.ss.android.application.article.video.model;

import com.ss.android.application.article.article.Article;

public class PlayRecord {
  public long position = 0;
  public Article article = null;

  public PlayRecord(long position, Article article) {
    this.position = position;
    this.article = article;
  }
}
