package com.ss.android.application.article.feed;

/**
 * A feed listener that also wants to hear when an article's state changed elsewhere, by key.
 */
public interface ArticleActionListener {
    void onArticleUpdated(String key, String value);
}
