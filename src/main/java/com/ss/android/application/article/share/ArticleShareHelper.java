/*
 * Runs the article share and action sheet. It picks a display mode from where the sheet was
 * opened, shows the dialog, and routes each tapped item to a share channel, favoriting, hiding,
 * reporting or copying the link. Share items go through shareByType, which starts
 * ShareProxyActivity with shareProxyListener and logs the share; that listener's callbacks then
 * report how the share ended. Every action reads the shared article, which setArticle fills from
 * showShareDialog or shareFromAction. The statistics params, pageSource and needRefresh are also
 * shared. The host page and detail page are held weakly, so each lookup copes with them being
 * gone.
 */
package com.ss.android.application.article.share;

import rx.android.schedulers.AndroidSchedulers;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.ss.android.ad.R;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.ArticleEventReporter;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.event2.ArticleFlagBundle;
import com.ss.android.application.app.event2.ArticleFlagHolder;
import com.ss.android.application.app.event2.ArticleHolder;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.app.icon.IconDrawables;
import com.ss.android.application.app.mine.tpoints.TPointApi;
import com.ss.android.application.app.batchaction.ActionSender;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.detail.DetailPageMarker;
import com.ss.android.application.article.detail.NewDetailActivity;
import com.ss.android.application.article.detail.StatisticsSource;
import com.ss.android.application.article.dislike.DislikeDataManager;
import com.ss.android.application.article.dislike.DislikeItem;
import com.ss.android.application.article.dislike.SplashDislikeManager;
import com.ss.android.application.article.dislike.negfeedback.FeedbackListener;
import com.ss.android.application.article.dislike.negfeedback.FeedbackManager;
import com.ss.android.application.article.report.ReportDialog;
import com.ss.android.application.article.report.ReportDialogManager;
import com.ss.android.application.article.favor.FavoriteArticleFragment;
import com.ss.android.application.article.feed.ArticleItemViewHolder;
import com.ss.android.application.article.video.VideoPlayerController2;
import com.ss.android.application.social.AccountInfo;
import com.ss.android.application.social.FacebookManager;
import com.ss.android.application.social.TwitterLoginManager;
import com.ss.android.framework.page.AbsActivity;
import com.ss.android.framework.statistic.event.BaseEvent;
import com.ss.android.framework.statistic.event.CombinableEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.framework.statistic.params.EventParams2;
import com.ss.android.uilib.toast.ToastUtils;
import com.ss.android.wenda.model.FeedBuzzQA;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

import rx.Observer;

public class ArticleShareHelper {
    private ActionSender batchActionManager;
    private AbsActivity activity;
    /**
     * Weak so this helper does not keep the page alive; each reader checks get() for null and then
     * skips that page's own reporting.
     */
    private WeakReference<ArticleEventReporter> pageRef;
    private WeakReference<StatisticsSource> detailPageRef;
    /**
     * Extra JSON merged into every share and share-result event, and passed as logExtra on the
     * cell built for the hide dialog.
     */
    private String shareExtraJson;
    /**
     * Defaults to 1. The value 5 switches logging to the toV3Event path with homepage, media and
     * user ids, and switches reporting to the user dialog.
     */
    private int pageSource = 1;
    private EventParams statisticHelper;
    private AppCore appSettings;
    private Article article;
    private FeedbackManager negFeedbackHelper;
    /**
     * Compared against 201 in postFavorEvent and against 202 when choosing which event to post
     * after a hide or report.
     */
    private int entryType;
    private DislikeDataManager dislikeHelper;
    /**
     * The most recently shown dialog, kept only so dismissShareDialog can close it.
     */
    private Dialog shareDialog;
    private SplashDislikeManager dislikeManager = SplashDislikeManager.getInstance();
    /**
     * Boxed and unset until a hide or report tap computes it. It is then carried in the
     * ArticleFlagBundle posted once the hide or report finishes.
     */
    private Boolean needRefresh;

    public ArticleShareHelper(AbsActivity activity, EventParams eventParamHelper, ActionSender
            batchActionManager, int entryType) {
        this.activity = activity;
        // Given params are copied and scoped to this class. With none, the field stays null until
        // bindPage creates it.
        this.statisticHelper = eventParamHelper == null ? null : new EventParams
                (eventParamHelper, getClass());
        this.batchActionManager = batchActionManager;
        this.appSettings = AppCore.getInstance();
        this.negFeedbackHelper = new FeedbackManager(activity, this.batchActionManager);
        this.entryType = entryType;
        this.dislikeHelper = DislikeDataManager.getInstance();
    }

