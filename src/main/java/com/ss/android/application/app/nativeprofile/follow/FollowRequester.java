/*
 * Turns a follow request for a ConnectionInfo into a SubscribeSource and hands it to
 * SubscribeManager together with an ActionSender. The outcome is then forwarded to one
 * SubscribeResultListener. subscribe returns only whether a request was sent; success or failure
 * arrives later through the listener set with setListener. Two static helpers write article fields
 * into EventParams or into a JSON string, using "unknown" for an empty class or sub-class.
 */
package com.ss.android.application.app.nativeprofile.follow;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.bytedance.common.utility.handler.MessageHandler;
import com.ss.android.ad.R;
import com.ss.android.application.app.batchaction.ActionSender;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.article.subscribe.SubscribeManager;
import com.ss.android.application.article.subscribe.SubscribeSource;
import com.ss.android.application.social.ConnectionInfo;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.toast.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowRequester implements MessageHandler.Callback {
    private final Context mAppContext;
    private SocialAccountManager mUserManager;
    private SubscribeManager mSubscribeManager;
    private ActionSender mActionHelper;
    /**
     * Single listener: setListener replaces any earlier one, and results arriving while it is null
     * are dropped.
     */
    private SubscribeResultListener mListener;

    public interface SubscribeResultListener {
        void onSubscribeResult(boolean result, long expireTime, boolean subscribe);
    }

    public FollowRequester(Context context) {
        mAppContext = context.getApplicationContext();
        mUserManager = SocialAccountManager.getInstance();
        mSubscribeManager = SubscribeManager.getInstance();
        mActionHelper = new ActionSender(context, AppCore.getInstance());
    }

    public boolean subscribe(ConnectionInfo user, boolean subscribe, Context context) {
        // Each early false means nothing was sent; FollowButton re-enables itself when it sees
        // false.
        if (context == null || mSubscribeManager == null) {
            return false;
        }
        if (!NetworkUtils.isNetworkAvailable(context)) {
            // With no network a short toast is shown before failing.
            ToastUtils.show(R.string.ss_error_no_connections, Toast.LENGTH_SHORT);
            return false;
        }
        if (user != null) {
            // The user's current following flag goes out as hasSubscribed next to the requested
            // value; for example, following true with subscribe false asks for an unfollow.
            return doSubscribe(user.expireTime, user.accountName, user.iconUrl, user.description, user.following, subscribe);
        }
        return false;
    }

    private boolean doSubscribe(long subscribeId, String title, String iconUrl, String description, boolean hasSubscribed, boolean subscribe) {
        SubscribeSource subscribeSource = new SubscribeSource();
        subscribeSource.setDescription(description);
        subscribeSource.setIconUrl(iconUrl);
        subscribeSource.setSourceId(subscribeId);
        subscribeSource.setSourceName(title);
        // SubscribeSource takes hasSubscribed as an int: 1 for true, 0 for false.
        subscribeSource.setHasSubscribed(hasSubscribed ? 1 : 0);
        mSubscribeManager.sendSubscribeAction(mActionHelper, subscribe, subscribeSource, new SubscribeManager.SubscribeResultCallback() {
            @Override
            public void onSubscribeResult(boolean success, long subscribeId, boolean subscribe) {
                if (mListener != null) {
                    mListener.onSubscribeResult(success, subscribeId, subscribe);
                }
            }
        });
        // true only means the action was handed to SubscribeManager, not that it succeeded.
        return true;
    }

    public static void reportArticleEvent(EventParams whither, String articleClass, String imprId, long groupId, long itemId, String articleSubClass) {
        if (whither != null) {
            // Null or empty class and sub-class become "unknown"; impr_id is stored as given. A
            // null params object makes the whole call a no-op.
            String tmp = TextUtils.isEmpty(articleClass) ? "unknown" : articleClass;
            String subClass = TextUtils.isEmpty(articleSubClass) ? "unknown" : articleSubClass;
            whither.putString("article_class", tmp);
            whither.putString("impr_id", imprId);
            whither.putLong("item_id", itemId);
            whither.putString("article_sub_class", subClass);
            whither.putLong("group_id", groupId);
        }
    }

    public static String buildEventJson(String articleClass, String imprId, long groupId, long itemId, String articleSubClass) {
        String classOrUnknown = TextUtils.isEmpty(articleClass) ? "unknown" : articleClass;
        String subClassOrUnknown = TextUtils.isEmpty(articleSubClass) ? "unknown" : articleSubClass;
        JSONObject json = new JSONObject();
        try {
            // Keys differ from reportArticleEvent: capitalised names with spaces, except
            // article_sub_class.
            json.put("Article Class", classOrUnknown);
            json.put("Impr ID", imprId);
            json.put("Item ID", itemId);
            json.put("article_sub_class", subClassOrUnknown);
            json.put("Group ID", groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public void setListener(SubscribeResultListener listener) {
        mListener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
    }
}
