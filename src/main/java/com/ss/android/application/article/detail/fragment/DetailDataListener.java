/*
 * Receiver of loaded detail data; DetailViewPagerFragment answers it by appending a related page.
 */
package com.ss.android.application.article.detail.fragment;

import com.ss.android.application.article.detail.ArticleDetailData;

public interface DetailDataListener {
    void setDetailData(ArticleDetailData data);
}
