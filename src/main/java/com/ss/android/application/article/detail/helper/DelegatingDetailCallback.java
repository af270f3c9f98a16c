/*
 * Forwards DetailPageCallback calls from the detail fragments to one target held weakly, but
 * answers article lookups from DetailPagerAdapter. setTarget replaces the target; while it is
 * unset or collected, void calls do nothing and value calls return null, false or an empty array.
 * getCurrentArticle and getArticleAt go to the adapter, whose page 0 answer in turn comes from the
 * target's getArticleAt. findPage prefers extras the adapter has loaded and only then asks the
 * target.
 */
package com.ss.android.application.article.detail.helper;

import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.detail.DetailCommentHelper;
import com.ss.android.application.article.detail.DetailPageCallback;
import com.ss.android.application.article.detail.EventStartParamStore;
import com.ss.android.application.article.detail.StatisticsSource;
import com.ss.android.application.article.detail.adapter.DetailPagerAdapter;
import com.ss.android.application.article.detail.fragment.DetailViewPagerFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DelegatingDetailCallback implements DetailPageCallback {

    /**
     * Weak, so this forwarder does not keep the target alive; each call reads the reference again.
     */
    private WeakReference<DetailPageCallback> listenerRef;

    private DetailViewPagerFragment pageFragment;

    /**
     * Source of article lookups and loaded extras.
     */
    private DetailPagerAdapter pagerAdapter;


    /**
     * DetailPagerAdapter's constructor builds this and passes itself in, so pagerAdapter is set
     * from the start.
     */
    public DelegatingDetailCallback(DetailViewPagerFragment pageFragment, DetailPagerAdapter adapter) {
        this.pageFragment = pageFragment;
        this.pagerAdapter = adapter;

    }

    /**
     * A null listener is allowed and makes every call fall through to its default.
     */
    public void setTarget(DetailPageCallback listener) {
        listenerRef = new WeakReference<>(listener);
    }

    public DetailPageCallback getTarget() {
        return listenerRef != null ? listenerRef.get() : null;
    }

    /**
     * With no target this returns null, while getPageSizes returns an empty array.
     */
    @Override public int[] getPageOffsets() {
        return listenerRef != null && listenerRef.get() != null ? listenerRef.get().getPageOffsets() : null;
    }

    @Override
    public int[] getPageSizes() {
        return listenerRef != null && listenerRef.get() != null ? listenerRef.get().getPageSizes() : new int[0];
    }

    @Override
    public void onBackPressed() {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onBackPressed();
        }
    }

    @Override
    public void onShare() {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onShare();
        }
    }

    @Override
    public void onFavorite() {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onFavorite();
        }
    }

    /**
     * Page selection is left entirely to the target; this class keeps no page index.
     */
    @Override
    public void selectPage(int pos) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().selectPage(pos);
        }
    }

    /**
     * The current article is page 0's whatever page is showing, which ends at the target's
     * getArticleAt(0).
     */
    @Override public Article getCurrentArticle() {
        return pagerAdapter != null ? pagerAdapter.getArticleAt(0) : null;
    }

    /**
     * Page 0 goes back to the target's getArticleAt; later pages come from the adapter's related
     * items, so position 2 gives the second appended item's article, or null if there is none.
     */
    @Override public Article getArticleAt(int position) {
        return pagerAdapter != null ? pagerAdapter.getArticleAt(position) : null;
    }

    @Override
    public com.ss.android.application.article.detail.ArticleDetailExtras getCurrentPage() {
        // Comes only from the target, unlike findPage, which asks the adapter first.
        return listenerRef != null && listenerRef.get() != null
            ? listenerRef.get().getCurrentPage() : null;
    }

    /**
     * Looks up the adapter's loaded extras by group id first; for a group not there it returns the
     * target's current page, not a lookup by group id, or null with no target.
     */
    @Override public com.ss.android.application.article.detail.ArticleDetailExtras findPage(long groupId) {
        if (pagerAdapter.loadedItems.get(groupId) != null) {
            return pagerAdapter.loadedItems.get(groupId);
        }
        return listenerRef != null && listenerRef.get() != null
            ? listenerRef.get().getCurrentPage() : null;
    }

    /**
     * Lifecycle calls are passed on unchanged; with no target they are dropped, not queued.
     */
    @Override
    public void onPauseView() {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onPauseView();
        }
    }

    @Override
    public void onResumeView() {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onResumeView();
        }
    }

    @Override
    public void onDestroyView() {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onDestroyView();
        }
    }

    @Override
    public void onStart() {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onStart();
        }
    }

    @Override
    public void onStop() {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onStop();
        }
    }

    @Override
    public void onRefresh() {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onRefresh();
        }
    }

    @Override
    public void onLoadMore() {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onLoadMore();
        }
    }

    @Override
    public void setLoading(boolean loading) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().setLoading(loading);
        }
    }

    @Override
    public void setMenuVisible(boolean show) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().setMenuVisible(show);
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().setRefreshing(refreshing);
        }
    }

    @Override
    public void setArticle(Article article) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().setArticle(article);
        }
    }

    @Override
    public void setBackEnabled(boolean flag) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().setBackEnabled(flag);
        }
    }

    @Override
    public void removePage(int pos) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().removePage(pos);
        }
    }

    @Override
    public EventStartParamStore.EventStartParam getStatParams() {
        return listenerRef != null && listenerRef.get() != null
            ? listenerRef.get().getStatParams() : null;
    }

    @Override
    public void setTitle(String title) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().setTitle(title);
        }
    }

    @Override
    public void setSource(String source) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().setSource(source);
        }
    }

    @Override
    public void setDetailVisible(boolean visible, boolean anim) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().setDetailVisible(visible, anim);
        }
    }

    @Override
    public void setShareEnabled(boolean enabled) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().setShareEnabled(enabled);
        }
    }

    @Override
    public void setCommentEnabled(boolean enabled) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().setCommentEnabled(enabled);
        }
    }

    @Override
    public void showCommentDialog(Article article, CommentItem comment,
                                  ArrayList<CommentItem> comments,
                                  boolean digged, int position, DetailCommentHelper.DetailCommentHelperCallback callback,
                                  StatisticsSource source,
                                  String fromPageName) {
        // With no target no dialog is shown.
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().showCommentDialog(
                    article,
                    comment,
                    comments,
                    digged,
                    position,
                    callback,
                    source,
                    fromPageName);
        }
    }

    @Override
    public void setFavoriteEnabled(boolean enabled) {
        if (listenerRef != null && listenerRef.get() != null) {
            // forwarded as passed in
            listenerRef.get().setFavoriteEnabled(enabled);
        }
    }

    @Override
    public void setDigEnabled(boolean enabled) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().setDigEnabled(enabled);
        }
    }

    /**
     * False with no target, which getItem then reads as the title not being hidden.
     */
    @Override public boolean isLoaded() {
        return listenerRef != null && listenerRef.get() != null ? listenerRef.get().isLoaded()
            : false;
    }
}
