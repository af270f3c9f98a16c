/*
 * Runs a vertical list of videos that opens on the one article the saved feed state points at,
 * loads related videos on an I/O thread and appends the playable ones, then drives the shared
 * VideoPlayerController2 singleton so that one row plays at a time. Slide callbacks, completion
 * and progress listeners and taps all lead into autoPlayAt, which highlights a row and, if the
 * autoplay policy allows, binds the player to it through onLikeToggled. playPosition,
 * highlightPosition and autoPlayEnabled are the state that every path reads and writes. Stay times
 * per group id and for the whole page are reported on stop. Comment taps hand the list to a detail
 * activity or to an in-page comment dialog.
 */
package com.ss.android.application.article.video.page;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import com.bytedance.article.common.monitor.AStatusRateImpl;
import com.crashlytics.android.Crashlytics;
import com.ss.android.application.app.batchaction.ActionSender;
import com.ss.android.application.app.event2.ArticleFlagBundle;
import com.ss.android.application.app.event2.ArticleHolder;
import com.ss.android.application.app.bus.ShareDialogEvent;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.ArticleDbHelper;
import com.ss.android.application.app.core.ArticleEventReporter;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.DoubleTapHelper;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.app.guide.GuideScheduler;
import com.ss.android.application.app.guide.GuideTip;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.article.DiggBuryController;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.detail.ArticleDetailData;
import com.ss.android.application.article.detail.DetailArgs;
import com.ss.android.application.article.detail.RelatedItem;
import com.ss.android.application.article.detail.StatisticsSource;
import com.ss.android.application.article.feed.ArticleQueryThread;
import com.ss.android.application.article.feed.FeedState;
import com.ss.android.application.article.share.ArticleShareHelper;
import com.ss.android.application.article.share.BaseDetailActionDialog;
import com.ss.android.application.article.subscribe.SubscribeManager;
import com.ss.android.application.article.subscribe.SubscribeSource;
import com.ss.android.application.article.video.ItemSlideTracker;
import com.ss.android.application.article.video.ListExposureTracker;
import com.ss.android.application.article.video.VideoLayoutParams;
import com.ss.android.application.article.video.VideoPlayerController;
import com.ss.android.application.article.video.VideoPlayerController2;
import com.ss.android.application.article.video.VideoPlayerManager;
import com.ss.android.application.article.video.VideoPlayerView;
import com.ss.android.application.article.video.model.PlayEventInfo;
import com.ss.android.application.article.video.model.PlayRecord;
import com.ss.android.application.article.video.page.ImmersiveVideoAdapter.ActionListener;
import com.ss.android.application.article.video.page.ImmersiveVideoAdapter.ImmersiveVideoViewHolder;
import com.ss.android.application.article.video.view.CommentDialogFragment;
import com.ss.android.application.article.view.DoubleTapListener;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.handler.WeakHandler;
import com.ss.android.framework.page.AbsActivity;
import com.ss.android.framework.page.PageFragment;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.framework.statistic.event.BaseEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.ObservableEvent;
import com.ss.android.framework.statistic.event.StatEventLabels;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.framework.statistic.params.EventParams2;
import com.ss.android.network.threadpool.ThreadPools;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.util.StatusBarUtils;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.Logger;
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
import rx.functions.Action1;

/**
 * Row callbacks from the adapter arrive through ActionListener, follow changes through
 * SubscribeChangeListener, scroll position through the SlideListener methods, and several events
 * through EventBus on the main thread. As the StatisticsSource, the fragment supplies the page
 * parameters merged into each event it reports.
 */
