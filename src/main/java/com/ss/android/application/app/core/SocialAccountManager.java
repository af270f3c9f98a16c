/*
 * Keeps the signed-in user's account state as a process-wide singleton, stored in a private
 * SharedPreferences file, and runs login, session refresh and logout against social platforms.
 * Construction loads the cached state, on a pool thread when not on the main looper, and most
 * getters block in waitForReady until that load sets ready. Network work runs on background
 * threads that report through a WeakHandler on the main looper. handleMsg turns those messages
 * into state changes via onLoginResult or the error mappers, and most outcomes end as an H_STATE
 * message that notifyListeners passes to AppCore and to registered StatusListeners. Static helpers
 * map action and item-type names to numeric codes and fill per-platform share templates.
 */
package com.ss.android.application.app.core;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.ss.android.ad.R;
import com.ss.android.application.app.config.DisplaySettings;
import com.ss.android.application.app.feedback.FeedbackActivity;
import com.ss.android.application.social.AccountInfo;
import com.ss.android.application.social.FacebookManager;
import com.ss.android.application.social.PlatformItem;
import com.ss.android.application.social.SSOActivity;
import com.ss.android.application.social.StatusListener;
import com.ss.android.application.social.UserInfoThread;
import com.ss.android.application.social.WebOAuthActivity;
import com.ss.android.application.social.email.EmailLoginActivity;
import com.ss.android.application.social.email.EmailLoginTask;
import com.ss.android.framework.handler.WeakHandler;
import com.ss.android.framework.page.PageVisibility;
import com.ss.android.framework.retrofit.BaseApiClient;
import com.ss.android.framework.retrofit.RetrofitApiClient;
import com.ss.android.framework.setting.AppSettings;
import com.ss.android.framework.statistic.AppLog;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.network.api.AbsApiThread;
import com.ss.android.network.threadpool.ThreadPools;
import com.ss.android.network.utils.NetworkServiceHelper;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.toast.ToastUtils;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.compat.SharedPrefsCompat;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.collection.ListenerList;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as a listener in its constructor, so each status broadcast also writes the
 * reported success flag into AppSettings through onStatus.
 */
public class SocialAccountManager implements StatusListener, WeakHandler.IHandler {
  /**
   * Preference key used by saveLatestEmail and getLatestLoggedEmail, in the same file as the
   * account state.
   */
  private static final String LATEST_LOGGED_EMAIL = "latest_logged_email";

  /**
   * Message codes dispatched by handleMsg. This class itself sends only H_STATE, H_LOGOUT and
   * H_LOGOUT_ERROR; H_ON_LOGIN_RESULT, H_AUTH_ERROR and H_USER_INFO are handled here but are not
   * sent by this class, and can only come from code holding the handler, which is passed to
   * UserInfoThread and EmailLoginTask.
   */
  private static final int H_STATE = 1000;
  private static final int H_ON_LOGIN_RESULT = 1001;
  private static final int H_AUTH_ERROR = 1002;
  private static final int H_USER_INFO = 1007;
  private static final int H_LOGOUT = 1017;
  private static final int H_LOGOUT_ERROR = 1018;

  /**
   * Prefixes a path with one of the two ApiPaths bases; the endpoint constants below are built
   * from these once, when the class is initialized.
   */
  private static String withBaseUrl(String path) {
    return ApiPaths.httpsIBase + path;
  }

  private static String withAltBaseUrl(String path) {
    return ApiPaths.httpsIBaseAlt + path;
  }

  public static final String commentsPath = withBaseUrl("/api/584/comment/comments");
  public static final String detailPath = withBaseUrl("/api/584/comment/detail");
  public static final String statsPath = withBaseUrl("/api/584/comment/stats");
  public static final String otherRepliesPath = withBaseUrl("/api/584/comment/otherReplies");
  public static final String allCommentsPath = withBaseUrl("/api/584/comment/all_comments");
  public static final String postCommentPath = withAltBaseUrl("/api/584/comment/post_comment");
  public static final String actionPushPath = withAltBaseUrl("/api/584/action/push");
  public static final String appSharePath = withAltBaseUrl("/2/data/v2/app_share/");

  // action
  private static final String[] actionNames =
      new String[] { null, "digg", "bury", "download", "favorite", "unfavorite", "play", "share",
          "comment", "dislike", "undislike", "share_wechat_session", "share_wechat_moments",
          "share_system", "like", "unlike", "share_facebook", "share_twitter", "hide",
          "alert_click", "share_weibo", "undigg", "unbury", "subscribe", "unsubscribe",
          "share_messenger", "share_whatsapp", "hide_promoting", "share_line", "report", "message",
          "delete_history", "email", "system_exposed" };

  // item type
  private static final String[] typeNames =
      new String[] { null, "article", "comment", "alert", "widget", "source_info", "promoting" };

  /**
   * Reverse lookups filled by the static block, mapping each non-empty name in actionNames or
   * typeNames to its array index. Slot 0 is null in both arrays, so no name maps to 0, and 0 can
   * serve as "unknown".
   */
  private static final ConcurrentHashMap<String, Integer> actionCodes;
  private static final ConcurrentHashMap<String, Integer> typeCodes;

  /**
   * Volatile so the double-checked locking in getInstance publishes a fully built instance to
   * other threads.
   */
  private static volatile SocialAccountManager instance;

  /**
   * platformsCopy and defaultPlatforms hold the same five PlatformItem references in the same
   * order, and allPlatforms is the defaultPlatforms array itself. Flags written through one
   * (connected, loggedIn, verified, expireTime, selected) are therefore seen through the others
   * and by saveState.
   */
  private final PlatformItem[] platformsCopy; // A copy of all supported social platforms
  private final PlatformItem[] defaultPlatforms;
  private final PlatformItem[] allPlatforms; // All supported social platforms
  /**
   * The subset offered for sharing by getShareablePlatforms.
   */
  private final PlatformItem[] ssoPlatforms;

  /**
   * The platform that is bound to this account.
   */
  private PlatformItem activePlatform;
  /**
   * These profile fields mirror the last accepted login result or preference load. saveState
   * persists all of them except generated and newsletterSubscribed, which start out false after a
   * restart.
   */
  private boolean userVerified;
  private boolean generated;
  private boolean newsletterSubscribed;

