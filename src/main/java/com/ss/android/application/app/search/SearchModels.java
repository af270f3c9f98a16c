package com.ss.android.application.app.search;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Server models of the search page.
 */
public class SearchModels {

    /**
     * The trending block: its title and the hot words shown in the two-column grid.
     */
    public static class SearchHotWordData {
        @SerializedName("title")
        public String title;
        @SerializedName("hot_words")
        public List<HotWord> hotWords;

        public static class HotWord {
            @SerializedName("text")
            public String text;
            // 1 marks a hot word, shown with the hot icon
            @SerializedName("tag")
            public int tag;
        }
    }
}
