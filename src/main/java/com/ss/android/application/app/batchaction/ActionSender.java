/*
 * Records user actions on items (digg, bury, repin, share, comment and others) and pushes them to
 * the server. Each send method first lets AppCore update or store the action locally, then sends
 * it only when the network is up. Item actions go through ActionSendThread, whose result comes
 * back as a BatchAction message on the WeakHandler and is merged into the item by
 * handleActionResult. Other actions become ActionRecords that postActionAsync posts on a
 * background scheduler and reports on the main thread. When digg and bury TextViews are bound, the
 * click listeners, refreshState and applyAction keep the buttons and counts in step with the
 * SpipeItem held in mItem.
 */
package com.ss.android.application.app.batchaction;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.ss.android.ad.R;
import com.ss.android.application.app.api.ApiResponse;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.view.DigAnimator;
import com.ss.android.application.article.article.ItemIdInfo;
import com.ss.android.application.article.article.SpipeItem;
import com.ss.android.application.social.PlatformItem;
import com.ss.android.framework.handler.WeakHandler;
import com.ss.android.framework.json.GsonProvider;
import com.ss.android.framework.page.PageVisibilityAware;
import com.ss.android.framework.retrofit.RetrofitApiClient;
import com.ss.android.network.threadpool.ThreadPools;
import com.ss.android.network.utils.NetworkServiceHelper;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.toast.ToastUtils;
import com.ss.android.utils.kit.string.StringUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles relative actions dispatch (digg, bury, share, comment and others):
 * the action is recorded through {@link AppCore} and sent to the server
 * when the network is available.
 */