  private boolean loggedIn = false; // Whether the user is logged in.

  private String userName = "";
  private String avatarUrl;
  private boolean showMyPosts = false;
  private String email = "";
  private String phoneNumber = "";
  private int emailVerifyStatus;
  private int userGender;
  private String screenName = "";
  private String userDescription = "";
  private int userScore = 0;
  private long userId = 0;

  /**
   * Request bookkeeping. requestSeq is incremented by loadFromPrefs, beginRequest and
   * clearAccountState. currentSeq holds the sequence of the request in flight, or -1 once a result
   * or auth error has been handled. resetSeq records requestSeq when a result arrives or the
   * account is cleared. lastRequestTime stamps the last user-info request. refreshOnResume
   * compares all four to throttle refreshes.
   */
  private int requestSeq = 0;
  private int currentSeq = 0;
  private int resetSeq = 0;
  private long lastRequestTime = 0;

  /**
   * Last platform that needs to show expire dialog
   */
  private PlatformItem pendingPlatform = null;

  /**
   * ready flips to true once, at the end of loadFromPrefs. lock guards that load and is the
   * monitor waitForReady waits on.
   */
  private volatile boolean ready = false;
  private Object lock = new Object();

  /**
   * Bound to the main looper, so handleMsg runs on the main thread whichever thread sends the
   * message.
   */
  protected final WeakHandler handler = new WeakHandler(Looper.getMainLooper(), this);
  final Context context;

  private ListenerList<StatusListener> listeners = new ListenerList<>();

  /**
   * Stamped at each login request, logout and login result.
   */
  long lastActionTime = 0;

  static {
    // Loops start at 1 to skip the null slot, so each code equals the name's array index; for
    // example "share" maps to 7 and "article" to 1.
    actionCodes = new ConcurrentHashMap<>();
    int len = actionNames.length;
    for (int i = 1; i < len; i++) {
      if (!StringUtils.isEmpty(actionNames[i])) {
        actionCodes.put(actionNames[i], i);
      }
    }

    typeCodes = new ConcurrentHashMap<>();
    len = typeNames.length;
    for (int i = 1; i < len; i++) {
      if (!StringUtils.isEmpty(typeNames[i])) {
        typeCodes.put(typeNames[i], i);
      }
    }
  }

  /**
   * Encodes the platform with Uri.encode, then appends mid=1 and BaseApiClient's common
   * parameters. A platform value of "a b" gives AUTH_LOGIN + "?platform=a%20b&mid=1" followed by
   * the common parameters.
   */
  public static String buildPlatformUrl(String platform) {
    StringBuilder sb = new StringBuilder(ApiPaths.AUTH_LOGIN);
    sb.append("?platform=").append(Uri.encode(platform));
    return BaseApiClient.appendCommonParams(sb.append("&mid=1")).toString();
  }

  /**
   * Unlike buildPlatformUrl, no common parameters are appended.
   */
  public static String buildSharePageUrl(String platform) {
    return ApiPaths.AUTH_UNBIND + "?platform=" + Uri.encode(platform);
  }

  /**
   * Returns null for 0, negatives and codes past the end of the array, as well as for slot 0
   * itself.
   */
  public static String getActionName(int action) {
    if (action > 0 && action < actionNames.length) {
      return actionNames[action];
    }

    return null;
  }

  /**
   * A null or unknown name gives 0, and so does any stored code outside 1..actionNames.length-1.
   * For example "digg" gives 1.
   */
  public static int getActionCode(String name) {
    int action = 0;
    if (name != null) {
      Integer code = actionCodes.get(name);
      if (code != null) {
        action = code.intValue();
        if (action <= 0 || action >= actionNames.length) {
          action = 0;
        }
      }
    }
    return action;
  }

  public static String getTypeName(int type) {
    if (type > 0 && type < typeNames.length) {
      return typeNames[type];
    }

    return null;
  }

  /**
   * Double-checked locking: the unlocked read skips synchronization once the instance exists, and
   * the second check stops two racing threads from each building one.
   */
  public static SocialAccountManager getInstance() {
    if (instance == null) {
      synchronized (SocialAccountManager.class) {
        if (instance == null) {
          instance = new SocialAccountManager(BaseApplication.getInstance());
        }
      }
    }

    return instance;
  }

  /**
   * Keeps only the application context, so the singleton does not hold on to any activity.
   */
  private SocialAccountManager(Context appContext) {
    context = appContext.getApplicationContext();
    ready = false;
    this.platformsCopy = new PlatformItem[] {
        PlatformItem.FACEBOOK, PlatformItem.TWITTER, PlatformItem.GOOGLE, PlatformItem.PHONE,
        PlatformItem.EMAIL
    };
    this.defaultPlatforms = new PlatformItem[] {
        PlatformItem.FACEBOOK, PlatformItem.TWITTER, PlatformItem.GOOGLE, PlatformItem.PHONE,
        PlatformItem.EMAIL
    };
    this.allPlatforms = this.defaultPlatforms;
    this.ssoPlatforms =
        new PlatformItem[] { PlatformItem.FACEBOOK, PlatformItem.TWITTER, };

    // Off the main looper the preference load runs on a pool thread, and getters that call
    // waitForReady block until it finishes. On the main looper it runs inline, so ready is already
    // true when the constructor returns. Both paths hold lock because loadFromPrefs calls
    // lock.notifyAll.
    if (Looper.myLooper() != Looper.getMainLooper()) {
      ThreadPools.execute(new Runnable() {
        @Override
        public void run() {
          synchronized (lock) {
            loadFromPrefs(context);
          }
        }
      });
    } else {
      synchronized (lock) {
        loadFromPrefs(context);
      }
    }

    // Must follow the load setup; from here on every notifyListeners call also reaches this
    // object's onStatus.
    addListener(this);
  }

  /**
   * The volatile read is the fast path. The while loop re-checks ready after each wakeup, and
   * interruptions are swallowed so the caller keeps waiting until the load completes.
   */
  private void waitForReady() {
    if (!ready) {
      synchronized (lock) {
        while (!ready) {
          try {
            lock.wait();
          } catch (InterruptedException ignored) {
          }
        }
      }
    }
  }

