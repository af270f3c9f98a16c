package com.ss.android.application.article.cell;

import com.ss.android.application.article.article.CellRef;

import org.json.JSONObject;

/**
 * A news cell (cell type 3): a story that groups several articles under one title. The feed shows
 * it as a header (RepostCellData), the articles, and a footer (GroupCellData).
 */
public class NewsCellData {
    public long id;
    public long groupId;
    public String title;
    public String schemaUrl;
    public boolean hasMore;
    public boolean hideTopDivider;

    /**
     * Also gives the cell the story's group id.
     */
    public void parse(CellRef cellRef, JSONObject obj) {
        if (obj == null) {
            return;
        }
        id = obj.optLong("id");
        groupId = obj.optLong("group_id", id);
        title = obj.optString("title");
        schemaUrl = obj.optString("schema_url");
        hasMore = obj.optBoolean("has_more");
        hideTopDivider = obj.optBoolean("hide_top_divider");
        if (cellRef != null) {
            cellRef.groupId = groupId;
        }
    }
}
