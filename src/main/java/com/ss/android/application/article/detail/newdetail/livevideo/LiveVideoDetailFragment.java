/*
 * Shows one page of a swipeable live-video detail pager: the video, the author, title and counts,
 * and a bottom bar for like, favorite, share and comments. Each instance is bound to one pager
 * position and gets that position's article, the current page and its logging context from the
 * hosting activity through the nested Host interface. Playback, stay timing and enter events run
 * only while this position is the host's current page, which is checked on resume, on page
 * selection and after a load-more event. Video goes through the shared VideoPlayerController2
 * singleton, which each page re-initialises for its own container. Comments open in a child
 * fragment laid over the content.
 */
package com.ss.android.application.article.detail.newdetail.livevideo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.application.app.batchaction.ActionSender;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.ArticleEventReporter;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.DoubleTapHelper;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.application.app.icon.IconDrawables;
import com.ss.android.application.app.mainpage.CircularProgressView;
import com.ss.android.application.app.nativeprofile.launch.ProfileLauncher;
import com.ss.android.application.app.view.InterceptableRelativeLayout;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.ArticleUtils;
import com.ss.android.application.article.article.DiggBuryController;
import com.ss.android.application.article.article.SpipeItem;
import com.ss.android.application.article.comment.CommentActionListener;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.detail.AnimationImageView;
import com.ss.android.application.article.detail.DetailCommentHelper;
import com.ss.android.application.article.detail.NewDetailActivity;
import com.ss.android.application.article.detail.StatisticsSource;
import com.ss.android.application.article.detail.newdetail.comment.CommentSectionFragment;
import com.ss.android.application.article.detail.newdetail.commentdetail.CommentDetailPanel;
import com.ss.android.application.article.share.ArticleShareHelper;
import com.ss.android.application.article.share.BaseDetailActionDialog;
import com.ss.android.application.article.video.VideoLayoutParams;
import com.ss.android.application.article.video.VideoPlayerController;
import com.ss.android.application.article.video.VideoPlayerController2;
import com.ss.android.application.article.video.VideoPlayerManager;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.image.ImageInfo;
import com.ss.android.framework.page.AbsActivity;
import com.ss.android.framework.page.PageFragment;
import com.ss.android.framework.statistic.event.BaseEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.ObservableEvent;
import com.ss.android.framework.statistic.event.StatEventLabels;
import com.ss.android.framework.statistic.params.EventParams2;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.iconfont.IconFontImageView;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The implemented callback interfaces let the share, comment and statistics helpers call back into
 * this page for its article, its comment counts and the context attached to each event.
 */