  /**
   * Issues a background user-info refresh when no request is in flight (requestSeq != currentSeq),
   * loading is done and the user is logged in.
   */
  public void refreshOnResume(Activity activity) {
    if (requestSeq != currentSeq && ready && isLoggedIn()) {
      long now = System.currentTimeMillis();
      // After a login result, resetSeq equals requestSeq, so a refresh waits 20 minutes (1,200,000
      // ms) from lastRequestTime. After an auth error other than 105, currentSeq is -1 but
      // resetSeq lags, so a retry is allowed after 25 s. After the first load, requestSeq is 1,
      // the other counters are 0 and lastRequestTime is 0, so the first qualifying resume
      // refreshes at once. SSO and web OAuth screens and offline states are skipped.
      if (((requestSeq != resetSeq && (now - lastRequestTime) > 25 * 1000L) ||
          (requestSeq == resetSeq && (now - lastRequestTime) > 20 * 60 * 1000L))
          && !(activity instanceof SSOActivity) && !(activity instanceof WebOAuthActivity)
          && NetworkUtils.isNetworkAvailable(activity)) {
        // Setting currentSeq to requestSeq blocks further refreshes until a result or auth error
        // resets it to -1.
        currentSeq = requestSeq;
        requestRefresh(activity,
            getInstance().getCurrentPlatform() == null ? null
                : getInstance().getCurrentPlatform().key, currentSeq);
      }
    }
  }

  public void addListener(StatusListener listener) {
    listeners.add(listener);
  }

  public void removeListener(StatusListener listener) {
    listeners.remove(listener);
  }

  public PlatformItem[] getAllPlatforms() {
    return allPlatforms;
  }

  /**
   * Returns an empty list unless logged in. connected is set only by onLoginResult and is cleared
   * by loadFromPrefs and clearAccountState.
   */
  public List<PlatformItem> getBoundPlatforms() {
    List<PlatformItem> list = new ArrayList<>();
    if (loggedIn) {
      for (PlatformItem platform : allPlatforms)
        if (platform.connected) {
          list.add(platform);
        }
    }
    return list;
  }

  /**
   * The platform that is bound to this account.
   */
  public PlatformItem getCurrentPlatform() {
    return activePlatform;
  }

  /**
   * Not logged in gives an empty array. logged=true gives only the SSO platforms that are
   * currently connected. logged=false returns the ssoPlatforms field array itself.
   */
  public PlatformItem[] getShareablePlatforms(boolean logged) {
    PlatformItem[] sharePlatforms;
    if (!loggedIn) {
      sharePlatforms = new PlatformItem[0];
    } else if (logged) {
      List<PlatformItem> list = new ArrayList<>();
      for (PlatformItem ssoPlatform : ssoPlatforms) {
        if (ssoPlatform.connected) {
          list.add(ssoPlatform);
        }
      }
      sharePlatforms = list.toArray(new PlatformItem[list.size()]);
    } else {
      sharePlatforms = ssoPlatforms;
    }
    return sharePlatforms;
  }

  /**
   * Returns 0 unless newUser is set and the key is found in allPlatforms. Otherwise bit 7 is set
   * and the index is masked to four bits. For GOOGLE, index 2 in allPlatforms, the flag is 0x80 |
   * 2 = 130.
   */
  private int platformFlag(boolean newUser, String platform) {
    int publishFlag = 0;
    if (newUser && !StringUtils.isEmpty(platform)) {
      int index = -1;
      for (int i = 0, n = allPlatforms.length; i < n; i++) {
        if (allPlatforms[i].key.equals(platform)) {
          index = i;
          break;
        }
      }
      if (index >= 0) {
        // high bit marks a new platform, low bits hold its index
        publishFlag = (index & 0x0f) | (1 << 7);
      }
    }
    return publishFlag;
  }

  /**
   * Parses the "callback" extra the same way handleAuthCallback does. It is true only for a scheme
   * starting with "snssdk" whose error_name query parameter is "connect_switch"; parse failures
   * give false.
   */
  public boolean isConnectSwitchCallback(int resultCode, Intent data) {
    boolean isConnectSwitch = false;
    if (resultCode != Activity.RESULT_CANCELED && data != null) {
      Bundle bundle = data.getExtras();
      if (bundle != null && bundle.containsKey("callback")) {
        String callback = bundle.getString("callback");
        try {
          Uri uri = Uri.parse(callback);
          String scheme = uri.getScheme();
          if (scheme != null && scheme.startsWith("snssdk")) {
            isConnectSwitch = "connect_switch".equals(uri.getQueryParameter("error_name"));
          }
        } catch (Exception ignored) {
        }
      }
    }

    return isConnectSwitch;
  }

  /**
   * Returns true only when the callback URI carries a non-empty session_key, in which case a
   * user-info request is started. When there is no session key, any error_description is toasted.
   * Exceptions while parsing are logged and leave the result false.
   */
  public boolean handleAuthCallback(Context context, int resultCode, Intent data) {
    boolean finish = false;
    if (resultCode != Activity.RESULT_CANCELED && data != null) {
      Bundle bundle = data.getExtras();
      if (bundle != null && bundle.containsKey("callback")) {
        String callback = bundle.getString("callback");
        String platform = bundle.getString("platform");
        Logger.w("snssdk", "callback received for platform: " + platform);
        try {
          Uri uri = Uri.parse(callback);
          String scheme = uri.getScheme();
          if (scheme != null && scheme.startsWith("snssdk")) {
            String sessionKey = uri.getQueryParameter("session_key");
            if (sessionKey != null && sessionKey.length() != 0) {
              boolean newUser = "1".equals(uri.getQueryParameter("new_platform"));
              // The platform extra only feeds platformFlag. The request itself is made for the
              // current active platform's key, which beginRequest looks up.
              beginRequest(context, platformFlag(newUser, platform));
              finish = true;
            } else {
              String errorDescription = uri.getQueryParameter("error_description");
              if (errorDescription != null) {
                ToastUtils.show(errorDescription, Toast.LENGTH_SHORT);
              }
            }
          }
        } catch (Exception e) {
          Logger.w("snssdk", "exception when parsing callback url");
        }
      }
    }

    return finish;
  }

