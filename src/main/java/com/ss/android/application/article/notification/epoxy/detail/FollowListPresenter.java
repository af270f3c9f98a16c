/*
 * Loads notification pages for one message id and type and pushes them into a
 * FollowListController. loadData(type) runs fetchNotifications on the network scheduler.
 * fetchFollowList folds the result into the cached NotificationList and converts it with toPage,
 * and the observer then updates the controller and status layout on the main thread. Type 0
 * replaces the cache; type 1 sends the stored minBehotTime as the cursor and merges. A
 * SubscribeManager listener, registered in the constructor, copies follow changes into the cached
 * items, and bindStatusLayout has to run before any result reaches updateStatus.
 */
package com.ss.android.application.article.notification.epoxy.detail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.reflect.TypeToken;
import com.ss.android.application.app.api.ApiResponse;
import com.ss.android.application.article.feed.ArticleApiClient;
import com.ss.android.application.article.notification.NetworkNotAvailableException;
import com.ss.android.application.article.notification.NotificationList;
import com.ss.android.application.article.notification.NotificationStatus;
import com.ss.android.application.article.notification.epoxy.list.FooterLoadMoreListener;
import com.ss.android.application.article.subscribe.SubscribeManager;
import com.ss.android.application.social.SocialData;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.json.GsonProvider;
import com.ss.android.network.threadpool.ThreadPools;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.utils.kit.Logger;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * Fetches data from service
 */
public class FollowListPresenter {
    public static final String TAG = FollowListPresenter.class.getSimpleName();
    /**
     * The image and text views are filled by bindStatusLayout from inside the status layout, and
     * only updateStatus reads them.
     */
    @BindView(R.id.notification_status_image)
    ImageView mNotificationStatusImage;
    @BindView(R.id.notification_status_text)
    TextView mNotificationStatusText;
    private ViewGroup statusLayout;

    /**
     * These bounds come from the last response. Only minBehotTime is sent back, as the cursor for
     * type 1 requests.
     */
    private long maxBehotTime = 0L;
    private long minBehotTime = 0L;
    private long msgId = 0L;
    private int msgType = 0;
    private Context context;
    /**
     * Holds the combined list across pages. fetchFollowList replaces or merges into it, and the
     * follow listener edits its items in place.
     */
    private NotificationList notifications;
    private FollowListController controller;

    public FollowListPresenter(Context context, long msgId, int msgType,
                               FollowListController controller) {
        this.msgId = msgId;
        this.msgType = msgType;
        this.controller = controller;
        this.context = context;

        this.controller.setFooterLoadMoreListener(new FooterLoadMoreListener() {
            @Override
            public void loadMore() {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    controller.setFooterStatus(1);
                }

                // Whatever the network check finds, the status ends at 0 before the rebuild.
                // Without a network, the type 1 fetch then fails inside fetchNotifications, and
                // loadData's error branch sets the status to 2.
                controller.setFooterStatus(0);
                controller.requestModelBuild();
                loadData(1);
            }
        });