    /**
     * Creates statisticHelper only when the constructor left it null, deriving it from the page's
     * params or starting fresh when page is null. An existing helper is kept even if a different
     * page is bound later.
     */
    public void bindPage(ArticleEventReporter page) {
        this.pageRef = new WeakReference<>(page);
        if (statisticHelper == null) {
            if (page != null) {
                statisticHelper = new EventParams(page.getEventParamHelper(), ArticleShareHelper
                        .class);
            } else {
                this.statisticHelper = new EventParams(ArticleShareHelper.class);
            }
        }
    }

    public void bindDetailPage(StatisticsSource detailPage) {
        this.detailPageRef = new WeakReference<>(detailPage);
    }

    /**
     * Besides storing the article, it writes the article's item info into statisticHelper, so
     * events built afterwards carry that item.
     */
    public void setArticle(Article article) {
        this.article = article;
        EventParams2.setItemInfo(statisticHelper, this.article);
    }

    public void setShareExtraJson(String shareExtraJson) {
        this.shareExtraJson = shareExtraJson;
    }

    public void setPageSource(int pageSource) {
        this.pageSource = pageSource;
    }

    public void share(Article article, BaseDetailActionDialog.PagePosition position) {
        showShareDialog(article, position, getDisplayMode(position));
    }

    /**
     * Maps a page position to what the sheet offers. For example, HOMEPAGE gives
     * SHARE_USER_PROFILE and DETAIL_PAGE_BOTTOM_TOOLBAR gives JUST_SHARE_ARTICLE. Any position not
     * listed falls through to SHARE_AND_ACTIONS_ARTICLE, the same as the title bar.
     */
    public BaseDetailActionDialog.DisplayMode getDisplayMode(BaseDetailActionDialog.PagePosition
                                                                     position) {
        BaseDetailActionDialog.DisplayMode displayMode;
        switch (position) {
            case DETAIL_PAGE_NATANT_VIEW:
            case DETAIL_PAGE_BOTTOM_TOOLBAR:
            case IMMERSIVE_VIDEO_LIST:
            case MY_POSTS_PAGE_MORE_MENU:
                displayMode = BaseDetailActionDialog.DisplayMode.JUST_SHARE_ARTICLE;
                break;
            case DETAIL_PAGE_TITLEBAR:
            case VIDEO_LIST_PAGE_MORE_MENU:
            case GIF_LIST_PAGE_MORE_MENU:
                displayMode = BaseDetailActionDialog.DisplayMode.SHARE_AND_ACTIONS_ARTICLE;
                break;
            case HOMEPAGE:
                displayMode = BaseDetailActionDialog.DisplayMode.SHARE_USER_PROFILE;
                break;
            default:
                displayMode = BaseDetailActionDialog.DisplayMode.SHARE_AND_ACTIONS_ARTICLE;
                break;
        }
        return displayMode;
    }

    public void showShareDialog(Article article, BaseDetailActionDialog.PagePosition position,
                                BaseDetailActionDialog.DisplayMode displayMode) {
        // Returns without showing anything, and without replacing the current article, when the
        // article is missing or deleted or the activity's view is not yet created.
        if (article == null || article.mDeleted || activity == null || !activity.isViewCreated())
            return;
        setArticle(article);

        final BaseDetailActionDialog dialog = new BaseDetailActionDialog(activity,
                detailActionListener, position, displayMode);
        dialog.setArticle(this.article);
        dialog.show();
        // Remembered after show() so a later dismissShareDialog call can close this instance.
        shareDialog = dialog;
    }

    /**
     * Does nothing when no dialog was ever shown or the last one is already hidden.
     */
    public void dismissShareDialog() {
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
    }