  public void startPlatformShare(Context context, EventParams eventParams, String platform,
      String title, String content, String imageUrl, String targetUrl, String thumbData,
      int itemType, String itemId) {
    // newUser is always true here, so any known platform gets bit 7 set. requestSeq is passed
    // without being incremented.
    int flags = platformFlag(true, platform);
    new UserInfoThread(context, eventParams, handler, requestSeq, platform, title, content,
        imageUrl, targetUrl, flags, thumbData, itemType, itemId).start();
  }

  /**
   * Hands the credentials, handler and callback to EmailLoginTask and starts it; this method
   * changes no account state itself.
   */
  public void loginWithEmail(Context context, String userName, String password,
      EmailLoginActivity.EmailLoginCallback callback) {
    new EmailLoginTask(context, handler, userName, password, callback).start();
  }

  /**
   * Starts a new sequence and marks it in flight, so refreshOnResume holds off until the result
   * handler resets currentSeq to -1.
   */
  private int beginRequest(Context context, int newPlatform) {
    lastActionTime = System.currentTimeMillis();

    requestSeq++;
    currentSeq = requestSeq;

    startRequestThread(context,
        getInstance().getCurrentPlatform() == null ? null
            : getInstance().getCurrentPlatform().key,
        currentSeq, newPlatform);

    return currentSeq;
  }

  public void refresh(Context context) {
    refreshSession(context,
        getInstance().getCurrentPlatform() == null ? null
            : getInstance().getCurrentPlatform().key);
  }

  /**
   * Reuses currentSeq without incrementing it. After a result has been handled that value is -1.
   */
  public void refreshSession(Context context, String platform) {
    startRequestThread(context, platform, currentSeq, 0);
  }

  /**
   * The request runs on a high-priority background thread. On success, state is cleared later on
   * the main thread through H_LOGOUT and clearSession.
   */
  public void logout() {
    lastActionTime = System.currentTimeMillis();

    AbsApiThread thread = new AbsApiThread("LogoutThread", AbsApiThread.Priority.HIGH) {
      @Override
      public void run() {
        runLogoutRequest();
      }
    };

    thread.start();
  }

  private void runLogoutRequest() {
    // 18 is the error sent when the response is empty or reports neither an expired session nor
    // success. Thrown errors are converted by NetworkServiceHelper instead.
    int error = 18;
    try {
      String url = ApiPaths.AUTH_LOGOUT;
      String response = RetrofitApiClient.getInstance().resolveStaticDns(url);
      if (!StringUtils.isEmpty(response)) {
        JSONObject json = new JSONObject(response);
        // An expired session maps to 105, which showLoginError handles by clearing the local
        // account without a separate success broadcast.
        if (AbsApiThread.isSessionExpired(json)) {
          error = 105;
        } else if (AbsApiThread.isApiSuccess(json)) {
          handler.sendEmptyMessage(H_LOGOUT);
          return;
        }
      }
    } catch (Throwable e) {
      error = NetworkServiceHelper.toApiErrorCode(context, e);
    }

    Message msg = handler.obtainMessage(H_LOGOUT_ERROR);
    msg.arg1 = error;
    handler.sendMessage(msg);
  }

  public void clearSession() {
    clearAccountState(true);
  }

  /**
   * Does nothing to the fields unless logged in, so repeated calls are harmless.
   */
  private void clearAccountState(boolean showCached) {
    if (loggedIn) {
      loggedIn = false;
      userId = 0;
      AppLog.setUserId(userId);
      userName = "";
      avatarUrl = "";
      email = "";
      emailVerifyStatus = 0;
      newsletterSubscribed = false;
      phoneNumber = "";
      showMyPosts = false;
      userGender = 0;
      screenName = "";
      userDescription = "";
      userScore = 0;
      userVerified = false;
      // Aligning all three counters means no request counts as in flight or pending, and zeroing
      // lastRequestTime lets the next login's refresh timing start fresh.
      requestSeq++;
      currentSeq = requestSeq;
      resetSeq = requestSeq;
      lastRequestTime = 0;
      activePlatform = null;

      for (PlatformItem platform : allPlatforms) {
        platform.connected = false;
      }

      // Saves before the Facebook logout, so the cleared state is on disk even if that call
      // throws.
      saveState(context);

      FacebookManager.getInstance(context).logout();
    }

    // clearSession passes true and broadcasts success with code 0. The error paths pass false
    // because they send their own failure message afterward.
    if (showCached) {
      sendStateMessage(true, 0);
    }
  }

  private void startRequestThread(Context context, String platform, int seq, int newPlatform) {

    // Stamped before the thread starts, because refreshOnResume measures its 25-second and
    // 20-minute windows from this time.
    lastRequestTime = System.currentTimeMillis();

    new UserInfoThread(context, handler, platform, seq, newPlatform).start();
  }

  private void requestRefresh(Context context, String platform, int seq) {
    startRequestThread(context, platform, seq, 0);
  }

  /**
   * msg.obj carries the boxed success flag, but the H_STATE case in handleMsg ignores it and
   * decides the outcome only from arg1 > 0.
   */
  private void sendStateMessage(boolean success, int error) {
    Message msg = handler.obtainMessage(H_STATE);
    msg.arg1 = error;
    msg.obj = success;
    handler.sendMessage(msg);
  }

