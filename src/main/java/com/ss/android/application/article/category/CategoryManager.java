/*
 * Keeps the feed's category lists for each bottom tab in memory, caches them in the "category"
 * SharedPreferences file and refreshes them from the server. Construction applies the cache at
 * once, then reads it again on a background task whose result comes back as message 100 on the
 * handler; only then does loaded turn true and a deferred refresh run. Network answers and
 * applyConfig both pass through storeResponse, which persists the config and posts message 10,
 * while a failed fetch posts 11. applyRequestResult swaps a request's maps into the live maps only
 * if its id still equals requestSeq, so a newer request makes older answers drop. Listeners hear
 * of changes through notifyCategoriesChanged.
 */
package com.ss.android.application.article.category;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ss.android.ad.R;
import com.ss.android.application.app.core.ExtendedApiPaths;
import com.ss.android.application.app.api.ApiResponse;
import com.ss.android.application.article.category.dragsortgridview.ChannelType;
import com.ss.android.framework.handler.WeakHandler;
import com.ss.android.framework.json.GsonProvider;
import com.ss.android.framework.locale.LocaleSettingController;
import com.ss.android.framework.retrofit.RetrofitApiClient;
import com.ss.android.framework.statistic.AppLog;
import com.ss.android.network.threadpool.BackgroundTask;
import com.ss.android.network.threadpool.ThreadPools;
import com.ss.android.network.utils.NetworkServiceHelper;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.utils.compat.SharedPrefsCompat;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.collection.ListenerList;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single instance per process via getInstance; as WeakHandler.IHandler it receives the messages
 * that background work posts to the handler built on the main looper.
 */
public class CategoryManager implements WeakHandler.IHandler {
    /**
     * Name of the tab shown first: set by app type in initCategories, then by the cached default
     * tab, then by the server's defaultTab, or else the first entry of bottomTabs.
     */
    public String currentTab;
    /**
     * Ordered tab names; setBottomTabs replaces the list as a whole instead of editing it, so a
     * list handed out earlier keeps its old contents.
     */
    public ArrayList<String> bottomTabs;
    /**
     * Fallback items, one per tab, built in initCategories with fixed ids; applyLocalData and
     * applyRequestResult look these ids up in incoming maps and put the fallback back when it is
     * missing.
     */
    public CategoryItem allItem;
    public CategoryItem videoAllItem;
    public CategoryItem followItem;
    public CategoryItem gifItem;
    public CategoryItem localItem;
    public CategoryItem funnyItem;
    public CategoryItem storiesItem;
    /**
     * volatile so the double-checked lock in getInstance never hands out a partly built instance.
     */
    private static volatile CategoryManager instance = null;
    private static final String PREF_NAME = "category";
    private final Context context;

    /**
     * Built on the main looper; messages 10, 11 and 100 posted from background threads are handled
     * by handleMsg there.
     */
    private WeakHandler handler = new WeakHandler(Looper.getMainLooper(), (WeakHandler.IHandler) this);
    private ListenerList<CategoryListener> listeners = new ListenerList<>();
    private Gson gson;
    /**
     * Held for the whole of each background fetch, so two category requests never run at once.
     */
    private final Object lock = new Object();
    /**
     * Turns true only once the background cache read (message 100) has been applied;
     * refreshIfNeeded defers any fetch until then.
     */
    private boolean loaded;
    /**
     * Set by refreshIfNeeded while loading is unfinished; handleMsg runs the deferred refresh when
     * message 100 arrives.
     */
    private boolean refreshPending;

    /**
     * Preference keys in the "category" file; saveChannels reaches some through prefKeyFor,
     * storeResponse and putItem write others directly, and readLocalData and restoreFromPrefs read
     * them back.
     */
    private final static String KEY_CATEGORY_LIST = "category_list_v2";
    private final static String KEY_BOTTOM_TABS = "bottom_tabs";
    private final static String KEY_DEFAULT_BOTTOM_TAB = "default_bottom_tab";
    private final static String KEY_CATEGORY_VIDEO = "category_video";
    private final static String KEY_CATEGORY_GIF = "category_gif";
    private final static String KEY_CATEGORY_LOCAL = "category_local";
    private final static String KEY_CATEGORY_FUNNY = "category_funny";
    private final static String KEY_CATEGORY_STORIES = "category_stories";
    private final static String KEY_CATEGORY_VIDEO_ADDED = "category_video_added";
    private final static String KEY_CATEGORY_FOLLOW = "category_follow";
    private final static String KEY_SUBSCRIBE_LIST = "subscribe_list";
    private final static String KEY_REFRESH_TIME = "refresh_time_v2";
    private final static String KEY_TIP_NEW_LIST = "tip_new_list";
    private final static String KEY_SUB_NEW_LIST = "sub_new_list";
    /**
     * A tip's show time is stored under base + id + suffix, e.g. "tipnew-showtime-" + "12" +
     * "-key" for id "12".
     */
    private final static String KEY_TIP_SHOW_TIME_BASE = "tipnew-showtime-";
    private final static String KEY_TIP_SHOW_TIME_SUFFIX = "-key";
    private final static String KEY_TAB_BAR_STYLE_MAP = "tab_bar_style_map";
    /**
     * Bar style per tab name; initCategories puts 2 for general and 1 for every other tab,
     * storeResponse overwrites with the server's barStyle and persists the whole map.
     */
    public final Map<String, Integer> tabBarStyles = new ConcurrentHashMap<>();

    public final static String KEY_CATEGORY_FOR_PRELOAD = "category_for_preload";
    /**
     * First category id of the current tab's list in the last stored config; "0" matches allItem's
     * id until a config or cached value replaces it.
     */
    public String preloadCategory = "0";
    public final static String KEY_CATEGORY_CONFIG_MARK_FOR_PRELOAD = "category_config_mark_for_preload";
    public String preloadConfigMark = "general";

    /**
     * Every general category known, keyed by id in server order; generalChannels holds the user's
     * selection in display order, rebuilt by setChannelOrder from ids found here.
     */
    public final Map<String, CategoryItem> generalItems = new LinkedHashMap<>();// general
    public final Map<String, CategoryItem> generalChannels = new LinkedHashMap<>();// general
    /**
     * Same split for video: videoItems holds all known entries, videoChannels the ordered
     * selection.
     */
    public final Map<String, CategoryItem> videoItems = new LinkedHashMap<>();// video
    public final Map<String, CategoryItem> videoChannels = new LinkedHashMap<>();// video
    public final Map<String, CategoryItem> gifItems = new LinkedHashMap<>();
    public final Map<String, CategoryItem> localItems = new LinkedHashMap<>();
    public final Map<String, CategoryItem> funnyItems = new LinkedHashMap<>();
    public final Map<String, CategoryItem> storiesItems = new LinkedHashMap<>();
    /**
     * Categories whose new-tip may still show; saved under saveType 3 and filtered to ids present
     * in generalItems whenever updateChannelMap rebuilds it.
     */
    private final Map<String, CategoryItem> tipNewItems = new LinkedHashMap<>(); // 3
    /**
     * Categories the user added through addChannel; saved under saveType 5.
     */
    public final Map<String, CategoryItem> subNewItems = new LinkedHashMap<>(); // 5
    /**
     * Timestamp of the last request applied by applyRequestResult; 0 means none yet, which
     * isArticleCategoryMode and the hourly check in refreshIfNeeded rely on.
     */
    private long lastRefreshTime = 0;
    /**
     * Set when a fetch starts with network available, so refreshIfNeeded does not start another
     * within 30 seconds.
     */
    private long lastNetworkRefreshTime = 0;
    /**
     * Bumped by every fetch and applyConfig; a result whose requestId differs from the current
     * value is ignored.
     */
    private int requestSeq = 0;
    /**
     * -1 means unset, so addChannel appends at the end until setPinnedPosition is called.
     */
    private int pinnedPosition = -1;

    private CategoryManager(Context appContext) {
        // Keeps the application context, so the singleton holds no reference to whatever context
        // the first caller passed.
        context = appContext.getApplicationContext();
        gson = GsonProvider.getGson();
        initCategories(context);
    }

    public static CategoryManager getInstance(Context appContext) {
        // Double-checked locking: the unsynchronised read skips the lock once the instance exists,
        // the second read inside stops two racing threads from both building one.
        if (instance == null) {
            synchronized (CategoryManager.class) {
                if (instance == null) {
                    instance = new CategoryManager(appContext);
                }
            }
        }
        return instance;
    }