public class LiveVideoDetailFragment extends PageFragment implements ArticleEventReporter, CommentActionListener,
        DetailCommentHelper.DetailCommentHelperCallback, CommentSectionFragment.CommentSectionListener,
        StatisticsSource {
    /**
     * Argument key for the pager position; readArguments reads it back with a default of -1, so a
     * missing argument matches no valid page.
     */
    private static final String KEY_LIVE_POSITION = "live_video_position";
    /**
     * Tag of the single comment-section child fragment, used to add it at most once and to find it
     * again for removal, back handling and detail panels.
     */
    private static final String COMMENT_SECTION_FRAGMENT_TAG = "comment_section_fragment";

    private ViewGroup rootView;
    private ViewGroup videoContainer;
    private SSImageView videoCover;
    private AnimationImageView favorView;
    private SSImageView authorAvatar;
    private TextView authorName;
    private View titleBar;
    private TextView titleText;
    private TextView viewsCountText;
    private TextView digCountText;
    private TextView commentCountView;
    private View backButton;
    private View moreButton;
    private View diggLayout;
    private View diggImage;
    private IconFontImageView repostIcon;

    private View commentFragmentContainer;
    private View bottomPanel;
    private CircularProgressView progressBar;
    private View errorLayout;

    private AppCore appCore;
    private ActionSender actionSender;
    private ArticleShareHelper shareHelper;
    private DetailCommentHelper detailCommentHelper;
    private Context context;
    /**
     * Article for this position, or null until the host has loaded it; bindViews shows a loading
     * or error state for null, and onLoadMoreEnd can fill it in later.
     */
    private Article article;
    /**
     * This page's index in the host pager, compared with Host.getCurrentPosition() to decide
     * whether this page is the visible one.
     */
    private int livePosition;
    private DiggBuryController diggBuryController;

    /**
     * Logging context, refreshed from the host each time this page becomes current and merged into
     * every event by reportArticleEvent.
     */
    private ObservableEvent sourceParam;
    private String extraJson;
    private View loadingView;

    /**
     * True until the first handleResume after the view is created; onDestroyView sets it back so a
     * re-created view takes the first-resume path again.
     */
    private boolean firstResume = true;
    /**
     * Video size in pixels, set by computeVideoSize and passed to loadVideo and to the cover's
     * layout size.
     */
    private int videoWidth;
    private int videoHeight;


    /**
     * Start of the current visit in milliseconds; 0 means no visit is being timed, so
     * reportStayTime does nothing.
     */
    private long stayStartMillis = 0L;

    /**
     * The position is kept in the arguments Bundle so that a fragment re-created by the system
     * still finds it in onCreate.
     */
    public static LiveVideoDetailFragment newInstance(int position) {
        LiveVideoDetailFragment fragment = new LiveVideoDetailFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_LIVE_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controller must exist before readArguments, because readArguments hands it the
        // article.
        diggBuryController = new DiggBuryController(getContext());

        readArguments();
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            livePosition = bundle.getInt(KEY_LIVE_POSITION, -1);
            // Cast without a check: the hosting activity must implement Host, or this throws
            // ClassCastException.
            Host host = (Host) getActivity();
            article = host.getArticle(livePosition);
            EventParams2.setItemInfo(eventParamHelper, article);
            // Registered here and removed in onDestroy, so the listener lives past the view; it
            // reacts only to selections of this page's own position.
            host.addPageChangeListener(pageChangeListener);
            diggBuryController.setArticle(article);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.live_video_detail_fragment, container, false);
        videoContainer = (ViewGroup) rootView.findViewById(R.id.video_container);
        videoCover = (SSImageView) rootView.findViewById(com.ss.android.media.R.id.video_cover);
        // The activity serves as the context for every later image load, format call and event
        // report.
        context = getActivity();
        favorView = (AnimationImageView) rootView.findViewById(R.id.action_favor);
        favorView.setIconDrawables(IconDrawables.buildStyledIcon(getContext(), R.style.FontIcon_LiveVideoFavIconPressed),
                IconDrawables.buildStyledIcon(getContext(), R.style.FontIcon_LiveVideoFavIconUnPressed));
        favorView.setOnClickListener(clickListener);
        authorAvatar = (SSImageView) rootView.findViewById(R.id.author_avatar);
        authorName = (TextView) rootView.findViewById(R.id.author_name);
        titleBar = rootView.findViewById(R.id.title_bar);
        titleText = (TextView) rootView.findViewById(com.facebook.ads.R.id.title);
        viewsCountText = (TextView) rootView.findViewById(R.id.views_count_txt);
        digCountText = (TextView) rootView.findViewById(R.id.dig_count);
        repostIcon = (IconFontImageView) rootView.findViewById(R.id.action_repost);
        backButton = rootView.findViewById(R.id.back);
        backButton.setOnClickListener(clickListener);
        moreButton = rootView.findViewById(R.id.more);
        moreButton.setOnClickListener(clickListener);
        diggLayout = rootView.findViewById(R.id.digg_layout);
        diggLayout.setOnClickListener(clickListener);
        diggImage = rootView.findViewById(R.id.digg_img);
        commentCountView = (TextView) rootView.findViewById(R.id.action_view_badge);

        repostIcon.setOnClickListener(clickListener);
        repostIcon.setImageDrawable(IconDrawables.buildShareIcon(context, R.color.c0, 18));
        rootView.findViewById(R.id.write_comment_layout).setOnClickListener(clickListener);
        rootView.findViewById(R.id.action_view_container).setOnClickListener(clickListener);
        commentFragmentContainer = rootView.findViewById(R.id.comment_fragment_container);
        bottomPanel = rootView.findViewById(R.id.bottom_panel);

        progressBar = (CircularProgressView) rootView.findViewById(R.id.progress_bar);
        errorLayout = rootView.findViewById(R.id.error_layout);
        loadingView = rootView.findViewById(R.id.ss_loading);
        View retryButton = rootView.findViewById(R.id.retry_button);
        retryButton.setOnClickListener(clickListener);

        InterceptableRelativeLayout contentLayout = (InterceptableRelativeLayout) rootView.findViewById(R.id.content_layout);
        // On each new touch (ACTION_DOWN) the comment section and the comment input are closed
        // first; returning false leaves the gesture to reach the views below as usual.
        contentLayout.setOnInterceptTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    dismissCommentSection();
                    if (detailCommentHelper != null && detailCommentHelper.isCommentShowing()) {
                        detailCommentHelper.dismissComment();
                    }
                }
                return false;
            }
        });

        appCore = AppCore.getInstance();
        actionSender = new ActionSender(context, appCore);
        // extraJson may still be null here, since it is only read on resume or page selection; the
        // "more" click sets it again before opening the share dialog.
        shareHelper = new ArticleShareHelper((AbsActivity) getActivity(), eventParamHelper, actionSender, 200);
        shareHelper.bindPage(this);
        shareHelper.setArticle(article);
        shareHelper.setShareExtraJson(extraJson);
        shareHelper.bindDetailPage(this);
        // Only the digg icon and its count are given to the controller; the bury views are passed
        // as null.
        diggBuryController.setViews(diggImage, digCountText, null, null, rootView);
        diggBuryController.setBatchActionHandler(actionSender);

        // Registered here and unregistered in onDestroyView, so FavorEvent and LoadMoreEvent are
        // only handled while the view exists.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built once per view, with this fragment as both the helper's callback and its event
        // reporter.
        detailCommentHelper = new DetailCommentHelper((AbsActivity) getActivity(), eventParamHelper, null, actionSender, this, this);
        detailCommentHelper.setEventReporter(this);

        bindViews();
    }

    /**
     * With no article, the host's isLiveVideoLoaded chooses the state: true shows the spinner,
     * false shows the error layout. With an article, every view is filled from its fields. This
     * runs again from onLoadMoreEnd once a late article arrives.
     */
    private void bindViews() {
        if (article == null) {
            if (((Host) getActivity()).isLiveVideoLoaded(livePosition)) {
                showLoading();
            } else {
                showError();
            }
        } else {
            showContent();
            authorName.setText(article.mAuthorName);
            ImageLoader.loadImage(context, ImageInfo.getUrlFromImageInfo(article.mAuthorAvatar, false), authorAvatar,
                    R.drawable.ic_user_avatar_default);
            if (!StringUtils.isEmpty(article.mTitle)) {
                ViewUtils.setVisibility(titleText, View.VISIBLE);
                titleText.setText(article.mTitle);

            } else {
                ViewUtils.setVisibility(titleText, View.GONE);
            }
            // view_count is a format string whose placeholder takes the formatted count from
            // ArticleUtils.
            String viewCount = context.getString(com.ss.android.ad.R.string.view_count);
            String formatedViewCount = ArticleUtils.formatCount(context, article.mViewCount);
            viewsCountText.setText(String.format(viewCount, formatedViewCount));
            diggImage.setSelected(article.mUserDigg);
            digCountText.setSelected(article.mUserDigg);
            digCountText.setText(ArticleUtils.formatCount(context, article.mDiggCount));
            // INVISIBLE rather than GONE keeps the count's space in the layout when there are no
            // likes.
            ViewUtils.setVisibility(digCountText, article.mDiggCount > 0 ? View.VISIBLE : View.INVISIBLE);
            updateCommentCount();
            favorView.setSelected(article.mUserRepin);

            // Avatar and name open the profile only when the article allows it; otherwise they
            // have no click listener at all.
            if (article.mLiveVideoAvatarClickable) {
                authorAvatar.setOnClickListener(clickListener);
                authorName.setOnClickListener(clickListener);
            }
            // The controller is given the article again, because this path also runs after a late
            // load.
            diggBuryController.setArticle(article);
        }
    }

    /**
     * Each of the three state helpers shows exactly one of spinner, error layout or bottom panel
     * and hides the other two.
     */
    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        bottomPanel.setVisibility(View.GONE);
    }

    private void showContent() {
        progressBar.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        bottomPanel.setVisibility(View.VISIBLE);
    }

    private void showError() {
        progressBar.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        bottomPanel.setVisibility(View.GONE);
    }

    /**
     * The badge is hidden when there is no article or the count is zero or below; otherwise it
     * shows the formatted count.
     */
    private void updateCommentCount() {
        if (article != null && article.mCommentCount > 0) {
            ViewUtils.setVisibility(commentCountView, View.VISIBLE);
            commentCountView.setText(ArticleUtils.formatCount(context, article.mCommentCount));
        } else {
            ViewUtils.setVisibility(commentCountView, View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        handleResume();
    }

    /**
     * Decides what a resume means for this page. The first resume after view creation always sizes
     * the video and cover, but it reports an enter event and starts playback only when this is the
     * current page. Later resumes on the current page only refresh the logging context and then
     * start or resume the shared player.
     */
    private void handleResume() {
        // Stays -1 when the activity is not a Host, and the >= 0 check then keeps the page from
        // ever being treated as current.
        int currentPosition = -1;
        if (getActivity() instanceof Host) {
            currentPosition = ((Host) getActivity()).getCurrentPosition();
        }
        if (firstResume) {
            firstResume = false;
            updateVideoLayout();
            // First visit on the current page: the event parameters mark the entry as a click from
            // the double-list video position, the enter event is reported, playback starts and the
            // host is told this page is ready.
            if (currentPosition >= 0 && currentPosition == livePosition) {
                sourceParam = getSourceParam();
                extraJson = getExtraJson();
                eventParamHelper.putString("interaction_type", "click");
                eventParamHelper.putString("video_position", "double_list_video");
                eventParamHelper.putString("action_position", "double_list_video");
                eventParamHelper.putString("favor_position", "double_list_video");
                ArticleEvents.ArticleDetailEnterV3 event = new ArticleEvents.ArticleDetailEnterV3();
                event.mPosition = "double_list_video";
                // reportArticleEvent sends the combined event, and the next line sends its V3 form
                // separately, so each enter produces two reports.
                reportArticleEvent(event, article, null);
                EventReporter.report(context, event.toV3(eventParamHelper));
                playVideo();
                ((Host) getActivity()).onFragmentReady(this);
            }
        } else {
            if (currentPosition >= 0 && currentPosition == livePosition) {
                sourceParam = getSourceParam();
                extraJson = getExtraJson();
                // Playback starts from scratch only when the shared controller has nothing loaded;
                // otherwise the existing player is resumed, which keeps its position.
                if (!VideoPlayerController2.getInstance().hasCurrent()) {
                    this.playVideo();
                } else {
                    VideoPlayerController2.getInstance().onResume(getContext());
                }
            }
        }
    }

    /**
     * Sizes the cover to the computed video size, then loads the large image into it and preloads
     * the video for this article.
     */
    private void updateVideoLayout() {
        computeVideoSize();
        ViewUtils.setLayoutSize(videoCover, videoWidth, videoHeight);
        if (article != null) {
            ImageLoader.loadImage(context,
                    ImageInfo.getUrlFromImageInfo(article.mLargeImage, false),
                    videoCover, 0, null, 0, 0, false);
            VideoPlayerManager.preload(context, article);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        recordStartTime();
    }

    /**
     * Starts the stay timer only when this page is the current one, so pages the pager has created
     * but not shown are never timed.
     */
    private void recordStartTime() {
        int currentPosition = -1;
        if (getActivity() instanceof Host) {
            currentPosition = ((Host) getActivity()).getCurrentPosition();
        }
        if (currentPosition >= 0 && currentPosition == livePosition) {
            stayStartMillis = System.currentTimeMillis();
        }
    }

    /**
     * Stay time is reported only for the current page; the timer of any other page was never
     * started.
     */
    @Override
    public void onStop() {
        super.onStop();
        int currentPosition = -1;
        if (getActivity() instanceof Host) {
            currentPosition = ((Host) getActivity()).getCurrentPosition();
        }
        if (currentPosition >= 0 && currentPosition == livePosition) {
            reportStayTime();
        }
    }

    /**
     * Reports elapsed time since stayStartMillis and sets it back to 0, so a second call does
     * nothing until a timer is started again.
     */
    private void reportStayTime() {
        if (stayStartMillis > 0) {
            long keepTime = System.currentTimeMillis() - stayStartMillis;
            ArticleEvents.ArticleDetailStayV3 stayEvent = new ArticleEvents.ArticleDetailStayV3();
            // Integer division truncates to whole seconds before the cast: 4500 ms gives 4.0, and
            // 999 ms gives 0.0.
            stayEvent.mStayTime = (double) (keepTime / 1000L);
            reportArticleEvent(stayEvent, article, null);
            EventReporter.report(context, stayEvent.toV3Event(eventParamHelper));

            stayStartMillis = 0L;
        }
    }

    /**
     * The width is always the screen width. The height falls back to 16:9 when there is no
     * article, the video reports a zero width or height, or the large image is missing or has zero
     * width; otherwise it follows the large image's aspect ratio.
     */
    private void computeVideoSize() {
        videoWidth = ViewUtils.getScreenWidth(context);
        if (article == null || article.mVideo.width == 0 || article.mVideo.height == 0
                || article.mLargeImage == null || article.mLargeImage.mWidth == 0) {
            // 16:9 fallback, for example a 1080 px screen gives 1080 * 9 / 16 = 607 px, the .5
            // dropped by integer division.
            videoHeight = videoWidth * 9 / 16;
        } else {
            // Follows the cover image's ratio, for example a 1080 px screen and a 720x1280 image
            // give 1080 * 1280 / 720 = 1920 px.
            videoHeight = videoWidth * article.mLargeImage.mHeight / article.mLargeImage.mWidth;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reset so that a new view goes through the first-resume branch again, which re-sizes the
        // cover and reports entry.
        firstResume = true;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        // Removing the listener here pairs with the addition in readArguments.
        super.onDestroy();
        ((Host)getActivity()).removePageChangeListener(pageChangeListener);
    }

    /**
     * Toggles the like through DiggBuryController and reports the result. It returns true whenever
     * there is an article, even if the controller made no change. doubleClick is true only from
     * the long-press path and is recorded in like_by.
     */
    private boolean handleDigg(boolean doubleClick) {
        if (article != null) {
            ((Host) getActivity()).reportClick("click");
            // Stored before the digg call so the like event below can read it back from
            // eventParamHelper.
            eventParamHelper.putString("like_by", doubleClick ? "double_click" : "click_button");
            // Events are sent only when digg returns true; whether a like or a cancel is reported
            // depends on mUserDigg after the call.
            if (diggBuryController.digg(true, doubleClick)) {
                if (article.mUserDigg) {
                    ArticleEvents.ArticleDiggV3 digEvent = new ArticleEvents.ArticleDiggV3();
                    digEvent.likeBy = eventParamHelper.getTypedParam(String.class, "like_by", 2);
                    reportArticleEvent(digEvent, article, null);
                    EventReporter.report(BaseApplication.getInstance(),
                            digEvent.toV3(eventParamHelper));
                } else {
                    ArticleEvents.ArticleCancelDiggV3 diggEvent = new ArticleEvents.ArticleCancelDiggV3();
                    reportArticleEvent(diggEvent, article, null);
                    EventReporter.report(BaseApplication.getInstance(),
                            diggEvent.toV3(eventParamHelper));
                }
            }
            // The count's visibility is refreshed whatever digg returned, for example 1 like
            // cancelled to 0 makes the count invisible.
            ViewUtils.setVisibility(digCountText, article.mDiggCount > 0 ? View.VISIBLE : View.INVISIBLE);
            return true;
        }
        return false;
    }

    /**
     * Shows the comment container and adds the comment child fragment with a slide-in animation,
     * only if none with the tag exists yet; repeated taps just make the container visible again.
     * commitAllowingStateLoss avoids an exception if the state has already been saved.
     */
    private void showCommentSection(boolean forwardEmptyClick) {
        if (article != null) {
            ViewUtils.setVisibility(commentFragmentContainer, View.VISIBLE);
            eventParamHelper.putString("position", "detail");
            if (getChildFragmentManager().findFragmentByTag(COMMENT_SECTION_FRAGMENT_TAG) == null) {
                LiveVideoCommentFragment fragment = LiveVideoCommentFragment.newInstance(article, forwardEmptyClick, extraJson);
                getChildFragmentManager().beginTransaction().setCustomAnimations(
                        R.anim.card_slide_in_from_bottom, R.anim.card_slide_out_to_bottom).add(R.id.comment_fragment_container,
                        fragment, COMMENT_SECTION_FRAGMENT_TAG).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Removes the comment fragment with the slide animation and returns whether one was there;
     * callers use it to close comments before other actions.
     */
    private boolean dismissCommentSection() {
        boolean handled = false;
        Fragment fragment = getChildFragmentManager().findFragmentByTag(
                COMMENT_SECTION_FRAGMENT_TAG);
        if (fragment instanceof LiveVideoCommentFragment) {
            getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.card_slide_in_from_bottom, R.anim.card_slide_out_to_bottom).remove(fragment).commitAllowingStateLoss();
            handled = true;
        }
        return handled;
    }

    /**
     * Returns whatever child fragment sits in the comment container, which onShowCommentDetail
     * uses as the parent of the detail panel.
     */
    private Fragment getCommentDetailFragment() {
        return getChildFragmentManager().findFragmentById(R.id.comment_fragment_container);
    }

    /**
     * Flips the favorite flag on the article, adjusts its repin count, reports a favorite or
     * unfavorite event, updates the icon, stamps the last favorite time in AppCore and sends the
     * action through ActionSender.
     */
    private void toggleRepin() {
        if (article != null) {
            article.mUserRepin = !article.mUserRepin;
            boolean repin = article.mUserRepin;
            if (repin) {
                article.mRepinCount++;
                ArticleEvents.ArticleFavoriteV2 event = new ArticleEvents.ArticleFavoriteV2();
                event.mViewSection = "Bottom Bar";
                reportArticleEvent(event, article, null);
                EventReporter.report(context, event.toV3(eventParamHelper));
            } else {
                // Clamped at zero, for example a count already at 0 stays 0 instead of becoming
                // -1.
                article.mRepinCount = (int)Math.max(0L, article.mRepinCount - 1L);
                ArticleEvents.ArticleUnfavoriteV3 v3Event = new ArticleEvents.ArticleUnfavoriteV3();
                v3Event.mViewSection = "Bottom Bar";
                reportArticleEvent(v3Event, article, null);
                EventReporter.report(context, v3Event.toV3(eventParamHelper));
            }
            favorView.setSelected(repin);
            appCore.setLastFavoriteTime(System.currentTimeMillis());
            // Action code 4 is sent when favoriting and 5 when unfavoriting.
            actionSender.sendAction(repin ? 4 : 5, article);
        }
    }

    /**
     * A favorite made elsewhere for the same group id only updates the icon here; the article's
     * mUserRepin is not changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListFavorClick(NewDetailActivity.FavorEvent event) {
        if (article != null && event.groupId == article.mGroupId) {
            boolean repin = event.favored;
            favorView.setSelected(repin);
        }
    }

    /**
     * Binds the shared player to this page: it switches to a fresh player 2, builds layout params
     * for this page's container, attaches to this fragment and article and loads the video at the
     * computed size. The intercept callback can replace the load with a degraded source, and when
     * playback completes the host is asked to load more.
     */
    public void playVideo() {
        if (article != null) {
            ViewUtils.setVisibility(loadingView, BaseApplication.sHideVideoLoading ? View.GONE : View.VISIBLE);
            final VideoPlayerController2 playerController = VideoPlayerController2.getInstance();
            // The shared player is reset to a fresh native player before it is bound to this
            // article, so a previous page's video does not keep its layout or listeners.
            playerController.switchToPlayer2();

            VideoLayoutParams.Builder builder = new VideoLayoutParams.Builder();
            // Layout type 7, portrait only, with stat parameters from the article's video type and
            // site plus "small_video".
            builder.setContainer(videoContainer)
                    .setType(7)
                    .setStatParams(article.mVideo.type, article.mVideo.site, "small_video")
                    .setLandscapeEnabled(false)
                    .setSeekBarListener(createSeekBarListener());

            playerController.init(getActivity(), builder.build());
            playerController.attachToFragment(this, article);
            // When the video ends the host is asked for more items through requestLoadMore.
            playerController.setCompleteListener(new VideoPlayerController.CompleteListener() {
                @Override
                public void onCompleteAction() {
                    FragmentActivity fragmentActivity = getActivity();
                    if (fragmentActivity instanceof Host) {
                        ((Host) fragmentActivity).requestLoadMore();
                    }
                }
            });
            // The callback returns true only after it has started its own load: a leech video goes
            // through playDegradeVideo, and a YouTube video is reloaded as a copy on a
            // YouTube-capable player. It returns false for other videos and when the fragment is
            // detached.
            playerController.loadVideo(article, videoWidth, videoHeight, true, new VideoPlayerController.InterceptCallback() {
                @Override
                public boolean shouldIntercept() {
                    boolean interceptPlay = false;
                    if (!isAdded()) {
                        return false;
                    }

                    if (article.mVideo.isLeech()) {
                        interceptPlay = playDegradeVideo(article, videoContainer, true);
                    } else if (article.mVideo.isYoutube()) {
                        // The copy keeps the original article unchanged while its video type is
                        // rewritten for the degrade player.
                        final Article degradeArticle = new Article(article.mGroupId, article.mItemId, article.mAggrType);
                        degradeArticle.copyFrom(article);
                        String videoType;
                        // Player 0 with type "youtube" is chosen when isPlayerSupported holds,
                        // otherwise player 4 with "youtube_ps"; the stat type gets a matching
                        // suffix.
                        if (VideoPlayerController2.isPlayerSupported(context)) {
                            playerController.switchToPlayer0();
                            videoType = article.mVideo.type + "_degrade_youtubeSDK";
                            degradeArticle.mVideo.setType("youtube");
                        } else {
                            playerController.switchToPlayer4();
                            videoType = article.mVideo.type + "_degrade_youtubePS";
                            degradeArticle.mVideo.setType("youtube_ps");
                        }
                        VideoLayoutParams.Builder builder = new VideoLayoutParams.Builder();
                        builder.setContainer(videoContainer)
                                .setType(7)
                                .setStatParams(videoType, degradeArticle.mVideo.site, "small_video")
                                .setLandscapeEnabled(false)
                                .setSeekBarListener(createSeekBarListener());

                        playerController.init(getActivity(), builder.build());
                        playerController.attachToFragment(LiveVideoDetailFragment.this, degradeArticle);
                        // The replacement load passes no intercept callback, so it cannot be
                        // intercepted again.
                        playerController.loadVideo(degradeArticle, videoWidth, videoHeight, true, null);
                        interceptPlay = true;
                    }

                    return interceptPlay;
                }
            });
        }
    }

    /**
     * Builds the seek-bar listener shared by the normal and degraded players: a long press on the
     * video likes the article when double-tap like is enabled, and the loading indicator follows
     * the player's loading state.
     */
    private VideoPlayerController.SeekBarListenerAdapter createSeekBarListener() {
        return new VideoPlayerController.SeekBarListenerAdapter() {
            @Override
            public boolean onViewLongClick(View view) {
                boolean handled =  false;
                if (DoubleTapHelper.getInstance().isDoubleTapLikeEnabled()) {
                    // On a successful like the double-tap tip is marked as triggered so it is not
                    // shown again.
                    handled = handleDigg(true);
                    if (handled) {
                        DoubleTapHelper.getInstance().markTipTriggered();
                    }
                }
                StatEventLabels.DoubleClickEvent event = new StatEventLabels.DoubleClickEvent();
                // A double-click event is reported on every long press, with result "like" when
                // handleDigg succeeded and "others" otherwise.
                eventParamHelper.putString("double_click_result", handled ? "like" : "others");
                event.combineMapV3(EventParams2.fillItemParams(eventParamHelper, null));
                EventReporter.report(getContext(), event);
                return handled;
            }

            @Override
            public void onVisibilityChanged(boolean loading) {
                ViewUtils.setVisibility(loadingView, loading ? View.VISIBLE : View.GONE);
            }
        };
    }

    /**
     * Only degrade types 1 and 2 with a non-empty vid give a video type. Type 3, unknown types and
     * an empty vid leave it null, and then nothing is played and false is returned. This path
     * sizes the player from the container's current size, not the computed video size.
     */
    protected boolean playDegradeVideo(Article article, View videoContainer, boolean backToList) {
        if (article.mVideo.degrade != null) {
            int degradeType = article.mVideo.degrade.mDegradeType;
            String videoType = null;
            // The degraded load runs on a copy, so the original article's video fields stay as
            // they were.
            final Article degradeArticle = new Article(article.mGroupId, article.mItemId, article.mAggrType);
            degradeArticle.copyFrom(article);

            VideoPlayerController2 controller = VideoPlayerController2.getInstance();
            switch (degradeType) {
            case 1:
                String path = article.mVideo.degrade.mVid;
                if (!StringUtils.isEmpty(path)) {
                    videoType = article.mVideo.type + "_degrade_encrypt";
                    degradeArticle.mVideo.setType("native_encrypt");
                    degradeArticle.mVideo.id = article.mVideo.degrade.mVid;
                    // Only the encrypted native case releases the current player before loading.
                    controller.releaseCurrent();
                }
                break;

            case 2:
                String id = article.mVideo.degrade.mVid;
                if (!StringUtils.isEmpty(id)) {
                    videoType = article.mVideo.type + "_degrade_youtubeSDK";
                    degradeArticle.mVideo.setType("youtube");
                    degradeArticle.mVideo.id = article.mVideo.degrade.mVid;
                    // Same player choice as the YouTube path in playVideo: player 0 when
                    // supported, otherwise player 4.
                    if (VideoPlayerController2.isPlayerSupported(context)) {
                        controller.switchToPlayer0();
                    } else {
                        controller.switchToPlayer4();
                    }
                }
                break;

            case 3:
                break;

            default:
                break;
            }

            if (!StringUtils.isEmpty(videoType)) {
                int moveTo = 7;
                VideoLayoutParams.Builder builder = new VideoLayoutParams.Builder();
                builder.setContainer((ViewGroup) videoContainer)
                        .setType(moveTo)
                        .setFragment(this)
                        .setStatParams(videoType, degradeArticle.mVideo.site, "small_video")
                        .setSeekBarListener(createSeekBarListener());

                controller.init(getActivity(), builder.build());
                controller.attachToFragment(this, degradeArticle);
                controller.loadVideo(degradeArticle, videoContainer.getWidth(), videoContainer.getHeight(), backToList, null);
                return true;
            }
        }
        return false;
    }

    /**
     * The log extra comes from the host; it is read on resume, on page selection and before
     * opening the profile.
     */
    private String getExtraJson() {
        return ((Host) getActivity()).getLogExtra();
    }

    @Override
    public ObservableEvent getSourceParam() {
        return ((Host) getActivity()).getSourceEvent();
    }

    /**
     * The click variant is a play event with view "click_double_list_video", and the other variant
     * is a video-over event with that source. Both carry the article's parameters, or an empty
     * aggregate event when there is no article.
     */
    @Override
    public ObservableEvent getStatisticEvent(boolean clickAction) {
        if (clickAction) {
            ArticleEvents.VideoPlayEventEmpty event = new ArticleEvents.VideoPlayEventEmpty();
            event.mView = "click_double_list_video";
            event.mergeArticleParamsToViewWithPrefix(getArticleEventParams(), true);
            return event;
        } else {
            ArticleEvents.VideoOverEventEmpty event = new ArticleEvents.VideoOverEventEmpty();
            event.mSource = "click_double_list_video";
            event.mergeArticleParamsToViewWithPrefix(getArticleEventParams(), false);
            return event;
        }
    }

    private ObservableEvent getArticleEventParams() {
        return article != null ? article.toStatItem() : new ArticleEvents.ArticleAggrEvent();
    }

    /**
     * Every article event is merged with the current source parameters, the click statistics
     * event, the article parameters, the log extra JSON and the optional map, then reported;
     * callers often also report a V3 form on their own.
     */
    @Override
    public void reportArticleEvent(BaseEvent event, Article article, Map<String, Object> params) {
        event.combineEvent(sourceParam, getStatisticEvent(true), getArticleEventParams());
        event.combineJsonObject(extraJson);
        event.combineMap(params);
        EventReporter.report(context, event);
    }

    @Override
    public void onCommentCountChanged(int commentCount) {
        if (article != null) {
            article.mCommentCount += commentCount;
            if (isAdded()) {
                updateCommentCount();
            }
        }
    }

    public boolean canDismissComment() {
        return false;
    }

    /**
     * Does nothing unless the fragment is attached and onViewCreated has built the helper.
     */
    public void showCommentDialog() {
        if (isAdded() && detailCommentHelper != null) {
            detailCommentHelper.showDialog();
        }
    }

    @Override
    public void onCommentAdded(CommentItem commentItem) {
        if (article != null) {
            article.mCommentCount++;
            if (isAdded()) {
                updateCommentCount();
            }
        }
    }

    /**
     * The comment list changed as a whole, so the shown count is read again.
     */
    @Override
    public void onListRefresh() {
        if (isAdded()) {
            updateCommentCount();
        }
    }

    /**
     * A signed-out user tried to post from the comment box: the helper shows its login dialog and
     * posts once it is dismissed logged in.
     */
    @Override
    public void onLoginRequired() {
        if (detailCommentHelper != null) {
            detailCommentHelper.showDialog();
        }
    }

    @Override
    public SpipeItem getSpipeItem() {
        return article;
    }

    @Override
    public long getExtraId() {
        return 0L;
    }

    @Override
    public void onShowCommentDetail(CommentItem comment, ArrayList<CommentItem> commentListSameCell,
                                  boolean forwardEmptyClick) {
        if (article != null) {
            Fragment fragment = getCommentDetailFragment();
            if (fragment != null) {
                CommentDetailPanel.showCommentDetail(comment, commentListSameCell, article, this,
                        null, forwardEmptyClick,
                        fragment.getChildFragmentManager(), R.id.comment_detail_container);
            }
        }
    }

    /**
     * Returns the comment fragment's handleBackPress result, or false when no comment fragment
     * exists, so the caller learns whether the back press was consumed.
     */
    public boolean isCommentSectionShowing() {
        boolean result = false;
        Fragment fragment = getChildFragmentManager().findFragmentByTag(COMMENT_SECTION_FRAGMENT_TAG);
        if (fragment instanceof LiveVideoCommentFragment) {
            result = ((LiveVideoCommentFragment) fragment).handleBackPress();
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.comment_fragment_container);
        if (fragment instanceof CommentSectionFragment) {
            CommentSectionFragment.CommentSectionResultHandler.handleActivityResult(requestCode, resultCode, data,
                    (CommentSectionFragment) fragment);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadMoreEnd(LiveVideoDetailActivity.LoadMoreEvent event) {
        if (article == null) {
            if (event.success) {
                readArguments();
                if (article == null) {
                    showError();
                } else {
                    bindViews();
                    recordStartTime();
                    updateVideoLayout();
                    handleResume();
                    // The pager selected this page before its article existed, so the
                    // page-selected path is run again to report entry, play and start the stay
                    // timer.
                    if (livePosition == ((LiveVideoDetailFragment.Host)getActivity()).getCurrentPosition()) {
                        pageChangeListener.onPageSelected(livePosition);
                    }
                }
            } else {
                showError();
            }

        }
    }

    /**
     * Tracks pager selection: selecting this page starts a visit, and selecting any other page
     * ends the timed visit through reportStayTime.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            if (position == livePosition) {
                sourceParam = getSourceParam();
                extraJson = getExtraJson();
                // Entries by page selection are marked as "swipe", unlike the "click" set on first
                // resume.
                eventParamHelper.putString("interaction_type", "swipe");
                eventParamHelper.putString("enter_from", "click_double_list_video");
                eventParamHelper.putString("video_position", "double_list_video");
                eventParamHelper.putString("action_position", "double_list_video");
                ArticleEvents.ArticleDetailEnterV3 event = new ArticleEvents.ArticleDetailEnterV3();
                event.mPosition = "double_list_video";
                reportArticleEvent(event, article, null);
                EventReporter.report(context, event.toV3(eventParamHelper));
                if (getActivity() instanceof Host) {
                    ((Host) getActivity()).onFragmentReady(LiveVideoDetailFragment.this);
                }
                playVideo();
                stayStartMillis = System.currentTimeMillis();
            } else {
                // Reports only if this page's timer was running, so unrelated pages send nothing.
                reportStayTime();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // The loading indicator is hidden while the pager is being dragged or settling.
            if (state != ViewPager.SCROLL_STATE_IDLE) {
                ViewUtils.setVisibility(loadingView, View.GONE);
            }
        }
    };

    /**
     * Routes every bottom-bar, title-bar, author and retry click by view id; most paths tell the
     * host about the click before acting.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.more) {
                ((Host) getActivity()).reportClick("click");
                dismissCommentSection();
                // The share helper gets the latest log extra, since it was built in onCreateView
                // when it may not yet have been read.
                shareHelper.setShareExtraJson(extraJson);
                shareHelper.showShareDialog(article,
                        BaseDetailActionDialog.PagePosition.DETAIL_PAGE_TITLEBAR,
                        BaseDetailActionDialog.DisplayMode.SHARE_AND_ACTIONS_ARTICLE);
            } else if (id == R.id.back) {
                dismissCommentSection();
                ((Host) getActivity()).reportBack("back_button");
                getActivity().onBackPressed();
            } else if (id == R.id.digg_layout) {
                handleDigg(false);
            } else if (id == R.id.action_favor) {
                toggleRepin();
            } else if (id == R.id.action_repost) {
                ((Host) getActivity()).reportClick("click");
                shareHelper.showShareDialog(article,
                        BaseDetailActionDialog.PagePosition.DETAIL_PAGE_BOTTOM_TOOLBAR,
                        BaseDetailActionDialog.DisplayMode.JUST_SHARE_ARTICLE);
            } else if (id == R.id.action_view_container) {
                ((Host) getActivity()).reportClick("click");
                // When there are no comments the section opens with forwardEmptyClick set to true.
                showCommentSection(article.mCommentCount == 0);
            } else if (id == R.id.write_comment_layout) {
                ((Host) getActivity()).reportClick("click");
                // track
                ArticleEvents.ArticleWriteCommentV3 commentV3 = new ArticleEvents.ArticleWriteCommentV3();
                commentV3.mLevel = 0;
                reportArticleEvent(commentV3, article, null);
                EventParams params = new EventParams(eventParamHelper, getClass());
                params.putString("comment_position", "bottom_bar");
                EventReporter.report(BaseApplication.getInstance(), commentV3.toV3(params));
                // Opens the comment input from the bottom bar after the write-comment event has
                // been reported.
                detailCommentHelper.showComment("", 0L, 0, "bottom_bar");
            } else if (id == R.id.author_avatar || id == R.id.author_name) {
                // A missing avatar image passes a null URL instead of throwing.
                String avatarUrl = article.mAuthorAvatar == null ? null : article.mAuthorAvatar.mImageInfoUrl;
                eventParamHelper.putString("log_extra_v1", getExtraJson());
                ProfileLauncher.getInstance().openProfileAlt(getContext(), article.mMediaId, avatarUrl,
                        article.mAuthorName, "detail_page_source", "detail", eventParamHelper);
            } else if (R.id.retry_button == id) {
                ((Host) getActivity()).retryLoad();
                // The spinner is shown at once after asking the host to retry.
                showLoading();
            }
        }
    };

    /**
     * Hides the comment container when run.
     */
    private final Runnable hideCommentsView = new Runnable() {
        @Override
        public void run() {
            ViewUtils.setVisibility(commentFragmentContainer, View.GONE);
        }
    };

    /**
     * What the pager activity must supply to each page: articles by position, the current
     * position, load state and more-loading, page-change listener registration, logging context,
     * click and back reporting, retry, and a ready signal from the page that becomes current.
     */
    public static interface Host {
        ObservableEvent getSourceEvent();
        String getLogExtra();
        void requestLoadMore();
        boolean isLiveVideoLoaded(int position);
        void addPageChangeListener(ViewPager.OnPageChangeListener listener);
        void removePageChangeListener(ViewPager.OnPageChangeListener listener);
        int getCurrentPosition();
        Article getArticle(int livePosition);
        void reportClick(String actionPosition);
        void reportBack(String actionPosition);
        void retryLoad();
        void onFragmentReady(LiveVideoDetailFragment fragment);
    }

}