  @Override
  public void handleMsg(Message msg) {
    final int what = msg.what;

    switch (what) {
      case H_LOGOUT:
        // Re-posting to the main handler defers the work to a later main-thread turn instead of
        // running it inside this dispatch.
        ThreadPools.getMainHandler().post(new Runnable() {
          @Override
          public void run() {
            clearSession();
          }
        });

        break;

      case H_LOGOUT_ERROR: {
        final int error = msg.arg1;

        ThreadPools.getMainHandler().post(new Runnable() {
          @Override
          public void run() {
            showLoginError(error);
          }
        });

        break;
      }
      case H_ON_LOGIN_RESULT: {
        // The counters change at once on the handler thread, before the posted onLoginResult runs,
        // so a resume in between sees no request in flight.
        resetSeq = requestSeq;
        currentSeq = -1;

        final Object data = msg.obj;
        final int error = msg.arg1;

        ThreadPools.getMainHandler().post(new Runnable() {
          @Override
          public void run() {
            onLoginResult(data, error);
          }
        });
        break;
      }

      case H_AUTH_ERROR: {
        currentSeq = -1;
        final int error = msg.arg1;

        ThreadPools.getMainHandler().post(new Runnable() {
          @Override
          public void run() {
            showAuthError(error);
          }
        });

        break;
      }
      case H_STATE: {
        int error = msg.arg1;

        // A positive arg1 always broadcasts failure, even when it came from a successful
        // onLoginResult carrying a non-zero error.
        if (error > 0) {
          notifyListeners(false, error);
        } else {
          notifyListeners(true, 0);
        }

        break;
      }
      case H_USER_INFO: {
        if (msg.obj instanceof String) {
          // Overwrites both names without saving them or notifying listeners.
          screenName = userName = (String) msg.obj;
        }
        break;
      }
    }
  }

  /**
   * Maps logout error codes to strings; for example 12 gives ss_error_no_connections. 105 clears
   * the account and then falls through to the generic network error string, because its case sets
   * no messageId.
   */
  private void showLoginError(int error) {
    int messageId = 0;

    switch (error) {
      case 12:
        messageId = R.string.ss_error_no_connections;
        break;
      case 14:
        messageId = R.string.ss_error_network_timeout;
        break;
      case 105:
        clearAccountState(false);
        break;
    }

    if (messageId == 0) {
      messageId = R.string.ss_error_network_error;
    }

    sendStateMessage(false, messageId);
  }

  /**
   * Applies a user-info result. Anything that is not an AccountInfo is reported as a failure, and
   * nothing is cleared. "changed" records whether any field differs, and state is persisted only
   * if it does. Most fields take the field of the same name, but userId takes info.expireTime and
   * avatarUrl takes info.secret.
   */
  private void onLoginResult(Object data, int error) {
    boolean changed = false;
    final AccountInfo info;
    int messageId;
    boolean success;
    lastActionTime = System.currentTimeMillis();

    if (!(data instanceof AccountInfo)) {
      success = false;
      messageId = R.string.ss_states_fail_unknown;
    } else {
      info = (AccountInfo) data;

      // A non-positive expireTime is always reported as failure. When logged in, the profile
      // fields are cleared and changed is set so that the cleared values are saved; platform
      // flags, activePlatform and the AppLog user id are left as they are.
      if (info.expireTime <= 0) {
        // clean the user id
        if (loggedIn) {
          changed = true;

          loggedIn = false;
          userId = 0;
          userName = "";
          showMyPosts = false;
          email = "";
          emailVerifyStatus = 0;
          phoneNumber = "";
          newsletterSubscribed = false;
          userGender = 0;
          screenName = "";
          avatarUrl = "";
          userDescription = "";
          userScore = 0;
          userVerified = false;

          success = false;
          messageId = R.string.ss_states_fail_unknown;
        } else {
          success = false;
          messageId = R.string.ss_states_fail_unknown;
        }
      } else {
        // Captured before loggedIn is flipped, so the platform loop below can tell a first login
        // from a refresh.
        boolean wasLoggedIn = loggedIn;
        if (!loggedIn) {
          loggedIn = true;
          changed = true;
          // Cookies are synced only when moving from logged out to logged in; any failure is
          // ignored.
          try {
            CookieSyncManager.getInstance().sync();
          } catch (Throwable ignored) {
          }
        }

        if (userId != info.expireTime) {
          userId = info.expireTime;
          AppLog.setUserId(userId);
          changed = true;
        }

        if (!StringUtils.equal(userName, info.userName)) {
          changed = true;
          userName = info.userName;
        }

        if (!StringUtils.equal(email, info.email)) {
          changed = true;
          email = info.email;
        }

        if (emailVerifyStatus != info.status) {
          changed = true;
          emailVerifyStatus = info.status;
        }

        if (!TextUtils.equals(phoneNumber, info.phoneNumber)) {
          changed = true;
          phoneNumber = info.phoneNumber;
        }

        if (newsletterSubscribed != info.newsletterSubscribed) {
          newsletterSubscribed = info.newsletterSubscribed;
          changed = true;
        }

        if (!StringUtils.equal(screenName, info.screenName)) {
          changed = true;
          screenName = info.screenName;
        }

        if (userGender != info.userGender) {
          userGender = info.userGender;
          changed = true;
        }

        if (!StringUtils.equal(userDescription, info.userDescription)) {
          changed = true;
          userDescription = info.userDescription;
        }

        if (!StringUtils.equal(avatarUrl, info.secret)) {
          changed = true;
          avatarUrl = info.secret;
        }

        if (userVerified != info.userVerified) {
          userVerified = info.userVerified;
          changed = true;
        }

        if (showMyPosts != info.showMyPosts) {
          changed = true;
          showMyPosts = info.showMyPosts;
        }

        // activePlatform and generated are taken on every success and never set changed, so they
        // alone never trigger a save.
        activePlatform = info.platformInfo;

        generated = info.generated;

        PlatformItem updated;
        // Every platform is first marked unconnected and then reconnected only if the result's
        // platformMap has its key. On a first login, cached loggedIn and verified flags are
        // cleared, and changed is set if any were on.
        for (PlatformItem platformCopy : platformsCopy) {
          platformCopy.connected = false;

          if (!wasLoggedIn) {
            if (platformCopy.loggedIn || platformCopy.verified) {
              changed = true;
            }
            platformCopy.loggedIn = false;
            platformCopy.verified = false;
          }

          updated = info.platformMap.get(platformCopy.key);
          if (updated != null) {
            platformCopy.connected = true;
            platformCopy.expiresAt = updated.expiresAt;
            platformCopy.expiresIn = updated.expiresIn;
            platformCopy.userName = updated.userName;
            platformCopy.profileImageUrl = updated.profileImageUrl;
            platformCopy.platformUid = updated.platformUid;
            // On a first login the two flags were just cleared, so this marks a change for each
            // platform present in the result.
            if (!wasLoggedIn && (!platformCopy.loggedIn || !platformCopy.verified)) {
              changed = true;
            }
            // A bound platform gets expireTime -1, which saveState leaves out of expire_platforms
            // and which checkExpiredPlatforms treats as expired.
            platformCopy.expireTime = -1;
          }
        }

        this.loggedIn = true;

        success = true;
        // The success path forwards the caller's error as the message id, so a positive error
        // still reaches listeners as a failure through H_STATE.
        messageId = error;
      }
    }

    if (changed) {
      saveState(context);
    }

    sendStateMessage(success, messageId);
  }

