/*
 * Fetches feed lists, article detail bodies, article info and category refresh tips by combining
 * the local article database with server JSON APIs. As a background task it first tries to serve a
 * request from a prefetched default list or the database (run4Local), then from the network (run),
 * and posts the filled FeedRequest to a Handler as message 10 on success or 11 on failure.
 * queryList builds the request for the list kind, parses each item into CellRef cells through the
 * add*Cell helpers gated by isCellValid, and stores category feeds in the database. Static state
 * is shared by all instances: a ten-minute cache of cell-tower data, the prefetched default
 * request, an EOF failure counter, and the host lists used for detail fetches.
 */
package com.ss.android.application.article.feed;

import android.content.Context;
import android.location.Address;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.ss.android.application.app.config.AppLocalSettingModel;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.ArticleDbHelper;
import com.ss.android.application.app.core.ExtendedApiPaths;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.app.schema.CampaignInfo;
import com.ss.android.application.article.ad.inhouse.BaseAd;
import com.ss.android.application.article.ad.inhouse.TimedAd;
import com.ss.android.application.article.ad.inhouse.VideoAd;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.category.CategoryConfig;
import com.ss.android.application.article.category.CategoryItem;
import com.ss.android.application.article.category.CategoryManager;
import com.ss.android.application.article.category.CategoryTipRequest;
import com.ss.android.application.article.state.ArticleStateHelper;
import com.ss.android.application.article.detail.ArticleDetailData;
import com.ss.android.application.article.detail.ArticleDetailExtras;
import com.ss.android.application.article.detail.ArticleRelated;
import com.ss.android.application.article.detail.DetailGalleryItem;
import com.ss.android.application.article.detail.KeywordInfo;
import com.ss.android.application.article.detail.PreloadConfig;
import com.ss.android.application.article.detail.RelatedItem;
import com.ss.android.application.article.detail.newdetail.livevideo.topic.ForumInfo;
import com.ss.android.application.article.subscribe.SubscribeSource;
import com.ss.android.application.article.video.VideoPlayerManager;
import com.ss.android.application.article.video.VideoUrlParser;
import com.ss.android.application.fantasy.cell.FantasyCardModel;
import com.ss.android.framework.config.UrlConfig;
import com.ss.android.framework.json.GsonProvider;
import com.ss.android.framework.location.LocationHelper;
import com.ss.android.framework.image.ImageInfo;
import com.ss.android.framework.page.BootSpeedLogger;
import com.ss.android.framework.retrofit.RetrofitApiClient;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.network.api.AbsApiThread;
import com.ss.android.network.threadpool.BackgroundTask;
import com.ss.android.network.utils.NetworkServiceHelper;
import com.ss.android.utils.app.AppUtils;
import com.ss.android.utils.app.RequestParams;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.FileMd5Util;
import com.ss.android.utils.kit.string.StringUtils;

