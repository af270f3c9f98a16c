package com.ss.android.application.article.detail;

import com.ss.android.application.article.article.Article;

import org.json.JSONObject;

/**
 * An article of the related list under a detail page. Besides the article fields it keeps the ad
 * log extra and the gallery label that the related item carries.
 */
public class ArticleRelated extends Article {
    public String mLogExtra;
    public String mGalleryLabel;

    public ArticleRelated(long groupId, long itemId, int aggrType) {
        super(groupId, itemId, aggrType);
    }

    @Override
    public void updateFromJson(JSONObject obj) {
        super.updateFromJson(obj);
        if (obj != null) {
            mLogExtra = obj.optString("log_extra");
            mGalleryLabel = obj.optString("gallery_label");
        }
    }
}