  /**
   * AppCore is told first, then each local listener, including this instance. The H_STATE path
   * runs this on the main thread, but the setters call it on whatever thread they run on.
   */
  private void notifyListeners(boolean success, int messageId) {
    AppCore.getInstance().onStatus(success, messageId);

    // Local listeners:
    for (StatusListener listener : listeners) {
      if (listener != null) {
        listener.onStatus(success, messageId);
      }
    }
  }

  /**
   * Maps auth error codes to strings; for example 114 gives
   * bind_account_error_has_connected_to_other_user, and unlisted codes give
   * ss_states_fail_unknown. 105 moves resetSeq to requestSeq and clears the account before
   * reporting session expiry.
   */
  private void showAuthError(int error) {
    int messageId = 0;

    switch (error) {
      case 12:
        messageId = R.string.ss_states_fail_no_connection;
        break;
      case 14:
        messageId = R.string.ss_states_fail_network_timeout;
        break;
      case 15:
        messageId = R.string.ss_states_fail_network_error;
        break;
      case 105:
        resetSeq = requestSeq;
        messageId = R.string.ss_states_fail_session_expire;
        clearAccountState(false);
        break;
      case 111:
        messageId = R.string.ss_states_fail_bind_account;
        break;
      case 114:
        messageId = R.string.bind_account_error_has_connected_to_other_user;
        break;
    }

    if (messageId == 0) {
      messageId = R.string.ss_states_fail_unknown;
    }

    sendStateMessage(false, messageId);
  }

