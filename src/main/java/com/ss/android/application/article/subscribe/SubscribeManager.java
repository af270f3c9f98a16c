/*
 * Keeps the signed-in account's subscribed sources in memory, fetching them from the API on a
 * background thread and applying local follow and unfollow changes. getInstance creates the
 * singleton, which registers for account status changes and starts a forced refresh. init must
 * already have supplied the application context. refresh runs fetchSubscribedList off the main
 * thread and swaps in the new map; on the main thread it then updates the refresh state and posts
 * a SubscribeChangedEvent. subscribeSource and unsubscribeSource edit the map, notify
 * SubscribeChangeListener instances and record changed ids, which SubscribePresenter checks before
 * reusing its cached category list.
 */
package com.ss.android.application.article.subscribe;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.ss.android.application.app.batchaction.ActionRecord;
import com.ss.android.application.app.batchaction.ActionSender;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.guide.GuideScheduler;
import com.ss.android.application.article.category.CategoryManager;
import com.ss.android.application.article.feed.ArticleApiClient;
import com.ss.android.application.social.StatusListener;
import com.ss.android.framework.applog.AppLogHelper;
import com.ss.android.framework.json.GsonProvider;
import com.ss.android.network.api.AbsApiThread;
import com.ss.android.network.threadpool.ThreadPools;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.collection.ListenerList;
import com.ss.android.utils.kit.string.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Subscribed Sources Storage
 */
public class SubscribeManager implements StatusListener {

    private static final String TAG = SubscribeManager.class.getSimpleName();
    private static final String SUBSCRIBE_LIST_KEY = "subscribe_list";
    private static final String SUBSCRIBE_PREFERENCES_NAME = "subscribe";
    private static final String HAS_SHOWN_GUIDE_TOAST_KEY = "has_shown_guide_toast";
    private static final long REFRESH_INTERVAL = 4 * 60 * 60 * 1000; // 4 hours.

    private static Context appContext;
    private static volatile SubscribeManager instance;
    private Boolean guideShown;
    /**
     * Stays 0 until a refresh succeeds, so the first non-silent refresh is never throttled.
     */
    private long lastRefreshTime;

    /**
     * Keyed by source id, iterating in insertion order. Refresh and subscribe replace the whole
     * map with a new one, while unsubscribe removes from the current map in place. Volatile makes
     * each newly assigned map visible to other threads.
     */
    private volatile LinkedHashMap<Long, SubscribeSource> subscribedSources = new LinkedHashMap<>();

    /**
     * Set on the caller's thread before the background work starts and cleared by the main-thread
     * callback, so a second refresh issued in between returns at once.
     */
    private boolean refreshing = false;

    /**
     * Set only when a refresh completes; failed refreshes leave it false, which keeps
     * hasSubscribedSources false.
     */
    private boolean loaded;

    // Memorize the recent changed subscribe list.
    private HashSet<Long> addedIds = new HashSet<>();
    private HashSet<Long> removedIds = new HashSet<>();

    // Memorize the cached subscribe list.
    private List<SubscribePresenter.SubscribeItem> cachedList;


    public final ListenerList<SubscribeChangeListener> listeners = new ListenerList<>();

    private SubscribeManager() {
        SocialAccountManager.getInstance().addListener(this);
        this.refresh(true);
    }

    /**
     * Any account status change refetches the list, even if the last refresh was recent. It also
     * drops and empties the cached category list, so the next loadSubscribeList fetches again.
     */
    @Override
    public void onStatus(boolean accountLogined, int type) {
        this.refresh(true);
        this.setCachedList(null);
    }

