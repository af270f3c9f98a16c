/*
 * Wraps the TPoint server calls as RxJava Observables. Each public fetch method builds a path or
 * JSON body and hands a ResponseParser to requestJson (GET via resolveStaticDns) or
 * requestJsonWithBody (POST). Both run the call on the network scheduler, parse the reply into a
 * small model and deliver it on the Android main thread. No network, or a reply that is not JSON,
 * reaches subscribers as onError with the no-connection string; otherwise the parser's value,
 * possibly null, is emitted once. showTaskReward subscribes to fetchTaskReward and turns a granted
 * reward into an analytics event, a toast and a task-list refresh event.
 */
package com.ss.android.application.app.mine.tpoints;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.ss.android.ad.R;
import com.ss.android.application.app.core.ExtendedApiPaths;
import com.ss.android.application.app.icon.IconDrawables;
import com.ss.android.application.app.mine.tpoints.managers.TPointEvents;
import com.ss.android.application.app.mine.tpoints.models.PointBalance;
import com.ss.android.application.app.mine.tpoints.util.TPointToast;
import com.ss.android.application.app.mine.tpoints.view.TPointTaskListActivity;
import com.ss.android.framework.retrofit.BaseApiClient;
import com.ss.android.framework.retrofit.RetrofitApiClient;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.network.threadpool.ThreadPools;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.utils.kit.string.StringUtils;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

/**
 * TPoint API requests and their response models.
 */
public class TPointApi {

  /**
   * Outcome of a cash-out request; both fields keep their defaults when the reply has no data
   * object.
   */
  public static class SimpleResult {
    public boolean success;
    public String message;
  }

  /**
   * Parsed account status; success is false only when the message was "success" but data.result
   * was non-zero.
   */
  public static class SignInStatus {
    public boolean success;
    public boolean signedIn;
  }

  /**
   * Reward reply for a task; showTaskReward treats code 0 as a granted reward.
   */
  public static class TaskReward {
    public int code;
    public String message;
    public int award;
    public int checkInDays;
  }

  /**
   * Task type codes accepted by isValidTaskType; of these, only 10 and 30 also trigger the toast
   * in showTaskReward.
   */
  private static Set<Integer> taskTypes = new HashSet<>();
  static {
    taskTypes.add(10);
    taskTypes.add(30);
    taskTypes.add(31);
    taskTypes.add(32);
    taskTypes.add(0);
  }

  /**
   * Maps the reply root to the emitted value; returning null makes the Observable emit null rather
   * than an error.
   */
  interface ResponseParser<T> {
    T parse(JSONObject root);
  }

  public static Observable<PointBalance> fetchAccountInfo(Context context,
                                                      boolean requestPoint,
                                                      boolean requestCash) {
    // Flags are appended as query pairs after a bare "?". For example, both flags true gives the
    // balance path plus "?&need_cash=1&need_tpoints=1", and both false leaves the path plus "?".
    StringBuilder sb = new StringBuilder();
    sb.append(ExtendedApiPaths.TPOINTS_BALANCE);
    sb.append("?");
    if (requestPoint || requestCash) {
      if (requestCash) {
        sb.append("&need_cash=1");
      }
      if (requestPoint) {
        sb.append("&need_tpoints=1");
      }
    }
    return requestJson(context, sb.toString(), null,
        new ResponseParser<PointBalance>() {
      @Override
      public PointBalance parse(JSONObject root) {
        // tpoints.balance goes into rank and introduce_fee into count, and the cash fields fill
        // amount, prefix, pointValue and cashValue. A reply without data emits null.
        PointBalance result = new PointBalance();
        JSONObject rootData = root.optJSONObject("data");
        if (rootData != null) {
          JSONObject cash = rootData.optJSONObject("cash");
          JSONObject tpoint = rootData.optJSONObject("tpoints");
          if (tpoint != null) {
            result.rank = tpoint.optInt("balance");
            result.count = tpoint.optInt("introduce_fee");
          }

          if (cash != null) {
            // amount stays unset when the balance string is empty, because new BigDecimal rejects
            // an empty string.
            if (!StringUtils.isEmpty(cash.optString("balance"))) {
              result.amount = new BigDecimal(cash.optString("balance"));
            }
            result.prefix = cash.optString("currency");
            result.pointValue = cash.optInt("out_max");
            result.cashValue = cash.optInt("out_min");
          }
        } else {
          return null;
        }
        return  result;
      }
    });
  }

