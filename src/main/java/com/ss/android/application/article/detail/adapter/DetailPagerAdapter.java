/*
 * Backs the detail screen's ViewPager, where page 0 is the article or video opened with the
 * caller's Bundle and each later page comes from a related item of loaded detail data.
 * appendDetail picks the first related article whose group id has no page yet, stores its Bundle
 * at the next index and asks the DetailLoader for it from cache. count grows only in the loader
 * callback onDetailLoaded, and only for a group id not loaded before, so the pager sees a page
 * once its load lands. getItem turns a position into a related list or an article or video
 * fragment wired to one shared DelegatingDetailCallback.
 */
package com.ss.android.application.article.detail.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.SpipeItem;
import com.ss.android.application.article.detail.ArticleDetailData;
import com.ss.android.application.article.detail.ArticleDetailExtras;
import com.ss.android.application.article.detail.DetailLoader;
import com.ss.android.application.article.detail.DetailPage;
import com.ss.android.application.article.detail.DetailPageCallback;
import com.ss.android.application.article.detail.RelatedItem;
import com.ss.android.application.article.detail.fragment.DetailViewPagerFragment;
import com.ss.android.application.article.detail.fragment.RelatedNewsFragment;
import com.ss.android.application.article.detail.helper.DelegatingDetailCallback;
import com.ss.android.application.article.detail.helper.DetailGlobalState;
import com.ss.android.application.article.detail.newdetail.ArticleDetailFragment;
import com.ss.android.application.article.detail.newdetail.VideoDetailFragment;
import com.ss.android.framework.page.PageFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Detail page ViewPager Adapter.
 * Pages after the first one are appended from the related items of the loaded detail.
 */
public class DetailPagerAdapter extends FragmentStatePagerAdapter implements DetailLoader.DetailLoadListener {

    /**
     * Extras for each related group id the loader has delivered; onDetailLoaded fills it and drops
     * repeats by it, loadArticle skips groups already in it, and DelegatingDetailCallback.findPage
     * reads it.
     */
    public Map<Long, ArticleDetailExtras> loadedItems;
    /**
     * Pages the pager may show: 1 for the opening article plus one per newly loaded group, so it
     * can trail argsByPosition while a load is pending.
     */
    private int count = 1;
    private Bundle args;
    private DetailViewPagerFragment pageFragment;
    private ArticleDetailData detailData;
    /**
     * Related item behind each appended page, keyed from position 1 up; position 0 has no entry,
     * which is why getArticleAt asks the callback target for it.
     */
    private SparseArray<RelatedItem> itemsByPosition = new SparseArray<>();
    private SparseArray<Bundle> argsByPosition = new SparseArray<>();
    /**
     * Group ids already given a page, so appendDetail never picks the same related article twice.
     */
    private Map<Long, RelatedItem> itemsByGroupId = new HashMap<>();
    private boolean videoMode;
    private DelegatingDetailCallback callbackListener;
    private DetailLoader detailLoader;

    public DetailPagerAdapter(FragmentManager fm, Bundle args, DetailViewPagerFragment pageFragment,
                              boolean videoMode) {
        super(fm);
        this.args = args;
        this.pageFragment = pageFragment;

        // The opening Bundle sits at index 0, so the first appended page gets position 1 from
        // argsByPosition.size().
        argsByPosition.append(count - 1, this.args);

        callbackListener = new DelegatingDetailCallback(pageFragment, this);
        this.videoMode = videoMode;

        detailLoader = new DetailLoader(pageFragment.getActivity(), this);
        loadedItems = new HashMap<>();

    }