    public void addListener(SubscribeChangeListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(SubscribeChangeListener listener) {
        this.listeners.remove(listener);
    }

    public void notifyListeners(long sourceId, boolean isSubscribed) {
        for (SubscribeChangeListener listener : this.listeners) {
            if (listener != null) {
                listener.onSubscribeChanged(sourceId, isSubscribed);
            }
        }
    }

    /**
     * Must run before getInstance and any preferences or isEnabled call, since appContext is used
     * without a null check.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Subscriptions are on while the bottom tabs include the subscribe tab.
     */
    public boolean isEnabled() {
        CategoryManager categoryManager = CategoryManager.getInstance(appContext);
        return categoryManager.bottomTabs != null && categoryManager.bottomTabs.contains("subscribe");
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * object, and the lock ensures only one instance is constructed.
     */
    public static SubscribeManager getInstance() {
        if (instance == null) {
            synchronized (SubscribeManager.class) {
                if (instance == null) {
                    instance = new SubscribeManager();
                }
            }
        }
        return instance;
    }

    /**
     * A null list leaves the current map untouched. Otherwise a fresh map is filled and assigned
     * in one reference write, so readers never see a half-built map. A repeated source id keeps
     * its later value at its first position.
     */
    private synchronized void updateSubscribedSources(List<SubscribeSource> sources) {
        if (sources != null) {
            LinkedHashMap<Long, SubscribeSource> updated = new LinkedHashMap<>();
            for (SubscribeSource source : sources) {
                updated.put(source.getSourceId(), source);
            }
            subscribedSources = updated;
        }
    }

    public boolean hasSubscribedSources() {
        return loaded && !subscribedSources.isEmpty();
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * The constructor and onStatus both pass true. Example with silent false: a refresh that
     * succeeded 3 hours ago is skipped, one from 5 hours ago runs.
     */
    public void refresh(final boolean silent) {
        // Skip while a refresh is already running.
        if (refreshing) {
            return;
        }

        // Non-forced refreshes are throttled by the refresh interval.
        if (!silent && System.currentTimeMillis() - lastRefreshTime < REFRESH_INTERVAL) {
            return;
        }

        Logger.d(TAG, "try refresh Subscribed List " + "ServerDeviceId: "
                + AppLogHelper.getDeviceId());

        refreshing = true;

        Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                Subscriber<? super Boolean> subscriber = (Subscriber<? super Boolean>) o;
                final ArrayList<SubscribeSource> subscriptionRsp = new ArrayList<>();
                // The map is replaced only when the fetch reports success, so a failure keeps the
                // previous subscriptions.
                boolean result = fetchSubscribedList(subscriptionRsp);
                if (result) {
                    updateSubscribedSources(subscriptionRsp);
                }

                // onNext always comes before the terminal call. The callback therefore clears
                // refreshing and, on success, stamps lastRefreshTime before onCompleted marks the
                // list loaded.
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(result);
                    if (result) {
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(new Throwable("Network error"));
                    }
                }
            }
        }).subscribeOn(ThreadPools.getBackgroundScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createRefreshCallback(false));
    }

    /**
     * refresh passes false, so both completion and error post a SubscribeChangedEvent. Only
     * onCompleted sets loaded, and only a true onNext updates lastRefreshTime.
     */
    private Subscriber<Boolean> createRefreshCallback(final boolean isRealClick) {
        return new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {
                refreshing = false;
                loaded = true;
                if (!isRealClick) {
                    // post a change event.
                    EventBus.getDefault().post(new SubscribeChangedEvent());
                }
            }

            @Override
            public void onError(Throwable e) {
                refreshing = false;
                if (!isRealClick) {
                    // post a change event.
                    EventBus.getDefault().post(new SubscribeChangedEvent());
                }
            }

            @Override
            public void onNext(Boolean result) {
                refreshing = false;
                if (result) {
                    lastRefreshTime = System.currentTimeMillis();
                }
            }
        };
    }

    /**
     * Moves the id into the set matching its latest state, keeping the sets disjoint. Example:
     * subscribe 7 then unsubscribe 7 leaves addedIds empty and removedIds {7}, so
     * hasPendingChanges stays true until clearPendingChanges.
     */
    private void updateIdSets(long id, boolean isSubscribe) {
        if (isSubscribe) {
            removedIds.remove(id);
            addedIds.add(id);
        } else {
            addedIds.remove(id);
            removedIds.add(id);
        }
    }

    public boolean hasPendingChanges() {
        return addedIds.size() > 0 || removedIds.size() > 0;
    }

    /**
     * The ids of the sources followed or unfollowed since the last clearPendingChanges.
     */
    public List<Long> getChangedItems() {
        List<Long> changed = new ArrayList<>(addedIds);
        changed.addAll(removedIds);
        return changed;
    }

    public void clearPendingChanges() {
        addedIds.clear();
        removedIds.clear();
    }

    public boolean isSubscribed(long sourceId) {
        return subscribedSources.containsKey(sourceId);
    }

    public void subscribe(SubscribeSource sourceModel) {
        subscribeSource(sourceModel, false);
    }

    /**
     * A new source is put first in a fresh map, followed by the existing entries, so the newest
     * subscription iterates first. Listeners and the id sets are updated even when the source was
     * already subscribed; silent suppresses only the listeners.
     */
    public synchronized void subscribeSource(SubscribeSource sourceModel, boolean silent) {
        if (sourceModel == null) return;
        if (!isSubscribed(sourceModel.getSourceId())) {
            try {
                LinkedHashMap<Long, SubscribeSource> subscribes = new LinkedHashMap<>();
                subscribes.put(sourceModel.getSourceId(), sourceModel);
                if (subscribedSources.size() > 0) {
                    subscribes.putAll(subscribedSources);
                }
                subscribedSources = subscribes;
            } catch (Exception e) {
                // If building the copy fails, the source is appended to the current map in place
                // instead.
                if (!isSubscribed(sourceModel.getSourceId())) {
                    subscribedSources.put(sourceModel.getSourceId(), sourceModel);
                }
            }
        }

        if (!silent) {
            // notify listeners.
            notifyListeners(sourceModel.getSourceId(), true);
        }
        updateIdSets(sourceModel.getSourceId(), true);
    }

    public void unsubscribe(long sourceId) {
        unsubscribeSource(sourceId, false);
    }

    public synchronized void unsubscribeSource(long sourceId, boolean isRollback) {
        if (isSubscribed(sourceId)) {
            subscribedSources.remove(sourceId);
        }
        if (!isRollback) {
            // notify listeners.
            notifyListeners(sourceId, false);
        }
        updateIdSets(sourceId, false);
    }

    public boolean isEmpty() {
        return subscribedSources.isEmpty();
    }

    private void saveToPreferences(String json) {
        SharedPreferences pref = appContext.getSharedPreferences(SUBSCRIBE_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(SUBSCRIBE_LIST_KEY, json);
        editor.apply();
    }

    /**
     * Fills result and returns true only when the response passes AbsApiThread.isApiSuccess and
     * data.user_subscription_list parses; otherwise result is untouched. A network exception
     * leaves json null, and a missing data object or array throws inside the second try, so both
     * end as false.
     */
    private boolean fetchSubscribedList(List<SubscribeSource> result) {
        if (result == null) {
            throw new IllegalArgumentException("list can't be null");
        }

        refreshing = true;

        String json = null;
        try {
            json = ArticleApiClient.getInstance().getSubscribeList();
        } catch (Exception e) {
        }

        if (!StringUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                if (AbsApiThread.isApiSuccess(object)) {
                    JSONObject data = object.optJSONObject("data");
                    json = data.optJSONArray("user_subscription_list").toString();
                    Type type = new TypeToken<List<SubscribeSource>>() {
                    }.getType();
                    List<SubscribeSource> list = GsonProvider.getGson().fromJson(json, type);
                    result.clear();
                    result.addAll(list);
                    saveToPreferences(json);
                    return true;
                }
            } catch (Exception e) {
            }
        }

        return false;
    }

    /**
     * Returns the live map, not a copy. A caller holding it sees later unsubscribes, which remove
     * in place, but not later subscribes, which assign a new map.
     */
    public HashMap<Long, SubscribeSource> getSubscribedSources() {
        return subscribedSources;
    }

    /**
     * Returns false once the toast was marked shown or the loaded list has subscriptions.
     * Otherwise the guide must be enabled, launch count plus one must reach the minimum, and
     * GuideScheduler must allow it. Example: launch count 2 and minimum 3 gives 3 >= 3, so the
     * scheduler decides.
     */
    public boolean shouldShowGuideToast() {
        if (guideShown == null) {
            SharedPreferences preferences = appContext.getSharedPreferences(SUBSCRIBE_PREFERENCES_NAME, Context.MODE_PRIVATE);
            guideShown = preferences.getBoolean(HAS_SHOWN_GUIDE_TOAST_KEY, false);
        }
        if (guideShown || hasSubscribedSources()) {
            return false;
        } else {
            final AppCore sInstance = AppCore.getInstance();
            if (sInstance.isGuideEnabled() && (sInstance.getLaunchCount() + 1L >= sInstance.getGuideMinLaunchCount())) {
                if (GuideScheduler.getInstance().canShowGuide()) {
                    return true;
                }
            }
            return false;
        }
    }

    public void markGuideShown() {
        guideShown = true;
        SharedPreferences preferences = appContext.getSharedPreferences(SUBSCRIBE_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(HAS_SHOWN_GUIDE_TOAST_KEY, true);
        editor.apply();
    }

    public List<SubscribePresenter.SubscribeItem> getCachedList() {
        return cachedList;
    }

    /**
     * Passing null also empties the old list. SubscribePresenter caches its own subscribeItems
     * object here, so clearing it empties the presenter's list as well.
     */
    public void setCachedList(List<SubscribePresenter.SubscribeItem> cachedList) {
        if (cachedList == null && this.cachedList != null) {
            this.cachedList.clear();
        }
        this.cachedList = cachedList;
    }

    /**
     * Returns without calling callback if the sender or source is null. The action code sent
     * depends on isRealClick.
     */
    public void sendSubscribeAction(final ActionSender batchActionManager,
                                    final boolean isRealClick,
                                    final SubscribeSource subscribeSource,
                                    final SubscribeResultCallback callback) {
        if (batchActionManager == null || subscribeSource == null) {
            return;
        }
        final long sourceId = subscribeSource.getSourceId();
        batchActionManager.sendIdAction(isRealClick ? 23 : 24, String.valueOf(sourceId),
                new ActionSender.ActionCallback() {
                    @Override
                    public void onResult(boolean result, ActionRecord record) {
                        // On success the map is changed to match, which notifies listeners and
                        // records the id, and nextStatus is isRealClick. On failure the map is
                        // left alone and nextStatus is the opposite, so a failed follow reports
                        // false.
                        boolean nextStatus;
                        if (result) {
                            nextStatus = isRealClick;
                            if (isRealClick) {
                                subscribe(subscribeSource);
                            } else {
                                unsubscribe(sourceId);
                            }
                        } else {
                            nextStatus = !isRealClick;
                        }
                        if (callback != null) {
                            callback.onSubscribeResult(result, sourceId, nextStatus);
                        }
                    }
                });
    }

    public interface SubscribeChangeListener {
        void onSubscribeChanged(long id, boolean isSubscribed);
    }

    public interface SubscribeResultCallback {
        void onSubscribeResult(boolean isSuccess, long id, boolean finalState);
    }

    /**
     * Carries no data; it only signals that a refresh finished or failed.
     */
    public static class SubscribeChangedEvent {
    }
}
