/*
 * Keeps the search history as an in-memory list shared through a single application-wide instance.
 * The list is persisted to the private preferences file "sp_search" under the key "history", and
 * the last non-empty trending-word response is cached. The list is loaded once, at construction;
 * addHistory, removeHistory and clearHistory change only memory, and saveHistory must be called to
 * write the list. fetchHotWords can answer from the cache on the calling thread and also fetch on
 * a background scheduler with delivery on the main thread, so one request may call its listener
 * twice.
 */
package com.ss.android.application.app.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.ss.android.application.app.api.ApiResponse;
import com.ss.android.framework.json.GsonProvider;
import com.ss.android.network.threadpool.ThreadPools;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class SearchHistoryManager {
    private static final String TAG = SearchHistoryManager.class.getSimpleName();
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile SearchHistoryManager instance;
    private Context context;
    private SharedPreferences preferences;
    /**
     * Oldest entry first, newest last.
     */
    private List<String> history;

    /**
     * Held only in memory for the life of the singleton, and set only from a response with at
     * least one hot word.
     */
    private SearchModels.SearchHotWordData currentData;

    private SearchHistoryManager(Context context) {
        this.context = context;
        history = new ArrayList<>();
        preferences = context.getSharedPreferences("sp_search", Context.MODE_PRIVATE);
        loadHistory();
    }

    public static SearchHistoryManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SearchHistoryManager.class) {
                if (instance == null) {
                    // The application context is kept so the singleton does not hold on to an
                    // activity; only the first caller's context is used.
                    instance = new SearchHistoryManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private void loadHistory() {
        history = decodeHistory(preferences.getString("history", ""));
    }

    public void saveHistory() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("history", encodeHistory(history));
        editor.apply();
    }

    /**
     * Returns the live list, not a copy, so callers see later changes and their own changes affect
     * this list.
     */
    public List<String> getHistory() {
        return history;
    }

    public List<String> removeHistory(String text) {
        history.remove(text);
        return history;
    }

    public void clearHistory() {
        history.clear();
    }

    /**
     * A repeated text is moved to the end instead of being added twice; for example, [a, b, c]
     * plus "a" gives [b, c, a].
     */
    public List<String> addHistory(String text) {
        if (history.contains(text)) {
            history.remove(text);
        }
        history.add(text);
        return history;
    }

    /**
     * Joins entries with "@&", e.g. ["a", "b"] becomes "a@&b". Only the last 100 entries in list
     * order are written. An entry containing "@&" comes back as several entries after decoding.
     */
    private String encodeHistory(List<String> textList) {
        StringBuilder builder = new StringBuilder();
        // Example: with 120 entries, indices 20 to 119, the newest 100, are written.
        int min = Math.min(textList.size(), 100);
        for (int i = 0; i < min; i++) {
            builder.append(textList.get(textList.size() - min + i));
            if (i < min - 1) {
                builder.append("@&");
            }
        }
        return builder.toString();
    }

    private List<String> decodeHistory(String encoded) {
        List<String> history = new ArrayList<>();
        if (!StringUtils.isEmpty(encoded)) {
            // Arrays.asList is fixed-size, so it is copied into an ArrayList that add and remove
            // can change. split drops trailing empty strings.
            history = new ArrayList<>(Arrays.asList(encoded.split("@&")));
        }
        return history;
    }

    private SearchModels.SearchHotWordData getCurrentData() {
        return currentData;
    }

    private void setCurrentData(SearchModels.SearchHotWordData currentData) {
       this.currentData = currentData;
    }

    public interface HotWordsListener {
        void onHotWordsLoaded(SearchModels.SearchHotWordData data);
    }
    /**
     * With loadCache set and cached data present, the listener is called at once on the calling
     * thread. The network is then used only if loadNetwork is true, and always when nothing is
     * cached. Network failures are dropped and do not call the listener.
     */
    public void fetchHotWords(boolean loadCache, boolean loadNetwork, HotWordsListener listener, String category) {
        SearchModels.SearchHotWordData data = null;
        if (loadCache) {
            data = getCurrentData();
            if (data != null && listener != null) {
                listener.onHotWordsLoaded(data);
            }
        }

        if (data == null || loadNetwork) {
            Observable.create(new Observable.OnSubscribe<SearchModels.SearchHotWordData>() {
                @Override
                public void call(Subscriber<? super SearchModels.SearchHotWordData> subscriber) {
                    try {
                        Map<String, Object> params = new HashMap<>();
                        if (!TextUtils.isEmpty(category)) {
                            params.put("category", category);
                        }
                        String s = SearchApi.getInstance().getHotWords(params);
                        ApiResponse<SearchModels.SearchHotWordData> response = GsonProvider.getGson().fromJson(s, new TypeToken<ApiResponse<SearchModels.SearchHotWordData>>() {}.getType());
                        // Only a response whose message is "success" and that carries data emits a
                        // value; any other response completes without one.
                        if (response != null && "success".equals(response.message)) {
                            if (response.getData() != null) {
                                subscriber.onNext(response.getData());
                            }
                        }
                    } catch (Exception ex) {
                        subscriber.onError(ex);
                    }
                    subscriber.onCompleted();
                }

            }).subscribeOn(ThreadPools.backgroundScheduler()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<SearchModels.SearchHotWordData>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(SearchModels.SearchHotWordData searchHotWordData) {
                    handleHotWords(searchHotWordData);
                }

                public void handleHotWords(SearchModels.SearchHotWordData data) {
                    if (data != null && data.hotWords != null && data.hotWords.size() > 0) {
                        setCurrentData(data);
                        if (listener != null) {
                            listener.onHotWordsLoaded(data);
                        }
                    }
                }
            });
        }
    }
}
