/*
 * Shows digg, bury, comment, more and share buttons for one article over full-screen video, and
 * turns taps on them into digg/bury requests, comment openings and share flows. Taps go through
 * onClick to performDigOrBury, openComment, getStyleRes or getType. The dig, bury and comment
 * paths fill the shared eventParamHelper and report events both to EventReporter and, through
 * reportArticleEvent, to the weakly held log callback. Those paths read the article fields and
 * eventParamHelper, so bindArticle and setEventParamHelper must run before them. While attached,
 * the view is registered with EventBus so that a PlayRecord event can refresh the comment count.
 */
package com.ss.android.application.article.video.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.crashlytics.android.Crashlytics;
import com.ss.android.application.app.batchaction.ActionSender;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.ArticleEventReporter;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.DoubleTapHelper;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.app.guide.GuideManager2;
import com.ss.android.application.app.guide.GuideScheduler;
import com.ss.android.application.app.guide.GuideTip;
import com.ss.android.application.app.icon.IconDrawables;
import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.article.article.ArticleUtils;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.DiggBuryController;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.detail.DetailActionItemView;
import com.ss.android.application.article.detail.NewDetailActivity;
import com.ss.android.application.article.detail.StatisticsSource;
import com.ss.android.application.article.share.ArticleShareHelper;
import com.ss.android.application.article.share.BaseDetailActionDialog;
import com.ss.android.application.article.share.ShareItem;
import com.ss.android.application.article.share.ShareProvider;
import com.ss.android.application.article.video.VideoPlayerView;
import com.ss.android.application.article.video.model.PlayEventInfo;
import com.ss.android.application.article.video.model.PlayRecord;
import com.ss.android.application.article.video.page.ImmersiveVideoActivity;
import com.ss.android.application.article.video.VideoPlayerController2;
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
import com.ss.android.uilib.util.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Full-screen video action bar with digg, bury, comment and share buttons.
 */
public class VideoUserActionView2 extends LinearLayout implements View.OnClickListener, ArticleEventReporter, StatisticsSource, ArticleVideoView {

    /**
     * Result of inflating the layout with this view as the root, so it is this view itself; every
     * child lookup goes through it.
     */
    private View actionView;
    private DetailActionItemView digView;
    private DetailActionItemView buryView;
    private DetailActionItemView commentView;
    private DetailActionItemView moreView;
    /**
     * Toggles digg and bury on the article given by bindArticle, and sends its requests through
     * batchActionHelper.
     */
    private DiggBuryController diggHelper;

    /**
     * Shared and mutable: "like_by", "double_click_result" and "position" are written into it
     * before reports, so a key from an earlier action stays until it is overwritten.
     */
    private EventParams eventParamHelper;
    private Article article;

    /**
     * A single instance is shared by diggHelper and by the share helpers built in getStyleRes and
     * getType.
     */
    private ActionSender batchActionHelper;
    /**
     * Held weakly so this view does not keep the reporter alive; stays null until setLogCallBack
     * runs.
     */
    private WeakReference<ArticleEventReporter> logCallBack;
    /**
     * Set only by getTitleRes, which runs only when the share icon setting is on; otherwise the
     * share wrapper that uses it stays hidden.
     */
    private ShareItem shareChannel;
    private View shareLayout;
    private View shareWrapper;
    private View commentInputBox;

    /**
     * Becomes true when the input box fade-in starts, so the swap runs at most once per view;
     * nothing in this class resets it, including bindArticle.
     */
    private boolean inputAnimated = false;

    /**
     * When non-empty, merged into the events built by reportArticleEvent, getSourceParam and
     * getStatisticEvent, and handed to the share helper in getStyleRes.
     */
    private String extraJson;

    public VideoUserActionView2(Context context) {
        this(context, null);
    }