    private void initCategories(Context appContext) {
        // Applied before the string resources below are read for the default item names.
        LocaleSettingController.applyLocale(appContext);

        // A fresh list on first run; when clearAll reruns this method the old non-empty list is
        // replaced, so the tabs below are not appended a second time.
        if (bottomTabs == null || bottomTabs.size() > 0) {
            bottomTabs = new ArrayList<>();
        }

        // Default tabs depend on the app type: video apps get video and subscribe, gif apps video
        // and gif, others general, video and subscribe.
        if (AppLog.isPrimaryVideoApp() || AppLog.isSecondaryVideoApp()) {
            currentTab = "video";
            bottomTabs.add("video");
            bottomTabs.add("subscribe");
        } else if (AppLog.isPrimaryGifApp() || AppLog.isSecondaryGifApp() || AppLog.isTertiaryGifApp()
            || AppLog.isQuaternaryGifApp()) {
            currentTab = "video";
            bottomTabs.add("video");
            bottomTabs.add("gif");
        } else {
            currentTab = "general";
            bottomTabs.add("general");
            bottomTabs.add("video");
            bottomTabs.add("subscribe");
        }

        // Defaults only; restoreFromPrefs and storeResponse overwrite these per tab.
        tabBarStyles.put("general", 2);
        tabBarStyles.put("video", 1);
        tabBarStyles.put("subscribe", 1);
        tabBarStyles.put("gif", 1);
        tabBarStyles.put("local", 1);
        tabBarStyles.put("funny", 1);
        tabBarStyles.put("stories", 1);

        Logger.d("CategoryManager", "tabBarStyleMap init");

        // Fallback items with fixed ids; the same ids are the keys applyLocalData and
        // applyRequestResult look up to replace them with cached or fetched copies.
        allItem = new CategoryItem("0", appContext.getString(R.string.category_all));
        videoAllItem = new CategoryItem("13", appContext.getString(R.string.category_all), "", "video");
        followItem = new CategoryItem("72", appContext.getString(R.string.subscribe_follow), "", "default");
        gifItem = new CategoryItem("52", appContext.getString(R.string.bottom_tab_gif_title), "", "video");
        localItem = new CategoryItem("222", appContext.getString(R.string.bottom_tab_local_title), "", "default");
        funnyItem = new CategoryItem("71", appContext.getString(R.string.bottom_tab_funny_title), "", "default");
        storiesItem = new CategoryItem("350", appContext.getString(R.string.bottom_tab_stories_title), "", "waterfall");

        // Runs last so the fallback items above exist before cached lists are merged with them.
        loadCachedData();
    }

    @Override public void handleMsg(Message msg) {
        switch (msg.what) {
            case 11:
            case 10:
                if (msg.obj instanceof CategoryRequest) {
                    // 10 means the request succeeded, 11 that it failed; both reach
                    // applyRequestResult, which drops failures, so the current lists stay as they
                    // were.
                    applyRequestResult(msg.what == 10, (CategoryRequest) msg.obj);
                }
                break;
            case 100: {
                // Message 100 carries the background read of the cache; a non-LocalData payload
                // becomes null, which applyLocalData ignores.
                LocalData localData = msg.obj instanceof LocalData ? (LocalData) msg.obj : null;
                applyLocalData(localData);
                loaded = true;
                // A refresh asked for before loading finished runs now, after the cached lists are
                // in place, so the request body can be built from them.
                if (refreshPending) {
                    refreshPending = false;
                    refresh();
                }
                Logger.d("Cate", "category manager handleLocalData notify refresh");
                notifyCategoriesChanged();
                break;
            }
        }
    }

    /**
     * Applies a config obtained elsewhere as if it were a fetch result: it takes a new request id,
     * so any fetch still running is dropped when it returns.
     */
    public void applyConfig(final CategoryConfig loadFromNet) {
        requestSeq = requestSeq + 1;

        CategoryRequest request = new CategoryRequest(requestSeq);
        request.timestamp = System.currentTimeMillis();

        storeResponse(request, loadFromNet);
    }

    public void addListener(CategoryListener listener) {
        listeners.add(listener);
    }

    public void removeListener(CategoryListener listener) {
        if (listener == null) {
            return;
        }
        listeners.remove(listener);
    }

    /**
     * Listeners are called on the caller's thread; null entries are skipped.
     */
    public void notifyCategoriesChanged() {
        for (CategoryListener listener : listeners) {
            if (listener != null) {
                listener.onCategoriesRefreshed();
            }
        }
    }

    /**
     * Calls onLoadFinished on each listener.
     */
    public void notifyTabsChanged() {
        for (CategoryListener listener : listeners) {
            if (listener != null) {
                listener.onLoadFinished();
            }
        }
    }

    /**
     * Passes a single changed item to every listener.
     */
    public void notifyItemChanged(CategoryItem item) {
        for (CategoryListener listener : listeners) {
            if (listener != null) {
                listener.onCategoryItemChanged(item);
            }
        }
    }

    // channelType: 0 general, 1 video, 2 subscribe, 4 gif, 5 local, 6 funny, 7 stories
    public CategoryItem getItem(String category, int channelType) {
        // Exact lookup by id. Type 2 only matches followItem; types 4 to 7 fall back to their
        // single default item when the map lacks the id; type 3 and unknown types, or an empty id,
        // give null.
        CategoryItem item = null;
        if (!TextUtils.isEmpty(category)) {
            switch (channelType) {
                case 0:
                    if (generalItems != null) {
                        item = generalItems.get(category);
                    }
                    break;
                case 1:
                    if (videoItems != null) {
                        item = videoItems.get(category);
                    }
                    break;
                case 2:
                    if (followItem != null && followItem.category.equals(category)) {
                        item = followItem;
                    }
                    break;
                case 4:
                    if (gifItems != null) {
                        item = gifItems.get(category);
                    }
                    if (item == null && gifItem != null) {
                        if (gifItem.category.equals(category)) {
                            item = gifItem;
                        }
                    }
                    break;
                case 5:
                    if (localItems != null) {
                        item = localItems.get(category);
                    }
                    if (item == null && this.localItem != null) {
                        if (this.localItem.category.equals(category)) {
                            item = this.localItem;
                        }
                    }
                    break;
                case 6:
                    if (funnyItems != null) {
                        item = funnyItems.get(category);
                    }
                    if (item == null && funnyItem != null) {
                        if (funnyItem.category.equals(category)) {
                            item = funnyItem;
                        }
                    }
                    break;
                case 7:
                    if (storiesItems != null) {
                        item = storiesItems.get(category);
                    }
                    if (item == null && storiesItem != null) {
                        if (storiesItem.category.equals(category)) {
                            item = storiesItem;
                        }
                    }
                    break;
            }
        }
        return item;
    }

    public List<CategoryItem> getItemsContaining(String category, int channelType) {
        // An empty query gives null, whereas no match gives an empty list.
        if (TextUtils.isEmpty(category)) {
            return null;
        }

        List<CategoryItem> items = new ArrayList<>();

        switch (channelType) {
            case 0:
                // General search covers only the selected channels (generalChannels), while video
                // searches all videoItems. Matching is a case-sensitive substring test on the
                // name, e.g. query "Spo" matches "Sports".
                for (String key : generalChannels.keySet()) {
                    CategoryItem item = generalChannels.get(key);
                    if (item != null && item.getName().contains(category)) {
                        items.add(item);
                    }
                }
                break;
            case 1:
                for (String key : videoItems.keySet()) {
                    CategoryItem item = videoItems.get(key);
                    if (item != null && item.getName().contains(category)) {
                        items.add(item);
                    }
                }
                break;
            case 2:
                if (followItem != null && followItem.getName().contains(category)) {
                    items.add(followItem);
                }
                break;
            case 4:
                for (String key : gifItems.keySet()) {
                    CategoryItem item = gifItems.get(key);
                    if (item != null && item.getName().contains(category)) {
                        items.add(item);
                    }
                }
                // The default item is tried only when no map entry matched, so it is never listed
                // twice.
                if (items.size() <= 0 && gifItem != null) {
                    if (gifItem.getName().contains(category)) {
                        items.add(gifItem);
                    }
                }
                break;
            case 5:
                for (String key : localItems.keySet()) {
                    CategoryItem item = localItems.get(key);
                    if (item != null && item.getName().contains(category)) {
                        items.add(item);
                    }
                }
                if (items.size() <= 0 && localItem != null) {
                    if (localItem.getName().contains(category)) {
                        items.add(localItem);
                    }
                }
                break;
            case 6:
                for (String key : funnyItems.keySet()) {
                    CategoryItem item = funnyItems.get(key);
                    if (item != null && item.getName().contains(category)) {
                        items.add(item);
                    }
                }
                if (items.size() <= 0 && funnyItem != null) {
                    if (funnyItem.getName().contains(category)) {
                        items.add(funnyItem);
                    }
                }
                break;
            case 7:
                for (String key : storiesItems.keySet()) {
                    CategoryItem item = storiesItems.get(key);
                    if (item != null && item.getName().contains(category)) {
                        items.add(item);
                    }
                }
                if (items.size() <= 0 && storiesItem != null) {
                    if (storiesItem.getName().contains(category)) {
                        items.add(storiesItem);
                    }
                }
                break;
        }

        return items;
    }

