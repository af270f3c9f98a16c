/*
 * Loads the notification list from the API on the network scheduler, merges each page into one
 * NotificationList, hands it to the NotificationController for rendering, and shows a status view
 * when there is nothing to show. Three load types share one path. createLoadObservable builds the
 * request from a cursor, parses the reply and advances the cursors, then
 * loadNotificationsWithCallback merges the result on the main thread. bindView must run before any
 * load finishes, because status updates write to the bound container and views. A subscribe
 * listener keeps follow flags in the list in step with SubscribeManager, and markNotificationsRead
 * posts message ids taken from the current list.
 */
package com.ss.android.application.article.notification.epoxy.list;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ss.android.application.app.api.ApiResponse;
import com.ss.android.application.app.config.AppLocalSettingModel;
import com.ss.android.application.article.feed.ArticleApiClient;
import com.ss.android.application.article.notification.LoadCallback;
import com.ss.android.article.pagenewark.R;
import com.ss.android.application.article.notification.NetworkNotAvailableException;
import com.ss.android.application.article.notification.NotificationList;
import com.ss.android.application.article.notification.NotificationReadRequest;
import com.ss.android.application.article.notification.NotificationStatus;
import com.ss.android.application.article.notification.epoxy.EpoxyException;
import com.ss.android.application.article.subscribe.SubscribeManager;
import com.ss.android.framework.json.GsonProvider;
import com.ss.android.network.threadpool.ThreadPools;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.utils.kit.Logger;

