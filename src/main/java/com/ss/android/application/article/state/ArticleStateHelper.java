package com.ss.android.application.article.state;

import com.ss.android.application.app.core.ArticleDbHelper;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.framework.statistic.event.ObservableEvent;

import org.json.JSONObject;

/**
 * The data of a panel cell (cell type 4): a web template that the feed renders in a WebView and
 * fills with the cell's data, and the state the panel keeps between binds (its height, whether the
 * user closed it, when its data was last updated and when it expires).
 */
public class ArticleStateHelper {
    public long id;
    public long panelId;
    public String templateHtml;
    public String templateBaseUrl;
    // The JS function that receives the data, used when no customEvent is set.
    public String sourceParam;
    public String customEvent;
    public JSONObject jsonParams;
    // Parameters the page reported with its height; merged into jsonParams on the next send.
    public JSONObject extraParams;
    // in dp
    public int cellHeight;
    public long lastUpdate;
    // absolute time in ms after which the data must be fetched again
    public long expireTime;
    public boolean dataFlag;
    public boolean needDetail;
    public boolean dismissed;
    public boolean isNew;

    /**
     * Reads the panel from its cell JSON, including the state written by writeStatus. With
     * extraData the JSON is the server's, whose expire_time is relative, in seconds.
     */
    public void parse(JSONObject obj, boolean extraData) {
        if (obj == null) {
            return;
        }
        id = obj.optLong("id");
        panelId = obj.optLong("panel_id", id);
        templateHtml = obj.optString("template_html");
        templateBaseUrl = obj.optString("template_base_url");
        sourceParam = obj.optString("source_param");
        customEvent = obj.optString("custom_event");
        jsonParams = obj.optJSONObject("data");
        dataFlag = obj.optBoolean("data_flag", jsonParams != null);
        needDetail = obj.optBoolean("need_detail");
        if (extraData) {
            lastUpdate = System.currentTimeMillis();
            long expireSeconds = obj.optLong("expire_time");
            expireTime = expireSeconds > 0 ? lastUpdate + expireSeconds * 1000L : 0;
        } else {
            lastUpdate = obj.optLong("last_update");
            expireTime = obj.optLong("expire_time");
        }
        cellHeight = obj.optInt("cell_height", cellHeight);
        extraParams = obj.optJSONObject("extra_params");
        dismissed = obj.optBoolean("dismissed");
    }

    /**
     * A panel needs an id and a template to render.
     */
    public static boolean isValid(ArticleStateHelper helper) {
        return helper != null && helper.id > 0 && helper.templateHtml != null && helper.templateHtml.length() > 0;
    }

    public boolean isDataExpired() {
        return System.currentTimeMillis() >= expireTime;
    }

    public ObservableEvent getEventParams() {
        ArticleEvents.ArticleAggrEvent event = new ArticleEvents.ArticleAggrEvent();
        event.mGroupId = String.valueOf(id);
        event.mItemId = String.valueOf(panelId);
        event.mAggrType = 0;
        return event;
    }

    /**
     * Carries the user-side state of a stored panel over to a freshly parsed one.
     */
    public static void copyStatus(ArticleStateHelper dst, ArticleStateHelper src) {
        if (dst == null || src == null || dst == src) {
            return;
        }
        dst.dismissed = src.dismissed;
        dst.cellHeight = src.cellHeight;
        dst.extraParams = src.extraParams;
        dst.isNew = src.isNew;
    }

    /**
     * Writes the panel's state into the cell's JSON, so that it is stored with the cell and read
     * back by parse; with save the cell is stored as well.
     */
    public static void applyStatus(CellRef cell, boolean save) {
        if (cell == null || !isValid(cell.videoData)) {
            return;
        }
        ArticleStateHelper helper = cell.videoData;
        CellRef.appendExtra(cell, "cell_height", helper.cellHeight);
        CellRef.appendExtra(cell, "dismissed", helper.dismissed);
        CellRef.appendExtra(cell, "last_update", helper.lastUpdate);
        CellRef.appendExtra(cell, "expire_time", helper.expireTime);
        if (helper.extraParams != null) {
            CellRef.appendExtra(cell, "extra_params", helper.extraParams);
        }
        cell.cellData = cell.extraJson;
        if (save) {
            saveState(cell, true);
        }
    }

    /**
     * Stores the cell with its current panel state: queued when queue is set, else at once.
     */
    public static void saveState(CellRef cell, boolean queue) {
        if (cell == null || !isValid(cell.videoData)) {
            return;
        }
        applyStatus(cell, false);
        ArticleDbHelper dbHelper = ArticleDbHelper.getInstance(BaseApplication.getInstance());
        if (dbHelper == null) {
            return;
        }
        if (queue) {
            dbHelper.queueCell(cell);
        } else {
            dbHelper.saveCell(cell);
        }
    }
}
