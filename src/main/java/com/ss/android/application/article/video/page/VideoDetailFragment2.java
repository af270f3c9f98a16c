/*
 * Shows one video article on an immersive detail page: the player area, title, source, cover and a
 * comment section. On entry it animates the video frame from the on-screen rectangle passed in by
 * the caller to its detail position, and on exit it animates back, then finishes the host activity
 * with the article's group id. The article is read from the feed state that AppCore holds for the
 * list type. playState moves from DEFAULT through OPENING and OPENED to CLOSING and CLOSED, and
 * the exit path only runs from OPENED. Playback goes through the VideoPlayerController2 singleton,
 * and EventBus events from the player and comment views drive the exit, the comment dialog and
 * full-screen handling.
 */
package com.ss.android.application.article.video.page;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.application.app.batchaction.ActionSender;
import com.ss.android.application.app.event2.ArticleFlagPair;
import com.ss.android.application.app.bus.ShareDialogEvent;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.ArticleEventReporter;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.DoubleTapHelper;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.application.app.mainpage.ContainerProvider;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.article.DiggBuryController;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.detail.DetailPage;
import com.ss.android.application.article.detail.DetailPageCallback;
import com.ss.android.application.article.detail.StatisticsSource;
import com.ss.android.application.article.detail.newdetail.comment.CommentSectionFragment;
import com.ss.android.application.article.detail.newdetail.commentdetail.CommentActivity;
import com.ss.android.application.article.detail.newdetail.commentdetail.CommentDetailPanel;
import com.ss.android.application.article.feed.FeedState;
import com.ss.android.application.article.share.ArticleShareHelper;
import com.ss.android.application.article.share.BaseDetailActionDialog;
import com.ss.android.application.article.share.ShareItem;
import com.ss.android.application.article.video.VideoLayoutParams;
import com.ss.android.application.article.video.VideoPlayerController;
import com.ss.android.application.article.video.VideoPlayerController2;
import com.ss.android.application.article.video.VideoPlayerView;
import com.ss.android.application.article.video.model.PlayEvent;
import com.ss.android.application.article.video.model.PlayEventInfo;
import com.ss.android.application.article.video.model.PlayRecord;
import com.ss.android.application.article.video.view.CommentDialogFragment;
import com.ss.android.application.article.view.BaseFocusListener;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.json.GsonProvider;
import com.ss.android.framework.page.AbsActivity;
import com.ss.android.framework.page.PageFragment;
import com.ss.android.framework.statistic.event.BaseEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.ObservableEvent;
import com.ss.android.framework.statistic.event.StatEventLabels;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.framework.statistic.params.EventParams2;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.StatusBarUtils;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Reports article events, receives callbacks from its child comment section, supplies the
 * statistics source for the player, and gets swipe callbacks from the root view, which exit the
 * page.
 */
