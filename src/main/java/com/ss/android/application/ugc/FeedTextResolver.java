/*
 * Passes the text to ArticleApiClient.publishArticle and returns the id it gives back; any
 * Exception is printed and turned into an empty string, so callers get "" rather than a throw.
 */
package com.ss.android.application.ugc;

import com.ss.android.application.article.feed.ArticleApiClient;
import com.ss.android.article.ugc.callback.UgcUrlResolver;

public class FeedTextResolver implements UgcUrlResolver {
    @Override
    public String resolveUrl(String originalText) {
        String id;
        try {
            id = ArticleApiClient.getInstance().publishArticle(originalText);
        } catch (Exception e) {
            e.printStackTrace();
            id = "";
        }
        return id;
    }
}
