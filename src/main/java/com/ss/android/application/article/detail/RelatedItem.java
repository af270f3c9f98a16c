/*
 * One related-list entry that carries an article, an ad, or both fields.
 */
package com.ss.android.application.article.detail;

import com.ss.android.application.article.ad.inhouse.BaseAd;

public class RelatedItem {
    public BaseAd adInfo;
    public ArticleRelated article;

    public boolean isArticle() {
        // A missing article or a group id of 1 or less does not count as an article.
        return this.article != null && this.article.mGroupId > 1;
    }

    public boolean isAd() {
        return this.adInfo != null;
    }
}