public class ActionSender implements WeakHandler.IHandler {
    /**
     * Set only when the constructor receives an Activity, so it stays null for an application
     * context. handleActionResult checks it before asking SocialAccountManager to check expired
     * platforms.
     */
    private WeakReference<Activity> mActivityRef;
    /**
     * A WeakHandler that calls back into handleMsg. It is passed to every ActionSendThread so that
     * results arrive as messages.
     */
    protected final Handler mHandler;
    protected final SocialAccountManager mActionManager;
    /**
     * UI callbacks.
     */
    protected final View.OnClickListener mDiggClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onActionClicked(true);
        }
    };
    protected final View.OnClickListener mBuryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onActionClicked(false);
        }
    };
    protected final TextView mDiggView;
    protected final TextView mBuryView;
    protected final Context mContext;
    protected final AppCore mAppCore;
    /**
     * While true, refreshState leaves the enabled state of both buttons untouched and changes only
     * their selected state and text.
     */
    protected boolean mStateLocked;
    /**
     * The item the digg and bury buttons reflect. While it is null, the click handlers,
     * applyAction and refreshState do nothing.
     */
    protected SpipeItem mItem;
    private DigAnimator mTipPopup;

    /**
     * Format strings taking the count; the "done" variants are used for the button the user
     * already pressed.
     */
    String mDiggText;
    String mBuryText;
    String mDiggDoneText;
    String mBuryDoneText;

    /**
     * Create controller without view. It is useful
     * to call the sending methods while data is not bound to UI.
     *
     * @param context     Application or Activity context
     * @param appCore  Can be null
     */
    public ActionSender(Context context, AppCore appCore) {
        // Builds a sender with no bound views, so refreshState returns early and only the send
        // methods are useful.
        this(context, appCore, null, null);
    }

    /**
     * Create controller with view, which is used to response the
     * digg/bury actions. The views' click listeners are bound here;
     * {@link #refresh} updates their state.
     *
     * @param context     Application or Activity context
     * @param appCore  AppCoreInterface instance
     * @param diggView    May be null
     * @param buryView    May be null
     */
    private ActionSender(Context context, AppCore appCore, TextView diggView, TextView buryView) {
        mStateLocked = false;
        mHandler = new WeakHandler(this);
        // The application context is kept for network checks and string lookups. The Activity is
        // held only weakly, so the sender does not keep it alive.
        mContext = context.getApplicationContext();
        if (context instanceof Activity) {
            mActivityRef = new WeakReference<Activity>((Activity) context);
        }
        mActionManager = SocialAccountManager.getInstance();
        mAppCore = appCore;
        mDiggView = diggView;
        mBuryView = buryView;
        mItem = null;
        if (mDiggView != null) {
            mDiggView.setOnClickListener(mDiggClickListener);
        }
        if (mBuryView != null) {
            mBuryView.setOnClickListener(mBuryClickListener);
        }
        // The strings are read once here, so a configuration change after construction does not
        // update them.
        mDiggText = context.getString(R.string.ss_action_digg_fmt);
        mBuryText = context.getString(R.string.ss_action_bury_fmt);
        mDiggDoneText = context.getString(R.string.ss_action_digg_done_fmt);
        mBuryDoneText = context.getString(R.string.ss_action_bury_done_fmt);
        mTipPopup = new DigAnimator(context);
    }

    // 调用这个方法更新页面
    protected void refresh() {
        refreshState(true);
    }

    // 根据item的状态的状态来更新页面
    protected void refreshState(boolean countChanged) {
        // Both views and an item are required; a sender built without views never touches the UI
        // here.
        if (mItem == null || mDiggView == null || mBuryView == null) {
            return;
        }
        if (countChanged) {
            updateCounts();
        }
        mDiggView.setSelected(false);
        mBuryView.setSelected(false);
        boolean selectable = true;
        // Digg takes priority over bury. Once the user has voted either way, both buttons are
        // disabled (unless locked), so a second vote cannot be cast from the UI.
        if (mItem.mUserDigg) {
            mDiggView.setSelected(true);
            selectable = false;
            mTipPopup.play(mActivityRef.get());
        } else if (mItem.mUserBury) {
            mBuryView.setSelected(true);
            selectable = false;
        }
        // mStateLocked lets a caller freeze the enabled state, for example while a request is
        // pending, without losing the selected-state update.
        if (!mStateLocked) {
            mDiggView.setEnabled(selectable);
            mBuryView.setEnabled(selectable);
        }
    }

    // 更新赞，踩按钮的count
    protected void updateCounts() {
        // Only the button the user pressed gets the "done" format. With mUserDigg set and
        // mDiggCount 12, the digg view shows the done text for 12, while the bury view keeps the
        // plain format.
        String diggFormat = mDiggText;
        String buryFormat = mBuryText;
        if (mItem.mUserDigg) {
            diggFormat = mDiggDoneText;
        } else if (mItem.mUserBury) {
            buryFormat = mBuryDoneText;
        }
        mDiggView.setText(String.format(diggFormat, mItem.mDiggCount));
        mBuryView.setText(String.format(buryFormat, mItem.mBuryCount));
    }

    /**
     * Updates the item optimistically before any network result: it sets the user flag, raises the
     * matching count by one and redraws. It then sends action code 1 for digg or 2 for bury with
     * target type 1.
     */
    public void applyAction(boolean isDigg) {
        if (mItem != null) {
            int type;
            if (isDigg) {
                mItem.mUserDigg = true;
                mItem.mDiggCount += 1;
                type = 1;
                onButtonUpdated(mDiggView, true);
            } else {
                mItem.mUserBury = true;
                mItem.mBuryCount += 1;
                type = 2;
                onButtonUpdated(mBuryView, false);
            }

            // refresh must run after the counts change, so the new number and the "done" format
            // appear together.
            refresh();
            sendAction(type, mItem);
        }
    }

    // 该按钮状态是否可以改变
    protected boolean isCancelable() {
        return true;
    }

    public void onActionClicked(boolean isDigg) {
        if (mItem == null) {
            return;
        }
        // 在该按钮已经点过的情况下得到提示。
        if (mItem.mUserDigg) {
            // When the item already has a vote, no new action is sent. The buttons are redrawn,
            // with counts recomputed only when isCancelable allows it, and a hint toast is shown
            // for the existing vote.
            refreshState(isCancelable());
            showHint(true);
        } else if (mItem.mUserBury) {
            refreshState(isCancelable());
            showHint(false);
        } else {
            applyAction(isDigg);
        }
    }

    // 显示提示信息
    protected void showHint(boolean digg) {
        ToastUtils.show(digg ? R.string.ss_hint_digg : R.string.ss_hint_bury, Toast.LENGTH_SHORT);
    }

    /**
     * Callback after button is updated.
     *
     * @param btnView Updated button view.
     * @param isDigg  True if it is digg button
     */
    protected void onButtonUpdated(TextView btnView, boolean isDigg) {
        // this method can be overrode by derived class
    }

    /**
     * Shorthand for target type 1 with no platform users, which leaves localUpdate true and the
     * message value 1.
     */
    public void sendAction(int actionType, SpipeItem item) {
        sendAction(actionType, 1, item, null);
    }

    /**
     * Send digg, bury, or share action.
     *
     * @param actionType  Action type code.
     * @param item Target item in which the action should mark.
     * @param users       Array of users, who will send share action
     */
    public void sendAction(int actionType, SpipeItem item, List<PlatformItem> users) {
        sendAction(actionType, 1, item, users, true, 1);
    }

    public void sendAction(int actionType, int targetType, SpipeItem item) {
        sendAction(actionType, targetType, item, null);
    }

    /**
     * Send digg, bury, or share action.
     *
     * @param actionType  Action type code.
     * @param targetType  Actions on item or group
     * @param item Target item in which the action should mark.
     * @param users       Array of users, who will send share action
     */
    public void sendAction(int actionType, int targetType, SpipeItem item, List<PlatformItem> users) {
        sendAction(actionType, targetType, item, users, true, 1);
    }

    /**
     * Full form that the other sendAction overloads reach. An action code without a name, or a
     * null item, is dropped before anything is recorded. localUpdate false skips AppCore's local
     * bookkeeping but still sends. The timestamp taken here is shared by the local record and the
     * network thread, so both describe the same moment.
     */
    public void sendAction(int actionType, int targetType, SpipeItem item, List<PlatformItem> users,
                           boolean localUpdate, int message) {
        String actionStr = SocialAccountManager.getActionName(actionType);
        if (StringUtils.isEmpty(actionStr) || item == null) {
            return;
        }
        long dateLong = System.currentTimeMillis();

        if (mAppCore != null && localUpdate) {
            mAppCore.onItemAction(actionType, dateLong, item);
        }

        // When offline, nothing is queued from here. Any later delivery depends on what AppCore
        // did with onItemAction.
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            new ActionSendThread(mContext, mHandler, actionStr, dateLong, item, 0L, users, targetType, message).start();
        }

        // The counters read the item's current flags after the caller has changed them. A repin
        // action (4 or 5) on an item whose mUserRepin is now true adds 1, and one that is false
        // adds -1. Digg codes 1 and 21 follow mUserDigg the same way.
        boolean digg = item.mUserDigg;
        if (4 == actionType || 5 == actionType) {
            AppCore.getInstance().repinCounter.add(BaseApplication.getInstance(), item.mUserRepin ? 1 : -1);
        }

        if (1 == actionType || 21 == actionType) {
            AppCore.getInstance().diggCounter.add(
                    BaseApplication.getInstance(), digg ? 1 : -1);
        }
    }

    /**
     * Applies one action to several items with a single timestamp and one network thread. An empty
     * or null list, or an unnamed action, does nothing. Unlike sendAction, each counter is raised
     * by the list size regardless of item state, so three items add 3.
     */
    public void sendBatchAction(int actionType, ArrayList<SpipeItem> dataList) {
        String actionStr = SocialAccountManager.getActionName(actionType);
        if (StringUtils.isEmpty(actionStr) || dataList == null || dataList.size() == 0) {
            return;
        }

        long date = System.currentTimeMillis();

        if (mAppCore != null) {
            for (SpipeItem item : dataList) {
                mAppCore.onItemAction(actionType, date, item);
            }
        }

        if (NetworkUtils.isNetworkAvailable(mContext)) {
            ActionSendThread sendThread = new ActionSendThread(mContext, mHandler,
                    actionStr, date, dataList, 0L, null, 1);
            sendThread.start();
        }
        if (4 == actionType || 5 == actionType) {
            AppCore.getInstance().repinCounter.add(BaseApplication.getInstance(), dataList.size());
        }

        if (1 == actionType || 21 == actionType) {
            AppCore.getInstance().diggCounter.add(
                    BaseApplication.getInstance(), dataList.size());
        }

    }

    /**
     * Sends one action for an item together with a list of source ids. The list is copied first,
     * so later changes by the caller do not reach the thread. A null or empty list makes the
     * method return without recording anything.
     */
    public void sendAction(int actionType, List<Integer> sourceIdList, SpipeItem item) {
        String actionStr = SocialAccountManager.getActionName(actionType);
        List<Integer> tmpList = new ArrayList<Integer>();
        if (sourceIdList != null) {
            tmpList.addAll(sourceIdList);
        }
        if (StringUtils.isEmpty(actionStr) || item == null
                || sourceIdList == null || sourceIdList.size() == 0) {
            return;
        }
        long date = System.currentTimeMillis();

        if (mAppCore != null) {
            mAppCore.onItemAction(actionType, date, item);
        }

        if (NetworkUtils.isNetworkAvailable(mContext)) {
            new ActionSendThread(mContext, mHandler, actionStr, tmpList, date, item,
                    0L, null, 1).start();
        }
    }


    /**
     * 同步发送一个动作。
     *
     * @param context 上下文
     * @param action  要发送的动作
     * @param maxTry  未使用
     * @return {@code true}表示发送成功
     * @throws Exception 如果发送失败
     */
    private boolean postAction(Context context, ActionRecord action, int maxTry) throws Exception {
        try {
            // A null or malformed JSON string from toJson makes the JSONObject constructor throw,
            // and that exception propagates to the caller after being printed.
            String record = action.toJson();
            JSONArray array = new JSONArray();
            array.put(new JSONObject(record));
            JSONObject postJson = new JSONObject();
            postJson.put("actions", array);
            String urlStr = NetworkServiceHelper.appendTimestamp(
                    SocialAccountManager.actionPushPath);

            String content = RetrofitApiClient.getInstance().post(urlStr, postJson.toString());

            // The response is parsed only for its success flag; its payload type is left as Object
            // because nothing reads it.
            Type type = new TypeToken<ApiResponse<Object>>() {}.getType();
            ApiResponse response = GsonProvider.getGson().fromJson(content, type);
            return response != null && response.isSuccess();
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * 异步post一个动作。
     * <p/>
     * 会在线程池中发送，发送后在UI线程回调，无论成功失败。
     *
     * @param context  上下文
     * @param action   要发送的动作
     * @param maxTry   未使用
     * @param callback 要回调的函数
     */
    private void postActionAsync(final Context context, final ActionRecord action, final int maxTry,
                                 final ActionCallback callback) {
        // postAction runs on the background scheduler and the subscriber runs on the main thread,
        // so callbacks and AppCore.onActionRecordSent can touch UI state. An exception reaches the
        // callback as a failure, and a false result from the server also reaches it as a failure,
        // but only through onNext.
        rx.Observable.create(new rx.Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(rx.Subscriber<? super Boolean> subscriber) {
                try {
                    boolean ret = postAction(context, action, maxTry);
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(ret);
                    }
                } catch (Exception ex) {
                    subscriber.onError(ex);
                }
                // onCompleted is also called after onError. The subscriber below ignores it, so
                // the callback still fires once.
                subscriber.onCompleted();
            }
        }).subscribeOn(ThreadPools.getBackgroundScheduler()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber<Boolean>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    callback.onResult(false, action);
                }
            }

            @Override
            public void onNext(Boolean b) {
                boolean success = b.booleanValue();
                // AppCore is told the record was sent only on success, so a failed record stays
                // with whatever AppCore saved earlier.
                if (success && mAppCore != null) {
                    mAppCore.onActionRecordSent(action);
                }

                if (callback != null) {
                    callback.onResult(success, action);
                }
            }
        });

    }

    /**
     * 发送一个评论动作。
     *
     * @param comment  动作名称
     * @param id       评论的id
     * @param callback 回调函数
     * @return 是否成功的发起了数据请求
     */
    public boolean sendComment(String comment, long id, ItemIdInfo itemId,
                               ActionCallback callback) {
        boolean ret = false;
        // The comment argument is an action name that is converted to its code; a name with no
        // positive code skips everything and returns false.
        int commentType = SocialAccountManager.getActionCode(comment);
        if (commentType > 0) {
            try {
                JSONObject json = new JSONObject();
                json.put("comment_id", id);

                // Comments use target type 2 and put comment_id in extra. toJson then merges
                // comment_id with the item's group, item and aggr_type fields.
                ActionRecord action = new ActionRecord(itemId, commentType, 2,
                        json.toString(), System.currentTimeMillis());

                if (mAppCore != null) {
                    mAppCore.saveActionRecord(action);
                }

                // Returns true only when a request was actually started; offline, the record is
                // still saved through AppCore but false is returned.
                if (NetworkUtils.isNetworkAvailable(mContext)) {
                    postActionAsync(mContext, action, 2, callback);
                    ret = true;
                }
            } catch (Throwable e) {
                e.printStackTrace();
                if (callback != null) {
                    // The callback gets a null record here, unlike the asynchronous failure path,
                    // which passes the record it tried to send.
                    callback.onResult(false, null);
                }
            }
        }
        return ret;
    }

    /**
     * 发送一个AlertButton的点击事件
     *
     * @param action   要发送的动作
     * @param alertId  AlertButton的Id
     * @param buttonId ButtonId
     * @param callback 回调函数
     */
    public void sendAlertAction(int action, String alertId, String buttonId,
                                ActionCallback callback) {
        String actionStr = SocialAccountManager.getActionName(action);
        if (!StringUtils.isEmpty(actionStr)) {
            try {
                JSONObject json = new JSONObject();
                json.put("alert_id", alertId);
                json.put("alert_button_id", buttonId);

                // Alert clicks use target type 3 and an item id of 0. toJson therefore sends only
                // the fields from extra along with time and type.
                ActionRecord record = new ActionRecord(new ItemIdInfo(0L), action,
                        3, json.toString(), System.currentTimeMillis());

                if (mAppCore != null) {
                    mAppCore.saveActionRecord(record);
                }

                if (NetworkUtils.isNetworkAvailable(mContext)) {
                    postActionAsync(mContext, record, 2, callback);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public void sendShareAction(String shareChannel, int shareStatus, int targetType,
                                SpipeItem item, ActionCallback callback) {
        try {
            String shareStatusChar;
            // -1 maps to "success" and 0 to "cancel"; every other value, such as 1 or -2, is
            // reported as "failed". The record always uses action code 7, whatever channel is
            // given.
            if (shareStatus == -1) {
                shareStatusChar = "success";
            } else if (shareStatus == 0) {
                shareStatusChar = "cancel";
            } else {
                shareStatusChar = "failed";
            }
            JSONObject json = new JSONObject();
            json.put("share_channel", shareChannel);
            json.put("share_status", shareStatusChar);

            ItemIdInfo itemIdInfo = new ItemIdInfo(item.mGroupId, item.mItemId,
                    item.mAggrType);
            ActionRecord record = new ActionRecord(itemIdInfo,
                    7, targetType,
                    json.toString(), System.currentTimeMillis());

            if (mAppCore != null) {
                mAppCore.saveActionRecord(record);
            }

            if (NetworkUtils.isNetworkAvailable(mContext)) {
                postActionAsync(mContext, record, 2, callback);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    public void sendIdAction(int action, String id, ActionCallback callback) {
        String actionStr = SocialAccountManager.getActionName(action);
        if (!StringUtils.isEmpty(actionStr)) {
            try {
                JSONObject json = new JSONObject();
                json.put("id", id);
                json.put("aggr_type", 0);
                // Target type 5 with the id in extra, so toJson keeps this id instead of falling
                // back to the item id. A null or empty id makes toJson use the item id of 0.
                ActionRecord record = new ActionRecord(new ItemIdInfo(0L), action,
                        5, json.toString(), System.currentTimeMillis());

                if (mAppCore != null) {
                    mAppCore.saveActionRecord(record);
                }

                if (NetworkUtils.isNetworkAvailable(mContext)) {
                    postActionAsync(mContext, record, 2, callback);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 发送一个带额外数据的动作
     *
     * @param action   要发送的动作
     * @param id       相关的id
     * @param extra    要发送的额外数据
     * @param callback 要回调的函数
     */
    public void sendExtraAction(int action, long id, JSONObject extra,
                                ActionCallback callback) {
        String actionStr = SocialAccountManager.getActionName(action);
        if (!StringUtils.isEmpty(actionStr)) {
            try {
                // Target type 4 sends the given id as "id" plus the fields of extra. A null extra
                // throws here, and the catch prints it, so nothing is saved or sent.
                ActionRecord record = new ActionRecord(new ItemIdInfo(id), action,
                        4, extra.toString(), System.currentTimeMillis());

                if (mAppCore != null) {
                    mAppCore.saveActionRecord(record);
                }

                if (NetworkUtils.isNetworkAvailable(mContext)) {
                    postActionAsync(mContext, record, 2, callback);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 发送一个Item的动作
     *
     * @param action  要发送的动作
     * @param groupId Item的groupId
     */
    public void sendItemAction(int action, ItemIdInfo groupId) {
        String actionStr = SocialAccountManager.getActionName(action);
        if (!StringUtils.isEmpty(actionStr)) {
            try {
                JSONObject json = new JSONObject();

                // Target type 6 sends only group_id from the ItemIdInfo, and no callback is
                // attached, so the result of the request is not observed.
                ActionRecord record = new ActionRecord(groupId, action,
                        6, json.toString(), System.currentTimeMillis());

                if (mAppCore != null) {
                    mAppCore.saveActionRecord(record);
                }

                if (NetworkUtils.isNetworkAvailable(mContext)) {
                    postActionAsync(mContext, record, 2, null);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Handle result from sending thread.
     *
     * @param msg Message object
     */
    @Override
    public void handleMsg(Message msg) {
        boolean isUpdate = false;
        // Only 1005 and 1006 from ActionSendThread are handled, and every other message is
        // ignored. Since handleActionResult returns early when isUpdate is false, a 1006 result
        // produces no change either.
        switch (msg.what) {
            case 1005:
                isUpdate = true;
                break;
            case 1006:
                isUpdate = false;
                break;
            default:
                return;
        }

        if (msg.obj instanceof BatchAction) {
            handleActionResult(isUpdate, (BatchAction) msg.obj);
        }
    }

    void handleActionResult(boolean isUpdate, BatchAction action) {
        // Results for items already dropped, or whose action name no longer maps to a positive
        // code, are ignored.
        if (action == null || action.item == null || !isUpdate) {
            return;
        }
        int actionCode = SocialAccountManager.getActionCode(action.actionType);
        if (actionCode <= 0) {
            return;
        }
        SpipeItem spipeItem = action.item;

        boolean updateState = false;
        // users有可能为null
        if (action.users != null && !action.users.isEmpty()) {
            boolean refreshTime = false;
            // With notifyUser set, extra holds a comma-separated list of platform keys. Those
            // platforms are left out of the success toast, and a platform check is run only if the
            // Activity reports it is resumed. With extra "a,b" and users a, b and c, the toast
            // names c only.
            if (action.notifyUser) {
                Set<String> wantReauthKeySet = new HashSet<>();
                if (!StringUtils.isEmpty(action.extra)) {
                    try {
                        wantReauthKeySet.addAll(Arrays.asList(action.extra.split(",", -1)));
                    } catch (Exception e) {
                        // Do nothing
                    }
                    if (mActionManager != null && mActivityRef != null && mActivityRef.get() != null
                            && mActivityRef.get() instanceof PageVisibilityAware && ((PageVisibilityAware) mActivityRef.get()).isPageResumed()) {
                        mActionManager.checkExpiredPlatforms(action.extra, mActivityRef.get());
                    }
                    refreshTime = true;
                }
                StringBuffer names = new StringBuffer();
                boolean first = true;
                for (PlatformItem platform : action.users) {
                    // platforms listed in extra are skipped
                    if (wantReauthKeySet.contains(platform.key)) {
                        continue;
                    }
                    // The delimiter goes before every name except the first, so names are joined
                    // without a leading or trailing separator.
                    if (!first) {
                        names.append(mContext.getString(R.string.ss_send_success_delimiter));
                    } else {
                        first = false;
                    }
                    names.append(mContext.getString(platform.titleRes));

                }
                // The toast is still shown when every platform was skipped, with an empty name
                // list.
                String titleText = String.format(mContext.getString(R.string.ss_send_success_pattern),
                        names);
                ToastUtils.show(titleText, Toast.LENGTH_SHORT);
            } else if (action.retryCount == 105) {
                refreshTime = true;
            } else if (action.retryCount == 108) {
                if (mActionManager != null && mActivityRef != null && mActivityRef.get() != null) {
                    if (!StringUtils.isEmpty(action.extra)) {
                        if (mActivityRef.get() instanceof PageVisibilityAware && ((PageVisibilityAware) mActivityRef.get()).isPageResumed()) {
                            mActionManager.checkExpiredPlatforms(action.extra, mActivityRef.get());
                        }
                    }
                }
                refreshTime = true;
            } else {
                refreshTime = false;
            }
            // Account state is reloaded after a notified result with a non-empty extra, or after
            // retryCount 105 or 108. Any other outcome leaves it alone.
            if (refreshTime) {
                mActionManager.refresh(mContext);
            }
        }

        // When AppCore exists and no retry is needed, it takes over with updateState false and the
        // server counts are not copied. Otherwise the counts from the result are merged into the
        // item first.
        if (mAppCore != null && !action.needsRetry) {
            mAppCore.onActionResult(actionCode, action.sourceId, spipeItem, false);
        } else {
            // Each count is applied only when the result carries it (negative means absent). Digg,
            // bury and like counts only ever grow, so a server value of 3 does not lower a local
            // count of 5.
            if (action.itemIndex >= 0) {
                if (spipeItem.mDiggCount < action.itemIndex) {
                    spipeItem.mDiggCount = action.itemIndex;
                }
                updateState = true;
            }
            if (action.groupIndex >= 0) {
                if (spipeItem.mBuryCount < action.groupIndex) {
                    spipeItem.mBuryCount = action.groupIndex;
                }
                updateState = true;
            }
            if (action.actionIndex >= 0) {
                if (spipeItem.mLikeCount < action.actionIndex) {
                    spipeItem.mLikeCount = action.actionIndex;
                }
                updateState = true;
            }
            // Repin and comment counts are taken as-is, even if lower. A repinned item is kept at
            // 1 or more, so a server value of 0 with mUserRepin set becomes 1.
            if (action.aggrIndex >= 0) {
                spipeItem.mRepinCount = action.aggrIndex;
                if (spipeItem.mUserRepin && spipeItem.mRepinCount <= 0) {
                    spipeItem.mRepinCount = 1;
                }
                updateState = true;
            }
            if (action.dataIndex >= 0) {
                spipeItem.mCommentCount = action.dataIndex;
                updateState = true;
            }
            // updateState tells AppCore whether any count above was applied, and lets it decide
            // whether to persist the item or refresh views.
            if (mAppCore != null) {
                mAppCore.onActionResult(actionCode, action.sourceId, spipeItem, updateState);
            }
        }
    }

    /**
     * 发送动作的结果回调。
     */
    public interface ActionCallback {
        /**
         * 结果回调。
         *
         * @param isSuccess the result of posting action
         * @param callback  action
         */
        void onResult(boolean isSuccess, ActionRecord callback);
    }
}
