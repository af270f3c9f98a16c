/*
 * Stores video upload tasks as one JSON array string in shared preferences, with one flat object
 * per task holding the item's and the task's fields. Each call loads the whole array, rebuilds it
 * and writes it back, and the methods are synchronized so calls on the same instance do not
 * interleave. Entries are matched through VideoItemInfo.equals, that is by createTime and
 * videoPath, so a task's state and progress can change while it keeps its place.
 */
package com.ss.android.article.ugc.upload.video;

import android.content.Context;
import android.content.SharedPreferences;

import com.ss.android.article.ugc.upload.UgcItemInfo;
import com.ss.android.article.ugc.upload.UgcUploadTask;
import com.ss.android.article.ugc.upload.UploadTaskRegistry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the video upload tasks on disk, so they outlive the upload service. retryTask saves or
 * updates a task, cancelTask forgets it; both handle only video items.
 */
public class VideoUploadStore implements UploadTaskRegistry.UploadProvider {
    private static final String PREFS_NAME = "ugc_video_upload_tasks";
    private static final String KEY_TASKS = "tasks";

    @Override
    public Class<? extends UgcItemInfo> getItemType() {
        return VideoItemInfo.class;
    }

    @Override
    public synchronized List<UgcUploadTask> listTasks(Context context) {
        List<UgcUploadTask> tasks = new ArrayList<>();
        JSONArray array = load(context);
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj != null) {
                tasks.add(fromJson(obj));
            }
        }
        return tasks;
    }

    @Override
    public synchronized boolean retryTask(Context context, UgcUploadTask task) {
        // A task whose item is not a VideoItemInfo, including one with a null item, is refused
        // with false.
        if (!(task.getItemInfo() instanceof VideoItemInfo)) {
            return false;
        }
        JSONArray array = load(context);
        JSONArray result = new JSONArray();
        boolean replaced = false;
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj == null) {
                    continue;
                }
                // Every stored entry equal to the task is replaced in place, so the order is kept;
                // array elements that are not objects are dropped from the rewritten list.
                if (task.getItemInfo().equals(fromJson(obj).getItemInfo())) {
                    result.put(toJson(task));
                    replaced = true;
                } else {
                    result.put(obj);
                }
            }
            // No match means a new task, which is appended at the end.
            if (!replaced) {
                result.put(toJson(task));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        save(context, result);
        return true;
    }

    @Override
    public synchronized boolean cancelTask(Context context, UgcUploadTask task) {
        if (!(task.getItemInfo() instanceof VideoItemInfo)) {
            return false;
        }
        JSONArray array = load(context);
        JSONArray result = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            // Removes every matching entry, and the method returns true even when none matched.
            if (obj != null && !task.getItemInfo().equals(fromJson(obj).getItemInfo())) {
                result.put(obj);
            }
        }
        save(context, result);
        return true;
    }

    /**
     * Callers check for a VideoItemInfo first, so the cast holds; null strings leave their keys
     * out, because put with null removes a key.
     */
    private static JSONObject toJson(UgcUploadTask task) throws JSONException {
        VideoItemInfo info = (VideoItemInfo) task.getItemInfo();
        JSONObject obj = new JSONObject();
        obj.put("create_time", info.createTime);
        obj.put("title", info.title);
        obj.put("video_path", info.videoPath);
        obj.put("video_cover_path", info.videoCoverPath);
        obj.put("video_cover_time", info.videoCoverTimeStamp);
        obj.put("fallback_cover_path", info.fallbackCoverPath);
        obj.put("video_id", info.videoId);
        obj.put("cover_url", info.coverUrl);
        obj.put("item_id", info.itemId);
        obj.put("post_by", task.getPostBy());
        obj.put("state", task.getStatus());
        obj.put("progress", task.getProgress());
        obj.put("error_type", task.getErrorType());
        obj.put("error_code", task.getErrorCode());
        obj.put("error_message", task.getErrorMessage());
        return obj;
    }

    private static UgcUploadTask fromJson(JSONObject obj) {
        VideoItemInfo info = new VideoItemInfo();
        // Missing numbers read as 0, so an entry without create_time gets a createTime of 0.
        info.createTime = obj.optLong("create_time");
        info.title = optString(obj, "title");
        info.videoPath = optString(obj, "video_path");
        info.videoCoverPath = optString(obj, "video_cover_path");
        info.videoCoverTimeStamp = obj.optLong("video_cover_time");
        info.fallbackCoverPath = optString(obj, "fallback_cover_path");
        info.videoId = optString(obj, "video_id");
        info.coverUrl = optString(obj, "cover_url");
        info.itemId = obj.optLong("item_id");
        UgcUploadTask task = new UgcUploadTask(info);
        task.setPostBy(optString(obj, "post_by"));
        task.setStatus(obj.optInt("state"));
        task.setProgress(obj.optInt("progress"));
        task.recordFailure(obj.optInt("error_type"), optString(obj, "error_code"), optString(obj, "error_message"));
        return task;
    }

    private static String optString(JSONObject obj, String key) {
        // isNull is true both for a missing key and for JSON null, so an absent string comes back
        // as null rather than the text null or an empty string.
        return obj.isNull(key) ? null : obj.optString(key, null);
    }

    private static JSONArray load(Context context) {
        // With nothing stored the list reads as empty; a string that is not a JSON array also
        // reads as empty, and the next retryTask or cancelTask writes over it.
        String raw = getPrefs(context).getString(KEY_TASKS, "[]");
        try {
            return new JSONArray(raw);
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONArray();
        }
    }

    private static void save(Context context, JSONArray array) {
        // commit writes synchronously, so the list is on disk before retryTask or cancelTask
        // returns.
        getPrefs(context).edit().putString(KEY_TASKS, array.toString()).commit();
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