    /**
     * attrs is null when the one-argument constructor is used; initViews then skips the styled
     * color overrides.
     */
    public VideoUserActionView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(attrs);
    }

    private void initViews(AttributeSet attrs) {
        actionView =
                inflate(getContext(), R.layout.video_user_action_full_screen_view_layout, this);
        digView = actionView.findViewById(R.id.video_list_dig);
        buryView = actionView.findViewById(R.id.video_list_bury);
        commentView = actionView.findViewById(R.id.video_list_comment);

        commentInputBox = actionView.findViewById(R.id.feed_comment_input_box);
        moreView = actionView.findViewById(R.id.video_list_more);

        shareLayout = actionView.findViewById(R.id.share_icon_layout);
        shareWrapper = shareLayout.findViewById(R.id.share_icon_wrapper);

        digView.setOnClickListener(this);
        buryView.setOnClickListener(this);
        commentView.setOnClickListener(this);
        moreView.setOnClickListener(this);
        shareWrapper.setOnClickListener(this);

        commentInputBox.setOnClickListener(this);

        // diggHelper gets the batch sender so that digg and bury requests share the sender that
        // the share helpers use later.
        batchActionHelper = new ActionSender(getContext(), AppCore.getInstance());
        diggHelper = new DiggBuryController(getContext());
        diggHelper.setBatchActionHandler(batchActionHelper);

        if (attrs != null) {
            // Each styled attribute is optional: a resource id of 0 means it was not given, and
            // that button keeps its default text color.
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.VideoActionAttr);
            int res = ta.getResourceId(5, 0);
            if (res != 0) {
                digView.setTextColorStateList(res);
            }
            res = ta.getResourceId(0, 0);
            if (res != 0) {
                buryView.setTextColorStateList(res);
            }
            res = ta.getResourceId(3, 0);
            if (res != 0) {
                commentView.setTextColorStateList(res);
            }
            res = ta.getResourceId(8, 0);
            if (res != 0) {
                moreView.setTextColorStateList(res);
            }
            // Returns the TypedArray to the framework's pool; it must not be read after this call.
            ta.recycle();
        }

        // The share channel is resolved only when the icon will be visible, which leaves
        // shareChannel null while the setting is off.
        if (com.ss.android.application.app.config.DisplaySettings.getInstance().fullscreenVideoShareIcon.get()) {
            shareLayout.setVisibility(VISIBLE);
            getTitleRes();
        } else {
            shareLayout.setVisibility(GONE);
        }

        moreView.setImage(IconDrawables.buildShareIcon(getContext(), R.color.c0, 18));
    }

    /** Picks the first available share channel and shows its icon. */
    private void getTitleRes() {
        IconFontImageView shareIcon = actionView.findViewById(R.id.share_icon);

        ShareProvider shareProvider = ShareProvider.getInstance();
        List<ShareItem> shareItems = shareProvider.getShareItems();
        // A null or empty list falls back to the provider's ShareItem.FACEBOOK entry, so the icon
        // is always bound to some channel.
        if (shareItems != null && shareItems.size() > 0) {
            this.shareChannel = shareItems.get(0);
        } else {
            this.shareChannel = shareProvider.getShareItem(ShareItem.FACEBOOK);
        }

        ShareProvider.getInstance().bindIcon(shareIcon, shareChannel, 12);
    }

    @Override
    public void bindArticle(Article article) {
        // A null article is ignored, and the previous binding and diggHelper's article stay in
        // place.
        if (article == null) {
            return;
        }
        this.article = article;

        // Text colors follow the user's current state through updateDigColor and updateBuryColor,
        // which override the styled colors.
        digView.setSelectedState(this.article.mUserDigg, false);
        updateDigColor(this.article.mUserDigg);
        // A count of zero or less shows the empty placeholder string; for example 0 gives the
        // placeholder and 1500 gives whatever formatCount returns for 1500.
        digView.setText(
                this.article.mDiggCount > 0 ? ArticleUtils.formatCount(this.article.mDiggCount)
                        : getContext().getString(com.ss.android.ad.R.string.action_forall_digg_empty));

        buryView.setSelectedState(this.article.mUserBury, false);
        updateBuryColor(this.article.mUserBury);
        buryView.setText(
                this.article.mBuryCount > 0 ? ArticleUtils.formatCount(this.article.mBuryCount)
                        : getContext().getString(com.ss.android.ad.R.string.action_forall_bury_empty));

        commentView.setSelected(false);
        // Unlike digg and bury, the comment count is not passed through formatCount, so 1500 shows
        // as "1500".
        commentView.setText(
                this.article.mCommentCount > 0 ? String.valueOf(this.article.mCommentCount)
                        : getContext().getString(com.ss.android.ad.R.string.action_forall_comment_empty));

        moreView.setSelected(false);
        moreView.setText(getContext().getString(com.ss.android.ad.R.string.share));

        // Runs last, so later digg and bury calls act on the article whose state was just drawn.
        diggHelper.setArticle(this.article);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setTextColor(int color) {
        // The same value goes to all four buttons; dig and bury colors are replaced again by
        // updateDigColor and updateBuryColor on the next bind or action.
        digView.setTextColorStateList(color);
        buryView.setTextColorStateList(color);
        commentView.setTextColorStateList(color);
        moreView.setTextColorStateList(color);
    }

    @Override
    public void setEventParamHelper(EventParams eventParamHelper) {
        this.eventParamHelper = eventParamHelper;
    }

    @Override
    public void setLogCallBack(ArticleEventReporter callback) {
        // Once the callback has been garbage collected, reportArticleEvent drops its forwarded
        // events without any error.
        this.logCallBack = new WeakReference<>(callback);
    }

    /** Handles a double tap: likes the article when allowed and reports the result. */
    @Override
    public boolean isViewTouchable(View view) {
        // The dig is tried only when DoubleTapHelper's always-show flag is set; otherwise the
        // result is always "others" and no dig happens.
        boolean triggerTip = false;
        if (DoubleTapHelper.getInstance().getAlwaysShowTip()) {
            // The tip is marked triggered only when diggHelper accepted the double-tap digg.
            if (performDigOrBury(true, true)) {
                DoubleTapHelper.getInstance().markTipTriggered();
                triggerTip = true;
            } else {
                triggerTip = false;
            }
        }
        // Must come before building the event so that the outcome is present in the shared params
        // that fillDoubleClickParams receives.
        eventParamHelper.putString("double_click_result", triggerTip ? "like" : "others");

        StatEventLabels.DoubleClickEvent event = new StatEventLabels.DoubleClickEvent();
        event.combineMapV3(EventParams2.fillDoubleClickParams(eventParamHelper, null));
        EventReporter.report(BaseApplication.getInstance(), event);

        return triggerTip;
    }

    /**
     * Shows the raw number with no placeholder, so 0 shows "0", and the article's own count is
     * left unchanged.
     */
    public void setCommentNum(int commentCount) {
        commentView.setText(String.valueOf(commentCount));
    }

    @Override
    public void onClick(View v) {
        // Dig and bury are followed by getLabel, so the comment-box swap can start right after the
        // state change; the button and the input box share openComment, and a flag tells them
        // apart.
        if (v == digView) {
            performDigOrBury(true, false);
            getLabel();
        } else if (v == buryView) {
            performDigOrBury(false, false);
            getLabel();
        } else if (v == commentView || v == commentInputBox) {
            openComment(v == commentInputBox);
        } else if (v == moreView) {
            getStyleRes();
        } else if (v == shareWrapper) {
            getType();
        }
    }

    @Override
    public void reportArticleEvent(BaseEvent event, Article article,
            Map<String, Object> subjectParams) {
        // The article parameter is ignored: the aggregated stats always come from this.article, so
        // an article must be bound.
        ArticleEvents.VideoPlayEventEmpty playEvent = new ArticleEvents.VideoPlayEventEmpty();
        playEvent.mView = "FullScreen";
        ArticleEvents.ArticleAggrEvent aggrEvent = new ArticleEvents.ArticleAggrEvent();
        aggrEvent.combineEvent(this.article.toStatItem());
        event.combineEvent(playEvent, aggrEvent);
        event.combineMap(subjectParams);
        if (!TextUtils.isEmpty(extraJson)) {
            event.combineJsonObject(extraJson);
        }

        // The event is forwarded with null article and params, because it already carries
        // everything merged above.
        if (logCallBack != null) {
            ArticleEventReporter reporter = logCallBack.get();
            if (reporter != null) {
                reporter.reportArticleEvent(event, null, null);
            }
        }
    }

    @Override
    public EventParams getEventParamHelper() {
        return eventParamHelper;
    }

    /**
     * Returns true only when diggHelper reports that the toggle succeeded; "like_by" is written
     * first because ArticleDiggV3 reads it back from the shared params.
     */
    private boolean performDigOrBury(boolean isDig, boolean isDoubleClick) {
        boolean result = false;

        eventParamHelper.putString("like_by", isDoubleClick ? "double_click" : "click_button");

        if (isDig) {
            if (diggHelper.digg(true, isDoubleClick)) {
                result = true;

                // A tip that teaches double tap is queued only after a button tap that leaves the
                // article dug, and only when DoubleTapHelper allows it.
                if (article.mUserDigg && !isDoubleClick) {
                    if (DoubleTapHelper.getInstance().shouldShowTip()) {
                        getBackgroundRes();
                    }
                }

                // The flag read after the call decides the event: a digg that turned the flag on
                // reports ArticleDiggV3, and one that turned it off reports ArticleCancelDiggV3.
                if (article.mUserDigg) {
                    ArticleEvents.ArticleDiggV3 event = new ArticleEvents.ArticleDiggV3();
                    event.likeBy = eventParamHelper.getTypedParam(String.class, "like_by", 2);

                    reportArticleEvent(event, null, null);
                    EventReporter.report(BaseApplication.getInstance(), event.toV3(eventParamHelper));
                } else {
                    ArticleEvents.ArticleCancelDiggV3 event = new ArticleEvents.ArticleCancelDiggV3();
                    reportArticleEvent(event, null, null);
                    EventReporter.report(BaseApplication.getInstance(), event.toV3(eventParamHelper));
                }
            }
        } else {
            if (diggHelper.bury(false)) {
                result = true;
                // Same rule as for digg: mUserBury after the toggle chooses between the bury event
                // and the cancel-bury event.
                if (article.mUserBury) {
                    ArticleEvents.ArticleBuryV3 event = new ArticleEvents.ArticleBuryV3();
                    reportArticleEvent(event, null, null);
                    EventReporter.report(BaseApplication.getInstance(), event.toV3(eventParamHelper));
                } else {
                    ArticleEvents.ArticleCancelBuryV3 event = new ArticleEvents.ArticleCancelBuryV3();
                    reportArticleEvent(event, null, null);
                    EventReporter.report(BaseApplication.getInstance(), event.toV3(eventParamHelper));
                }
            }
        }

        // Runs even when the toggle failed, so the button colors always match the article's
        // current flags.
        updateDigColor(article.mUserDigg);
        updateBuryColor(article.mUserBury);

        return result;
    }

    /** Replaces the comment button with the comment input box once the user has dug or buried. */
    public void getLabel() {
        // All three must hold: the guide flag is on, the user has dug or buried, and the swap has
        // not run yet; for example, a first dig with the guide on starts the 300 ms fade.
        boolean digOrBury = (article.mUserDigg || article.mUserBury);
        if (GuideManager2.getInstance().isCommentInputboxListShow() && digOrBury && !inputAnimated) {
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(commentInputBox,
                    PropertyValuesHolder.ofFloat("alpha", 0f, 1f));
            animator.setDuration(300);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The button is hidden and the box made visible with alpha starting at 0, so
                    // the box fades in from transparent to opaque.
                    ViewUtils.setVisibility(commentView, GONE);
                    ViewUtils.setVisibility(commentInputBox, VISIBLE);

                    inputAnimated = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    ViewUtils.setVisibility(commentInputBox, VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animator.start();
        }
    }

    /** Schedules the double tap tip on the current player view. */
    private void getBackgroundRes() {
        // The action only looks up the current player view and logs a non-fatal RuntimeException
        // to Crashlytics when that view is null or isChildOf(null) returns false.
        Runnable tipRunnable = new Runnable() {
            @Override
            public void run() {
                VideoPlayerView playerView = VideoPlayerController2.getInstance().getPlayerView();
                if (playerView == null || !playerView.isChildOf((View) null)) {
                    Crashlytics.logException(new RuntimeException("Can not show Double Tap tip"));
                }
            }
        };

        GuideTip tip = new GuideTip();
        // The tip's duration comes from DoubleTapHelper's delay, and GuideScheduler runs the
        // action when it takes the tip off its queue.
        tip.setDuration(DoubleTapHelper.getInstance().getDelayMillis());
        tip.setAction(tipRunnable);
        GuideScheduler.getInstance().enqueue(tip);
    }


    private void openComment(boolean isInput) {
        ArticleEvents.ArticleCommentIconClick event = new ArticleEvents.ArticleCommentIconClick();

        // The input box gives "fullscreen_comment_entrance" and the comment button gives
        // "cell_comment_icon"; the value is also stored as "position" before the V3 report.
        String view_section = isInput ? "fullscreen_comment_entrance" : "cell_comment_icon";

        event.view_Section = view_section;

        eventParamHelper.putString("position", view_section);

        EventReporter.report(getContext(), event.toV3(eventParamHelper));

        if (article != null) {
            // Set after the V3 report, so only the event forwarded through reportArticleEvent
            // carries the count; negatives are clamped, so -1 becomes 0.
            event.mArticleCommentCount = Math.max(0, article.mCommentCount);
        }
        reportArticleEvent(event, null, null);
        //打开评论窗口
        PlayEventInfo eventInfo = new PlayEventInfo(article, eventParamHelper, "Full Screen");
        // Opening the panel is left to EventBus subscribers of PlayEventInfo; the count is later
        // refreshed through onVideoCommentCloseEvent.
        EventBus.getDefault().post(eventInfo);
    }

    /** Opens the share dialog from the more button. */
    private void getStyleRes() {
        AppCore appCore = AppCore.getInstance();
        Activity topActivity = appCore.getTopActivity();
        // Does nothing unless the top activity is an AbsActivity, because the share helper and the
        // dialog need one.
        if (topActivity != null && topActivity instanceof AbsActivity) {
            BaseDetailActionDialog.PagePosition pagePosition =
                    BaseDetailActionDialog.PagePosition.FULL_SCREEN_INFO_VIEW;

            int entry;
            // The entry code passed to ArticleShareHelper depends only on the class of the top
            // activity.
            if (topActivity instanceof BottomTabMainActivity) {
                entry = 201;
            } else if (topActivity instanceof NewDetailActivity) {
                entry = 200;
            } else {
                entry = 202;
            }

            ArticleShareHelper shareHelper = new ArticleShareHelper(
                    (AbsActivity) topActivity, null, batchActionHelper, entry);

            shareHelper.setArticle(article);
            shareHelper.setShareExtraJson(extraJson);

            // Binding this view both as reporter and as statistics source lets the helper build
            // events through reportArticleEvent and getStatisticEvent.
            shareHelper.bindPage((ArticleEventReporter) this);
            shareHelper.bindDetailPage((StatisticsSource) this);

            ArticleEvents.ArticleMenuClick eventBase = new ArticleEvents.ArticleMenuClick();
            eventBase.mViewSection = pagePosition.paraName;
            // Combining the source params with getStatisticEvent(true) requires a bound article,
            // because getStatisticEvent dereferences it.
            eventBase.combineEvent(getSourceParam(), getStatisticEvent(true));
            // The article's stat item is added only when an article is bound, on top of the params
            // from getSourceParam and getStatisticEvent.
            if (article != null) {
                eventBase.combineEvent(article.toStatItem());
            }

            EventReporter.report(topActivity.getApplicationContext(), eventBase);

            // The menu-click event is reported before the dialog opens, and JUST_SHARE_ARTICLE
            // limits the dialog to share actions.
            shareHelper.showShareDialog(article, pagePosition,
                    BaseDetailActionDialog.DisplayMode.JUST_SHARE_ARTICLE);
        }
    }

    /** Shares the article directly to the channel shown on the share icon. */
    private void getType() {
        AppCore appCore = AppCore.getInstance();
        Activity topActivity = appCore.getTopActivity();
        // A null top activity fails the instanceof check, so nothing happens without an
        // AbsActivity.
        if (topActivity instanceof AbsActivity) {
            BaseDetailActionDialog.PagePosition pagePosition =
                    BaseDetailActionDialog.PagePosition.VIDEO_FULLSCREEN_TOOLBAR_BUTTON;

            int type;
            if (topActivity instanceof BottomTabMainActivity) {
                type = 201;
            } else if (topActivity instanceof NewDetailActivity) {
                type = 200;
            } else if (topActivity instanceof ImmersiveVideoActivity) {
                type = 202;
            } else {
                type = 202;
            }

            // The helper gets its own EventParams built from the shared one and this class, and
            // the type value depends on the top activity's class.
            ArticleShareHelper shareHelper = new ArticleShareHelper((AbsActivity) topActivity,
                    new EventParams(eventParamHelper, getClass()), batchActionHelper, type);

            shareHelper.bindPage(this);
            shareHelper.bindDetailPage(this);
            if (article != null) {
                // Shares straight to the channel chosen in getTitleRes, with no dialog; nothing is
                // shared while no article is bound.
                shareHelper.shareFromAction(article, shareChannel.getType(), pagePosition);
            }
        }
    }

    public void setShareVisible(boolean visible) {
        // Visibility needs both the argument and the display setting: visible=true while the
        // setting is off still hides the layout.
        if (visible && com.ss.android.application.app.config.DisplaySettings.getInstance().fullscreenVideoShareIcon.get()) {
            ViewUtils.setVisibility(shareLayout, VISIBLE);
        } else {
            ViewUtils.setVisibility(shareLayout, GONE);
        }
    }

    private void updateDigColor(boolean userDigg) {
        if (userDigg) {
            // A fixed color replaces any styled state list while dug, and the text turns white
            // again once the digg is undone.
            digView.setTextColor(getResources().getColor(R.color.c8));
        } else {
            digView.setTextColor(Color.WHITE);
        }
    }

    private void updateBuryColor(boolean userBury) {
        if (userBury) {
            buryView.setTextColor(
                    getResources().getColor(R.color.detail_info_dislike_selected));
        } else {
            buryView.setTextColor(Color.WHITE);
        }
    }

    @Override
    public ObservableEvent getSourceParam() {
        ArticleEvents.VideoOverEventEmpty videoOverEventEmpty = null;
        Activity activity = AppCore.getInstance().getTopActivity();
        // Reuses the default fragment's event when that fragment is a StatisticsSource, and
        // otherwise starts a new empty event.
        if (activity instanceof AbsActivity) {
            Fragment fragment = ((AbsActivity) activity).getDefaultFragment();
            if (fragment instanceof StatisticsSource) {
                // The cast requires the fragment's getStatisticEvent(false) to return a
                // VideoOverEventEmpty, or this throws ClassCastException.
                videoOverEventEmpty = (ArticleEvents.VideoOverEventEmpty) ((StatisticsSource) fragment).getStatisticEvent(false);
            }
        }
        if (videoOverEventEmpty == null) {
            videoOverEventEmpty = new ArticleEvents.VideoOverEventEmpty();
        }
        // extraJson is merged into the returned object, which may be the fragment's own event
        // rather than a new one.
        if (!TextUtils.isEmpty(extraJson)) {
            videoOverEventEmpty.combineJsonObject(extraJson);
        }
        return videoOverEventEmpty;
    }

    @Override
    public ObservableEvent getStatisticEvent(boolean isPlayEvent) {
        CombinableEvent event = null;
        if (isPlayEvent) {
            ArticleEvents.VideoPlayEventEmpty videoPlay = new ArticleEvents.VideoPlayEventEmpty();
            event = videoPlay;
            ArticleEvents.ArticleAggrEvent aggrEvent = new ArticleEvents.ArticleAggrEvent();
            aggrEvent.combineEvent(article.toStatItem());
            videoPlay.combineEvent(aggrEvent);
            videoPlay.mView = "FullScreen";
            if (!TextUtils.isEmpty(extraJson)) {
                videoPlay.combineJsonObject(extraJson);
            }
        } else {
            ArticleEvents.VideoOverEventEmpty videoOver = new ArticleEvents.VideoOverEventEmpty();
            event = videoOver;
            ArticleEvents.ArticleAggrEvent aggrEvent = new ArticleEvents.ArticleAggrEvent();
            aggrEvent.combineEvent(article.toStatItem());
            videoOver.combineEvent(aggrEvent);
            videoOver.mSource = "FullScreen";
            if (!TextUtils.isEmpty(extraJson)) {
                videoOver.combineJsonObject(extraJson);
            }
        }
        return event;
    }

    /**
     * Does nothing; besides bindArticle, the comment count here changes only through setCommentNum
     * and onVideoCommentCloseEvent.
     */
    @Override
    public void onCommentAdded(CommentItem item) {
    }

    /**
     * Does nothing; the view has no list of its own to refresh.
     */
    @Override
    public void onListRefresh() {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration here is paired with unregistration on detach, so the view gets events only
        // while it is in a window.
        EventBus.getDefault().register(this);
        // Done on attach, so getRootView returns the window's root rather than this view alone.
        diggHelper.bindViews(digView, buryView, getRootView());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoCommentCloseEvent(PlayRecord record) {
        setCommentNum(record.article.mCommentCount);
    }

}
