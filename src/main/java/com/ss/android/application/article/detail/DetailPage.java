package com.ss.android.application.article.detail;

import android.content.Intent;

import com.ss.android.network.utils.ConnectivityMonitor;

/**
 * A detail page inside the detail activity: the actions of the title and tool bars reach it, and
 * it says whether it takes back and close itself.
 */
public interface DetailPage {
    boolean isBackIntercepted();

    boolean isCloseIntercepted();

    /**
     * True when the page handled the back press itself.
     */
    boolean handleBackPressed();

    boolean handleClosePressed();

    void onDiggClick();

    void onBuryClick();

    void onRepostClick();

    void onShareClick();

    void onMenuClick();

    void onFavoriteClick();

    void onTextSizeClick();

    void onCommentClick();

    void onRefresh();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void setCategoryName(String categoryName);

    void setEnterFrom(String enterFrom);

    void setSource(int source);

    void setDetailCallback(DetailPageCallback callback);

    ConnectivityMonitor getConnectivityMonitor();
}