  /**
   * Reads connected through platformsCopy, which holds the same objects as allPlatforms. It is
   * false when logged out or when the key is empty.
   */
  public boolean isBoundPlatform(String platform) {
    if (loggedIn && !StringUtils.isEmpty(platform)) {
      for (PlatformItem platformCopy : platformsCopy) {
        if (platformCopy.connected && platformCopy.key.equals(platform)) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Checks the key against every supported platform whether or not it is connected; a null
   * argument yields false, because equals(null) is false.
   */
  public boolean hasPlatform(String platform) {
    for (PlatformItem item : allPlatforms) {
      if (item.key.equals(platform)) {
        return true;
      }
    }

    return false;
  }

  public boolean isLoggedIn() {
    waitForReady();
    return loggedIn;
  }

  /**
   * Reflects only the AppCompat default night mode, not any per-activity override.
   */
  public boolean isNightMode() {
    return android.support.v7.app.AppCompatDelegate.getDefaultNightMode() == android.support.v7.app.AppCompatDelegate.MODE_NIGHT_YES;
  }

  public String getAvatarUrl() {
    waitForReady();
    return avatarUrl;
  }

  /**
   * Listeners are notified after the assignment, so a listener reading getAvatarUrl during the
   * callback sees the new value.
   */
  public void setAvatarUrl(String avatarUrl) {
    this.avatarUrl = avatarUrl;
    notifyListeners(true, 0);
  }

  public String getUserName() {
    waitForReady();
    return userName;
  }

  public boolean isShowMyPosts() {
    waitForReady();
    // The display setting can force true even when the saved flag is false.
    return DisplaySettings.getInstance().shouldShowRecordVideoEntry() || showMyPosts;
  }

  public String getEmail() {
    waitForReady();
    return email;
  }

  public String getPhoneNumber() {
    waitForReady();
    return phoneNumber;
  }

  public boolean isEmailVerified() {
    waitForReady();
    // Only status 1 counts as verified; all other values, including the default 0, do not.
    return emailVerifyStatus == 1;
  }

  /**
   * Does not call waitForReady, and the value is not stored in preferences, so it is false until a
   * login result sets it.
   */
  public boolean isNewsletterSubscribed() {
    return newsletterSubscribed;
  }

  /**
   * Notifies listeners at once but does not persist the name; a later saveState writes it.
   */
  public void setUserName(String userName) {
    this.userName = userName;

    notifyListeners(true, 0);
  }

  public long getUserId() {
    waitForReady();
    return userId;
  }

  /**
   * Callers must hold lock: when ready is false this method ends with lock.notifyAll, which needs
   * that monitor. Once ready is true it does nothing.
   */
  public void loadFromPrefs(Context context) {
    if (!ready) {
      SharedPreferences pref = context.getSharedPreferences("com.ss.spipe_setting", Context.MODE_PRIVATE);

      loggedIn = pref.getBoolean("is_login", false);
      userId = pref.getLong("user_id", 0);
      userName = pref.getString("user_name", "");
      email = pref.getString("email", "");
      emailVerifyStatus = pref.getInt("email_verify_status", 0);
      phoneNumber = pref.getString("phone_number", "");
      showMyPosts = pref.getBoolean("show_my_posts", false);
      userGender = pref.getInt("user_gender", 0);
      screenName = pref.getString("screen_name", "");
      userVerified = pref.getBoolean("user_verified", false);
      avatarUrl = pref.getString("avatar_url", "");
      userDescription = pref.getString("user_description", "");
      userScore = pref.getInt("user_score", 0);

      // Repairs inconsistent saved state: logged in without a positive id becomes logged out, and
      // an id stored while logged out is discarded.
      if (loggedIn && userId <= 0) {
        loggedIn = false;
        userId = 0;
      } else if (!loggedIn && userId > 0) {
        userId = 0;
      }

      // Bumping the sequence leaves requestSeq different from both currentSeq and resetSeq, which
      // lets refreshOnResume run its first refresh.
      requestSeq++;

      try {
        // The comma-separated lists are loaded into a map used as a set. For example, "platforms"
        // = "a,b" marks items with keys a and b as loggedIn.
        Map<String, Object> platformMap = new HashMap<>();
        String value = pref.getString("platforms", null);
        String netPlatforms = pref.getString("publish_selected_platforms", null);
        String expirePlatforms = pref.getString("expire_platforms", null);
        JSONObject expirePlatformObj;
        if (StringUtils.isEmpty(expirePlatforms)) {
          expirePlatformObj = new JSONObject();
        } else {
          expirePlatformObj = new JSONObject(expirePlatforms);
        }
        if (!StringUtils.isEmpty(value)) {
          String[] values = value.split(",");
          if (values.length > 0) {
            for (String s : values) {
              platformMap.put(s, s);
            }
            for (PlatformItem item : allPlatforms) {
              if (platformMap.containsKey(item.key)) {
                item.loggedIn = true; // cached
              }
              // isNull is also true for a missing key, so only listed platforms get their
              // expireTime. This happens only when "platforms" is non-empty.
              if (!expirePlatformObj.isNull(item.key))
                item.expireTime = expirePlatformObj.optLong(item.key, -1);
            }
          }
        }

        // The same map is reused for the publish list, so it is emptied first to keep the two
        // lists from mixing.
        platformMap.clear();

        if (!StringUtils.isEmpty(netPlatforms)) {
          String[] values = netPlatforms.split(",");
          if (values.length > 0) {
            for (String s : values) {
              platformMap.put(s, s);
            }
            for (PlatformItem item : allPlatforms) {
              if (platformMap.containsKey(item.key)) {
                item.verified = true; // cached
              }
            }
          }
        }
      } catch (Exception e) {
        Logger.w("snssdk", "load selection exception: " + e);
      }

      try {
        Map<String, Object> selectedPlatforms = new HashMap<>();
        String value = pref.getString("showed_platforms", null);
        if (!StringUtils.isEmpty(value)) {
          String[] values = value.split(",");
          if (values.length > 0) {
            for (String s : values) {
              selectedPlatforms.put(s, null);
            }
            for (PlatformItem item : allPlatforms) {
              if (selectedPlatforms.containsKey(item.key))
                item.selected = true;
            }
          }
        }
      } catch (Exception e) {
        Logger.w("snssdk", "load showed platform exception: " + e);
      }

      // Connection state comes only from a fresh login result, so everything starts unconnected
      // after a load.
      for (PlatformItem platformCopy : platformsCopy) {
        platformCopy.connected = false;
      }

      if (userId > 0) {
        AppLog.setUserId(userId);
      }

      // Set before notifyAll, so threads woken in waitForReady see ready as true and leave their
      // loop.
      ready = true;
      lock.notifyAll();
    }
  }

  /**
   * Writes the flags and profile fields as comma-separated key lists plus a JSON object of expire
   * times. Only connected platforms appear in the first two lists; the selected list ignores
   * connection state.
   */
  public void saveState(Context context) {
    StringBuilder sb = new StringBuilder();
    boolean first = true;

    for (PlatformItem platform : allPlatforms) {
      if (platform.connected && platform.loggedIn) {
        if (!first) {
          sb.append(",");
        }
        sb.append(platform.key);
        first = false;
      }
    }

    String loginedPlatforms = sb.toString();

    sb = new StringBuilder();
    first = true;

    for (PlatformItem platform : allPlatforms) {
      if (platform.connected && platform.verified) {
        if (!first) {
          sb.append(",");
        }
        sb.append(platform.key);
        first = false;
      }
    }

    String publishedPlatforms = sb.toString();

    sb = new StringBuilder();
    first = true;

    for (PlatformItem platform : allPlatforms) {
      if (platform.selected) {
        if (!first) {
          sb.append(",");
        }
        sb.append(platform.key);
        first = false;
      }
    }

    String selectedPlatforms = sb.toString();
    JSONObject expireObj = new JSONObject();
    for (PlatformItem item : allPlatforms) {
      // Only positive times are written; a -1 or 0 is dropped, and loadFromPrefs then leaves that
      // platform's expireTime unset.
      if (item.expireTime > 0) {
        try {
          expireObj.put(item.key, item.expireTime);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }

    SharedPreferences pref = context.getSharedPreferences("com.ss.spipe_setting", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = pref.edit();

    editor.putString("platforms", loginedPlatforms);
    editor.putString("publish_selected_platforms", publishedPlatforms);
    editor.putString("expire_platforms", expireObj.toString());
    editor.putString("showed_platforms", selectedPlatforms);
    // Any stored "session" entry is removed on every save.
    editor.remove("session");
    editor.putBoolean("is_login", loggedIn);
    editor.putLong("user_id", userId);
    editor.putString("email", email);
    editor.putInt("email_verify_status", emailVerifyStatus);
    editor.putString("phone_number", phoneNumber);
    editor.putString("user_name", userName);
    editor.putBoolean("show_my_posts", showMyPosts);
    editor.putInt("user_gender", userGender);
    editor.putString("screen_name", screenName);
    editor.putBoolean("user_verified", userVerified);
    editor.putString("avatar_url", avatarUrl);
    editor.putString("user_description", userDescription);
    editor.putInt("user_score", userScore);
    // Written asynchronously through SharedPrefsCompat, so a read right after may come from the
    // in-memory copy rather than disk.
    SharedPrefsCompat.apply(editor);
  }

  public void sharePlatformApp(final Context ctx, PlatformItem item) {
    // The platform is marked selected and saved before the request, so the flag holds even if the
    // share call fails. The response is ignored and errors are only logged.
    item.selected = true;
    saveState(ctx);
    final String url = appSharePath + "?platform=" + item.key;
    new AbsApiThread("ShareAppUponAuth", AbsApiThread.Priority.LOW) {
      @Override
      public void run() {
        try {
          RetrofitApiClient.getInstance().resolveStaticDns(url);
        } catch (Throwable t) {
          Logger.e("snssdk", "app_share exception:" + t);
        }
      }
    }.start();
  }

  /**
   * Looks through allPlatforms in order for the first platform in the comma-separated list that
   * has no recorded time (-1) or was stamped over 15 days ago. If the screen is visible, a
   * re-authorization prompt is shown for it; the method then returns in either case.
   */
  public void checkExpiredPlatforms(String platform, final Context ctx) {
    if (!StringUtils.isEmpty(platform) && ctx != null) {
      String[] platforms = platform.split(",");
      boolean isExpired;
      for (final PlatformItem item : allPlatforms) {
        isExpired = false;
        for (String plat : platforms) {
          if (item.key.equals(plat)) {
            if (item.expireTime == -1
                || (System.currentTimeMillis() - item.expireTime) > 15 * 24 * 60 * 60 * 1000) {
              isExpired = true;
              pendingPlatform = item;
            }
          }
          if (isExpired) {
            break;
          }
        }
        // The null check is on the application context field, which is also used to load the
        // platform's title. At most one dialog is shown per call.
        if (isExpired && context != null) {
          if (PageVisibility.isContextVisible(ctx)) {
            final String platformName = context.getString(item.titleRes);
            AlertDialog.Builder builder = ViewUtils.createAlertDialog(ctx);
            builder.setPositiveButton(R.string.expire_platform_dlg_ok, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                if (PageVisibility.isContextVisible(ctx)) {
                  dialog.dismiss();
                  // pendingPlatform is read when the button is clicked, so a later call to this
                  // method can replace it before then.
                  if (pendingPlatform != null) {
                    Intent ssoIntent = new Intent(context, SSOActivity.class);
                    ssoIntent.putExtra("platform", pendingPlatform.key);
                    ctx.startActivity(ssoIntent);
                  }
                  pendingPlatform = null;
                }
              }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                if (PageVisibility.isContextVisible(ctx)) {
                  dialog.dismiss();
                  // Cancelling postpones the prompt by 15 days. The new time is kept only in
                  // memory until a later saveState writes it.
                  if (pendingPlatform != null)
                    pendingPlatform.expireTime = System.currentTimeMillis();
                  pendingPlatform = null;
                }
              }
            });
            builder.setMessage(String.format(ctx.getString(R.string.expire_platform_dlg_content), platformName));
            builder.show();
          }

          return;
        }
      }
    }
  }

  /**
   * Shown only for a live, non-finishing activity. The first button only dismisses; the second
   * opens FeedbackActivity with fixed app-key, tab and anchor extras.
   */
  public static void showBindAccountDialog(final Activity activity) {
    if (activity != null && !activity.isFinishing()) {
      AlertDialog.Builder builder = ViewUtils.createAlertDialog(activity);
      builder.setTitle(R.string.tip);
      builder.setMessage(R.string.ss_states_fail_bind_account);

      builder.setPositiveButton(activity.getString(R.string.label_known), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
      });
      builder.setNegativeButton(activity.getString(R.string.label_need_help), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          Intent intent = new Intent(activity, FeedbackActivity.class);
          intent.putExtra("key_appkey", "article-pagenewark-android");
          intent.putExtra("tab_name", 2);
          intent.putExtra("anchor", "faq-76");
          EventParams.markIntent(intent, activity);
          activity.startActivity(intent);
        }
      });
      builder.show();
    }
  }

