/*
 * Contract for reporting an event tied to an article along with device access details, and for
 * exposing the event parameter helper that implementations use.
 */
package com.ss.android.application.app.core;

import com.ss.android.application.article.article.Article;
import com.ss.android.framework.statistic.event.BaseEvent;
import com.ss.android.framework.statistic.params.EventParams;

import java.util.Map;

/**
 * 包装进一层Article模块的interface
 */
public interface ArticleEventReporter {
  void reportArticleEvent(BaseEvent webEvent, Article article, Map<String, Object> deviceAccessInfo);

  EventParams getEventParamHelper();
}