    // saveType: 1 general order, 3 tip-new, 5 sub-new, 7 video order
    private void saveChannels(final int saveType) {
        // Persists the ids of one map in its current order. saveType 1 saves generalChannels under
        // subscribe_list, 3 tipNewItems, 5 subNewItems, and 7 videoChannels under
        // category_video_added; any other type saves nothing.
        Set<String> orderList = null;
        switch (saveType) {
            case 1:
                orderList = generalChannels.keySet();
                break;
            case 3:
                orderList = tipNewItems.keySet();
                break;
            case 5:
                orderList = subNewItems.keySet();
                break;
            case 7:
                orderList = videoChannels.keySet();
                break;
            default:
                break;
        }

        if (orderList == null) {
            return;
        }

        // 保存顺序变更后的类表
        final ArrayList<String> channalChanged = new ArrayList<>(orderList);
        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                // Resolves the key inside the task; it stays empty only for types prefKeyFor does
                // not map.
                String prefKey = prefKeyFor(saveType);
                if (!TextUtils.isEmpty(prefKey)) {
                    String json = gson.toJson(channalChanged);
                    if (!TextUtils.isEmpty(json)) {
                        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME,
                            Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString(prefKey, json);
                        SharedPrefsCompat.apply(editor);
                    }
                }
            }
        });
    }

    /**
     * Gates network refreshes: at most one per hour after a successful apply, and none within 30
     * seconds of the last started fetch.
     */
    public void refreshIfNeeded() {
        long current = System.currentTimeMillis();
        if (Logger.isDebug()) {
            Logger.d("CategoryManager", "interval=" + 3600000L / 1000L);
        }
        // 3600000 ms is one hour; with lastRefreshTime at 0 the difference is the whole clock
        // value, so the first call always passes.
        if (current - lastRefreshTime < 3600000L) {
            if (Logger.isDebug()) {
                Logger.d("CategoryManager", "do not refresh category now. count down "
                    + (3600000L - current + lastRefreshTime) / 1000L + "s.");
            }
            return;
        }
        if (Logger.isDebug()) {
            Logger.d("CategoryManager", "more " + (current - lastRefreshTime - 3600000L) / 1000L + "s.");
        }
        // 30000 ms, so repeated calls right after a fetch started do not stack requests.
        if (current - lastNetworkRefreshTime < 30000) {
            return;
        }
        // Before loading finishes the refresh is only marked pending, even offline; once loaded it
        // runs only with network. Loaded and offline does nothing.
        if (NetworkUtils.isNetworkAvailable(context) || !loaded) {
            if (loaded) {
                refresh();
            } else {
                refreshPending = true;
            }
        }
    }

    /**
     * Plain fetch: no body is built and channelType -1 picks no map.
     */
    public void refresh() {
        fetchCategories(false, -1);
    }

    /**
     * The first category of the current tab as of the last category update (the one kept for
     * preloading), which a feed takes up once its categories changed.
     */
    public String getPendingCategory() {
        return preloadCategory;
    }

    /**
     * True until a category config has been applied. Feed requests made meanwhile are marked as
     * article_category requests, since the stream can carry the config ("_article_category").
     */
    public boolean isArticleCategoryMode() {
        return lastRefreshTime <= 0;
    }

    /**
     * Starts a category request on a background task. With addFeedChannels the request is seeded
     * with the user's current selection for channelType, which buildRequestBody then sends;
     * without it the server's default config is fetched.
     */
    private void fetchCategories(final boolean addFeedChannels, final int channelType) {
        // Taken on the caller's thread before the task starts, so the newest call owns the id
        // applyRequestResult accepts.
        requestSeq = requestSeq + 1;

        final CategoryRequest request = new CategoryRequest(requestSeq);

        // Types 0 and 1 send their ordered selection maps; 5 to 7 send only items flagged
        // default_add. Type 4 sends nothing, giving an empty gif array in the body.
        if (addFeedChannels) {
            if (channelType == 0) {
                request.generalItems.putAll(generalChannels);
            } else if (channelType == 1) {
                request.videoItems.putAll(videoChannels);
            } else if (channelType == 5) {

                // Marks the live items as the user's own channel type in place, as well as copying
                // them into the request.
                for (CategoryItem item : localItems.values()) { // Sync order by default_add
                    if (item.default_add) {
                        item.setChannelType(ChannelType.TYPE_CHANEL_MY);
                        request.localItems.put(item.category, item);
                    }
                }
            } else if (channelType == 6) {

                for (CategoryItem item : funnyItems.values()) { // Sync order by default_add
                    if (item.default_add) {
                        item.setChannelType(ChannelType.TYPE_CHANEL_MY);
                        request.funnyItems.put(item.category, item);
                    }
                }
            } else if (channelType == 7) {

                for (CategoryItem item : storiesItems.values()) {
                    if (item.default_add) {
                        item.setChannelType(ChannelType.TYPE_CHANEL_MY);
                        request.storiesItems.put(item.category, item);
                    }
                }
            }
        }

        // Recorded only when the network is up, so an offline attempt does not block the next try
        // for 30 seconds.
        if (NetworkUtils.isNetworkAvailable(context)) {
            lastNetworkRefreshTime = System.currentTimeMillis();
        }

        Runnable runnable = new Runnable() {
            @Override public void run() {
                // The shared lock makes a second fetch wait until the first has stored its answer.
                synchronized (lock) {
                    requestCategories(request, addFeedChannels, channelType);
                }
            }
        };
        BackgroundTask asyncTask = new BackgroundTask(runnable, "CategoryList-Thread", false);
        asyncTask.start();
    }

    /**
     * Runs on the background task. On a usable answer storeResponse posts message 10; an empty
     * answer or a thrown error ends with message 11 carrying an error code. A non-empty answer
     * that is not "success" or lacks data returns without posting anything.
     */
    private void requestCategories(CategoryRequest request, boolean addFeedChannels, int channelType) {
        // 18 stays the code when the body could not be built or the answer came back empty; a
        // thrown error replaces it with the code NetworkServiceHelper derives.
        int errorCode = 18;// default error
        try {
            String sso_response = null;
            // No feed channels: a fetch via resolveStaticDns on the category path. Otherwise the
            // selection is posted as a JSON body; a null body leaves the response null and leads
            // to the failure message.
            if (!addFeedChannels) {
                sso_response = RetrofitApiClient.getInstance().resolveStaticDns(ExtendedApiPaths.ARTICLE_CATEGORY);
            } else {
                JSONObject params = buildRequestBody(request, channelType);
                if (params != null) {
                    sso_response = RetrofitApiClient.getInstance().post(ExtendedApiPaths.ARTICLE_CATEGORY, params.toString());
                }
            }
            if (!StringUtils.isEmpty(sso_response)) {
                ApiResponse<CategoryConfig> responseModel = GsonProvider.getGson().fromJson(sso_response,
                    new TypeToken<ApiResponse<CategoryConfig>>() {
                    }.getType());
                if (responseModel != null && "success".equals(responseModel.message)
                    && responseModel.getData() != null) {
                    CategoryConfig loadFromNet = responseModel.getData();
                    if (loadFromNet != null) {
                        storeResponse(request, loadFromNet);
                    }
                }
                // Returns after any non-empty answer, so a rejected answer is dropped silently
                // instead of reaching the failure path below.
                return;
            }
        } catch (Throwable t) {
            errorCode = NetworkServiceHelper.toApiErrorCode(context, t);
        }
        // If Come here, must be error
        request.errorCode = errorCode;
        // Posts to the main-looper handler; handleMsg hands it to applyRequestResult, which
        // ignores failures.
        Message msg = handler.obtainMessage(11);// request:fail
        msg.obj = request;
        handler.sendMessage(msg);
    }

    /**
     * Wraps the request's channel list for one type under that type's name, e.g. {"local": [...]}.
     * Types 2 and -1 give null, which requestCategories treats as no response.
     */
    private JSONObject buildRequestBody(CategoryRequest request, int channelType) throws JSONException {

        if (request == null) {
            return null;
        }

        Map<String, CategoryItem> items = null;
        String typeKey = null;
        if (channelType == 0) {
            items = request.generalItems;
            typeKey = "general";
        } else if (channelType == 1) {
            items = request.videoItems;
            typeKey = "video";
        } else if (channelType == 4) {
            items = request.gifItems;
            typeKey = "gif";
        } else if (channelType == 5) {
            items = request.localItems;
            typeKey = "local";
        } else if (channelType == 6) {
            items = request.funnyItems;
            typeKey = "funny";
        } else if (channelType == 7) {
            items = request.storiesItems;
            typeKey = "stories";
        }

        if (items == null || TextUtils.isEmpty(typeKey)) {
            return null;
        }

        JSONObject pOuterJsonString = new JSONObject();
        // Entries are read from the manager's live maps, not the request's, so category_parameter
        // reflects the current items.
        JSONArray retChannels = buildChannelJson(items.keySet(), channelType);
        // An empty selection still sends the key with an empty array instead of omitting it.
        if (retChannels == null || retChannels.length() <= 0) {
            retChannels = new JSONArray();
        }
        pOuterJsonString.put(typeKey, retChannels);

        return pOuterJsonString;
    }

    /**
     * Turns a server config into request maps and persists it, then posts message 10. It runs on
     * the fetch task for network answers and on the caller's thread for applyConfig; the live maps
     * change only later in applyRequestResult.
     */
    private void storeResponse(CategoryRequest request, CategoryConfig loadFromNet) {
        List<CategoryItem> currentTabItems = null;
        request.timestamp = System.currentTimeMillis();

        if (loadFromNet.tabs != null && !loadFromNet.tabs.isEmpty()) {

            // Removes unknown tab names from the server list in place, so the filtered list is
            // what gets saved below.
            Iterator<String> it = loadFromNet.tabs.iterator();
            while (it.hasNext()) {
                String tab = it.next();
                if (!isValidTab(tab)) {
                    it.remove();
                }
            }

            // An all-invalid list leaves bottomTabs unchanged; equal lists are skipped so a
            // handed-out list reference is not needlessly replaced.
            if (!loadFromNet.tabs.isEmpty() && !loadFromNet.tabs.equals(bottomTabs)) {
                setBottomTabs(loadFromNet.tabs);
            }
        }

        // A default tab not among bottomTabs is ignored, e.g. defaultTab "gif" with tabs [general,
        // video] selects "general".
        if (loadFromNet.defaultTab != null && bottomTabs.contains(loadFromNet.defaultTab)) {
            currentTab = loadFromNet.defaultTab;
        } else {
            currentTab = bottomTabs.get(0);
        }

        // Each section present sets its tab's bar style and fills the request map; fillChannelMap
        // leaves the map untouched when the list is null or empty.
        if (loadFromNet.general != null) {
            tabBarStyles.put("general", loadFromNet.general.barStyle);
            Logger.d("CategoryManager", "tabBarStyleMap refreshOnResponse: general " + loadFromNet.general.barStyle);
            fillChannelMap(request.generalItems, loadFromNet.general.categoryList);
        }

        if (loadFromNet.video != null) {
            tabBarStyles.put("video", loadFromNet.video.barStyle);
            fillChannelMap(request.videoItems, loadFromNet.video.categoryList);
        }

        if (loadFromNet.subscribe != null) {
            tabBarStyles.put("subscribe", loadFromNet.subscribe.barStyle);
            fillChannelMap(request.followItems, loadFromNet.subscribe.categoryList);
        }

        if (loadFromNet.gif != null) {
            tabBarStyles.put("gif", loadFromNet.gif.barStyle);
            fillChannelMap(request.gifItems, loadFromNet.gif.categoryList);
        }

        if (loadFromNet.local != null) {
            tabBarStyles.put("local", loadFromNet.local.barStyle);
            fillChannelMap(request.localItems, loadFromNet.local.categoryList);
        }

        if (loadFromNet.funny != null) {
            tabBarStyles.put("funny", loadFromNet.funny.barStyle);
            fillChannelMap(request.funnyItems, loadFromNet.funny.categoryList);
        }

        if (loadFromNet.stories != null) {
            tabBarStyles.put("stories", loadFromNet.stories.barStyle);
            fillChannelMap(request.storiesItems, loadFromNet.stories.categoryList);
        }

        // Only general and video tabs yield a preload category; for any other current tab the old
        // preload values stay.
        switch (currentTab) {
            case "general": {
                currentTabItems = loadFromNet.general != null ? loadFromNet.general.categoryList : null;
                break;
            }
            case "video": {
                currentTabItems = loadFromNet.video != null ? loadFromNet.video.categoryList : null;
                break;
            }
        }

        // The first listed item becomes the preload target, e.g. a general list starting with id
        // "0" stores "0" and that item's config_mark.
        if (currentTabItems != null && !currentTabItems.isEmpty()) {
            if (currentTabItems.get(0) != null) {
                preloadCategory = currentTabItems.get(0).category;
                preloadConfigMark = currentTabItems.get(0).config_mark;
            }
        }

        synchronized (this) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The filtered tab list is saved even when it ended up empty; restoreFromPrefs ignores
            // an empty list on the next start.
            if (loadFromNet.tabs != null) {
                editor.putString(KEY_BOTTOM_TABS, gson.toJson(loadFromNet.tabs));
            }
            if (!TextUtils.isEmpty(loadFromNet.defaultTab)) {
                editor.putString(KEY_DEFAULT_BOTTOM_TAB, loadFromNet.defaultTab);
            }
            if (loadFromNet.general != null && loadFromNet.general.categoryList != null) {
                editor.putString(KEY_CATEGORY_LIST, gson.toJson(loadFromNet.general.categoryList));
            }
            if (loadFromNet.video != null && loadFromNet.video.categoryList != null) {
                editor.putString(KEY_CATEGORY_VIDEO, gson.toJson(loadFromNet.video.categoryList));
            }
            if (loadFromNet.subscribe != null && loadFromNet.subscribe.categoryList != null) {
                editor.putString(KEY_CATEGORY_FOLLOW, gson.toJson(loadFromNet.subscribe.categoryList));
            }
            if (loadFromNet.gif != null && loadFromNet.gif.categoryList != null) {
                editor.putString(KEY_CATEGORY_GIF, gson.toJson(loadFromNet.gif.categoryList));
            }
            if (loadFromNet.local != null && loadFromNet.local.categoryList != null) {
                editor.putString(KEY_CATEGORY_LOCAL, gson.toJson(loadFromNet.local.categoryList));
            }
            if (loadFromNet.funny != null && loadFromNet.funny.categoryList != null) {
                editor.putString(KEY_CATEGORY_FUNNY, gson.toJson(loadFromNet.funny.categoryList));
            }
            if (loadFromNet.stories != null && loadFromNet.stories.categoryList != null) {
                editor.putString(KEY_CATEGORY_STORIES, gson.toJson(loadFromNet.stories.categoryList));
            }
            // The style map and refresh time are saved on every store; lastRefreshTime itself is
            // only set when applyRequestResult accepts the request.
            editor.putString(KEY_TAB_BAR_STYLE_MAP, gson.toJson(tabBarStyles));
            editor.putLong(KEY_REFRESH_TIME, request.timestamp);
            editor.putString(KEY_CATEGORY_FOR_PRELOAD, preloadCategory);
            editor.putString(KEY_CATEGORY_CONFIG_MARK_FOR_PRELOAD, preloadConfigMark);
            SharedPrefsCompat.apply(editor);
        }

        // Message 10 reaches applyRequestResult, which still drops it if a newer request has
        // started since.
        request.errorCode = 0;
        Message msg = handler.obtainMessage(10);// request:success
        msg.obj = request;
        handler.sendMessage(msg);
    }

    /**
     * The seven tab names this class handles; storeResponse removes every other name the server
     * sends.
     */
    private boolean isValidTab(String tab) {
        if (!TextUtils.isEmpty(tab) && "general".equals(tab)
            || "video".equals(tab)
            || "subscribe".equals(tab)
            || "gif".equals(tab)
            || "local".equals(tab)
            || "funny".equals(tab)
            || "stories".equals(tab)
            ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Merges one stored request into the live maps on the handler thread, then saves the tip list
     * and notifies listeners.
     */
    private void applyRequestResult(boolean success, CategoryRequest request) {
        // Stale example: fetch 3 is running when applyConfig takes id 4, so fetch 3's result
        // arrives with requestId 3 != 4 and is ignored.
        if (request == null || request.requestId != requestSeq || !success) {
            return;
        }

        // Set before the emptiness check, so an answer without general or video lists still counts
        // as a refresh for the hourly gate.
        lastRefreshTime = request.timestamp;

        // When neither general nor video came back, nothing else is applied either, including gif,
        // local, funny, stories and follow.
        if ((request.generalItems == null || request.generalItems.isEmpty())
            && (request.videoItems == null || request.videoItems.isEmpty())) {
            return;
        }

        // General categories

        List<String> addedList = new ArrayList<>();

        // Items flagged default_add form the new selection in server order; items with a new tip
        // join tipNewItems, which this method only adds to.
        if (request.generalItems != null && !request.generalItems.isEmpty()) {
            for (CategoryItem item : request.generalItems.values()) {
                if (item.default_add) {
                    addedList.add(item.category);
                }
                if (item.hasNewTip()) {
                    tipNewItems.put(item.category, item);
                }
            }

            // The server copy of id "0" replaces allItem; without one the current allItem is added
            // so generalItems keeps it.
            CategoryItem all = request.generalItems.get("0");
            if (all != null) {
                allItem = all;
            } else {
                request.generalItems.put(allItem.category, allItem);
            }

            generalItems.clear();
            generalItems.putAll(request.generalItems);
        }

        // The all item must be in the selection; setChannelOrder appends it last when missing,
        // e.g. added [a, b] becomes [a, b, 0].
        if (addedList.isEmpty() || !addedList.contains(allItem.category)) {
            addedList.add(allItem.category);
        }
        // Runs even when no general items came back; then the list holds only the all item and
        // generalChannels shrinks to that one entry.
        setChannelOrder(addedList, false, 0);

        // Video categories

        addedList = new ArrayList<>();

        // Video repeats the general steps with videoAllItem and id "13".
        if (request.videoItems != null && !request.videoItems.isEmpty()) {
            for (CategoryItem item : request.videoItems.values()) {
                if (item.default_add) {
                    addedList.add(item.category);
                }
                if (item.hasNewTip()) {
                    tipNewItems.put(item.category, item);
                }
            }

            CategoryItem all = request.videoItems.get("13");
            if (all != null) {
                videoAllItem = all;
            } else {
                request.videoItems.put(videoAllItem.category, videoAllItem);
            }

            videoItems.clear();
            videoItems.putAll(request.videoItems);
        }

        if (addedList.isEmpty() || !addedList.contains(videoAllItem.category)) {
            addedList.add(videoAllItem.category);
        }
        setChannelOrder(addedList, false, 1);

        // Video follow

        if (request.followItems != null && !request.followItems.isEmpty()) {
            // Only the entry with id "72" is used; the other follow items are not kept.
            CategoryItem subscribe = request.followItems.get("72");
            if (subscribe != null) {
                followItem = subscribe;
            }
        }

        // GIF categories

        if (request.gifItems != null && !request.gifItems.isEmpty()) {
            // The gif map is replaced by the answer, then the default item is re-added; put keeps
            // its position if it was already present.
            gifItems.clear();
            gifItems.putAll(request.gifItems);
            CategoryItem item = request.gifItems.get("52");
            if (item != null) {
                gifItem = item;
            }
            gifItems.put(gifItem.category, gifItem);
        }

        // local categories

        if (request.localItems != null && !request.localItems.isEmpty()) {
            localItems.clear();
            localItems.putAll(request.localItems);
            CategoryItem item = request.localItems.get("222");
            if (item != null) {
                localItem = item;
            }
            localItems.put(localItem.category, localItem);
        }

        // funny categories

        if (request.funnyItems != null && !request.funnyItems.isEmpty()) {
            funnyItems.clear();
            funnyItems.putAll(request.funnyItems);
            CategoryItem item = request.funnyItems.get("71");
            if (item != null) {
                funnyItem = item;
            }
            funnyItems.put(funnyItem.category, funnyItem);
        }

        // stories categories

        if (request.storiesItems != null && !request.storiesItems.isEmpty()) {
            storiesItems.clear();
            storiesItems.putAll(request.storiesItems);
            CategoryItem item = request.storiesItems.get("350");
            if (item != null) {
                storiesItem = item;
            }
            storiesItems.put(storiesItem.category, storiesItem);
        }

        // others
        saveChannels(3);// 保持类表
        // Persists tipNewItems, which the loops above may have grown, before listeners are told.
        notifyCategoriesChanged();
    }

    /**
     * Rebuilds map from channels in list order, skipping items with an empty id or name. A null or
     * empty list leaves the map untouched. With a duplicate id the later item's value wins but the
     * first position is kept, since LinkedHashMap keeps insertion order on re-put.
     */
    private void fillChannelMap(Map<String, CategoryItem> map, ArrayList<CategoryItem> channels) {
        if (map != null && channels != null && channels.size() > 0) {
            map.clear();
            for (CategoryItem item : channels) {
                String category = item.category;
                String name = item.name;
                if (StringUtils.isEmpty(category) || StringUtils.isEmpty(name)) {
                    continue;
                }
                map.put(category, item);
            }
        }
    }

    /**
     * Result of one cache read, passed from readLocalData to applyLocalData; the lists start empty
     * but readLocalData may set them to null from Gson.
     */
    private static class LocalData {
        private Map<String, CategoryItem> allItems = new LinkedHashMap<>();
        private Map<String, CategoryItem> videoItems = new LinkedHashMap<>();
        private Map<String, CategoryItem> followItems = new LinkedHashMap<>();
        private Map<String, CategoryItem> gifItems = new LinkedHashMap<>();
        private Map<String, CategoryItem> localItems = new LinkedHashMap<>();
        private Map<String, CategoryItem> funnyItems = new LinkedHashMap<>();
        private Map<String, CategoryItem> storiesItems = new LinkedHashMap<>();
        private List<String> subscribeList = new ArrayList<>();
        private List<String> videoAddedList = new ArrayList<>();
        private List<String> tipNewList = new ArrayList<>();
        private List<String> subNewList = new ArrayList<>();
    }

    /**
     * Holds one request's outcome; requestId is checked against requestSeq, errorCode is 0 on
     * success, and timestamp becomes lastRefreshTime when applied.
     */
    private static class CategoryRequest {
        public final Map<String, CategoryItem> generalItems = new LinkedHashMap<>();
        public final Map<String, CategoryItem> videoItems = new LinkedHashMap<>();
        public final Map<String, CategoryItem> followItems = new LinkedHashMap<>();
        public final Map<String, CategoryItem> gifItems = new LinkedHashMap<>();
        public final Map<String, CategoryItem> localItems = new LinkedHashMap<>();
        public final Map<String, CategoryItem> funnyItems = new LinkedHashMap<>();
        public final Map<String, CategoryItem> storiesItems = new LinkedHashMap<>();
        public final int requestId;
        public int errorCode;
        public long timestamp;

        public CategoryRequest(int id) {
            requestId = id;
        }
    }

    /**
     * Rebuilds tipNewItems (3) or subNewItems (5) from ids and saves it; other types do nothing.
     */
    private void updateChannelMap(int infoType, final Collection<String> categoryList) {
        if (categoryList != null) {
            Map<String, CategoryItem> map = null;
            switch (infoType) {
                case 3:
                    map = tipNewItems;
                    break;
                case 5:
                    map = subNewItems;
                    break;
                default:
                    break;
            }

            if (map != null) {
                // Cleared before the ids are read, so the caller must pass a copy rather than this
                // map's own key set.
                map.clear();
                // filter all valid categories before save
                for (String category : categoryList) {
                    // Only ids present in generalItems survive, so tips or additions for video
                    // categories are dropped here.
                    if (generalItems.containsKey(category)) {
                        map.put(category, generalItems.get(category));
                    }
                }
                saveChannels(infoType);// 保持类表
            }
        }
    }

    /**
     * Sets the selection for general (0) or video (1) from ids in the given order, persists it,
     * and optionally starts a fetch that sends it to the server.
     */
    public void setChannelOrder(final Collection<String> categoryList, boolean fetchAfterSave, int channelType) {

        if (categoryList == null) {
            return;
        }

        Map<String, CategoryItem> map = new LinkedHashMap<>();

        // Stays -1 for other channel types, so saveChannels stores nothing, yet a requested fetch
        // still runs.
        int type = -1;
        if (channelType == 0) {
            for (String category : categoryList) {
                if (generalItems.containsKey(category)) {
                    map.put(category, generalItems.get(category));
                }
            }
            generalChannels.clear();
            generalChannels.putAll(map);

            // Ids not in the item map are dropped and the all item is appended when absent, e.g.
            // [a, x] with items {0, a} becomes [a, 0].
            if (!generalChannels.containsKey(allItem.category)) {
                generalChannels.put(allItem.category, allItem);
            }
            type = 1;

        } else if (channelType == 1) {
            for (String category : categoryList) {
                if (videoItems.containsKey(category)) {
                    map.put(category, videoItems.get(category));
                }
            }
            videoChannels.clear();
            videoChannels.putAll(map);

            if (!videoChannels.containsKey(videoAllItem.category)) {
                videoChannels.put(videoAllItem.category, videoAllItem);
            }
            type = 7;
        }

        // Saved first, so the order reaches the cache even if the fetch below fails.
        saveChannels(type);

        if (fetchAfterSave) {
            fetchCategories(true, channelType);
        }
    }

    /**
     * Adds a general category to the items and the selection, saves the order and fetches so the
     * server hears of the change, then records it among the user's additions.
     */
    public void addChannel(CategoryItem channel, boolean pinned) {
        if (channel == null) {
            return;
        }

        // Flagged as added so buildChannelJson reports it with default_add true and later answers
        // keep it selected.
        channel.default_add = true;
        generalItems.put(channel.category, channel);

        // The id is removed first, so adding a channel that is already selected moves it instead
        // of duplicating it.
        List<String> ids = new LinkedList<>();
        ids.addAll(generalChannels.keySet());
        ids.remove(channel.category);

        // A pinned channel goes to pinnedPosition when that index lies inside the list, e.g. [0,
        // a, b] with position 1 gives [0, new, a, b]; otherwise it goes last.
        if (pinned && pinnedPosition >= 0 && pinnedPosition < ids.size()) {
            ids.add(pinnedPosition, channel.category);
        } else {
            ids.add(channel.category);
        }
        setChannelOrder(ids, true, 0);

        subNewItems.put(channel.category, channel);
        // A copy of the keys, because updateChannelMap clears subNewItems before reading the list.
        List<String> subNewKeys = new ArrayList<>();
        subNewKeys.addAll(subNewItems.keySet());
        updateChannelMap(5, subNewKeys);
    }

    /**
     * Drops tip and added lists from memory only; their saved copies stay until the next save.
     */
    public void reset() {
        clearMaps();
        refresh();
    }

    public String currentTabName() {
        return null;
    }

    /**
     * Shows a tip for at most 48 hours after its first display: the first call records the time,
     * later calls compare against it.
     */
    public boolean shouldShowTip(String category) {

        if (!tipNewItems.containsKey(category)) {
            return false;
        }

        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        String key = tipKey(category);
        long showTime = preferences.getLong(key, 0);
        // 0 means never shown, so now is stored and the tip shows.
        if (showTime == 0) {
            SharedPrefsCompat.apply(preferences.edit().putLong(key, System.currentTimeMillis()));
        } else {
            long diff = System.currentTimeMillis() - showTime;
            // 172800000 ms is 48 hours; past that the tip is cleared and not shown again.
            if (diff >= 172800000L) {
                clearTip(category);
                return false;
            }
        }
        return true;
    }

    /**
     * Removes the tip in memory and its stored show time, then saves the shortened tip list;
     * unknown ids change nothing.
     */
    public void clearTip(String category) {
        if (tipNewItems.containsKey(category)) {
            tipNewItems.remove(category);

            SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            SharedPrefsCompat.apply(preferences.edit().remove(tipKey(category)));
            saveChannels(3);
        }
    }

    /**
     * Null for an empty id.
     */
    private String tipKey(String category) {
        if (StringUtils.isEmpty(category)) {
            return null;
        }
        return KEY_TIP_SHOW_TIME_BASE + category + KEY_TIP_SHOW_TIME_SUFFIX;
    }

    public interface CategoryListener {
        void onCategoryItemChanged(CategoryItem item);

        void onCategoriesRefreshed();

        void onLoadFinished();
    }

    /**
     * Loads the cache twice: once on this thread so lists exist before any lookup, then on a
     * background task whose result reaches handleMsg as message 100, which sets loaded.
     */
    private void loadCachedData() {
        if (loaded) {
            return;
        }

        restoreFromPrefs();

        // Read and applied synchronously; loaded stays false until the background copy below is
        // applied.
        applyLocalData(readLocalData());

        // The background read does not touch the maps; it only posts its data to the handler
        // thread.
        Runnable runnable = new Runnable() {
            @Override public void run() {
                LocalData data = readLocalData();
                Message msg = handler.obtainMessage(100);
                msg.obj = data;
                handler.sendMessage(msg);
            }
        };
        BackgroundTask asyncTask = new BackgroundTask(runnable, "Category-LoadLocalData-Thread", false);
        asyncTask.start();
    }

    /**
     * Restores tabs, default tab, preload values and bar styles; a value that fails to parse is
     * reported to Crashlytics and the default stays.
     */
    private void restoreFromPrefs() {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        String bottomTabsValue = preferences.getString(KEY_BOTTOM_TABS, null);
        String defaultBottomTab = preferences.getString(KEY_DEFAULT_BOTTOM_TAB, null);
        String tabBarStyleMapString = preferences.getString(KEY_TAB_BAR_STYLE_MAP, null);
        String categoryForPreload = preferences.getString(KEY_CATEGORY_FOR_PRELOAD, null);
        String configMarkForPreload = preferences.getString(KEY_CATEGORY_CONFIG_MARK_FOR_PRELOAD, null);

        if (!StringUtils.isEmpty(bottomTabsValue)) {
            try {
                ArrayList<String> tabsList = gson.fromJson(bottomTabsValue,
                    new TypeToken<ArrayList<String>>() {
                    }.getType());
                if (tabsList != null && !tabsList.isEmpty()) {
                    setBottomTabs(tabsList);
                }
            } catch (Exception ex) {
                Crashlytics.logException(ex);
            }
        }

        // Taken as stored, without checking it against bottomTabs.
        if (!StringUtils.isEmpty(defaultBottomTab)) {
            currentTab = defaultBottomTab;
        }

        if (!StringUtils.isEmpty(categoryForPreload)) {
            preloadCategory = categoryForPreload;
        }

        if (!StringUtils.isEmpty(configMarkForPreload)) {
            preloadConfigMark = configMarkForPreload;
        }

        // Stored styles are merged over the defaults, so a tab missing from the saved map keeps
        // its initCategories value.
        if (!StringUtils.isEmpty(tabBarStyleMapString)) {
            try {
                HashMap<String, Integer> tabBarStyleMap = gson.fromJson(tabBarStyleMapString,
                    new TypeToken<HashMap<String, Integer>>() {
                    }.getType());
                if (tabBarStyleMap != null && !tabBarStyleMap.isEmpty()) {
                    tabBarStyles.putAll(tabBarStyleMap);
                    for (String l : tabBarStyleMap.keySet()) {
                        Logger.d("CategoryManager", "tabBarStyleMap loadLocal: " + l + " " + tabBarStyles.get(
                            l));
                    }
                }
            } catch (Exception ex) {
                Crashlytics.logException(ex);
            }
        }
    }

    /**
     * Ignores null, empty or equal lists; otherwise installs a new copy, so the caller's list is
     * not shared.
     */
    private void setBottomTabs(ArrayList<String> tabs) {
        if (tabs != null && !tabs.isEmpty() && !tabs.equals(bottomTabs)) {
            bottomTabs = new ArrayList<>();
            bottomTabs.addAll(tabs);
            Logger.logStackTrace("CategoryManager", "setBottomTabs", new Exception());
            for (String s : tabs) {
                Logger.d("CategoryManager", "setBottomTabs: " + s);
            }
        }
    }

    /**
     * Merges cached data into the live maps; each tab map keeps its default item afterwards. A
     * null argument changes nothing.
     */
    private void applyLocalData(LocalData data) {
        if (data == null) {
            return;
        }

        if (data.allItems != null && !data.allItems.isEmpty()) {
            for (CategoryItem item : data.allItems.values()) {
                // Uses tipNewItems as they stand before this call's tip list is applied at the
                // end: on the first, synchronous pass every flag becomes 0, on the message-100
                // pass the tips restored by the first pass show.
                item.tip_new = tipNewItems.containsKey(item.category) ? 1 : 0;
            }
            CategoryItem all = data.allItems.get("0");
            if (all != null) {
                allItem = all;
            }
            generalItems.clear();
            generalItems.putAll(data.allItems);
        }

        // Guarantees the all item even when the cache was empty, so setChannelOrder below can find
        // it.
        if (generalItems.isEmpty() || !generalItems.containsKey(allItem.category)) {
            generalItems.put(allItem.category, allItem);
        }

        // The saved general order is applied only after generalItems is filled, since
        // setChannelOrder drops ids it cannot find there.
        if (data.subscribeList != null && !data.subscribeList.isEmpty()) {
            setChannelOrder(data.subscribeList, false, 0);
        }

        if (data.videoItems != null && !data.videoItems.isEmpty()) {
            CategoryItem videoAll = data.videoItems.get("13");
            if (videoAll != null) {
                videoAllItem = videoAll;
            }
            videoItems.clear();
            videoItems.putAll(data.videoItems);
        }

        if (videoItems.isEmpty() || !videoItems.containsKey(videoAllItem.category)) {
            videoItems.put(videoAllItem.category, videoAllItem);
        }

        // The saved video order needs videoItems filled first for the same reason.
        if (data.videoAddedList != null && !data.videoAddedList.isEmpty()) {
            setChannelOrder(data.videoAddedList, false, 1);
        }

        // Video follow
        if (data.followItems != null && !data.followItems.isEmpty()) {
            CategoryItem Sub = data.followItems.get("72");
            if (Sub != null) {
                followItem = Sub;
            }
        }

        // GIF
        if (data.gifItems != null && !data.gifItems.isEmpty()) {
            CategoryItem item = data.gifItems.get("52");
            if (item != null) {
                gifItem = item;
            }
            gifItems.clear();
            gifItems.putAll(data.gifItems);
        }

        if (gifItems.isEmpty() || !gifItems.containsKey(gifItem.category)) {
            gifItems.put(gifItem.category, gifItem);
        }

        // local
        if (data.localItems != null && !data.localItems.isEmpty()) {
            CategoryItem item = data.localItems.get("222");
            if (item != null) {
                localItem = item;
            }
            localItems.clear();
            localItems.putAll(data.localItems);
        }

        if (localItems.isEmpty() || !localItems.containsKey(localItem.category)) {
            localItems.put(localItem.category, localItem);
        }

        // funny
        if (data.funnyItems != null && !data.funnyItems.isEmpty()) {
            CategoryItem item = data.funnyItems.get("71");
            if (item != null) {
                funnyItem = item;
            }
            funnyItems.clear();
            funnyItems.putAll(data.funnyItems);
        }

        if (funnyItems.isEmpty() || !funnyItems.containsKey(funnyItem.category)) {
            funnyItems.put(funnyItem.category, funnyItem);
        }

        // stories
        if (data.storiesItems != null && !data.storiesItems.isEmpty()) {
            CategoryItem item = data.storiesItems.get("350");
            if (item != null) {
                storiesItem = item;
            }
            storiesItems.clear();
            storiesItems.putAll(data.storiesItems);
        }

        if (storiesItems.isEmpty() || !storiesItems.containsKey(storiesItem.category)) {
            storiesItems.put(storiesItem.category, storiesItem);
        }

        // tip new
        if (data.tipNewList != null && !data.tipNewList.isEmpty()) {
            // Applied last, after generalItems is final, because updateChannelMap keeps only ids
            // found there.
            updateChannelMap(3, data.tipNewList);
        }

        // sub new
        if (data.subNewList != null && !data.subNewList.isEmpty()) {
            updateChannelMap(5, data.subNewList);
        }
    }

    /**
     * Reads every cached list without touching the live maps, so it can run off the main thread.
     */
    private LocalData readLocalData() {
        LocalData data = new LocalData();

        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String categoryListValue = preferences.getString(KEY_CATEGORY_LIST, null);
        String subscribeListValue = preferences.getString(KEY_SUBSCRIBE_LIST, null);

        String categoryVideoValue = preferences.getString(KEY_CATEGORY_VIDEO, null);
        String categoryVideoAddedValue = preferences.getString(KEY_CATEGORY_VIDEO_ADDED, null);
        String categoryFollowValue = preferences.getString(KEY_CATEGORY_FOLLOW, null);

        String categoryGifValue = preferences.getString(KEY_CATEGORY_GIF, null);
        String categoryLocalValue = preferences.getString(KEY_CATEGORY_LOCAL, null);
        String categoryFunnyValue = preferences.getString(KEY_CATEGORY_FUNNY, null);
        String categoryStoriesValue = preferences.getString(KEY_CATEGORY_STORIES, null);

        String tipNewListValue = preferences.getString(KEY_TIP_NEW_LIST, null);
        String subNewListValue = preferences.getString(KEY_SUB_NEW_LIST, null);

        try {
            ArrayList<CategoryItem> results;
            if (!StringUtils.isEmpty(categoryListValue)) {
                results = gson.fromJson(categoryListValue,
                    new TypeToken<ArrayList<CategoryItem>>() {
                    }.getType());
            } else {
                // With no cached general list the map holds just allItem; a parse failure below
                // gives the same result.
                results = new ArrayList<>();
                results.add(allItem);
            }
            fillChannelMap(data.allItems, results);
        } catch (Exception e) {
            ArrayList<CategoryItem> results = new ArrayList<>();
            results.add(allItem);
            fillChannelMap(data.allItems, results);
        }

        if (!StringUtils.isEmpty(subscribeListValue)) {
            data.subscribeList = gson.fromJson(subscribeListValue,
                new TypeToken<ArrayList<String>>() {
                }.getType());
        }

        ArrayList<CategoryItem> videoCategories = null;
        try {
            // Gson gives null for a missing value; fillChannelMap only runs for a non-empty
            // string, and a parse failure deletes the stored video list and falls back to
            // videoAllItem.
            videoCategories = gson.fromJson(categoryVideoValue,
                new TypeToken<ArrayList<CategoryItem>>() {
                }.getType());
            if (!StringUtils.isEmpty(categoryVideoValue)) {
                fillChannelMap(data.videoItems, videoCategories);
            }
        } catch (Exception e) {
            // Delete the old cached channels
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(KEY_CATEGORY_VIDEO);
            editor.apply();
            ArrayList<CategoryItem> results = new ArrayList<>();
            results.add(videoAllItem);
            fillChannelMap(data.videoItems, results);
        }

        // The video order comes from the saved selection, else from items flagged default_add,
        // else just the video all item.
        if (!StringUtils.isEmpty(categoryVideoAddedValue)) {
            data.videoAddedList = gson.fromJson(categoryVideoAddedValue, new TypeToken<ArrayList<String>>() {
            }.getType());
        } else if (videoCategories != null && !videoCategories.isEmpty()) {
            for (CategoryItem item : videoCategories) {
                if (item.default_add) {
                    data.videoAddedList.add(item.category);
                }
            }
        } else {
            data.videoAddedList.add(videoAllItem.category);
        }

        try {
            if (!StringUtils.isEmpty(categoryFollowValue)) {
                ArrayList<CategoryItem> followCategories = gson.fromJson(categoryFollowValue,
                    new TypeToken<ArrayList<CategoryItem>>() {
                    }.getType());
                fillChannelMap(data.followItems, followCategories);
            }
        } catch (Exception e) {
            Logger.e("CategoryManager", "exception in loadLocalData : " + e.toString());
        }

        try {

            if (!StringUtils.isEmpty(categoryGifValue)) {
                ArrayList<CategoryItem> gifCategories = gson.fromJson(categoryGifValue,
                    new TypeToken<ArrayList<CategoryItem>>() {
                    }.getType());
                fillChannelMap(data.gifItems, gifCategories);
            }

        } catch (Exception ex) {
            Logger.e("CategoryManager", "exception in loadLocalData : " + ex.toString());
        }

        try {

            if (!StringUtils.isEmpty(categoryLocalValue)) {
                ArrayList<CategoryItem> localCategories = gson.fromJson(categoryLocalValue,
                    new TypeToken<ArrayList<CategoryItem>>() {
                    }.getType());
                fillChannelMap(data.localItems, localCategories);
            }

        } catch (Exception ex) {
            Logger.e("CategoryManager", "exception in loadLocalData : " + ex.toString());
        }

        try {

            if (!StringUtils.isEmpty(categoryFunnyValue)) {
                ArrayList<CategoryItem> funnyCategories = gson.fromJson(categoryFunnyValue,
                    new TypeToken<ArrayList<CategoryItem>>() {
                    }.getType());
                fillChannelMap(data.funnyItems, funnyCategories);
            }

        } catch (Exception ex) {
            Logger.e("CategoryManager", "exception in loadLocalData : " + ex.toString());
        }

        try {

            if (!StringUtils.isEmpty(categoryStoriesValue)) {
                ArrayList<CategoryItem> storiesCategories = gson.fromJson(categoryStoriesValue,
                    new TypeToken<ArrayList<CategoryItem>>() {
                    }.getType());
                fillChannelMap(data.storiesItems, storiesCategories);
            }

        } catch (Exception ex) {
            Logger.e("CategoryManager", "exception in loadLocalData : " + ex.toString());
        }

        // A missing value yields null from Gson, which applyLocalData treats like an empty list.
        data.tipNewList = gson.fromJson(tipNewListValue,
            new TypeToken<ArrayList<String>>() {
            }.getType());
        data.subNewList = gson.fromJson(subNewListValue,
            new TypeToken<ArrayList<String>>() {
            }.getType());

        return data;
    }

    /**
     * Clamped to at least 1, e.g. 0 becomes 1, so a pinned channel can never be placed at the very
     * front.
     */
    public void setPinnedPosition(int pinned) {
        pinnedPosition = Math.max(1, pinned);
    }

    /**
     * Lists the order ids first with default_add true, then the remaining ids of that type's map
     * with false, e.g. items {0, a, b} and order [b] give b true, 0 false, a false. Null for an
     * empty order; an unknown type gives an empty array.
     */
    private JSONArray buildChannelJson(Collection<String> orderList, int channelType) {

        if (orderList == null || orderList.isEmpty()) {
            return null;
        }

        try {
            Map<String, CategoryItem> items = null;
            if (channelType == 0) {
                items = generalItems;
            } else if (channelType == 1) {
                items = videoItems;
            } else if (channelType == 4) {
                items = gifItems;
            } else if (channelType == 5) {
                items = localItems;
            } else if (channelType == 6) {
                items = funnyItems;
            } else if (channelType == 7) {
                items = storiesItems;
            }

            JSONArray t_array = new JSONArray();
            if (items != null) {
                for (String category : orderList) {
                    JSONObject t_dict = new JSONObject();
                    t_dict.put("category", category);
                    t_dict.put("default_add", true);
                    // category_parameter is "" for an id missing from the map.
                    t_dict.put("category_parameter", (items.get(category) != null) ? items.get(category).category_parameter : "");
                    t_array.put(t_dict);
                }

                for (String category : items.keySet()) {
                    if (!orderList.contains(category)) {
                        JSONObject t_dict = new JSONObject();
                        t_dict.put("category", category);
                        t_dict.put("default_add", false);
                        t_dict.put("category_parameter", (items.get(category) != null) ? items.get(category).category_parameter : "");
                        t_array.put(t_dict);
                    }
                }
            }
            return t_array;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Maps a saveType to its preference key; general order (1) is stored under subscribe_list and
     * video order (7) under category_video_added. Unmapped types give null.
     */
    private String prefKeyFor(int saveType) {
        String key = null;
        switch (saveType) {
            case 0:
                key = KEY_CATEGORY_LIST;
                break;
            case 1:
                key = KEY_SUBSCRIBE_LIST;
                break;
            case 3:
                key = KEY_TIP_NEW_LIST;
                break;
            case 5:
                key = KEY_SUB_NEW_LIST;
                break;
            case 6:
                key = KEY_CATEGORY_VIDEO;
                break;
            case 7:
                key = KEY_CATEGORY_VIDEO_ADDED;
                break;
            default:
                break;
        }
        return key;
    }

    /**
     * Clears in memory only.
     */
    private void clearMaps() {
        tipNewItems.clear();
        subNewItems.clear();
    }

    /**
     * False when more than one general channel is selected or more than one video item is known;
     * otherwise true.
     */
    public boolean hasDefaultChannelsOnly() {
        if (generalChannels.size() > 1
            || videoItems.size() > 1) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Wipes every cached value, resets the refresh gates and loading state, rebuilds defaults
     * through initCategories (which reloads the now empty cache) and fetches again.
     */
    public void clearAll() {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.apply();
        lastRefreshTime = 0;
        lastNetworkRefreshTime = 0;
        loaded = false;
        initCategories(context);
        refresh();
    }

    /**
     * Finds the id among general items first, then video, and replaces it with the parsed JSON
     * through updateItem; unknown ids and unparsable JSON do nothing.
     */
    public void updateItemFromJson(String category, String jsonString) {
        int channelType = 0;
        CategoryItem item = getItem(category, 0);

        if (item == null) {
            channelType = 1;
            item = getItem(category, 1);
        }

        if (item != null) {
            try {
                // The parsed item's own category decides which entry updateItem replaces, not the
                // category argument.
                item = gson.fromJson(jsonString, CategoryItem.class);
                updateItem(item, channelType);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Unknown types store nothing but still post a fetch. An item with default_add is selected.
     */
    public void updateItem(CategoryItem item, int channelType) {

        if (item == null || StringUtils.isEmpty(item.category)) {
            return;
        }

        String category = item.category;

        // Maps the type to its live map and cache key; types 2, 3 and unknown ones leave both
        // null, so putItem stores nothing.
        Map<String, CategoryItem> items = null;
        String prefKey = null;
        if (channelType == 0) {
            items = generalItems;
            prefKey = KEY_CATEGORY_LIST;
        } else if (channelType == 1) {
            items = videoItems;
            prefKey = KEY_CATEGORY_VIDEO;
        } else if (channelType == 5) {
            items = localItems;
            prefKey = KEY_CATEGORY_LOCAL;
        } else if (channelType == 4) {
            items = gifItems;
            prefKey = KEY_CATEGORY_GIF;
        } else if (channelType == 6) {
            items = funnyItems;
            prefKey = KEY_CATEGORY_FUNNY;
        } else if (channelType == 7) {
            items = storiesItems;
            prefKey = KEY_CATEGORY_STORIES;
        }

        putItem(items, prefKey, item, channelType, category);
        // General and video keep their selection in order apart from the items: an added item joins it.
        Map<String, CategoryItem> selection = channelType == 0 ? generalChannels : channelType == 1 ? videoChannels : null;
        if (item.default_add && selection != null) {
            selection.put(category, item);
            saveChannels(channelType == 0 ? 1 : 7);
        }
        // The fetch sends the updated selection to the server; for types 2, 3 or unknown the body
        // is null and the request ends as a failure message.
        fetchCategories(true, channelType);
    }

    /**
     * Replaces the item of that id, or adds it at the end. It then rewrites that type's whole
     * cached list in map order.
     */
    private void putItem(Map<String, CategoryItem> items, String prefKey, CategoryItem item, int channelType, String category) {
        if (items != null) {
            items.put(category, item);
            if (prefKey != null) {
                SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = preferences.edit();
                // Written from the whole map after the put, so the cached list matches memory
                // order.
                edit.putString(prefKey, channelsJson(channelType));
                SharedPrefsCompat.apply(edit);
            }
        }
    }

    /**
     * Serialises every item of the type's map in map order; an unknown type gives an empty JSON
     * array.
     */
    private String channelsJson(int channelType) {
        ArrayList<CategoryItem> items = new ArrayList<>();
        Map<String, CategoryItem> channels = null;

        if (channelType == 0) {
            channels = generalItems;
        } else if (channelType == 1) {
            channels = videoItems;
        } else if (channelType == 5) {
            channels = localItems;
        } else if (channelType == 4) {
            channels = gifItems;
        } else if (channelType == 6) {
            channels = funnyItems;
        } else if (channelType == 7) {
            channels = storiesItems;
        }

        if (channels != null) {
            for (String key : channels.keySet()) {
                items.add(channels.get(key));
            }
        }

        return gson.toJson(items);
    }
}
