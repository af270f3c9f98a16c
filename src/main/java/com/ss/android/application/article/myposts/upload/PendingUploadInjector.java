/*
 * Acts as a feed listener that prepends local, not yet finished video uploads to a feed request's
 * article list. It indexes the request's existing cells by item id, subscribes to the upload tasks
 * from UgcFacade, and for each unfinished task builds a placeholder Article and CellRef. The cover
 * image is taken from the task's video info. If an uploaded item already appears in the feed, the
 * feed's own cell is kept and only given the cover when it has none. The list is changed inside
 * the subscriber's onNext, so it happens whenever the task stream emits, not necessarily before
 * onFeedChanged returns.
 */
package com.ss.android.application.article.myposts.upload;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.feed.FeedRequest;
import com.ss.android.application.article.feed.listener.FeedListener;
import com.ss.android.article.ugc.upload.UgcUploadTask;
import com.ss.android.article.ugc.upload.video.VideoItemInfo;
import com.ss.android.framework.image.ImageInfo;
import com.ss.android.framework.json.GsonProvider;
import com.ss.android.ugc.facade.UgcFacade;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class PendingUploadInjector implements FeedListener {

    /**
     * Template image JSON: buildImageInfo parses it for its width, height and uri, then swaps its
     * url list for the local cover path when one exists.
     */
    private final String placeholderJson = "{"
            + "\"height\": 360,"
            + "\"uri\": \"list/0058d0761be54045c76f\","
            + "\"url_list\": [{"
            + "\t\"url\": \"http://p0.cdn.example/list/0058d0761be54045c76f1.webp\""
            + "}],"
            + "\"width\": 480"
            + "\t\t\t"
            + "}";

    @Override
    public void onFeedChanged(final FeedRequest request) {
        if (request == null) {
            return;
        }
        // An empty list is put in place so that the later addAll(0, ...) in the subscriber always
        // has a list to insert into.
        if (request.articleList == null) {
            request.articleList = new ArrayList<>();
        }

        //itemId -> CellRef
        final ArrayMap<Long, CellRef> cellRefMap = new ArrayMap<>();
        // Cells are keyed by their article's mItemId; when two cells share an id, the later one
        // wins in the map.
        for (CellRef cellRef : request.articleList) {
            cellRefMap.put(cellRef.article.mItemId, cellRef);
        }

        UgcFacade.getInstance().getTasks().subscribe(new Subscriber<List<UgcUploadTask>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Crashlytics.logException(e);
            }

            @Override
            public void onNext(List<UgcUploadTask> tasks) {
                appendUploadTasks(tasks);
            }

            private void appendUploadTasks(List<UgcUploadTask> tasks) {
                if (tasks == null) {
                    return;
                }
                List<CellRef> cellRefList = new ArrayList<>();
                for (UgcUploadTask task : tasks) {
                    // Tasks whose status is 5 or higher are skipped, so only tasks with a lower
                    // status become placeholder cells.
                    if (task.getStatus() >= 5 || task.getStatus() == 6) {
                        continue;
                    }
                    VideoItemInfo info = (VideoItemInfo) task.getItemInfo();
                    // The placeholder article has item id 0 and the current time, and it is marked
                    // local so that PostItemHolder.bind leaves its status text to the upload
                    // callbacks.
                    Article article = new Article(0L, System.currentTimeMillis(), 0);
                    article.mTitle = info.title;
                    article.isLocalPgc = true;
                    article.mDetailType = Article.DETAIL_LOCAL_VIDEO;
                    article.ugcUploadTask = task;

                    String imagePath;
                    //videoCoverPath对应的文件可能已经删除，此时使用备用封面路径
                    if (!TextUtils.isEmpty(info.videoCoverPath)) {
                        imagePath = !new File(info.videoCoverPath).exists() && !TextUtils.isEmpty(info.getFallbackCoverPath())
                                ? info.getFallbackCoverPath() : info.videoCoverPath;
                    } else {
                        // When videoCoverPath is empty the fallback is used as is, even if it is
                        // empty too; buildImageInfo then keeps the placeholder url.
                        imagePath = info.getFallbackCoverPath();
                    }

                    ImageInfo imageInfo = article.mMiddleImage = buildImageInfo(imagePath);

                    CellRef cellRef = new CellRef(CellRef.TYPE_ARTICLE);
                    cellRef.listStyle = Article.LIST_STYLE_VIDEO_RIGHT;
                    cellRef.article = article;

                    // Example: tasks A (item 7, not in the feed) and B (item 9, already in the
                    // feed without an image) produce one new cell for A at the top, and B's
                    // existing article gets B's cover; B is not added again.
                    CellRef existCellRef = cellRefMap.get(info.getItemId());
                    if (existCellRef != null) {
                        if (existCellRef.article.mMiddleImage == null) {
                            existCellRef.article.mMiddleImage = imageInfo;
                        }
                    } else {
                        cellRefList.add(cellRef);
                    }
                }

                // New cells are inserted at index 0 in task order, ahead of all existing feed
                // items.
                request.articleList.addAll(0, cellRefList);
            }
        });
    }

    /**
     * Returns an ImageInfo parsed from the placeholder JSON; for a non-empty path its mUrlList
     * becomes a JSON array such as [{"url":"/sdcard/c.jpg"}]. If the placeholder fails to parse,
     * null is returned and the caller stores null as mMiddleImage.
     */
    private ImageInfo buildImageInfo(String imagePath) {
        ImageInfo imageInfo = null;
        try {
            JSONObject obj = new JSONObject(placeholderJson);
            imageInfo = ImageInfo.fromJson(obj, false);
            if (!TextUtils.isEmpty(imagePath)) {
                List<Map<String, String>> list = new ArrayList<>();
                Map<String, String> map = new HashMap<>();
                map.put("url", imagePath);
                list.add(map);
                imageInfo.mUrlList = GsonProvider.getGson().toJson(list);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return imageInfo;
    }
}