  public static Observable<SimpleResult> fetchByCount(Context context, int count) {
    // If put throws here, the body stays an empty object and the request is still sent.
    JSONObject body = new JSONObject();
    try {
      body.put("count", count);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return requestJsonWithBody(context, ExtendedApiPaths.TPOINTS_CASH_OUT, body.toString(), null, new ResponseParser<SimpleResult>() {
      @Override
      public SimpleResult parse(JSONObject root) {
        SimpleResult result = new SimpleResult();
        JSONObject data = root.optJSONObject("data");
        if (data != null) {
          // success comes from the top-level result field and message from data.message, which
          // defaults to an empty string.
          result.success = root.optInt("result") == 0;
          result.message = data.optString("message", "");
        }
        return result;
      }
    });
  }

  public static Observable<SignInStatus> fetchSignInStatus(Context context) {
    return requestJson(context, ExtendedApiPaths.TPOINTS_ACCOUNT_STATUS, null, new ResponseParser<SignInStatus>() {
      @Override
      public SignInStatus parse(JSONObject root) {
        SignInStatus result = new SignInStatus();
        JSONObject data = root.optJSONObject("data");
        // Any message other than "success" is reported as a successful check with signedIn false.
        // On "success", data.result 0 gives signedIn true exactly when data.status is 1.
        if (!root.optString("message").equals("success")) {
          result.success = true;
          result.signedIn = false;
        } else {
          if (data.optInt("result") == 0) {
            result.success = true;
            result.signedIn = data.optInt("status") == 1;
          } else {
            result.success = false;
          }
        }
        return result;
      }
    });
  }

  public static Observable<Boolean> fetchSignInResult(Context context) {
    return requestJson(context, ExtendedApiPaths.TPOINTS_ACCOUNT_UNBIND, null, new ResponseParser<Boolean>() {
      @Override
      public Boolean parse(JSONObject root) {
        // Emits true only when message is "success" and data.result is 0.
        if (!root.optString("message").equals("success")) {
          return false;
        } else {
          JSONObject data = root.optJSONObject("data");
          return data.optInt("result") == 0;
        }
      };
    });
  }

  private static <V> Observable<V> requestJson(final Context context, String url,
                                                final Map<String, String> params,
                                                final ResponseParser<V> parser) {
    // params are merged into the query string once, when the Observable is built, not on each
    // subscription.
    final String apiUrl = BaseApiClient.appendParams(url, params);
    return Observable
        .create(
                new Observable.OnSubscribe<V>() {
                  @Override
                  public void call(Subscriber<? super V> subscriber) {
                    // Each subscription checks connectivity and makes its own request; the work
                    // runs on ThreadPools.networkScheduler and callbacks arrive on the main
                    // thread.
                    if (!NetworkUtils.isNetworkAvailable(context)) {
                      subscriber.onError(new RuntimeException(context.getString(R.string.ss_error_no_connections)));
                      subscriber.onCompleted();
                    } else {
                      JSONObject jsonObject = null;
                      try {
                        // A failed fetch, or a reply that is not a JSON object, leaves jsonObject
                        // null, and that is reported as the same no-connection error.
                        String response = RetrofitApiClient.getInstance().resolveStaticDns(apiUrl);
                        jsonObject = new JSONObject(response);
                      } catch (Exception e) {
                        e.printStackTrace();
                      }

                      if (jsonObject == null) {
                        subscriber.onError(new RuntimeException(context.getString(R.string.ss_error_no_connections)));
                        subscriber.onCompleted();
                      } else {
                        // The parser runs on the network thread outside the try block above, so
                        // its exceptions are not caught here.
                        subscriber.onNext(parser.parse(jsonObject));
                        subscriber.onCompleted();
                      }
                    }
                  }
                })
        .subscribeOn(ThreadPools.networkScheduler()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
  }

  /**
   * POST counterpart of requestJson: it sends body with extraHeader through postWithHeaders and
   * applies the same connectivity check, error mapping and threading.
   */
  private static <V> Observable<V> requestJsonWithBody(final Context context, final String url,
                                                final String body,
                                                final Map<String, String> extraHeader,
                                                final ResponseParser<V> parser) {
    return Observable.create(new Observable.OnSubscribe<V>() {
      @Override
      public void call(Subscriber<? super V> subscriber) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
          subscriber.onError(new RuntimeException(context.getString(R.string.ss_error_no_connections)));
          subscriber.onCompleted();
        } else {
          JSONObject jsonObject = null;
          try {
            String response = RetrofitApiClient.getInstance().postWithHeaders(url, body, extraHeader);
            jsonObject = new JSONObject(response);
          } catch (Exception e) {
            e.printStackTrace();
          }
          if (jsonObject == null) {
            subscriber.onError(new RuntimeException(context.getString(R.string.ss_error_no_connections)));
            subscriber.onCompleted();
          } else {
            subscriber.onNext(parser.parse(jsonObject));
            subscriber.onCompleted();
          }
        }
      }
    }).subscribeOn(ThreadPools.networkScheduler()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
  }

  /**
   * Errors and completion are ignored. Only a non-null reward with code 0 reports a
   * WinPointAlertShowEvent named after taskType.
   */
  public static void showTaskReward(final Activity activity, final int taskType, long groupId) {
    fetchTaskReward(activity, taskType, groupId).subscribe(new Subscriber<TaskReward>() {
      @Override
      public void onCompleted() {
      }

      @Override
      public void onError(Throwable e) {
      }

      @Override
      public void onNext(TaskReward reward) {
        if (reward != null && reward.code == 0) {
          TPointEvents.WinPointAlertShowEvent show = new TPointEvents.WinPointAlertShowEvent();
          show.taskName = TPointEvents.getEventName(taskType);
          EventReporter.report(activity, show);
          // Only types 10 and 30 show a currency toast with the server message and award, then
          // post a RefreshEvent so the task list reloads.
          if (taskType == 30 || taskType == 10) {
            TPointToast.show(activity, IconDrawables.buildStyledIcon(activity,
                    com.ss.android.article.pagenewark.R.style.FontIcon_BottomCurrency_for_toast), reward.message,
                    "" + reward.award, Toast.LENGTH_SHORT);
            //刷新任务列表页
            EventBus.getDefault().post(new TPointTaskListActivity.RefreshEvent());
          }
        }
      }
    });
  }

  public static Observable<TaskReward> fetchTaskReward(final Context context, int taskType, long groupId) {
    JSONObject body = new JSONObject();
    try {
      body.put("task_type", taskType);
      // A groupId of -1 means no group, so the key is left out of the body.
      if (groupId != -1) {
        body.put("group_id", groupId);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return requestJsonWithBody(context, ExtendedApiPaths.TPOINTS_DO_TASK, body.toString(), null, new ResponseParser<TaskReward>() {
      @Override
      public TaskReward parse(JSONObject root) {
        TaskReward result = new TaskReward();
        JSONObject data = root.optJSONObject("data");
        // A reply without data, or whose message is not "success", emits null, which
        // showTaskReward skips.
        if (root == null || data == null || !root.optString("message").equals("success")) {
          return null;
        } else {
          result.code = data.optInt("code");
          result.message = data.optString("msg");
          result.award = data.optInt("award");
          result.checkInDays = data.optInt("check_in_days");
        }
        return result;
      }
    });
  }

  /**
   * Membership test against taskTypes; for example, 31 is valid while 20 is not.
   */
  public static boolean isValidTaskType(int taskType) {
    return taskTypes.contains(taskType);
  }
}
