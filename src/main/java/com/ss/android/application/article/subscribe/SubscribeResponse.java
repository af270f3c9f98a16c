/*
 * Gson models for the subscribe category response. The "top" groups carry their sources directly,
 * while "collapse" categories hold groups that SubscribePresenter turns into header and item rows.
 * SubscribeSourcePage describes a cursor-paged list of sources. Fields missing from the JSON stay
 * null, false or 0.
 */
package com.ss.android.application.article.subscribe;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SubscribeResponse {
    public class SubscribeData {
        @SerializedName("top")
        public List<SubscribeGroup> top;
        @SerializedName("collapse")
        public List<SubscribeCategory> collapse;
    }

    /**
     * Appears both in the top list and inside a collapse category. SubscribePresenter reads source
     * only for top groups and reads just id, name and hasMore for the others.
     */
    public static class SubscribeGroup {
        @SerializedName("id")
        private long id;
        @SerializedName("name")
        private String name;
        @SerializedName("has_more")
        private boolean hasMore;
        @SerializedName("source")
        private ArrayList<SubscribeSource> source;

        public boolean getHasMore() {
            return hasMore;
        }

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public ArrayList<SubscribeSource> getSource() {
            return source;
        }
    }

    public static class SubscribeCategory {
        @SerializedName("title")
        private String title;

        @SerializedName("category")
        private ArrayList<SubscribeGroup> category;

        public ArrayList<SubscribeGroup> getCategory() {
            return category;
        }

        public String getTitle() {
            return title;
        }
    }

    public class SubscribeSourcePage {
        @SerializedName("source")
        public List<SubscribeSource> source;
        @SerializedName("has_more")
        public boolean has_more;
        @SerializedName("next_cursor")
        public int next_cursor;
    }
}
