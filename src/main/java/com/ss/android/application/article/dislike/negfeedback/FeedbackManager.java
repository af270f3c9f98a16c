/*
 * Sends a user's dislike choices and content reports for an article. A dislike submit gathers the
 * type of each selected option and sends it through the ActionSender on a pool scheduler. On the
 * main thread it then clears the shared dislike options, whether the send succeeded or failed;
 * with no options at all it sends the article under a different action code. handleFeedbackResult
 * decides whether to submit dislikes, send a report or both, and dispatchFeedback routes a report
 * either to a ReportThread or to a WendaApi request whose result is posted to the given Handler.
 */
package com.ss.android.application.article.dislike.negfeedback;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.ss.android.application.app.batchaction.ActionSender;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.ItemIdInfo;
import com.ss.android.application.article.dislike.DislikeConfig;
import com.ss.android.application.article.dislike.DislikeDataManager;
import com.ss.android.application.article.dislike.DislikeItem;
import com.ss.android.application.article.dislike.SplashDislikeManager;
import com.ss.android.application.article.report.ReportDataManager;
import com.ss.android.application.article.report.ReportDialogManager;
import com.ss.android.application.article.report.ReportReason;
import com.ss.android.application.article.report.ReportThread;
import com.ss.android.network.threadpool.ThreadPools;
import com.ss.android.utils.callback.CallbackWrapper;
import com.ss.android.utils.kit.string.StringUtils;
import com.ss.android.wenda.network.ApiCallback;
import com.ss.android.wenda.network.WendaApi;
import com.ss.android.wenda.response.SimpleApiResponse;
import com.ss.android.wenda.utils.ArticleActionHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class FeedbackManager {
  /**
   * Shared singleton whose options resetDislikeState clears after each submit.
   */
  private DislikeDataManager dislikeManager = DislikeDataManager.getInstance();
  private ActionSender batchManager;
  private Context context;
  /**
   * Keeps the latest callback handed to WendaApi; each sendFeedbackRequest replaces it.
   */
  private ApiCallback<SimpleApiResponse<Void>> request;

  public FeedbackManager(Context mContext, ActionSender batchManager) {
    this.context = mContext;
    this.batchManager = batchManager;
  }

  public void submitDislike(final Article article, final List<DislikeItem> items) {
    // With no sender or no article nothing is sent, but pending dislike events are still flushed.
    if (batchManager == null || article == null) {
      dislikeManager.flushEvents(context);
      return;
    }
    if (items != null && items.size() > 0) {
      // The send runs on a pool scheduler and the result is observed on the main thread, so the
      // state reset happens on the UI thread.
      Observable.create(new Observable.OnSubscribe() {
        @Override
        public void call(Object o) {
          submit((Subscriber) o);
        }

        public void submit(Subscriber<? super Boolean> subscriber) {
          try {
            List<Integer> typeIds = new ArrayList<Integer>();
            for (DislikeItem item : items) {
              if (item.getSelected()) {
                // Every selected item is cast to DislikeOption; a selected item of another type
                // throws inside the try, which goes to onError and resets the state.
                Integer type = ((DislikeConfig.DislikeOption) item).type;
                typeIds.add(type);
              }
            }
            batchManager.sendAction(9, typeIds, article);
            subscriber.onNext(true);
          } catch (Exception e1) {
            subscriber.onError(e1);
          }
          subscriber.onCompleted();
        }
      }).subscribeOn(ThreadPools.getScheduler()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Boolean>() {

        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e1) {
          resetDislikeState();
        }

        @Override
        public void onNext(Boolean aBoolean) {
          onSubmitSuccess(aBoolean);
        }

        public void onSubmitSuccess(Boolean aBoolean) {
          // Success also resets the splash dislike flag, which the error path does not.
          resetDislikeState();
          SplashDislikeManager.getInstance().resetDataFlag();
        }
      });
    } else {
      // A null or empty list sends the article alone, with a different action code.
      batchManager.sendAction(18, article);
    }

    // This flush runs as soon as the background send is scheduled, not after it finishes.
    dislikeManager.flushEvents(context);
  }

  /**
   * Same dislike submit as submitDislike, except that events are flushed before the send and
   * nothing at all happens when the sender or article is null; any pending report selection is
   * sent afterwards.
   */
  public void submitDislikeWithFollowUp(final Article article, final List<DislikeItem> items,
      Boolean followUpSelected) {
    ReportDataManager reportManager = ReportDataManager.getInstance();
    if (batchManager == null || article == null) {
      return;
    }
    dislikeManager.flushEvents(context);
    if (items != null && items.size() != 0) {
      Observable.create(new Observable.OnSubscribe() {
        @Override
        public void call(Object o) {
          submit((Subscriber) o);
        }

        public void submit(Subscriber<? super Boolean> subscriber) {
          try {
            List<Integer> typeIds = new ArrayList<Integer>();
            for (DislikeItem item : items) {
              if (item.getSelected()) {
                Integer type = ((DislikeConfig.DislikeOption) item).type;
                typeIds.add(type);
              }
            }
            batchManager.sendAction(9, typeIds, article);
            subscriber.onNext(true);
          } catch (Exception e1) {
            subscriber.onError(e1);
          }
          subscriber.onCompleted();
        }
      }).subscribeOn(ThreadPools.getScheduler()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Boolean>() {

        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e1) {
          resetDislikeState();
        }

        @Override
        public void onNext(Boolean aBoolean) {
          onSubmitSuccess(aBoolean);
        }

        public void onSubmitSuccess(Boolean aBoolean) {
          resetDislikeState();
          SplashDislikeManager.getInstance().resetDataFlag();
        }
      });
    } else {
      batchManager.sendAction(18, article);
    }

    // A report goes out only when a selection exists and there is either typed content or at least
    // one selected reason; empty content with all reasons unselected sends nothing.
    if (reportManager.hasSelection()) {
      List<DislikeItem> articleReasons = reportManager.getSelectedArticleReasons();
      String reportContent = reportManager.getFeedbackContent();
      if (StringUtils.isEmpty(reportContent) && isNothingChecked(articleReasons)) {
        // if nothing selected and nothing input, no need to report.

      } else {
        // The report's ids are copied from the article's group, item, aggregation type and comment
        // fields.
        new ReportThread(context, null, articleReasons,
            reportContent,
            new ItemIdInfo(article.mGroupId,
                article.mItemId, article.mAggrType, article.mCommentId))
            .start();
        ReportDialogManager.getInstance().sendPendingEvents(context);
      }
    }
  }

  public void dispatchFeedback(Context context, int type, Handler handler, String content,
      List<DislikeItem> articleReasons, ItemIdInfo idInfo, Article article) {
    // Type 2 gives the ItemIdInfo to a ReportThread; types 3 and 4 go to the web API keyed by
    // group id with an empty comment id; any other type passes the Article to startFeedbackTask
    // instead.
    if (type == 2) {
      startFeedbackTask(context, type, handler, content, articleReasons, idInfo);
    } else {
      switch (type) {
        case 3:
        case 4:
          sendFeedbackRequest(context, handler, type, content, String.valueOf(idInfo.mGroupId), "",
              articleReasons);
          break;
        default:
          startFeedbackTask(context, type, handler, content, articleReasons, article);
      }
    }
  }

  public void startFeedbackTask(Context context, int type, Handler handler, String content,
      List<DislikeItem> articleReasons, ItemIdInfo idInfo) {
    // Both context and handler are required; if either is null the report is dropped without
    // notice.
    if (context == null) {
      return;
    } else if (handler == null) {
      return;
    }
    new ReportThread(context, handler, articleReasons, content, idInfo, type).start();
    ReportDialogManager.getInstance().sendPendingEvents(context);
  }

  public void handleFeedbackResult(int type, Handler handler, String content,
      List<DislikeItem> articleReasons, List<DislikeItem> selectedOptions,
      ItemIdInfo idInfo, Article article) {
    // With options selected, an empty non-null reason list plus empty content sends only the
    // dislike and posts message 1038 (so handler must be non-null), while reasons or content send
    // both. A null reason list with empty content sends nothing.
    if (selectedOptions != null && selectedOptions.size() > 0) {
      if (articleReasons != null && articleReasons.size() == 0 && TextUtils.isEmpty(content)) {
        submitDislike(article, selectedOptions);
        handler.sendEmptyMessage(1038);
      } else if (articleReasons != null && articleReasons.size() > 0 || !TextUtils.isEmpty(
          content)) {
        submitDislike(article, selectedOptions);
        dispatchFeedback(context, type, handler, content, articleReasons, idInfo, article);
      }
    } else {
      if (articleReasons != null && articleReasons.size() > 0 || !TextUtils.isEmpty(content)) {
        dispatchFeedback(context, type, handler, content, articleReasons, idInfo, article);
      }
    }
  }

  public void resetDislikeState() {
    dislikeManager.clearOptions();
  }

  /**
   * Returns null, not an empty list, for null or empty input, and skips items that aren't options,
   * so a list of only reasons gives an empty list.
   */
  public static List<Integer> extractTypeIds(List<DislikeItem> items) {
    List<Integer> typeIds = null;
    if (items != null && items.size() > 0) {
      typeIds = new ArrayList<Integer>();
      for (DislikeItem item : items) {
        if (item instanceof DislikeConfig.DislikeOption) {
          Integer type = (Integer) ((DislikeConfig.DislikeOption) item).type;
          typeIds.add(type);
        }
      }
    }
    return typeIds;
  }

  /**
   * True when no item is selected, including for an empty list; the loop stops at the first
   * selected item.
   */
  public Boolean isNothingChecked(List<DislikeItem> articleReasons) {
    Boolean isReason = true;
    for (DislikeItem item : articleReasons) {
      if (item.getSelected()) {
        isReason = false;
        break;
      } else {
        continue;
      }
    }
    return isReason;
  }

  public void sendFeedbackRequest(Context context, final Handler mHandler, int type,
      String content, String mSourceId, String commentId,
      List<DislikeItem> articleReasons) {
    JSONArray reasonIds = new JSONArray();
    // A null reason list counts as empty, giving "[]"; only ReportReason ids are collected.
    for (DislikeItem item : articleReasons != null ? articleReasons : new ArrayList<DislikeItem>()) {
      if (item instanceof ReportReason) {
        reasonIds.put(((ReportReason) item).reasonId);
      }
    }
    // Type 4 is reported as a list action, and every other type as a detail action.
    int actionType = (type == 4 ? ArticleActionHelper.TYPE_LIST : ArticleActionHelper.TYPE_DETAIL);
    request = new ApiCallback<SimpleApiResponse<Void>>() {

      // The result goes to the handler as message 1034 on success and 1035 on error; with a null
      // handler nothing is posted.
      @Override
      public void onSuccess(SimpleApiResponse response) {
        if (mHandler != null) {
          mHandler.sendEmptyMessage(1034);
        }
      }

      @Override
      public void onError(Throwable e) {
        if (mHandler != null) {
          mHandler.sendEmptyMessage(1035);
        }
      }
    };

    WendaApi.reportContent(String.valueOf(actionType),
        mSourceId, reasonIds.toString(), content, commentId, CallbackWrapper.wrap(request));
    // Pending events are sent as soon as the request is issued, before its callback runs.
    ReportDialogManager.getInstance().sendPendingEvents(context);
  }
}