public class VideoDetailFragment2 extends PageFragment implements ArticleEventReporter, CommentSectionFragment.CommentSectionListener,
        StatisticsSource, ImmersiveDetailRootView.SwipeListener {

    // Arguments
    private ObservableEvent sourceParam;
    /**
     * Taken from the feed state cell at the saved position. When it stays null, onCreate finishes
     * the activity and onViewCreated returns early.
     */
    private Article article;
    /**
     * Raw JSON string that is merged into events only when it is non-empty.
     */
    private String logExtra;
    private AppCore appCore;
    /**
     * Screen rectangle of the video before this page opened. Both animations start or end on it,
     * and a null or zero-sized value skips animating.
     */
    private Rect videoRectInScreen;
    private ImmersiveDetailRootView rootView;
    // Video
    private FrameLayout videoLayout;
    /**
     * The shared player singleton, assigned in onViewCreated. It is null before then, which is why
     * onPause and setPlayButtonVisible check for null.
     */
    private VideoPlayerController2 videoManager;
    /**
     * Holds one of the PLAY_STATE_* values. Only OPENED lets startExitAnimation run and makes
     * isNotShown return false.
     */
    private int playState;

    // Play mode requested by the caller, applied when the enter animation starts
    private int pendingAction = 0;

    /**
     * Handles the back button, the hide-comments area and the add-comment bar, and ignores
     * repeated clicks.
     */
    private View.OnClickListener clickListener = new DetailClickListener();

    private View backBtn;
    private View detailLayout;
    private View hideCommentsView ;
    private View addCommentBar;
    private TextView titleTop;
    private SSImageView sourceIcon;
    private TextView sourceName;
    private ImageView coverTimeIcon;
    private TextView coverTimeText;
    private SSImageView largeImage;

    /**
     * DEFAULT lasts until the enter animation starts. OPENING and CLOSING cover the two
     * animations, and CLOSED is set once the result is sent.
     */
    private static final int PLAY_STATE_DEFAULT = 0;
    private static final int PLAY_STATE_OPENING = 1;
    private static final int PLAY_STATE_OPENED  = 2;
    private static final int PLAY_STATE_CLOSING = 3;
    private static final int PLAY_STATE_CLOSED  = 4;

    /**
     * Child fragment that holds the comment list and its panel. Back handling, swipes and clicks
     * check whether its panel is shown.
     */
    private CommentSectionFragment commentSection;
    private ActionSender batchAction;
    /**
     * Like (digg) controller bound to this article and to batchAction. The long-click handler uses
     * it to like the article.
     */
    private DiggBuryController articleHelper;
    /**
     * Read from the arguments. When true, the comment panel opens once the enter animation has
     * ended.
     */
    private boolean showKeyboard;
    /**
     * The dialog most recently opened by openCommentPage. A PlayRecord event removes it.
     */
    private CommentDialogFragment commentDetailDialog;

    private final CommentDetailPanel commentDetailHelper = new CommentDetailPanel();

    /**
     * Seek bar listener given to the player by startPlayer and playVideo, but not to the fallback
     * builders. Clicks on views tagged with a ShareItem start a share, and long clicks may like
     * the article.
     */
    private VideoPlayerController.SeekBarListener videoListener = new VideoPlayerController.SeekBarListenerAdapter() {
        @Override
        public void onViewClick(View view) {

            // Only views whose tag is a ShareItem are handled. Any other click does nothing here.
            if (view.getTag() instanceof ShareItem) {
                // A new share helper is built for every click, bound to this page and this
                // article. The value 202 is passed through as it stands.
                ArticleShareHelper articleShareHelper = new ArticleShareHelper((AbsActivity) getContext(), eventParamHelper,
                        new ActionSender(getContext(), AppCore.getInstance()),
                        202);
                articleShareHelper.setArticle(article);
                articleShareHelper.bindPage(VideoDetailFragment2.this);
                ShareItem shareItem = (ShareItem) view.getTag();
                articleShareHelper.shareFromAction(article, shareItem.getType(), BaseDetailActionDialog.PagePosition.LIST_PAGE_VIDEO_END_BUTTON_VIEW);
            }
        }

        // Liking happens only when the helper's always-show-tip flag is set and digg returns true.
        // The double-click event is reported in every case, with result "like" or "others", and
        // the return value says whether a like happened.
        @Override
        public boolean onViewLongClick(View v) {
            boolean liked = false;

            if (DoubleTapHelper.getInstance().getAlwaysShowTip()) {
                // On success two events are reported, the article digg event with likeBy
                // "double_click" and its v3 form carrying the item info.
                if (articleHelper.digg(true, true)) {
                    //report article detail double click event
                    ArticleEvents.ArticleDiggV3 event = new ArticleEvents.ArticleDiggV3();
                    event.likeBy = "double_click";
                    reportArticleStatistic(event, article, null, logExtra);
                    //report article detail page double click event
                    EventParams params = new EventParams(eventParamHelper, VideoDetailFragment2.class);
                    params.putString("like_by", "double_click");
                    EventParams2.setItemInfo(params, article);
                    EventReporter.report(getContext(), event.toV3(params));

                    liked = true;

                    // Records that the tip has been triggered, and only after a successful like.
                    DoubleTapHelper.getInstance().markTipTriggered();
                }
            }

            // report immersive video double click event
            StatEventLabels.DoubleClickEvent event = new StatEventLabels.DoubleClickEvent();
            // The result is written into the fragment-wide eventParamHelper itself, not into a
            // copy.
            eventParamHelper.putString("double_click_result", liked ? "like" : "others");
            event.combineMapV3(EventParams2.fillDoubleClickParams(eventParamHelper, null));
            EventReporter.report(BaseApplication.getInstance(), event);

            return liked;
        }
    };
    /**
     * Lets onResume skip its first call, because the enter animation handles the first start of
     * playback.
     */
    private boolean firstResume = true;

    /**
     * Arguments are the caller's extras, as listed in parseArguments.
     */
    public static VideoDetailFragment2 newInstance(Bundle extras) {
        VideoDetailFragment2 instance = new VideoDetailFragment2();
        instance.setArguments(extras);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before argument parsing so the fragment is fully created even when the activity
        // is then finished.
        super.onCreate(savedInstanceState);

        // parse parameters
        if (!parseArguments()) {
            // The early return leaves the later fields unset, so code that runs afterwards has to
            // check article for null.
            getActivity().finish();
            return;
        }
        // Each new creation starts in the default state, which lets startEnterAnimation run its
        // animation.
        playState = PLAY_STATE_DEFAULT;

        // Item info was already put in while parsing. It is set again here next to the detail
        // video position.
        eventParamHelper.putString("video_position", "detail");
        EventParams2.setItemInfo(eventParamHelper, article);

        // action util when create
        batchAction = new ActionSender(getContext(), AppCore.getInstance());
        // The digg controller shares the batch action sender and is tied to the parsed article
        // before the views are bound.
        articleHelper = new DiggBuryController(getContext());
        articleHelper.setBatchActionHandler(batchAction);
        articleHelper.setArticle(article);

    }

    /**
     * Every early false return makes onCreate finish the activity. Required pieces are a
     * detail_source JSON, the feed state of the list type (6, the default when absent, keeps it
     * under "immersive_list", the others under their category) with cells, and an item cell with
     * an article at the index held in position.
     */
    private boolean parseArguments() {
        // Missing arguments mean there is no feed state to read from, so the page cannot open.
        Bundle arguments = getArguments();
        if (arguments == null) {
            return false;
        }

        String jsonData = arguments.getString("detail_source");
        if (jsonData != null) {
            // The source JSON is parsed by Gson into a video-over event, which then serves as the
            // source parameter for every statistic event.
            sourceParam = GsonProvider.getGson().fromJson(jsonData, ArticleEvents.VideoOverEventEmpty.class);
        }
        if (sourceParam == null) {
            return false;
        }

        // List type 6 is the default. With the default, the feed state is looked up under
        // "immersive_list", not under the category extra.
        int listType = arguments.getInt("list_type", 6);

        appCore = AppCore.getInstance();
        // For example, with list_type absent the key is (6, "immersive_list"). With list_type 1
        // and category "news", the key is (1, "news").
        FeedState mPendingState = appCore.getFeedState(listType, listType == 6 ? "immersive_list" : arguments.getString("category"));
        if (mPendingState == null) {
            return false;
        }

        List<CellRef> articleCells = mPendingState.articles;
        if (articleCells == null || articleCells.isEmpty())
            return false;

        // A position outside the list, a non-item cell or a cell without an article leaves article
        // null, and the check below returns false.
        int current = mPendingState.position;
        if (current >= 0 && current < articleCells.size()) {
            CellRef cellRef = articleCells.get(current);
            if (null != cellRef && cellRef.isItemCell()) {
                if (cellRef.article != null) {
                    article = cellRef.article;
                    EventParams2.setItemInfo(eventParamHelper, article);
                }
            }
        }
        if (article == null) {
            return false;
        }

        // The remaining extras are optional. Missing ones give null, false or null respectively.
        logExtra = arguments.getString("log_extra");
        showKeyboard = arguments.getBoolean("show_keyboard", false);

        videoRectInScreen = arguments.getParcelable("video_rect_in_screen");

        // Defaults to 3, which matches neither the 1 nor the 2 case in startEnterAnimation, so by
        // default nothing starts playing during the enter animation.
        pendingAction = arguments.getInt("play_mode_key", 3);

        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must hold every id looked up in onViewCreated, including the comment section
        // and comment detail containers.
        return inflater.inflate(R.layout.fragment_immersive_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A null article means onCreate has already finished the activity, so no views or
        // listeners are set up.
        if (article == null) {
            return;
        }
        // Registers only once, so a recreated view does not register twice. onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(VideoDetailFragment2.this)) {
            EventBus.getDefault().register(VideoDetailFragment2.this);
        }

        rootView = (ImmersiveDetailRootView)view.findViewById(R.id.root_view);
        videoLayout = (FrameLayout)view.findViewById(com.ss.android.media.R.id.video_layout);
        // Gives videoLayout the size of the source rectangle before the first layout, so the first
        // frame matches the previous screen.
        if (videoRectInScreen != null && videoRectInScreen.width() > 0 && videoRectInScreen.height() > 0) {
            ViewGroup.LayoutParams params = videoLayout.getLayoutParams();
            params.width = videoRectInScreen.width();
            params.height = videoRectInScreen.height();
            videoLayout.setLayoutParams(params);
        }

        backBtn = view.findViewById(R.id.back_btn);

        detailLayout = view.findViewById(R.id.detail_layout);
        hideCommentsView = view.findViewById(R.id.hide_comments_view);

        addCommentBar = view.findViewById(R.id.add_comment_bar);

        titleTop = (TextView )view.findViewById(R.id.immersive_title_top);
        ViewUtils.setVisibility(titleTop, View.VISIBLE);
        titleTop.setText(article.mTitle);
        // The title is limited to two lines at the top.
        titleTop.setMaxLines(2);


        sourceIcon = (SSImageView)view.findViewById(R.id.source_icon);
        sourceName = (TextView)view.findViewById(R.id.source_name);
        sourceName.setText(article.mAuthorName);
        // Loads the author avatar into the small source icon. The 12 dp value is converted to
        // pixels, and the empty-icon drawable is passed as the fallback.
        ImageLoader.loadImage(getContext(),
                article.mAuthorAvatar,
                sourceIcon,
                (int) ViewUtils.dp2px(getContext(), 12),
                0,
                R.drawable.ic_immersive_icon_empty);


        coverTimeIcon = (ImageView)view.findViewById(R.id.video_cover_time_icon);
        coverTimeText = (TextView)view.findViewById(R.id.video_cover_time_txt);
        // A positive duration is shown as text formatted by secondsToTimer. A zero or negative
        // duration shows the clock icon instead.
        if (article.mVideo.duration > 0) {
            coverTimeIcon.setVisibility(View.GONE);
            coverTimeText.setVisibility(View.VISIBLE);
            coverTimeText.setText(StringUtils.secondsToTimer(article.mVideo.duration));
        } else {
            coverTimeIcon.setVisibility(View.VISIBLE);
            coverTimeText.setVisibility(View.GONE);
        }
        largeImage = (SSImageView)view.findViewById(R.id.large_image);
        // Clicking the cover image starts playback without autoplay.
        ImageLoader.loadImage(getContext(), article.mLargeImage, largeImage, R.color.immersive_image_place_holder);
        largeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playVideo(false);
            }
        });

        // All three views share one listener, which tells them apart by view id.
        backBtn.setOnClickListener(clickListener);
        hideCommentsView.setOnClickListener(clickListener);
        addCommentBar.setOnClickListener(clickListener);

        // setup Keys
        view.setFocusableInTouchMode(true);
        // The root view must hold focus, or its key listener never receives the back key.
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean consumed = false;
                // Handled on ACTION_UP only, so one back press acts once. An open comment detail,
                // the host page (which closes its comment panel over this one), then the player in
                // full screen (which leaves it), consume it before the page exits.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    consumed = CommentDetailPanel.onBackPressed(getChildFragmentManager())
                            || getParentFragment() instanceof DetailPage && ((DetailPage) getParentFragment()).handleBackPressed()
                            || VideoPlayerController2.getInstance().onBackPressed();
                    // When nothing else took the back press, the page runs its exit animation.
                    // Returning true keeps the key from reaching the activity's default back
                    // handling.
                    if (!consumed) {
                        handleBack();
                        consumed = true;
                    }
                }
                return consumed;
            }
        });

        // Swipes end the page through onSwipe, unless the comment panel is open.
        rootView.setOnSwipeListener(this);
        // Intercepts clicks while the comment detail or the comment panel is open
        rootView.setInterceptClickListener(new ImmersiveDetailRootView.InterceptClickListener() {
            @Override
            public boolean shouldIntercept(View v) {
                // Close the comment detail first if it is open
                boolean consumed = commentDetailHelper.dispatchBackPressed(getChildFragmentManager());

                // Otherwise try to hide the comment panel
                if (!consumed) {
                    // The click is consumed only when the panel was actually shown and has been
                    // hidden.
                    if (commentSection != null && commentSection.isCommentPanelShown()) {
                        commentSection.hideCommentPanel();
                        consumed = true;
                    }
                }
                return consumed;
            }
        });

        // Every later player call in this class uses this same singleton, and so do the event
        // handlers that call getInstance directly.
        videoManager = VideoPlayerController2.getInstance();
        eventParamHelper.putString("position", "immersive_list_page");

        // add comment section
        commentSection = CommentSectionFragment.newInstance(article, showKeyboard, 1);
        // Puts the comment section into its container with no animation. commitAllowingStateLoss
        // does not throw if the state has already been saved.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.comment_section_container, commentSection)
                .setCustomAnimations(0, 0)
                .commitAllowingStateLoss();

        // Posted so it runs after the view is attached. startEnterAnimation also waits for a
        // layout if the size is still zero.
        videoLayout.post(new Runnable() {
            @Override
            public void run() {
                startEnterAnimation();
            }
        });

        // bind article data
        articleHelper.bindViews(null, null, getView());
    }

    /**
     * Sets up the player with the full-screen listener and the seek bar listener, but loads no
     * video. The work is posted to videoLayout, where it clears the completion listener, builds
     * the params and attaches without a fragment.
     */
    private void startPlayer() {
        final VideoLayoutParams.Builder builder = new VideoLayoutParams.Builder();
        builder
                .setContainer(videoLayout)
                .setFullscreenContainer(getContainerView())
                .setType(6)
                .setStatParams( article.mVideo.type, article.mVideo.site, "video")
                .setFullscreenListener(playerListener)
                .setLandscapeEnabled(article.mVideo.landscapeEnable)
                .setSeekBarListener(videoListener)
                .setFragment(VideoDetailFragment2.this);

        videoLayout.post(new Runnable() {
            @Override
            public void run() {
                setPlayButtonVisible(true);
                videoManager.setCompleteListener((VideoPlayerController.CompleteListener)null);
                videoManager.init(getActivity(), builder.build());
                videoManager.attachToFragment(null, article);
            }
        });
    }

    /**
     * Returns null when the activity does not implement ContainerProvider. The builders receive
     * that null as the full-screen container.
     */
    private ViewGroup getContainerView() {
        ViewGroup containerView;
        if (getActivity() instanceof ContainerProvider) {
            containerView = ((ContainerProvider) getActivity()).getContainerView();
        } else {
            containerView = null;
        }
        return containerView;
    }

    // Play video
    private void playVideo(final boolean isAutoPlay) {
        // Picks the player from the video type: YouTube uses player 0, YouTube PS player 4,
        // native, encrypted, Facebook and leech types player 2, and GIF types player 3. Any other
        // type keeps the current player.
        if (article != null) {
            if (article.mVideo.isYoutube()) {
                videoManager.switchToPlayer0();
            } else if (article.mVideo.isYoutubePs()) {
                videoManager.switchToPlayer4();
            } else if (article.mVideo.isNative()
                    || article.mVideo.isNativeEncrypt()
                    || article.mVideo.isFacebook()
                    || article.mVideo.isYoutubeLeech()
                    || article.mVideo.isLeech()) {
                videoManager.switchToPlayer2();
            } else if (article.mVideo.isGif() || article.mVideo.isGifEncrypt()) {
                videoManager.switchToPlayer3();
            }

            final VideoLayoutParams.Builder builder = new VideoLayoutParams.Builder();
            builder
                    .setContainer(videoLayout)
                    .setFullscreenContainer(getContainerView())
                    .setType(6)
                    .setStatParams(article.mVideo.type, article.mVideo.site, "video")
                    .setFullscreenListener((VideoPlayerController.FullscreenListener) null)
                    .setLandscapeEnabled(article.mVideo.landscapeEnable)
                    .setSeekBarListener(videoListener)
                    .setObservableEvent((ObservableEvent) null)
                    .setFragment(VideoDetailFragment2.this);

            // Rebuilt on every call, with no full-screen listener and no observable event.
            videoManager.init(getActivity(), builder.build());
            videoManager.attachToFragment(VideoDetailFragment2.this, article);

            // Shows the play button before loading starts.
            setPlayButtonVisible(true);

            // Loads at videoLayout's current pixel size. The callback returns true only after it
            // has started a fallback load itself.
            videoManager.loadVideo(article, videoLayout.getWidth(), videoLayout.getHeight(), isAutoPlay, new VideoPlayerController.InterceptCallback() {
                @Override
                public boolean shouldIntercept() {
                    // Only leech videos and YouTube leeches play on a fallback; the others play
                    // natively.
                    if (!isAdded() || !(article.mVideo.isLeech() || article.mVideo.isYoutubeLeech()))
                        return false;
                    // Plain leech videos go through playDegradedVideo, and its false result is
                    // passed straight back.
                    if (article.mVideo.isLeech()) {
                        if (!playDegradedVideo(article, videoLayout, isAutoPlay)) {
                            return false;
                        }
                    } else {
                        // A YouTube leech plays as a copy of the article with its type changed to
                        // "youtube" when the SDK player is supported, or to "youtube_ps"
                        // otherwise. For a video of type T the stat type becomes
                        // "T_degrade_youtubeSDK" or "T_degrade_youtubePS".
                        Article vcdArticle = new Article(article.mGroupId, article.mItemId, article.mAggrType);
                        vcdArticle.copyFrom(article);
                        String type = "";
                        if (VideoPlayerController2.isPlayerSupported(getContext())) {
                            videoManager.switchToPlayer0();
                            type = article.mVideo.type + "_degrade_youtubeSDK";
                            vcdArticle.mVideo.setType("youtube");
                        } else {
                            videoManager.switchToPlayer4();
                            type = article.mVideo.type + "_degrade_youtubePS";
                            vcdArticle.mVideo.setType("youtube_ps");
                        }

                        // The fallback params have no full-screen container, no seek bar listener
                        // and landscape turned off.
                        final VideoLayoutParams.Builder vcdBuilder = new VideoLayoutParams.Builder();
                        vcdBuilder
                                .setContainer(videoLayout)
                                .setType(6)
                                .setStatParams(type, vcdArticle.mVideo.site, "video")
                                .setFullscreenListener((VideoPlayerController.FullscreenListener) null)
                                .setSeekBarListener((VideoPlayerController.SeekBarListener) null)
                                .setLandscapeEnabled(false)
                                .setObservableEvent((ObservableEvent) null)
                                .setFragment(VideoDetailFragment2.this);

                        videoManager.init(getActivity(), vcdBuilder.build());
                        videoManager.attachToFragment(VideoDetailFragment2.this, vcdArticle);

                        // Passes a null callback, so the fallback load starts no further fallback
                        // from here.
                        videoManager.loadVideo(vcdArticle, videoLayout.getWidth(), videoLayout.getHeight(), isAutoPlay, null);

                    }
                    // The play button is shown again after the fallback player has been set up.
                    setPlayButtonVisible(true);
                    return true;
                }
            });
        }
    }

    /**
     * Does nothing when degrade is null. Types 1 and 2 play only with a non-empty mVid; any other
     * type, or an empty mVid, leaves type null, nothing plays and false is returned.
     */
    protected boolean playDegradedVideo(Article article, View contentLayout, boolean isAutoPlay) {
        if (article.mVideo.degrade != null) {
            int degradeType = article.mVideo.degrade.mDegradeType;
            // The fallback type and id are written to a new Article filled by copyFrom, and that
            // article is the one attached and loaded.
            Article degradedArticle = new Article(article.mGroupId, article.mItemId, article.mAggrType);
            degradedArticle.copyFrom(article);
            VideoPlayerController2 player = VideoPlayerController2.getInstance();
            String type;
            switch (degradeType) {
                case 1:
                    if (!StringUtils.isEmpty(article.mVideo.degrade.mVid)) {
                        // For example, a video of type "leech" with degrade type 1 plays as
                        // "native_encrypt" under the degrade vid, on player 2, and is reported as
                        // "leech_degrade_encrypt".
                        type = article.mVideo.type + "_degrade_encrypt";
                        degradedArticle.mVideo.setType("native_encrypt");
                        degradedArticle.mVideo.id = article.mVideo.degrade.mVid;
                        player.switchToPlayer2();
                        break;
                    }
                    type = null;
                    break;
                case 2:
                    if (!StringUtils.isEmpty(article.mVideo.degrade.mVid)) {
                        type = article.mVideo.type + "_degrade_youtubeSDK";
                        degradedArticle.mVideo.setType("youtube");
                        degradedArticle.mVideo.id = article.mVideo.degrade.mVid;
                        // Uses the SDK player 0 when it is supported on this device, and player 4
                        // otherwise.
                        if (VideoPlayerController2.isPlayerSupported(getContext())) {
                            player.switchToPlayer0();
                        } else {
                            player.switchToPlayer4();
                        }
                        break;
                    }
                    type = null;
                    break;
                // Degrade type 3 gives no fallback, the same as any unknown type.
                case 3:
                    type = null;
                    break;
                default:
                    type = null;
                    break;
            }
            // A non-empty type means one of the cases above chose a player and rewrote the
            // article.
            if (!StringUtils.isEmpty(type)) {
                // The params set only the container, the type, the fragment and the stats.
                // contentLayout has to be a ViewGroup for the cast to succeed.
                VideoLayoutParams.Builder builder = new VideoLayoutParams.Builder();
                builder
                        .setContainer((ViewGroup) contentLayout)
                        .setType(6)
                        .setFragment(this)
                        .setStatParams(type, degradedArticle.mVideo.site, "video");
                player.init(getActivity(), builder.build());
                player.attachToFragment(this, degradedArticle);
                // Passes a null callback, so this degraded load never falls back again.
                player.loadVideo(degradedArticle, contentLayout.getWidth(), contentLayout.getHeight(), isAutoPlay, null);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are handed to the comment section's handler, which receives the section
        // instance, possibly null.
        CommentSectionFragment.CommentSectionResultHandler.handleActivityResult(requestCode, resultCode, data, commentSection);
    }

    @Override
    public ObservableEvent getSourceParam() {
        return sourceParam;
    }

    @Override
    public ObservableEvent getStatisticEvent(boolean isPlay) {
        // Play requests get a play event labelled with the view name. Other requests get an over
        // event labelled with the source name. Both merge the article event, including log extra,
        // with the flag set to match the event kind.
        if (isPlay) {
            ArticleEvents.VideoPlayEventEmpty event =
                    new ArticleEvents.VideoPlayEventEmpty();
            event.mView = "Immersive List Page";
            event.mergeArticleParamsToViewWithPrefix(
                    buildArticleEvent(true), true);
            return event;
        } else {
            ArticleEvents.VideoOverEventEmpty event =
                    new ArticleEvents.VideoOverEventEmpty();
            event.mSource = "Immersive List Page";
            event.mergeArticleParamsToViewWithPrefix(
                    buildArticleEvent(true), false);
            return event;
        }
    }

    /**
     * Builds an aggregate event from the log extra JSON, when requested and non-empty, and from
     * the article's stat item, when an article exists.
     */
    private ObservableEvent buildArticleEvent(boolean includeLogExtra) {
        ArticleEvents.ArticleAggrEvent event = new ArticleEvents.ArticleAggrEvent();

        if (includeLogExtra && !TextUtils.isEmpty(logExtra)) {
            event.combineJsonObject(logExtra);
        }

        if (article != null) {
            event.combineEvent(article.toStatItem());
        }

        return event;
    }

    /**
     * Runs only from DEFAULT or OPENED and only with a usable source rectangle. Otherwise the page
     * goes straight to OPENED with no animation, and pendingAction is not acted on here.
     */
    private void startEnterAnimation() {
        if ((playState == PLAY_STATE_DEFAULT || playState == PLAY_STATE_OPENED)
                && videoRectInScreen != null
                && videoRectInScreen.width() > 0 && videoRectInScreen.height() > 0) {
            playState = PLAY_STATE_OPENING;

            final Runnable frameUpdateRunnable = new Runnable() {
                @Override
                public void run() {
                    // Measured when the runnable runs, so the start rectangle is relative to
                    // videoLayout's laid-out screen position.
                    int locationInScreen[] = new int[2];
                    videoLayout.getLocationOnScreen(locationInScreen);

                    Rect start = new Rect(videoRectInScreen);
                    // For example, a source top of 400 with videoLayout at screen y 100 gives
                    // start.top 300.
                    start.offset(-locationInScreen[0], -locationInScreen[1]);
                    int endWidth = videoRectInScreen.width();
                    // The end frame is 16:9 at the source width, placed at the origin. A width of
                    // 1080 gives a height of 1080*9/16 = 607 by integer division.
                    Rect end = new Rect(0, 0, endWidth, endWidth * 9/16);

                    PropertyValuesHolder pvh1 = PropertyValuesHolder.ofObject("rect", new RectEvaluator(), start, end);
                    PropertyValuesHolder pvh2 = PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f);
                    final ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(pvh1, pvh2);

                    // Each frame moves and resizes videoLayout and fades in detailLayout.
                    animator.addUpdateListener(new FrameAnimatorUpdateListener());
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Becoming OPENED first is required, because autoOpenComment checks
                            // for that state.
                            playState = PLAY_STATE_OPENED;
                            autoOpenComment();
                        }
                    });

                    // The details start invisible so the alpha animation fades them in from 0.
                    detailLayout.setAlpha(0.0f);

                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)videoLayout.getLayoutParams();
                    // Puts videoLayout at the start rectangle before the animator runs, so the
                    // first frame does not jump.
                    params.topMargin = start.top - videoLayout.getTop();
                    params.height = start.height();
                    videoLayout.setLayoutParams(params);
                    // Mode 1 sets up the player without loading and then resets to 0. Mode 2 loads
                    // with autoplay.
                    if(pendingAction == 1) {
                        startPlayer();
                        pendingAction = 0;
                    } else if(pendingAction == 2){
                        playVideo(true);
                    }
                    animator.start();
                }
            };

            // If the view is already sized, the animation runs now. If both sides are zero, it
            // waits for the next global layout, removes that one-shot listener, then runs.
            if (videoLayout.getWidth() > 0 && videoLayout.getHeight() > 0) {
                frameUpdateRunnable.run();
            } else {
                if (videoLayout.getWidth() == 0 && videoLayout.getHeight() == 0) {
                    videoLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The removal method was renamed in API 16. Older versions use the old
                            // name.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                videoLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                videoLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                            frameUpdateRunnable.run();
                        }
                    });
                }
            }

        } else {
            // Without an animation the page counts as shown at once, so back presses and
            // isNotShown behave as if it had opened.
            playState = PLAY_STATE_OPENED;
        }
    }

    /**
     * Opens the comment panel, labelled "comment_cell", only when the keyboard was requested, the
     * page is OPENED, and the section is added with its panel hidden.
     */
    private void autoOpenComment() {
        if (showKeyboard && playState == PLAY_STATE_OPENED) {
            if (commentSection != null && commentSection.isAdded() && !commentSection.isCommentPanelShown()) {
                commentSection.showCommentPanel("comment_cell");
            }
        }
    }

    /**
     * Keeps the player's size in step with each animation frame.
     */
    private void applyVideoSize(int width, int height) {
        videoManager.onSizeChanged(width, height);
    }

    /**
     * Only an OPENED page can close, so back presses or swipes during either animation are
     * ignored. It shrinks from the current frame back to the source rectangle while fading the
     * details out, or finishes at once when a size is unusable.
     */
    private void startExitAnimation() {
        if (playState == PLAY_STATE_OPENED) {

            final Runnable setResultRunnable = new Runnable() {
                @Override
                public void run() {
                    finishWithResult();
                }
            };

            if (videoRectInScreen != null
                    && videoRectInScreen.width() > 0 && videoRectInScreen.height() > 0
                        && videoLayout != null
                    && videoLayout.getWidth() > 0 && videoLayout.getHeight() > 0) {
                playState = PLAY_STATE_CLOSING;
                int locationInScreen[] = new int[2];
                videoLayout.getLocationOnScreen(locationInScreen);
                Rect start = new Rect(videoRectInScreen);
                start.offset(-locationInScreen[0], -locationInScreen[1]);
                // The reverse animation starts from videoLayout's current size at the origin,
                // whatever the enter animation ended on.
                Rect end = new Rect(0, 0, videoLayout.getWidth(), videoLayout.getHeight());

                // The start and end values are swapped compared with the enter animation, so the
                // frame moves back toward the source rectangle.
                PropertyValuesHolder pvh1 = PropertyValuesHolder.ofObject("rect", new RectEvaluator(), end, start);
                PropertyValuesHolder pvh2 = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f);
                final ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(pvh1, pvh2);

                animator.addUpdateListener(new FrameAnimatorUpdateListener());
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The animation ending is the only trigger for finishing the activity on
                        // the animated path.
                        playState = PLAY_STATE_CLOSED;
                        setResultRunnable.run();
                    }
                });

                animator.start();
            } else {
                setResultRunnable.run();
            }
        }
    }

    /**
     * Hides the play button, returns RESULT_OK with the article's group id when there is one, and
     * finishes with no transition animation, since the shrinking frame already acts as the
     * transition.
     */
    private void finishWithResult() {
        setPlayButtonVisible(false);
        Intent intent = new Intent();
        if (article != null) {
            intent.putExtra("group_id", article.mGroupId);
        }
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
        getActivity().overridePendingTransition(0, 0);
        playState = PLAY_STATE_CLOSED;
    }

    /**
     * Merges the source param, a play statistic event and the article event without log extra,
     * then the extra map, the optional JSON and, when asked and non-empty, the log extra before
     * reporting.
     */
    private void reportStatistic(BaseEvent event, Map<String, Object> extraMap, JSONObject extraParam, boolean includeLogExtra) {
        event.combineEvent(
                getSourceParam(), getStatisticEvent(true),
                buildArticleEvent(false));

        event.combineMap(extraMap);
        if (extraParam != null) {
            event.combineJsonObject(extraParam);
        }
        if (includeLogExtra && !StringUtils.isEmpty(logExtra)) {
            event.combineJsonObject(logExtra);
        }

        EventReporter.report(getContext(), event);
    }

    /**
     * The back button, the hide-comments area and the back key all lead here.
     */
    private void handleBack() {
        startExitAnimation();
    }

    /**
     * Used only by startPlayer. On entering full screen it hides the comment panel and closes any
     * comment detail.
     */
    private VideoPlayerController.FullscreenListener playerListener = new VideoPlayerController.FullscreenListener() {

        @Override
        public void onFullscreenChange(boolean fullScreen) {
            if (fullScreen) {
                if (commentSection != null) {
                    commentSection.hideCommentPanel();
                }
                commentDetailHelper.dispatchBackPressed(getChildFragmentManager());
            }
        }
    };

    @Override
    public void onCommentCountChanged(int diff) {
        // diff can be negative. A host activity that implements DetailPageCallback receives the
        // updated article.
        article.mCommentCount += diff;
        if (getActivity() instanceof DetailPageCallback) {
            ((DetailPageCallback) getActivity()).setArticle(article);
        }
    }

    @Override
    public void onCommentAdded(CommentItem comment) {
        // Each added comment raises the count by one.
        onCommentCountChanged(1);
    }

    @Override
    public void onListRefresh() {
        // the comment section reloads its own list
    }

    @Override
    public void onShowCommentDetail(CommentItem commentItem, ArrayList<CommentItem> hotComments, boolean needPublish) {
        CommentDetailPanel.showCommentDetail(commentItem, hotComments, article, this, logExtra, needPublish,
                getChildFragmentManager(), R.id.comment_detail_container);
    }

    /**
     * True in every state except OPENED, including during the animations.
     */
    @Override
    public boolean isNotShown() {
        return playState != PLAY_STATE_OPENED;
    }

    @Override
    public void onCommentItemClicked(CommentItem commentItem) {
    }

    @Override
    public void onCommentListHidden() {
    }

    /**
     * A PlayEvent from the player closes the page just as back does.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBackClickEvent(PlayEvent event) {
        startExitAnimation();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommentClickEvent(PlayEventInfo playEventInfo) {
        openCommentPage(playEventInfo);
    }

    /**
     * Removes the last comment dialog. If the player is full screen, it drops the full-screen
     * status bar and resumes playback, then rebinds the player view to this article.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoCommentCloseEvent(PlayRecord playRecord) {
        if (commentDetailDialog != null) {
            getChildFragmentManager().beginTransaction().remove(commentDetailDialog).commit();
        }
        if (VideoPlayerController2.getInstance().isFullscreen()) {
            StatusBarUtils.setFullscreen(getActivity(), false);
            VideoPlayerController2.getInstance().resume();
        }
        VideoPlayerView videoPlayerView = VideoPlayerController2.getInstance().getPlayerView();
        if (videoPlayerView != null) {
            videoPlayerView.bindArticle(article);
        }
    }

    /**
     * A comment posted from the panel over the page (the host's bar) joins the page's own comments.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommentPostedOverPage(CommentItem comment) {
        // Only comments with this article's group id are added. Comments for other articles are
        // ignored.
        if (commentSection != null && comment.mGroupId == article.mGroupId) {
            commentSection.listComment(comment);
        }
    }

    /**
     * Acts only while the player is full screen. Showing the share dialog pauses playback, and
     * dismissing it resumes playback unless the user had paused it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareDialogShoworDismiss(ShareDialogEvent shareOrNot) {
        if (VideoPlayerController2.getInstance().isFullscreen()) {
            StatusBarUtils.setFullscreen(getActivity(), false);
            if (shareOrNot.flag) {
                VideoPlayerController2.getInstance().pause();
            } else {
                if (!VideoPlayerController2.getInstance().isPausedByUser()) {
                    VideoPlayerController2.getInstance().resume();
                }
            }
        }
    }

    /**
     * Any article comment dialog event drops the status bar out of full screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onArticleCommentDialogEvent(ArticleFlagPair pair) {
        StatusBarUtils.setFullscreen(getActivity(), false);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoManager != null) {
            videoManager.onPause(getActivity());
        }
    }

    @Override
    public void onResume() {
        // The first resume is skipped. Later resumes reload with autoplay when the player has no
        // current video, and resume it otherwise.
        super.onResume();
        if (!firstResume) {
            if (!videoManager.hasCurrent()) {
                playVideo(true);
            } else {
                videoManager.onResume(getContext());
            }
        } else {
            firstResume = false;
        }
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onViewCreated.
        super.onDestroy();
        EventBus.getDefault().unregister(VideoDetailFragment2.this);
    }

    /**
     * Shared by both animations. It reads the "alpha" and "rect" values that each animator
     * defines, and applies the rect's top, height and width to videoLayout and to the player.
     */
    private class FrameAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            detailLayout.setAlpha((Float) animation.getAnimatedValue("alpha"));
            Rect rect = (Rect)animation.getAnimatedValue("rect");
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)videoLayout.getLayoutParams();
            params.topMargin = rect.top;
            params.height = rect.height();
            params.width = rect.width();

            videoLayout.setLayoutParams(params);

            applyVideoSize(rect.width(), rect.height());
        }
    }

    /**
     * The back button and the hide-comments area both close the page. The add-comment bar opens
     * the panel with source "bottom_bar" once the section is added.
     */
    private class DetailClickListener extends BaseFocusListener {

        /**
         * Actions run on a single click, not on a repeat within 500 ms.
         */
        @Override
        public void doClick(View v, boolean repeated) {
            if (!repeated) {
                switch (v.getId()) {
                    case R.id.back_btn:
                        handleBack();
                        break;
                    case R.id.hide_comments_view:
                        handleBack();
                        break;
                    case R.id.add_comment_bar:
                        if (commentSection != null && commentSection.isAdded()) {
                            commentSection.showCommentPanel("bottom_bar");
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Moves each edge linearly and truncates to int. For example, at fraction 0.5 with top 300
     * moving to 0, top is 150. One result Rect is reused for every frame, so each animation
     * creates its own evaluator.
     */
    private class RectEvaluator implements TypeEvaluator {
        Rect result = new Rect();

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            return interpolate(fraction, (Rect) startValue, (Rect) endValue);
        }

        public Rect interpolate(float fraction ,Rect start, Rect end) {
            result.set((int)(start.left + (end.left - start.left) * fraction),
                    (int)(start.top + (end.top - start.top) * fraction),
                    (int)(start.right + (end.right - start.right) * fraction),
                    (int)(start.bottom + (end.bottom - start.bottom) * fraction));
            return result;
        }
    }

    /**
     * Does nothing until the player and its view exist.
     */
    private void setPlayButtonVisible(boolean visible) {
        if (videoManager != null && videoManager.getPlayerView() != null) {
            videoManager.getPlayerView().setPlayButtonVisible(visible);
        }
    }


    /**
     * A swipe closes the page unless the comment section is added and its panel is open.
     */
    @Override
    public void onSwipe(View view) {
        if (commentSection == null
                || !commentSection.isAdded()
                    || !commentSection.isCommentPanelShown()) {
            startExitAnimation();
        }
    }

    /**
     * Pauses a full-screen player and builds CommentActivity extras. It replaces the shared (6,
     * "immersive_list") feed state with a one-cell state holding the clicked article, then opens
     * the extras as a dialog once the over-event JSON arrives.
     */
    private void openCommentPage(final PlayEventInfo playEventInfo) {
        if (VideoPlayerController2.getInstance().isFullscreen()) {
            VideoPlayerController2.getInstance().pause();
        }
        Article clickedArticle = playEventInfo.article;
        final Intent intent = new Intent(getActivity(), CommentActivity.class);
        intent.putExtra("list_type", 6);
        intent.putExtra("view_comments", true);
        intent.putExtra("is_jump_comment", true);
        // The keyboard opens only for an article that has no comments yet, for example a comment
        // count of 0.
        intent.putExtra("show_keyboard", clickedArticle.mCommentCount > 0 ? false : true);

        // initialize adapter data
        List<CellRef> articleCells = new ArrayList<>();
        CellRef cellRef = new CellRef(CellRef.TYPE_ARTICLE);
        cellRef.article = clickedArticle;
        articleCells.add(cellRef);
        // Position 0 points at the only cell, which holds the clicked article.
        FeedState mPendingState = new FeedState();
        mPendingState.position = 0;
        mPendingState.articles = articleCells;
        // Feed state that holds only the clicked article
        AppCore.getInstance().putFeedState(mPendingState, 6, "immersive_list");

        ObservableEvent event = getStatisticEvent(false);
        Observable<JSONObject> observable = event.getObservable();
        // The dialog is opened on the main thread. onCompleted and onError do nothing, so the
        // dialog only appears after onNext.
        observable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onNext(JSONObject jsonObject) {
                        handleSource(jsonObject);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    // Adds the source JSON and view category to the extras and shows a
                    // CommentDialogFragment built from them.
                    public void handleSource(JSONObject rawParam) {
                        if (VideoPlayerController2.getInstance().isFullscreen()) {
                            VideoPlayerController2.getInstance().pause();
                        }
                        intent.putExtra("detail_source", rawParam.toString());
                        intent.putExtra("detail_view", playEventInfo.category);
                        commentDetailDialog = CommentDialogFragment.newInstance(intent);

                        // When a stat event is present, it attaches its values to the extras
                        // bundle before the bundle becomes the dialog's arguments.
                        if (playEventInfo.statEvent != null) {
                            commentDetailDialog.setArguments(playEventInfo.statEvent.attachToBundle(intent.getExtras()));
                        } else {
                            commentDetailDialog.setArguments(intent.getExtras());
                        }

                        // Shown in this fragment's child manager, tagged with this class's simple
                        // name.
                        commentDetailDialog.show(getChildFragmentManager().beginTransaction(), VideoDetailFragment2.this.getClass().getSimpleName());
                    }
                });
    }

    /**
     * The article argument is not read. The event is built from this page's article and always
     * includes log extra.
     */
    @Override
    public void reportArticleEvent(BaseEvent event, Article article, Map<String, Object> extra) {
        reportStatistic(event, extra, null, true);
    }

    /**
     * Builds the same merge as reportStatistic without extra JSON, and adds the passed log extra
     * whenever it is non-empty.
     */
    private void reportArticleStatistic(BaseEvent event, Article article, Map<String, Object> extra, String logExtra) {
        event.combineEvent(
                getSourceParam(), getStatisticEvent(true),
                buildArticleEvent(false));

        event.combineMap(extra);
        if (!StringUtils.isEmpty(logExtra)) {
            event.combineJsonObject(logExtra);
        }
        EventReporter.report(getContext(), event);
    }
}
