package com.ss.android.application.article.cell;

import com.ss.android.application.article.article.CellRef;

import org.json.JSONObject;

/**
 * The footer of a news cell: where "more" leads (schemaUrl), whether more articles can be loaded
 * into the feed and the rank of the last one loaded so far. listMode carries a new last rank in
 * until updateCell takes it over.
 */
public class GroupCellData {
    public int listMode;
    public int lastRank;
    public boolean hasMore;
    public boolean dismissed;
    public String schemaUrl;
    public boolean hideTopDivider;

    public GroupCellData() {
    }

    public GroupCellData(CellRef cellRef, NewsCellData source) {
        hasMore = source.hasMore;
        schemaUrl = source.schemaUrl;
        hideTopDivider = source.hideTopDivider;
        if (cellRef != null) {
            cellRef.groupId = source.groupId;
        }
    }

    public void parse(CellRef cellRef, JSONObject obj) {
        if (obj == null) {
            return;
        }
        lastRank = obj.optInt("last_rank", lastRank);
        hasMore = obj.optBoolean("has_more");
        dismissed = obj.optBoolean("dismissed");
        schemaUrl = obj.optString("schema_url");
        hideTopDivider = obj.optBoolean("hide_top_divider");
        long groupId = obj.optLong("group_id");
        if (cellRef != null && groupId > 0) {
            cellRef.groupId = groupId;
        }
    }

    /**
     * Takes over the rank carried in listMode and records it in the cell's JSON, so that a stored
     * footer resumes from there.
     */
    public void updateCell(CellRef cellRef) {
        if (listMode > lastRank) {
            lastRank = listMode;
        }
        if (cellRef != null) {
            CellRef.appendExtra(cellRef, "last_rank", lastRank);
            CellRef.appendExtra(cellRef, "has_more", hasMore);
        }
    }
}
