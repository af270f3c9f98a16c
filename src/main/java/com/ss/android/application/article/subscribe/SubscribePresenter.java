/*
 * Builds the subscribe screen's rows from the category API and relays follow results to a
 * SubscribeView. loadSubscribeList reuses SubscribeManager's cached list when it has items.
 * Otherwise it fetches categories off the main thread, flattens them into SubscribeItem rows and
 * stores that list back as the manager's cache. changeSubscription sends the action through
 * SubscribeManager, reports analytics events and updates the source's flag. The constructor
 * registers the presenter as a manager listener, and unregister removes it again.
 */
package com.ss.android.application.article.subscribe;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.ss.android.application.app.api.ApiResponse;
import com.ss.android.application.app.batchaction.ActionSender;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.app.nativeprofile.follow.FollowRequester;
import com.ss.android.application.article.feed.ArticleApiClient;
import com.ss.android.application.article.subscribe.SubscribeManager.SubscribeChangeListener;
import com.ss.android.application.article.subscribe.SubscribeManager.SubscribeResultCallback;
import com.ss.android.application.article.subscribe.SubscribeResponse.SubscribeCategory;
import com.ss.android.application.article.subscribe.SubscribeResponse.SubscribeData;
import com.ss.android.application.article.subscribe.SubscribeResponse.SubscribeGroup;
import com.ss.android.framework.json.GsonProvider;
import com.ss.android.framework.statistic.event.BaseEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.network.threadpool.ThreadPools;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class SubscribePresenter implements SubscribeChangeListener {
    private static final String TAG = SubscribePresenter.class.getSimpleName();
    /**
     * Replaced by the manager's cached list on the cached path, or cleared and refilled by a
     * successful fetch. After handleResult, this field and the manager's cache are the same list
     * object.
     */
    private List<SubscribeItem> subscribeItems = new ArrayList<>();
    private SubscribeView viewCallback;
    private ActionSender batchActionManager;

    private EventParams statistic;

    private Context context;

    private SubscribeManager subscribeManager;


    public SubscribePresenter(Context context, EventParams statistic, SubscribeView viewCallback) {
        this.context = context;
        this.statistic = statistic;
        this.viewCallback = viewCallback;

        this.batchActionManager = new ActionSender(context, AppCore.getInstance());
        this.subscribeManager = SubscribeManager.getInstance();
        subscribeManager.addListener(this);
    }

    /**
     * Called from SubscribeManager.notifyListeners on whichever thread changed the subscription.
     * The second argument is computed from whether the manager's map is empty.
     */
    @Override
    public void onSubscribeChanged(long id, boolean isSubscribed) {
        viewCallback.onSourceId(id);
        viewCallback.setEmptyState(!subscribeManager.isEmpty());
    }

    public void unregister() {
        subscribeManager.removeListener(this);
    }

    /**
     * Sends the action with isRealClick true, so on success the manager subscribes the source and
     * nextStatus is true; on failure nextStatus is false.
     */
    public void changeSubscription(int source, final SubscribeSource subscribeSource) {
        SubscribeManager.getInstance().sendSubscribeAction(batchActionManager, true, subscribeSource,
                new SubscribeResultCallback() {
                    @Override
                    public void onSubscribeResult(boolean success, long sourceId, boolean nextStatus) {
                        try {
                            Map<String, Object> statisticParams = new HashMap<>();
                            statisticParams.put("View", "Subscribe Front Page");

                            String article_id = "0";
                            long group_id = 0;
                            long item_id = 0;
                            String category = null;
                            // The events carry zero ids and a null category. They are reported
                            // whether or not the action succeeded, with nextStatus choosing follow
                            // or unfollow.
                            FollowRequester.reportArticleEvent(statistic, null,
                                    article_id, group_id, item_id, category);
                            String jsonData = FollowRequester.buildEventJson(null, article_id, group_id, item_id, category);

                            if (nextStatus) {
                                ArticleEvents.SubscribeSourceFollow subscribeSourceFollow = new ArticleEvents.SubscribeSourceFollow();
                                subscribeSourceFollow.mSubscribeSourceId = String.valueOf(subscribeSource.getSourceId());
                                // The parameter is cast to String. A ClassCastException, or any
                                // other exception in this block, is swallowed below and also skips
                                // the flag update at the end.
                                subscribeSourceFollow.mSource = (String) statistic.getParam("follow_position", 2);
                                subscribeSourceFollow.combineJsonObject(jsonData);
                                viewCallback.sendStatistic(subscribeSourceFollow, statisticParams);
                                EventReporter.report(BaseApplication.getInstance(), subscribeSourceFollow.toV3(statistic));
                            } else {
                                ArticleEvents.SubscribeSourceUnfollow subscribeSourceUnfollow = new ArticleEvents.SubscribeSourceUnfollow();
                                subscribeSourceUnfollow.mSubscribeSourceId = String.valueOf(subscribeSource.getSourceId());
                                subscribeSourceUnfollow.mSource = (String) statistic.getParam("follow_position", 2);
                                subscribeSourceUnfollow.combineJsonObject(jsonData);
                                viewCallback.sendStatistic(subscribeSourceUnfollow, statisticParams);
                                EventReporter.report(BaseApplication.getInstance(), subscribeSourceUnfollow.toV3(statistic));
                            }
                            // On success the source's flag becomes 1 or 0. On failure the flag is
                            // unchanged and only the source id is passed to the view.
                            if (success) {
                                subscribeSource.setHasSubscribed(nextStatus ? 1 : 0);
                            } else {
                                viewCallback.onSourceId(subscribeSource.getSourceId());
                            }
                        } catch (Exception e) {
                            // ignored
                        }
                    }
                });
    }

    /**
     * Serves the manager's cached list when it is non-empty, otherwise fetches it in the
     * background. On the cached path, callback is used only when non-null and onLoadEnd is called
     * right away.
     */
    public void loadSubscribeList(final SubscribeListCallback callback) {
        // Each path below ends with onLoadEnd, including the error path.
        if (viewCallback != null) {
            viewCallback.onLoadStart();
        }

        // return the cached list.
        List<SubscribeItem> cachedList = subscribeManager.getCachedList();
        if (cachedList != null && !cachedList.isEmpty()) {
            // update the subscribed flags only when there are pending changes.
            if (subscribeManager.hasPendingChanges()) {
                markSubscribed(cachedList);
            }
            subscribeItems = cachedList;
            if (callback != null) {
                callback.onLoaded(subscribeItems);
            }
            if (viewCallback != null) {
                viewCallback.onLoadEnd();
            }
            return;
        }

        // On the background scheduler, the response counts only with message "success" and
        // non-null data. Rows are appended in order: each top group with sources adds a header
        // row, then one row holding all its sources; each collapse category with groups adds a
        // title-only header, then one item row per group. Example: two top groups and one category
        // of three groups gives 2 × 2 + 1 + 3 = 8 rows.
        Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                Subscriber<? super Boolean> aSubscriber = (Subscriber<? super Boolean>) o;
                try {
                    String json = ArticleApiClient.getInstance().getSubscribeCategories();
                    Type type = new TypeToken<ApiResponse<SubscribeData>>() {
                    }.getType();
                    ApiResponse<SubscribeData> response = GsonProvider.getGson().fromJson(json, type);
                    if (response != null && "success".equals(response.message) && response.getData() != null) {
                        // Cleared only after a successful response, so a failed response leaves
                        // the previous rows in place.
                        subscribeItems.clear();
                        SubscribeData data = response.getData();
                        if (data.top != null && data.top.size() > 0) {
                            for (SubscribeGroup group : data.top) {
                                ArrayList<SubscribeSource> sources = group.getSource();
                                if (sources != null) {
                                    SubscribeItem item = new SubscribeItem();
                                    item.groupId = group.getId();
                                    item.title = group.getName();
                                    item.hasMore = group.getHasMore();
                                    item.type = SubscribeItem.TYPE_SUBSCRIBE_GROUP_HEADER;
                                    subscribeItems.add(item);

                                    SubscribeItem sourceItem = new SubscribeItem();
                                    sourceItem.type = SubscribeItem.TYPE_SUBSCRIBE_TOP_SOURCE;
                                    sourceItem.sources = sources;
                                    subscribeItems.add(sourceItem);
                                }
                            }
                        }

                        if (data.collapse != null && data.collapse.size() > 0) {
                            for (SubscribeCategory category : data.collapse) {
                                ArrayList<SubscribeGroup> groups = category.getCategory();
                                if (groups != null) {
                                    // add the category item.
                                    SubscribeItem categoryItem = new SubscribeItem();
                                    categoryItem.title = category.getTitle();
                                    categoryItem.type = SubscribeItem.TYPE_SUBSCRIBE_GROUP_HEADER;
                                    subscribeItems.add(categoryItem);

                                    for (int i = 0; i < groups.size(); i++) {
                                        SubscribeItem subscribeItem = new SubscribeItem();
                                        subscribeItem.title = groups.get(i).getName();
                                        subscribeItem.groupId = groups.get(i).getId();
                                        subscribeItem.hasMore = groups.get(i).getHasMore();
                                        subscribeItem.type = SubscribeItem.TYPE_SUBSCRIBE_GROUP_ITEM;
                                        subscribeItems.add(subscribeItem);
                                    }
                                }
                            }
                        }
                        // Both true and false go through onNext. An exception goes to onError, and
                        // onCompleted is called after either.
                        aSubscriber.onNext(true);
                    } else {
                        aSubscriber.onNext(false);
                    }
                } catch (Exception e) {
                    aSubscriber.onError(e);
                }
                aSubscriber.onCompleted();
            }
        }).subscribeOn(ThreadPools.getBackgroundScheduler()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onNext(Boolean result) {
                handleResult(result);
            }

            @Override
            public void onCompleted() {
                if (viewCallback != null) {
                    viewCallback.onLoadEnd();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    callback.onError(e);
                }
                if (viewCallback != null) {
                    viewCallback.onLoadEnd();
                }
            }

            // The Boolean is not checked, so onLoaded also fires after a failed response, with
            // whatever rows the list held before. The list becomes the manager's cache only when a
            // callback was given.
            private void handleResult(final Boolean result) {
                if (callback != null) {
                    callback.onLoaded(subscribeItems);
                    subscribeManager.setCachedList(subscribeItems);
                }
            }
        });
    }

    /**
     * Only TYPE_SUBSCRIBE_TOP_SOURCE rows carry sources. Each source gets 1 if its id is a key in
     * the manager's map, else 0.
     */
    private void markSubscribed(List<SubscribeItem> items) {
        Set<Long> subscribes = subscribeManager.getSubscribedSources().keySet();
        for (SubscribeItem item : items) {
            if (item.type == SubscribeItem.TYPE_SUBSCRIBE_TOP_SOURCE) {
                for (SubscribeSource source : item.sources) {
                    source.setHasSubscribed(subscribes.contains(source.getSourceId()) ? 1 : 0);
                }
            }
        }
    }

    /**
     * onLoaded receives either the cached list or the freshly built one, which is then cached.
     */
    public interface SubscribeListCallback {
        void onLoaded(List<SubscribeItem> subscribes);

        void onError(Throwable t);
    }

    /**
     * One row of the flattened list, with type deciding which fields are set. Top-group headers
     * have title, groupId and hasMore; collapse-category headers have only a title; group items
     * have title, groupId and hasMore; top-source rows have only sources.
     */
    public static class SubscribeItem {
        // title
        public static final int TYPE_SUBSCRIBE_GROUP_HEADER = 1;
        // sub group item
        public static final int TYPE_SUBSCRIBE_GROUP_ITEM = 2;
        // group contains source
        public static final int TYPE_SUBSCRIBE_TOP_SOURCE = 3;

        public String title;
        public int type;
        public long groupId;
        public ArrayList<SubscribeSource> sources;
        public boolean hasMore;
    }

    /**
     * onLoadStart and onLoadEnd bracket each loadSubscribeList call. sendStatistic receives every
     * follow or unfollow event along with a View parameter.
     */
    public interface SubscribeView {
        void sendStatistic(BaseEvent event, Map<String, Object> params);

        void onSourceId(long sourceId);

        void onLoadStart();

        void onLoadEnd();

        void setEmptyState(boolean isEmpty);
    }
}
