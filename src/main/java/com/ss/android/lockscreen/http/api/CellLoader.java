/*
 * Asks the lock screen API for a batch of cards and turns the JSON answer into ScreenCell objects.
 * The request is a JSON POST of the wanted count to the stream URL from DeviceInfoProvider, sent
 * through the host's http client. The call blocks, and it never throws: any failure leaves the
 * list holding whatever cards were parsed before it.
 */
package com.ss.android.lockscreen.http.api;

import android.content.Context;

import com.ss.android.lockscreen.LockScreenApi;
import com.ss.android.lockscreen.LockScreenManager;
import com.ss.android.lockscreen.action.LockActionSender;
import com.ss.android.lockscreen.http.data.ScreenCell;
import com.ss.android.lockscreen.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the lock screen's cards from the lock screen API, through the host's http client as the
 * actions are posted. Blocks: call it off the main thread.
 */
public class CellLoader {
    /**
     * The number of cards asked for in each request body.
     */
    static final int COUNT = 5;

    private CellLoader() {
    }

    /**
     * The cards that the server answers, or none on any failure.
     */
    public static List<ScreenCell> load(Context context) {
        List<ScreenCell> cells = new ArrayList<>();
        try {
            LockScreenApi.HttpClient httpClient = LockScreenManager.getInstance().getHttpClient();
            // Without a host http client no request is made and the list comes back empty.
            if (httpClient == null) {
                return cells;
            }
            // The request body is {"count":5}, encoded as UTF-8.
            JSONObject param = new JSONObject();
            param.put("count", COUNT);
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json; charset=utf-8");
            String responseString = httpClient.post(DeviceInfoProvider.getCellsUrl(context), headers,
                    param.toString().getBytes("UTF-8"), "application/json; charset=utf-8");
            JSONObject response = new JSONObject(responseString);
            JSONArray data = response.optJSONArray("data");
            // The success check and the null check on data are part of the loop condition. An
            // unsuccessful answer or a missing data array therefore yields an empty list, while a
            // successful answer with three items yields three cells.
            for (int i = 0; LockActionSender.isSuccessResponse(response) && data != null && i < data.length(); i++) {
                // An element that is not a JSON object throws here. The catch below then returns
                // the cells parsed before it.
                JSONObject item = data.getJSONObject(i);
                ScreenCell cell = new ScreenCell();
                // Missing fields fall back to the defaults of the opt calls: 0 for the ids, an
                // empty string for the texts and false for is_video.
                cell.groupId = item.optLong("group_id");
                cell.itemId = item.optLong("item_id");
                cell.title = item.optString("title");
                cell.imageUrl = item.optString("image_url");
                cell.openUrl = item.optString("open_url");
                cell.isVideo = item.optBoolean("is_video");
                // The type is set from is_video alone, so cards built here are either Video or
                // Article.
                cell.type = cell.isVideo ? ScreenCell.Type.Video : ScreenCell.Type.Article;
                cells.add(cell);
            }
        } catch (Throwable t) {
            // This also catches a null or malformed response string, since building the JSONObject
            // then throws.
            Logger.error("LockScreenCells", "throwable in load : " + t.toString());
        }
        return cells;
    }
}
