/*
 * A horizontal action bar shown over full-screen video, with like, dislike, comment, share and
 * settings controls for one bound Article. The constructor inflates the layout, makes this view
 * the click listener for every control, and builds a DiggBuryController that sends through a
 * shared ActionSender. Clicks are routed by onClick into the like/dislike, comment or share flows.
 * Each flow reports statistics through reportArticleEvent, which merges in the bound article's
 * stat item and forwards the event to a weakly held reporter. While attached, the view is
 * registered on the EventBus so a posted PlayRecord refreshes the comment count.
 */
package com.ss.android.application.article.video.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.crashlytics.android.Crashlytics;
import com.ss.android.application.app.batchaction.ActionSender;
import com.ss.android.application.app.config.DisplaySettings;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.ArticleEventReporter;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.DoubleTapHelper;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.app.guide.GuideScheduler;
import com.ss.android.application.app.guide.GuideTip;
import com.ss.android.application.app.icon.IconDrawables;
import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.ArticleUtils;
import com.ss.android.application.article.article.DiggBuryController;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.detail.DetailActionItemView;
import com.ss.android.application.article.detail.NewDetailActivity;
import com.ss.android.application.article.detail.StatisticsSource;
import com.ss.android.application.article.share.ArticleShareHelper;
import com.ss.android.application.article.share.BaseDetailActionDialog;
import com.ss.android.application.article.share.ShareItem;
import com.ss.android.application.article.share.ShareProvider;
import com.ss.android.application.article.video.VideoPlayerController2;
import com.ss.android.application.article.video.VideoPlayerView;
import com.ss.android.application.article.video.model.PlayEventInfo;
import com.ss.android.application.article.video.model.PlayRecord;
import com.ss.android.application.article.video.page.ImmersiveVideoActivity;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.page.AbsActivity;
import com.ss.android.framework.statistic.event.BaseEvent;
import com.ss.android.framework.statistic.event.CombinableEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.ObservableEvent;
import com.ss.android.framework.statistic.event.StatEventLabels;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.framework.statistic.params.EventParams2;
import com.ss.android.iconfont.IconFontImageView;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FullScreenActionView extends LinearLayout implements View.OnClickListener,
    ArticleEventReporter, StatisticsSource, ArticleVideoView {

  /**
   * Null until bindArticle receives a non-null article. handleDigg and buildSourceParamWithMap
   * read it without a null check, so a click before binding can throw.
   */
  private Article article;
  private View actionLayout;
  private DetailActionItemView commentItem;
  private DetailActionItemView moreItem;
  private DetailActionItemView digItem;
  private DetailActionItemView buryItem;
  private View shareIconLayout;
  private View shareIcon;
  /**
   * Holds the same Article as this view after bindArticle, so its digg and bury calls change the
   * flags that handleDigg reads afterwards.
   */
  private DiggBuryController articleActionHelper;
  private String extraJson;
  /**
   * One ActionSender is shared by the digg/bury controller and every ArticleShareHelper created
   * here.
   */
  private ActionSender batchActionManager;
  /**
   * Held weakly so this view does not keep the reporter reachable; reportArticleEvent skips
   * forwarding once the reference is cleared.
   */
  private WeakReference<ArticleEventReporter> logCallback;
  /**
   * Must be set through setEventParamHelper before a double tap or a like/dislike click, because
   * isViewTouchable and handleDigg call putString on it unguarded.
   */
  private EventParams eventParamHelper;
  private View fullscreenSettingView;
  /**
   * Chosen only in loadShareIcon, so it stays null when the share icon setting is off; the icon
   * layout is then GONE and cannot be clicked.
   */
  private ShareItem shareChannel;

  public FullScreenActionView(Context context) {
    this(context, null);
  }

  public FullScreenActionView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews(context, attrs);
  }

  private void initViews(Context context, AttributeSet attrs) {
    setOrientation(LinearLayout.HORIZONTAL);
    // Passing this as the root attaches the inflated children to this LinearLayout, so
    // actionLayout is this view itself.
    actionLayout = inflate(getContext(), R.layout.video_user_action_full_screen_view_layout_v410,
        this);
    digItem = actionLayout.findViewById(R.id.video_list_dig);
    buryItem = actionLayout.findViewById(R.id.video_list_bury);
    commentItem = actionLayout.findViewById(R.id.video_list_comment);
    moreItem = actionLayout.findViewById(R.id.video_list_more);
    shareIconLayout = actionLayout.findViewById(R.id.share_icon_layout);
    shareIcon = shareIconLayout.findViewById(R.id.share_icon);
    fullscreenSettingView = actionLayout.findViewById(R.id.video_fullscreen_setting);

    digItem.setOnClickListener(this);
    buryItem.setOnClickListener(this);
    commentItem.setOnClickListener(this);
    moreItem.setOnClickListener(this);
    fullscreenSettingView.setOnClickListener(this);
    shareIconLayout.setOnClickListener(this);

    // The controller must get its batch handler before any digg or bury call, so the handler is
    // wired up here in construction.
    batchActionManager = new ActionSender(getContext(), AppCore.getInstance());
    articleActionHelper = new DiggBuryController(getContext());
    articleActionHelper.setBatchActionHandler(batchActionManager);

    // Attributes are read by position from VideoActionAttr. A resource id of 0 means the attribute
    // is absent, and that item keeps the color from the layout.
    if (null != attrs) {
      TypedArray attr = getContext()
          .obtainStyledAttributes(attrs, R.styleable.VideoActionAttr);
      int diggTextColorId = attr.getResourceId(5, 0);
      if (diggTextColorId != 0) {
        digItem.setTextColorStateList(diggTextColorId);
      }
      int buryTextColorId = attr.getResourceId(0, 0);
      if (buryTextColorId != 0) {
        buryItem.setTextColorStateList(buryTextColorId);
      }
      int commentTextColorId = attr.getResourceId(3, 0);
      if (commentTextColorId != 0) {
        commentItem.setTextColorStateList(commentTextColorId);
      }
      int moreTextColorId = attr
          .getResourceId(8, 0);
      if (moreTextColorId != 0) {
        moreItem.setTextColorStateList(moreTextColorId);
      }
      // The TypedArray is recycled after the last read; reading from it afterwards is not allowed.
      attr.recycle();
    }

    // The share icon is loaded only when this display setting is on, which is also the only path
    // that sets shareChannel.
    if (DisplaySettings.getInstance().fullscreenVideoShareIcon.get()) {
      shareIconLayout.setVisibility(VISIBLE);
      loadShareIcon();
    } else {
      shareIconLayout.setVisibility(GONE);
    }

    // The "more" item uses the share icon drawable, and bindArticle labels it with the share
    // string.
    moreItem.setImage(IconDrawables.buildShareIcon(getContext(), R.color.c0, 18));
  }

  /**
   * Picks the channel the toolbar icon stands for. For example, with items [X, Y] it binds X; with
   * an empty or null list it falls back to the FACEBOOK item.
   */
  private void loadShareIcon() {
    IconFontImageView imageView = actionLayout.findViewById(R.id.share_icon);
    ShareProvider shareProvider = ShareProvider.getInstance();
    List<ShareItem> shareItemList = ShareProvider.getInstance().getShareItems();
    // The first configured share item is preferred, with the FACEBOOK item as the fallback.
    if (shareItemList != null && shareItemList.size() > 0) {
      shareChannel = shareItemList.get(0);
    } else {
      shareChannel = shareProvider.getShareItem(ShareItem.FACEBOOK);
    }
    ShareProvider.getInstance().bindIcon(imageView, shareChannel, 12);
  }

  /**
   * Passes the same int to all four items through setTextColorStateList.
   */
  @Override
  public void setTextColor(int color) {
    digItem.setTextColorStateList(color);
    buryItem.setTextColorStateList(color);
    commentItem.setTextColorStateList(color);
    moreItem.setTextColorStateList(color);
  }

  @Override
  public void setEventParamHelper(EventParams mTapEventParamHelper) {
    this.eventParamHelper = mTapEventParamHelper;
  }

  @Override
  public void setLogCallBack(ArticleEventReporter callback) {
    this.logCallback = new WeakReference<ArticleEventReporter>(callback);
  }

  /**
   * Handles a double tap on the video. It likes the article only when DoubleTapHelper's
   * always-show-tip flag is set and the digg succeeds, then marks the tip as triggered. A
   * double-click event is reported in every case. For example, with the flag off, nothing is
   * liked, the result is "others", and false is returned.
   */
  @Override
  public boolean isViewTouchable(View view) {
    boolean consumed = false;
    if (DoubleTapHelper.getInstance().getAlwaysShowTip()) {
      if (handleDigg(true, true)) {
        consumed = true;
        DoubleTapHelper.getInstance().markTipTriggered();
      }
    }
    eventParamHelper.putString("double_click_result", consumed ? "like" : "others");
    StatEventLabels.DoubleClickEvent doubleClickEvent = new StatEventLabels.DoubleClickEvent();
    doubleClickEvent.combineMapV3(EventParams2.fillDoubleClickParams(eventParamHelper, null));
    EventReporter.report(BaseApplication.getInstance(), doubleClickEvent);
    return consumed;
  }

  /**
   * A null article is ignored and the previous binding stays. Zero counts show the "empty" strings
   * instead of "0". Digg and bury counts go through ArticleUtils.formatCount, while the comment
   * count is shown with String.valueOf.
   */
  @Override
  public void bindArticle(Article article) {
    if (article != null) {
      this.article = article;
      digItem.setSelectedState(this.article.mUserDigg, false);
      updateDiggColor(article.mUserDigg);
      digItem.setText(article.mDiggCount > 0 ? ArticleUtils.formatCount(article.mDiggCount) :
          getContext().getString(com.ss.android.ad.R.string.action_forall_digg_empty));
      buryItem.setSelectedState(article.mUserBury, false);
      updateBuryColor(article.mUserBury);
      buryItem.setText(article.mBuryCount > 0 ? ArticleUtils.formatCount(article.mBuryCount) :
          getContext().getString(com.ss.android.ad.R.string.action_forall_bury_empty));
      commentItem.setSelected(false);
      commentItem.setText(article.mCommentCount > 0 ? String.valueOf(article.mCommentCount) :
          getContext().getString(com.ss.android.ad.R.string.action_forall_comment_empty));
      moreItem.setSelected(false);
      moreItem.setText(getContext().getString(com.ss.android.ad.R.string.share));
      // Hands the same Article to the controller so its toggles update the flags read in
      // handleDigg.
      articleActionHelper.setArticle(this.article);
    }
  }

  @Override
  public View getView() {
    return this;
  }

  /**
   * Writes the raw number with no empty-string fallback, unlike bindArticle; for example, 0 shows
   * as "0".
   */
  public void setCommentNum(int num) {
    commentItem.setText(String.valueOf(num));
  }

  /**
   * Compares views by identity against the fields set in initViews. The "more" item opens the
   * share-only dialog, and the settings view opens the share-and-actions dialog.
   */
  @Override
  public void onClick(View v) {
    if (v == digItem) {
      handleDigg(true, false);
    } else if (v == buryItem) {
      handleDigg(false, false);
    } else if (v == commentItem) {
      openComments();
    } else if (v == moreItem) {
      openShare(true);
    } else if (v == fullscreenSettingView) {
      openShare(false);
    } else if (v == shareIconLayout) {
      openShareFromToolbar();
    }
  }

  /**
   * The stat item is read from this.article when one is bound. The callback gets
   * null article and logPb, since both are already merged into baseEvent.
   */
  @Override
  public void reportArticleEvent(BaseEvent baseEvent, Article article,
      Map<String, Object> logPb) {
    final ArticleEvents.VideoPlayEventEmpty videoPlayEvent = new ArticleEvents.VideoPlayEventEmpty();
    // Labels the event as coming from the full-screen view before it is merged into baseEvent.
    videoPlayEvent.mView = "FullScreen";

    // stat item always comes from the bound article, not the parameter
    final ArticleEvents.ArticleAggrEvent articleAggrEvent = new ArticleEvents.ArticleAggrEvent();
    if (this.article != null) {
      articleAggrEvent.combineEvent(this.article.toStatItem());
    }

    // The view and article data are merged first, then logPb, then extraJson. Each later source is
    // combined after the earlier ones.
    baseEvent.combineEvent(videoPlayEvent, articleAggrEvent);
    baseEvent.combineMap(logPb);

    if (!TextUtils.isEmpty(extraJson)) {
      baseEvent.combineJsonObject(extraJson);
    }

    if (logCallback != null) {
      final ArticleEventReporter log = logCallback.get();
      if (log != null) {
        // The receiving reporter gets an event that already carries everything this view adds.
        log.reportArticleEvent(baseEvent, null, null);
      }
    }
  }

  @Override
  public void onCommentAdded(CommentItem data) {
  }

  @Override
  public void onListRefresh() {

  }

  @Override
  public EventParams getEventParamHelper() {
    return eventParamHelper;
  }


  /**
   * Both getStatisticEvent and getSourceParam delegate to buildSourceParamWithMap with a null
   * extra map.
   */
  @Override
  public ObservableEvent getStatisticEvent(boolean isFullScreen) {
    return buildSourceParamWithMap(isFullScreen,null);
  }

  /**
   * With isFullScreen true, returns a play event with view "FullScreen". Otherwise it copies the
   * source fields from the top activity's default fragment. That fragment's getStatisticEvent(true)
   * must return a VideoPlayEventEmpty or the cast throws.
   */
  private ObservableEvent buildSourceParamWithMap(
      boolean isFullScreen,Map<String,Object> extraLog) {
    ObservableEvent observableEvent;
    if (!isFullScreen) {
      ArticleEvents.VideoPlayEventEmpty sourceEvent = null;
      final Activity topActivity = AppCore.getInstance().getTopActivity();
      if (topActivity instanceof AbsActivity) {
        Fragment fragment = ((AbsActivity) topActivity).getDefaultFragment();
        if (fragment instanceof StatisticsSource) {
          sourceEvent = (ArticleEvents.VideoPlayEventEmpty) ((StatisticsSource) fragment)
              .getStatisticEvent(true);
        }
      }
      // When no fragment provides a source event, a bare VideoOverEventEmpty is returned without
      // article data or extraJson.
      if (sourceEvent == null) {
        observableEvent = new ArticleEvents.VideoOverEventEmpty();
      } else {
        final ArticleEvents.VideoOverEventEmpty videoOverEventEmpty = new ArticleEvents.VideoOverEventEmpty();
        observableEvent = videoOverEventEmpty;
        // Copies the fragment's view fields into the source fields, so the event records where
        // playback started.
        videoOverEventEmpty.mSource = sourceEvent.mView;
        videoOverEventEmpty.mSourceArticleType = sourceEvent.mViewArticleType;
        videoOverEventEmpty.mSourceChannel = sourceEvent.mViewChannel;
        videoOverEventEmpty.mSourceChannelParameter = sourceEvent.mViewChannelParameter;
        videoOverEventEmpty.mSourceSourceId = sourceEvent.mViewSourceId;
        videoOverEventEmpty.mSourceTab = sourceEvent.mViewTab;

        final ArticleEvents.ArticleAggrEvent articleAggrEvent = new ArticleEvents.ArticleAggrEvent();
        // article is dereferenced here without a null check, so this branch needs a bound article.
        articleAggrEvent.combineEvent(article.toStatItem());
        videoOverEventEmpty.combineEvent(articleAggrEvent);
        videoOverEventEmpty.combineMap(extraLog);

        if (!TextUtils.isEmpty(extraJson)) {
          videoOverEventEmpty.combineJsonObject(extraJson);
        }
      }
    } else {
      final ArticleEvents.VideoPlayEventEmpty videoPlayEvent;
      observableEvent = videoPlayEvent = new ArticleEvents.VideoPlayEventEmpty();
      final ArticleEvents.ArticleAggrEvent articleAggrEvent = new ArticleEvents.ArticleAggrEvent();
      // As in the other branch, a bound article is required here.
      articleAggrEvent.combineEvent(article.toStatItem());
      videoPlayEvent.combineEvent(articleAggrEvent);
      videoPlayEvent.combineMap(extraLog);
      videoPlayEvent.mView = "FullScreen";

      if (!TextUtils.isEmpty(extraJson)) {
        videoPlayEvent.combineJsonObject(extraJson);
      }
    }
    return observableEvent;
  }

  /**
   * Always takes the non-full-screen path, which reads source fields from the top activity's
   * default fragment.
   */
  @Override
  public ObservableEvent getSourceParam() {
    return buildSourceParamWithMap(false,null);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Registration is paired with unregister in onDetachedFromWindow, keeping attach/detach cycles
    // balanced on the default EventBus.
    EventBus.getDefault().register(this);
    // Views are bound on attach, when getRootView returns the window's root rather than this
    // detached view.
    articleActionHelper.bindViews(digItem, buryItem, getRootView());
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    EventBus.getDefault().unregister(this);
  }

  /**
   * Delivered on the main thread. It updates the text from record.article's comment count without
   * comparing it to the bound article.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onVideoCommentCloseEvent(PlayRecord record) {
    setCommentNum(record.article.mCommentCount);
  }

  /**
   * Returns true only when the controller accepts the digg or bury. The state flags are read after
   * the call, so they decide which event is sent. For example, when a digg succeeds and
   * article.mUserDigg is now true, ArticleDiggV3 is sent; if it is now false, ArticleCancelDiggV3
   * is sent.
   */
  private boolean handleDigg(boolean isDigg, boolean isDoubleTap) {
    boolean consumed = false;
    // Stored before the digg so ArticleDiggV3 can read like_by back from the same helper.
    eventParamHelper.putString("like_by", isDoubleTap ? "double_click" : "click_button");

    // update digg or bury
    if (isDigg) {
      if (articleActionHelper.digg(true, isDoubleTap)) {
        consumed = true;

        // The double-tap tip is offered only after a button-click like, and only when
        // DoubleTapHelper says it should be shown.
        if (article.mUserDigg && !isDoubleTap && DoubleTapHelper.getInstance()
            .shouldShowTip()) {
          showDoubleTapTip();
        }

        if (article.mUserDigg) {
          ArticleEvents.ArticleDiggV3 articleDiggV3 = new ArticleEvents.ArticleDiggV3();
          articleDiggV3.likeBy = eventParamHelper
              .getTypedParam(String.class, "like_by", 2);
          // Each action is reported twice: once through reportArticleEvent to the log callback,
          // and once directly as a V3 event built from eventParamHelper.
          reportArticleEvent(articleDiggV3, null, null);
          EventReporter.report(BaseApplication.getInstance(),
              articleDiggV3.toV3(eventParamHelper));
        } else {
          ArticleEvents.ArticleCancelDiggV3 articleCancelDiggV3 = new ArticleEvents.ArticleCancelDiggV3();
          reportArticleEvent(articleCancelDiggV3, null, null);
          EventReporter.report(BaseApplication.getInstance(),
              articleCancelDiggV3.toV3(eventParamHelper));
        }
      }
    } else {
      // The bury branch always calls bury(false) and never sets like_by.
      if (articleActionHelper.bury(false)) {
        consumed = true;
        if (article.mUserBury) {
          ArticleEvents.ArticleBuryV3 articleBuryV3 = new ArticleEvents.ArticleBuryV3();
          reportArticleEvent(articleBuryV3, null, null);
          EventReporter.report(BaseApplication.getInstance(),
              articleBuryV3.toV3(eventParamHelper));
        } else {
          ArticleEvents.ArticleCancelBuryV3 articleCancelBuryV3 = new ArticleEvents.ArticleCancelBuryV3();
          reportArticleEvent(articleCancelBuryV3, null, null);
          EventReporter.report(BaseApplication.getInstance(),
              articleCancelBuryV3.toV3(eventParamHelper));
        }
      }
    }
    // Both colors are refreshed even when nothing was consumed, so they always match the article
    // flags.
    updateDiggColor(article.mUserDigg);
    updateBuryColor(article.mUserBury);

    return consumed;
  }

  /**
   * Queues a GuideTip whose duration comes from DoubleTapHelper's delay. When run, the action only
   * checks the current player view and logs a non-fatal RuntimeException to Crashlytics if the
   * check fails.
   */
  private void showDoubleTapTip() {
    Runnable doubleTapRunnable = new Runnable() {
      @Override
      public void run() {
        final VideoPlayerController2 videoPlayerController =
            VideoPlayerController2.getInstance();
        final VideoPlayerView playerView = videoPlayerController.getPlayerView();
        if (playerView == null || !playerView.isChildOf((View) null)) {
          Crashlytics.logException(new RuntimeException("Can not show Double Tap tip"));
        }
      }
    };
    GuideTip guideTip = new GuideTip();
    guideTip.setDuration(DoubleTapHelper.getInstance().getDelayMillis());
    guideTip.setAction(doubleTapRunnable);
    GuideScheduler.getInstance().enqueue(guideTip);
  }

  /**
   * Clamps a negative comment count to 0 for the click event. It then posts a PlayEventInfo
   * labelled "Full Screen", leaving any further handling to its EventBus subscribers.
   */
  private void openComments() {
    final ArticleEvents.ArticleCommentIconClick articleCommentIconClick = new ArticleEvents.ArticleCommentIconClick();
    if (null != article) {
      articleCommentIconClick.mArticleCommentCount = Math.max(0, article.mCommentCount);
    }

    reportArticleEvent(articleCommentIconClick, null, null);

    final PlayEventInfo eventInfo = new PlayEventInfo(article,
        eventParamHelper, "Full Screen");
    EventBus.getDefault().post(eventInfo);
  }

  /**
   * Does nothing unless the top activity is an AbsActivity. The page type defaults to 202 and
   * becomes 201 for BottomTabMainActivity or 200 for NewDetailActivity. With isToolbarBtn true, a
   * ShareMenuClick is reported and the share-only dialog opens; otherwise a MoreMenuClick is
   * reported and the dialog with share and actions opens.
   */
  private void openShare(boolean isToolbarBtn) {
    Activity topActivity = AppCore.getInstance().getTopActivity();
    if (topActivity != null && topActivity instanceof AbsActivity) {
      BaseDetailActionDialog.PagePosition pagePosition = BaseDetailActionDialog.PagePosition.FULL_SCREEN_INFO_VIEW;
      int eventPageType = 202;
      if (topActivity instanceof BottomTabMainActivity) {
        eventPageType = 201;
      } else if (topActivity instanceof NewDetailActivity) {
        eventPageType = 200;
      }

      final ArticleShareHelper shareHelper = new ArticleShareHelper(
          ((AbsActivity) topActivity),
          null, batchActionManager, eventPageType);
      shareHelper.setArticle(article);
      shareHelper.setShareExtraJson(extraJson);
      shareHelper.bindPage(this);
      shareHelper.bindDetailPage(this);
      if (isToolbarBtn) {
        final ArticleEvents.ShareMenuClick shareMenuClick = new ArticleEvents.ShareMenuClick();
        shareMenuClick.mViewSection = pagePosition.paraName;
        // getSourceParam and getStatisticEvent(true) both go through buildSourceParamWithMap,
        // which reads article, so these calls need a bound article even though a null check
        // follows.
        shareMenuClick.combineEvent(getSourceParam(), getStatisticEvent(true));
        if (null != article) {
          shareMenuClick.combineEvent(article.toStatItem());
        }

        EventReporter.report(topActivity.getApplicationContext(), shareMenuClick);

        shareHelper.showShareDialog(article, pagePosition, BaseDetailActionDialog.DisplayMode.JUST_SHARE_ARTICLE);
      } else {
        final ArticleEvents.MoreMenuClick moreMenuClick = new ArticleEvents.MoreMenuClick();
        moreMenuClick.mViewSection = pagePosition.paraName;
        moreMenuClick.combineEvent(getSourceParam(), getStatisticEvent(true));
        if (null != article) {
          moreMenuClick.combineEvent(article.toStatItem());
        }
        EventReporter.report(topActivity.getApplicationContext(), moreMenuClick);

        shareHelper.showShareDialog(article, pagePosition, BaseDetailActionDialog.DisplayMode.SHARE_AND_ACTIONS_ARTICLE);
      }

    }
  }

  /**
   * Shares straight to shareChannel without a dialog. The top activity is cast to AbsActivity
   * without an instanceof check. The ImmersiveVideoActivity branch sets the same 202 as the
   * default. The helper gets a new EventParams built from eventParamHelper and this class.
   */
  private void openShareFromToolbar() {
    Activity topActivity = AppCore.getInstance().getTopActivity();
    int eventPageType = 202;
    BaseDetailActionDialog.PagePosition pagePosition = BaseDetailActionDialog.PagePosition.VIDEO_FULLSCREEN_TOOLBAR_BUTTON;

    if (topActivity instanceof BottomTabMainActivity) {
      eventPageType = 201;
    } else if (topActivity instanceof NewDetailActivity) {
      eventPageType = 200;
    } else if (topActivity instanceof ImmersiveVideoActivity) {
      eventPageType = 202;
    }

    final ArticleShareHelper shareHelper = new ArticleShareHelper(
        ((AbsActivity) topActivity),
        new EventParams(eventParamHelper, getClass()), batchActionManager, eventPageType);
    shareHelper.bindPage(this);
    shareHelper.bindDetailPage(this);
    if (null != article) {
      // Skipped when no article is bound. shareChannel is set whenever this icon is visible,
      // because loadShareIcon runs in that case.
      shareHelper.shareFromAction(article, shareChannel.getType(), pagePosition);
    }
  }

  /**
   * A liked state uses the c8 color resource; otherwise the text is opaque white, ARGB 0xffffffff.
   */
  private void updateDiggColor(boolean light) {
    if (light) {
      digItem.setTextColor(getResources().getColor(R.color.c8));
    } else {
      digItem.setTextColor(0xffffffff);
    }
  }

  /**
   * A disliked state uses the detail_info_dislike_selected color; otherwise the text is opaque
   * white, as for the like item.
   */
  private void updateBuryColor(boolean light) {
    if (light) {
      buryItem.setTextColor(getResources().getColor(R.color.detail_info_dislike_selected));
    } else {
      buryItem.setTextColor(0xffffffff);
    }
  }
}
