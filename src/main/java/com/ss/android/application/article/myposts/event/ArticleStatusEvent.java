package com.ss.android.application.article.myposts.event;

import com.ss.android.application.article.article.Article;

import java.util.HashMap;
import java.util.Map;

/**
 * Fresh copies of posted articles, by item id, to replace the listed ones.
 */
public class ArticleStatusEvent {
    public boolean success;
    public Map<Long, Article> articles = new HashMap<>();
}
