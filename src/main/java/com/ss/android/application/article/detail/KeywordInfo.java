package com.ss.android.application.article.detail;

import java.util.List;

/**
 * The keywords shown under an article, in at most maxLines lines.
 */
public class KeywordInfo {
    public int maxLines = 1;
    public List<ArticleKeyword> keywords;

    /**
     * One keyword; a tap opens openUrl.
     */
    public static class ArticleKeyword {
        public String content;
        public String openUrl;
    }
}