        // The listener keeps a reference to this presenter until unregisterListener removes it.
        SubscribeManager.getInstance().addListener(followListener);
    }

    /**
     * Updates the follow flag on every cached item whose user id matches. It republishes the page
     * and rebuilds only if at least one item matched. For example, if user 42 appears in two
     * items, both flags change and there is a single rebuild.
     */
    private SubscribeManager.SubscribeChangeListener followListener = new SubscribeManager.SubscribeChangeListener() {
        @Override
        public void onSubscribeChanged(long userId, boolean hasFollowed) {
            if (notifications != null && notifications.mNotifications != null) {
                boolean changed = false;
                for (NotificationList.NotificationItem item : notifications.mNotifications) {
                    if (item.mUser != null && item.mUser.mUserId == userId) {
                        item.mUser.mHasFollowed = hasFollowed;
                        changed = true;
                    }
                }

                if (changed) {
                    controller.setFollowStatusList(notifications.toPage());
                    controller.requestModelBuild();
                }
            }
        }
    };

    public void unregisterListener() {
        SubscribeManager.getInstance().removeListener(followListener);
    }

    /**
     * Each subscription checks the network and makes its own request. A response that is not
     * "success", or that has no data, completes without emitting, so loadData's onNext does not
     * run and the screen keeps its previous state.
     */
    public Observable<NotificationList> fetchNotifications(final long msgId, final int msgType,
                                                           final int type) {
        return Observable.create(new Observable.OnSubscribe<NotificationList>() {
            @Override
            public void call(Subscriber<? super NotificationList> subscriber) {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    subscriber.onError(new NetworkNotAvailableException());
                    return;
                }

                try {
                    final Map<String, Object> params = new HashMap<>();
                    params.put("msg_id", msgId);
                    params.put("msg_type", msgType);
                    // Type 0 adds no cursor, so it fetches from the start. Type 1 sends the
                    // previous response's minBehotTime under maxCursorKey, and any other type is
                    // sent without a cursor.
                    switch (type) {
                        case 1:
                            params.put(ArticleApiClient.maxCursorKey, minBehotTime);
                            break;
                        default:
                            break;
                    }
                    String json = ArticleApiClient.getInstance().getNotificationInfo(params);
                    ApiResponse<NotificationList> wrapper =
                            GsonProvider.getGson().fromJson(json,
                                    new TypeToken<ApiResponse<NotificationList>>() {
                                    }.getType());
                    if (wrapper != null && "success".equals(wrapper.message) &&
                            wrapper.getData() != null) {
                        NotificationList data = wrapper.getData();
                        // The bounds are updated before the item is emitted, so a type 1 call made
                        // after this one uses this response's minimum.
                        updateTimestamps(data, type);
                        subscriber.onNext(data);
                    }

                    subscriber.onCompleted();
                } catch (Exception e) {
                    // Network exceptions and JSON parse failures both reach loadData's onError.
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(ThreadPools.networkScheduler());
    }

    /**
     * Each response goes into the cache. The first response, or any type 0 response, replaces it;
     * type 1 merges with merge(newList, true). Other types leave the cache as it is but still
     * return its page.
     */
    public Observable<SocialData> fetchFollowList(final long msgId, final int msgType, final int type) {
        return fetchNotifications(msgId, msgType, type)
                .map(new Func1<NotificationList, SocialData>() {
                    @Override
                    public SocialData call(NotificationList newList) {
                        if (notifications == null) {
                            notifications = newList;
                        } else {
                            switch (type) {
                                case 0:
                                    notifications = newList;
                                    break;
                                case 1:
                                    notifications = notifications.merge(newList, true);
                                    break;
                                default:
                                    break;
                            }
                        }

                        return notifications.toPage();
                    }
                });
    }

    /**
     * The result is delivered on the main thread. On error, type 0 shows a no-network or no-data
     * status screen. Type 1 only sets footer status 2 and rebuilds, so the rows already shown stay
     * visible.
     */
    public void loadData(final int type) {
        fetchFollowList(msgId, msgType, type)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        switch (type) {
                            case 0:
                                if (e instanceof NetworkNotAvailableException) {
                                    updateStatus(NotificationStatus.NO_NETWORK);
                                } else {
                                    updateStatus(NotificationStatus.NO_DATA);
                                }
                                break;
                            case 1:
                                controller.setFooterStatus(2);
                                controller.requestModelBuild();
                                break;
                            default:
                                break;
                        }

                    }

                    @Override
                    public void onNext(Object data) {
                        updateList((SocialData) data);
                    }

                    // The footer status goes back to 0 before the rebuild, so if the page still
                    // has more items the rebuilt footer asks for the next page when it is bound.
                    // An empty page shows the no-data screen.
                    public void updateList(SocialData page) {
                        controller.setFooterStatus(0);
                        controller.setFollowStatusList(page);
                        controller.requestModelBuild();
                        updateStatus(
                                page.items.size() == 0 ? NotificationStatus.NO_DATA : NotificationStatus.HAS_DATA);
                    }
                });
    }

    /**
     * This must run before the first load result arrives, because updateStatus uses statusLayout
     * and the views bound here.
     */
    public void bindStatusLayout(ViewGroup viewGroup) {
        statusLayout = viewGroup;
        ButterKnife.bind(this, statusLayout);
    }

    /**
     * Type 0 takes both bounds, while type 1 moves only the minimum forward. maxBehotTime
     * therefore keeps the value from the last type 0 response.
     */
    private void updateTimestamps(NotificationList newNotification, int type) {
        switch (type) {
            case 0:
                minBehotTime = newNotification.mMinBehotTime;
                maxBehotTime = newNotification.mMaxBehotTime;
                break;
            case 1:
                minBehotTime = newNotification.mMinBehotTime;
                break;
            default:
                break;
        }
    }

    /**
     * HAS_DATA hides the layout. NOT_FOUND changes only the image and keeps whatever text was last
     * set, while the other two states set both the image and the text.
     */
    private void updateStatus(NotificationStatus status) {
        Logger.d(TAG, "updateNotificationStatus: " + status);
        switch (status) {
            case HAS_DATA:
                statusLayout.setVisibility(View.GONE);
                break;
            case NOT_FOUND:
                statusLayout.setVisibility(View.VISIBLE);
                mNotificationStatusImage.setImageResource(R.drawable.loading_404);
                break;
            case NO_DATA:
                statusLayout.setVisibility(View.VISIBLE);
                mNotificationStatusImage.setImageResource(
                        R.drawable.pic_no_notification_notification);
                mNotificationStatusText.setText(com.ss.android.ad.R.string.notification_status_empty);
                break;
            case NO_NETWORK:
                statusLayout.setVisibility(View.VISIBLE);
                mNotificationStatusImage.setImageResource(R.drawable.not_network_loading);
                mNotificationStatusText.setText(com.ss.android.ad.R.string.notification_status_no_network);
                break;
            default:
                break;
        }
    }
}
