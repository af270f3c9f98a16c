/*
 * Contract between a detail host and its pages: refresh and load-more triggers, toggles for back,
 * share, favorite, comment and dig, access to the current article and page extras, view lifecycle
 * hooks, title, source, menu, loading and refresh setters, and page lookup, selection and removal
 * by position or group id. showCommentDialog takes everything a comment or reply dialog needs,
 * including its result callback, statistics source and entry point.
 */
package com.ss.android.application.article.detail;

import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.comment.CommentItem;

import java.util.ArrayList;

public interface DetailPageCallback {
    void onRefresh();
    void onLoadMore();
    void setBackEnabled(boolean enabled);
    void setShareEnabled(boolean enabled);
    void setFavoriteEnabled(boolean enabled);
    void setCommentEnabled(boolean enabled);
    void setDigEnabled(boolean enabled);

    int[] getPageOffsets();
    int[] getPageSizes();

    Article getCurrentArticle();
    ArticleDetailExtras getCurrentPage();

    void onBackPressed();
    boolean isLoaded();
    void onShare();
    void onFavorite();
    ArticleDetailExtras findPage(long groupId);
    void setArticle(Article article);

    void onStart();
    void showCommentDialog(Article article, CommentItem comment, ArrayList<CommentItem> commentRepostEntries, boolean from_reply,
                           int position, DetailCommentHelper.DetailCommentHelperCallback callback, StatisticsSource statisticsSource, String enterFrom);
    void onPauseView();
    void onResumeView();
    void onDestroyView();
    void onStop();

    void setSource(String source);
    void setTitle(String source);
    void setMenuVisible(boolean visible);
    void setDetailVisible(boolean visible, boolean animated);
    void setLoading(boolean isLoading);
    void setRefreshing(boolean isRefreshing);

    EventStartParamStore.EventStartParam getStatParams();
    Article getArticleAt(int position);
    void selectPage(int position);
    void removePage(int position);
}