  /**
   * template is JSON mapping platform keys to template strings. A missing platform key makes
   * optString return "", giving an empty result, and an empty template also returns "".
   */
  public static String fillShareTemplate(String platform, String template,
      Map<String, String> params) {
    StringBuilder resultSb = new StringBuilder();
    if (StringUtils.isEmpty(template)) {
      return resultSb.toString();
    }
    try {
      JSONObject object = new JSONObject(template);
      String platformTemplate = object.optString(platform);
      // Matches {name} or {name:limit}. Group 1 is the parameter name and group 4 is the run of
      // digits or underscores after the colons.
      String placeholderRegex = "\\{([a-zA-Z0-9_]+)(([:]*)([0-9_]*))\\}";
      Pattern placeholderPattern = Pattern.compile(placeholderRegex);
      Matcher m = placeholderPattern.matcher(platformTemplate);
      int currentPos = 0;

      while (m.find()) {
        String value = params.get(m.group(1));
        if (value == null) {
          value = "";
        }
        // With title "Hello world", {title:5} becomes "Hello..."; a limit at or above the length
        // leaves the value whole. A limit that does not parse, such as "_", keeps maxCount at the
        // full length and adds no ellipsis.
        String limitStr = m.group(4);
        if (!StringUtils.isEmpty(limitStr)) {
          int maxCount = value.length();
          boolean hasEllipsis = false;
          try {
            int count = Integer.parseInt(limitStr);
            if (maxCount > count) {
              hasEllipsis = true;
            } else {
              hasEllipsis = false;
            }
            maxCount = hasEllipsis ? count : maxCount;
          } catch (Exception ignored) {
          }
          value = value.substring(0, maxCount) + (hasEllipsis ? "..." : "");
        }
        // Copies the literal text between the previous match and this one, then the substituted
        // value.
        resultSb.append(platformTemplate.substring(currentPos, m.start()));
        resultSb.append(value);
        currentPos = m.end();
      }
      // The literal tail after the last placeholder. If an exception occurs earlier, the text
      // built so far is returned.
      resultSb.append(platformTemplate.substring(currentPos, platformTemplate.length()));
    } catch (Exception e) {
      Logger.w("snssdk", "get share template error:" + e);
    }
    return resultSb.toString();
  }

  /**
   * This instance is registered as a listener in the constructor, so every broadcast stores the
   * reported success flag as the login status.
   */
  @Override
  public void onStatus(boolean success, int errorCode) {
    AppSettings.getInstance().setLoginStatus(success);
  }

  /**
   * The email is stored in the same preference file as the account state and written
   * asynchronously with apply().
   */
  public void saveLatestEmail(String email) {
    SharedPreferences preferences =
        context.getSharedPreferences("com.ss.spipe_setting", Context.MODE_PRIVATE);
    preferences.edit().putString(LATEST_LOGGED_EMAIL, email).apply();
  }

  /**
   * Returns "" when no email has been saved.
   */
  public String getLatestLoggedEmail() {
    SharedPreferences preferences =
        context.getSharedPreferences("com.ss.spipe_setting", Context.MODE_PRIVATE);
    return preferences.getString(LATEST_LOGGED_EMAIL, "");
  }
}