    @Override public Fragment getItem(int position) {
        PageFragment pageFragment = null;
        // With related pages on, every page after the first is a list of the most recently
        // appended detailData, and it gets no Bundle from argsByPosition.
        if (DetailGlobalState.relatedEnabled && position > 0) {
            boolean titleHided = (callbackListener.getTarget() != null) ? callbackListener
                .getTarget().isLoaded() : false;
            pageFragment = RelatedNewsFragment
                .newInstance(detailData, titleHided, videoMode);
        } else {
            if (!videoMode) {
                ArticleDetailFragment fragment = ArticleDetailFragment.newInstance(position);
                fragment.setDetailCallback(callbackListener);
                fragment.setPagerFragment(this.pageFragment);
                pageFragment = fragment;

            } else {
                VideoDetailFragment fragment = VideoDetailFragment.newInstance(position,
                    position == 0 ? true : false);
                fragment.setDetailCallback(callbackListener);
                fragment.setPagerFragment(this.pageFragment);
                pageFragment = fragment;
            }
            // A detail page reads its article from the Bundle stored for its position; position 1,
            // for example, gets the group_id, item_id and position 1 that appendDetail put there.
            pageFragment.setArguments(argsByPosition.get(position));
            // Only the opening page registers as the pager fragment's first page, which routes
            // toolbar actions to it while the pager is on page 0.
            if (position == 0 && pageFragment instanceof DetailPage) {
                this.pageFragment.setFirstPage((DetailPage) pageFragment);
            }
        }
        return pageFragment;
    }

    @Override public int getCount() {
        return count;
    }

    public void setDetailCallback(DetailPageCallback callback) {
        callbackListener.setTarget(callback);
    }

    /**
     * Returns false and changes nothing for null data, an empty related list, or a list whose
     * articles are all null or already paged; otherwise it records one page, starts its load and
     * returns true before the load finishes.
     */
    public boolean appendDetail(ArticleDetailData data) {
        if (data == null || data.relatedItems.size() == 0) {
            return false;
        }

        Article article = null;
        RelatedItem itemToAppend = null;
        // Takes the first usable item in list order; article is reset each round so it is still
        // null after the loop when nothing qualified. For items A (group 7, already paged) and B
        // (group 9), B is chosen.
        for (RelatedItem item : data.relatedItems) {
            article = item.article;
            if (article != null && itemsByGroupId.get(article.mGroupId) == null) {
                itemToAppend = item;
                break;
            }
            article = null;
        }

        if (article == null) {
            return false;
        }

        this.detailData = data;

        itemsByGroupId.put(article.mGroupId, itemToAppend);
        final long groupId = article.mGroupId;
        final long itemId = article.mItemId;
        final int aggType = article.mAggrType;
        final int detailType = article.mDetailType;
        Bundle args = new Bundle();
        args.putLong("group_id", groupId);
        args.putLong("item_id", itemId);
        args.putInt("aggr_type", aggType);
        args.putInt("detail_type", detailType);
        args.putInt("list_type", 3);
        // the page's own position, which its fragment reads its article by
        int position = argsByPosition.size();
        args.putInt("position", position);
        // Stored at the next free index, but the page becomes reachable only after count is raised in
        // onDetailLoaded.
        itemsByPosition.append(position, itemToAppend);
        argsByPosition.append(position, args);

        loadArticle(article);

        return true;
    }

    /**
     * Null when there is no target for page 0 or no stored item for a later position.
     */
    public Article getArticleAt(int position) {
        if (position == 0) {
            if (callbackListener.getTarget() != null) {
                return callbackListener.getTarget().getArticleAt(position);
            } else {
                return null;
            }
        } else {
            return itemsByPosition.get(position) != null
                ? itemsByPosition.get(position).article : null;
        }
    }

    private void loadArticle(Article article) {
        // A group whose extras are already in loadedItems starts no new load from here.
        if (loadedItems.get(article.mGroupId) == null) {
            detailLoader.loadFromCache(article.getItemKey(), article, article);
        }
    }

    @Override public void onDetailLoadedByKey(String itemKey, Article article,
                                              ArticleDetailExtras detailExtras) {
        return;
    }

    @Override public void onDetailLoaded(Article article, SpipeItem spipeItem,
                                         ArticleDetailExtras extras) {
        // A second delivery for the same group id neither replaces its extras nor adds a page.
        if (loadedItems.containsKey(article.mGroupId)) {
            return;
        }

        loadedItems.put(article.mGroupId, extras);

        count += 1;
        // Going from one page to two means the first related page now exists, so only that step
        // asks for the swipe hint; later loads just refresh the pager.
        if (count == 2) {
            pageFragment.showRelatedPage();
        }
        notifyDataSetChanged();
    }
}