@SuppressWarnings({"FieldCanBeLocal", "deprecation"})
public class ImmersiveVideoListFragment extends PageFragment
        implements ArticleEventReporter, StatisticsSource, SubscribeManager.SubscribeChangeListener,
        ItemSlideTracker.SlideListener, ActionListener {
    private static final String logTag = ImmersiveVideoListFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private ListExposureTracker scrollTracker;
    private ImmersiveVideoAdapter adapter;
    // Row bound to the player, or -1 for none. It is set when the player is attached, and reset by
    // onPlayerReleased, by highlightItem when the highlight moves to another row, and by
    // handleHiddenArticle.
    private int playPosition = -1;
    // Row whose colour mask is cleared and whose overlay is shown, or -1 before the first
    // highlight. It can run ahead of playPosition, for example when autoPlayAt highlights a row
    // and then refuses to play it during a fling.
    private int highlightPosition = -1;
    private Context context;
    // Article the page opened with. It seeds loadVideoList and is attached to page-level events
    // such as enter, more-videos, auto-play-next and the session stay.
    private Article currentArticle = null;
    private String categoryName;
    // Starts from the arguments and is then replaced by the highlighted row's source name.
    // sendStatistic merges it as JSON into most page events.
    private String logExtra;
    private String categoryConfigMark;

    // Each of these two flags selects a first-play path in restorePlayback and is cleared once
    // that path runs, so it takes effect on the first resume only.
    private boolean continuePlay = false;
    private boolean firstResume = true;
    private boolean viewComments = false;

    private AStatusRateImpl scrollStat;
    // Last state from the scroll listener. autoPlayAt refuses to play while it is SETTLING, and a
    // change to IDLE calls playHighlightedIfIdle.
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;
    // Gate read by every slide callback. It is cleared while the centring animation runs and while
    // the player is fullscreen, and set again on resume, when the animation ends or is cancelled,
    // and after the first play task.
    private boolean autoPlayEnabled = false;
    private ActionSender batchActionManager;
    // Wall-clock time of the last exit from fullscreen, read by wasStoppedRecently.
    private long lastPlayStopTime = 0L;
    private CommentDialogFragment commentDialog;
    // elapsedRealtime at the last resume. reportSessionDuration reads it and resets it to 0, so a
    // value of 0 means there is nothing to report.
    private long resumeElapsed;

    // Makes sure the ArticleFlagBundle for removing the first row is posted at most once for each
    // fragment instance.
    private boolean closeReported = false;
    // Set in onPause and cleared in onResume. onCommentClickEvent ignores EventBus comment taps
    // while it is set.
    private boolean paused;

    public static ImmersiveVideoListFragment newInstance() {
        return new ImmersiveVideoListFragment();
    }

    // True for 2000 ms after lastPlayStopTime. For example, leaving fullscreen at t and completing
    // the video at t+1500 gives true, so the completion listener does not move on. With the
    // initial 0 it is false.
    private boolean wasStoppedRecently() {
        return System.currentTimeMillis() - lastPlayStopTime < 2000;
    }

    // Stay accounting for one group. enterTime holds a wall-clock start while the row is
    // highlighted and 0 otherwise. Closing an interval adds its span to totalStayTime and keeps
    // the longest span in maxStayTime. For example, entering at 10000 and leaving at 13500 adds
    // 3500 to the total and sets max to at least 3500.
    public static class PlayStat {
        public long enterTime = 0L;
        public long totalStayTime = 0L;
        public long maxStayTime = 0L;
        public long groupId;
        public String logExtra;
        public Article article;

        public PlayStat(long groupId) {
            this.groupId = groupId;
        }
    }

    // Moves the highlight to position and optionally plays it. The call is dropped when the
    // position is already highlighted or out of range, or when the current highlight has no holder
    // on screen. Off-screen targets are reached by a smooth scroll. On-screen targets are centred
    // by an animated scroll.
    public void scrollAndPlay(final int position, final boolean play) {
        if (recyclerView == null || adapter == null
                || position == highlightPosition
                || position < 0
                || position > adapter.getItemCount() - 1) {
            return;
        }
        // Before any highlight, fromPosition is -1. No holder is found for it, so the method
        // returns at the next check.
        final int fromPosition = highlightPosition;
        final ImmersiveVideoViewHolder from = (ImmersiveVideoViewHolder)
                recyclerView.findViewHolderForAdapterPosition(fromPosition);
        final ImmersiveVideoViewHolder to = (ImmersiveVideoViewHolder)
                recyclerView.findViewHolderForAdapterPosition(position);
        if (from == null) {
            return;
        }
        // The target is not laid out. The player is released first, and after the smooth scroll
        // the delayed task plays only if the page is still resumed.
        if (to == null) {
            VideoPlayerController2.getInstance().release(true);
            recyclerView.smoothScrollToPosition(position);
            // After 400 ms, autoPlayAt needs the row to be laid out. If the scroll has not brought
            // it in by then, highlightItem and the holder check both find nothing and no play
            // happens.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (play && isPageResumed()) {
                        autoPlayAt(position, position, false);
                    }
                }
            }, 400);
        } else {
            // dy is the distance from the centre of the target's image to the centre of the list
            // on screen. For example, a list at y 100 with height 1000 gives parentY 600, and an
            // image at y 900 with height 400 gives dy = 900 + 200 - 600 = 500, so the list scrolls
            // content up by 500 px.
            View animFrom = to.itemView.findViewById(R.id.large_image);
            animScrollOffset = 0;
            int[] locations = new int[2];
            recyclerView.getLocationOnScreen(locations);
            int paddings = recyclerView.getHeight() / 2;
            int parentY = locations[1] + paddings;

            animFrom.getLocationOnScreen(locations);
            int childY = locations[1];
            int dy = childY + animFrom.getMeasuredHeight() / 2 - parentY;

            // scroll the target item to the vertical center of the list
            ValueAnimator animator = ValueAnimator.ofInt(0, dy);
            // Each frame scrolls only the difference from animScrollOffset. Frames skipped while
            // the page is not resumed do not advance the offset, so the next resumed frame scrolls
            // the accumulated amount.
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (isPageResumed()) {
                        int newOffset = (int) animation.getAnimatedValue();
                        recyclerView.scrollBy(0, newOffset - animScrollOffset);
                        animScrollOffset = newOffset;
                    }
                }
            });

            // Slide callbacks fired by this scroll would otherwise call autoPlayAt for rows passed
            // on the way. Disabling autoplay for the animation leaves starting playback to
            // onAnimationEnd.
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    autoPlayEnabled = false;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    autoPlayEnabled = true;
                    if (play) {
                        autoPlayAt(position, position, false);
                    }
                }

                // A cancelled animation re-enables autoplay but does not play the target.
                @Override
                public void onAnimationCancel(Animator animation) {
                    autoPlayEnabled = true;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.setDuration(600);
            animator.start();
            // The current video is released as soon as the animation starts, not when it ends, so
            // nothing plays while the list moves.
            VideoPlayerController2.getInstance().release(true);
        }
    }

    // Pixels already scrolled by the running centring animation. It is reset to 0 before each
    // animation.
    private int animScrollOffset = 0;

    // Returns null when the feed state holds no usable opening article, which leaves the fragment
    // without a view and skips initData. Otherwise it wires the views and starts the related-video
    // load.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.video_list_fragment, container, false);
        if (!initViews(rootView)) {
            return null;
        }
        initData();
        setEnterFrom("click_immersive_list_page", true);
        return rootView;
    }

    // The isRegistered guard prevents a second EventBus registration if the view is created again.
    // Without arguments the adapter starts empty and true is still returned.
    private boolean initViews(View rootView) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // With no view cache, rows leaving the screen go straight to the recycled pool and are
        // bound again when they come back.
        recyclerView.setItemViewCacheSize(0);
        context = getActivity();
        List<DetailArgs> articles = new ArrayList<>();
        Bundle args = getArguments();
        if (args != null) {
            int listType = args.getInt("list_type");
            categoryName = args.getString("category_name");
            categoryConfigMark = args.getString("category_config_mark");
            continuePlay = args.getBoolean("video_continue", false);
            viewComments = args.getBoolean("view_comments", false);
            logExtra = args.getString("log_extra");
            detailSource = args.getString("detail_source");
            // FeedState.position is used here as the index of the opening article, the same way
            // onArticleStatistic writes it. For example, 5 articles with position 5 are rejected, as is a
            // negative index. Returning false makes onCreateView return no view and skips
            // initData.
            FeedState state = AppCore.getInstance().getFeedState(listType, categoryName);
            List<CellRef> articleCells = state.articles;
            int firstItem = state.position;
            if (articleCells == null || articleCells.isEmpty() || articleCells.size() <= firstItem || firstItem < 0) {
                return false;
            }
            // Only this one cell seeds the list. The other rows arrive later through appendVideos.
            CellRef cell = articleCells.get(firstItem);
            DetailArgs detailArgs = new DetailArgs(cell.article, cell.logExtra);
            currentArticle = cell.article;
            articles.add(detailArgs);
        }
        // diggHelper must already exist here. That holds because onCreate runs before
        // onCreateView.
        batchActionManager = new ActionSender(getContext(), AppCore.getInstance());
        diggHelper.setBatchActionHandler(batchActionManager);
        adapter = new ImmersiveVideoAdapter(getContext(), articles, this, eventParamHelper);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        scrollTracker = new ListExposureTracker(this, 80);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                updateScrollState(newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollTracker.handleScroll(ImmersiveVideoListFragment.this.recyclerView);
                // The scroll-rate monitor is created lazily on the first scroll. Its errors are
                // logged to Crashlytics instead of breaking scrolling.
                if (scrollStat == null) {
                    scrollStat = new AStatusRateImpl(getActivity(), "detail_immersive_video");
                }
                try {
                    scrollStat.onScroll();
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        });
        recyclerView.setAdapter(adapter);

        floatMoreView = rootView.findViewById(R.id.float_more_video);
        floatMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // playPosition + 1 targets the row after the playing one. With nothing bound (-1)
                // this is row 0, which scrollAndPlay ignores if it is already highlighted.
                scrollAndPlay(playPosition + 1, true);
                sendStatistic(new ArticleEvents.ImmersivePlayMoreVideosTaped(), currentArticle, null, logExtra);
            }
        });

        topMoreView = rootView.findViewById(R.id.top_more_videos);
        backView = rootView.findViewById(R.id.back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        topTitleBar = rootView.findViewById(R.id.top_title_bar);

        return true;
    }

    // The subscription listener added here is removed in onDestroyView. The list load is held in
    // the inherited subscriptions.
    private void initData() {
        SubscribeManager.getInstance().addListener(this);
        subscribeVideoList();
    }

    // Restarts stay tracking for the highlighted row. reportStayTimes in onStop cleared the
    // previous stats.
    @Override
    public void onStart() {
        super.onStart();
        startStayTracking();
    }

    // The first resume starts playback through restorePlayback. Later resumes re-enable autoplay
    // and reattach the player through resumePlayback, except while the player is fullscreen. Every
    // resume then shows the overlay, restarts the session clock and rebinds the playing row's
    // bottom bar to its article.
    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        if (firstResume) {
            firstResume = false;
            restorePlayback();
        } else {
            if (!VideoPlayerController2.getInstance().isFullscreen()) {
                autoPlayEnabled = true;
                resumePlayback();
            } else {
                autoPlayEnabled = true;
            }
        }

        toggleOverlay(true);
        resumeElapsed = SystemClock.elapsedRealtime();
        if (recyclerView != null && adapter != null) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(playPosition);
            if (holder instanceof ImmersiveVideoViewHolder) {
                DetailArgs args = adapter.getItem(playPosition);
                if (args != null) {
                    ((ImmersiveVideoViewHolder) holder).bottomBar.setArticle(args.article);
                }
            }
        }
    }

    // Used when the page opens for comments. It highlights row 0 and opens its comment page
    // through onArticleStatistic without starting the player. The task is posted so it runs after
    // the pending layout, when row 0's holder can be found.
    private void playFirstVideo() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                DetailArgs args = adapter.getItem(0);
                if (args == null || args.article == null) {
                    return;
                }
                playPosition = 0;
                highlightItem(0);
                onArticleStatistic(args.article, eventParamHelper, null);
            }
        };
        recyclerView.post(task);
    }

    // Reattaches the player to a laid-out row with the same layout and listeners as onLikeToggled,
    // but does not call loadVideo or switch players. If the row has no holder at run time, nothing
    // changes.
    private Runnable createPlayRunnable(final int position) {
        return new Runnable() {
            @Override
            public void run() {
                final ImmersiveVideoViewHolder holder = (ImmersiveVideoViewHolder) recyclerView.findViewHolderForLayoutPosition(position);
                if (holder != null) {
                    VideoPlayerController2 controller = VideoPlayerController2.getInstance();
                    VideoLayoutParams.Builder builder = new VideoLayoutParams.Builder();
                    VideoLayoutParams layoutParams = builder.setParentView(holder.videoContainer)
                            .setContainer(getImmersiveContainer())
                            .setControlsView(holder.largeImage)
                            .setType(4)
                            .setStatParams(adapter.getItem(position).article.mVideo.type,
                                    adapter.getItem(position).article.mVideo.site, "video")
                            .setFullscreenListener(playStateListener)
                            .setSeekBarListener(new VideoPlayerController.SeekBarListenerAdapter() {
                                // A long press counts as a like only while DoubleTapHelper's
                                // always-show flag is set. The double-click event is reported in
                                // every case, with result like or others.
                                @Override
                                public boolean onViewLongClick(View view) {
                                    boolean diggStatus = false;
                                    if (DoubleTapHelper.getInstance().getAlwaysShowTip()) {
                                        diggStatus = onActionTriggered(holder, position, true,
                                                holder.bottomBar.diggView, holder.bottomBar.buryView, true);
                                        if (diggStatus) {
                                            DoubleTapHelper.getInstance().markTipTriggered();
                                        }
                                    }
                                    EventParams params = new EventParams(eventParamHelper, DoubleTapListener.class);
                                    EventParams2.setItemInfo(params, holder.article);
                                    params.putString("double_click_result", diggStatus ? "like" : "others");
                                    StatEventLabels.DoubleClickEvent event =
                                            new StatEventLabels.DoubleClickEvent();
                                    event.combineMapV3(EventParams2.fillDoubleClickParams(params, null));
                                    EventReporter.report(BaseApplication.getInstance(), event);
                                    return diggStatus;
                                }
                            })
                            .setLandscapeEnabled(adapter.getItem(position).article.mVideo.landscapeEnable)
                            .setFragment(ImmersiveVideoListFragment.this)
                            .build();
                    controller.init(getActivity(), layoutParams);
                    controller.setCompleteListener(playCompleteListener);
                    controller.setProgressListener(playProgressListener);
                    controller.onArticleBound(ImmersiveVideoListFragment.this, adapter.getItem(position).article);
                    // playPosition and the highlight change only after the controller is bound, so
                    // a missing holder leaves both as they were.
                    ImmersiveVideoListFragment.this.playPosition = position;
                    highlightItem(position);
                }
            }
        };
    }

    // Picks the first-play path in priority order: open comments, continue with the existing
    // player, or normal autoplay. Normal autoplay passes afterResume true, which skips the policy
    // checks and makes onLikeToggled load with tapToPlay false. The enter event is sent here, so
    // it is sent once for each fragment.
    private void restorePlayback() {
        Runnable task = null;
        if (viewComments) {
            task = new Runnable() {
                @Override
                public void run() {
                    viewComments = false;
                    playFirstVideo();
                }
            };
        } else if (continuePlay) {
            continuePlay = false;
            task = new Runnable() {
                @Override
                public void run() {
                    int position = 0;
                    Runnable playRunnable = createPlayRunnable(position);
                    playRunnable.run();
                    // Slide-driven autoplay stays off until the initial play task has run.
                    autoPlayEnabled = true;
                }
            };
        } else {
            task = new Runnable() {
                @Override
                public void run() {
                    int position = 0;
                    autoPlayAt(position, position, true);
                    autoPlayEnabled = true;
                }
            };
        }
        if (task != null) {
            recyclerView.post(task);
        }
        sendStatistic(new ArticleEvents.ImmersivePageEnter(), currentArticle, null, logExtra);
    }

    // If the current video has completed and this is not the last row, the list advances. Otherwise
    // the player is reattached to the same row. With playPosition -1 nothing happens.
    private void resumePlayback() {
        if (playPosition >= 0) {
            if (VideoPlayerController2.getInstance().getPlayState() == 7
                    && playPosition < adapter.getItemCount() - 1) {
                scrollAndPlay(playPosition + 1, true);
            } else {
                Runnable playRunnable = createPlayRunnable(playPosition);
                recyclerView.post(playRunnable);
            }
        }
    }

    // When the activity is finishing, the player is released even if keepPlaying skipped the
    // pause.
    @Override
    public void onPause() {
        super.onPause();
        // keepPlaying is set by onArticleStatistic when the running video is handed to the detail page. It
        // skips exactly one pause and is then cleared.
        if (keepPlaying) {
            keepPlaying = false;
        } else {
            VideoPlayerController2.getInstance().onPause(getContext());
        }
        if (getActivity().isFinishing()) {
            VideoPlayerController2.getInstance().release(true);
        }
        paused = true;
    }

    // Page duration and per-group stay times are reported, and pageStats is emptied, on every
    // stop.
    @Override
    public void onStop() {
        super.onStop();
        reportSessionDuration();
        reportStayTimes();
    }

    // Pairs with the addListener call in initData.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SubscribeManager.getInstance().removeListener(this);
    }

    // Loads and plays a row's video. A task posted to the list checks the row still has data and a
    // container, sets playPosition, switches to player 2, binds layout, listeners and article,
    // then calls loadVideo with the container's current size. tapToPlay selects type 5 over 4 and
    // is also passed to loadVideo.
    @Override
    public void onLikeToggled(final int position, final ImmersiveVideoViewHolder holder,
                               final boolean tapToPlay, boolean autoPlay) {
        Runnable playRunnable = new Runnable() {
            @Override
            public void run() {
                final DetailArgs args = adapter.getItem(position);
                if (args == null || args.article == null || holder == null || holder.videoContainer == null) {
                    return;
                }
                Logger.d(logTag, "handleListPlay, position-->" + position);
                final Article article = args.article;
                ViewGroup parent = holder.videoContainer;
                final ViewGroup container = parent;
                // Unlike createPlayRunnable, playPosition is set here before the player is
                // initialised and without a highlightItem call. Callers such as autoPlayAt
                // highlight first.
                playPosition = position;
                final VideoPlayerController2 controller = VideoPlayerController2.getInstance();
                VideoLayoutParams.Builder paramsBuilder = new VideoLayoutParams.Builder();
                VideoLayoutParams layoutParams = paramsBuilder
                        .setContainer(getImmersiveContainer())
                        .setControlsView(holder.largeImage)
                        .setParentView(parent)
                        .setStatParams(article.mVideo.type, article.mVideo.site, "video")
                        .setType(tapToPlay ? 5 : 4)
                        .setSeekBarListener(new VideoPlayerController.SeekBarListenerAdapter() {
                            @Override
                            public boolean onViewLongClick(View view) {
                                boolean diggStatus = false;
                                if (DoubleTapHelper.getInstance().getAlwaysShowTip()) {
                                    diggStatus = onActionTriggered(holder, position, true,
                                            holder.bottomBar.diggView, holder.bottomBar.buryView, true);
                                    if (diggStatus) {
                                        DoubleTapHelper.getInstance().markTipTriggered();
                                    }
                                }
                                EventParams params = new EventParams(eventParamHelper, DoubleTapListener.class);
                                EventParams2.setItemInfo(params, article);
                                params.putString("double_click_result", diggStatus ? "like" : "others");
                                StatEventLabels.DoubleClickEvent event =
                                        new StatEventLabels.DoubleClickEvent();
                                event.combineMapV3(EventParams2.fillDoubleClickParams(params, null));
                                EventReporter.report(BaseApplication.getInstance(), event);
                                return diggStatus;
                            }
                        })
                        .setFullscreenListener(playStateListener)
                        .setLandscapeEnabled(article.mVideo.landscapeEnable)
                        .setFragment(ImmersiveVideoListFragment.this)
                        .build();
                controller.switchToPlayer2();
                controller.init(getActivity(), layoutParams);
                controller.setCompleteListener(playCompleteListener);
                controller.setProgressListener(playProgressListener);
                controller.onArticleBound(ImmersiveVideoListFragment.this, article);
                controller.loadVideo(article, container.getWidth(),
                        container.getHeight(), tapToPlay, new VideoPlayerController.InterceptCallback() {

                            // falls back to a degraded player for H5 and YouTube sources
                            @Override
                            public boolean shouldIntercept() {
                                if (!isAdded()) {
                                    return false;
                                }
                                // Leech sources are handed to playDegradedVideo. When it returns
                                // false, the callback does not intercept the load. The YouTube
                                // branch always intercepts after reloading the video itself.
                                if (article.mVideo.isLeech()) {
                                    return playDegradedVideo(article, container, tapToPlay);
                                } else if (article.mVideo.isYoutube()) {
                                    // A separate Article is built through copyFrom, its video type
                                    // is changed, and it is bound to the player in place of the
                                    // row's article. The SDK player is used when isPlayerSupported
                                    // passes, and the other player otherwise.
                                    Article degradeArticle = new Article(article.mGroupId, article.mItemId, article.mAggrType);
                                    degradeArticle.copyFrom(article);
                                    String type;
                                    if (VideoPlayerController2.isPlayerSupported(context)) {
                                        controller.switchToPlayer0();
                                        // The stat type suffix records which fallback ran. For
                                        // example, a type of native becomes
                                        // native_degrade_youtubeSDK.
                                        type = article.mVideo.type + "_degrade_youtubeSDK";
                                        degradeArticle.mVideo.setType("youtube");
                                    } else {
                                        controller.switchToPlayer4();
                                        type = article.mVideo.type + "_degrade_youtubePS";
                                        degradeArticle.mVideo.setType("youtube_ps");
                                    }
                                    VideoLayoutParams.Builder degradeBuilder = new VideoLayoutParams.Builder();
                                    degradeBuilder.setParentView(container)
                                            .setContainer(getImmersiveContainer())
                                            .setType(tapToPlay ? 5 : 4)
                                            .setStatParams(type, degradeArticle.mVideo.site, "video")
                                            .setFullscreenListener(playStateListener)
                                            .setSeekBarListener(new VideoPlayerController.SeekBarListenerAdapter() {
                                                @Override
                                                public boolean onViewLongClick(View view) {
                                                    boolean diggStatus = false;
                                                    if (DoubleTapHelper.getInstance().getAlwaysShowTip()) {
                                                        diggStatus = onActionTriggered(holder, position, true,
                                                                holder.bottomBar.diggView, holder.bottomBar.buryView, true);
                                                        if (diggStatus) {
                                                            DoubleTapHelper.getInstance().markTipTriggered();
                                                        }
                                                    }
                                                    EventParams params = new EventParams(eventParamHelper, DoubleTapListener.class);
                                                    EventParams2.setItemInfo(params, holder.article);
                                                    params.putString("double_click_result", diggStatus ? "like" : "others");
                                                    StatEventLabels.DoubleClickEvent event =
                                                            new StatEventLabels.DoubleClickEvent();
                                                    event.combineMapV3(EventParams2.fillDoubleClickParams(params, null));
                                                    EventReporter.report(BaseApplication.getInstance(), event);
                                                    return diggStatus;
                                                }
                                            })
                                            .setLandscapeEnabled(degradeArticle.mVideo.landscapeEnable)
                                            .setFragment(ImmersiveVideoListFragment.this);
                                    controller.init(getActivity(), degradeBuilder.build());
                                    controller.onArticleBound(ImmersiveVideoListFragment.this, degradeArticle);
                                    controller.loadVideo(degradeArticle, container.getWidth(),
                                            container.getHeight(), tapToPlay, null);
                                    return true;
                                }
                                return false;
                            }

                        });
            }
        };
        recyclerView.post(playRunnable);
    }

    // Degrade type 1 with a vid plays the encrypted native source. Type 2 with a vid plays
    // YouTube. Type 3, unknown types, an empty vid or a null degrade leave type null, nothing
    // is loaded and false is returned. The fullscreen argument only picks mode 5 over 4.
    protected boolean playDegradedVideo(Article article, View container, boolean fullscreen) {
        String type;
        if (article.mVideo.degrade != null) {
            int degradeType = article.mVideo.degrade.mDegradeType;
            // For types 1 and 2, the copy's video id is replaced by the degrade vid before
            // loading.
            Article degradeArticle = new Article(article.mGroupId, article.mItemId, article.mAggrType);
            degradeArticle.copyFrom(article);
            VideoLayoutParams.Builder builder;
            VideoPlayerController2 controller = VideoPlayerController2.getInstance();
            switch (degradeType) {
                case 1:
                    if (!StringUtils.isEmpty(article.mVideo.degrade.mVid)) {
                        type = article.mVideo.type + "_degrade_encrypt";
                        degradeArticle.mVideo.setType("native_encrypt");
                        degradeArticle.mVideo.id = article.mVideo.degrade.mVid;
                        controller.switchToPlayer2();
                        break;
                    } else {
                        type = null;
                        break;
                    }
                case 2:
                    if (!StringUtils.isEmpty(article.mVideo.degrade.mVid)) {
                        type = article.mVideo.type + "_degrade_youtubeSDK";
                        degradeArticle.mVideo.setType("youtube");
                        degradeArticle.mVideo.id = article.mVideo.degrade.mVid;
                        if (VideoPlayerController2.isPlayerSupported(context)) {
                            controller.switchToPlayer0();
                        } else {
                            controller.switchToPlayer4();
                        }
                    } else {
                        type = null;
                    }
                    break;
                case 3:
                    type = null;
                    break;
                default:
                    type = null;
                    break;
            }
            // The degraded layout sets no controls view and no seek-bar or fullscreen listener.
            if (!StringUtils.isEmpty(type)) {
                builder = new VideoLayoutParams.Builder();
                VideoLayoutParams layoutParams = builder
                        .setParentView((ViewGroup) container)
                        .setContainer(getImmersiveContainer())
                        .setType(fullscreen ? 5 : 4)
                        .setFragment(this)
                        .setStatParams(type, degradeArticle.mVideo.site, "video")
                        .build();
                controller.init(getActivity(), layoutParams);
                controller.onArticleBound(ImmersiveVideoListFragment.this, degradeArticle);
                controller.loadVideo(degradeArticle, container.getWidth(), container.getHeight(), fullscreen, null);
                return true;
            }
        }
        return false;
    }

    private boolean keepPlaying = false;

    // Entering fullscreen turns off slide autoplay and slide-back, and rebinds the player view to
    // the playing article. Leaving fullscreen shows the overlay, restarts the two-second guard,
    // applies a deferred hide and refreshes the playing row's bottom bar.
    private VideoPlayerController.FullscreenListener playStateListener = new VideoPlayerController.FullscreenListener() {
        @Override
        public void onFullscreenChange(boolean fullscreen) {
            if (!fullscreen) {
                toggleOverlay(true);
            }
            if (getActivity() instanceof AbsSlideBackActivity) {
                ((AbsSlideBackActivity) getActivity()).setSlideable(!fullscreen);
            }
            autoPlayEnabled = !fullscreen;
            if (!fullscreen) {
                // Recording the exit time makes wasStoppedRecently true for two seconds. During
                // that time a completion or a top slide-in does not move playback on.
                lastPlayStopTime = System.currentTimeMillis();
                // onHideArticle defers hiding while fullscreen by storing pendingHideArticle. The
                // hide is carried out here, after the player is released.
                if (pendingHideArticle != null) {
                    VideoPlayerController2.getInstance().release(true);
                    handleHiddenArticle(pendingHideArticle);
                    pendingHideArticle = null;
                }
                if (playPosition >= 0 && adapter.getItemCount() >= playPosition) {
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(playPosition);
                    if (holder instanceof ImmersiveVideoViewHolder) {
                        ImmersiveVideoViewHolder viewHolder = (ImmersiveVideoViewHolder) holder;
                        DetailArgs args = adapter.getItem(playPosition);
                        if (args != null) {
                            viewHolder.bottomBar.setArticle(args.article);
                        }
                    }
                }
            } else {
                Article article = VideoPlayerController2.getInstance().getArticle();
                if (VideoPlayerController2.getInstance().getPlayerView() != null) {
                    VideoPlayerController2.getInstance().getPlayerView().bindArticle(article);
                }
            }
        }
    };

    // Used only for postDelayed and removeCallbacks. handleMsg does nothing.
    private WeakHandler handler = new WeakHandler(Looper.getMainLooper(), new WeakHandler.IHandler() {
        @Override
        public void handleMsg(Message msg) {

        }
    });
    // Dims the overlay. toggleOverlay(true) schedules it 3000 ms ahead, and highlightItem cancels
    // any pending run.
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            toggleOverlay(false);
        }
    };
    // Stay stats keyed by group id. recordStayTime and startStayTracking fill it, and
    // reportStayTimes empties it.
    private Map<Long, PlayStat> pageStats = new ArrayMap<>();

    private DiggBuryController diggHelper;

    // video_position and action_position are put into eventParamHelper before any view exists, so
    // every event built from it carries them. diggHelper must be created here, before initViews
    // uses it.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventParamHelper.putString("video_position", "immersive_list_page");
        eventParamHelper.putString("action_position", "immersive_list_page");
        diggHelper = new DiggBuryController(getContext());
    }

    // On completion the player is always released. The next row is played unless fullscreen was
    // left under two seconds ago. On the last row, scrollAndPlay drops the out-of-range position,
    // but the auto-play-next event is still sent.
    private VideoPlayerController.CompleteListener playCompleteListener = new VideoPlayerController.CompleteListener() {
        @Override
        public void onCompleteAction() {
            if (playPosition >= 0 && recyclerView != null) {
                VideoPlayerController2.getInstance().release(true);
                if (!wasStoppedRecently()) {
                    scrollAndPlay(playPosition + 1, true);
                    sendStatistic(new ArticleEvents.ImmersivePlayAutoPlayNext(), currentArticle, null, logExtra);
                }
            }
        }
    };

    // Reacts to progress ticks on the page: it can show the floating more button and it keeps the
    // overlay visible late in the video.
    private VideoPlayerController.ProgressListener playProgressListener = new VideoPlayerController.ProgressListener() {
        @Override
        public void onProgress(long playMs, long totalMs) {
            // Ignores zero or negative progress and ticks where the played time exceeds the total.
            // For example, total 90000 gives a threshold of 60000, so 60001 ms shows the button.
            if (playMs <= 0 || totalMs < playMs) {
                return;
            }
            // past two thirds of the video the "more videos" entry is shown
            boolean show = (playMs > (2 * totalMs / 3));
            // The floating button is driven only from row 0, and only when a second row exists to
            // jump to.
            if (playPosition == 0 && adapter.getItemCount() > 1) {
                setFloatMoreVisible(show);
            }
            if (show) {
                toggleOverlay(true);
            }
        }
    };
    // Article whose hide waits for the fullscreen exit. It is set by onHideArticle and consumed by
    // playStateListener.
    private Article pendingHideArticle;
    private Fragment detailFragment;
    private View floatMoreView;
    private View topMoreView;
    private View backView;
    private View topTitleBar;

    // Opens the share panel for the row's article and reports an ArticleMenuClick with the menu
    // type the helper displays. The host context must be an AbsActivity for the cast to succeed.
    @Override
    public void onItemDismissed(int position) {
        if (!isAdded() || adapter.getItem(position) == null) {
            return;
        }
        Article article = adapter.getItem(position).article;
        if (article == null) {
            return;
        }
        BaseDetailActionDialog.PagePosition pagePosition = BaseDetailActionDialog.PagePosition.IMMERSIVE_VIDEO_LIST;
        ArticleShareHelper helper = new ArticleShareHelper(((AbsActivity) getContext()),
                eventParamHelper, batchActionManager, 202);
        helper.setArticle(article);
        helper.bindPage(this);
        helper.bindDetailPage(this);
        helper.share(article, pagePosition);
        ArticleEvents.ArticleMenuClick click = new ArticleEvents.ArticleMenuClick();
        click.mViewSection = pagePosition.paraName;
        click.resolveShareMenuType(helper.getDisplayMode(pagePosition));
        click.combineEvent(getSourceParam(), getStatisticEvent(true));
        click.combineEvent(article.toStatItem());
        EventReporter.report(getContext().getApplicationContext(), click);
    }

    @Override
    public void onItemSelected(int position) {
        scrollAndPlay(position, true);
    }

    // Opens the comment page first, then reports the cell click.
    @Override
    public void onGodCommentClicked(Article article, CommentItem comment) {
        onArticleStatistic(article, eventParamHelper, null);
        ArticleEvents.ArticleCommentCellClick cellClick = new ArticleEvents.ArticleCommentCellClick();
        cellClick.mCommentId = String.valueOf(comment.mId);
        // Level 0 when mReplyId is 0, otherwise 1.
        cellClick.mLevel = (comment.mReplyId == 0) ? 0 : 1;
        sendStatistic(cellClick, article, null, logExtra);
    }

    // Opens the comment page for article. The whole list is rebuilt as CellRefs and stored as feed
    // state for list type 6 under immersive_list, with the article's index as position, so the
    // detail activity can read the same list. The intent is completed and launched only after the
    // statistic observable emits.
    @SuppressWarnings("SameParameterValue")
    @Override
    public void onArticleStatistic(final Article article, final EventParams event, final PlayEventInfo playEventInfo) {
        Intent intent = new Intent(context, ImmersiveVideoDetailActivity.class);
        intent.putExtra("list_type", 6);
        intent.putExtra("view_comments", true);
        intent.putExtra("is_jump_comment", true);
        intent.putExtra("show_keyboard", article.mCommentCount <= 0);
        List<CellRef> cellRefs = new ArrayList<>();
        int pos = -1;
        // The comparison is by identity, so pos ends as the last index holding this very Article
        // object, or -1.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            DetailArgs args = adapter.getItem(i);
            cellRefs.add(new CellRef(categoryName, categoryConfigMark, 0, args.article));
            pos = (args.article == article) ? i : pos;
        }
        if (pos >= 0) {
            intent.putExtra("log_extra", adapter.getItem(pos).sourceName);
        }
        // cellRefs is empty only when the adapter is empty. In that case the intent identifies a
        // single item by its ids instead of a feed state.
        if (!cellRefs.isEmpty()) {
            FeedState feedState = new FeedState();
            feedState.position = pos;
            feedState.articles = cellRefs;
            AppCore.getInstance().putFeedState(feedState, 6, "immersive_list");
        } else {
            intent.putExtra("view_single_id", true);
            intent.putExtra("group_id", article.mGroupId);
            intent.putExtra("item_id", article.mItemId);
            intent.putExtra("aggr_type", article.mAggrType);
        }
        VideoPlayerController2 playerController = VideoPlayerController2.getInstance();
        // play_mode_key is 1 when this article is in the player with a position above 0, which
        // also sets keepPlaying so the next onPause does not pause it. It is 2 when the article is
        // loaded but not playing, and 3 otherwise. Each case also needs isVideo.
        if (playerController.getArticle() == article && playerController.getPosition() > 0 && article.mVideo.isVideo()) {
            keepPlaying = true;
            intent.putExtra("play_mode_key", 1);
        } else if (playerController.getArticle() == article && !playerController.isPlaying() && article.mVideo.isVideo()) {
            intent.putExtra("play_mode_key", 2);
        } else {
            intent.putExtra("play_mode_key", 3);
        }
        final int finalPos = pos;
        StatisticsSource statSource = this;
        // The over-event's observable supplies the detail source JSON. It is observed on the main
        // thread because the handler touches views and starts an activity or dialog.
        statSource.getStatisticEvent(false).getObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onNext(Object o) {
                onDetailSourceLoaded((JSONObject) o);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            public void onDetailSourceLoaded(JSONObject jsonObject) {
                intent.putExtra("detail_source", jsonObject.toString());
                intent.putExtra("detail_view", playEventInfo == null ? "Immersive List Page" : playEventInfo.category);
                // The source bounds are the highlighted row's video container on screen. They are
                // set only when the container has a non-zero size.
                ImmersiveVideoViewHolder holder = ImmersiveVideoViewHolder.class
                        .isInstance(recyclerView.findViewHolderForAdapterPosition(highlightPosition)) ?
                        (ImmersiveVideoViewHolder) recyclerView.findViewHolderForAdapterPosition(highlightPosition) : null;
                View sourceView = holder != null ? holder.videoContainer : null;
                if (sourceView != null && sourceView.getWidth() > 0 && sourceView.getHeight() > 0) {
                    int[] location = new int[2];
                    sourceView.getLocationOnScreen(location);
                    Rect rect = new Rect();
                    rect.set(location[0], location[1], location[0] + sourceView.getWidth(), location[1] + sourceView.getHeight());
                    intent.setSourceBounds(rect);
                }
                // While the player is fullscreen, the intent is shown as a child
                // CommentDialogFragment instead of starting an activity. The activity result for
                // 110 comes back in onActivityResult.
                if (VideoPlayerController2.getInstance().isFullscreen()) {
                    commentDialog = CommentDialogFragment.newInstance(intent);
                    commentDialog.setArguments(event.attachToBundle(intent.getExtras()));
                    commentDialog.show(getChildFragmentManager().beginTransaction(), "abcd");
                } else {
                    startActivityForResult(intent, 110);
                }
                // playPosition points at the article's index after launch, or -1 when it was not
                // found.
                playPosition = finalPos;
            }
        });
    }

    // Called when the player lets go of a row. Clearing playPosition lets playHighlightedIfIdle
    // start the highlighted row again once scrolling stops.
    @Override
    public void onPlayerReleased() {
        playPosition = -1;
    }

    @Override
    public void onTouchActive() {
        toggleOverlay(true);
    }

    @Override
    public void onTouchEnded() {
        toggleOverlay(false);
    }

    // Applies a like (isDigg) or bury through diggHelper to the row's article and returns whether
    // it took effect. On success, the event is chosen from the article's state after the call:
    // digg or cancel-digg, bury or cancel-bury. The event is reported both through sendStatistic
    // and as a v3 event.
    @Override
    public boolean onActionTriggered(final ImmersiveVideoViewHolder holder, int position,
                          boolean isDigg, View diggView, View buryView, boolean fromDoubleTap) {
        boolean imageDoubleClick = false;
        Article article = adapter.getItem(position).article;
        if (article == null) {
            return false;
        }
        // The value stays in the shared eventParamHelper for later events.
        eventParamHelper.putString("like_by", fromDoubleTap ? "double_click" : "click_button");
        diggHelper.setViews(diggView, null, buryView, null, holder.videoContainer);
        diggHelper.setArticle(article);
        if (isDigg) {
            if (diggHelper.digg(true, fromDoubleTap)) {
                imageDoubleClick = true;
                // The double-tap tip is considered only when the article is liked after the call
                // and the tap came from the button, not from a double tap.
                if (article.mUserDigg && !fromDoubleTap) {
                    if (DoubleTapHelper.getInstance().shouldShowTip()
                            && holder.videoContainer != null) {
                        showDoubleTapTip(holder);
                    }
                }
            } else {
                imageDoubleClick = false;
            }
        } else {
            if (diggHelper.bury(false)) {
                imageDoubleClick = true;
            } else {
                imageDoubleClick = false;
            }
        }
        // A refused digg or bury reports nothing.
        if (!imageDoubleClick) {
            return false;
        }
        BaseEvent event;
        if (isDigg) {
            if (article.mUserDigg) {
                event = new ArticleEvents.ArticleDiggV3();
                ((ArticleEvents.ArticleDiggV3) event).likeBy = fromDoubleTap ? "double_click" : "click_button";
            } else {
                event = new ArticleEvents.ArticleCancelDiggV3();
            }
        } else {
            if (article.mUserBury) {
                event = new ArticleEvents.ArticleBuryV3();
            } else {
                event = new ArticleEvents.ArticleCancelBuryV3();
            }
        }
        sendStatistic(event, article, null, logExtra);
        EventParams params = new EventParams(eventParamHelper, ImmersiveVideoListFragment.class);
        EventParams2.setItemInfo(params, article);
        EventReporter.report(context, event.toV3(params));
        return imageDoubleClick;
    }

    // Queues a GuideTip that lasts DoubleTapHelper's delay. When the scheduler runs it, the tip
    // view is added over the row's container, and the cover play icon is hidden and restored to
    // its earlier visibility after the same delay. The tip is skipped when the player sits in that
    // container, a tip is already there, or the row has no cover icon.
    @SuppressWarnings("ConstantConditions")
    private void showDoubleTapTip(final ImmersiveVideoViewHolder holder) {
        Runnable action = new Runnable() {
            @Override
            public void run() {
                VideoPlayerView playerView = VideoPlayerController2.getInstance().getPlayerView();
                if (playerView == null || !playerView.isChildOf(holder.videoContainer)) {
                    if (holder.videoContainer.findViewById(R.id.double_tap_to_like_tip) != null) {
                        return;
                    }
                    if (holder.coverPlayIcon == null) {
                        return;
                    }
                    final int visibility = holder.coverPlayIcon.getVisibility();
                    holder.coverPlayIcon.setVisibility(View.GONE);
                    final View tipView = LayoutInflater.from(getContext()).inflate(
                            R.layout.double_tap_to_like_tip, holder.videoContainer, false);
                    holder.videoContainer.addView(tipView);
                    holder.videoContainer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            holder.videoContainer.removeView(tipView);
                            holder.coverPlayIcon.setVisibility(visibility);
                        }
                    }, DoubleTapHelper.getInstance().getDelayMillis());
                }
            }
        };
        GuideTip tip = new GuideTip();
        tip.setDuration(DoubleTapHelper.getInstance().getDelayMillis());
        tip.setAction(action);
        GuideScheduler.getInstance().enqueue(tip);
    }

    // Returns unless position is new and has a laid-out holder. Otherwise it updates logExtra,
    // fades the mask off the new row and onto the other visible rows, starts the new row's stay
    // clock, shows the overlay, and releases the player if it is bound to another row.
    private void highlightItem(int position) {
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForLayoutPosition(position);
        if (highlightPosition == position
                || !(viewHolder instanceof ImmersiveVideoViewHolder)
                || adapter == null) {
            return;
        }
        highlightPosition = position;
        logExtra = adapter.getItem(highlightPosition).sourceName;
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        int lastPosition = layoutManager.findLastVisibleItemPosition();
        Logger.d(logTag, "highlightItem, firstPos-->" + firstPosition + ", lastPos-->" + lastPosition);
        for (int i = firstPosition; i <= lastPosition; i++) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(i);
            if (holder instanceof ImmersiveVideoViewHolder) {
                ImmersiveVideoViewHolder videoHolder = (ImmersiveVideoViewHolder) holder;
                View hintView = videoHolder.colorMask;
                if (i == position) {
                    fadeViewWithDefaultDuration(hintView, false);
                    videoHolder.setActive(true);
                    Logger.d(logTag, "showWithAnimation, position-->" + i + ", show-->false");
                    // recordStayTime with true starts this group's clock and closes every other
                    // open interval.
                    recordStayTime(adapter.getItem(videoHolder.getAdapterPosition()), true);
                } else {
                    videoHolder.setActive(false);
                    // A mask that is already showing is set visible with its animation cancelled
                    // instead of fading in from 0.
                    if (hintView.getVisibility() == View.GONE) {
                        Logger.d(logTag, "showWithAnimation, position-->" + i + ", show-->true");
                        fadeViewWithDefaultDuration(hintView, true);
                    } else {
                        cancelAnimation(hintView);
                        ViewUtils.setVisibility(hintView, View.VISIBLE);
                        Logger.d(logTag, "position-->" + i + ", set visible true");
                    }
                }
            }
        }
        handler.removeCallbacks(hideRunnable);
        toggleOverlay(true);
        // Moving the highlight off the playing row stops playback, which keeps the player on the
        // highlighted row.
        if (playPosition != -1 && playPosition != position) {
            playPosition = -1;
            VideoPlayerController2.getInstance().release(false);
        }
    }

    // Opens the stay interval for the article's group when idleToPlayer is true, or closes it when
    // false, and always closes the intervals of all other groups. Articles with a null or
    // non-positive group id are ignored. Opening keeps an existing enterTime. For example, A
    // entered at 1000 and B highlighted at 4000 gives A total +3000, A enterTime 0 and B enterTime
    // 4000.
    private void recordStayTime(DetailArgs detailArgs, boolean idleToPlayer) {
        Article hightlight = detailArgs != null ? detailArgs.article : null;
        String logExtra = detailArgs != null ? detailArgs.sourceName : null;
        if (hightlight != null && hightlight.mGroupId > 0) {
            long hightlightGroupId = hightlight.mGroupId;
            PlayStat stat = pageStats.get(hightlightGroupId);
            if (stat == null) {
                stat = new PlayStat(hightlightGroupId);
                stat.logExtra = logExtra;
                stat.article = hightlight;
                pageStats.put(hightlightGroupId, stat);
            }
            for (Map.Entry<Long, PlayStat> entry : pageStats.entrySet()) {
                long groupId = entry.getKey();
                PlayStat playStat = entry.getValue();
                if (groupId == hightlight.mGroupId) {
                    if (idleToPlayer) {
                        playStat.enterTime = (playStat.enterTime == 0) ? System.currentTimeMillis()
                                : playStat.enterTime;
                    } else {
                        if (playStat.enterTime > 0) {
                            playStat.totalStayTime += (System.currentTimeMillis() - playStat.enterTime);
                            playStat.maxStayTime = Math.max(playStat.maxStayTime,
                                    System.currentTimeMillis() - playStat.enterTime);
                            playStat.enterTime = 0;
                        }
                    }
                } else {
                    if (playStat.enterTime > 0) {
                        playStat.totalStayTime += (System.currentTimeMillis() - playStat.enterTime);
                        playStat.maxStayTime = Math.max(playStat.maxStayTime,
                                System.currentTimeMillis() - playStat.enterTime);
                        playStat.enterTime = 0;
                    }
                }
            }
        }
    }

    // Alpha animation between 0 and 1 in the requested direction, with visibility set to VISIBLE
    // or GONE when it ends. Any animation already on the view is cancelled and detached before the
    // new one starts.
    private void fadeView(final View view, final boolean show, long duration) {
        float start = show ? 0.f : 1.f;
        float end = show ? 1.f : 0.f;
        AlphaAnimation anim = new AlphaAnimation(start, end);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ViewUtils.setVisibility(view, show ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        anim.setDuration(duration);
        cancelAnimation(view);
        view.startAnimation(anim);
    }

    private void fadeViewWithDefaultDuration(final View view, boolean show) {
        fadeView(view, show, 500);
    }

    private void cancelAnimation(View view) {
        if (view != null) {
            Animation anim = view.getAnimation();
            if (anim != null) {
                anim.cancel();
                anim.setAnimationListener(null);
            }
            view.clearAnimation();
        }
    }

    // Fullscreen layout of an ImmersiveVideoActivity host. Any other host yields null, and every
    // player layout built here then receives a null container.
    private ViewGroup getImmersiveContainer() {
        return getActivity() instanceof ImmersiveVideoActivity
                ? ((ImmersiveVideoActivity) getActivity()).getFullscreenLayout()
                : null;
    }

    // Returns an empty aggregate event for a null article, so callers can always merge the result.
    private ObservableEvent buildArticleStat(Article article) {
        ArticleEvents.ArticleAggrEvent event = new ArticleEvents.ArticleAggrEvent();
        if (article != null) {
            event.combineEvent(article.toStatItem());
        }
        return event;
    }

    // A null article falls back to the highlighted row's article. Nothing is sent when there is no
    // highlight or its row is not on screen.
    @Override
    public void reportArticleEvent(BaseEvent event, Article article, Map<String, Object> extra) {
        if (article == null) {
            if (highlightPosition >= 0) {
                ImmersiveVideoViewHolder holder = (ImmersiveVideoViewHolder) recyclerView
                        .findViewHolderForAdapterPosition(highlightPosition);
                if (holder != null) {
                    sendStatistic(event, holder.article, extra, logExtra);
                }
            }
        } else {
            sendStatistic(event, article, extra, logExtra);
        }
    }

    // Every page event merges the source parameters from detail_source, the enter statistic naming
    // this page and the article's stats, then the extra map. The logExtra JSON is added only when
    // it is non-empty.
    private void sendStatistic(BaseEvent event, Article article, Map<String, Object> extra, String logExtra) {
        event.combineEvent(getSourceParam(), getStatisticEvent(true), buildArticleStat(article));
        event.combineMap(extra);
        if (!StringUtils.isEmpty(logExtra)) {
            event.combineJsonObject(logExtra);
        }
        EventReporter.report(context, event);
    }

    // Only the last data row auto-plays from this callback.
    @Override
    public void onBottomItemSlideIn(int dataPos, int layoutPos) {
        if (autoPlayEnabled && dataPos == adapter.getItemCount() - 1) {
            autoPlayAt(dataPos, layoutPos, false);
        }
    }

    // Only row 0 auto-plays from this callback, and not within two seconds of leaving fullscreen.
    @Override
    public void onTopItemSlideIn(int dataPos, int layoutPos) {
        if (autoPlayEnabled && !wasStoppedRecently() && dataPos == 0) {
            autoPlayAt(dataPos, layoutPos, false);
        }
    }

    // Plays the top row unless the first non-skipped neighbour below it is visible past the
    // threshold of 80. Neighbours whose holder reports not playable are skipped. With visibleCount
    // 1 the loop does not run and the top row plays.
    @Override
    public void onTopItemHalfSlideIn(int dataPos, int layoutPos, int visibleCount) {
        if (adapter == null || !autoPlayEnabled) {
            return;
        }
        boolean allNoneVideo = true;
        for (int i = 1; i < visibleCount; i++) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(dataPos + i);
            if (holder instanceof ImmersiveVideoViewHolder
                    && !((ImmersiveVideoViewHolder) holder).isPlayable()) {
                continue;
            }
            View child = recyclerView.getChildAt(layoutPos + i);
            if (child != null && ItemSlideTracker.isVisibleWithThreshold(child, 80)) {
                allNoneVideo = false;
            }
            // only the first item that is not skipped is checked
            break;
        }
        if (allNoneVideo) {
            autoPlayAt(dataPos, layoutPos, false);
        }
    }

    // Passes playback down from a top row that is half out, to the first following row that is an
    // embedded video visible past the threshold. It is skipped when the player is already on a row
    // below dataPos. For example, dataPos 3, layoutPos 0 and visibleCount 3 check item 4 as child
    // 1, then item 5 as child 2; if item 4 qualifies, autoPlayAt(4, 1) runs.
    @Override
    public void onTopItemHalfSlideOut(int dataPos, int layoutPos, int visibleCount) {
        if (adapter == null || (playPosition != -1 && playPosition > dataPos) || !autoPlayEnabled) {
            return;
        }
        int newPlayPos = -1;
        for (int i = 1; i < visibleCount; i++) {
            DetailArgs args = adapter.getItem(dataPos + i);
            if (args == null || args.article == null || !isVideoReady(args.article)) {
                continue;
            }
            View child = recyclerView.getChildAt(layoutPos + i);
            if (child != null && ItemSlideTracker.isVisibleWithThreshold(child, 80)) {
                newPlayPos = i;
                break;
            }
        }
        if (newPlayPos >= 0) {
            autoPlayAt(dataPos + newPlayPos, layoutPos + newPlayPos, false);
        }
    }

    // Mirror of onTopItemHalfSlideIn: it looks at the rows above the bottom row and plays the
    // bottom row when no such neighbour is visible past the threshold.
    @Override
    public void onBottomItemHalfSlideIn(int dataPos, int layoutPos, int visibleCount) {
        if (!autoPlayEnabled) {
            return;
        }
        boolean allNoneVideo = true;
        for (int i = 1; i < visibleCount; i++) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(dataPos - i);
            if (holder instanceof ImmersiveVideoViewHolder
                    && !((ImmersiveVideoViewHolder) holder).isPlayable()) {
                continue;
            }
            View child = recyclerView.getChildAt(layoutPos - i);
            if (child != null && ItemSlideTracker.isVisibleWithThreshold(child, 80)) {
                allNoneVideo = false;
            }
            // only the first item that is not skipped is checked
            break;
        }
        if (allNoneVideo) {
            autoPlayAt(dataPos, layoutPos, false);
        }
    }

    // Mirror of onTopItemHalfSlideOut: it walks upward from a bottom row that is half out, and is
    // skipped when the player is on a row above dataPos.
    @Override
    public void onBottomItemHalfSlideOut(int dataPos, int layoutPos, int visibleCount) {
        if (!autoPlayEnabled || adapter == null || (playPosition != -1 && playPosition < dataPos)) {
            return;
        }
        int newPlayPos = -1;
        for (int i = 1; i < visibleCount; i++) {
            DetailArgs args = adapter.getItem(dataPos - i);
            if (args == null || args.article == null || !isVideoReady(args.article)) {
                continue;
            }
            View child = recyclerView.getChildAt(layoutPos - i);
            if (child != null && ItemSlideTracker.isVisibleWithThreshold(child, 80)) {
                newPlayPos = i;
                break;
            }
        }
        if (newPlayPos >= 0) {
            autoPlayAt(dataPos - newPlayPos, layoutPos - newPlayPos, false);
        }
    }

    // The parameter playPosition shadows the field, which onLikeToggled sets later. The highlight
    // is applied first and stays even when playback is then refused by a fling, the policy or the
    // range checks. playHighlightedIfIdle can start that row once scrolling stops.
    private void autoPlayAt(final int playPosition, final int index, boolean afterResume) {
        if (adapter == null || recyclerView == null) {
            return;
        }
        highlightItem(playPosition);
        if (playPosition > 0) {
            setFloatMoreVisible(false);
            setTopMoreVisible(true);
        } else {
            setTopMoreVisible(false);
        }
        // While the list is settling, only the highlight and the more buttons change. Playback
        // waits for the IDLE state.
        if (scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
            Logger.d(logTag, "autoPlayIfNecessary, fling.");
            return;
        }
        AppCore core = AppCore.getInstance();
        // autoplay policy checks, skipped when playback is resumed
        if (!afterResume) {
            // Policy 2 refuses and policy 0 needs Wi-Fi. Policy 3 defers to the general video
            // autoplay mode: mode 2 refuses and mode 1 needs Wi-Fi. Any other value passes.
            if (core.getImmersiveAutoplayPolicy() == 2) {
                return;
            }
            if (core.getImmersiveAutoplayPolicy() == 0
                    && NetworkUtils.getNetworkType(context) != NetworkUtils.NetworkType.WIFI) {
                return;
            }
            if (core.getImmersiveAutoplayPolicy() == 3
                    && (core.getVideoAutoPlayMode() == 2
                    || core.getVideoAutoPlayMode() == 1
                    && NetworkUtils.getNetworkType(context) != NetworkUtils.NetworkType.WIFI)) {
                return;
            }
        }
        if (adapter.getItemCount() < playPosition + 1
                || playPosition < 0
                || adapter.getItem(playPosition) == null
                || adapter.getItem(playPosition).article == null) {
            return;
        }
        Logger.d(logTag, "position-->" + playPosition + ", index-->" + index);
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForLayoutPosition(playPosition);
        if (viewHolder instanceof ImmersiveVideoViewHolder) {
            ImmersiveVideoViewHolder holder = (ImmersiveVideoViewHolder) viewHolder;
            Article playingArticle = VideoPlayerController2.getInstance().getArticle();
            // The identity check avoids reloading a row whose article the player already holds.
            if (holder.article != playingArticle) {
                onLikeToggled(playPosition, holder, !afterResume, false);
            }
        }
    }

    private void setTopMoreVisible(boolean visible) {
        ViewUtils.setVisibility(topMoreView, visible ? View.VISIBLE : View.GONE);
    }

    // Visibility, and the show event, change only when the state differs. Repeated progress ticks
    // therefore report one show for each appearance.
    private void setFloatMoreVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        if (floatMoreView == null || floatMoreView.getVisibility() != visibility) {
            ViewUtils.setVisibility(floatMoreView, visible ? View.VISIBLE : View.GONE);
            if (visible) {
                sendStatistic(new ArticleEvents.ImmersivePlayMoreVideosShow(), currentArticle, null, logExtra);
            }
        }
    }

    @Override
    public void onListRefresh() {

    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    @Override
    public void onCommentAdded(CommentItem item) {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    private boolean isVideoReady(Article article) {
        return article.isEmbeddedVideo();
    }

    // Runs on the I/O scheduler. It fetches detail data for the opening article and keeps the
    // related items that are articles. Any Throwable from the fetch is printed and yields an empty
    // list, as does a missing opening article.
    private List<DetailArgs> loadVideoList() {
        List<DetailArgs> result = new ArrayList<>();
        if (currentArticle != null) {
            ArticleDetailData detail = null;
            try {
                detail = ArticleQueryThread.fetchArticleInfo(ArticleDbHelper.getInstance(context),
                        currentArticle, 0, categoryName, 0, null, "video_immersive");
            } catch (Throwable t) {
                t.printStackTrace();
            }
            if (detail != null) {
                for (RelatedItem item : detail.relatedItems) {
                    if (item.isArticle()) {
                        result.add(new DetailArgs(item.article, item.article.mLogExtra));
                    }
                }
            }
        }
        return result;
    }

    // Builds the list off the main thread, starts a preload for each video article, then emits the
    // list once. Appending happens on the main thread.
    private void subscribeVideoList() {
        subscriptions.add(Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                List<DetailArgs> list = loadVideoList();
                for (DetailArgs args : list) {
                    if (args == null || args.article == null || !args.article.mVideo.isVideo()) {
                        continue;
                    }
                    VideoPlayerManager.prepareVideoPreload(context, args.article);
                }
                subscriber.onNext(list);
                subscriber.onCompleted();
            }
        }).subscribeOn(ThreadPools.ioScheduler()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                onLoaded((List<DetailArgs>) o);
            }

            void onLoaded(List<DetailArgs> list) {
                appendVideos(list);
            }
        }, new Action1() {
            @Override
            public void call(Object o) {
                onError((Throwable) o);
            }

            void onError(Throwable t) {
            }
        }));
    }

    // Drops the result when the view no longer exists. Only video articles are kept, and each
    // source that SubscribeManager reports as subscribed is marked, so new rows show the right
    // follow state.
    private void appendVideos(List<DetailArgs> args) {
        if (args == null || !isViewCreated()) {
            return;
        }
        List<DetailArgs> updateArgs = new ArrayList<>();
        for (DetailArgs arg : args) {
            if (arg.article != null && arg.article.mVideo.isVideo()) {
                SubscribeSource source = arg.article.mSubscribeItem;
                if (source != null && SubscribeManager.getInstance().isSubscribed(
                        source.getSourceId())) {
                    source.setHasSubscribed(1);
                }
                updateArgs.add(arg);
            }
        }
        adapter.appendItems(updateArgs);
    }

    // The player gets the back press first. If it does not take it, an added child detailFragment
    // is removed. Returning false leaves the press to the activity.
    public boolean handleBackPressed() {
        if (!VideoPlayerController2.getInstance().onBackPressed()) {
            if (detailFragment != null && detailFragment.isAdded()) {
                getChildFragmentManager().beginTransaction().remove(detailFragment).commitAllowingStateLoss();
                detailFragment = null;
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    // With show false, the row overlay dims to 0.25 and the top buttons to 0.4 over 1000 ms. With
    // show true, all of them return to alpha 1 over 300 ms, but only when the bottom bar is
    // dimmed. The title bar joins in only for rows below the first.
    private void toggleOverlay(boolean show) {
        if (highlightPosition == -1 || !isViewCreated()) {
            return;
        }
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForLayoutPosition(highlightPosition);
        if (viewHolder instanceof ImmersiveVideoViewHolder) {
            ImmersiveVideoViewHolder holder = (ImmersiveVideoViewHolder) viewHolder;
            if (!show) {
                fadeViews(0.25f, 1000, holder.bottomBar, holder.sourceLayout,
                        holder.titleDown, holder.commentContainer, holder.bottomBar);
                fadeViews(0.4f, 1000, topMoreView, backView);
            } else if (holder.bottomBar.getAlpha() != 1.0f) {
                fadeViews(1f, 300,
                        holder.bottomBar, holder.sourceLayout, holder.titleDown,
                        topMoreView, backView, holder.commentContainer, holder.bottomBar);
            }
            if (show) {
                // Auto-dimming is rescheduled only while the row's comment container is hidden, so
                // an open comment area keeps the overlay bright.
                if (holder.commentContainer.getVisibility() != View.VISIBLE) {
                    handler.removeCallbacks(hideRunnable);
                    handler.postDelayed(hideRunnable, 3000);
                }
            }
            if (highlightPosition > 0) {
                if (!show) {
                    fadeViews(0.2f, 1000, topTitleBar);
                } else if (topMoreView.getAlpha() != 1.0f) {
                    fadeViews(1f, 300, topTitleBar);
                }
            }
        }
    }

    // Null views and views already at the target alpha are skipped. The rest animate together from
    // their current alpha with deceleration.
    private void fadeViews(float targetAlpha, long duration, View... views) {
        List<Animator> animators = new ArrayList<>();
        for (View view : views) {
            if (view != null && view.getAlpha() != targetAlpha) {
                view.clearAnimation();
                animators.add(ObjectAnimator.ofFloat(view, "alpha", view.getAlpha(), targetAlpha));
            }
        }
        if (animators.size() > 0) {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animators);
            animatorSet.setDuration(duration);
            animatorSet.setInterpolator(new DecelerateInterpolator());
            animatorSet.start();
        }
    }

    // JSON string from the arguments. getSourceParam merges it into every event.
    private String detailSource;

    // Removes the article's row, then in a posted task clears play and highlight state and picks
    // the next row to play. If index equals the item count, the last row plays. If index is inside
    // the range, the row at that index plays. Index 0 also posts ArticleFlagBundle once, and when
    // the list is empty the page goes back instead.
    private void handleHiddenArticle(final Article article) {
        final int index = removeArticleItem(article);
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (recyclerView == null) return;
                playPosition = -1;
                highlightPosition = -1;
                if (index > 0 && index == adapter.getItemCount()) {
                    autoPlayAt(adapter.getItemCount() - 1, adapter.getItemCount() - 1, false);
                } else if (index <= adapter.getItemCount() - 1 && index > 0) {
                    autoPlayAt(index, index, false);
                } else if (index == 0 && adapter.getItemCount() > 0) {
                    autoPlayAt(index, index, false);
                    if (!closeReported) {
                        closeReported = true;
                        EventBus.getDefault().post(new ArticleFlagBundle(article, false));
                    }
                } else if (index == 0 && adapter.getItemCount() == 0) {
                    if (!closeReported) {
                        closeReported = true;
                        EventBus.getDefault().post(new ArticleFlagBundle(article, false));
                    }
                    getActivity().onBackPressed();
                }
            }
        });
    }

    // Returns the article's adapter index, or -1 for a null article or a missing layout manager.
    // Padding is adjusted near the removed row before the removal is notified, and a negative
    // index skips the notification.
    private int removeArticleItem(Article article) {
        if (article == null) {
            return -1;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return -1;
        }
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        int lastPosition = layoutManager.findLastVisibleItemPosition();
        for (int i = firstPosition; i <= lastPosition; i++) {
            ImmersiveVideoViewHolder viewHolder = (ImmersiveVideoViewHolder) recyclerView
                    .findViewHolderForAdapterPosition(i);
            if (viewHolder.article == article) {
                break;
            }
        }
        int index = adapter.indexOf(article);
        // When the first row goes, row 1 gets 48 dp of top padding and the floating more button is
        // hidden.
        if (index == 0 && adapter.getItemCount() > 0) {
            ImmersiveVideoViewHolder first = (ImmersiveVideoViewHolder) recyclerView
                    .findViewHolderForAdapterPosition(1);
            if (first != null) {
                first.itemView.setPadding(0, (int) ViewUtils.dp2px(context, 48f), 0, 0);
            }
            ViewUtils.setVisibility(floatMoreView, View.GONE);
        }
        // When index equals the item count and more than one row exists, row index - 1 gets a
        // bottom padding of a quarter of the screen height.
        if (adapter.getItemCount() > 1 && index == adapter.getItemCount()) {
            ImmersiveVideoViewHolder last = (ImmersiveVideoViewHolder) recyclerView
                    .findViewHolderForAdapterPosition(index - 1);
            if (last != null) {
                last.itemView.setPadding(0, 0, 0, ViewUtils.getScreenHeight(context) / 4);
            }
        }
        if (index >= 0) {
            adapter.notifyItemRemoved(index);
        }
        return index;
    }

    // Comment taps arriving through EventBus are ignored while paused. Otherwise the icon click is
    // reported with a count clamped to at least 0, the comment page is opened, and a fullscreen
    // player is paused.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommentClickEvent(PlayEventInfo eventInfo) {
        if (paused) {
            return;
        }
        ArticleEvents.ArticleCommentIconClick clickEvent = new ArticleEvents.ArticleCommentIconClick();
        clickEvent.mArticleCommentCount = Math.max(0, eventInfo.article.mCommentCount);
        sendStatistic(clickEvent, eventInfo.article, null, logExtra);
        onArticleStatistic(eventInfo.article, eventInfo.statEvent, eventInfo);
        if (VideoPlayerController2.getInstance().isFullscreen()) {
            VideoPlayerController2.getInstance().pause();
        }
    }

    // Closes the comment dialog that onArticleStatistic showed over a fullscreen player, resumes
    // fullscreen playback, and refreshes the row matched by data.position as for code 111.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoCommentCloseEvent(PlayRecord data) {
        getChildFragmentManager().beginTransaction().remove(commentDialog).commit();
        if (VideoPlayerController2.getInstance().isFullscreen()) {
            VideoPlayerController2.getInstance().resume();
            StatusBarUtils.setFullscreen(getActivity(), false);
        }
        handleArticleAction(111, data.position);
    }

    // In fullscreen, showing the share dialog pauses the player and dismissing it resumes the
    // player unless it is in autoplay. Otherwise the player's onPause and onResume lifecycle calls
    // are used, and the status bar's fullscreen flag is cleared on dismiss.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareDialogShoworDismiss(ShareDialogEvent holder) {
        boolean isSharePop = holder.flag;
        if (VideoPlayerController2.getInstance().isFullscreen()) {
            StatusBarUtils.setFullscreen(getActivity(), false);
            if (holder.flag) {
                VideoPlayerController2.getInstance().pause();
            } else if (!VideoPlayerController2.getInstance().isAutoPlay()) {
                VideoPlayerController2.getInstance().resume();
            }
        } else {
            if (isSharePop) {
                VideoPlayerController2.getInstance().onPause(getContext());
            } else {
                VideoPlayerController2.getInstance().onResume(getContext());
            }
            if (!isSharePop) {
                StatusBarUtils.setFullscreen(getActivity(), false);
            }
        }
    }

    // While fullscreen, the hide is deferred until playStateListener sees the exit.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHideArticle(ArticleHolder holder) {
        if (holder == null || holder.article == null) {
            return;
        }
        if (VideoPlayerController2.getInstance().isFullscreen()) {
            pendingHideArticle = holder.article;
        } else {
            handleHiddenArticle(holder.article);
        }
    }

    // Pairs with the registration in initViews.
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // For request codes 110 and 111, a RESULT_OK with a positive group_id refreshes the matching
    // visible row.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == 110) || (requestCode == 111)) {
            if ((resultCode == android.app.Activity.RESULT_OK) && (data != null)) {
                long groupId = data.getLongExtra("group_id", 0);
                if (groupId > 0) {
                    handleArticleAction(requestCode, groupId);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Updates only the first visible row whose source matches. Rows off screen are not touched
    // here.
    @Override
    public void onSubscribeChanged(long sourceId, boolean hasSubscribed) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        int lastPosition = layoutManager.findLastVisibleItemPosition();
        for (int i = firstPosition; i <= lastPosition; i++) {
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForLayoutPosition(i);
            if (!(viewHolder instanceof ImmersiveVideoViewHolder)) {
                continue;
            }
            ImmersiveVideoViewHolder holder = (ImmersiveVideoViewHolder) viewHolder;
            if (holder.article.mSubscribeItem != null && holder.article.mSubscribeItem.getSourceId() == sourceId) {
                holder.article.mSubscribeItem.setHasSubscribed(hasSubscribed ? 1 : 0);
                holder.setFollowState(hasSubscribed);
                holder.enableFollow();
                break;
            }
        }
    }

    // Acts on the first visible row with the group id. Code 110 refreshes the comment count; 111
    // also rebinds the player view to the row's article. Both clear the status bar's fullscreen
    // flag 300 ms later.
    private void handleArticleAction(int requestCode, long groupId) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        int lastPosition = layoutManager.findLastVisibleItemPosition();
        for (int i = firstPosition; i <= lastPosition; i++) {
            ImmersiveVideoViewHolder viewHolder = (ImmersiveVideoViewHolder) recyclerView
                    .findViewHolderForAdapterPosition(i);
            if (viewHolder.article.mGroupId != groupId) {
                continue;
            }
            if (requestCode == 112) {
                onHideArticle(new ArticleHolder(viewHolder.article));
            } else if (requestCode == 110) {
                if (viewHolder.bottomBar != null) {
                    viewHolder.bottomBar.setCommentNum(viewHolder.article.mCommentCount);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            StatusBarUtils.setFullscreen(getActivity(), false);
                        }
                    }, 300);
                } else {
                    Crashlytics.getInstance();
                    Crashlytics.logException(new Exception("ImmersiveVideoFragment onActivityResult mUserActionView be null"));
                }
            } else if (requestCode == 111) {
                VideoPlayerView view = VideoPlayerController2.getInstance().getPlayerView();
                if (view != null) {
                    view.bindArticle(viewHolder.article);
                }
                viewHolder.bottomBar.setCommentNum(viewHolder.article.mCommentCount);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        StatusBarUtils.setFullscreen(getActivity(), false);
                    }
                }, 300);
            }
            break;
        }
    }

    // Carries detailSource as JSON. Each call builds a new event.
    @Override
    public ObservableEvent getSourceParam() {
        ArticleEvents.VideoOverEventEmpty overEvent = new ArticleEvents.VideoOverEventEmpty();
        overEvent.combineJsonObject(detailSource);
        return overEvent;
    }

    // true gives a play event whose view is the immersive list page, used when merging page
    // events. false gives an over event whose observable supplies detail_source in
    // onArticleStatistic.
    @Override
    public ObservableEvent getStatisticEvent(boolean enter) {
        if (enter) {
            ArticleEvents.VideoPlayEventEmpty event = new ArticleEvents.VideoPlayEventEmpty();
            event.mView = "Immersive List Page";
            return event;
        } else {
            ArticleEvents.VideoOverEventEmpty event = new ArticleEvents.VideoOverEventEmpty();
            event.mSource = "Immersive List Page";
            return event;
        }
    }

    // Replaces any stat for the highlighted group with a fresh one whose clock starts now. On the
    // first start highlightPosition is still -1, so nothing happens here and highlightItem starts
    // the tracking instead.
    private void startStayTracking() {
        if (highlightPosition >= 0 && adapter != null) {
            DetailArgs args = adapter.getItem(highlightPosition);
            if (args != null) {
                Article article = args.article;
                String logExtra = args.sourceName;
                PlayStat playStat = new PlayStat(article.mGroupId);
                playStat.article = article;
                playStat.logExtra = logExtra;
                playStat.enterTime = System.currentTimeMillis();
                pageStats.put(article.mGroupId, playStat);
            }
        }
    }

    // Closes the open intervals, then for each group reports ArticleStay in seconds and a group
    // impression with duration and maximum in milliseconds, then empties the map. For example, a
    // total of 4500 ms is reported as a stay of 4.5.
    private void reportStayTimes() {
        if (pageStats == null || pageStats.isEmpty()) {
            return;
        }
        accumulateStayTime();
        for (Map.Entry<Long, PlayStat> entry : pageStats.entrySet()) {
            ArticleEvents.ArticleStay event = new ArticleEvents.ArticleStay();
            event.mStayTime = entry.getValue().totalStayTime / 1000.0d;
            event.combineEvent(getSourceParam(),
                    getStatisticEvent(true), buildArticleStat(entry.getValue().article));
            event.combineJsonObject(entry.getValue().logExtra);
            EventReporter.report(context, event);
            StatEventLabels.GroupImpressionEvent impression = event.toV3Event(eventParamHelper);
            impression.mMaxDuration = entry.getValue().maxStayTime;
            impression.mDuration = entry.getValue().totalStayTime;
            EventReporter.report(context, impression);
        }
        pageStats.clear();
    }

    // Closes every open interval at the current time, so reportStayTimes counts a row that is
    // still highlighted up to now.
    private void accumulateStayTime() {
        if (pageStats == null || pageStats.isEmpty()) {
            return;
        }
        for (Map.Entry<Long, PlayStat> entry : pageStats.entrySet()) {
            PlayStat stat = entry.getValue();
            if (stat.enterTime > 0) {
                long span = System.currentTimeMillis() - stat.enterTime;
                stat.totalStayTime += span;
                stat.maxStayTime = Math.max(stat.maxStayTime, span);
                stat.enterTime = 0;
            }
        }
    }

    // Reports the time since the last resume in seconds, with negatives clamped to 0. Zeroing
    // resumeElapsed makes a second stop without a resume send nothing.
    private void reportSessionDuration() {
        if (resumeElapsed > 0) {
            long stayTime = SystemClock.elapsedRealtime() - resumeElapsed;
            stayTime = stayTime < 0 ? 0 : stayTime;
            ArticleEvents.ImmersivePageStay pageStay = new ArticleEvents.ImmersivePageStay();
            pageStay.mStayTime = stayTime / 1000.0d;
            pageStay.combineEvent(getSourceParam(),
                    getStatisticEvent(true), buildArticleStat(currentArticle));
            EventReporter.report(context, pageStay);
            resumeElapsed = 0;
        }
    }

    // The field must be updated before playHighlightedIfIdle, because autoPlayAt reads it.
    private void updateScrollState(int scrollState) {
        this.scrollState = scrollState;
        if (this.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            playHighlightedIfIdle();
        }
    }

    // When scrolling stops with a highlight but no bound player, plays the highlighted row if its
    // holder is among the visible rows. i is the layout position whose holder matches, and it
    // becomes autoPlayAt's play position.
    private void playHighlightedIfIdle() {
        if (playPosition < 0 && highlightPosition >= 0) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(highlightPosition);
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstPosition = layoutManager.findFirstVisibleItemPosition();
            int lastPosition = layoutManager.findLastVisibleItemPosition();
            for (int i = firstPosition; i <= lastPosition; i++) {
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForLayoutPosition(i);
                if (viewHolder == holder) {
                    autoPlayAt(i, highlightPosition, false);
                    break;
                }
            }
        }
    }
}
