/*
 * Data holder that Gson fills from JSON: a default tab, a list of tab names, and seven tab groups
 * read from fixed JSON keys, each group holding a bar style and a list of category items.
 */
package com.ss.android.application.article.category;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CategoryConfig {

    /**
     * Every group field below has this shape. A key that is missing from the JSON leaves its field
     * null.
     */
    public static class TabGroupConfig {

        @SerializedName("bar_style")
        public int barStyle;
        @SerializedName("category_list")
        public ArrayList<CategoryItem> categoryList;

    }

    @SerializedName("default_tab")
    public String defaultTab;
    @SerializedName("tabs")
    public ArrayList<String> tabs;
    @SerializedName("stories")
    public TabGroupConfig stories;
    @SerializedName("video")
    public TabGroupConfig video;
    @SerializedName("local")
    public TabGroupConfig local;
    @SerializedName("subscribe")
    public TabGroupConfig subscribe;
    @SerializedName("general")
    public TabGroupConfig general;
    @SerializedName("funny")
    public TabGroupConfig funny;
    @SerializedName("gif")
    public TabGroupConfig gif;
}
