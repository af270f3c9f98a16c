/*
 * Configures the Funny tab for its base class HomeFragment. It supplies a fixed name, key,
 * position and default category, the sub-categories to show, and the statistics events that record
 * where a video was watched or where it came from. getCategoryMap reads the inherited
 * mCategoryManager. The event builders read the inherited mCurrentCategory and mPreviousCategory,
 * and look up the current category in the CategoryManager singleton to get its parameter. The
 * literal 6 passed to getItem matches the value getTabPosition returns.
 */
package com.ss.android.application.app.mainpage;

import android.text.TextUtils;

import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.article.category.CategoryItem;
import com.ss.android.application.article.category.CategoryManager;
import com.ss.android.framework.statistic.event.CombinableEvent;
import com.ss.android.framework.statistic.event.ObservableEvent;
import com.ss.android.framework.tracker.FacebookTracker;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class FunnyTab extends HomeFragment {

    @Override
    protected String getDefaultChannelName() {
        return "Funny";
    }

    @Override
    protected CategoryItem getDefaultCategoryItem() {
        return MainTabCategories.funnyCategory;
    }

    @Override
    public int getTabPosition() {
        // The event builders pass this same value to getItem as the tab argument when they look up
        // the current category.
        return 6;
    }

    @Override
    public String getTabKey() {
        return "funny";
    }

    @Override
    protected String getDefaultCategoryId() {
        // getCategoryMap also stores the fallback category under this key.
        return "71";
    }

    @Override
    protected Map<String, CategoryItem> getCategoryMap() {
        // A new map is built on each call. Only items flagged default_add are kept, keyed by their
        // category string, so two items with the same category leave only the one seen last.
        Map<String, CategoryItem> subCategories = new HashMap<>();
        Collection<CategoryItem> allCategories = mCategoryManager.funnyItems.values();
        for (CategoryItem item : allCategories) {
            if (item.default_add) {
                subCategories.put(item.category, item);
            }
        }

        // With no flagged items, the map holds only the default category under the default id, so
        // the tab never has zero sub-categories.
        if (subCategories.isEmpty()) {
            subCategories.put("71", MainTabCategories.funnyCategory);
        }

        return subCategories;
    }

    @Override
    public ObservableEvent getSourceParam() {
        ArticleEvents.VideoOverEventEmpty stat = new ArticleEvents.VideoOverEventEmpty();
        stat.mSource = "Channel";
        stat.mSourceTab = "Funny";
        // The source channel is the category shown before this one, while the channel parameter
        // below comes from the current category. An empty previous category leaves mSourceChannel
        // unset.
        if (!TextUtils.isEmpty(mPreviousCategory)) {
            stat.mSourceChannel = mPreviousCategory;
        }
        CategoryItem currentCategory =
            CategoryManager.getInstance(BaseApplication.getInstance())
                .getItem(mCurrentCategory, 6);
        if (currentCategory != null) {
            stat.mSourceChannelParameter = currentCategory.category_parameter;
        }
        return stat;
    }

    @Override
    public ObservableEvent createEventParam(boolean isView) {
        CombinableEvent stat;
        // When isView is true this builds a play event with view fields; when false, an over event
        // with source fields. Both describe the current category.
        if (isView) {
            ArticleEvents.VideoPlayEventEmpty view = new ArticleEvents.VideoPlayEventEmpty();
            view.mView = "Channel";
            view.mViewTab = "Funny";
            if (!TextUtils.isEmpty(mCurrentCategory)) {
                view.mViewChannel = mCurrentCategory;
            }
            CategoryItem currentCategory =
                CategoryManager.getInstance(BaseApplication.getInstance())
                    .getItem(mCurrentCategory, 6);
            if (currentCategory != null) {
                view.mViewChannelParameter = currentCategory.category_parameter;
            }
            stat = view;
        } else {
            ArticleEvents.VideoOverEventEmpty source = new ArticleEvents.VideoOverEventEmpty();
            source.mSource = "Channel";
            source.mSourceTab = "Funny";
            if (!TextUtils.isEmpty(mCurrentCategory)) {
                source.mSourceChannel = mCurrentCategory;
            }
            CategoryItem currentCategory =
                CategoryManager.getInstance(BaseApplication.getInstance())
                    .getItem(mCurrentCategory, 6);
            if (currentCategory != null) {
                source.mSourceChannelParameter = currentCategory.category_parameter;
            }
            stat = source;
        }
        return stat;
    }

    @Override
    protected void trackPageView() {
        FacebookTracker.getInstance().trackPage("Funny Tab");
    }
}