import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class NotificationPresenter {

    public static final String TAG = NotificationPresenter.class.getSimpleName();
    private final Context context;
    private final NotificationController controller;

    /**
     * Both cursors start at 0 and only updateCursor moves them, after a reply passes the success
     * check. A load more issued before any initial load therefore sends 0.
     */
    private long refreshCursor = 0;
    private long loadMoreCursor = 0;

    /**
     * Filled by ButterKnife in bindView and null until then, as is the text view below.
     */
    @BindView(R.id.notification_status_image)
    ImageView mNotificationStatusImage;

    @BindView(R.id.notification_status_text)
    TextView mNotificationStatusText;

    /**
     * Status overlay: hidden with GONE once data exists, and made visible for the empty,
     * no-network and not-found states.
     */
    private ViewGroup container;
    /**
     * Accumulated list across all loads; null until the first accepted reply, which becomes the
     * list whatever its load type.
     */
    private NotificationList notificationList;

    /**
     * Sets mHasFollowed on every item whose user matches, so several items by one user all update,
     * and requests a single model build only when at least one item changed.
     */
    private SubscribeManager.SubscribeChangeListener subscribeListener =
            new SubscribeManager.SubscribeChangeListener() {
                @Override
                public void onSubscribeChanged(long userId, boolean isSubscribe) {
                    boolean changed = false;
                    if (notificationList != null && notificationList.mNotifications != null) {
                        for (NotificationList.NotificationItem item : notificationList.mNotifications) {
                            if (item.mUser != null && item.mUser.mUserId == userId) {
                                item.mUser.mHasFollowed = isSubscribe;
                                changed = true;
                            }
                        }
                    }
                    if (changed) {
                        controller.requestModelBuild();
                    }
                }
            };

    /**
     * Wires the footer's load-more trigger and registers with the SubscribeManager singleton;
     * unregisterListener is the matching removal.
     */
    public NotificationPresenter(Context context,
                                 NotificationController controller) {
        this.context = context;
        this.controller = controller;
        controller.setFooterLoadMoreListener(new FooterLoadMoreListener() {
            @Override
            public void loadMore() {
                // Checks the network before starting, so an offline trigger only sets footer
                // status 1 and rebuilds, and no request is made.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    controller.setFooterStatus(1);
                    controller.requestModelBuild();
                    return;
                }
                // The rebuild is requested right away, so the footer change renders before the
                // asynchronous load returns.
                controller.setFooterStatus(0);
                loadNotifications(2);
                controller.requestModelBuild();
            }
        });

        SubscribeManager.getInstance().addListener(subscribeListener);
    }

    public void unregisterListener() {
        SubscribeManager.getInstance().removeListener(subscribeListener);
    }

    /**
     * Must run before any load result arrives, since updateStatus dereferences the container and
     * both bound views.
     */
    public void bindView(ViewGroup container) {
        this.container = container;
        ButterKnife.bind(this, container);
    }

    public void loadNotifications(int loadType) {
        loadNotificationsWithCallback(loadType, null);
    }

    // loadType: 0 = initial, 1 = refresh, 2 = load more
    public void loadNotificationsWithCallback(final int loadType,
                                              final LoadCallback callback) {
        // The source emits on the network scheduler; observeOn moves onNext, onCompleted and
        // onError to the main thread, where the controller and views are touched.
        createLoadObservable(loadType)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<NotificationList>() {
                    @Override
                    @TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
                    public void onNext(NotificationList data) {
                        handleLoaded(data);
                    }

                    @Override
                    public void onCompleted() {
                        // Also runs when the reply failed the success check, because
                        // createLoadObservable then completes without emitting, so the callback
                        // cannot tell that case from a success.
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof EpoxyException) {
                        }
                        // Only the initial load shows a full-screen status and only load more
                        // updates the footer; a failed refresh changes nothing on screen and
                        // reaches only the callback.
                        switch (loadType) {
                            case 0:
                                if (e instanceof NetworkNotAvailableException) {
                                    updateStatus(NotificationStatus.NO_NETWORK);
                                } else {
                                    updateStatus(NotificationStatus.NO_DATA);
                                }
                                break;

                            case 2:
                                controller.setFooterStatus(2);
                                controller.requestModelBuild();
                                break;
                        }

                        if (callback != null) {
                            callback.onError(e);
                        }
                    }

                    @TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
                    public void handleLoaded(NotificationList data) {
                        // With no list yet, the result is taken whole, so a refresh or load more
                        // that lands first still becomes the entire list.
                        if (notificationList == null) {
                            notificationList = data;
                        } else {
                            switch (loadType) {
                                case 0:
                                    notificationList = data;
                                    break;
                                case 1:
                                    // Refresh merges with flag false and load more with true; the
                                    // list that merge returns is the one kept from then on.
                                    notificationList = notificationList.merge(data, false);
                                    break;
                                case 2:
                                    notificationList = notificationList.merge(data, true);
                                    break;
                            }
                        }

                        controller.setNotificationList(notificationList);
                        controller.requestModelBuild();
                        // Status is recomputed from the merged list, so an empty load-more page
                        // keeps HAS_DATA while earlier items remain.
                        updateStatus(notificationList.mNotifications.size() == 0 ? NotificationStatus.NO_DATA : NotificationStatus.HAS_DATA);
                    }
                });
    }

    /**
     * The network check, request and parse run on the network scheduler each time the observable
     * is subscribed.
     */
    private Observable<NotificationList> createLoadObservable(final int loadType) {
        return Observable.create(new Observable.OnSubscribe<NotificationList>() {
            @Override
            public void call(Subscriber<? super NotificationList> subscriber) {
                // Fails before touching the API; on an initial load, onError turns this exception
                // into the no-network status.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    subscriber.onError(new NetworkNotAvailableException());
                } else {
                    // Called on the network scheduler thread, not the main thread.
                    controller.setFooterStatus(0);

                    Map<String, Object> params = new ArrayMap<>();
                    // Initial loads send no cursor. Load more sends loadMoreCursor under
                    // maxCursorKey and refresh sends refreshCursor under minCursorKey; after an
                    // initial page with mMinBehotTime 100 and mMaxBehotTime 500, load more sends
                    // 100 and refresh sends 500.
                    switch (loadType) {
                        case 0:
                            Logger.d(TAG, "loadType: initial");
                            break;
                        case 2:
                            params.put(ArticleApiClient.maxCursorKey, loadMoreCursor);
                            Logger.d(TAG, "loadType: load more " + loadMoreCursor);
                            break;
                        case 1:
                            params.put(ArticleApiClient.minCursorKey, refreshCursor);
                            Logger.d(TAG, "loadType: refresh " + refreshCursor);
                            break;
                    }

                    String jsonResponse = null;
                    try {
                        jsonResponse = ArticleApiClient
                                .getInstance()
                                .getNotificationList(params, buildFilters());
                    } catch (Exception e) {
                        // Request failures go to onError and return here, so no cursor moves.
                        subscriber.onError(e);
                        return;
                    }
                    Logger.d(TAG, "doLoadNotifications: " + jsonResponse);

                    ApiResponse<NotificationList> apiResponse =
                            GsonProvider.getGson().fromJson(jsonResponse,
                                    new TypeToken<ApiResponse<NotificationList>>() {
                                    }.getType());
                    // A reply counts only if it parses, its message is exactly "success" and it
                    // carries data; only then are the cursors advanced and a value emitted.
                    if (apiResponse != null
                            && "success".equals(apiResponse.message)
                            && apiResponse.getData() != null) {
                        NotificationList notificationList = apiResponse.getData();
                        updateCursor(notificationList, loadType);
                        subscriber.onNext(notificationList);
                    } else {
                        // Rejected replies are logged to Crashlytics, not raised, so the stream
                        // falls through to onCompleted with no onNext.
                        if (apiResponse == null) {
                            Crashlytics.logException(new Exception(
                                    "NotificationList error: " + apiResponse + " " + jsonResponse));
                        } else {
                            Crashlytics.logException(new Exception(
                                    "NotificationList error: " + apiResponse.message + " " + apiResponse.getData()));
                        }
                    }

                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(ThreadPools.getNetworkScheduler());
    }

    // Excludes the notification types that are switched off in the local settings
    public static JsonObject buildFilters() {
        // Each setting that is off adds one fixed type code to the array; with every setting on,
        // the request still carries an empty "filters" array.
        JsonObject jsonObject = new JsonObject();
        JsonArray filters = new JsonArray();
        if (!AppLocalSettingModel.getInstance().showSettingsNotificationIncome.get()) {
            filters.add(101);
        }
        if (!AppLocalSettingModel.getInstance().showSettingsNotificationComment.get()) {
            filters.add(32);
        }
        if (!AppLocalSettingModel.getInstance().showSettingsNotificationLike.get()) {
            filters.add(40);
        }
        if (!AppLocalSettingModel.getInstance().showSettingsNotificationViewCount.get()) {
            filters.add(100);
        }
        if (!AppLocalSettingModel.getInstance().showSettingsNotificationInviteIncome.get()) {
            filters.add(43);
        }
        jsonObject.add("filters", filters);
        return jsonObject;
    }

    /**
     * HAS_DATA hides the overlay; the other states set the image, plus the text for NO_DATA and
     * NO_NETWORK, and show it.
     */
    private void updateStatus(NotificationStatus status) {
        Logger.d(TAG, "updateNotificationStatus: " + status);
        switch (status) {
            case HAS_DATA:
                container.setVisibility(View.GONE);
                break;
            case NO_DATA:
                mNotificationStatusImage.setImageResource(com.ss.android.article.pagenewark.R.drawable.pic_no_notification_notification);
                mNotificationStatusText.setText(com.ss.android.ad.R.string.notification_status_empty);
                container.setVisibility(View.VISIBLE);
                break;
            case NO_NETWORK:
                mNotificationStatusImage.setImageResource(com.ss.android.article.pagenewark.R.drawable.not_network_loading);
                mNotificationStatusText.setText(com.ss.android.ad.R.string.notification_status_no_network);
                container.setVisibility(View.VISIBLE);
                break;
            case NOT_FOUND:
                mNotificationStatusImage.setImageResource(com.ss.android.article.pagenewark.R.drawable.loading_404);
                container.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * An initial load sets both cursors, load more only loadMoreCursor and refresh only
     * refreshCursor, so each of the two later types advances only its own end. It runs on the
     * network thread, before onNext is delivered.
     */
    private void updateCursor(NotificationList notificationList, int loadType) {
        switch (loadType) {
            case 0:
                loadMoreCursor = notificationList.mMinBehotTime;
                refreshCursor = notificationList.mMaxBehotTime;
                break;
            case 2:
                loadMoreCursor = notificationList.mMinBehotTime;
                break;
            case 1:
                refreshCursor = notificationList.mMaxBehotTime;
                break;
        }
        Logger.d(TAG, "update Cursor" + refreshCursor + " " + loadMoreCursor);
    }

    /**
     * Does nothing before the first accepted load. Ids are gathered on the background scheduler
     * and posted on the network scheduler, and the parsed reply is emitted to a subscriber that
     * handles nothing.
     */
    public void markNotificationsRead() {
        if (notificationList != null) {
            readMessageIds()
                    .observeOn(ThreadPools.getNetworkScheduler())
                    .flatMap(new Func1<List<Long>, Observable<ApiResponse>>() {
                        @Override
                        public Observable<ApiResponse> call(List<Long> ids) {
                            for (int i = 0; i < ids.size(); i++) {
                                Logger.d(TAG, "postNotificationRead onNext: " + ids.get(i));
                            }

                            // Every gathered id goes out in one request.
                            NotificationReadRequest confirm = new NotificationReadRequest(ids);
                            String resp = null;
                            try {
                                resp = ArticleApiClient.getInstance().markNotificationRead(confirm);
                            } catch (Exception e) {
                            }
                            ApiResponse apiResponse = GsonProvider.getGson().fromJson(resp, ApiResponse.class);
                            return Observable.just(apiResponse);
                        }
                    })
                    .subscribe();
        }
    }

    /**
     * Keeps items whose mStatus is 2, maps them to message ids and caps the result at 300, so 450
     * matches send only the first 300. toList emits once even when nothing matches, so a request
     * with an empty id list can still be sent.
     */
    private Observable<List<Long>> readMessageIds() {
        return Observable.from(notificationList.mNotifications)
                .subscribeOn(ThreadPools.getBackgroundScheduler())
                .filter(new Func1<NotificationList.NotificationItem, Boolean>() {
                    @Override
                    public Boolean call(NotificationList.NotificationItem item) {
                        return item.mStatus == 2L;
                    }
                })
                .map(new Func1<NotificationList.NotificationItem, Long>() {
                    @Override
                    public Long call(NotificationList.NotificationItem item) {
                        return item.mMsgId;
                    }
                })
                .take(300)
                .toList();
    }
}
