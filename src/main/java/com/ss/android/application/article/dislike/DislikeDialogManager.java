/*
 * Provides the in-app ad dislike dialog: fixed local reason options, reporting of both the dislike
 * button click and the submit click, and display of one NegFeedbackDialog at a time. A weak
 * reference tracks the open dialog, so a new request dismisses the previous one first, and the
 * dismiss listener drops the reference.
 */
package com.ss.android.application.article.dislike;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.ss.android.ad.R;
import com.ss.android.application.article.ad.inhouse.BaseAd;
import com.ss.android.application.article.dislike.negfeedback.BaseDislikeDialog;
import com.ss.android.application.article.dislike.negfeedback.FeedbackListener;
import com.ss.android.application.article.dislike.negfeedback.NegFeedbackDialog;
import com.ss.android.framework.applog.AppLogHelper;
import com.ss.android.framework.locale.LocaleSettingController;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventLabels;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.framework.statistic.params.EventParams2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 端内广告负反馈 dialog
 */
public class DislikeDialogManager {
  List<DislikeItem> options = new ArrayList<DislikeItem>();
  private static DislikeDialogManager instance;

  private WeakReference<BaseDislikeDialog> dialogRef;

  private DislikeDialogManager()  {
  }

  public static DislikeDialogManager getInstance() {
    if (instance == null) {
      instance = new DislikeDialogManager();
    }
    return instance;
  }

  /**
   * Fills and returns the shared options list, so a later call overwrites what earlier callers
   * hold; without a context, the list comes back empty. The three parallel arrays give each ad
   * reason a type from 0 to 2, the same number as a string target, and kind 1.
   */
  public List<DislikeItem> getOptions(Context context) {
    options.clear();

    if (context != null) {
      LocaleSettingController.applyLocale(context);
      String titles[] = {
          getString(context,R.string.ad_dislike_not_interested),
          getString(context,R.string.ad_dislike_not_interested_advertiser),
          getString(context,R.string.ad_dislike_repetitive),
      };
      int type[] = {
          0, 1, 2
      };
      String target[] = {
          "0", "1", "2"
      };
      int kind[] = {
          1, 1, 1
      };

      for(int i = 0; i< titles.length; i++) {
        DislikeConfig.DislikeOption option = new DislikeConfig.DislikeOption();
        option.title = SplashDislikeManager.replaceTokens(titles[i]);
        option.title = titles[i];
        option.type = type[i];
        option.target = target[i];
        option.setSelected(false);
        option.setKind(kind[i]);
        options.add(option);
      }
    }
    return options;
  }

  private String getString(Context context, int id) {
    return context.getResources().getString(id);
  }

  /**
   * 负反馈提交按钮
   * @param quitReason
   * @param params
   */
  public void reportSubmit(BaseAd baseAd, Context context, List<DislikeItem> quitReason, EventParams params) {
    // Sends nothing unless both the ad and params are present. The event goes both to the
    // statistics reporter and to the ad log, and the ad log entry carries the event's own
    // parameter map.
    if (baseAd != null && params != null) {
      StatEventLabels.AdDislikeSubmitClickEvent event = new StatEventLabels.AdDislikeSubmitClickEvent();
      event.setSubmitReasons(quitReason);
      event.combineMapV3(EventParams2.fillAdShowParams(params, null));

      EventReporter.report(context, event);
      AppLogHelper.logAdEvent(baseAd.createAdRequest("ad_dislike_submit_click", event.toParamMap()));
    }
  }

  /**
   * 端内dislike按钮
   * @param params
   */
  public void reportClick(BaseAd baseAd, Context context, EventParams params) {
    // Uses the same guard as reportSubmit, but the ad log gets the default ad request instead of
    // the event's parameter map.
    if (baseAd != null && params != null) {
      StatEventLabels.AdDislikeClickEvent event = new StatEventLabels.AdDislikeClickEvent();

      event.combineMapV3(EventParams2.fillAdShowParams(params, null));
      EventReporter.report(context, event);

      AppLogHelper.logAdEvent(baseAd.createDefaultAdRequest("ad_dislike_click"));
    }
  }

  public void showDialog(Activity activity, FeedbackListener listener) {
    if (activity == null) {
      return;
    }

    // An earlier dialog that is still showing is dismissed first. The reference is weak, so this
    // singleton does not keep a closed dialog or its activity reachable.
    if (dialogRef != null && dialogRef.get() != null) {
      BaseDislikeDialog dlg = dialogRef.get();
      if (dlg != null && dlg.isShowing()) {
        dlg.dismiss();
      }
    }

    BaseDislikeDialog dlg = new NegFeedbackDialog(activity);
    dlg.setFeedbackListener(listener);
    // Any dismissal clears the tracked reference, so a later showDialog finds nothing to dismiss.
    dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
          if (dialogRef != null) {
            dialogRef.clear();
            dialogRef = null;
          }
        }
    });
    dlg.showDialog();
    dialogRef = new WeakReference<BaseDislikeDialog>(dlg);
  }

}