    /**
     * Posts the ArticleFlagHolder only when entryType is 201; for any other entry type it is a
     * no-op.
     */
    private void postFavorEvent(boolean isFavor) {
        if (entryType == 201) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new ArticleFlagHolder(this.article, isFavor));
        }
    }

    /**
     * Skips the dialog and shares straight away. actionType must be one of the share-channel item
     * types, or shareByType logs a non-fatal exception and returns.
     */
    public void shareFromAction(Article article, int actionType, BaseDetailActionDialog
            .PagePosition pagePos) {
        setArticle(article);
        shareByType(actionType, pagePos);
    }

    /**
     * Receives every tap in the action dialog. It does the action for the item's type, then
     * dismisses the dialog, and for hide and report it records whether the list should refresh.
     */
    private DetailPageMarker detailActionListener = new DetailPageMarker() {
        @Override
        public void onAction(BaseDetailActionDialog.ActionItem actionItem, final View view, final
        BaseDetailActionDialog dialog) {
            // A tap with no activity, article, item or share item is ignored entirely; the dialog
            // is not even dismissed.
            if (activity == null || article == null || actionItem == null || actionItem.shareItem == null) {
                return;
            }
            int type;
            boolean isViewActionWithArticleFlag = false;
            boolean isFinishDialog = false;
            ShareItem shareItem = actionItem.shareItem;
            type = shareItem.getType();

            // The provider is told about the selection before the switch, for every item type,
            // including ones that fall to default.
            ShareProvider.getInstance().onItemSelected(actionItem.shareItem);

            switch (type) {
                // share channels
                case ShareItem.FACEBOOK:
                case ShareItem.TWITTER:
                case ShareItem.FACEBOOK_MESSENGER:
                case ShareItem.WHATSAPP:
                case ShareItem.LINE:
                case ShareItem.MESSENGER:
                case ShareItem.MAIL:
                case ShareItem.MORE:
                case ShareItem.SYSTEM_EXPOSE:
                    // Uses the dialog's own page position, so the logged share view matches where
                    // the sheet was opened rather than any later position.
                    shareByType(type, dialog.getPagePosition());
                    break;
                case ShareItem.ADD_TO_FAVORITE:
                    // Only this favorite variant sets isFinishDialog. The dialog then stays up 300
                    // ms after its repin state refreshes, while ADD_TO_FAVORITE_410 closes at
                    // once.
                    isFinishDialog = true;
                    toggleRepin();
                    dialog.updateRepinState();
                    break;
                case ShareItem.HIDE:
                case ShareItem.HIDE_410:
                    // Flags the hide action so the page-position check below sets needRefresh.
                    isViewActionWithArticleFlag = true;
                    showDislike(activity);
                    break;
                case ShareItem.REPORT:
                case ShareItem.REPORT_410:
                    // Report shares that flag and goes through shareWithSummary, which opens the
                    // report dialog once the statistics summary arrives.
                    isViewActionWithArticleFlag = true;
                    shareWithSummary();
                    break;
                case ShareItem.COPY_LINK:
                case ShareItem.SYSTEM:
                    copyShareLink(activity);
                    break;
                case ShareItem.DEBUG_INFO:
                    postFavorEvent(true);
                    break;
                case ShareItem.ADD_TO_FAVORITE_410:
                    toggleRepin();
                    dialog.updateRepinState();
                    break;
                default:
                    break;
            }

            final boolean finalIsFinishDialog = isFinishDialog;
            // Posted on the tapped view, so the dismissal runs on that view's thread after the
            // action has started. It runs for every non-ignored tap, including default.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            }, finalIsFinishDialog ? 300L : 0L);

            // needRefresh is true only for the list-style positions below and false for every
            // other position. It is read later by negFeedbackListener and shareResultListener when
            // they post their event.
            if (isViewActionWithArticleFlag) {
                switch (dialog.getPagePosition()) {
                    case IMMERSIVE_VIDEO_LIST:
                    case MY_POSTS_PAGE_MORE_MENU:
                    case VIDEO_LIST_PAGE_MORE_MENU:
                    case GIF_LIST_PAGE_MORE_MENU:
                    case LIST_PAGE_VIDEO_END_BUTTON_VIEW:
                        needRefresh = true;
                        break;
                    default:
                        needRefresh = false;
                        break;
                }
            }
        }
    };

    /**
     * Adds c and language to a share URL. A URL with no query gains "?c=<linkC>&language=<lang>";
     * one that already has a query gains "&c=<linkC>&language=<lang>". An empty or null URL is
     * returned unchanged.
     */
    static String appendShareParams(String url, String linkC) {
        boolean hasParams = false;
        if (!TextUtils.isEmpty(url)) {
            hasParams = Uri.parse(url).getQueryParameterNames().size() > 0;
            url += (hasParams ? "&" : "?") + "c=" + linkC + buildLanguageQuery(false);
        }
        return url;
    }

    /**
     * Java's Locale reports Indonesian with the legacy code "in", so it is rewritten to "id". With
     * containQuestionMark false, that locale yields "&language=id".
     */
    public static String buildLanguageQuery(boolean containQuestionMark) {
        String lang = AppCore.getInstance().getAppLocale().getLanguage();
        if ("in".equalsIgnoreCase(lang)) {
            lang = "id";
        }

        return (containQuestionMark ? "?" : "&") + "language=" + lang;
    }

    /**
     * Builds an ArticleShareV3 event only while the bound page is still alive. The batch action
     * with the given code is sent regardless of the page.
     */
    public void logShareEvent(String shareType, BaseDetailActionDialog.PagePosition detailPageView,
                              int code, String systemShareChannel) {

        ArticleEventReporter page = null;
        if (pageRef != null) {
            page = pageRef.get();
        }
        if (page != null) {
            ArticleEvents.ArticleShareV3 articleStatEvent = new ArticleEvents.ArticleShareV3();
            articleStatEvent.mArticleShareType = shareType;
            articleStatEvent.mSystemShareChannel = systemShareChannel;
            articleStatEvent.mShareView = detailPageView.paraName;
            // Marks the share silent (1) when it is a Facebook share with publish permission, or a
            // Twitter share with a bound account. Every other case is 0, and so is a null share
            // type.
            if (articleStatEvent.mArticleShareType != null && ((articleStatEvent.mArticleShareType
                    .equals("facebook") && FacebookManager.hasPublishPermission())
                    || (articleStatEvent.mArticleShareType
                    .equals("twitter") && TwitterLoginManager.getInstance().isBound()))) {
                articleStatEvent.mIsSilent = 1;
            } else {
                articleStatEvent.mIsSilent = 0;
            }
            articleStatEvent.combineJsonObject(shareExtraJson);
            // The same event is reported twice: through the page's reporter, and again below
            // through EventReporter as a v3 event.
            page.reportArticleEvent(articleStatEvent, article, null);

            // For pageSource 5 the event also gets homepage_type, media_id and user_id from the
            // params and goes out through toV3Event. Every other source uses toV3.
            if (pageSource == 5) {
                articleStatEvent.mHomePageType = (String) statisticHelper.getParam
                        ("homepage_type", 2);
                articleStatEvent.mMediaId = String.valueOf(statisticHelper.getParam
                        ("media_id", 2));
                articleStatEvent.mUserId = String.valueOf(statisticHelper.getParam
                        ("user_id", 2));
                EventReporter.report(BaseApplication.getInstance(), articleStatEvent.toV3Event
                        (statisticHelper));
            } else {
                EventReporter.report(BaseApplication.getInstance(), articleStatEvent.toV3
                        (statisticHelper));
            }
        }

        if (batchActionManager != null) {
            batchActionManager.sendAction(code, pageSource, article, null);
        }
    }

    /**
     * Turns a share item type into a channel name and a batch action code, starts the share proxy,
     * then logs the share. The two channel-specific cases carry their own notes below.
     */
    private void shareByType(int type, BaseDetailActionDialog.PagePosition detailPageView) {
        boolean needLogShareEvent = true;
        int code;
        String systemChannel = "";
        String channel;

        // channel name and batch action code for each share item
        switch (type) {
            case ShareItem.FACEBOOK:
                channel = "facebook";
                code = 16;
                break;
            case ShareItem.TWITTER:
                channel = "twitter";
                code = 17;
                break;
            case ShareItem.FACEBOOK_MESSENGER:
                channel = "fb_messenger";
                code = 25;
                break;
            case ShareItem.WHATSAPP:
                channel = "whatsapp";
                code = 26;
                break;
            case ShareItem.LINE:
                channel = "line";
                code = 28;
                break;
            case ShareItem.MESSENGER:
                channel = "message";
                code = 30;
                break;
            case ShareItem.MAIL:
                channel = "email";
                code = 32;
                break;
            case ShareItem.MORE:
                // MORE is not logged here. onShareStart logs "system" with code 13 when the
                // summary's share type is 18.
                needLogShareEvent = false;
                channel = "system";
                code = 13;
                break;
            case ShareItem.SYSTEM_EXPOSE: {
                // The label comes from the SYSTEM_EXPOSE item's channel info. Without it, the system
                // channel is logged as empty.
                ShareItem.ShareItemLabel channelInfo = ShareProvider.getInstance().getShareItem(ShareItem.SYSTEM_EXPOSE).getLabel();
                systemChannel = channelInfo != null ? channelInfo.label : "";
                channel = "system";
                code = 33;
                break;
            }
            // An unknown type is logged as a non-fatal exception and returns before autoplay, the
            // proxy or any logging happens.
            default:
                Crashlytics.logException(new RuntimeException("unknown share DetailActionItem: " +
                        type));
                return;
        }
        // The autoplay flag is set before the proxy activity starts. Each of the proxy's end
        // callbacks later calls onVideoResume.
        VideoPlayerController2.getInstance().setAutoPlayFlag(true);
        ShareSettings shareSettings = ShareSettings.getInstance();
        // Falls back to platform 0 when no ShareSettings instance is available.
        int targetPlatform = shareSettings != null ? shareSettings.getOneKeyShareToPlatform() : 0;
        // The proxy activity reports the share's progress back through shareProxyListener, which
        // sends the result events and batch actions.
        ShareProxyActivity.start(activity, article, type, targetPlatform, detailPageView,
                shareProxyListener);

        // Logged after the proxy starts. MORE skips this step because its start is logged by
        // onShareStart.
        if (needLogShareEvent) {
            logShareEvent(channel, detailPageView, code, systemChannel);
        }
    }

    /**
     * Returns three strings. Index 0 and 1 are the paired type strings for the story kind, and
     * index 2 is the author or source label. article.mVideo is read on the non-gallery, non-image
     * path and again for the label, so it must be set.
     */
    public static String[] getShareTitles(Article article, Context context) {
        String[] result = new String[3];
        if (article.isDetailGallery()) {
            result[0] = context.getString(R.string.story_type_gallery);
            result[1] = context.getString(R.string.story_type_gallery_p);
        } else if (article.isImageDetail()) {
            result[0] = context.getString(R.string.story_type_image);
            result[1] = context.getString(R.string.story_type_image_p);
        } else {
            // GIF is checked before video, so an item that reports both gets the GIF strings.
            if (article.mVideo.isGif()) {
                result[0] = context.getString(R.string.story_type_gif);
                result[1] = context.getString(R.string.story_type_gif_p);
            } else if (article.mVideo.isVideo()) {
                result[0] = context.getString(R.string.story_type_video);
                result[1] = context.getString(R.string.story_type_video_p);
            } else {
                result[0] = context.getString(R.string.story_type_article);
                result[1] = context.getString(R.string.story_type_article_p);
            }
        }
        // For example, a video with author "A" gets "A". A non-video, or a video with no author,
        // uses mSource when it is non-empty, and otherwise the generic source_text.
        if (article.mVideo.isVideo() && !TextUtils.isEmpty(article.mAuthorName)) {
            result[2] = article.mAuthorName;
        } else {
            result[2] = !TextUtils.isEmpty(article.mSource) ? article.mSource :
                    context.getString(com.ss.android.article.pagenewark.R.string.source_text);
        }
        return result;
    }

    /**
     * Same three-slot layout as getShareTitles for a Q&A item. buzz_qa_title serves as both the
     * type title and the fallback when source is empty.
     */
    public static String[] getBuzzShareTitles(FeedBuzzQA feedBuzzQA, Context context) {
        String[] result = new String[3];
        result[0] = context.getString(com.ss.android.article.pagenewark.R.string.buzz_qa_title);
        result[1] = context.getString(R.string.story_type_article_p);
        if (TextUtils.isEmpty(feedBuzzQA.source)) {
            result[2] = context.getString(com.ss.android.article.pagenewark.R.string.buzz_qa_title);
        } else {
            result[2] = feedBuzzQA.source;
        }
        return result;
    }

    /**
     * Flips the favorite flag and keeps the count in step. It then records the time, sends batch
     * action 4 (saved) or 5 (removed), and posts a FavorEvent keyed by group id.
     */
    private void toggleRepin() {
        if (article == null) {
            return;
        }
        article.mUserRepin = !article.mUserRepin;
        int actionType;
        // flip the favorite state and adjust the count to match
        if (article.mUserRepin) {
            // The "saved" toast appears only when favoriting, and only with an activity to style
            // the icon; unfavoriting shows no toast.
            if (activity != null) {
                ToastUtils.show(IconDrawables.buildStyledIcon(activity,
                        com.ss.android.article.pagenewark.R.style.FontIcon_DonePopup),
                        R.string.action_forall_saved, Toast.LENGTH_SHORT);
            }
            article.mRepinCount++;
            actionType = 4;
            FavoriteArticleFragment.setDetailShown(true, article);
        } else {
            article.mRepinCount--;
            // Keeps the count from going negative. For example, unfavoriting with a count of 0
            // gives -1, which is reset to 0.
            if (article.mRepinCount < 0) {
                article.mRepinCount = 0;
            }
            actionType = 5;
            FavoriteArticleFragment.setDetailShown(false, article);
        }

        appSettings.setLastRepinTime(System.currentTimeMillis());
        batchActionManager.sendAction(actionType, article);
        org.greenrobot.eventbus.EventBus.getDefault().post(new NewDetailActivity.FavorEvent(article.mGroupId, article.mUserRepin));

        // Statistics run after the state change. Any exception while building or reporting is
        // dropped, so the toggle, batch action and FavorEvent above still stand.
        try {
            ArticleEvents.ArticleFavoriteV2 event;
            if (article.mUserRepin) {
                event = new ArticleEvents.ArticleFavoriteV2();
            } else {
                event = new ArticleEvents.ArticleUnfavoriteV3();
            }
            event.mGroupId = String.valueOf(article.mGroupId);
            event.mItemId = String.valueOf(article.mItemId);
            event.mAggrType = article.mAggrType;
            event.mViewSection = "Floating Window";
            sendStatEvent(event);
            // favor_position is written into the shared statisticHelper just before the v3
            // conversion that reads it.
            statisticHelper.putString("favor_position", "floating_window");
            EventReporter.report(BaseApplication.getInstance(), event.toV3(this.statisticHelper));
        } catch (Exception e) {
        }
    }

    /**
     * Opens the hide dialog for the current article. The detail page is taken from the weak
     * reference, falling back to the activity when it is a StatisticsSource; either may end up
     * null.
     */
    private void showDislike(Context mContext) {
        if (article == null) {
            return;
        }
        try {
            StatisticsSource detailPage = null;
            if (detailPageRef != null) {
                detailPage = detailPageRef.get();
            }
            if (detailPage == null && activity instanceof StatisticsSource) {
                detailPage = (StatisticsSource) activity;
            }
            // The article and shareExtraJson are wrapped in an article-type CellRef, because the
            // dislike dialog works on cells. The result comes back through negFeedbackListener.
            CellRef cellRef = new CellRef(CellRef.TYPE_ARTICLE);
            cellRef.article = this.article;
            cellRef.logExtra = shareExtraJson;
            dislikeManager.setMode(SplashDislikeManager.MODE_PRIMARY);
            dislikeManager.setNeedReload(Boolean.valueOf(false));
            dislikeManager.showSplashDialog(activity, cellRef, negFeedbackListener, detailPage,
                    this.buildStatEvent(), new EventParams(statisticHelper, ArticleShareHelper
                            .class));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Sends an event through the bound page only. If no page was bound or it has been collected,
     * the event is silently dropped.
     */
    private void sendStatEvent(BaseEvent event) {
        ArticleEventReporter page = null;
        if (pageRef != null) {
            page = pageRef.get();
        }
        if (page != null) {
            page.reportArticleEvent(event, null, null);
        }
    }

    /**
     * Fills share-text placeholders from getShareTitles. "#TS" is replaced before "#T" because
     * "#T" is a prefix of it; in the other order, "#TS" would become the type title followed by a
     * literal S. Text with no placeholder comes back unchanged, and an empty text or a missing
     * article gives null.
     */
    private String replacePlaceholders(String shareText) {
        if (article != null) {
            String[] shareTitles = getShareTitles(article, activity);
            if (!TextUtils.isEmpty(shareText)) {
                if (!shareText.contains("#TS") && !shareText.contains("#T") && !shareText.contains
                        ("#S")) {
                } else {
                    shareText = shareText.replace("#TS", shareTitles[1])
                            .replace("#T", shareTitles[0])
                            .replace("#S", shareTitles[2]);
                }
            } else {
                shareText = null;
            }
        } else {
            shareText = null;
        }

        return shareText;
    }

    /**
     * Copies "[title] url", or just the URL when the title is empty. The "copied" toast shows only
     * after a clipboard service was found and set.
     */
    private void copyShareLink(Context context) {
        if (article == null) {
            return;
        }
        if (!TextUtils.isEmpty(article.mShareUrl)) {
            try {
                ClipboardManager clipboardManager =
                        (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                final ClipData clipData;
                if (TextUtils.isEmpty(article.mTitle)) {
                    clipData = ClipData.newPlainText("share_url", article.mShareUrl);
                } else {
                    clipData = ClipData.newPlainText("share_url", "[" + article.mTitle + "] " +
                            article.mShareUrl);
                }
                if (clipboardManager != null) {
                    clipboardManager.setPrimaryClip(clipData);
                    ToastUtils.show(context.getString(R.string.copied), Toast.LENGTH_SHORT);
                }
            } catch (Exception e) {
                // Clipboard failures are logged rather than thrown, so the copy-link event below
                // is still sent.
                Crashlytics.logException(e);
            }
        }

        // This event is sent whenever an article exists, even when mShareUrl is empty and nothing
        // was copied.
        ArticleEvents.ArticleCopyLink event = new ArticleEvents.ArticleCopyLink();
        event.mGroupId = String.valueOf(article.mGroupId);
        event.mItemId = String.valueOf(article.mItemId);
        event.mAggreType = article.mAggrType;
        event.mViewSection = "Floating Window";
        sendStatEvent(event);
    }

    /**
     * Returns null unless the activity is a StatisticsSource. In that case it combines the
     * activity's statistic event with its source params.
     */
    private CombinableEvent buildStatEvent() {
        CombinableEvent event = null;
        if (activity instanceof StatisticsSource) {
            event = new CombinableEvent();
            StatisticsSource src = (StatisticsSource)activity;
            event.combineEvent(src.getStatisticEvent(true), src.getSourceParam());
        }
        return event;
    }

    /**
     * Starts a report. The report dialog opens only once the combined statistics event emits its
     * JSON summary, while the batch action and report event below are sent immediately.
     */
    private void shareWithSummary() {
        try {
            CombinableEvent event = buildStatEvent();
            // With no StatisticsSource activity, an empty CombinableEvent is used so the
            // observable path still runs.
            if (event == null) {
                event = new CombinableEvent();
            }
            StatisticsSource detailPage = null;
            if (detailPageRef != null) {
                detailPage = detailPageRef.get();
            }
            // When no detail page was bound, the activity's params and event are merged a second
            // time, in the reverse order from buildStatEvent.
            if (detailPage == null && activity instanceof StatisticsSource) {
                detailPage = (StatisticsSource)activity;
                event.combineEvent(detailPage.getSourceParam(), detailPage.getStatisticEvent(true));
            }

            final StatisticsSource statisticsSource = detailPage;
            // The summary is observed on the Android main thread because it opens a dialog. Errors
            // are ignored, so a failed summary opens no dialog.
            event.getObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(
                    new Observer() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(final Throwable e) {
                        }

                        @Override
                        public void onNext(Object json) {
                            onSummary((JSONObject)json);
                        }

                        public void onSummary(JSONObject report) {
                            final EventParams params = new EventParams(statisticHelper, getClass
                                    ());
                            EventParams2.setItemInfo(params, article);
                            ReportDialogManager reportDialogManager = ReportDialogManager
                                    .getInstance();
                            if (reportDialogManager != null) {
                                reportDialogManager.setNotInterestedChecked(false);
                                // For pageSource 5 the report targets a user. info.expireTime,
                                // info.secret and info.userName are filled from the article's item
                                // id, URL and author name, and stay unset if the article is null.
                                if (pageSource == 5) {
                                    AccountInfo info = new AccountInfo();
                                    if (article != null) {
                                        info.expireTime = article.mItemId;
                                        info.secret = article.mArticleUrl;
                                        info.userName = article.mAuthorName;
                                    }
                                    reportDialogManager.showUserDialog(activity, info,
                                            report.toString(), shareResultListener, statisticsSource,
                                            params);
                                } else {
                                    reportDialogManager.showArticleDialog(activity, article, report
                                            .toString(), shareResultListener, statisticsSource,
                                            params);
                                }
                            }
                        }
                    });

            // Batch action 29 is sent as soon as the report flow starts, before and regardless of
            // whether the dialog opens.
            batchActionManager.sendAction(29, pageSource, article);
            // Every source except 5 also sends an ArticleReport stat event through the page.
            if (pageSource != 5) {
                ArticleEvents.ArticleReport articleStatEvent = new ArticleEvents.ArticleReport();
                articleStatEvent.mGroupId = String.valueOf(article.mGroupId);
                articleStatEvent.mItemId = String.valueOf(article.mItemId);
                articleStatEvent.mAggreType = article.mAggrType;
                articleStatEvent.mViewSection = "Floating Window";
                sendStatEvent(articleStatEvent);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Handles the hide dialog's result. Single-item changes are ignored; only the final list
     * triggers submission.
     */
    private FeedbackListener negFeedbackListener = new FeedbackListener() {
        @Override
        public void onItemChanged(DislikeItem dislikeItem) {

        }

        @Override
        public void onItemsChanged(List<DislikeItem> dislikeItemList) {
            // The chosen reasons are submitted, then the hide text is toasted with its
            // placeholders filled. Last, an ArticleHolder is posted for entryType 202, or an
            // ArticleFlagBundle carrying needRefresh for any other entry type.
            negFeedbackHelper.submitDislike(article, dislikeItemList);
            ToastUtils.show(replacePlaceholders(activity.getString(R.string.dislike_dlg_desc_hide)),
                    Toast.LENGTH_SHORT);
            org.greenrobot.eventbus.EventBus.getDefault().post(entryType == 202 ? new ArticleHolder(article) : new
                    ArticleFlagBundle(article, needRefresh));
        }
    };

    /**
     * After a report is submitted it posts the same event as a hide, chosen by entryType 202.
     * onResult does nothing.
     */
    private ReportDialog.ReportListener shareResultListener = new ReportDialog.ReportListener() {
        private String tag = "ArticleShareHelper";

        @Override
        public void onReportSubmitted(Intent result) {
            org.greenrobot.eventbus.EventBus.getDefault().post(entryType == 202 ? new ArticleHolder(article) : new
                    ArticleFlagBundle(article, needRefresh));
        }

        @Override
        public void onResult(int actionType, Intent result) {
        }
    };

    /**
     * Receives ShareProxyActivity's lifecycle for shares started by shareByType. The three end
     * callbacks differ only in the result code, result label and toast.
     */
    private ShareProxyActivity.ShareListener shareProxyListener = new ShareProxyActivity
            .ShareListener() {

        @Override
        public void onShareStart(ShareProxyActivity.ShareSummary summary) {
            if (summary == null) {
                return;
            }

            // Only shareType 18 is logged here, as the "system" channel with code 13 and the label
            // chosen in the proxy. This covers the MORE share that shareByType did not log.
            switch (summary.shareType) {
                case 18:
                    String systemChannel = summary.channelLable;
                    logShareEvent("system", summary.pagePos, 13, systemChannel);
                    break;
            }
        }

        @Override
        public void onShareSuccess(ShareProxyActivity.ShareSummary summary) {
            if (summary == null) {
                return;
            }

            // Result codes sent with the share action are -1 for success, 2 for error and 0 for
            // cancel.
            int result = -1;
            final String channel = ShareProxyActivity.ShareSummary.getShareTypeName(summary
                    .shareType);

            if (batchActionManager != null) {
                batchActionManager.sendShareAction(channel, result, pageSource, article, null);
            }

            sendShareResult(summary, "success", channel);

            VideoPlayerController2.getInstance().onVideoResume();

            // Bumps the in-memory share count, then posts a CellType event with that item's key.
            article.mShareCount++;
            org.greenrobot.eventbus.EventBus.getDefault().post(new ArticleItemViewHolder.CellType(3,
                    article.getItemKey()));
            ToastUtils.show(R.string.share_posted, Toast.LENGTH_LONG);
            // Each of the three end callbacks shows the task reward with 32 and the group id, or
            // -1 when no article is set.
            TPointApi.showTaskReward(activity, 32, article != null ? article
                    .mGroupId : -1);
        }

        @Override
        public void onShareError(ShareProxyActivity.ShareSummary summary, ShareProxyActivity
                .ShareException exception) {
            if (summary == null) {
                return;
            }

            int result = 2;
            final String channel = ShareProxyActivity.ShareSummary.getShareTypeName(summary
                    .shareType);

            if (batchActionManager != null) {
                batchActionManager.sendShareAction(channel, result, pageSource, article, null);
            }

            sendShareResult(summary, "fail", channel);

            VideoPlayerController2.getInstance().onVideoResume();

            // Twitter shows the exception's own message. Other types show the generic failure
            // text.
            if (summary.shareType == ShareItem.TWITTER && exception != null) {
                ToastUtils.show(exception.getMessage(), Toast.LENGTH_LONG);
            } else {
                ToastUtils.show(R.string.share_failed, Toast.LENGTH_LONG);
            }
            TPointApi.showTaskReward(activity, 32, article != null ? article
                    .mGroupId : -1);
        }

        @Override
        public void onShareCancel(ShareProxyActivity.ShareSummary summary) {
            if (summary == null) {
                return;
            }

            int result = 0;
            final String channel = ShareProxyActivity.ShareSummary.getShareTypeName(summary
                    .shareType);

            if (batchActionManager != null) {
                batchActionManager.sendShareAction(channel, result, pageSource, article, null);
            }

            sendShareResult(summary, "cancel", channel);

            VideoPlayerController2.getInstance().onVideoResume();

            TPointApi.showTaskReward(activity, 32, article != null ? article
                    .mGroupId : -1);
        }

        // Mirrors logShareEvent for a finished share. It carries the result label and the proxy's
        // channel label, uses the same silent rule and pageSource 5 split, and reports twice. It
        // does nothing when channel is null or the page is gone.
        private void sendShareResult(ShareProxyActivity.ShareSummary summary, String result,
                                     String channel) {
            if (summary == null || channel == null) {
                return;
            }

            ArticleEventReporter page = null;
            if (pageRef != null) {
                page = pageRef.get();
            }
            if (page != null) {
                ArticleEvents.ShareResultV3 articleStatEvent = new ArticleEvents.ShareResultV3();
                articleStatEvent.mShareChannel = channel;
                articleStatEvent.mResultType = result;
                articleStatEvent.mShareView = summary.pagePos.paraName;
                articleStatEvent.mSystemShareChannel = summary.channelLable;
                if (articleStatEvent.mShareChannel != null && (
                        (articleStatEvent.mShareChannel.equals
                                ("facebook") && FacebookManager.hasPublishPermission()) ||
                                (articleStatEvent.mShareChannel
                                        .equals("twitter") && TwitterLoginManager.getInstance()
                                        .isBound()))) {
                    articleStatEvent.mIsSilent = 1;
                } else {
                    articleStatEvent.mIsSilent = 0;
                }
                articleStatEvent.combineJsonObject(shareExtraJson);
                page.reportArticleEvent(articleStatEvent, article, null);

                if (pageSource == 5) {
                    articleStatEvent.mHomePageType = String.valueOf(statisticHelper.getParam
                            ("homepage_type", 2));
                    articleStatEvent.mMediaId = String.valueOf(statisticHelper.getParam
                            ("media_id", 2));
                    articleStatEvent.mUserId = String.valueOf(statisticHelper.getParam
                            ("user_id", 2));
                    EventReporter.report(BaseApplication.getInstance(), articleStatEvent
                            .toV3Event(statisticHelper));
                } else {
                    EventReporter.report(BaseApplication.getInstance(), articleStatEvent
                            .toV3(statisticHelper));
                }
            }
        }
    };
}
