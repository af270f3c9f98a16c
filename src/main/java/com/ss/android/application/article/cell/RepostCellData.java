package com.ss.android.application.article.cell;

import com.ss.android.application.article.article.CellRef;

import org.json.JSONObject;

/**
 * The header of a news cell: the story's title. dismissed is set once the user removed the story.
 */
public class RepostCellData {
    public String title;
    public boolean dismissed;

    public RepostCellData() {
    }

    public RepostCellData(CellRef cellRef, NewsCellData source) {
        title = source.title;
        if (cellRef != null) {
            cellRef.groupId = source.groupId;
        }
    }

    public void parse(CellRef cellRef, JSONObject obj) {
        if (obj == null) {
            return;
        }
        title = obj.optString("title");
        dismissed = obj.optBoolean("dismissed");
        long groupId = obj.optLong("group_id");
        if (cellRef != null && groupId > 0) {
            cellRef.groupId = groupId;
        }
    }
}