import java.io.EOFException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleQueryThread extends AbsApiThread {

    /**
     * Reset to 0 after each successful queryList parse. Being static, it is shared by every
     * instance.
     */
    private static final AtomicInteger pendingQueryCount = new AtomicInteger();
    /**
     * Counts EOFExceptions that queryList sees while useBoundary is on. Once it reaches
     * MAX_EOF_FAILURE_COUNT (2), useBoundary needs a version flag of exactly 2 instead of any
     * positive flag.
     */
    private static final AtomicInteger eofFailureCount = new AtomicInteger();
    private static final int MAX_EOF_FAILURE_COUNT = 2;
    private final Context appContext;
    /**
     * Cell data captured once at construction for kind-1 requests, as network type, lac and cid.
     * It is null for other kinds, and then queryList sends no loc_mode, lac or cid.
     */
    private final int[] locationSnapshot;
    private final Handler resultHandler;
    private final FeedRequest queryParams;

    /**
     * Host lists read by fetchArticleDetail: fullApiHosts when the full body is requested,
     * contentApiHosts otherwise. Both stay null until their setter is called, and a null or empty
     * list falls back to defaultApiHosts.
     */
    private static List<String> fullApiHosts = null;
    private static List<String> contentApiHosts = null;
    private static final List<String> defaultApiHosts = new ArrayList<>();
    static {
        defaultApiHosts.add(UrlConfig.iHost);
    }
    public static void setFullApiHosts(List<String> hosts) {
        fullApiHosts = hosts;
    }
    public static void setContentApiHosts(List<String> hosts) {
        contentApiHosts = hosts;
    }

    /**
     * Wall-clock milliseconds of the last cell-location lookup. It starts at 0, so the first call
     * to queryLocationInfo always queries the system.
     */
    private static AtomicLong lastLocationTime = new AtomicLong();
    /**
     * Last known network type, lac and cid, in that order, where -1 marks a value never obtained.
     * Every read and write synchronizes on this array.
     */
    private static final int[] cachedLocationInfo = {
            -1, -1, -1
    };
    /**
     * Returns a new three-element copy of the cached cell data and refreshes the cache at most
     * once per ten minutes. The timestamp is stored before the lookup, so a concurrent caller that
     * arrives during it reads the old cache instead of querying again. A failure such as a missing
     * permission is logged, and the values read before it are kept.
     */
    private static int[] queryLocationInfo(Context context) {
        int networkType = -1;
        int lac = -1;
        int cid = -1;
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastLocationTime.get() > DateUtils.MINUTE_IN_MILLIS * 10) {
            lastLocationTime.set(currentTime);
            try {
                networkType = AppUtils.getNetworkType(context);
                // GSM cells supply the location area code and cell id, and CDMA cells put the
                // network id and base station id in the same two slots. Any other location, or
                // null, leaves both at -1.
                CellLocation cellLocation = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getCellLocation();
                if (cellLocation instanceof GsmCellLocation) {
                    GsmCellLocation gsmCell = (GsmCellLocation)cellLocation;
                    lac = gsmCell.getLac();
                    cid = gsmCell.getCid();
                } else if (cellLocation instanceof CdmaCellLocation) {
                    CdmaCellLocation cdmaCell = (CdmaCellLocation)cellLocation;
                    lac = cdmaCell.getNetworkId();
                    cid = cdmaCell.getBaseStationId();
                }
            } catch (Throwable t) {
                Logger.e("ArticleQueryThread", "get loc info exception: " + t);
            }
            // Network type is always overwritten, but lac and cid only when the new reading is
            // non-negative, so a failed read keeps the last good values. For example, cache {3,
            // 120, 4567} and reading {0, -1, -1} give {0, 120, 4567}.
            synchronized (cachedLocationInfo) {
                cachedLocationInfo[0] = networkType;
                if (lac >= 0) {
                    cachedLocationInfo[1] = lac;
                }
                if (cid >= 0) {
                    cachedLocationInfo[2] = cid;
                }
            }
            if (Logger.isDebug()) Logger.d("ArticleQueryThread", "loc info " + networkType + " " + lac + " " + cid);
        }
        int[] data;
        // Copying under the lock gives the caller a snapshot that later refreshes cannot change.
        synchronized (cachedLocationInfo) {
            data = new int[3];
            System.arraycopy(cachedLocationInfo, 0, data, 0, 3);
        }
        return data;
    }

    /**
     * Cell data is read here, on the constructing thread, and only for non-null kind-1 requests.
     * needTryLocal, run4Local and run dereference queryParams without a check, so a task that runs
     * needs non-null params.
     */
    public ArticleQueryThread(final Context context, Handler resultHandler, FeedRequest queryParams) {
        super(Priority.IMMEDIATE);
        this.appContext = context.getApplicationContext();
        this.resultHandler = resultHandler;
        this.queryParams = queryParams;
        if (queryParams != null && queryParams.kind == 1) {
            this.locationSnapshot = queryLocationInfo(context);
        } else {
            this.locationSnapshot = null;
        }
    }

    @Override
    public boolean needTryLocal() {
        // A local read is attempted only for kind-1 requests that are top requests or have enabled
        // set.
        return queryParams.kind == 1 && (queryParams.isTop||queryParams.enabled);
    }

    @Override
    public boolean run4Local() {
        Logger.d("RefreshProcess", "ArticleQueryThread run4Local()");
        BootSpeedLogger.startBootTrace();
        boolean ok = useCachedDefault(queryParams);
        if (!ok) {
            ok = queryLocal(appContext, queryParams);
        }
        BootSpeedLogger.markBootStage("ArticleThread.queryLocal");
        Logger.d("RefreshProcess", "ArticleQueryThread run4Local() ok " + ok);

        // When start and end times coincide, for example a single cached item with behotTime 5000,
        // endTime drops to 4999 so the two bounds differ before the handler sees them.
        if (queryParams.startTime > 0 && queryParams.startTime == queryParams.endTime) {
            queryParams.endTime--;
        }

        if (ok || queryParams.isTop) {
            Message msg = resultHandler.obtainMessage(ok ? 10 : 11);
            msg.obj = queryParams;
            resultHandler.sendMessage(msg);
        }
        return ok;
    }

    @Override
    public void run() {
        // Discards any prefetched default list, so a later useCachedDefault cannot hand out data
        // older than this network load.
        cachedDefaultQuery = null;
        Logger.d("RefreshProcess", "ArticleQueryThread run()");
        // Passes the location snapshot taken at construction. The handler then receives 10 or 11
        // after every return from queryList.
        boolean ok = queryList(appContext, queryParams, locationSnapshot);
        Logger.d("RefreshProcess", "ArticleQueryThread run() ok: " + ok);
        // Same adjustment as in run4Local, applied to the times set by the network parse.
        if (queryParams.startTime > 0 && queryParams.startTime == queryParams.endTime) {
            queryParams.endTime--;
        }
        Message msg = resultHandler.obtainMessage(ok ? 10 : 11);
        msg.obj = queryParams;
        resultHandler.sendMessage(msg);
    }

    /**
     * Synchronous variant that reads the database first and goes to the network only for non-top
     * requests. No cell data is sent because loc is null.
     */
    public static boolean loadArticles(Context context, FeedRequest params) {
        boolean ok = queryLocal(context, params);
        if (!ok && !params.isTop) {
            ok = queryList(context, params, null);
        }
        return ok;
    }

    /**
     * Kind-1 request for the preload category, filled from the database by prepareDefaultQuery on
     * a background task. useCachedDefault takes it once, and run() clears it.
     */
    private static FeedRequest cachedDefaultQuery = null;
    /**
     * Copies the prefetched list into params only for enabled kind-1 requests for category name
     * "0", marks it fromCache and clears the cache, so each prefetch is used at most once. Reading
     * the field into a local first keeps the null check and the copy on the same object.
     */
    public static boolean useCachedDefault(FeedRequest params) {
        boolean ok = false;
        FeedRequest using = cachedDefaultQuery;
        if (using != null
                && params.kind == 1
                && params.name.equals("0")
                && params.enabled) {
            params.copyFrom(using);
            params.fromCache = true;
            cachedDefaultQuery = null;
            ok = true;
        }
        return ok;
    }

    /**
     * Submits prepareDefaultQuery to the background pool unless a prefetched list already exists.
     * Two quick calls can both submit, and the later successful result then replaces the earlier
     * one.
     */
    public static void prefetchDefaultList(Context context) {
        if (cachedDefaultQuery == null) {
            final Context appCtx = context.getApplicationContext();
            BackgroundTask.submit(new Runnable() {
                @Override
                public void run() {
                    prepareDefaultQuery(appCtx);
                }
            });
        }
    }

    private static void prepareDefaultQuery(Context context) {
        CategoryManager cm = CategoryManager.getInstance(context);
        String key = cm.preloadCategory;
        String source = cm.preloadConfigMark;
        // Builds a kind-1 request for the preload category and config mark taken from
        // CategoryManager.
        FeedRequest params = new FeedRequest(1, 0, key, source, false, 0L, 0L, 20, true, false, null, null, null, null, null);
        // Only a successful database read is kept. A miss leaves cachedDefaultQuery null, so a
        // later prefetch can try again.
        boolean ok = queryLocal(context, params);
        if (ok) {
            cachedDefaultQuery = params;
        }
    }

    /**
     * Loads cached results from the database into params. It returns false when nothing was
     * loaded (or an exception was swallowed), so the network is asked. isFinished is then set only
     * for top requests.
     */
    private static boolean queryLocal(Context context, FeedRequest params) {
        try {
            ArticleDbHelper helper = ArticleDbHelper.getInstance(context);
            // Widget and permanent-notify sources on the default category "0" are stored under
            // separate database keys with an empty push id, apart from the plain "0" list.
            boolean isWidgetM = "widget".equals(params.key) || "widget_m".equals(params.key);
            boolean isWidgetCategory = (params.kind == 1) && "0".equals(params.name) && isWidgetM;
            boolean isPermanentCategory = "permanent_notify".equals(params.key);
            isPermanentCategory = (params.kind == 1) && "0".equals(params.name) && isPermanentCategory;
            boolean[] result = new boolean[1];
            long[] loadTime = new long[1];

            // Only top or enabled requests read the database; others fall through to the tail
            // below. Kinds 2, 5, 8 and 9 all call queryFavor by time and count, and they count as
            // finished and return true even when the list is empty.
            if (params.isTop || params.enabled) {
                params.hasNew = true;
                if (params.kind == 2) {
                    params.articleList = helper.queryFavor(params.time, params.count);
                    params.isFinished = true;
                    return true;
                } else if (params.kind == 5) {
                    params.articleList = helper.queryFavor(params.time, params.count);
                    params.isFinished = true;
                    return true;
                } else if (params.kind == 8) {
                    params.articleList = helper.queryFavor(params.time, params.count);
                    params.isFinished = true;
                    return true;
                } else if (params.kind == 9) {
                    params.articleList = helper.queryFavor(params.time, params.count);
                    params.isFinished = true;
                    return true;
                } else if (params.kind == 1) {
                    String key = params.name;
                    String pushId = params.pushSource;
                    if (isWidgetCategory) {
                        key = "__widget__";
                        pushId = "";
                    } else if (isPermanentCategory) {
                        key = "__permanent__";
                        pushId = "";
                    }
                    // queryCategory reports the has-images flag and the stored load time through
                    // the one-element arrays, which are read below.
                    List<CellRef> items = helper.queryCategory(params.time, params.count, key, pushId, result, loadTime);
                    Logger.d("ArticleRecentFragment", "queryLocalList, dbHelper.queryRecent");
                    if (items != null && !items.isEmpty()) {
                        params.isFinished = true;
                        // startTime and endTime come from the first and last cached cells. For
                        // example, cells at 9000, 7000 and 4000 give 9000 and 4000.
                        params.startTime = items.get(0).behotTime;
                        params.endTime = items.get(items.size()-1).behotTime;
                        params.articleList = items;
                        params.hasImages = result[0];
                        params.loadTime = loadTime[0];
                        params.level = AppCore.getInstance().getCategoryLevel(params.extraInfo);
                        return true;
                    }
                }
            }
        } catch (Throwable t) {
            // Any database error is printed and treated as a miss.
            t.printStackTrace();
        }
        if (!params.isTop && params.isPinned) {
            return false;
        }
        if (params.isTop) {
            params.isFinished = true;
        }
        return false;
    }

    /**
     * Expands a group's "more" cell by fetching its next card items from the server. It returns an
     * empty list for non-group cells, a failed or empty request, or a non-success API result. On
     * success the list holds the new article and ad cells followed by moreItem itself, updated for
     * the next page, and the whole list is saved under key and pushId.
     */
    public static List<CellRef> loadMoreCells(Context context, CellRef moreItem, String key, String pushId, int displayCount) {
        List<CellRef> result = new ArrayList<>();
        boolean isGroup = moreItem.isGroup();
        if (isGroup) {
            long groupId = moreItem.groupId;
            long behotTime = moreItem.behotTime;
            int nextRank = moreItem.groupData.lastRank;
            CategoryItem cateItem = CategoryManager.getInstance(context).getItem(key, displayCount);
            // An unknown category sends an empty category_parameter.
            String category_parameter = cateItem != null ? cateItem.category_parameter : "";
            String answerJson = null;
            try {
                // Network errors are swallowed here and lead to the empty-list return.
                answerJson = ArticleApiClient.getInstance().getCardItem(groupId, key, category_parameter);
            } catch (final Exception e) {
            }
            if (!StringUtils.isEmpty(answerJson)) {
                JSONObject result_data = null;
                try {
                    result_data = new JSONObject(answerJson);
                    if (!isApiSuccess(result_data)) {
                        return result;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    JSONObject data = result_data.getJSONObject("data");
                    if (data != null) {
                        JSONArray items = data.optJSONArray("items");
                        int itemLength = items.length();
                        // Ranks continue after the group's last rank: with lastRank 4 and three
                        // items, the cells get 5, 6 and 7. Cell types other than article and ad
                        // are ignored.
                        for (int i = 0; i < itemLength; i++) {
                            JSONObject item = items.getJSONObject(i);
                            int cellType = item.optInt("cell_type", CellRef.TYPE_ARTICLE);
                            String logExtra = item.optString("log_extra");
                            String logPb = item.optString("log_pb");
                            switch (cellType) {
                                case CellRef.TYPE_ARTICLE:
                                    addArticleCell(cellType, key, pushId, behotTime, item, result, false,
                                            groupId, nextRank + i + 1, logExtra, logPb);
                                    break;
                                case CellRef.TYPE_AD_CELL:
                                    addVideoCell(cellType, key, pushId, behotTime, item, result, groupId, nextRank + i + 1, logExtra, logPb);
                                    break;
                            }
                        }
                        // moreItem is updated from the same data with nextRank + itemLength (7 in
                        // that example), so a later call continues from there, and it is appended
                        // last.
                        CellRef.extractListCell(moreItem, data, nextRank + itemLength, groupId);
                        result.add(moreItem);

                        boolean[] tmp = new boolean[1];
                        ArticleDbHelper dbHelper = ArticleDbHelper.getInstance(context);
                        // Saved with the group's behotTime as both range bounds and as a non-pull
                        // load. tmp only receives an output flag that is not read afterwards.
                        dbHelper.saveArticleList(result, key, pushId, behotTime, behotTime, false, tmp);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Fetches one page of a list from the server, parses it into cells and fills queryparams with
     * the cells and paging state. It returns true only when the response message is "success".
     * Every other outcome for a supported kind, including exceptions, ends in the tail that stores
     * error codes in pageSize and pageNumber, reports the result and notifies the attachment. An
     * unsupported kind returns false before any request.
     */
    private static boolean queryList(Context context, FeedRequest queryparams, int[] loc) {
        long timestamp = System.currentTimeMillis();
        queryparams.isDirty = true;
        // useBoundary only decides whether an EOFException is counted. Below two counted failures
        // any positive version flag turns it on, after that only flag 2 does, and before
        // Gingerbread it stays false.
        boolean useBoundary = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            int versionFlag = AppCore.getLastVersionFlag();
            if (eofFailureCount.get() < MAX_EOF_FAILURE_COUNT) {
                useBoundary = versionFlag > 0;
            } else {
                useBoundary = versionFlag == 2;
            }
        }
        boolean applinkSave = false;
        // These defaults stay when the response is empty or its JSON cannot be parsed. A
        // non-success message sets 17, and an exception replaces both values.
        int apiErrorCode = 18;
        int networkResponse = 1;

        try {
            ArticleDbHelper dbHelper = ArticleDbHelper.getInstance(context);

            Logger.d("RefreshProcess", "ArticleQueryThread queryList() 2");
            boolean isWidgetM = "widget".equals(queryparams.key) || "widget_m".equals(queryparams.key);
            boolean isWidgetCategory = (queryparams.kind == 1) && "0".equals(queryparams.name) && isWidgetM;
            boolean isPermanentCategory = "permanent_notify".equals(queryparams.key);
            isPermanentCategory = (queryparams.kind == 1) && "0".equals(queryparams.name) && isPermanentCategory;

            RequestParams params = new RequestParams();
            Logger.d("RefreshProcess", "ArticleQueryThread queryList() 3 mListType " + queryparams.kind);
            // Kinds 2, 5, 8 and 9 differ only in path and in the name of the time key. Millisecond
            // times are sent as fractional seconds, for example 1500 becomes 1.5.
            if (queryparams.kind == 2) {
                params.setPath(ExtendedApiPaths.FAVORITES);
                params.put("order", "desc");
                if (queryparams.time > 0) {
                    params.put("max_repin_time", queryparams.time / 1000.0);    //convert to seconds
                }
                if (queryparams.count > 0) {
                    params.put("count", queryparams.count);
                }
            } else if (queryparams.kind == 5) {
                params.setPath(ExtendedApiPaths.STREAM_MY_POSTS);
                params.put("order", "desc");
                if (queryparams.time > 0) {
                    params.put("max_post_time", queryparams.time / 1000.0);    //convert to seconds
                }
                if (queryparams.count > 0) {
                    params.put("count", queryparams.count);
                }
            } else if (queryparams.kind == 8) {
                params.setPath(ExtendedApiPaths.HISTORY);
                params.put("order", "desc");
                if (queryparams.time > 0) {
                    params.put("max_repin_time", queryparams.time / 1000.0);    //convert to seconds
                }
                if (queryparams.count > 0) {
                    params.put("count", queryparams.count);
                }
            } else if (queryparams.kind == 9) {
                params.setPath(ExtendedApiPaths.LIKED);
                params.put("order", "desc");
                if (queryparams.time > 0) {
                    params.put("max_repin_time", queryparams.time / 1000.0);    //convert to seconds
                }
                if (queryparams.count > 0) {
                    params.put("count", queryparams.count);
                }
            } else if (queryparams.kind == 13) {
                // Kind 13 pages by forum id, with a cursor and sequence number that a successful
                // parse stores back into position and style from the response's "cursor" and
                // "seq".
                params.setPath(ExtendedApiPaths.STREAM_SHORT_VIDEO);
                params.put("forum_id", queryparams.name);
                if (queryparams.position > 0) {
                    params.put("cursor", queryparams.position);
                }
                if (queryparams.count > 0) {
                    params.put("count", queryparams.count);
                }
                if (queryparams.time > 0) {
                    params.put("max_repin_time", queryparams.time / 1000.0);    //convert to seconds
                }
                if (queryparams.count > 0) {
                    params.put("count", queryparams.count);
                }
                if (queryparams.style > 0) {
                    params.put("seq", queryparams.style);
                }
                if (queryparams.time > 0) {
                    params.put("max_repin_time", queryparams.time / 1000.0);    //convert to seconds
                }
            } else if (queryparams.kind == 1
                    || queryparams.kind == 4) {
                // Kinds 1 and 4 read the main stream. Category "0" and an empty name send no
                // category or category_parameter.
                params.setPath(ExtendedApiPaths.STREAM);

                boolean defaultCategory = "0".equals(queryparams.name);
                if (!StringUtils.isEmpty(queryparams.name) && !defaultCategory) {
                    params.put("category", queryparams.name);

                    String category_parameter = "";
                    // A non-empty pushId is sent as category_parameter. Otherwise the category's
                    // configured parameter is looked up with getItem(name, 0) and then
                    // getItem(name, 1), and an unknown category sends an empty string.
                    if (!StringUtils.isEmpty(queryparams.pushId)) {
                        category_parameter = queryparams.pushId;
                    } else {
                        CategoryManager categoryManager = CategoryManager.getInstance(context);

                        CategoryItem cateItem = categoryManager.getItem(queryparams.name, 0);
                        if  (cateItem == null) {
                            cateItem = categoryManager.getItem(queryparams.name, 1);
                        }

                        if (cateItem != null) {
                            category_parameter = cateItem.category_parameter;
                        }
                    }

                    params.put("category_parameter", category_parameter);
                }

                // The display mode also applies to category "0". An immersive category sends
                // video_immersive, otherwise a video_player_mode other than "default" is sent as
                // is, and an empty or "default" mode sends nothing.
                if (!StringUtils.isEmpty(queryparams.name)) {
                    CategoryItem cateItem = CategoryManager.getInstance(context).getItem(queryparams.name, 0);
                    if  (cateItem == null) {
                        cateItem = CategoryManager.getInstance(context).getItem(queryparams.name, 1);
                    }
                    if (cateItem != null && cateItem.isImmersiveMode()) {
                        params.put("mode", "video_immersive");
                    } else if (cateItem != null && !StringUtils.isEmpty(cateItem.video_player_mode) && !StringUtils.equal("default", cateItem.video_player_mode)) {
                        params.put("mode", cateItem.video_player_mode);
                    }
                }

                if (!TextUtils.isEmpty(queryparams.token)) {
                    params.put("tab", queryparams.token);
                }

                params.put("count", queryparams.count);
                if (!StringUtils.isEmpty(queryparams.channelName)) {
                    params.put("extra", queryparams.channelName);
                }

                // cursor bounds the page from below (min_behot_time) and time bounds it from above
                // (max_behot_time). Both are millisecond values, and both may be sent together.
                if (queryparams.cursor > 0) {
                    params.put("min_behot_time", queryparams.cursor / 1000.0);    //convert to seconds
                }
                if (queryparams.time > 0) {
                    params.put("max_behot_time", queryparams.time / 1000.0);    //convert to seconds
                }

                // A pending campaign holder is forwarded and sets applinkSave, which later decides
                // whether the deferred-app-link outcome is reported.
                CampaignInfo campaignInfo = AppCore.getInstance().getArticleAlertHolder();
                if (campaignInfo != null) {
                    applinkSave = true;
                    params.put("campaign_group_id", campaignInfo.groupId);
                    params.put("campaign_channel_id", campaignInfo.channelId);
                    params.put("campaign_search_query", campaignInfo.searchQuery);
                    params.put("campaign_tag", campaignInfo.tag);
                    params.put("campaign_extra", campaignInfo.extra);
                }

                // This local lastLocationTime comes from LocationHelper and is unrelated to the
                // static field of the same name. It is sent in seconds, for example 125000 ms
                // becomes 125, and only if positive.
                LocationHelper locationHelper = LocationHelper.getInstance(context);
                Address addr = locationHelper.getAddress();
                long lastLocationTime = locationHelper.getLocationTime();

                // loc_mode is the network type from the snapshot. It is skipped when unknown (-1)
                // or when no snapshot was taken.
                if (loc != null && loc.length > 0 && loc[0] >= 0) {
                    params.put("loc_mode", loc[0]);
                }
                if (addr != null && addr.hasLatitude() && addr.hasLongitude()) {
                    if (lastLocationTime > 0) lastLocationTime /= 1000; // convert to seconds
                    if (lastLocationTime > 0) params.put("loc_time", lastLocationTime);
                    params.put("latitude", addr.getLatitude());
                    params.put("longitude", addr.getLongitude());
                    String city = addr.getLocality();
                    if (!StringUtils.isEmpty(city)) {
                        params.put("city", city);
                    }
                    String country = addr.getCountryCode();
                    if (!StringUtils.isEmpty(country)) {
                        params.put("country", country);
                    }
                }
                if (!StringUtils.isEmpty(queryparams.key)) {
                    params.put("tt_from", queryparams.key);
                }
                // lac and cid are sent only when known, that is, non-negative.
                if (loc != null) {
                    int lac = (loc != null && loc.length > 1) ? loc[1] : -1;
                    int cid = (loc != null && loc.length > 2) ? loc[2] : -1;
                    if (lac >= 0) {
                        params.put("lac", lac);
                    }
                    if (cid >= 0) {
                        params.put("cid", cid);
                    }
                }

                // The push view timestamp is sent in whole seconds by integer division, for
                // example 125999 ms becomes 125.
                if (queryparams.statsInfo != null) {
                    params.put("push_article_gid", queryparams.statsInfo.articleGid);
                    params.put("view_push_article_ts", queryparams.statsInfo.viewTimestamp / 1000);
                }

                if (!TextUtils.isEmpty(queryparams.adToken)) {
                    params.put("_need", queryparams.adToken);
                }

                // Common video parameters are converted with String.valueOf and added after all
                // the others.
                Map<String, Object> commonParams = VideoUrlParser.buildCommonParams(null, false);
                for (Map.Entry<String, Object> entry : commonParams.entrySet()) {
                    params.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            } else {
                // An unsupported kind returns here and skips the failure report and attachment
                // callback at the end.
                return false;
            }
            String baseUrl = params.getBaseUrl();
            String url = params.build();
            Logger.d("RefreshProcess", "ArticleQueryThread queryList() 4 url " + url);
            // resolveStaticDns performs the request and returns the body. An empty body skips
            // parsing and reaches the failure tail with code 18.
            String response = RetrofitApiClient.getInstance().resolveStaticDns(url);
            Logger.d("RefreshProcess", "ArticleQueryThread queryList() 5 response " + response);
            // The labeled block lets JSON failures break straight to the failure tail without
            // returning.
            responseParse:
            if (!StringUtils.isEmpty(response)) {
                JSONObject result;
                try {
                    result = new JSONObject(response);
                    Logger.d("RefreshProcess", "ArticleQueryThread queryList() 6 response to res ");

                    // Deferred-app-link success is reported at most once, guarded by the
                    // didReportDeferredAppLink flag. The failure reports below do not set that
                    // flag, so each failed refresh with a campaign reports again until one
                    // succeeds.
                    if (applinkSave && !AppLocalSettingModel.getInstance().didReportDeferredAppLink.get()
                            && "success".equals(result.optString("message"))) {
                        ArticleEvents.DeferredAppLink deferredAppLink = new ArticleEvents.DeferredAppLink();
                        deferredAppLink.mStatus = "Stream Refresh Success";
                        EventReporter.report(context, deferredAppLink);
                        AppLocalSettingModel.getInstance().didReportDeferredAppLink.set(true);
                    }
                } catch (JSONException e) {
                    // Unparseable JSON passes the body to logErrorResponse and keeps error code
                    // 18.
                    e.printStackTrace();
                    logErrorResponse(context, baseUrl, response);
                    break responseParse;
                }

                // getString throws if "message" is missing, and the outer catch turns that into an
                // error code derived from the exception. refreshReason takes the optional
                // error_message.
                queryparams.errorMessage = result.getString("message");
                queryparams.refreshReason = result.optString("error_message");
                if ("success".equals(queryparams.errorMessage)) {
                    JSONObject data;
                    try {
                        data = result.getJSONObject("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        logErrorResponse(context, baseUrl, response);
                        break responseParse;
                    }

                    Logger.d("RefreshProcess", "ArticleQueryThread queryList() 7");
                    // A category config in the payload is applied to CategoryManager. A malformed
                    // one is only logged to Crashlytics and does not fail the list.
                    if (data.has("_article_category")) {
                        try {
                            String categoryJson = data.getString("_article_category");
                            Type type = new TypeToken<CategoryConfig>() {
                            }.getType();
                            CategoryConfig categoryConfig = GsonProvider.getGson().fromJson(categoryJson, type);
                            if (categoryConfig != null) {
                                CategoryManager cm = CategoryManager.getInstance(context);
                                cm.applyConfig(categoryConfig);
                            }
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                    }
                    Logger.d("RefreshProcess", "ArticleQueryThread queryList() 8");


                    // On success hasNew is cleared and paging state is copied from data. This
                    // includes isSticky via getHasMore with false as fallback, total_count, and
                    // feed_flag as level, which is also stored per extraInfo in AppCore so
                    // queryLocal can read it back. It also copies the tip and the seq and cursor
                    // values that kind 13 sends back.
                    queryparams.hasNew = false;
                    int loginStatus = data.optInt("login_status", 0);
                    queryparams.isCached = loginStatus > 0;
                    queryparams.isSticky = getHasMore(data, false);
                    queryparams.articleCount = data.optInt("total_count", 0);
                    queryparams.level = data.optInt("feed_flag", 0);
                    queryparams.tipMessage = data.optString("tip");
                    queryparams.style = data.optInt("seq");
                    queryparams.position = data.optInt("cursor");
                    AppCore.getInstance().setCategoryLevel(queryparams.extraInfo, queryparams.level);

                    Logger.d("RefreshProcess", "ArticleQueryThread queryList() 9");

                    // items is required, and a missing array throws into the outer catch.
                    JSONArray articles = data.getJSONArray("items");
                    int itemLength = articles.length();
                    List<CellRef> cells = new ArrayList<CellRef>();
                    // Only kinds 1 and 4 give cells a category key and push id, mapping the widget
                    // and permanent-notify cases as queryLocal does. Other kinds build cells with
                    // empty strings.
                    String key = "";
                    String pushId = "";
                    if (queryparams.kind == 1
                            || queryparams.kind == 4) {
                        key = queryparams.name;
                        pushId = queryparams.pushSource != null ? queryparams.pushSource : "";
                        if (isWidgetCategory) {
                            key = "__widget__";
                            pushId = "";
                        } else if (isPermanentCategory) {
                            key = "__permanent__";
                            pushId = "";
                        }
                    }
                    if (pushId == null) {
                        pushId = CategoryManager.getInstance(context).preloadConfigMark;
                    }
                    boolean isFavor = queryparams.kind == 2;
                    boolean isFollowing = queryparams.kind == 5;
                    boolean isReposted = queryparams.kind == 8;
                    boolean isLiked = queryparams.kind == 9;
                    // An empty page for kinds 2, 5, 8 or 9 forces isSticky to false whatever the
                    // server sent.
                    if ((isFavor || isFollowing || isLiked || isReposted) && itemLength <= 0) {
                        queryparams.isSticky = false;
                    }
                    for (int i = 0; i < itemLength; i++) {
                        JSONObject item = articles.getJSONObject(i);
                        int cellType = item.optInt("cell_type", CellRef.TYPE_ARTICLE);
                        // behot_time arrives in seconds and is converted to milliseconds, for
                        // example 1500.25 becomes 1500250. A missing value gives NaN, which casts
                        // to 0, so such items are skipped along with any non-positive time.
                        long behotTime = (long) (item.optDouble("behot_time") * 1000.0);
                        String logExtra = item.optString("log_extra");
                        String logPb = item.optString("log_pb");
                        if (behotTime <= 0) {
                            continue;
                        }
                        // Each cell type goes to its own parser, and types not listed are dropped.
                        // The TYPE_ARTICLE path passes isFavor, and TYPE_VIDEO_CELL reuses state
                        // saved for the same cell in the database.
                        switch (cellType) {
                            case CellRef.TYPE_FANTASY:
                                addArticleCell(cellType, key, pushId, behotTime, item, cells);
                                break;
                            case CellRef.TYPE_FEED_LIST:
                                addGalleryCell(cellType, key, pushId, behotTime, item, cells);
                                break;
                            case CellRef.TYPE_FORUM:
                                addForumCell(cellType, key, pushId, behotTime, item, cells);
                                break;
                            case CellRef.TYPE_ARTICLE:
                                addArticleCellWithFlag(cellType, key, pushId, behotTime, item, cells, isFavor);
                                break;
                            case CellRef.TYPE_VIDEO_CELL:
                                addCachedArticleCell(cellType, key, pushId, behotTime, item, cells, dbHelper);
                                break;
                            case CellRef.TYPE_AD_CELL:
                                addVideoCell(cellType, key, pushId, behotTime, item, cells);
                                break;
                            case CellRef.TYPE_BUZZQA:
                                addBannerCell(cellType, key, pushId, behotTime, item, cells);
                                break;
                            case CellRef.TYPE_NEWS_CELL:
                                addGroupedArticleCells(cellType, key, pushId, behotTime, item, cells, logExtra, logPb);
                                break;
                        }
                    }

                    Logger.d("RefreshProcess", "ArticleQueryThread queryList() 10");
                    boolean[] tmp = new boolean[1];
                    // Kinds 2, 5, 8, 9 and 13 only update endTime from the cells and save nothing.
                    // Kinds 1 and 4 save the page, or only the refresh time when the page is
                    // empty.
                    if (isFavor || isFollowing || isReposted || isLiked || queryparams.kind == 13) {
                        updateEndTime(queryparams, cells);
                    } else if (queryparams.kind == 1 || queryparams.kind == 4) {
                        if (cells.isEmpty()) {
                            dbHelper.updateRefreshTime(key, pushId);
                        } else {
                            // t[0] and t[1] are the first and last cell times; the request's
                            // bounds can widen the saved range. With cursor 4000, no stickiness
                            // and a last time of 6000, newestTime drops from 6000 to 4000. With
                            // max time 10000 and a first time of 9000, oldestTime rises to 10000.
                            // queryparams keeps the raw times, and isPull holds when neither bound
                            // was sent.
                            long[] t = {cells.get(0).behotTime, cells.get(cells.size()-1).behotTime};
                            long oldestTime = t[0];
                            long newestTime = t[1];
                            if (queryparams.cursor > 0) {
                                if (!queryparams.isSticky && queryparams.cursor < newestTime) {
                                    newestTime = queryparams.cursor;
                                }
                            } else if (queryparams.time > 0) {
                                if (queryparams.time > oldestTime) {
                                    oldestTime = queryparams.time;
                                }
                            }

                            queryparams.startTime = t[0];
                            queryparams.endTime = t[1];
                            boolean isPull = queryparams.cursor <= 0 && queryparams.time <= 0;
                            dbHelper.saveArticleList(cells, key, pushId, oldestTime, newestTime, isPull, tmp);
                        }
                    }

                    Logger.d("RefreshProcess", "ArticleQueryThread queryList() 11");
                    try {
                        // Feed ad info is optional, and a parse failure leaves adInfo unchanged.
                        JSONObject tips = data.optJSONObject("tips");
                        if (tips != null) {
                            queryparams.adInfo = FeedAdInfo.fromJson(tips);
                        }
                    } catch (Exception e) {
                    }


                    Logger.d("RefreshProcess", "ArticleQueryThread queryList() 12");
                    queryparams.articleList = cells;
                    // Success clears pendingQueryCount and records the elapsed milliseconds in
                    // adTime, which reportQueryResult logs as the time cost.
                    pendingQueryCount.set(0);
                    queryparams.adTime = System.currentTimeMillis() - timestamp;
                    reportQueryResult(context, true, queryparams);
                    if (queryparams.getAttachment() != null) {
                        queryparams.getAttachment().onFeedChanged(queryparams);
                    }
                    Logger.d("RefreshProcess", "ArticleQueryThread queryList() 13");
                    return true;
                } else {
                    // A non-success message gives error code 17 and ends in the failure tail.
                    apiErrorCode = 17;
                    if (applinkSave && !AppLocalSettingModel.getInstance().didReportDeferredAppLink.get()) {
                        ArticleEvents.DeferredAppLink deferredAppLink = new ArticleEvents.DeferredAppLink();
                        deferredAppLink.mStatus = "Stream Refresh Failure";
                        EventReporter.report(context, deferredAppLink);
                    }
                    Logger.d("ArticleQueryThread", "get article list error: " + response);
                }
            }
        } catch (final Throwable t) {
            Logger.d("RefreshProcess", "ArticleQueryThread queryList() 14 Throwable ");
            // NetworkServiceHelper derives both codes from the throwable. The stack trace is
            // printed only in debug builds and only for code 18.
            apiErrorCode = NetworkServiceHelper.toApiErrorCode(context, t);
            networkResponse = NetworkServiceHelper.getErrorCode(t, null);
            if (t != null && Logger.isDebug()) {
                if (apiErrorCode == 18) {
                    t.printStackTrace();
                }
            }
            try {
                // An EOF counts toward MAX_EOF_FAILURE_COUNT only while useBoundary is on. Once
                // two are counted, later requests need version flag 2 to count more.
                if (useBoundary && t instanceof EOFException) {
                    eofFailureCount.incrementAndGet();
                }
            } catch (final Exception e) {
            }

            if (applinkSave && !AppLocalSettingModel.getInstance().didReportDeferredAppLink.get()) {
                ArticleEvents.DeferredAppLink deferredAppLink = new ArticleEvents.DeferredAppLink();
                deferredAppLink.mStatus = "Stream Refresh Failure";
                EventReporter.report(context, deferredAppLink);
            }
        }

        Logger.d("RefreshProcess", "ArticleQueryThread queryList() 15");
        // Failure stores the API error code in pageSize and the network code in pageNumber.
        // reportQueryResult sends pageNumber as the failure cause.
        queryparams.pageSize = apiErrorCode;
        queryparams.pageNumber = networkResponse;
        queryparams.adTime = System.currentTimeMillis() - timestamp;
        reportQueryResult(context, false, queryparams);
        if (queryparams.getAttachment() != null) {
            queryparams.getAttachment().onFeedChanged(queryparams);
        }
        Logger.d("RefreshProcess", "ArticleQueryThread queryList() 16");
        return false;
    }

    /**
     * Sets endTime to the smallest behotTime among cells of type 0 with an article, e.g. 3000,
     * 1000, 2000 gives 1000. If no cell qualifies, endTime becomes 0. An empty list leaves endTime
     * unchanged.
     */
    private static void updateEndTime(final FeedRequest queryparams, final List<CellRef> cells) {
        if (cells.isEmpty()) {
            return;
        }
        long logTime = 0;
        for (CellRef cell : cells) {
            if (cell.cellType == CellRef.TYPE_ARTICLE && (cell.article != null)) {
                if (logTime <= 0 || logTime > cell.behotTime) {
                    logTime = cell.behotTime;
                }
            }
        }
        queryparams.endTime = logTime;
    }

    /**
     * Reports the outcome only while the firstStreamRequest setting is true. This method does not
     * clear the setting, so it reports on each call while the setting stays true.
     */
    private static void reportQueryResult(final Context context, final boolean succ, final FeedRequest params) {
        if (AppLocalSettingModel.getInstance().firstStreamRequest.get()) {
            ArticleEvents.FirstStreamRequestLog log = new ArticleEvents.FirstStreamRequestLog();
            log.mResult = succ? "Success" : "Failure";
            log.mFailureCause = String.valueOf(params.pageNumber);
            log.mTimeCost = params.adTime;
            EventReporter.report(context, log);
        }
    }

    /**
     * Handles TYPE_FANTASY items: the cell is kept only when the item passes isCellValid and
     * extractFantasy succeeds.
     */
    private static void addArticleCell(int cellType, String key, String pushId, long behotTime, JSONObject item, List<CellRef> cells) {
        CellRef cell = new CellRef(cellType, key, pushId, behotTime);
        if (isCellValid(cellType, item)) {
            if (CellRef.extractFantasy(cell, item, true)) {
                cells.add(cell);
            }
        }
    }

    /**
     * Handles TYPE_FEED_LIST items, which isCellValid accepts only with at least two image items.
     * The cell is kept when extractFeedList succeeds.
     */
    private static void addGalleryCell(int cellType, String key, String pushId, long behotTime, JSONObject item, List<CellRef> cells) {
        CellRef cell = new CellRef(cellType, key, pushId, behotTime);
        if (isCellValid(cellType, item)) {
            if (CellRef.extractFeedList(cell, item, true)) {
                cells.add(cell);
            }
        }
    }

    /**
     * Handles TYPE_FORUM items: the cell is kept when the forum passes isCellValid and
     * extractForum succeeds.
     */
    private static void addForumCell(int cellType, String key, String pushId, long behotTime, JSONObject item, List<CellRef> cells) {
        CellRef cell = new CellRef(cellType, key, pushId, behotTime);
        if (isCellValid(cellType, item)) {
            if (CellRef.extractForum(cell, item)) {
                cells.add(cell);
            }
        }
    }

    /**
     * Handles TYPE_BUZZQA items, which need a positive group_id. The cell is kept when
     * extractBuzzQa succeeds.
     */
    private static void addBannerCell(int cellType, String key, String pushId, long behotTime, JSONObject item, List<CellRef> cells) {
        CellRef cell = new CellRef(cellType, key, pushId, behotTime);
        if (isCellValid(cellType, item)) {
            if (CellRef.extractBuzzQa(cell, item)) {
                cells.add(cell);
            }
        }
    }

    /**
     * Passes isFavor from queryList into the isFollowing parameter. A group id of -1 skips the
     * group rank and log merging.
     */
    private static void addArticleCellWithFlag(int cellType, String key, String pushId, long behotTime, JSONObject item, List<CellRef> cells, boolean isFollowing) {
        addArticleCell(cellType, key, pushId, behotTime, item, cells, isFollowing, -1, -1, null, null);
    }

    /**
     * Parses one article item and copies the user's repin state. For grouped items (mainGroupId >
     * 0) it sets rank and group id and merges the group's log_extra and log_pb into the cell's
     * own. loadMoreCells and addGroupedArticleCells use the grouped form.
     */
    private static void addArticleCell(int cellType, String key, String pushId, long behotTime, JSONObject item, List<CellRef> cells, boolean isFollowing,
                                       long mainGroupId, int nextRank, String logExtra, String logPb) {
        CellRef cell = new CellRef(cellType, key, pushId, behotTime);
        if (isCellValid(cellType, item)) {
            if (CellRef.extractArticle(cell, item)) {
                if(cell.article!=null){
                    // user_repin must be exactly 1 to count. A repin time of 0 or an absent one
                    // keeps whatever extractArticle set.
                    cell.article.mUserRepin = item.optInt("user_repin", 0) == 1;
                    long repinTime = item.optLong("user_repin_time", 0);
                    if (repinTime > 0) {
                        cell.article.mUserRepinTime = repinTime;
                    }
                }

                CellRef.extractAllExtras(cell, item, true);
                if (mainGroupId > 0) {
                    cell.rank = nextRank;
                    cell.groupId = mainGroupId;
                    // Merge failures, such as a null or invalid group logExtra, are ignored and
                    // leave the cell's own value.
                    try {
                        JSONObject logExtraObj = new JSONObject(logExtra);
                        logExtraObj = AppUtils.mergeJson(logExtraObj, cell.logExtra);
                        cell.logExtra = logExtraObj.toString();
                    } catch (Exception e) {}
                    try {
                        if (cell.article != null) {
                            JSONObject logPbObj = new JSONObject(logPb);
                            logPbObj = AppUtils.mergeJson(logPbObj, cell.article.mLogPb);
                            cell.article.mLogPb = logPbObj.toString();
                        }
                    } catch (Exception e) {}
                }

                // For H5 or local video articles the playable URL is resolved asynchronously and
                // cached under the video key if it arrives as a valid URL. Errors are ignored, and
                // the cell is added without waiting.
                if (cell.article != null && cell.article.isH5OrLocalVideo()) {
                    VideoPlayerManager.fetchLeechUrl(cell.article).subscribe(new rx.Subscriber() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(Object o) {
                            onUrlResolved((String) o);
                        }

                        public void onUrlResolved(String real) {
                            if (AppUtils.isValidUrl(real)) {
                                VideoPlayerManager.cacheVideoUrl(cell.article.getVideoKey(), real);
                            }
                        }
                    });

                    // Special-source videos that already carry URLs record a play start for their
                    // video key.
                    if (cell.article.mVideo != null && cell.article.mVideo.isSpecialSource() && cell.article.mVideo.urlList != null && !cell.article.mVideo.urlList
                            .isEmpty()) {
                        VideoPlayerManager.recordPlayStart(cell.article.getVideoKey());
                    }
                }
                // Pure-text cells are kept only with a valid brief or title, and cells of every
                // other list style are kept.
                if (cell.listStyle != Article.LIST_STYLE_PURE_TEXT) {
                    cells.add(cell);
                } else if (StringUtils.isValideString(cell.article.mBrief ) || StringUtils.isValideString(cell.article.mTitle)) {
                    cells.add(cell);
                }
            }
        }
    }

    /**
     * Feed entry point for TYPE_AD_CELL items, with no group data.
     */
    private static void addVideoCell(int cellType, String key, String pushId, long behotTime, JSONObject item, List<CellRef> cells) {
        addVideoCell(cellType, key, pushId, behotTime, item, cells, -1, -1, null, null);
    }

    /**
     * The cell is added whenever the item passes isCellValid, which accepts any non-null
     * TYPE_AD_CELL item, whatever extractAd returns. Grouped calls set rank and group id and merge
     * logs as articles do.
     */
    private static void addVideoCell(int cellType, String key, String pushId, long behotTime, JSONObject item, List<CellRef> cells,
                                     long mainGroupId, int rank, String logExtra, String logPb) {
        if (isCellValid(cellType, item)) {
            CellRef cell = new CellRef(cellType, key, pushId, behotTime);
            CellRef.extractAd(cell, item, true);
            CellRef.extractAllExtras(cell, item, true);
            if (mainGroupId > 0) {
                cell.rank = rank;
                cell.groupId = mainGroupId;
                try {
                    JSONObject logExtraObj = new JSONObject(logExtra);
                    logExtraObj = AppUtils.mergeJson(logExtraObj, cell.logExtra);
                    cell.logExtra = logExtraObj.toString();
                } catch (Exception e) {}
                try {
                    if (cell.article != null) {
                        JSONObject logPbObj = new JSONObject(logPb);
                        logPbObj = AppUtils.mergeJson(logPbObj, cell.article.mLogPb);
                        cell.article.mLogPb = logPbObj.toString();
                    }
                } catch (Exception e) {}
            }
            cells.add(cell);
        }
    }

    /**
     * Turns one news item into a header cell, one article cell per sub-item of type 0 and a footer
     * cell, appended in that order. Sub-items are ranked by index, and the footer's lastRank holds
     * the last index. With three sub-items the ranks are 0, 1, 2 and lastRank is 2, so
     * loadMoreCells on a cell with that lastRank ranks its items from 3.
     */
    private static void addGroupedArticleCells(int cellType, String key, String pushId, long behotTime, JSONObject item, List<CellRef> cells,
                                           String logExtra, String logPb) {
        if (isCellValid(cellType, item)) {
            CellRef subItem = new CellRef(cellType, key, pushId, behotTime);
            CellRef.extractArticleCell(subItem, item, true);
            CellRef.extractAllExtras(subItem, item, true);

            // header cell before the grouped articles
            CellRef header = new CellRef(CellRef.TYPE_REPOST, subItem.category, subItem.categoryConfigMark, subItem.behotTime);
            CellRef.copyFrom(header, subItem);
            CellRef.extractRepost(header, null, subItem.sourceCellData, true);
            cells.add(header);
            // Group id shared by the sub-item cells, taken from the extracted source cell.
            long mainGroupId = subItem.sourceCellData.groupId;

            // lastIndex stays 0 when the item has no items array.
            int lastIndex = 0;
            if (item != null && item.optJSONArray("items") != null) {
                try {
                    JSONArray subs = item.optJSONArray("items");
                    lastIndex = subs.length()-1;
                    for (int i = 0; i < subs.length(); i++) {
                        JSONObject subJson = subs.getJSONObject(i);
                        int subType = subJson.optInt("cell_type", CellRef.TYPE_ARTICLE);
                        if (behotTime <= 0) {
                            continue;
                        }
                        switch (subType) {
                            case 0:
                                addArticleCell(subType, key, pushId, behotTime, subJson, cells, false,
                                        mainGroupId, i, logExtra, logPb);
                                break;
                        }
                    }
                } catch (JSONException e) {
                }
            }

            // footer cell after the grouped articles
            CellRef footer = new CellRef(CellRef.TYPE_GROUP, subItem.category, subItem.categoryConfigMark, subItem.behotTime);
            CellRef.copyFrom(footer, subItem);
            CellRef.extractGroup(footer, null, subItem.sourceCellData, true);
            footer.groupData.lastRank = lastIndex;
            cells.add(footer);


        }
    }

    /**
     * Handles TYPE_VIDEO_CELL without isCellValid. A cell that extracts successfully takes its
     * status from the cell with the same id already stored under this key, push id and type, and a
     * cell not yet stored is marked new.
     */
    private static void addCachedArticleCell(int cellType, String key, String pushId, long behotTime, JSONObject item, List<CellRef> cells, ArticleDbHelper dbHelper) {
        CellRef cell = new CellRef(cellType, key, pushId, behotTime);
        if (CellRef.extractVideo(cell, item, true)) {
            CellRef oldCell = dbHelper.getCategoryCell(cell.cellId, key, pushId, cellType);
            if (oldCell != null) {
                ArticleStateHelper.copyStatus(cell.videoData, oldCell.videoData);
                ArticleStateHelper.applyStatus(cell, false);
            } else {
                cell.videoData.isNew = true;
            }
            cells.add(cell);
        }
    }

    /**
     * Records an outcome on an optional PreloadConfig. limit holds 200 on success, an HTTP status,
     * or -1 for other failures, and mode holds a description. A null config is ignored.
     */
    private static void setPreloadConfig(PreloadConfig config, String desc, int statusCode) {
        if (config != null) {
            config.limit = statusCode;
            config.mode = desc;
        }
    }

    /**
     * Overwrites only limit, which puts the HTTP status in place of the -1 set just before.
     */
    private static void setPreloadLimit(PreloadConfig config, int statusCode) {
        if (config != null) {
            config.limit = statusCode;
        }
    }

    /**
     * Same as the full form, without a PreloadConfig.
     */
    public static ArticleDetailExtras fetchArticleDetail(ArticleDbHelper dbHelper, long groupId, long itemId, int index, boolean loadFull, String url, boolean allowOldCache) throws Throwable {
        return fetchArticleDetail(dbHelper, groupId, itemId, index, loadFull, url, allowOldCache, null);
    }

    /**
     * Fetches an article's detail body from the hosts in turn and returns the parsed extras or
     * null. It stops at the first response that is deleted or has content. A 304 for a content
     * request with a referer URL refreshes the cache entry and returns null, and every other
     * failure moves to the next host.
     */
    public static ArticleDetailExtras fetchArticleDetail(final ArticleDbHelper dbHelper, long groupId, long itemId, int index, boolean loadFull,
                                                          String url, boolean allowOldCache, PreloadConfig config) throws Throwable {
        ArticleDetailExtras info = new ArticleDetailExtras();
        // loadFull selects fullApiHosts, otherwise contentApiHosts is used. An unset or empty list
        // uses defaultApiHosts.
        List<String> hosts = contentApiHosts;
        if (loadFull) {
            hosts = fullApiHosts;
        }
        if (hosts == null || hosts.isEmpty()) {
            hosts = defaultApiHosts;
        }
        int tryCount = 0;
        for (String host : hosts) {
            tryCount++;

            // The check runs before the request, so at most two hosts are tried. With hosts A, B
            // and C, failures on A and B reach C with tryCount 3, which returns null.
            if (tryCount >= 3) {
                setPreloadConfig(config, "try count exceed 3 times", -1);
                return null;
            }
            StringBuilder requestBuilder = new StringBuilder();
            requestBuilder.append("https://");
            requestBuilder.append(host);
            if (loadFull) {
                requestBuilder.append("/api/584/article/full/1/");
            } else {
                requestBuilder.append("/api/584/article/content/1/");
            }

            requestBuilder.append(groupId).append("/").append(itemId).append("/").append(index);

            String requestUrl = requestBuilder.toString();
            String responseText = null;
            // Starts empty and is replaced from responseHeaders once getArticleDetail returns or throws.
            Headers oldHeader = new Headers.Builder().build();
            List<Headers> responseHeaders = new ArrayList<>(1);
            try {
                // Only content requests pass url as referer. getArticleDetail fills
                // responseHeaders, which is also read when the call throws.
                String refer = !loadFull && !StringUtils.isEmpty(url) ? url : null;
                responseText = ArticleApiClient.getInstance().getArticleDetail(requestUrl, refer, responseHeaders, allowOldCache);
                oldHeader = responseHeaders != null && !responseHeaders.isEmpty() ? responseHeaders.get(0) : null;
            } catch (final Exception e) {
                oldHeader = !responseHeaders.isEmpty() ? responseHeaders.get(0) : null;
                setPreloadConfig(config, e.toString(), -1);
                if (NetworkServiceHelper.isHttpResponseException(e)) {
                    int responseCode = NetworkServiceHelper.getHttpStatusCode(e);
                    setPreloadLimit(config, responseCode);
                    // On a 304 without headers the next host is tried. With headers and a referer
                    // URL, the stored detail gets the new ETag, fetch time and max-age (negative
                    // clamped to 0), and null is returned. A 304 for a full request or without url
                    // moves to the next host.
                    if (responseCode == 304) {
                        if (oldHeader == null || oldHeader.size()<=0) {
                            continue;
                        }
                        if (!loadFull && !StringUtils.isEmpty(url)) {
                            long now = System.currentTimeMillis();
                            String etag = oldHeader.get("ETag");
                            long maxAge = NetworkServiceHelper.parseMaxAge(oldHeader);
                            if (maxAge < 0) maxAge = 0;
                            dbHelper.updateDetailCache(groupId, itemId, index, etag, now, maxAge);
                            if (Logger.isDebug()) Logger.i("ArticleQueryThread", "article detail get 304 " + groupId + " " + url);
                            return null;
                        }
                    }
                }
                continue;
            }
            // An empty body, bad JSON, a non-success result, or a group_id other than the one
            // requested each move to the next host with a reason in config.
            if (StringUtils.isEmpty(responseText)) {
                setPreloadConfig(config, "response is empty", -1);
                continue;
            }
            JSONObject dataJson = null;
            JSONObject result = null;
            try {
                try {
                    result = new JSONObject(responseText);
                } catch (JSONException e) {
                    e.printStackTrace();
                    logErrorResponse(null, requestUrl, responseText);
                    setPreloadConfig(config, e.toString(), -1);
                    continue;
                }
                if (!isApiSuccess(result)) {
                    setPreloadConfig(config, "server error", -1);
                    Logger.e("ArticleQueryThread", "get article detail error: " + responseText);
                    continue;
                }
                dataJson = result.getJSONObject("data");
                long detailGroupId = dataJson.optLong("group_id");
                if (groupId != detailGroupId) {
                    String desc = "detail error: group_id unmatch: " + groupId + " " + detailGroupId;
                    setPreloadConfig(config, desc, -1);
                    Logger.d("ArticleQueryThread", desc);
                    continue;
                }
            }
            catch (Exception jsonException)
            {
                setPreloadConfig(config, jsonException.toString(), -1);
                continue;
            }

            boolean isDelete = dataJson.optInt("delete") > 0;
            String content = dataJson.optString("content");
            // sourceId is the fetch time in milliseconds and is stored with the detail.
            final long sourceId = System.currentTimeMillis();

            // startTime and endTime hold groupId and itemId here. info is the same object across
            // hosts and is overwritten by each parsed response.
            info.startTime = groupId;
            info.endTime = itemId;
            info.index = index;
            info.content = content;
            info.url = url;
            info.sourceId = sourceId;
            info.isEmpty = isDelete;
            String imageDetailStr = "";
            String thumbImageStr = "";
            String relatedStr = "";
            // config is marked as success before the optional arrays are parsed. If one of them
            // then fails, config is set to -1 and the message, and the detail is still returned.
            setPreloadConfig(config, "success", 200);
            JSONArray imageDetail = dataJson.optJSONArray("image_detail");
            if (imageDetail != null) {
                try {
                    info.imageDetailList = ImageInfo.parseImageList(imageDetail, false);
                    imageDetailStr = imageDetail.toString();
                } catch (Exception jsonException)
                {
                    setPreloadConfig(config, jsonException.toString(), -1);

                }

            }
            JSONArray thumbImages = dataJson.optJSONArray("thumb_image");
            if (thumbImages != null) {
                try {
                    info.thumbImageList = ImageInfo.parseImageList(thumbImages, false);
                    thumbImageStr = thumbImages.toString();
                } catch (Exception jsonException)
                {
                    setPreloadConfig(config, jsonException.toString(), -1);
                }
            }
            JSONArray gallery = dataJson.optJSONArray("gallery");
            if (gallery != null) {
                try {
                    info.galleryItems = DetailGalleryItem.parseImageList(gallery);
                    // The gallery JSON is what insertDetail stores as the related string.
                    relatedStr = gallery.toString();
                } catch (Exception jsonException)
                {
                    setPreloadConfig(config, jsonException.toString(), -1);
                }
            }
            // A response that is neither deleted nor has content moves to the next host. For full
            // loads an Article is built from data: a live one is saved as a cell, and a deleted
            // one gets comment count 0.
            if (info.isEmpty || !StringUtils.isEmpty(content)) {
                if (loadFull) {
                    Article article = new Article(groupId, itemId, index);
                    article.updateFromJson(dataJson);
                    article.mDeleted = isDelete;
                    if (article.mDeleted) {
                        article.mCommentCount = 0;
                    } else {
                        ArrayList<CellRef> arr = new ArrayList<>();
                        arr.add(new CellRef("", "", article.mBehotTime, article));
                        dbHelper.saveCells(arr);
                    }
                    info.article = article;
                }
                // A deleted item is recorded through recordItemOp. Live content is cached only
                // when response headers exist, together with the ETag and max-age (negative
                // clamped to 0).
                if (info.isEmpty) {
                    dbHelper.recordItemOp(new Article(groupId, itemId, index));
                } else if (oldHeader != null && oldHeader.size() > 0) {
                    String etag = oldHeader.get("ETag");
                    long maxAge = NetworkServiceHelper.parseMaxAge(oldHeader);
                    if (maxAge < 0) maxAge = 0;
                    dbHelper.insertDetail(groupId, itemId, index, content, etag, relatedStr, imageDetailStr, thumbImageStr, sourceId, maxAge);
                }
                return info;
            }
        }
        return null;
    }

    /**
     * Builds a small JSON object with the URL and the hex of at most the first 16 UTF-8 bytes of
     * the body; a 40-byte body gives 16 bytes of hex. Empty bodies are skipped.
     */
    private static void logErrorResponse(Context context, String requestUrl, String responseText) {
        if (!StringUtils.isEmpty(responseText)) {
            try {
                JSONObject log = new JSONObject();
                if (!StringUtils.isEmpty(requestUrl)) {
                    log.put("url", requestUrl);
                }
                byte[] buf = responseText.getBytes("UTF-8");
                int len = Math.min(buf.length, 16);
                log.put("data", FileMd5Util.toHex(buf, 0, len));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests the article's info (counts, related items, ads, subscription, next videos,
     * keywords) and maps the data object into an ArticleDetailData. It returns null for a null
     * article, an empty response or a non-success result, and JSON errors propagate to the caller.
     * A deleted article is also recorded in the database when dbHelper is given.
     */
    public static ArticleDetailData fetchArticleInfo(ArticleDbHelper dbHelper, Article info, long extraId, String categoryName,
        int shareInfo, String applinkUrl, String dislikeTag) throws Throwable {
        if (info == null) {
            return null;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("group_id", info.mGroupId);
        params.put("item_id", info.mItemId);
        params.put("aggr_type", info.mAggrType);
        // context is always sent as 1. mode, flag, from, ad_id and from_category are sent only
        // when set.
        params.put("context", 1);
        if (!TextUtils.isEmpty(dislikeTag)) {
            params.put("mode", dislikeTag);
        }
        if (shareInfo > 0) {
            params.put("flag", shareInfo);
        }
        if (!StringUtils.isEmpty(applinkUrl)) {
            params.put("from", applinkUrl);
        }
        // A from value of "apn" also sends come_from=push. Applink texts that contain "My Posts"
        // or "click_home_page_list" set come_from to their own value.
        if ("apn".equals(applinkUrl)) {
            params.put("come_from", "push");
        }
        if (extraId > 0) {
            params.put("ad_id", extraId);
        }
        if (!StringUtils.isEmpty(categoryName)) {
            // All local categories are sent under one name, so news_local_abc is sent as
            // news_local.
            if (categoryName.startsWith("news_local_")) {
                categoryName = "news_local";
            }
            params.put("from_category", categoryName);
        }
        if (!TextUtils.isEmpty(applinkUrl)) {
            if (applinkUrl.contains("My Posts")) {
                params.put("come_from", "my_posts");
            } else if (applinkUrl.contains("click_home_page_list")) {
                params.put("come_from", "home_page_list");
            }
        }
        String responseJson = ArticleApiClient.getInstance().getArticleInfo(params);
        if (StringUtils.isEmpty(responseJson)) {
            return null;
        }
        JSONObject data = null;
        JSONObject result = new JSONObject(responseJson);
        if (!isApiSuccess(result)) {
            Logger.d("ArticleQueryThread", "get article info error: " + result);
            return null;
        } else {
            data = result.getJSONObject("data");
        }
        ArticleDetailData response = new ArticleDetailData(info.mGroupId, info.mItemId);
        response.webviewTrackKey = data.optString("webview_track_key");
        response.context = data.optString("context");
        response.script = data.optString("script");
        response.banComment = data.optInt("ban_comment") > 0;
        response.toolbarType = data.optInt("toolbar_type");
        response.deleted = data.optInt("delete") > 0;
        response.isActivity = optBoolean(data, "is_activity", false);
        response.flags = data.optInt("flags");
        response.source = data.optString("source");
        // A related entry with a positive group_id becomes an article. Otherwise an entry with
        // cell_type 5 becomes an ad, and anything else is skipped.
        JSONArray related = data.optJSONArray("related");
        if (related != null) {
            int count = related.length();
            for (int i = 0; i < count; i++) {
                JSONObject subObj = related.getJSONObject(i);
                long groupId = subObj.optLong("group_id");
                RelatedItem relatedItem = null;
                if (groupId > 0) {
                    long itemId = subObj.optLong("item_id");
                    int aggrType = subObj.optInt("aggr_type");
                    ArticleRelated relatedArticle = new ArticleRelated(groupId, itemId, aggrType);
                    relatedArticle.updateFromJson(subObj);
                    relatedItem = new RelatedItem();
                    relatedItem.article = relatedArticle;
                } else if (subObj.optInt("cell_type", -1) == 5) {
                    BaseAd adInfo = new BaseAd();
                    adInfo.parseFromJson(null, subObj, false);
                    relatedItem = new RelatedItem();
                    relatedItem.adInfo = adInfo;
                }
                if (relatedItem != null) {
                    response.relatedItems.add(relatedItem);
                }
            }
        }
        response.repinUserCount = data.optInt("repin_user_count", 0);
        response.userDigg = optBoolean(data, "user_digg", false);
        response.userBury = optBoolean(data, "user_bury", false);
        // Digg and bury are exclusive; digg wins.
        if (response.userDigg) response.userBury = false;
        response.userRepin = data.optInt("user_repin", 0) == 1;
        // These counts default to -1 when the key is absent, unlike repin_user_count, which
        // defaults to 0.
        response.diggCount = data.optInt("digg_count", -1);
        response.buryCount = data.optInt("bury_count", -1);
        response.repinCount = data.optInt("repin_count", -1);
        response.commentCount = data.optInt("comment_count", -1);
        response.userLike = optBoolean(data, "user_like", false);
        response.likeCount = data.optInt("like_count", -1);
        response.viewCount = data.optInt("view_count", -1);
        response.recommendCount = data.optInt("recommend_count", -1);
        response.readCount = data.optInt("read_count", -1);
        // info_flag bits are 1 for actions, 2 for comments and 4 for related. For example, 5 shows
        // actions and related but not comments.
        int flags = data.optInt("info_flag", 0);
        response.showActions = (flags & 0x01) == 0x01;
        response.showComments = (flags & 0x02) == 0x02;
        response.showRelated = (flags & 0x04) == 0x04;
        response.shareUrl = data.optString("share_url", null);
        response.infoDisplayUrl = data.optString("display_url", null);
        response.infoDisplayTitle = data.optString("display_title", null);
        response.actionDesc = data.optString("action_desc", null);
        response.relatedFoldSize = data.optInt("related_fold_size");

        // Four optional ad slots, each read by parseFromJson into its own type: BaseAd for top and
        // bottom, TimedAd after video, and VideoAd for the gallery ad.
        JSONObject subObj = data.optJSONObject("common_native_ad");
        if (subObj != null) {
            BaseAd adInfo = new BaseAd();
            adInfo.parseFromJson(null, subObj, false);
            response.topAd = adInfo;
        }
        subObj = data.optJSONObject("after_related_ad");
        if (subObj != null) {
            BaseAd adInfo = new BaseAd();
            adInfo.parseFromJson(null, subObj, false);
            response.bottomAd = adInfo;
        }
        subObj = data.optJSONObject("post_video_ad");
        if (subObj != null) {
            TimedAd adInfo = new TimedAd();
            adInfo.parseFromJson(null, subObj, false);
            response.postVideoAd = adInfo;
        }
        subObj = data.optJSONObject("post_gallery_ad");
        if (subObj != null) {
            VideoAd adInfo = new VideoAd();
            adInfo.parseFromJson(null, subObj, false);
            response.adInfo = adInfo;
        }

        // user_subscription is read through optBoolean, so it may arrive as a boolean or a number.
        // The subscription object, if present, fills a SubscribeSource.
        response.isSubscribed = optBoolean(data, "user_subscription", false);
        response.subscriptionBarDisplay = data.optInt("subscription_bar_display", 0);
        subObj = data.optJSONObject("subscription");
        if (subObj != null) {
            SubscribeSource subscribeSource = new SubscribeSource();
            subscribeSource.setDescription(subObj.optString("description"));
            subscribeSource.setIconUrl(subObj.optString("icon_url"));
            subscribeSource.setSourceId(subObj.optLong("source_id"));
            subscribeSource.setSourceName(subObj.optString("source_name"));
            response.subscribeInfo = subscribeSource;
        }


        // Entries without a positive group_id are skipped. nextVideos is set, possibly empty,
        // whenever the array is present, and is left untouched otherwise.
        JSONArray nextVideo = data.optJSONArray("next_video");
        if (nextVideo != null) {
            List<Article> articles = new ArrayList<>();
            for (int i = 0; i < nextVideo.length(); i++) {
                JSONObject videoJson = nextVideo.getJSONObject(i);
                long groupId = videoJson.optLong("group_id");
                long itemId = videoJson.optLong("item_id");
                int aggrType = videoJson.optInt("aggr_type");
                if (groupId > 0) {
                    Article article = new Article(groupId, itemId, aggrType);
                    article.updateFromJson(videoJson);
                    articles.add(article);
                }
            }
            response.nextVideos = new ArrayList<>();
            response.nextVideos.addAll(articles);
        }

        // max_lines defaults to 1. keywords stays unset unless the data array has at least one
        // entry.
        subObj = data.optJSONObject("keywords");
        if (subObj != null) {
            KeywordInfo keyInfo = new KeywordInfo();
            keyInfo.maxLines = subObj.optInt("max_lines", 1);
            JSONArray keywordData = subObj.optJSONArray("data");
            if (keywordData != null && keywordData.length() > 0) {
                keyInfo.keywords = new ArrayList<>();
                for (int i = 0; i < keywordData.length(); i++) {
                    JSONObject keywordJson = keywordData.getJSONObject(i);
                    KeywordInfo.ArticleKeyword keyword = new KeywordInfo.ArticleKeyword();
                    keyword.content = keywordJson.optString("content");
                    keyword.openUrl = keywordJson.optString("open_url");
                    keyInfo.keywords.add(keyword);
                }
            }
            response.keywords = keyInfo;
        }

        if (response.deleted && dbHelper != null) {
            dbHelper.recordItemOp(info);
        }

        return response;
    }

    /**
     * Reads a flag that the server sends either as a boolean or as a number (non-zero is true).
     */
    private static boolean optBoolean(JSONObject obj, String key, boolean fallback) {
        Object value = obj != null ? obj.opt(key) : null;
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // Numbers are truncated first, so 0.5 reads as false and 2 as true. Strings such as "true"
        // get the fallback.
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return fallback;
    }

    /**
     * Decides whether a raw item may become a cell of the given type. A null item or an unlisted
     * type is rejected.
     */
    public static boolean isCellValid(int cellType, JSONObject item) {
        if (item == null) {
            return false;
        }
        switch (cellType) {
            case CellRef.TYPE_ARTICLE:
                if (item.optLong("group_id") <= 0) {
                    return false;
                }
                // Videos must carry the image their style needs: style 0 needs none, 1 needs a
                // parsable middle_image, and 2 (the default) and 3 need a parsable large_image.
                // Any other style is rejected, and non-video articles only need a positive
                // group_id.
                int kind = item.optInt("detail_type");
                if (kind == Article.DETAIL_LOCAL_VIDEO || kind == Article.DETAIL_H5_VIDEO) {
                    int videoStyle = item.optInt("video_style", 2);
                    switch (videoStyle) {
                        case 0:
                            return true;
                        case 1:
                            return item.has("middle_image") && ImageInfo.fromJson(item.optJSONObject("middle_image"), true) != null;
                        case 2:
                        case 3:
                            return item.has("large_image") && ImageInfo.fromJson(item.optJSONObject("large_image"), true) != null;
                        default:
                            return false;
                    }
                }
                return true;
            case CellRef.TYPE_NEWS_CELL:
            case CellRef.TYPE_AD_CELL:
                return true;
            case CellRef.TYPE_FANTASY:
                return FantasyCardModel.isValid(item);
            case CellRef.TYPE_FEED_LIST:
                // A feed list needs at least two items, and the first two must each have a
                // parsable large_image.
                JSONArray items = item.optJSONArray("items");
                if (items == null || items.length() < 2) {
                    return false;
                }
                for (int i = 0; i < 2; i++) {
                    JSONObject obj = items.optJSONObject(i);
                    JSONObject img = obj != null ? obj.optJSONObject("large_image") : null;
                    if (img == null || ImageInfo.fromJson(img, true) == null) {
                        return false;
                    }
                }
                return true;
            case CellRef.TYPE_FORUM:
                JSONObject forumObj = item.optJSONObject("forum");
                if (forumObj != null) {
                    try {
                        // Forum items pass when Gson can read the forum object and it has a
                        // positive id or a non-empty schema.
                        ForumInfo info = GsonProvider.getGson().fromJson(forumObj.toString(), ForumInfo.class);
                        return (info.forumId > 0 || !TextUtils.isEmpty(info.schema));
                    } catch (JsonSyntaxException e) {
                        return false;
                    }
                }
                return false;
            case CellRef.TYPE_BUZZQA:
                return item.optLong("group_id") > 0;
            default:
                return false;
        }
    }

    /**
     * Asks the server for the refresh tip of a category and writes the result into params. A null
     * params returns untouched, and an empty category sets success to false without a request.
     */
    public static void fetchCategoryTip(Context context, CategoryTipRequest params) throws Throwable {
        if (params == null) {
            return;
        }
        if (StringUtils.isEmpty(params.category)) {
            params.success = false;
            return;
        }

        RequestParams requestParams = new RequestParams(ExtendedApiPaths.STREAM_REFRESH_TIP);
        boolean isCategoryZero = "0".equals(params.category);
        // category and category_parameter are sent only for named categories other than "0", with
        // the parameter looked up through getItem(category, 0) and then getItem(category, 1).
        if (!StringUtils.isEmpty(params.category) && !isCategoryZero) {
            requestParams.put("category", params.category);

            String category_parameter = "";
            CategoryItem cateItem = CategoryManager.getInstance(context).getItem(params.category, 0);
            if  (cateItem == null) {
                cateItem = CategoryManager.getInstance(context).getItem(params.category, 1);
            }

            if (cateItem != null) {
                category_parameter = cateItem.category_parameter;
            }

            requestParams.put("category_parameter", category_parameter);
        }

        if (!TextUtils.isEmpty(params.tab)) {
            requestParams.put("tab", params.tab);
        }
        if (params.minBehotTime > 0) {
            requestParams.put("min_behot_time", params.minBehotTime / 1000.0);    //convert to seconds
        }
        String url = requestParams.build();
        String responseString = RetrofitApiClient.getInstance().resolveStaticDns(url);
        // success is cleared before parsing and set only for a successful API result, so a JSON
        // error, which propagates, leaves it false.
        params.success = false;
        if (!StringUtils.isEmpty(responseString)) {
            JSONObject result = new JSONObject(responseString);
            if (!isApiSuccess(result)) {
                Logger.e("ArticleQueryThread", "query category tip error: " + responseString);
                return;
            }
            params.success = true;
            JSONObject data = result.optJSONObject("data");
            if (data != null) {
                // An explicit JSON null tip is kept as null rather than passed through optString.
                if (data.isNull("tip")) {
                    params.tip = null;
                } else {
                    params.tip = data.optString("tip");
                }
                // duration and tab_tip default to 0 and an empty string when absent.
                params.duration = data.optLong("duration");
                params.tabTip = data.optString("tab_tip");
            }
        }
    }
}
