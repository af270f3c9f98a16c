/*
 * Loads and holds the sources shown on a subscribe page, and turns follow toggles into
 * SubscribeManager changes and reported events. refresh rebuilds the list from the sources
 * SubscribeManager already holds. loadMore pages a category's sources from the server with a
 * cursor and appends only sources not already listed. Both run off the main thread and pass the
 * shared items list to a LoadCallback on the main thread. The constructor registers the instance
 * with SubscribeManager, which relays changes to the SubscribeView, so the owner must call
 * unregister when it goes away.
 */
package com.ss.android.application.article.subscribe;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.ss.android.application.app.api.ApiResponse;
import com.ss.android.application.app.batchaction.ActionSender;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.app.nativeprofile.follow.FollowRequester;
import com.ss.android.application.article.feed.ArticleApiClient;
import com.ss.android.framework.json.GsonProvider;
import com.ss.android.framework.statistic.event.BaseEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.network.threadpool.ThreadPools;
import com.ss.android.utils.kit.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class SubscribeRepository implements SubscribeManager.SubscribeChangeListener {
    private static final String TAG = SubscribeRepository.class.getSimpleName();
    /**
     * cursor and hasMore carry paging state between loadMore calls and are overwritten from each
     * successful response; cursor starts at 0 for the first page.
     */
    private int cursor = 0;
    private int pageSize = 20;
    private boolean hasMore = true;
    /**
     * Shared result list. Background threads change it under its own lock, and callbacks receive
     * it by reference on the main thread. refresh replaces its contents; loadMore appends to them.
     */
    private List<SubscribeSource> items = new ArrayList<>();
    private EventParams statistics;
    private SubscribeView view;
    private ActionSender batchManager;
    private boolean loading = false;
    private SubscribeManager subscribeManager;

    public SubscribeRepository(Context context, EventParams statistics,
        SubscribeView view) {
        this.statistics = statistics;
        this.view = view;
        batchManager = new ActionSender(context, AppCore.getInstance());
        subscribeManager = SubscribeManager.getInstance();
        // From here on the manager keeps a reference to this instance until unregister is called.
        subscribeManager.addListener(this);
    }

    @Override
    public void onSubscribeChanged(long sourceId, boolean subscribed) {
        // Changes made anywhere are forwarded to the view by source id only; the subscribed flag
        // is not used here, because the view reads the current state back from the manager.
        view.onFollowChanged(sourceId);
        view.onLoadingChanged(!subscribeManager.isEmpty());
        loading = true;
    }

    public void unregister() {
        subscribeManager.removeListener(this);
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void refresh(final LoadCallback callback) {
        if (view != null) {
            // Each load shows the loading indicator before it starts; onCompleted or onError hides
            // it again on the main thread.
            view.showLoading();
        }
        Observable.create(new Observable.OnSubscribe<Boolean>() {
                  @Override
                  public void call(Subscriber<? super Boolean> subscriber) {
                      try {
                          List<SubscribeSource> localItems = new ArrayList<>();
                          if (subscribeManager.getSubscribedSources() != null) {

                              for (Map.Entry<Long, SubscribeSource> item : subscribeManager
                                  .getSubscribedSources()
                                  .entrySet()) {
                                  SubscribeSource subscribeSource = item.getValue();
                                  // Only entries with a positive id and a non-empty name are
                                  // listed. Each one is marked subscribed because it comes from
                                  // the manager's subscribed set.
                                  if (subscribeSource.getSourceId() > 0 && !TextUtils
                                      .isEmpty(subscribeSource.getSourceName())) {
                                      subscribeSource.setHasSubscribed(1);
                                      localItems.add(subscribeSource);
                                  }
                              }
                          }
                          // The list is rebuilt on a computation thread, so clear and addAll run
                          // under the same lock that loadMore uses when it appends.
                          synchronized (items) {
                              items.clear();
                              items.addAll(localItems);
                          }
                          // onNext is emitted only when something was found. With no valid
                          // subscribed sources, onSuccess is never called and the view only
                          // receives hideLoading.
                          if (!items.isEmpty()) {
                              subscriber.onNext(true);
                          }
                      } catch (Exception e) {
                          subscriber.onError(e);
                      }
                      subscriber.onCompleted();
                  }
              })
            .subscribeOn(ThreadPools.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<Boolean>() {
                @Override
                public void onCompleted() {
                    if (view != null) {
                        view.hideLoading();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    if (callback != null) {
                        callback.onError(e);
                    }
                    if (view != null) {
                        view.hideLoading();
                    }
                }

                @Override
                public void onNext(Boolean hasMore) {
                    if (callback != null) {
                        // The Boolean parameter shadows the hasMore field: true passes the shared
                        // list and false passes null. refresh only ever emits true.
                        callback.onSuccess(hasMore ? items : null);
                    }
                }
            });

    }

    public void loadMore(final long categoryId, final LoadCallback callback) {
        // Once a response has reported has_more as false, later calls return without a request, so
        // reaching the list end again issues nothing.
        if (hasMore()) {
            Logger.d(TAG, "HasMore is " + hasMore());
            if (view != null) {
                view.showLoading();
            }
            Observable.create(new Observable.OnSubscribe<Boolean>() {
                      @Override
                      public void call(Subscriber<? super Boolean> subscriber) {
                          try {
                              final Map<String, Object> params = new HashMap<>();
                              // Asks for one page of the category starting at the cursor from the
                              // previous response, with a page size of 20.
                              params.put("category_id", categoryId);
                              params.put("cursor", cursor);
                              params.put("count", pageSize);
                              String rsp = ArticleApiClient.getInstance().getSubscribeMediasByCategory(params);
                              ApiResponse<SubscribeResponse.SubscribeSourcePage> listApiResponse =
                                  GsonProvider.getGson().fromJson(rsp,
                                      new TypeToken<ApiResponse<SubscribeResponse.SubscribeSourcePage>>() {
                                      }.getType());
                              // A response counts as a page only if it parses, its message equals
                              // "success" and it carries data. Anything else emits false, so the
                              // callback gets null. Exceptions from the network call or from Gson
                              // go to onError instead.
                              if (listApiResponse != null && "success"
                                  .equals(listApiResponse.message) && listApiResponse.getData() !=
                                  null) {
                                  SubscribeResponse.SubscribeSourcePage sourcePage = listApiResponse.getData();
                                  // These fields are written on the IO thread and read again by
                                  // the next loadMore call.
                                  hasMore = sourcePage.has_more;
                                  cursor = sourcePage.next_cursor;
                                  synchronized (items) {
                                      // Sources whose id is already in the list are dropped before
                                      // appending, so overlapping pages do not produce duplicate
                                      // rows.
                                      List<SubscribeSource> randomSources = excludeSubscribed(items,
                                          sourcePage.source);
                                      if (randomSources != null) {
                                          items.addAll(randomSources);
                                      }
                                  }
                                  subscriber.onNext(true);
                              } else {
                                  subscriber.onNext(false);
                              }
                          } catch (Exception e) {
                              subscriber.onError(e);
                          }
                          subscriber.onCompleted();
                      }
                  })
                .subscribeOn(ThreadPools.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        if (view != null) {
                            view.hideLoading();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onError(e);
                        }
                        if (view != null) {
                            view.hideLoading();
                        }
                    }

                    @Override
                    public void onNext(Boolean hasMore) {
                        if (callback != null) {
                            // false here means the request did not return a usable page.
                            callback.onSuccess(hasMore ? items : null);
                        }
                    }
                });
        }
    }

    /**
     * Returns null when the second list is null or empty. Returns the second list itself when the
     * first is null or empty. Otherwise returns a new list without the entries whose id appears in
     * the first list, and neither input is modified. Example: first list ids [1, 2] and second [2,
     * 3, 2] give [3]. Each candidate is compared with every followed source, so the work grows
     * with the product of the two sizes.
     */
    public static List<SubscribeSource> excludeSubscribed(List<SubscribeSource> myFollowSources,
        List<SubscribeSource> randomSources) {
        if (randomSources == null || randomSources.isEmpty()) {
            randomSources = null;
        } else {
            if (myFollowSources != null && !myFollowSources.isEmpty()) {
                randomSources = new ArrayList<>(randomSources);
                Iterator<SubscribeSource> iterator = randomSources.iterator();
                while (iterator.hasNext()) {
                    SubscribeSource item = iterator.next();
                    for (SubscribeSource source : myFollowSources) {
                        if (source.getSourceId() == item.getSourceId()) {
                            iterator.remove();
                        }
                    }
                }
            }
        }
        return randomSources;
    }

    /**
     * onSuccess receives either null or the repository's live list, which later loads keep
     * changing.
     */
    public interface LoadCallback {
        void onSuccess(List<SubscribeSource> items);

        void onError(Throwable e);
    }

    /**
     * Implemented by the screen. showLoading and hideLoading bracket each load, onFollowChanged
     * receives a source id whose follow state may have changed, and sendEvent lets the screen
     * report an event with its own parameters added.
     */
    public interface SubscribeView {
        void showLoading();

        void hideLoading();

        void onFollowChanged(long sourceId);

        void onLoadingChanged(boolean inLoading);

        void sendEvent(BaseEvent event, Map<String, Object> extraParams);
    }

    /**
     * Applies the change to SubscribeManager at once, then sends it through the batch
     * ActionSender. When the result arrives, the callback reports a follow or unfollow event,
     * reverts the local change if the request failed, and tells the view to redraw the source.
     */
    public void setFollowed(final boolean shouldBeSubscribed, final SubscribeSource source) {
        if (shouldBeSubscribed) {
            subscribeManager.subscribeSource(source, true);
        } else {
            subscribeManager.unsubscribeSource(source.getSourceId(), true);
        }
        SubscribeManager.getInstance().sendSubscribeAction(batchManager,
            shouldBeSubscribed, source, new SubscribeManager.SubscribeResultCallback() {
            @Override
            public void onSubscribeResult(boolean success, long sourceId, boolean subscribe) {
                // An exception anywhere in this block is swallowed, which also skips the later
                // steps in the block, including the revert and the view update.
                try {
                    Map<String, Object> extraParams = new HashMap<>();
                    extraParams
                        .put("Subscribe Source ID",
                            String.valueOf(source.getSourceId()));
                    extraParams
                        .put("View", "Subscribe Category Page");
                    FollowRequester
                        .reportArticleEvent(statistics, null, "0", 0, 0, null);

                    String eventParam = FollowRequester.buildEventJson(null, "0", 0, 0
                            , null);
                    // Both branches fill the same fields; only the event class differs, so the
                    // follow and unfollow events can be told apart.
                    if (shouldBeSubscribed) {
                        ArticleEvents.SubscribeSourceFollow event =
                            new ArticleEvents.SubscribeSourceFollow();
                        event.mSubscribeSourceId = String.valueOf(source.getSourceId());
                        event.mSource =
                            (String) statistics.getParam("follow_position", 2);
                        event.combineJsonObject(eventParam);
                        view.sendEvent(event, extraParams);
                        EventReporter.report(BaseApplication.getInstance(),
                            event.toV3(statistics));
                    } else {
                        ArticleEvents.SubscribeSourceUnfollow event = new ArticleEvents
                            .SubscribeSourceUnfollow();
                        event.mSubscribeSourceId = String.valueOf(source.getSourceId());
                        event.mSource =
                            (String) statistics.getParam("follow_position", 2);
                        event.combineJsonObject(eventParam);
                        view.sendEvent(event, extraParams);
                        EventReporter.report(BaseApplication.getInstance(),
                            event.toV3(statistics));
                    }

                    // Events were already reported above, so a failed request still produces a
                    // follow or unfollow event before the local state is rolled back.
                    if (!success) {
                        if (shouldBeSubscribed) {
                            subscribeManager.unsubscribe(source.getSourceId());
                        } else {
                            subscribeManager.subscribe(source);
                        }
                    }

                    // Runs on success and on failure, so the view can re-enable its button and
                    // show the final state.
                    view.onFollowChanged(source.getSourceId());
                } catch (Exception e) {
                    // do nothing.
                }
            }
        });
    }
}
