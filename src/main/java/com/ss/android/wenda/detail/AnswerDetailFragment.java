/*
 * Shows one answer page: the answer in one or two web views, a comment list with headers and
 * footer below them, and digg, bury, share, repin and follow actions. onViewCreated reads the
 * host's AnswerDetailData and the fragment arguments, binds views, prepares the web views chosen
 * by detailType and smartType, then requests the answer information and the first page of comments
 * in parallel. The two callbacks merge into the shared answer object, which click handlers and
 * EventBus events also mutate, and every change is pushed back to the host DetailView through
 * updateAnswer. Scroll listeners drive the titlebar and a timer for time spent past the headers,
 * which onStop reports together with the stay time and the read progress.
 */
package com.ss.android.wenda.detail;

import android.app.Activity;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.article.common.impression.ImpressionItemInfo;
import com.bytedance.common.utility.DebugUtils;
import com.bytedance.common.utility.StringUtils2;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.ss.android.application.app.browser.CacheWebClient;
import com.ss.android.application.app.browser.DetailChromeClient;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.AppState;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.core.WebViewHelper;
import com.ss.android.application.app.icon.IconDrawables;
import com.ss.android.application.app.image.ImageUrls;
import com.ss.android.application.app.schema.AdsAppActivity;
import com.ss.android.application.app.schema.SchemaHandler;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.detail.AbsDetailScrollView;
import com.ss.android.application.article.detail.DetailActionItemView;
import com.ss.android.application.article.detail.DetailTitlebarView;
import com.ss.android.application.article.detail.NewDetailActivity;
import com.ss.android.application.article.detail.ScrollWebView;
import com.ss.android.application.article.detail.newdetail.ArticleWebListener;
import com.ss.android.application.article.detail.newdetail.NatantViewUtils;
import com.ss.android.application.article.favor.FavoriteArticleFragment;
import com.ss.android.application.article.fullimage.FullImageFragment;
import com.ss.android.application.article.share.BaseDetailActionDialog;
import com.ss.android.application.article.share.ShareItem;
import com.ss.android.application.article.subscribe.SubscribeManager;
import com.ss.android.application.article.subscribe.SubscribeSource;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.hybird.SSWebViewConfig;
import com.ss.android.framework.image.Image;
import com.ss.android.framework.image.ImageInfo;
import com.ss.android.framework.impression.ImpressionManager;
import com.ss.android.framework.impression.ImpressionRecorder2;
import com.ss.android.framework.page.AbsActivity;
import com.ss.android.framework.page.PageFragment;
import com.ss.android.framework.page.slideback.ActivityStack;
import com.ss.android.uilib.toast.ToastUtils;
import com.ss.android.wenda.event.AnswerDiggBuryEvent;
import com.ss.android.wenda.event.AnswerPostedEvent;
import com.ss.android.wenda.list.activity.AnswerListActivity;
import com.ss.android.wenda.list.activity.FoldAnswerListActivity;
import com.ss.android.wenda.list.stat.AnswerEventReporter;
import com.ss.android.wenda.model.Answer;
import com.ss.android.wenda.model.Comment;
import com.ss.android.wenda.model.Question;
import com.ss.android.wenda.model.detail.AnswerDetailData;
import com.ss.android.wenda.model.detail.AnswerInformation;
import com.ss.android.wenda.monitor.WendaMonitorHelper;
import com.ss.android.wenda.network.ApiCallback;
import com.ss.android.wenda.network.WendaApi;
import com.ss.android.wenda.response.CommentListResponse;
import com.ss.android.wenda.response.SimpleApiResponse;
import com.ss.android.wenda.utils.ArticleActionHelper;
import com.ss.android.wenda.utils.DefaultApiCallback;
import com.ss.android.wenda.utils.EventJsonUtils;
import com.ss.android.wenda.utils.WendaUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class AnswerDetailFragment extends PageFragment implements FullImageFragment.Listener, SubscribeManager.SubscribeChangeListener,
  CommentDialog.CommentDialogListener, AnswerDetailCallback, ApiCallback<SimpleApiResponse<AnswerInformation>> {
    /**
     * Starts from the "bundle_no_hw_acceleration" argument; initDetailData then also sets it from
     * the app config, and it is passed inverted to the origin web view and as-is to the presenter.
     */
    private boolean noHwAcceleration = false;
    private String enterFrom = null;
    /**
     * True from fetchComments until either comment callback runs; the list scroll listener checks
     * it so that only one page request is in flight.
     */
    private boolean loadingComments = false;
    /**
     * Read from the "is_show_comment" argument; when true, the comment area is opened once both
     * the answer information and the first comment page have arrived, whichever comes second.
     */
    private boolean showCommentOnLoad = false;
    /**
     * Set in onResume; onStop adds the time since then to stayTime.
     */
    private long resumeTime = 0;
    private long stayTime = 0;
    /**
     * Zero means no interval is open; otherwise the moment the outer scroll passed the header
     * heights, closed by markPauseEnd.
     */
    private long pauseStartTime = 0;
    /**
     * Sum of closed intervals spent scrolled past the headers; reportDwellTime reads it and resets
     * it to zero.
     */
    private long pausedDuration = 0;
    private AnswerWebController detailPresenter;
    /**
     * Created in setupCommentList, which onViewCreated runs before fetchComments, the first method
     * to use it.
     */
    private AppState footerHolder;
    private AppCore appConfig;
    private boolean infoLayerDisabled;
    private boolean commentAreaShown;
    private ArticleActionHelper shareManager;
    private CommentAdapter commentAdapter;

    /**
     * Position label given to showCommentDialog; onPublish sends it with the post-success event.
     */
    private String pendingCommentText;
    /**
     * 0 shows the answer in the presenter-driven top web view, 1 shows the page at
     * answer.source_url in the origin web view, 2 prepares both and lets smartType pick the
     * visible one.
     */
    private int detailType;
    /**
     * For detailType 2, 1 shows the top web view and 0 shows the origin web view; see
     * isWebAnswerVisible.
     */
    private int smartType;

    /**
     * Pixel height reported by the page through "webviewContentResize"; while it is 0 the two
     * titlebar updaters do nothing.
     */
    private int titleHeight = 0;
    /**
     * Last state given to setTitleVisible, so the titlebar is only changed when a scroll value
     * crosses titleHeight.
     */
    private boolean titleBarShown;
    private DetailView detailHost;
    /**
     * Set by both answer-information callbacks; the comment callback needs it before it opens the
     * comment area.
     */
    private boolean answerLoaded;
    /**
     * Set by both comment callbacks; onSuccess needs it before it opens the comment area.
     */
    private boolean commentResponded;
    private AnswerDetailData detailData;
    private boolean showWebAnswerCard;//是否显示wenda card
    private boolean showInstantAnswerCard;//是否显示instant answer 的card
    private Answer answer;
    /**
     * Latest comment page; has_more controls paging and the footer, offset feeds the next request,
     * comment_count overrides the answer's count.
     */
    private CommentListResponse commentResponse;
    /**
     * Built in initDetailData with the answer id; fillShareData later adds title, share URL and
     * the author as a subscribe item for the share and follow paths.
     */
    private Article article;
    /**
     * Sum of nice and normal answer counts of the question, used for the origin-view title.
     */
    private int totalAnswerCount;
    private String questionListSchema;
    private String postAnswerUrl;//写回答的链接
    /**
     * The answer information's context string, passed to the presenter in onSuccess and again when
     * the page finishes loading.
     */
    private String questionSchemaCache;
    /**
     * Last inner scroll of the top web view; updateTitlebarOnOriginScroll adds it to the outer
     * scroll.
     */
    private int webScrollY = 0;
    /**
     * Same as webScrollY, for the origin web view.
     */
    private int originScrollY = 0;


    private ViewGroup rootView;
    private ScrollWebView topWebView;
    private ScrollWebView originWebView;
    private ListView commentListView;
    private AbsDetailScrollView scrollLayout;
    protected LayoutInflater inflater;
    private DetailTitlebarView titlebar;
    private ImpressionRecorder2 impressionHelper;
    private ImpressionItemInfo impressionListener;

    private View questionHeader;
    private View writeAnswerHeader;
    private View sofaLayout;
    /**
     * Makes the page-view event in tryShowAdLog fire at most once per fragment.
     */
    private boolean answerCardShown;

    public DetailActionItemView digView;
    public DetailActionItemView buryView;

    private SchemaHandler schemaHandler;
    private CommentDialog replyDialog;
    /**
     * Comment chosen for a reply; onPublish quotes its author and text for level 2 posts.
     */
    private Comment pendingComment;

    /**
     * Last outer scroll position, checked again in onResume to reopen the dwell interval.
     */
    private int detailScrollY;
    /**
     * The "gd_ext_json" argument; enter_from and parent_enterfrom are read from it, and most
     * events carry it.
     */
    private String extJson;
    /**
     * The "api_param" argument with the source parameters appended in readArguments, sent with
     * each API call.
     */
    private String apiParam;
    private String parentEnterFrom;//父页面的enter_from



    /**
     * The host supplies the detail data, titlebar and bottom bar and receives answer updates;
     * initDetailData reads from it, so it has to be set before onViewCreated.
     */
    public void setDetailHost(DetailView detailHost) {
        this.detailHost = detailHost;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the view itself.
        this.rootView = (ViewGroup) inflater.inflate(R.layout.answer_detail_fragment, container, false);
        return this.rootView;
    }

    /**
     * When the last page has arrived (has_more 0) and the list holds comments, shows "no more" and
     * hides the sofa; when the list is empty, hides the footer and shows the sofa inviting a first
     * comment; otherwise leaves both as they are. Example: has_more 0 with 3 comments gives "no
     * more".
     */
    private void updateCommentFooter() {
        if (commentResponse != null && commentResponse.has_more == 0 && commentAdapter.getCount() != 0) {
            footerHolder.showNoMore();
            hideLoadingFooter();
        } else {
            if (commentAdapter.getCount() == 0) {
                footerHolder.hideAll();
                showLoadingFooter();
            }
        }
    }

    //底部添加沙发view的常驻显示
    private void showLoadingFooter() {
        UIUtils.setViewVisibility(sofaLayout, View.VISIBLE);
    }

    private void hideLoadingFooter() {
        UIUtils.setViewVisibility(sofaLayout, View.GONE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The order matters: initDetailData sets infoLayerDisabled and detailData that bindViews
        // reads, and setupCommentList creates footerHolder before fetchComments uses it.
        super.onViewCreated(view, savedInstanceState);
        initDetailData();
        logEnterPage();
        bindViews(view);
        // Type 0 prepares the top web view, type 1 the origin web view, type 2 both, with the
        // initially visible one set up second; for type 2 with another smartType neither is
        // prepared.
        if (detailType == 0) {
            setupTopWebView();
        } else if (detailType == 1) {
            setupWebViews();
        } else if (detailType == 2 && smartType == 0) {
            setupWebViews();
            setupTopWebView();
        } else if (detailType == 2 && smartType == 1) {
            setupTopWebView();
            setupWebViews();
        }
        fetchAnswerInfo();
        setupCommentList();
        fetchComments();
    }

    /**
     * Flips smartType between 0 and 1 for detailType 2 only and writes it back to detailData; then
     * swaps the visible web view, picks the matching write-answer card flag and restyles the
     * titlebar. Example: with totalAnswerCount 5 the origin view titles "view all answers" with 5,
     * the answer view shows the author's name and avatar.
     */
    private void toggleSmartType() {
        if (detailType == 2) {
            if (smartType == 0) {
                smartType = 1;
            } else {
                smartType = 0;
            }
            detailData.smart_type = smartType;
            if (smartType == 0) {
                topWebView.setVisibility(View.GONE);
                originWebView.setVisibility(View.VISIBLE);
                writeAnswerHeader.setVisibility(showWebAnswerCard ? View.VISIBLE : View.GONE);
                titlebar.setStyle(DetailTitlebarView.STYLE_LIGHT);
                if (totalAnswerCount > 1) {
                    titlebar.setTitleAndAvatar(getString(R.string.view_all_answers, totalAnswerCount), "");
                } else {
                    titlebar.setTitleAndAvatar(getString(R.string.view_answer), "");
                }
            } else {
                originWebView.setVisibility(View.GONE);
                topWebView.setVisibility(View.VISIBLE);
                writeAnswerHeader.setVisibility(showInstantAnswerCard ? View.VISIBLE : View.GONE);
                titlebar.setStyle(DetailTitlebarView.STYLE_DARK);
                titlebar.resetTitle();
                if (answer != null && answer.user != null) {
                    titlebar.setTitleAndAvatar(answer.user.uname, answer.user.avatar_url);
                }
            }
        }
    }

    /**
     * No-op when detached or already on the origin view; toggleSmartType also ignores types other
     * than 2.
     */
    public void switchToOriginView() {
        if (isAdded() && smartType != 0) {
            toggleSmartType();
        }
    }

    /**
     * Counterpart of switchToOriginView for the answer view.
     */
    public void switchToAnswerView() {
        if (isAdded() && smartType != 1) {
            toggleSmartType();
        }

    }

    private void setupTopWebView() {
        // The schema handler is built first because the presenter receives it in its constructor;
        // content loads last.
        setupSchemaHandler();
        setupDetailPresenter();
        loadDetailContent();
    }

    private void setupWebViews() {
        // The clients must be set before setupWebViewTags starts loading source_url.
        setupOriginWebView();
        setupWebViewTags();

    }

    private void setupOriginWebView() {
        // Both clients share webListener with mode 1, so height and page-finished events from this
        // view go through the same handlers as the top view.
        CacheWebClient webClient = new CacheWebClient(webListener, 1);
        DetailChromeClient chromeClient = new DetailChromeClient(this.webListener, 1);
        boolean accelerated = !this.noHwAcceleration;
        // 仅对 SDK >= 16 的设备开启硬件加速
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            accelerated = false;
        }

        // Hardware acceleration ends up on only when not disabled by argument or config and the
        // SDK is 16 or higher.
        SSWebViewConfig.with(getContext()).setHardwareAccelerated(accelerated).apply(this.originWebView);
        this.originWebView.setWebChromeClient(chromeClient);
        this.originWebView.setWebViewClient(webClient);

        String userAgent = AppCore.getInstance().buildUserAgent(getContext(), originWebView);
        this.originWebView.getSettings().setUserAgentString(userAgent);

        // WebView debugging is turned on globally in debug builds or when the config enables it.
        if (DebugUtils.isDebugMode() || AppCore.getInstance().isWebDebugEnabled()) {
            com.bytedance.common.webview.WebViewDebugHelper.setDebugEnabled(true);
        }

        // dy is the view's vertical offset; it is saved for updateTitlebarOnOriginScroll and
        // drives the titlebar directly.
        this.originWebView.setOnScrollChangeListener(new ScrollWebView.ScrollChangeListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt, int dy) {
                originScrollY = dy;
                AnswerDetailFragment.this.updateTitlebarOnWebScroll(dy);
            }
        });
    }

    private void setupWebViewTags() {
        this.originWebView.setTag(R.id.webview_support_js, true);
        this.originWebView.setTag(R.id.webview_transform_key, null);
        // Needs answer to be non-null, which initDetailData sets from detailData.
        WebViewHelper.loadUrl(answer.source_url, originWebView);
    }

    public void showCommentDialog(String pendingCommentText) {
        // Nothing happens before an answer is known.
        if (answer == null) {
            return;
        }
        if (replyDialog == null) {
            // Created lazily as type 1 (comment on the answer); a reused dialog is switched back
            // to type 1 because the reply path sets a reply target on it.
            replyDialog = new CommentDialog(getActivity(), 1, answer.ansid, this, eventParamHelper);
        } else {
            replyDialog.setCommentType(1);
        }
        replyDialog.show();
        // An empty label, as passed by showCommentsIfNeededNow, skips the event and keeps the
        // previous pendingCommentText.
        if (!StringUtils2.isEmpty(pendingCommentText)) {
            DetailEventLogger.sendPositionLevelEvent(getContext(), extJson, pendingCommentText, 0);
            this.pendingCommentText = pendingCommentText;
        }
    }

    private void initDetailData() {
        // The page is closed when the host has no data or the arguments are missing; readArguments
        // also fills extJson, enterFrom and apiParam used below.
        if (getDetailHost() != null) {
            detailData = getDetailHost().getDetailData();
        }
        if (detailData == null && getDetailHost() != null) {
            getDetailHost().closePage();
            return;
        }
        if (!readArguments() && getDetailHost() != null) {
            getDetailHost().closePage();
            return;
        }
        detailType = detailData.wenda_detail_type;
        smartType = detailData.smart_type;
        eventParamHelper.putObject("gd_ext_json", extJson);
        this.appConfig = AppCore.getInstance();
        this.infoLayerDisabled = this.appConfig.isInfoLayerDisabled();
        // A true argument stays true; otherwise the app config decides.
        if (!noHwAcceleration) {
            noHwAcceleration =  appConfig.isHwAccelerationDisabled();
        }
        // Extra properties are added to the wenda_extra JSON and the serialised string is stored
        // in mWendaExtraStr for the page.
        if (detailData != null && detailData.wenda_extra != null) {
            detailData.wenda_extra.addProperty("wenda_title_handle", 1);
            detailData.wenda_extra.addProperty("enter_from", enterFrom);
            detailData.wenda_extra.addProperty("parent_enterfrom", parentEnterFrom);
            detailData.wenda_extra.addProperty("wd_version", "1");
            detailData.wenda_extra.addProperty("follow_url", SocialAccountManager.actionPushPath);
            detailData.wenda_extra.addProperty("language", AppCore.getInstance().getAppLocale().getLanguage());
            // maxWidth is the screen width in dp; for example 1080 px at density 3.0 gives 360.
            float density = getContext().getResources().getDisplayMetrics().density;
            float maxWidth = UIUtils.getScreenWidth(getContext()) / density;
            detailData.wenda_extra.addProperty("maxWidth",maxWidth);
            detailData.mWendaExtraStr = detailData.wenda_extra.toString();
        }
        // The answer must be set before the host update and the Article built from its id.
        mergeAnswerFromData();
        if (getDetailHost() != null) {
            getDetailHost().updateAnswer(answer);
        }
        this.shareManager = new ArticleActionHelper((AbsActivity) getActivity(), ArticleActionHelper.TYPE_DETAIL, this.extJson, this.apiParam);
        this.article = new Article(WendaUtils.parseLongOrZero(answer.ansid), 0, 0);
        SubscribeManager.getInstance().addListener(this);
        // greenrobot EventBus throws when an object registers twice, so registration is checked
        // first; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void mergeAnswerFromData() {
        if (null != detailData) {
            // The assignment shares the object, so changes to answer are also seen through
            // detailData.answer.
            this.answer = detailData.answer;
        }
    }

    private void mergeAnswer(Answer answer) {
        if (null != answer) {
            // Copies the server answer into the existing object instead of replacing it, keeping
            // the reference shared with detailData.
            this.answer.merge(answer);
        }
    }

    private void loadDetailContent() {
        if (detailPresenter != null) {
            // The dom-ready timer is stopped in onPageFinished when progress is 0.
            WendaMonitorHelper.startDomReadyTimer();
            detailPresenter.loadContent();
        }
    }

    private void fetchAnswerInfo() {
        if (answer != null) {
            // The fragment itself is the callback, so the result arrives in onSuccess or onError
            // below.
            WendaApi.fetchAnswerInformation(answer.ansid, enterFrom, apiParam, extJson, this);
        }
    }

    private int commentOffset;

    private void fetchComments() {
        if (answer != null) {
            WendaMonitorHelper.startCommentTimer();
            this.loadingComments = true;
            // commentOffset is 0 for the first page and then whatever the last response returned.
            WendaApi.fetchCommentList(String.valueOf(answer.ansid), String.valueOf(commentOffset), apiParam, commentListCallback);
            // The loading footer is replaced by hideAll or showNetworkError in the callback.
            footerHolder.showLoading();
        }
    }

    private void logEnterPage() {
        DetailEventLogger.sendGenericEvent(getContext(), this.extJson);
    }

    // 回答卡片可见时只上报一次展示事件
    private void tryShowAdLog(boolean force) {
        // With force, as from the outer scroll passing the question header, the event fires at
        // once; without it, as from onStop, it fires when the visible web view is shorter than the
        // screen minus status bar, host titlebar, bottom bar and question header, meaning the card
        // was on screen without scrolling. Example: 1920 − 60 − 120 − 100 − 500 = 1140, so a 1000
        // px web view counts.
        if (!answerCardShown && (showWebAnswerCard || showInstantAnswerCard)) {
            if (force) {
                DetailEventLogger.sendPageView(getContext());
                answerCardShown = true;
            } else if ((isWebAnswerVisible() ? topWebView : originWebView).getHeight() < UIUtils.getScreenHeight(getContext())
                    - UIUtils.getStatusBarHeight(getContext()) - detailHost.getTitlebar().getHeight() - detailHost.getBottomBar().getHeight()
                    - questionHeader.getHeight()) {
                DetailEventLogger.sendPageView(getContext());
                answerCardShown = true;
            }
        }
    }

    private void bindViews(View view) {
        this.inflater = LayoutInflater.from(this.getContext());
        this.topWebView = (ScrollWebView) view.findViewById(R.id.top_webview);
        this.originWebView = (ScrollWebView) view.findViewById(R.id.top_webview_origin);
        this.commentListView = (ListView) view.findViewById(R.id.bottom_listview);
        this.scrollLayout = (AbsDetailScrollView) view.findViewById(R.id.webview_layout);
        // Read from initDetailData, which runs before this method.
        this.scrollLayout.setDisableInfoLayer(infoLayerDisabled);
        this.scrollLayout.setMyOnChangedListener(new AbsDetailScrollView.ScrollListener() {
            @Override
            public void onScrollFinished() {
            }

            @Override
            public void onActiveChanged(boolean isActive) {
                // The adapter's active flag follows whether the scroll layout considers the list
                // active.
                commentAdapter.active = isActive;
            }

            @Override
            public void onScrollChanged(int scrollY) {
                detailScrollY = scrollY;
                // Crossing the combined header height opens or closes the dwell interval that
                // reportDwellTime reads.
                if (scrollY > getTitlebarHeight()) {
                    markPauseStart();
                } else {
                    markPauseEnd();
                }
                if (scrollY > questionHeader.getHeight()) {
                    tryShowAdLog(true);
                }
                updateTitlebarOnOriginScroll(scrollY);
            }

        });
        // Initial visibility matches isWebAnswerVisible; toggleSmartType swaps it later.
        if (isWebAnswerVisible()) {
            topWebView.setVisibility(View.VISIBLE);
            originWebView.setVisibility(View.GONE);
        } else {
            topWebView.setVisibility(View.GONE);
            originWebView.setVisibility(View.VISIBLE);
        }
        if (getDetailHost() != null) {
            // The titlebar comes from the host, so with no host titlebar stays null and the title
            // updaters skip their work.
            titlebar = getDetailHost().getTitlebar();
            titlebar.bindData(detailData);
        }
    }

    private boolean isWebAnswerVisible() {
        // True for type 0 and for type 2 in answer mode; type 1 and type 2 in origin mode show the
        // origin web view.
        return detailType == 0 || (detailType == 2 && smartType == 1);
    }

    private void setupSchemaHandler() {
        // Created once and reused when setupTopWebView runs again.
        if (schemaHandler == null) {
            schemaHandler = appConfig.createSchemaHandler(getContext(), this.topWebView, null);
            schemaHandler.setEventParamHelper(eventParamHelper);
            schemaHandler.setCallback(new SchemaHandler.ResultCallback2() {
                @Override
                public void onResult(boolean success, Map<String, String> params, String type) {
                    // For "FollowInDetail" the "key" parameter is a user id: a followed user is
                    // unfollowed, otherwise the author is followed when the id matches the
                    // answer's author; the new target state is then sent to the page.
                    if ("FollowInDetail".equals(type)) {
                        // A missing parameter map yields an empty key.
                        String key = params != null ? params.get("key") : "";
                        SubscribeManager manager = SubscribeManager.getInstance();
                        long uid = WendaUtils.parseLongOrZero(key);
                        boolean isSubscribed = manager.isSubscribed(uid);

                        if (isSubscribed) {
                            manager.unsubscribe(uid);
                        } else {

                            if (WendaUtils.parseLongOrZero(answer.user.user_id) == uid) {
                                manager.subscribe(article.mSubscribeItem);
                            }
                        }
                        notifySubscriptionChanged(success, !isSubscribed);
                    }
                }
            });
        }
    }
    private void notifySubscriptionChanged(boolean success, boolean isSubscribed) {
        // Reports success == isSubscribed. Example: success true and target true gives true;
        // success false and target true gives false; success false and target false gives true.
        // Needs article.mSubscribeItem, which fillShareData sets.
        Map params = new HashMap();
        params.put("isSubscribed", success == isSubscribed);
        params.put("subscriptionId", "" + article.mSubscribeItem.getSourceId());
        schemaHandler.sendEvent("SubscriptionDidChange", params);
    }

    private void setupDetailPresenter() {
        // The presenter gets the scroll layout, top web view, detail data and schema handler; the
        // fragment is its callback.
        detailPresenter = new AnswerWebController(getContext(), scrollLayout, topWebView, detailData, this, schemaHandler);
        detailPresenter.setupWebView(webListener, noHwAcceleration);
        this.topWebView.setOnScrollChangeListener(new ScrollWebView.ScrollChangeListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt, int dy) {
                webScrollY = dy;
                AnswerDetailFragment.this.updateTitlebarOnWebScroll(dy);
            }
        });
    }

    private void updateTitlebarOnWebScroll(int v) {
        // Skipped for type 1 and until the page has reported titleHeight. Example with titleHeight
        // 120: dy 130 shows the title, a later dy 100 hides it; repeated values on the same side
        // do nothing.
        if (titleHeight > 0 && titlebar != null && this.detailType != 1) {
            if (v >= this.titleHeight && !titleBarShown) {
                titlebar.setTitleVisible(true, this.detailType);
                titleBarShown = true;
            } else if (v < this.titleHeight && titleBarShown) {
                titlebar.setTitleVisible(false, this.detailType);
                titleBarShown = false;
            }
        }
    }

    private void updateTitlebarOnOriginScroll(int v) {
        // The outer scroll v is added to the visible web view's own scroll. Example: v 50 plus
        // webScrollY 80 is 130, which shows the title when titleHeight is 120.
        if (titleHeight > 0 && titlebar != null && this.detailType != 1) {
            int scrollY;
            if (isWebAnswerVisible()) {
                scrollY = webScrollY;
            } else {
                scrollY = originScrollY;
            }
            if (v + scrollY >= this.titleHeight && !titleBarShown) {
                titlebar.setTitleVisible(true, this.detailType);
                titleBarShown = true;
            } else if (v + scrollY < this.titleHeight && titleBarShown) {
                titlebar.setTitleVisible(false, this.detailType);
                titleBarShown = false;
            }
        }
    }

    private void setupCommentList() {
        // Impression info reports type 2, keyed by answer id, with group, item and aggregation
        // ids; a JSON failure sends null parameters.
        impressionHelper = new ImpressionRecorder2();
        impressionListener = new ImpressionItemInfo() {
            @Override
            public int getType() {
                return 2;
            }

            @Override
            public String getKey() {
                return answer.ansid;
            }

            @Override
            public JSONObject getParams() {
                JSONObject pbParams = new JSONObject();
                try {
                    pbParams.put("group_id", article.mGroupId);
                    pbParams.put("item_id", article.mItemId);
                    pbParams.put("aggr_type", article.mAggrType);
                } catch (JSONException e) {
                    e.printStackTrace();
                    pbParams = null;
                }
                return pbParams;
            }
        };
        // Header order: question header with the action bar, the write-answer card, then the
        // comment title header holding the sofa.
        questionHeader = inflater.inflate(NatantViewUtils.getHeaderLayoutId(), this.commentListView, false);
        View writeAnswerView = inflater.inflate(R.layout.write_answer_header, this.commentListView, false);
        writeAnswerHeader = writeAnswerView.findViewById(R.id.root_view);
        View commentHeaderView = inflater.inflate(R.layout.detail_info_second_header, this.commentListView, false);
        bindActionBar(questionHeader);
        bindCommentTitle(commentHeaderView);
        sofaLayout = commentHeaderView.findViewById(R.id.sofa_layout);
        commentListView.addHeaderView(questionHeader);
        commentListView.addHeaderView(writeAnswerView);
        commentListView.addHeaderView(commentHeaderView);
        // Stays hidden until the answer information says whether a card should show.
        writeAnswerHeader.setVisibility(View.GONE);
        View commentFooterView = inflater.inflate(R.layout.ss_new_comment_footer, commentListView, false);
        View commentContentContainer = commentFooterView.findViewById(R.id.ss_footer_content);
        footerHolder = new CommentFooterHolder(commentContentContainer);
        // The footer starts hidden; fetchComments switches it to loading.
        footerHolder.hideAll();
        commentListView.addFooterView(commentFooterView);
        // The scroll layout is told the first header and the footer, the bounds of the list part.
        this.scrollLayout.bindListViews(questionHeader, commentFooterView);
        commentAdapter = new CommentAdapter(getContext(), new CommentAdapter.CommentActionListener() {
            @Override
            public void onCommentClick(Comment comment) {
                // A reply reuses the dialog with a reply target set; pendingComment is read in
                // onPublish for the quote.
                pendingComment = comment;
                if (replyDialog == null) {
                    replyDialog = new CommentDialog(getActivity(), 2, answer.ansid, AnswerDetailFragment.this, eventParamHelper);
                }
                replyDialog.setReplyTarget(comment.user.user_id, comment.comment_id, comment.user.uname);
                replyDialog.show();
                DetailEventLogger.sendPositionLevelEvent(getContext(), extJson, "qa_comment_reply", 1);
            }

            @Override
            public void onCommentDeleted() {
                // Count and footer follow the deletion, so the sofa returns when the last comment
                // goes.
                answer.comment_count--;
                if (getDetailHost() != null) {
                    getDetailHost().updateAnswer(answer);
                }
                updateCommentFooter();
            }

        }, this.extJson, this.apiParam, impressionHelper, impressionListener);
        commentListView.setAdapter(commentAdapter);
        commentListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The first scroll state change turns the adapter active.
                if (!commentAdapter.active) {
                    commentAdapter.active = true;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The next page is fetched when the last row, the footer, is on screen, nothing is
                // loading and has_more is positive. Example: 23 rows with first 15 and 8 visible
                // gives 23 == 23.
                if (totalItemCount == firstVisibleItem + visibleItemCount && !loadingComments
                        && commentResponse != null && commentResponse.has_more > 0 && !footerHolder.isLoading()) {
                    fetchComments();
                }
            }
        });
        sofaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommentDialog("qa_comment_area_bottom");
            }
        });
        commentListView.setBackgroundColor(getResources().getColor(com.ss.android.uilib.R.color.white));
    }

    private void bindCommentTitle(View header) {
        TextView textView = (TextView) header.findViewById(R.id.comment_title_text);
        View seperateLine = header.findViewById(R.id.comment_title_bottom_line);
        // The comment title text is hidden; only the separator line is restyled.
        textView.setVisibility(View.GONE);
        seperateLine.setBackgroundColor(getResources().getColor(com.ss.android.media.R.color.activity_bg_color));

    }

    private void bindActionBar(View header) {
        View actionBarView = header.findViewById(R.id.like_share_layout_container);
        // The container is replaced by the inflated action bar, and the dig and bury views are
        // looked up inside it.
        actionBarView = NatantViewUtils.inflateNatant((LinearLayout)actionBarView);
        digView = (DetailActionItemView) actionBarView.findViewById(R.id.detail_dig_view);
        buryView = (DetailActionItemView) actionBarView.findViewById(R.id.detail_bury_view);
        digView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDigClick();
            }
        });
        buryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBuryClick();
            }
        });
        header.setBackgroundColor(getResources().getColor(com.ss.android.uilib.R.color.white));
        NatantViewUtils.show(actionBarView);
        NatantViewUtils.setActionClickListener(actionBarView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each action button carries its integer action id in a tag keyed by this layout
                // id; other tags are ignored.
                Object tag = v.getTag(R.layout.detail_info_first_header_bg_round);
                if (tag instanceof Integer) {
                    onDetailActionClick((Integer) tag, BaseDetailActionDialog.PagePosition.DETAIL_PAGE_NATANT_BUTTON);
                }
            }
        });
    }
    /**
     * Shared by digg and bury, so any second press within 350 ms of either is ignored.
     */
    private long lastClickTime;

    public void onDigClick() {
        long current = System.currentTimeMillis();
        if ((current - lastClickTime) < 350) {
            return;
        }
        lastClickTime = current;
        // A bury is cleared first, since digg and bury exclude each other.
        if (answer.is_buryed > 0) {
            answer.is_buryed = 0;
            answer.bury_count--;
            buryView.setSelected(false);
            buryView.setText(String.valueOf(answer.bury_count));
        }
        // Toggles 0 and 1. Example: is_digg 0, digg_count 10 becomes 1 and 11; a second press
        // gives 0 and 10.
        answer.is_digg = 1 - answer.is_digg;
        if (answer.is_digg > 0) {
            answer.digg_count++;
        } else {
            answer.digg_count--;
        }
        digView.setSelectedState(answer.is_digg > 0,true);
        digView.setText(String.valueOf(answer.digg_count));
        if (answer.is_digg > 0) {
            DetailEventLogger.sendActionEvent(getContext(), extJson);
            // Source 1 marks the event as coming from this page, so onAnswerDiggBury here ignores
            // it; actions 0 and 1 are digg and cancel.
            EventBus.getDefault().post(new AnswerDiggBuryEvent(0, answer.ansid, 1));
        } else {
            DetailEventLogger.sendClickEvent(getContext(), extJson);
            EventBus.getDefault().post(new AnswerDiggBuryEvent(1, answer.ansid, 1));
        }
        // The second argument is the inverse of the new state: 0 after a digg, 1 after a cancel.
        WendaApi.diggAnswer(answer.ansid, 1 - answer.is_digg, enterFrom, this.apiParam, new DefaultApiCallback());
    }

    public void onBuryClick() {
        long current = System.currentTimeMillis();
        if ((current - lastClickTime) < 350) {
            return;
        }
        lastClickTime = current;
        // A digg is cleared first, mirroring onDigClick.
        if (answer.is_digg > 0) {
            answer.is_digg = 0;
            answer.digg_count--;
            digView.setSelected(false);
            digView.setText(String.valueOf(answer.digg_count));
        }
        answer.is_buryed = 1 - answer.is_buryed;
        if (answer.is_buryed > 0) {
            answer.bury_count++;
        } else {
            answer.bury_count--;
        }
        buryView.setSelectedState(answer.is_buryed>0 ? true : false,true);
        buryView.setText(String.valueOf(answer.bury_count));
        if (answer.is_buryed > 0) {
            DetailEventLogger.sendRelatedEvent(getContext(), extJson);
            // Actions 2 and 3 are bury and cancel bury, again with source 1.
            EventBus.getDefault().post(new AnswerDiggBuryEvent(2, answer.ansid, 1));
        } else {
            DetailEventLogger.sendBrowseEvent(getContext(), extJson);
            EventBus.getDefault().post(new AnswerDiggBuryEvent(3, answer.ansid, 1));
        }
        // As in onDigClick, the inverse of the new bury state is sent.
        WendaApi.buryAnswer(answer.ansid, 1 - answer.is_buryed, enterFrom, this.apiParam, new DefaultApiCallback());
    }

    public void refreshDiggBuryViews() {
        // Sets state without the animation flag used by the click handlers.
        digView.setSelected(answer.is_digg > 0);
        digView.setText(String.valueOf(answer.digg_count));
        buryView.setSelected(answer.is_buryed > 0);
        buryView.setText(String.valueOf(answer.bury_count));
    }

    private DetailView getDetailHost() {
        return this.detailHost;
    }

    private boolean readArguments() {
        // Without arguments initDetailData closes the page.
        final Bundle args = this.getArguments();
        if (args == null) {
            return false;
        }
        noHwAcceleration = args.getBoolean("bundle_no_hw_acceleration", false);
        this.extJson = args.getString("gd_ext_json");
        this.enterFrom = EventJsonUtils.getValue(this.extJson, "enter_from");
        this.parentEnterFrom = EventJsonUtils.getValue(this.extJson, "parent_enterfrom");
        this.apiParam = args.getString("api_param");
        // The api parameters get the source parameters for enter_from and "answer_detail"
        // appended.
        apiParam = WendaUtils.buildUrlWithSourceParams(apiParam, enterFrom, "answer_detail");
        showCommentOnLoad = args.getBoolean("is_show_comment");

        return true;
    }



    public void handleBack() {
        // Web history is used first; the host handles what remains.
        if (!goWebBack()) {
            returnToPreviousTask();
        }
    }

    private boolean goWebBack() {
        // If web page can go back, let it.
        if (!isWebAnswerVisible()
                && originWebView != null
                && originWebView.canGoBack()) {
            originWebView.goBack();
            // The transform tag is cleared after each back step, as setupWebViewTags does on the
            // first load.
            originWebView.setTag(R.id.webview_transform_key, null);
            return true;
        }
        return false;
    }

    @Override
    protected boolean returnToPreviousTask() {
        // The host decides while the page is open; otherwise the base behaviour applies.
        if (!isPageClosed() && getDetailHost() != null) {
            return getDetailHost().handleBackPressed();
        }
        return super.returnToPreviousTask();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (detailPresenter != null) {
            detailPresenter.onResume();
        }

        // Start of the stay interval that onStop adds to stayTime.
        resumeTime = System.currentTimeMillis();
        if (impressionHelper != null) {
            impressionHelper.resume();
        }
        // onStop closed any dwell interval, so one is reopened when the list is already scrolled
        // past the headers.
        if (detailScrollY > getTitlebarHeight()) {
            markPauseStart();
        }
    }

    private boolean isCommentsTopVisible() {
        // True when the visible web view is shorter than the screen minus status bar, host
        // titlebar, bottom bar and header heights, so the comments start on screen without
        // scrolling.
        if (isWebAnswerVisible()) {
            return topWebView.getHeight() < UIUtils.getScreenHeight(getContext()) - (UIUtils.getStatusBarHeight(getContext()) + detailHost.getTitlebar().getHeight() + detailHost.getBottomBar().getHeight() + getTitlebarHeight());
        }
        return originWebView.getHeight() < UIUtils.getScreenHeight(getContext()) - (UIUtils.getStatusBarHeight(getContext()) + detailHost.getTitlebar().getHeight() + detailHost.getBottomBar().getHeight() + getTitlebarHeight());
    }

    /**
     * 问题头部与写回答头部的高度之和
     */
    private int getTitlebarHeight() {
        return questionHeader.getHeight() + writeAnswerHeader.getHeight();
    }

    @Override
    public void onPause() {
        if (detailPresenter != null) {
           // The presenter pauses before the base class; schema handler and impressions after it.
           detailPresenter.onPause();
        }

        super.onPause();
        if (schemaHandler != null) {
            schemaHandler.onPause();
        }
        if (impressionHelper != null) {
            impressionHelper.pause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The dwell interval is closed before reporting so it is counted.
        markPauseEnd();
        // Example: resumed at 1000 ms and stopped at 61000 ms adds 60000 ms.
        stayTime += System.currentTimeMillis() - resumeTime;
        // Must run before reportStayTime, which zeroes stayTime that reportDwellTime may use.
        reportDwellTime();
        reportStayTime();
        tryShowAdLog(false);
        reportReadProgress();
    }

    private void reportReadProgress() {
        final ScrollWebView targetWebView;
        if (this.isWebAnswerVisible()) {
            targetWebView = this.topWebView;
        } else {
            targetWebView = this.originWebView;
        }
        // Read from the visible web view; the float is truncated, so 73.9 reports as 73.
        float progress = targetWebView.getReadPct();
        DetailEventLogger.sendLevelEvent(getContext(), extJson, (int) progress, targetWebView.getPageCount());
        // Reset so the next stop reports only progress made after this one.
        targetWebView.resetReadProgress();
    }

    private void reportStayTime() {
        DetailEventLogger.sendStayDuration(getContext(), extJson, stayTime);
        // Zeroed so each resume to stop span is reported once.
        stayTime = 0;
    }

    @Override
    public void onLargeImageClicked(Uri data, String clickedUrl, int index) {
        if (isDestroyed()) {
            return;
        }
        List<ImageInfo> list = new ArrayList<>();
        // Images come from the answer's large image list; with none, nothing opens.
        if (CollectionUtils.isEmpty(this.answer.large_image_list)) {
            return;
        }

        for (Image imageInfo : this.answer.large_image_list) {
            list.add(ImageUrls.toImageInfo(imageInfo));
        }
        Rect rect = new Rect();
        // computeImageRect gives where the clicked image sits on screen, used as the starting
        // frame of the full-image view.
        rect.set(computeImageRect(data));
        FullImageFragment fragment = FullImageFragment.newInstance(list, null, index);
        fragment.setListener(this);
        // The URL at index identifies the image to open first.
        fragment.show(getActivity(), getFragmentManager(), ImageInfo.getUrlFromImageInfo(list.get(index), false), rect, true, true);
    }

    private Rect computeImageRect(Uri data) {
        Rect rect = new Rect();
        try {
            int[] position = new int[2];
            // The web view's screen position minus its scroll gives the screen origin of the page
            // content.
            topWebView.getLocationOnScreen(position);
            position[0] -= topWebView.getScrollX();
            position[1] -= topWebView.getScrollY();

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // left, top, width and height arrive in dp and are converted to pixels. Example at
            // density 2: 10, 20, 100, 50 gives (20, 40, 220, 140) before the offset.
            rect.left = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Float.valueOf(data.getQueryParameter("left")), metrics);
            rect.top = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Float.valueOf(data.getQueryParameter("top")), metrics);
            rect.right = rect.left + (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Float.valueOf(data.getQueryParameter("width")), metrics);
            rect.bottom = rect.top + (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Float.valueOf(data.getQueryParameter("height")), metrics);
            rect.offset(position[0], position[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rect;
    }

    @Override
    public void onDomReady(WebView view) {
    }

    @Override
    public void onUrlIntercepted(Uri data) {
        // "clickWendaDetailHeader" opens the question page; "webviewContentResize" carries title
        // height and content height; other URLs go to the schema handler if it accepts them.
        if ("clickWendaDetailHeader".equals(data.getHost())) {
            openQuestionPage();
        } else if ("webviewContentResize".equals(data.getHost()) && detailPresenter != null) {
            try {
                String titleHeightStr = data.getQueryParameter("titleHeight");
                // Example: titleHeight=40 at density 3 gives 120 px.
                titleHeight = (int) UIUtils.dip2Px(getContext(), Integer.valueOf(titleHeightStr)); //传过来的是原始高度
            } catch (Exception e) {
                // 解析失败时保持原值
            }
            // height must be an integer string; when it is missing or other text, the height
            // stays as it is.
            try {
                String heightStr = data.getQueryParameter("height");
                // The height is given to the presenter unconverted.
                detailPresenter.adjustWebViewHeight(Integer.valueOf(heightStr));
            } catch (NumberFormatException e) {
                // 解析失败时保持原高度
            }
        } else if (this.schemaHandler != null && this.schemaHandler.canHandle(data)) {
            try {
                this.schemaHandler.handle(data);
            } catch (Exception e) {
                // 忽略schema处理异常
            }
        }

    }

    public void openQuestionPage() {
        backToQuestionList();
    }

    /**
     * Opens the editor for a new answer to this question; position names the button that was
     * used.
     */
    public void writeAnswer(String position) {
        if (!TextUtils.isEmpty(postAnswerUrl) && getActivity() != null) {
            AdsAppActivity.openUrlWithBundle(getActivity(), postAnswerUrl, null);
        }
    }

    public void onTitlebarClick() {
        // In the answer view the titlebar opens the author's homepage; in the origin view it opens
        // the question page.
        if (isWebAnswerVisible()) {
            AnswerEventReporter.reportHomepageClick(getContext(), "answer_detail");
            AdsAppActivity.openUrl(getContext(), answer.user.user_schema);
        } else {
            openQuestionPage();
        }
    }

    @Override
    public boolean isPageClosed() {
        // A fragment without a host counts as closed, which stops the callbacks from touching
        // views.
        return getDetailHost() == null || getDetailHost().isClosed();
    }

    private ApiCallback<SimpleApiResponse<CommentListResponse>> commentListCallback =
            new ApiCallback<SimpleApiResponse<CommentListResponse>>() {
                @Override
                public void onSuccess(SimpleApiResponse<CommentListResponse> response) {
                    // Responses after the page closed or before the view exists are dropped.
                    if (isPageClosed() || !isViewCreated()) {
                        return;
                    }

                    WendaMonitorHelper.reportCommentNetwork(0, null);
                    WendaMonitorHelper.reportCommentTime();
                    footerHolder.hideAll();
                    commentResponded = true;
                    loadingComments = false;
                    commentResponse = response.data;
                    // Without data the footer stays hidden and loadingComments is already cleared.
                    if (commentResponse == null) {
                        return;
                    }
                    // The first page replaces the list and may open the comment area when the
                    // answer information has already arrived; later pages are appended.
                    if (0 == commentOffset) {
                        commentAdapter.setItems(commentResponse.comments);

                        if (showCommentOnLoad && answerLoaded
                                && getDetailHost() != null
                                && !getDetailHost().isCommentLayerShown()) {
                            showCommentsIfNeededNow();
                        }
                    } else {
                        commentAdapter.getItems().addAll(commentResponse.comments);
                        commentAdapter.notifyDataSetChanged();
                    }
                    // The next request continues from the server's offset.
                    commentOffset = commentResponse.offset;
                    // The comment list's count wins over the answer's own count.
                    answer.comment_count = commentResponse.comment_count;
                    if (getDetailHost() != null) {
                        getDetailHost().updateAnswer(answer);
                    }
                    updateCommentFooter();
                }

                @Override
                public void onError(Throwable e) {
                    // As in onSuccess, late responses are dropped.
                    if (isPageClosed() || !isViewCreated()) {
                        return;
                    }
                    // 评论错误
                    WendaMonitorHelper.reportCommentError(e);
                    commentResponded = true;
                    loadingComments = false;
                    // The error footer's retry calls fetchComments with the same offset.
                    footerHolder.showNetworkError();
                }
            };

    /**
     * Shared by both web views: the origin view's clients and the presenter.
     */
    private ArticleWebListener.ArticleWebListenerAdapter webListener = new ArticleWebListener.ArticleWebListenerAdapter() {
        public void onContentHeightChanged(WebView view, int oldh, int newh) {
            if (isDestroyed()) {
                return;
            }
            // A height of 0 resets the title; origin-view modes pass the old height to the
            // titlebar, the answer view resets it.
            if (newh == 0) {
                titlebar.resetTitle();
            } else {
                if (detailType == 1 ||
                        (detailType == 2 && smartType == 0)) {
                    titlebar.updateForContentHeight(oldh);
                } else {
                    titlebar.resetTitle();
                }
            }
        }

        @Override
        public void onPageFinished(WebView webView, String url, int progress) {
            // Empty URLs, a closed page and about:blank are ignored.
            if (StringUtils2.isEmpty(url)) {
                return;
            }
            if (isPageClosed()) {
                return;
            }
            if ("about:blank".equals(url)) {
                return;
            }
            // progress 0 ends the dom-ready timer and pushes the context again;
            // questionSchemaCache is null until onSuccess runs.
            if (progress == 0) {
                WendaMonitorHelper.reportDomReadyTime();
                WendaMonitorHelper.reportDetailLoadTotal();
                if (detailPresenter != null) {
                    detailPresenter.updateContext(questionSchemaCache);
                }
            }
            if (getDetailHost() != null) {
                getDetailHost().onContentLoaded();
            }
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url, int progress) {
            // Returns true to stop loading for an empty URL or a closed page; otherwise
            // DetailUrlHandler decides.
            return StringUtils2.isEmpty(url) ||
                    isPageClosed() ||
                    DetailUrlHandler.shouldOverrideUrl(webView, url, progress, AnswerDetailFragment.this);
        }
    };

    /**
     * Posted with a delay, so it checks view and page state again when it runs; onDestroy removes
     * it.
     */
    private Runnable loadCommentsTask = new Runnable() {

        @Override
        public void run() {
            if (isViewCreated() && !isPageClosed()) {
                loadCommentsOnVisible();
            }
        }
    };

    private void showCommentsIfNeededNow() {
        // No comments opens the comment dialog without a position label; otherwise the comment
        // area is toggled after 200 ms.
        if (CollectionUtils.isEmpty(this.commentResponse.comments)) {
            this.showCommentDialog("");
        } else {
            this.scrollLayout.postDelayed(this.loadCommentsTask, 200L);
        }
    }

    @Override
    public void onDismissed(int type, String commentId) {
    }

    @Override
    public void onPublish(final View sending, final int level, final String answerId, final String text, String commentId, String parentId) {
        String content = text;
        // A level 2 reply appends a quote of the target. Example: text "agree" replying to user
        // "A" who wrote "hi" sends "agree// @A:hi".
        if (level == 2) {
            StringBuilder sb = new StringBuilder(text);
            sb.append("// @").append(pendingComment.user.uname).append(":").append(pendingComment.content);
            content = sb.toString();
        }
        // The sending indicator stays until either callback hides it.
        sending.setVisibility(View.VISIBLE);
        WendaApi.postComment(answerId, parentId, content, this.apiParam, commentId, this.retainObject(new ApiCallback<SimpleApiResponse<Comment>>() {
            @Override
            public void onSuccess(SimpleApiResponse<Comment> response) {
                if (isPageClosed() || !isViewCreated()) {
                    return;
                }
                // Released before the UI work; a closed page returns before this.
                releaseObject(this);
                sending.setVisibility(View.GONE);
                replyDialog.clearInput();
                replyDialog.dismiss();
                // A null response closes the dialog without adding anything.
                if (response != null) {
                    Comment comment = response.data;
                    ToastUtils.show(getString(com.ss.android.ad.R.string.ss_post_ok), Toast.LENGTH_SHORT);
                    if (commentAdapter.getItems() != null) {
                        // The new comment goes to the top of the list and the count rises by one.
                        commentAdapter.getItems().add(0, comment);
                        commentAdapter.notifyDataSetChanged();
                        commentListView.setSelection(commentListView.getHeaderViewsCount());
                        answer.comment_count++;
                        if (getDetailHost() != null) {
                            getDetailHost().updateAnswer(answer);
                        }
                    }
                    updateCommentFooter();
                    scrollLayout.scrollToComments();
                    // Selection is set again after the next layout, once the scroll to comments
                    // has taken effect.
                    commentListView.post(new Runnable() {
                        @Override
                        public void run() {
                            commentListView.setSelection(commentListView.getHeaderViewsCount());
                        }
                    });
                    // Reports the level with the position label stored when the dialog opened.
                    DetailEventLogger.sendLevelPositionEvent(getContext(), level, pendingCommentText, extJson);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (isPageClosed() || !isViewCreated()) {
                    return;
                }
                releaseObject(this);
                sending.setVisibility(View.GONE);
                // The dialog closes without clearing input.
                replyDialog.dismiss();
                ToastUtils.showWithIcon(IconDrawables.buildStyledIcon(getContext(), R.style.FontIcon_CommentPostFail), com.ss.android.ad.R.string.ss_post_fail, Toast.LENGTH_SHORT);
            }
        }));
    }

    private void fillShareData() {
        // Only when share data and author are present; otherwise the Article keeps its previous
        // values and mSubscribeItem may stay null.
        if (this.answer != null && this.answer.share_data != null && this.answer.user != null) {
            this.article.mTitle = this.answer.share_data.title;
            this.article.mAbstract = this.answer.share_data.content;
            this.article.mShareUrl = this.answer.share_data.share_url;

            // The author becomes the subscribe item, used by the share manager and the follow
            // handlers.
            this.article.mSubscribeItem = new SubscribeSource();
            this.article.mSubscribeItem.setSourceId(WendaUtils.parseLongOrZero(this.answer.user.user_id));
            this.article.mSubscribeItem.setIconUrl(this.answer.user.avatar_url);
            this.article.mSubscribeItem.setSourceName(this.answer.user.uname);
            this.article.mSubscribeItem.setDescription(this.answer.user.user_intro);
            this.article.mSubscribeItem.setHasSubscribed(this.answer.user.is_following ? 1 : 0);
        }
    }

    /**
     * 单个问答的数据
     * @param response
     */
    @Override
    public void onSuccess(SimpleApiResponse<AnswerInformation> response) {

        // Responses after closing or before the view exists are dropped, as are responses without
        // data.
        if (isPageClosed() || !isViewCreated()) {
            return;
        }
        if (response == null || response.data == null) {
            return;
        }

        WendaMonitorHelper.reportDetailInfoNetwork(response.err_no, response.err_tips);
        WendaMonitorHelper.reportDetailInfoTime();
        AnswerInformation data = response.data;
        this.showWebAnswerCard = data.is_show_web_answer_card > 0;
        this.showInstantAnswerCard = data.is_show_instant_answer_card > 0;
        // The server answer is merged before share data and views read it.
        mergeAnswer(data.answer);
        fillShareData();
        this.shareManager.setArticle(article);
        // Marked before the comment check below, so a comment page arriving later can open the
        // comment area.
        answerLoaded = true;
        if (answer.is_answer_delete > 0 && getDetailHost() != null) {
            getDetailHost().setAnswerDeleted(true);
            getDetailHost().showAnswerDeleted();
        }
        //底部的评论一定要在整体数据都回来之后再显示，并且有先后顺序。
        if (showCommentOnLoad && commentResponded && getDetailHost() != null && !getDetailHost().isCommentLayerShown()) {
            showCommentsIfNeededNow();
        }
        questionSchemaCache = data.context;
        refreshDiggBuryViews();
        if (commentResponse != null) { //更新评论数
            answer.comment_count = commentResponse.comment_count;
        }
        if(null != getDetailHost()) {
            getDetailHost().updateAnswer(answer);
        }

        if (this.detailPresenter != null) {
            this.detailPresenter.updateContext(questionSchemaCache);
        }
        if (data.question != null) {
            this.questionListSchema = data.question.question_list_schema;
            // Example: 2 nice and 3 normal answers give 5, so the origin title shows "view all
            // answers" with 5.
            totalAnswerCount = data.question.nice_ans_count + data.question.normal_ans_count;
            postAnswerUrl = data.question.post_answer_url;
        }
        bindQuestion(data.question);

        // The card flag that applies depends on which web view shows.
        if (isWebAnswerVisible()) {
            writeAnswerHeader.setVisibility(showInstantAnswerCard ? View.VISIBLE : View.GONE);
        } else {
            writeAnswerHeader.setVisibility(showWebAnswerCard ? View.VISIBLE : View.GONE);
        }
        if (!isWebAnswerVisible()) {
            if (totalAnswerCount > 1) {
                titlebar.setTitleAndAvatar(getString(R.string.view_all_answers, totalAnswerCount), "");
            } else {
                titlebar.setTitleAndAvatar(getString(R.string.view_answer), "");
            }
        }
        if (detailData != null && detailData.wenda_extra != null){
            // The cached answer is evicted only when wenda_extra has an etag and it differs from
            // the server's.
            if(detailData.wenda_extra.has("etag") &&
                    !StringUtils2.equal(detailData.wenda_extra.get("etag").getAsString(), data.etag)) {
                // etag失效，清除本条问答的缓存
                AnswerCache.getInstance().removeAnswer(answer.ansid);
            }
        }
    }

    @Override
    public void onError(Throwable e) {
        if (isPageClosed() || !isViewCreated()) {
            return;
        }
        WendaMonitorHelper.reportDetailInfoNetwork(WendaMonitorHelper.errorCodeOf(e), WendaMonitorHelper.errorTipsOf(e));
        // Still marked as loaded, so a first comment page can open the comment area even after a
        // failure.
        answerLoaded = true;

    }

    private void bindQuestion(Question question) {
        // Nothing is bound when the question is missing.
        if (question != null) {
            TextView questionTitle = (TextView) writeAnswerHeader.findViewById(R.id.question_title);
            TextView answerCount = (TextView) writeAnswerHeader.findViewById(R.id.answer_count_view) ;
            TextView followCount = (TextView) writeAnswerHeader.findViewById(R.id.follow_count_view) ;
            TextView writeAnswer = (TextView) writeAnswerHeader.findViewById(R.id.write_btn);
            questionTitle.setText(question.title);

            int count = question.nice_ans_count + question.normal_ans_count;
            // Counts pick zero, singular or plural text. Example: 0 gives the no-answer text, 1
            // singular, 7 plural with 7.
            if(count <= 0) {
                answerCount.setText(R.string.no_answer_text);
            } else if(count == 1) {
                answerCount.setText(getResources().getString(R.string.answer_number, count));
            } else {
                answerCount.setText(getResources().getString(R.string.answer_numbers, count));
            }

            count = question.follow_count;
            if(count <= 0) {
                followCount.setText(R.string.no_save_text);
            } else if(count == 1) {
                followCount.setText(getResources().getString(R.string.save_number, count));
            } else {
                followCount.setText(getResources().getString(R.string.save_numbers, count));
            }

            writeAnswerHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openQuestionPage();
                }
            });
            // Icon padding of 6.6 dp converted to pixels.
            writeAnswer.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.write_answer), null, null, null);
            writeAnswer.setCompoundDrawablePadding(((int) UIUtils.dip2Px(getContext(), 6.6f)));
            writeAnswer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses postAnswerUrl as of the click.
                    AdsAppActivity.openUrl(getContext(), postAnswerUrl);
                }
            });
        }
    }

    @Override
    public void onSubscribeChanged(long sourceId, boolean isSubscribed) {
        if (article != null && article.mSubscribeItem != null) {
            // The incoming arguments are ignored; the state for this article's author is read from
            // SubscribeManager and sent to the page.
            isSubscribed = SubscribeManager.getInstance().isSubscribed(article.mSubscribeItem.getSourceId());
            Map params = new HashMap(16);
            params.put("isSubscribed", isSubscribed);
            params.put("subscriptionId", "" + article.mSubscribeItem.getSourceId());
            if (this.schemaHandler != null) {
                this.schemaHandler.sendEvent("SubscriptionDidChange", params);
            }
        }

    }

    @Override
    public void onDownloadClicked() {
        // Called from the full-image viewer; opens a share-only dialog.
        this.shareManager.showActionDialog(this.article, BaseDetailActionDialog.PagePosition.DETAIL_IMAGE_IMMERSIVE, BaseDetailActionDialog.DisplayMode.JUST_SHARE_ARTICLE);
    }

    @Override
    public void onShareItemClicked(ShareItem shareItem, BaseDetailActionDialog.PagePosition pagePosition) {
        this.shareManager.shareArticle(shareItem.getType(), BaseDetailActionDialog.PagePosition.DETAIL_IMAGE_IMMERSIVE_BUTTON);
    }

    public void loadCommentsOnVisible() {
        // The scroll layout reports whether the comment area is now open; the adapter's active
        // flag follows.
        commentAreaShown = scrollLayout.toggleCommentArea();
        commentAdapter.active = commentAreaShown;
        if (commentAreaShown) {
            // 打开评论对话框
            if (answer.comment_count == 0) {
                this.showCommentDialog("qa_all_comment");
            }
            DetailEventLogger.sendAnswerEnter(getContext(), answer, enterFrom, parentEnterFrom);
        }
    }

    public void showTitlebarShareDialog() {
        // The repin state is copied first so the dialog shows it; the titlebar dialog includes
        // actions, the bottom one only sharing.
        if (this.answer != null && this.answer.share_data != null) {
            this.article.mUserRepin = this.answer.is_repin > 0;
            this.shareManager.showActionDialog(this.article, BaseDetailActionDialog.PagePosition.DETAIL_PAGE_TITLEBAR, BaseDetailActionDialog.DisplayMode.SHARE_AND_ACTIONS_ARTICLE);
        }
    }

    public void showBottomShareDialog() {
        if (this.answer != null && this.answer.share_data != null) {
            this.article.mUserRepin = this.answer.is_repin > 0;
            this.shareManager.showActionDialog(this.article, BaseDetailActionDialog.PagePosition.DETAIL_PAGE_BOTTOM_TOOLBAR, BaseDetailActionDialog.DisplayMode.JUST_SHARE_ARTICLE);
        }
    }


    public void onDetailActionClick(int actionId, BaseDetailActionDialog.PagePosition position) {
        this.shareManager.shareArticle(actionId, position);
    }

    public void onRepinClick(String eventType) {
        if (this.answer != null) {
            // Toggles 0 and 1, then updates the favorite view state, last repin time, server and
            // the favorite counter by +1 or -1.
            this.answer.is_repin = 1 - answer.is_repin;

            // The saved toast appears only on saving and while the page is open.
            if (answer.is_repin > 0 && !isPageClosed()) {
                ToastUtils.showWithIcon(IconDrawables.buildStyledIcon(getContext(), R.style.FontIcon_DonePopup), com.ss.android.ad.R.string.action_forall_saved, Toast.LENGTH_SHORT);
            }
            FavoriteArticleFragment.setDetailShown(answer.is_repin > 0, WendaUtils.parseLongOrZero(answer.ansid));

            this.appConfig.setLastRepinTime(System.currentTimeMillis());
            WendaApi.followAnswer(answer.ansid, answer.is_repin, this.apiParam, new DefaultApiCallback());
            if (answer.is_repin > 0) {
                AppCore.getInstance().favorCounter.add(BaseApplication.getInstance(), 1); //统计收藏点击量
                DetailEventLogger.sendPositionEvent(getContext(), extJson, eventType);
            } else {
                AppCore.getInstance().favorCounter.add(BaseApplication.getInstance(), -1); //统计收藏点击量
                DetailEventLogger.sendPositionViewEvent(getContext(), this.extJson, eventType);
            }
        }
    }




    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavorClick(NewDetailActivity.FavorEvent event) {
        // The event's numeric group id is compared with the answer id as a string.
        if (this.answer != null &&
                StringUtils2.equal(String.valueOf(event.groupId), answer.ansid)) {
            onRepinClick("article_menu");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAnswerPost(AnswerPostedEvent event) {
        if (isPageClosed() || !isViewCreated()) {
            return;
        }
        // For a new answer to the same question, the page is told to raise its answer count by 1.
        if (TextUtils.equals(this.answer.qid, event.questionId)) {
            Map params = new HashMap();
            params.put("count", 1);
            if (this.schemaHandler != null) {
                this.schemaHandler.sendEvent("UpdateAnswerCount", params);
            }
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAnswerDiggBury(AnswerDiggBuryEvent event) {
        if (isPageClosed() || !isViewCreated()) {
            return;
        }
        // 其它页面修改了点赞／踩状态后，同步到详情页
        if (event.source != 1 && StringUtils2.equal(event.answerId, answer.ansid)) {
            // Changes made on other pages for this answer are mirrored locally without a server
            // call, and the buttons are updated without animation. A digg clears a bury and a bury
            // clears a digg.
            if (event.action == 0 && answer.is_digg <= 0) { // digg
                if (answer.is_buryed > 0) {
                    answer.is_buryed = 0;
                    answer.bury_count--;
                }
                answer.is_digg = 1;
                answer.digg_count++;
            } else if (event.action == 1 && answer.is_digg > 0) { // cancel digg
                answer.is_digg = 0;
                answer.digg_count--;
            } else if (event.action == 2 && answer.is_buryed <= 0) { // bury
                if (answer.is_digg > 0) {
                    answer.is_digg = 0;
                    answer.digg_count--;
                }
                answer.is_buryed = 1;
                answer.bury_count++;
            } else if (event.action == 3 && answer.is_buryed > 0) { // cancel bury
                answer.is_buryed = 0;
                answer.bury_count--;
            }
            // Buttons are refreshed even when no action applied.
            refreshDiggBuryViews();
        }
    }



    @Override
    public void onDestroy() {
        // For type 2, the last shown view is posted with the answer's source: 1 for the answer
        // view, 2 for the origin view.
        if (detailType == 2 && smartType == 1) {
            WendaApi.postAnswerDetailAction(answer.source, 1, new DefaultApiCallback());
        } else if (detailType == 2 && smartType == 0) {
            WendaApi.postAnswerDetailAction(answer.source, 2, new DefaultApiCallback());
        }
        super.onDestroy();
        if (scrollLayout != null) {
            // Removes a pending loadCommentsTask so it cannot run after destruction.
            scrollLayout.removeCallbacks(loadCommentsTask);
        }
        if (detailPresenter != null) {
            detailPresenter.destroy();
        }
        if (this.schemaHandler != null) {
            this.schemaHandler.onDestroy();
        }
        // Pairs with the registration in initDetailData, as does removing the subscribe listener.
        EventBus.getDefault().unregister(this);
        SubscribeManager.getInstance().removeListener(this);
        if (impressionHelper != null) {
            // Impressions still pending are reported in one batch.
            ImpressionManager.getInstance().reportBatch(impressionHelper.getPendingImpressions());
        }
    }

    private void reportDwellTime() {
        // When the comments start on screen, the whole stay counts; otherwise only time scrolled
        // past the headers.
        long dwellTime = isCommentsTopVisible() ? stayTime : pausedDuration;
        DetailEventLogger.sendCommentStayDuration(getContext(), this.extJson, dwellTime);
        pausedDuration = 0;
    }

    /**
     * Footer states come from AppState; this subclass routes the write-comment button to the
     * comment dialog and retry to fetchComments with the current offset.
     */
    private class CommentFooterHolder extends AppState {

        CommentFooterHolder(View commentContainer) {
            super(commentContainer);
        }

        @Override
        protected void onWriteCommentClick() {
            AnswerDetailFragment.this.showCommentDialog("qa_comment_area_bottom");
        }

        @Override
        protected void onRetry() {
            fetchComments();
        }
    }

    private void backToQuestionList() {
        // Searches the activity stack from the top for an answer list of this answer's question
        // and finishes everything above it; without a match, opens the question list schema.
        // Example: stack [Main, AnswerList(q1), Detail, Detail2] with qid q1 gives pos 1 and
        // finishes indexes 3 and 2.
        Activity[] activities = ActivityStack.getActivities();
        if (activities == null || activities.length == 0) {
            return;
        }
        int pos = -1;
        //从下往上开始寻找，直到找到和此次详情页对应的问题信息
        for (int i = activities.length - 1; i >= 0; i--) {
            Activity activity = activities[i];
            String requestAnswerId = "";
            if (activity instanceof AnswerListActivity) {
                requestAnswerId = ((AnswerListActivity) activity).getQuestionId();
            } else if (activity instanceof FoldAnswerListActivity){
                requestAnswerId = ((FoldAnswerListActivity) activity).getQuestionId();
            }
            // An empty qid never matches, so the schema path is taken.
            if (!TextUtils.isEmpty(answer.qid) && TextUtils.equals(answer.qid, requestAnswerId)) {
                pos = i;
                break;
            }
        }
        if (pos < 0) {
            // A null schema is replaced by an empty string.
            AdsAppActivity.openUrlWithBundle(getActivity(), questionListSchemaOrEmpty(), null);
        } else {
            //需要清空pos上面的所有记录
            for(int i = activities.length - 1; i > pos; i --) {
                activities[i].finish();
            }
        }
    }

    private String questionListSchemaOrEmpty() {
        return questionListSchema == null ? "" : questionListSchema;
    }

    private void markPauseStart() {
        // An interval already open is kept, so repeated scroll callbacks do not restart it.
        if (pauseStartTime == 0) {
            pauseStartTime = System.currentTimeMillis();
        }
    }

    private void markPauseEnd () {
        if (pauseStartTime != 0) {
            // Adds the elapsed time and closes the interval. Example: started at 5000 ms, ended at
            // 8000 ms adds 3000.
            if (pauseStartTime > 0) {
                pausedDuration += System.currentTimeMillis() - pauseStartTime;
            }
            pauseStartTime = 0;
        }
    }
}
