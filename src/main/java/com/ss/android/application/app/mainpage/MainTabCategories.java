/*
 * Builds five CategoryItems with default_add set and wraps each in a one-entry LinkedHashMap keyed
 * by the item's category field. Everything is created in the static initializer and exposed as
 * public constants.
 */
package com.ss.android.application.app.mainpage;

import com.ss.android.application.article.category.CategoryItem;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The default channel of each main tab, and the channels each tab starts with (id to item).
 */
public final class MainTabCategories {
    public static final CategoryItem videoCategory = create("13", "Video");
    public static final CategoryItem funnyCategory = create("71", "Funny");
    public static final CategoryItem gifCategory = create("52", "Gif");
    public static final CategoryItem localCategory = create("222", "Local");
    public static final CategoryItem storiesCategory = create("350", "Stories");

    /**
     * The maps are declared after the items on purpose: static fields initialise in textual order,
     * and mapOf reads the item, which would still be null if the map came first.
     */
    public static final Map<String, CategoryItem> videoCategoryMap = mapOf(videoCategory);
    public static final Map<String, CategoryItem> funnyCategoryMap = mapOf(funnyCategory);
    public static final Map<String, CategoryItem> gifCategoryMap = mapOf(gifCategory);
    public static final Map<String, CategoryItem> localCategoryMap = mapOf(localCategory);
    public static final Map<String, CategoryItem> storiesCategoryMap = mapOf(storiesCategory);

    private MainTabCategories() {
    }

    /**
     * Each item leaves here with default_add already set.
     */
    private static CategoryItem create(String id, String name) {
        CategoryItem item = new CategoryItem(id, name);
        item.default_add = true;
        return item;
    }

    private static Map<String, CategoryItem> mapOf(CategoryItem item) {
        Map<String, CategoryItem> map = new LinkedHashMap<String, CategoryItem>();
        // The key is read from item.category, as the item holds it, not from the id passed to
        // create.
        map.put(item.category, item);
        return map;
    }
}
