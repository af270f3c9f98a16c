/*
 * Hosts the video picture and its overlay controls in one layout. A TextureView or a SurfaceView
 * draws the frames; which one is picked once in initViews, and the player-state listener goes to
 * the dispatcher of the one in use. An outside controller drives the view through the
 * VideoPlayerView methods, which toggle the seek bar, pause button, buffering spinner and the
 * completion, retry, next-video and post-video ad layers. Seek bar changes and every button click
 * are passed to the registered SeekBarListener set, taps on the root view go through a
 * GestureDetector, and drags become swipe calls on a weakly held RenderSwipeCallback. Several
 * controls hide through one delayed runnable, and a headset-plug receiver is registered only while
 * the view is in fullscreen mode.
 */
package com.ss.android.application.article.video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.DoubleTapHelper;
import com.ss.android.application.app.core.ArticleEventReporter;
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.application.app.icon.IconDrawables;
import com.ss.android.application.app.mainpage.CircularProgressView;
import com.ss.android.application.article.ad.inhouse.TimedAd;
import com.ss.android.application.article.ad.view.DetailAdView;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.feed.ArticleItemViewHolder;
import com.ss.android.application.article.share.ShareItem;
import com.ss.android.application.article.share.ShareProvider;
import com.ss.android.application.article.video.model.PlayEvent;
import com.ss.android.application.article.video.view.ArticleVideoView;
import com.ss.android.application.article.video.view.FullScreenActionView;
import com.ss.android.application.article.video.view.VideTimeMoveIndicatorView;
import com.ss.android.application.article.video.VideoPlayerController.SeekBarListener;
import com.ss.android.application.article.video.view.VideoTouchMoveIndicatorView;
import com.ss.android.application.article.video.view.VideoUserActionView2;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.setting.DebugSettings;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.iconfont.IconFontImageView;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Acts as the touch listener of the inflated root view once attachRootTouchListener has run; until
 * then, taps and swipes on the picture are not handled here.
 */
public class NativeRenderView extends RelativeLayout implements View.OnTouchListener, VideoPlayerView{
    private static final String TAG = NativeRenderView.class.getSimpleName();

    /** Pixels of touch slop previous to processing movement */
    private int touchSlop;
    /**
     * Set on the first move that passes touch slop and cleared on each down; horizontalSwipe is
     * fixed at that moment and kept for the rest of the gesture.
     */
    private boolean swipeStarted;
    private boolean horizontalSwipe;
    /**
     * Anchor of the current swipe: set on down, then moved to the latest point whenever a move
     * covers 10 px or more along the swipe axis.
     */
    private int downX;
    private int downY;
    private TextureView textureView;
    private SurfaceView surfaceView;
    /**
     * Decided once in initViews; it picks which render view setVideoSize resizes, which dispatcher
     * setPlayerStateListener feeds and what isControllerShowing checks.
     */
    protected boolean useSurfaceView = false;
    private View bottomBar;
    private SeekBar seekBar;
    private TextView timeElapsedView;
    private TextView timeRemainView;
    private ImageView fullscreenButton;
    private SSImageView pauseButton;
    private VideoTouchMoveIndicatorView volumeIndicator;
    private VideTimeMoveIndicatorView timeIndicator;
    private View shareButton;
    private View replayButton;
    private CircularProgressView progressView;
    private ProgressBar secondProgressBar;
    /**
     * Either the share layout or the plain completion layout, chosen by a flag at inflate time;
     * while it is visible, the pause button, the bottom controls and the tap toggle stay off.
     */
    private View completeLayout;
    private TextView titleView;
    private TextView errorRetryView;
    private SSImageView bgImage;
    private TextView videoTimeText;
    private View nextVideoLayout;
    private TextView nextVideoTitleView;//下一个长视频 的名字
    private CustomCircleProgressView circleProgressBar;
    private View nextVideoCloseButton;
    private View nextVideoPlayButton;

    private View fullscreenTitleLayout;
    private ImageView backButton;
    private ImageView rightCloseButton;
    private ImageView fullscreenBackButton;
    private TextView fullscreenTitleView;
    private View settingButton;
    private VolumeWaveView volumeIcon1;
    private VolumeWaveView volumeIcon2;
    private VolumeWaveView volumeIcon3;
    private VolumeWaveView volumeIcon4;

    // 广告组件
    private DetailAdView postVideoAdView;
    private LinearLayout bottomBarContainer;
    private ArticleVideoView bottomBarView;//点赞操作控件
    private View toolBarView;

    private IMediaPlayer mediaPlayer;
    private Map<PlayerStateListener, Object> renderCallbacks;
    /**
     * Used as a set, with each listener mapped to itself; the concurrent map lets the loops below
     * iterate without ConcurrentModificationException if a listener is added during a callback.
     */
    private Map<SeekBarListener, Object> seekCallbacks;
    private SurfaceTextureDispatcher textureListener;
    private SurfaceCallbackDispatcher surfaceCallback;

    /**
     * Once the gesture detector claims a gesture, every later event up to the next down goes only
     * to the detector and swipe handling is skipped.
     */
    private boolean gestureConsumed;
    private GestureDetector gestureDetector;
    private boolean canSwipeHorizontal = false;
    private boolean canSwipeVertical = false;
    /**
     * Held weakly so this view does not keep the callback alive; once it is collected, swipe
     * events are dropped silently.
     */
    private WeakReference<RenderSwipeCallback> swipeCallbackRef;

    /**
     * Read by initPlayer: a vertical video in fullscreen hides the share action.
     */
    private boolean verticalVideo = true;
    private boolean fullscreenMode = false;

    private View rootViewHolder;
    private Article article;

    /**
     * Lives from bindArticleAutoPlay until the countdown ends or the next-video layout is closed
     * or played; null means no countdown is built.
     */
    private ValueAnimator autoNextAnimator;//倒计时自动播放时长动画

    /**
     * Set from the first argument of setSurfaceVisible; it is -1 until then, which matches none of
     * the mode constants, and setBottomBarVisible also compares it with 1.
     */
    private int playbackMode = -1;//播放盒子的状态 如全屏 .竖全屏 横全屏等状态
    private static final int PLAYBACK_MODE_PORTRAIT = 0;
    private static final int PLAYBACK_MODE_PORTRAIT_SAPCEJMP= 3;
    private static final int PLAYBACK_MODE_LANDSCAPE = 4;
    private static final int PLAYBACK_MODE_LANDSCAPE_IMMERSIVE = 5;
    private static final int PLAYBACK_MODE_LANDSCAPE_IN_NEW_UI = 6;

    /**
     * Last plug state seen, -1 until the first broadcast. Because the plug broadcast is sticky,
     * registering delivers the current state at once, and that first delivery only records a
     * baseline without pausing.
     */
    private int headsetState = -1;
    private boolean headsetReceiverRegistered = false;
    private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                int state = intent.getIntExtra("state", -1);
                if (headsetState == -1) {
                    headsetState = state;
                } else if (fullscreenMode && headsetState != state) {
                    // Worked case: registered with a headset in (state 1), the baseline is 1.
                    // Unplugging in fullscreen delivers 0, which differs, so the indicator is
                    // shown, playback is paused and the baseline becomes 0.
                    timeIndicator.setVisibility(VISIBLE);
                    timeIndicator.updateIndicator(true, 0, "");
                    if(VideoPlayerController2.getInstance().isPlaying()){//耳机播放需要通知进行暂停
                        // The pause button's own click branch does nothing, so this simulated
                        // click sent to the listeners is what makes them pause.
                        notifyClick(pauseButton);
                    }
                    headsetState = state;
                } else {
                    headsetState = state;
                }
            }
        }
    };

    public NativeRenderView(Context context) {
        super(context);
        initViews(context);
    }

    public NativeRenderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Field initializers such as clickListener, gestureListener and hideControlsRunnable have
     * already run when a constructor calls this, so they can be wired here; the layout must be
     * inflated before any findViewById.
     */
    private void initViews(Context context) {
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        setClickable(true);
        int resId = R.layout.mp4_media_layout;
        if (BaseApplication.useLoadingLayout) {
            resId = R.layout.mp4_media_layout_v460_loading;
        }
        inflate(getContext(), resId, this);
        // Both render views are found and both get listeners, but only the one this flag selects
        // is later sized and given the player-state listener.
        useSurfaceView = DebugSettings.getInstance().isRenderViewType() || AppCore.getInstance().isSurfaceRenderEnabled();
        textureView = (TextureView) findViewById(R.id.texture_view);
        textureListener = new SurfaceTextureDispatcher();
        textureView.setSurfaceTextureListener(textureListener);
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        surfaceCallback = new SurfaceCallbackDispatcher();
        surfaceView.getHolder().addCallback(surfaceCallback);

        timeElapsedView = (TextView) findViewById(R.id.time_elapsed);
        timeRemainView = (TextView) findViewById(R.id.time_remain);
        bottomBar = findViewById(R.id.bottom_bar);
        seekBar = (SeekBar)findViewById(R.id.video_seekbar);
        seekBar.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // keep the parent from intercepting the drag
                if (getParent() != null && (event.getAction()&MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN)
                    getParent().requestDisallowInterceptTouchEvent(true);
                // Returning false leaves the drag itself to the seek bar.
                return false;
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Logger.d(TAG, "onSeekProgressChanged progress: " + progress + " fromUser: " + fromUser);
                // Every registered listener sees each change, whether it comes from the user or
                // from updateProgress.
                for (Iterator<SeekBarListener> iterator = seekCallbacks.keySet().iterator(); iterator
                        .hasNext();) {
                    SeekBarListener listener = iterator.next();
                    listener.onProgressChanged(seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Logger.d(TAG, "onStartTrackingTouch");
                for (Iterator<SeekBarListener> iterator = seekCallbacks.keySet().iterator(); iterator
                        .hasNext();) {
                    SeekBarListener listener = iterator.next();
                    listener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                for (Iterator<SeekBarListener> iterator = seekCallbacks.keySet().iterator(); iterator
                        .hasNext();) {
                    SeekBarListener listener = iterator.next();
                    listener.onStopTrackingTouch(seekBar);
                }
            }
        });
        fullscreenButton = (ImageView)findViewById(R.id.fullscreen_btn);
        fullscreenButton.setOnClickListener(clickListener);
        // the button's icon before the first switch (it changes with each one)
        setVideoFullscreenBtn(false);
        pauseButton = (SSImageView)findViewById(R.id.pause_video);
        volumeIndicator = (VideoTouchMoveIndicatorView)findViewById(R.id.mp4_media_touch_move_indicator_view);
        timeIndicator = (VideTimeMoveIndicatorView)findViewById(R.id.mp4_media_time_move_indicator_view);
        pauseButton.setOnClickListener(clickListener);
        shareButton = findViewById(R.id.share_btn);
        shareButton.setOnClickListener(clickListener);
        replayButton = findViewById(R.id.replay_btn);
        replayButton.setOnClickListener(clickListener);
        progressView = (CircularProgressView) findViewById(R.id.progress_bar);
        secondProgressBar = (ProgressBar)findViewById(R.id.second_progessbar);
        titleView = (TextView) findViewById(com.facebook.ads.R.id.title);
        errorRetryView = (TextView) findViewById(R.id.error_retry);
        errorRetryView.setOnClickListener(clickListener);
        renderCallbacks = new ConcurrentHashMap<PlayerStateListener, Object>();
        seekCallbacks = new ConcurrentHashMap<SeekBarListener, Object>();
        bgImage = (SSImageView)findViewById(R.id.bg_image);
        videoTimeText = (TextView) findViewById(R.id.video_time_txt);
        nextVideoLayout = findViewById(R.id.next_video_layout);
        nextVideoLayout.setOnClickListener(clickListener);
        nextVideoTitleView = (TextView)findViewById(R.id.next_video_title);
        circleProgressBar = (CustomCircleProgressView)findViewById(R.id.circle_progressbar);
        nextVideoCloseButton = findViewById(R.id.next_video_close);
        nextVideoCloseButton.setOnClickListener(clickListener);
        nextVideoPlayButton = findViewById(R.id.next_video_play);
        nextVideoPlayButton.setOnClickListener(clickListener);
        backButton = (ImageView)findViewById(R.id.video_back);
        backButton.setImageDrawable(IconDrawables.buildBackIcon(getContext(), R.color.white, 16));
        backButton.setOnClickListener(clickListener);

        fullscreenTitleLayout = findViewById(R.id.video_fullscreen_title_layout);
        fullscreenBackButton = (ImageView) findViewById(R.id.video_fullscreen_back);
        fullscreenBackButton.setImageDrawable(IconDrawables.buildBackIcon(getContext(), R.color.white, 16));
        fullscreenTitleView = (TextView) findViewById(R.id.video_fullscreen_title);
        fullscreenBackButton.setOnClickListener(clickListener);

        rightCloseButton = (ImageView)findViewById(R.id.video_right_close);
        rightCloseButton.setOnClickListener(clickListener);
        volumeIcon1 = (VolumeWaveView)findViewById(R.id.volume_icon_1);
        volumeIcon2 = (VolumeWaveView)findViewById(R.id.volume_icon_2);
        volumeIcon3 = (VolumeWaveView)findViewById(R.id.volume_icon_3);
        volumeIcon4 = (VolumeWaveView)findViewById(R.id.volume_icon_4);
        settingButton = findViewById(R.id.video_setting);
        settingButton.setOnClickListener(clickListener);
        bottomBarContainer = (LinearLayout)findViewById(R.id.bottom_bar_container);

        // The flag decides both which layout is the completion layer and whether the share icons
        // below are built.
        completeLayout = BaseApplication.shareLayoutOnComplete ? findViewById(R.id.share_layout) : findViewById(R.id.complete_layout);
        if (BaseApplication.shareLayoutOnComplete) {
            LinearLayout iconList = (LinearLayout) completeLayout.findViewById(R.id.share_layout_container);
            View replayBtn = completeLayout.findViewById(R.id.share_layout_replay);
            replayBtn.setOnClickListener(clickListener);
            //设置icon并监听事件
            ShareProvider shareProvider = ShareProvider.getInstance();
            List<ShareItem> shareItems = shareProvider.getShareItems();
            // At most four provider items are used, plus the MORE item: up
            // to five 48 dp icons, each 60 dp wide with margins.
            if (shareItems.size() > 4) {
                shareItems = shareItems.subList(0, 4);
            }
            ShareItem shareItem = shareProvider.getShareItem(ShareItem.MORE);
            shareItems.add(shareItem);

            for (ShareItem item : shareItems) {
                View view = createShareIcon(item);
                if (view != null) {
                    // Five icons at 48 dp plus 6 dp on each side take 5 × 60 = 300 dp across.
                    int size = (int) ViewUtils.dp2px(getContext(), 48);
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(size, size);
                    param.leftMargin = (int) ViewUtils.dp2px(getContext(), 6);
                    param.rightMargin = (int) ViewUtils.dp2px(getContext(), 6);
                    iconList.addView(view, param);
                }
            }
        }
        initToolBarView();
        gestureDetector = new GestureDetector(context, gestureListener);
    }

    /**
     * The ShareItem is kept as the tag. The shared click listener has no branch for these icons,
     * so a click only reaches the SeekBarListener set, which can read the item from the tag.
     */
    private View createShareIcon(ShareItem shareItem) {
        IconFontImageView res = new IconFontImageView(getContext());
        ShareProvider.getInstance().bindIcon(res, shareItem, 24);
        res.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        res.setTag(shareItem);
        res.setOnClickListener(clickListener);
        return res;
    }

    /**
     * Created detached; setToolBarVisible adds it to this layout on first show.
     */
    private void initToolBarView(){
        toolBarView = new AdPredictionTextView(getContext());
    }

    /**
     * 长视频播放完毕后，展示下一个视频信息，并支持自动播放
     * @param autoPlay 是否自动播放下一个视频
     */
    @Override
    public void bindArticleAutoPlay(Article nextArticle, boolean autoPlay){
        // A null article does nothing. Otherwise the next-video card replaces the back button and
        // spinner, controls are hidden at once, and a 7 s countdown drives the circle. When
        // autoPlay is false the countdown is built but waits, and only a tap on close or play
        // moves on.
        if(nextArticle != null){
            ViewUtils.setTextOrHide(nextVideoTitleView, nextArticle.mVideo.title);
            ViewUtils.setVisibility(nextVideoLayout, View.VISIBLE);
            ViewUtils.setVisibility(backButton, View.GONE);
            setTitleVisible(false);
            //专门的流程逻辑，不走正常标题处理逻辑
            //防止runnable操作问题，先移除runnable
            removeCallbacks(hideControlsRunnable);
            // Running the hide right after removing it hides the controls now and stops a delayed
            // hide from firing later over the card.
            hideControlsRunnable.run();
            if(autoNextAnimator == null){
                // The countdown is reused while the field is non-null. With the default
                // accelerate-decelerate interpolator, the value is 50 at the 3500 ms midpoint but
                // does not rise at a constant rate on the way.
                autoNextAnimator = ValueAnimator.ofInt(0, 100).setDuration(7000);
                autoNextAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int animatedValue = (int) animation.getAnimatedValue();
                        circleProgressBar.setProgress(animatedValue);
                    }
                });
                autoNextAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // This goes straight to the listeners rather than through clickListener,
                        // so the card is left for them to handle; clearing the field makes the
                        // next bind build a new countdown.
                        notifyClick(nextVideoPlayButton);
                        autoNextAnimator = null;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
            if(autoPlay){
                autoNextAnimator.start();
            }
        }
    }

    @Override
    public boolean initControls(boolean needPostAd, ArticleEventReporter reporter, View.OnClickListener closeClickListener, TimedAd postVideoCommonAd, VideoPlayerView.ControlCallback controlCallback){
        // With no ad wanted, any earlier ad is torn down and the call counts as success; otherwise
        // the result is whether showPostVideoAd started showing the ad.
        boolean result = false;
        if(needPostAd){
            result = showPostVideoAd(reporter, closeClickListener, postVideoCommonAd, controlCallback);
        } else {
            removePostVideoAd();
            result = true;
        }
        return result;
    }

    /**
     * 移除下贴广告
     */
    private void removePostVideoAd(){
        // Besides detaching the view, this resets the article's ad state; the null field also
        // tells a pending show runner to drop its black cover instead of showing the ad.
        if(article != null && article.mPostVideoCommonAd != null){
            article.mPostVideoCommonAd.reset();
        }
        if(postVideoAdView != null){
            postVideoAdView.destroy();
            try {
                if(postVideoAdView.getParent() != null){
                    ((ViewGroup)postVideoAdView.getParent()).removeView(postVideoAdView);
                }
            } catch (Exception e){}
            postVideoAdView = null;
        }
    }

    /**
     * Tears down an attached earlier ad, then builds and binds a new one and fades a black cover
     * in over 500 ms. After a 200 ms wait it adds the ad and fades it in over 400 ms, then sends
     * the show events, drops the cover and calls controlCallback. True is returned as soon as the
     * cover starts fading, about 1.1 s before the ad is fully shown.
     */
    private boolean showPostVideoAd(ArticleEventReporter reporter, View.OnClickListener closeClickListener, TimedAd postVideoCommonAd, VideoPlayerView.ControlCallback controlCallback){
        boolean result = false;
        if(reporter == null || postVideoCommonAd == null){
            return result;
        }
        // Only an ad view that is still attached is destroyed here; the try keeps a failing
        // teardown from aborting the new ad.
        if(postVideoAdView != null && postVideoAdView.getParent() != null){
            try {
                postVideoAdView.destroy();
                ((ViewGroup)postVideoAdView.getParent()).removeView(postVideoAdView);
                postVideoAdView = null;
            } catch (Exception e){}
        }
        final ViewGroup root = (ViewGroup) findViewById(R.id.root_view);
        if(root == null){
            return result;
        }
        postVideoAdView = new DetailAdView(getContext());
        postVideoAdView.setOnCloseClickListener(closeClickListener);
        // On a failed bind nothing is shown and no cover is added.
        if(!postVideoAdView.bindAd(postVideoCommonAd, reporter, null, false)){
            return result;
        }
        View transition = root.findViewById(R.id.post_video_ad_transition);
        // The cover is found by id, so a second call while one is present reuses it instead of
        // stacking a second black layer.
        if(transition == null){
            transition = new View(getContext());
            transition.setBackgroundColor(getContext().getResources().getColor(com.ss.android.media.R.color.black));
            transition.setId(R.id.post_video_ad_transition);
            root.addView(transition, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        final Runnable showAdRunner = new Runnable() {
            @Override
            public void run() {
                if (postVideoAdView == null) {
                    // The ad was removed during the cover fade, so the cover goes too.
                    View transition = root.findViewById(R.id.post_video_ad_transition);
                    if(transition != null){
                        root.removeView(transition);
                    }
                    return;
                }
                // Adding a view that already has a parent throws, so a second run for an ad that
                // is already attached returns early.
                if (postVideoAdView.getParent() != null) {
                    return;
                }
                root.addView(postVideoAdView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                ValueAnimator animator = ObjectAnimator.ofFloat(postVideoAdView, "alpha", 0f, 1f).setDuration(400);
                animator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (postVideoAdView != null) {
                            // The info and show events are sent only after the ad is fully opaque,
                            // and only if it was not removed during the fade.
                            postVideoAdView.sendAdInfoOnce();

                            postVideoAdView.trySendAdShowEvent();
                        }
                        View transition = root.findViewById(R.id.post_video_ad_transition);
                        if(transition != null){
                            root.removeView(transition);
                        }
                        if(controlCallback != null){
                            controlCallback.onAction();
                        }
                    }
                });
                animator.start();
            }
        };

        ValueAnimator videoFadeAnim = ObjectAnimator.ofFloat(transition, "alpha", 0f, 1f).setDuration(500);
        videoFadeAnim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The extra 200 ms holds the fully black cover before the ad starts fading in.
                postDelayed(showAdRunner, 200);
            }
        });
        videoFadeAnim.start();
        return true;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setVideoSize(int width, int height) {
        // Fits the video inside the view's laid-out size while keeping its aspect ratio. Example:
        // in a 1080×608 view (ratio 1.776), a 1280×720 video (ratio 1.778) is the wider one, so it
        // gets width 1080 and height (int)(1080/1.778) = 607. A 720×1280 video (ratio 0.5625) gets
        // height 608 and width (int)(608×0.5625) = 342.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams != null) {
            int videoRootWidth, videoRootHeight;
            videoRootWidth = layoutParams.width;
            videoRootHeight = layoutParams.height;
            // A MATCH_PARENT size is not a pixel value, so the current width or height is used in
            // its place.
            if(videoRootWidth == LayoutParams.MATCH_PARENT){
                videoRootWidth = getWidth();
            }
            if(videoRootHeight == LayoutParams.MATCH_PARENT){
                videoRootHeight = getHeight();
            }
            if (width> 0 && height > 0) {
                // fit the video into the view while keeping its aspect ratio
                float aspectRatio = width/(float)height;
                float screenAspectRatio = videoRootWidth/(float)videoRootHeight;
                if (aspectRatio > screenAspectRatio) {
                    height = (int) (videoRootWidth / aspectRatio);
                    width = videoRootWidth;
                } else {
                    width = (int) (videoRootHeight * aspectRatio);
                    height = videoRootHeight;
                }
            }
            // Zero or negative sizes leave the render view as it is; only the render view in use
            // is resized.
            if (width > 0 && height > 0) {
                try {
                    if(useSurfaceView){
                        ViewUtils.setLayoutSize(surfaceView,width, height);
                    } else {
                        ViewUtils.setLayoutSize(textureView,width, height);
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    @Override
    public void setPlayerStateListener(PlayerStateListener callback) {
        // The listener replaces any earlier one in both dispatchers, so at most one player-state
        // listener is registered at a time.
        textureListener.clearCallbacks();
        surfaceCallback.clearCallbacks();
        if (!useSurfaceView) {
            textureListener.addCallback(callback);
        } else {
            surfaceCallback.addCallback(callback);
        }
    }

    @Override
    public void setSeekBarListener(SeekBarListener callback) {
        // Adding the same listener again leaves a single entry.
        seekCallbacks.put(callback, callback);
    }

    @Override
    public void setRenderSwipeCallback(RenderSwipeCallback renderSwipeCallback) {
        if (renderSwipeCallback == null) {
            swipeCallbackRef = null;
        } else {
            swipeCallbackRef = new WeakReference<RenderSwipeCallback>(renderSwipeCallback);
        }
    }

    @Override
    public void setControlsShown(boolean canHSwipe, boolean canVSwipe) {
        // With both false, onTouch still feeds the gesture detector but returns before any swipe
        // tracking.
        this.canSwipeHorizontal = canHSwipe;
        this.canSwipeVertical = canVSwipe;
    }

    @Override
    public void setLoopEnabled(boolean shown) {
        // Shows or hides the bottom controls, the title view and the fullscreen title bar
        // together; showing also cuts the double-tap tip short.
        if (shown) hideDoubleTapTip();

        // The bottom bar stays hidden while the completion or retry layer is up.
        setBottomControlsVisible(shown && completeLayout.getVisibility() != View.VISIBLE && errorRetryView.getVisibility() != View.VISIBLE);
        // In mode 6 the title shows whenever controls show outside fullscreen; in the other modes
        // it also needs the back button to be hidden.
        if(playbackMode==PLAYBACK_MODE_LANDSCAPE_IN_NEW_UI){
            setProgressVisible(shown && (!fullscreenMode));
        }else{
            setProgressVisible(shown && backButton.getVisibility() != View.VISIBLE && (!fullscreenMode));
        }
        ViewUtils.setVisibility(fullscreenTitleLayout,(shown && fullscreenMode)?View.VISIBLE:View.GONE);
    }

    @Override
    public void setProgressVisible(boolean shown) {
        // Toggles the title text view; showing it also hides the double-tap tip.
        if (shown) hideDoubleTapTip();

        ViewUtils.setVisibility(titleView, shown? View.VISIBLE:View.GONE);
    }

    @Override
    public boolean isChildOf(View containerView) {
        // Walks up the parent chain until it meets containerView or a parent that is not a
        // ViewGroup; a null container counts as a match. A match also shows the double-tap tip,
        // which hides the title and controls until the tip's delay runs out.
        boolean result = true;
        if (containerView == null) {
            result = containerView == null;
        } else {
            ViewParent parent = getParent();
            while (parent != null && parent instanceof ViewGroup &&
                    parent != containerView) {
                parent = parent.getParent();
            }
            result = parent == containerView;
        }

        // show the double tap tip only when placed inside the container.
        if (result) {
            showDoubleTapTip(DoubleTapHelper.getInstance().getDelayMillis());
        }
        return result;
    }

    @Override
    public void setTitleVisible(boolean shown) {
        // Toggles the circular buffering spinner.
        ViewUtils.setVisibility(progressView, shown? View.VISIBLE:View.GONE);
    }

    @Override
    public void setBottomBarVisible(boolean shown) {
        // Puts the view into the completed state: the spinner, bottom controls, pause button and
        // pending auto-hide are cleared and the completion layer is shown. The title stays only
        // outside fullscreen in mode 1 when the share layout is not in use.
        setFullscreenButtonVisible(false);
        setTitleVisible(false);
        setBottomControlsVisible(false);
        ViewUtils.setVisibility(pauseButton, View.GONE);
        // The title's gradient is removed for the completion state; the replay click puts it back.
        titleView.setBackgroundResource(0);
        ViewUtils.setVisibility(titleView, (!fullscreenMode) && playbackMode == 1&&!BaseApplication.shareLayoutOnComplete ? View.VISIBLE: View.GONE);
        ViewUtils.setVisibility(completeLayout, View.VISIBLE);
    }

    @Override
    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
        if (fullscreenTitleView != null) {
            fullscreenTitleView.setText(title);
        }
    }

    @Override
    public void setDuration(long duration) {
        if (videoTimeText != null) {
            ViewUtils.setTextOrHide(videoTimeText, ArticleItemViewHolder.formatDuration(duration));
        }
    }

    @Override
    public void updateProgress(long position, long duration, int percent) {
        // Both bars use a 0 to 1000 scale: 45 s of a 180 s video gives 45000×1000/180000 = 250,
        // and a buffer percent of 60 gives 600. A zero duration leaves progress at 0 instead of
        // dividing by zero, and the product is computed in long, so long videos do not overflow
        // before the division.
        if (seekBar != null) {
            int progress = 0;
            if (duration > 0) {
                progress = (int)(position * 1000 / duration);
            }
            seekBar.setProgress(progress);
            seekBar.setSecondaryProgress(percent*10);
            //全屏的进度条state
            secondProgressBar.setProgress(progress);
            secondProgressBar.setSecondaryProgress(percent*10);
        }

        if (timeElapsedView != null) {
            timeElapsedView.setText(StringUtils.milliSecondsToTimer(position));
        }

        if (timeRemainView != null) {
            // This view shows the total duration, not the time left.
            timeRemainView.setText(StringUtils.milliSecondsToTimer(duration));
        }
    }

    @Override
    public void setSeekEnabled(boolean enabled) {
        // Toggles the thin progress strip that setBottomControlsVisible shows in place of the
        // bottom bar while that bar is hidden.
        ViewUtils.setVisibility(secondProgressBar, enabled ? View.VISIBLE : View.GONE);
    }

    public void attachRootTouchListener() {
        // The root view is looked up once and cached; gestureListener passes this cached view to
        // clickListener, so taps reach toggleControls only after this has run.
        if (rootViewHolder == null) {
            rootViewHolder = findViewById(R.id.root_view);
        }
        if (rootViewHolder != null) {
            rootViewHolder.setOnTouchListener(this);
        }
    }

    public void setVideoBackgroundDrawable(Drawable drawable) {
        bgImage.setImageDrawable(drawable);
    }

    @Override
    public void setVideoBackgroundColor(int colorResId) {
        bgImage.setImageResource(colorResId);
    }

    @Override
    public void loadCover(String url, ImageLoader.ImageLoadCallback loadCallback) {
        ImageLoader.loadImage(getContext(), url, bgImage, 0, loadCallback);
    }

    @Override
    public void setSurfaceVisible(int visibility, boolean fullscreen) {
        // The first argument is stored as the playback mode, not as a visibility value. Modes 4
        // and 5 switch the thin progress strip to the immersive drawable; leaving fullscreen hides
        // the time indicator and unregisters the headset receiver.
        playbackMode = visibility;
        fullscreenMode = fullscreen;
        if (!fullscreenMode) {
            //在竖屏时候，拖动时间进度条无显示
            timeIndicator.setVisibility(INVISIBLE);
        }
        if((playbackMode == PLAYBACK_MODE_LANDSCAPE_IMMERSIVE || playbackMode == PLAYBACK_MODE_LANDSCAPE) && secondProgressBar != null){
            secondProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.immersive_video_second_progress));
        }
        // The receiver is registered once while fullscreen and unregistered otherwise.
        if(fullscreen){
            registerHeadsetReceiver();
        }else{
            unregisterHeadsetReceiver();
        }
    }

    private void registerHeadsetReceiver() {
        // The flag stops a second call from registering the receiver twice; headsetState is not
        // reset here, so the baseline from an earlier registration is kept.
        if (!headsetReceiverRegistered) {
            getContext().registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
            headsetReceiverRegistered = true;
        }
    }

    private void unregisterHeadsetReceiver() {
        if (headsetReceiverRegistered) {
            // Unregistering a receiver that the context does not hold throws
            // IllegalArgumentException, which is swallowed; the flag is cleared either way.
            try {
                getContext().unregisterReceiver(headsetReceiver);
            } catch (Exception e) {
            }
            headsetReceiverRegistered = false;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching always unregisters, so a view reattached while still in fullscreen registers
        // again here.
        if (fullscreenMode) {
            registerHeadsetReceiver();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        unregisterHeadsetReceiver();
        super.onDetachedFromWindow();
    }

    public void setVideoBackVisible(boolean visible) {
        // The title's parent must be a LinearLayout for this cast. With the back button hidden the
        // title gets a 16 dp left margin; with it shown the margin is 0.
        ViewUtils.setVisibility(backButton, visible ? View.VISIBLE : View.GONE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
        if (visible) {
            layoutParams.leftMargin = 0;
        } else {
            layoutParams.leftMargin = (int) ViewUtils.dp2px(getContext(), 16);
        }
        titleView.setLayoutParams(layoutParams);
    }

    @Override
    public void setBackButtonVisible(boolean visible) {
        // Toggles the close button on the right, not the back button.
        ViewUtils.setVisibility(rightCloseButton,visible ? View.VISIBLE:View.GONE);
    }


    @Override
    public void bindArticle(Article article) {
        this.article = article;
    }

    @Override
    public void setIMediaPlayer(IMediaPlayer player) {
        mediaPlayer = player;
    }

    @Override
    public void setNetworkTipVisible(boolean visible) {
        // Shows or hides the retry layer; in both cases the spinner, bottom controls, pause button
        // and any pending auto-hide are cleared.
        setFullscreenButtonVisible(false);
        setTitleVisible(false);
        ViewUtils.setVisibility(errorRetryView, (visible? View.VISIBLE:View.GONE));
        ViewUtils.setVisibility(progressView, View.GONE);
        setBottomControlsVisible(false);
        ViewUtils.setVisibility(pauseButton, View.GONE);
    }

    private void setBottomControlsVisible(boolean visible){
        // The action view shows only when the bar shows and the shared controller reports itself
        // active. The thin strip is always the opposite of the bar, and the settings button shows
        // only outside fullscreen in portrait modes 0 or 3.
        boolean showActionBar = VideoPlayerController2.getInstance().isActive();
        ViewUtils.setVisibility(bottomBar, visible?View.VISIBLE:View.GONE);
        if (bottomBarView != null) {
            if (visible && showActionBar) {
                ViewUtils.setVisibility(bottomBarView.getView(),View.VISIBLE);
            } else {
                ViewUtils.setVisibility(bottomBarView.getView(), View.GONE);
            }
        }
        ViewUtils.setVisibility(secondProgressBar,visible ? View.GONE:View.VISIBLE);
        if(!visible){
            ViewUtils.setVisibility(settingButton, View.GONE);
        } else if(!fullscreenMode && (playbackMode == PLAYBACK_MODE_PORTRAIT || playbackMode == PLAYBACK_MODE_PORTRAIT_SAPCEJMP)){
            ViewUtils.setVisibility(settingButton, View.VISIBLE);
        } else {
            ViewUtils.setVisibility(settingButton, View.GONE);
        }
    }

    @Override
    public void setPlayButtonVisible(boolean visible) {
        // A missing player counts as paused, so the play icon is shown.
        setPlayButtonVisible(mediaPlayer == null || !mediaPlayer.isPlaying(), visible);
    }

    @Override
    public void setBufferingShown(boolean shown, boolean animate) {
        // The animate flag has no effect here.
        ViewUtils.setVisibility(progressView, shown ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setLockVisible(boolean visible) {
        // this layout has no lock button
    }

    /**
     * Shows or hides the retry view after a failed load.
     */
    @Override
    public void setRotationEnabled(boolean enabled) {
        setNetworkTipVisible(enabled);
    }

    public void setPlayButtonVisible(boolean paused, boolean visible) {
        // The icon is updated even when the button stays hidden, so it is correct the next time
        // the button shows.
        pauseButton.setImageResource(paused ? R.mipmap.ic_play : R.mipmap.ic_pause);
        if (visible && completeLayout.getVisibility() != View.VISIBLE && errorRetryView.getVisibility() != View.VISIBLE) {
            ViewUtils.setVisibility(pauseButton, View.VISIBLE);
        } else {
            ViewUtils.setVisibility(pauseButton, View.GONE);
        }
    }

    @Override
    public void setFullscreenButtonVisible(boolean visible) {
        // This manages only the 5 s auto-hide of the controls: true restarts the timer and false
        // cancels it. Calling with true at 0 s and again at 3 s hides the controls at 8 s.
        if (visible) {
            removeCallbacks(hideControlsRunnable);
            postDelayed(hideControlsRunnable, 5000);
        } else {
            removeCallbacks(hideControlsRunnable);
        }
    }

    private void notifyClick(View v) {
        // Iterates a weakly consistent view of the keys, so a listener added during the loop may
        // or may not be reached.
        for (Iterator<SeekBarListener> iterator = seekCallbacks.keySet().iterator(); iterator.hasNext();) {
            SeekBarListener listener = iterator.next();
            listener.onViewClick(v);
        }
    }

    private boolean dispatchDoubleTap(View v) {
        // Every listener is asked through onViewLongClick, even after one has consumed the tap,
        // because |= does not short-circuit; the result is true if any of them returned true.
        boolean consumed = false;
        for (SeekBarListener callback : seekCallbacks.keySet()) {
            consumed |= callback.onViewLongClick(v);
        }
        return consumed;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean isControllerShowing() {
        // Reports whether the render surface is ready: a TextureView whose SurfaceTexture is
        // available, or a SurfaceView that has a holder.
        boolean result = true;
        if (!useSurfaceView) {
            result = textureView != null && textureView.isAvailable();
        } else {
            result = surfaceView != null && surfaceView.getHolder() != null;
        }
        return result;
    }

    /**
     * Sets the keep-screen-on flag of this view; getScreenOn reads the same flag.
     */
    public void setScreenOn(boolean keepScreenOn) {
        super.setKeepScreenOn(keepScreenOn);
    }

    @Override
    public boolean getScreenOn() {
        return super.getKeepScreenOn();
    }

    @Override
    public void setMuteVisible(boolean showMute) {
        // The four wave icons change together, and only when the app flag allows a volume icon.
        if(AppCore.getInstance().isVideoVolumeIcon()){
            ViewUtils.setVisibility(volumeIcon1, showMute ? View.VISIBLE : View.GONE);
            ViewUtils.setVisibility(volumeIcon2, showMute ? View.VISIBLE : View.GONE);
            ViewUtils.setVisibility(volumeIcon3, showMute ? View.VISIBLE : View.GONE);
            ViewUtils.setVisibility(volumeIcon4, showMute ? View.VISIBLE : View.GONE);
        }
    }

    /** false 代表横屏 true 代表竖屏 **/
    @Override
    public void setVideoOritation(boolean verticalVideo) {
        this.verticalVideo = verticalVideo;
    }

    @Override
    public void initPlayer(Context context, EventParams eventParam, ArticleEventReporter reporter) {
        // Builds the action bar for the bound article. Any earlier bar is removed first so
        // repeated calls do not stack views. Without a context, a container or an article bound
        // through bindArticle, no bar is built. A first launch uses FullScreenActionView instead
        // of VideoUserActionView2.
        if(context == null ){
            return;
        }
        dismissControls();
        if(bottomBarContainer == null){
            return;
        }

        if(article == null){
            return;
        }

        if(BaseApplication.isFirstLaunch){
            bottomBarView = new FullScreenActionView(context);
        } else {
            bottomBarView = new VideoUserActionView2(context);
        }
        bottomBarView.setEventParamHelper(eventParam);
        bottomBarView.setLogCallBack(reporter);
        bottomBarView.setTextColor(R.color.video_full_screen_action_color);
        bottomBarView.bindArticle(article);
        if(bottomBarView instanceof VideoUserActionView2){
            boolean showShare = true;
            // A vertical video in fullscreen hides the share action; every other case shows it.
            if(verticalVideo && fullscreenMode){
                showShare = false;
            } else {
                showShare = true;
            }
            ((VideoUserActionView2)bottomBarView).setShareVisible(showShare);
        } else if(bottomBarView instanceof VideoUserActionView2){
            boolean showShare = true;
            if(verticalVideo && fullscreenMode){
                showShare = false;
            } else {
                showShare = true;
            }
            ((VideoUserActionView2)bottomBarView).setShareVisible(showShare);
        }
        View view = bottomBarView.getView();
        // The bar is 40 dp tall with an 8 dp gap below it.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) ViewUtils.dp2px(getContext(), 40));
        params.bottomMargin = (int) ViewUtils.dp2px(getContext(), 8);

        bottomBarContainer.addView(view, params);

        // follow the bottom bar's visibility
        ViewUtils.setVisibility(view, bottomBar.getVisibility() == View.VISIBLE?View.VISIBLE:View.GONE);
    }

    @Override
    public void dismissControls() {
        // The removal is wrapped in try so a failing removal still lets the field be cleared.
        if(bottomBarView != null && bottomBarView.getView().getParent() != null){
            try{
                ((ViewGroup)bottomBarView.getView().getParent()).removeView(bottomBarView.getView());
            }catch (Exception e){}
        }
        bottomBarView = null;
    }

    public void setToolBarVisible(boolean visible) {
        // On first show the bar is attached at the bottom right, lifted by the tool bar height
        // dimension. The 500 ms fade runs only when the bar was hidden or detached, so repeated
        // show calls do not restart it; hiding is immediate.
        if (toolBarView == null) {
            return;
        }
        if (visible) {
            if (toolBarView.getVisibility() != View.VISIBLE || toolBarView.getParent() == null) {
                if (toolBarView.getParent() == null) {
                    LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
                    params.addRule(ALIGN_PARENT_RIGHT);
                    params.addRule(ALIGN_PARENT_BOTTOM);
                    int offset = getResources().getDimensionPixelOffset(R.dimen.video_tool_bar_height);
                    params.bottomMargin = offset;
                    addView(toolBarView,params);
                }
                toolBarView.setVisibility(VISIBLE);

                Animator tooBarViewAlphaAnim = ObjectAnimator.ofFloat(toolBarView, "alpha", 0.0f, 1f).setDuration(500);
                tooBarViewAlphaAnim.start();
            }
        } else {
            toolBarView.setVisibility(GONE);
        }
    }

    @Override
    public void setVideoFullscreenBtn(boolean fullscreenMode) {
        // The argument shadows the field of the same name; only the icon changes, and
        // fullscreenMode keeps its value.
        fullscreenButton.setImageDrawable(IconDrawables.buildWhiteIcon(getContext(),
                fullscreenMode?com.ss.android.media.R.string.if_video_fullscreen_exit:com.ss.android.media.R.string.if_video_fullscreen));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Feeds the gesture detector first, then tracks swipes by hand. Once a swipe passes touch
        // slop its direction is fixed; while that direction is allowed, the parent is kept from
        // intercepting and the callback gets the offset from the anchor. The method returns true
        // in every case.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            // Each new gesture starts unclaimed.
            gestureConsumed = false;
        }

        if (gestureConsumed) {
            // The detector still needs the rest of the events to finish its own gesture, such as a
            // double tap.
            gestureDetector.onTouchEvent(event);
            return true;
        }
        if (gestureDetector.onTouchEvent(event)) {
            gestureConsumed = true;
            // The detector took the gesture, so end the swipe handling with a cancel.
            event = MotionEvent.obtain(event);
            // Changing a copy leaves the event passed in untouched; the cancel then ends any swipe
            // below as a lifted finger would.
            event.setAction(MotionEvent.ACTION_CANCEL);
        }

        // Returning true here keeps the later events of the gesture coming even when swiping is
        // off.
        if (!canSwipeHorizontal && !canSwipeVertical) return true;

        RenderSwipeCallback callback = null;
        if (swipeCallbackRef != null) callback = swipeCallbackRef.get();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downX = (int)event.getX();
                downY = (int)event.getY();

                swipeStarted = false;
                horizontalSwipe = false;

                // The callback learns of each down even if no swipe follows.
                if (callback != null) callback.onSwipeStart();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The swipe is reported at its end only if it started and its direction is
                // allowed; afterwards the parent may intercept again.
                if (swipeStarted && callback != null) {
                    if ((horizontalSwipe && canSwipeHorizontal) ||
                            (!horizontalSwipe && canSwipeVertical)) {
                        callback.onSwipeVisibility(horizontalSwipe);
                    }
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int newPositionX = (int)event.getX();
                int newPositionY = (int)event.getY();

                int diffX = newPositionX - downX;
                int diffY = newPositionY - downY;

                // Worked case with a touch slop of 24: a down at (100, 100) and a move to (140,
                // 130) give diffX 40 and diffY 30. 40 passes the slop, 40 > 30 makes the swipe
                // horizontal, and both offsets lose the slop, giving 16 and 6.
                if (!swipeStarted && (Math.abs(diffX) > touchSlop || Math.abs(diffY) > touchSlop)) {
                    // start swipping
                    swipeStarted = true;

                    horizontalSwipe = Math.abs(diffX) > Math.abs(diffY);
                    diffX = diffX > 0 ? diffX - touchSlop : diffX + touchSlop;
                    diffY = diffY > 0? diffY - touchSlop : diffY + touchSlop;
                }

                if (swipeStarted) {
                    /*
                     * Only move the anchor position after moving at least 10px.
                     */
                    boolean allConsumed = false;
                    if (horizontalSwipe && canSwipeHorizontal) {
                        // Integer division makes this true from 10 px on. Smaller steps leave the
                        // anchor in place, so the next offset still counts from it and short moves
                        // add up.
                        if (Math.abs(diffX) / 10 != 0) {
                            allConsumed = true;
                        }
                        if (getParent() != null) {
                            getParent().requestDisallowInterceptTouchEvent(true); // no allow intercept
                        }
                        if (callback != null) {
                            callback.onSwipeProgress(true, diffX, diffY);
                        }
                    } else if (!horizontalSwipe && canSwipeVertical) {
                        if (Math.abs(diffY) / 10 != 0) {
                            allConsumed = true;
                        }
                        if (callback != null) {
                            // Offsets are measured from the current anchor, not from the first
                            // down.
                            callback.onSwipeProgress(false, diffX, diffY);
                        }
                        if (getParent() != null) {
                            getParent().requestDisallowInterceptTouchEvent(true); // no allow intercept
                        }
                    } else {
                        // allow the parent to intercept
                        if (getParent() != null) {
                            getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }

                    if (allConsumed) {
                        downX = newPositionX;
                        downY = newPositionY;
                    }
                }
                break;
        }
        return true;
    }

    public void showTimeMove(boolean visible,int pos,String value){
        // Passes straight through to the time indicator.
        if(timeIndicator!=null){
            timeIndicator.updateIndicator(visible,pos,value);
        }
    }

    public void setProgressIndicatorVisible(boolean isFullProgress){
        // INVISIBLE keeps the indicator's space in the layout.
        ViewUtils.setVisibility(timeIndicator,isFullProgress? View.VISIBLE:View.INVISIBLE);
    }

    public void setVolumnIndicatorVisible(boolean visible){
        ViewUtils.setVisibility(volumeIndicator, visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setVolumnIndicatorProgress(int progress){
        if(volumeIndicator != null){
            volumeIndicator.setProcess(progress);
        }
    }

    private void toggleControls() {
        // Does nothing while the completion or retry layer is up. Otherwise the bottom bar's
        // visibility stands for all controls: if it was shown, everything is hidden and the
        // auto-hide cancelled; if it was hidden, the controls are shown and a 5 s auto-hide is
        // scheduled.
        if ((completeLayout == null || completeLayout.getVisibility() != View.VISIBLE) &&
                (errorRetryView == null || errorRetryView.getVisibility() != View.VISIBLE)) {
            boolean controlsShown = bottomBar.getVisibility() == View.VISIBLE;
            setFullscreenButtonVisible(!controlsShown);
            ViewUtils.setVisibility(pauseButton, controlsShown? View.GONE:View.VISIBLE);
            setLoopEnabled(!controlsShown);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each branch only adjusts this view; the call at the end passes every click,
            // including pause and the share icons, to the listeners.
            if (v.getId() == R.id.root_view) {
                toggleControls();
            } else if (v.getId() == R.id.pause_video) {
                // handled by the listeners below
            } else if (v.getId() == R.id.replay_btn || v.getId() == R.id.share_layout_replay) {
                // Restores the gradient removed when the completion layer was shown and returns to
                // a plain playing state with the controls hidden.
                titleView.setBackgroundResource(R.drawable.black_desc_gradient);
                ViewUtils.setVisibility(titleView, View.GONE);
                setLoopEnabled(false);
                setFullscreenButtonVisible(false);
                ViewUtils.setVisibility(completeLayout, View.GONE);
            } else if(v.getId() == R.id.error_retry){
                ViewUtils.setVisibility(errorRetryView, View.GONE);
            } else if(v.getId() == R.id.next_video_close || v.getId() == R.id.next_video_play){
                if(autoNextAnimator != null){
                    // Listeners are removed before cancel because cancel also ends the animator,
                    // and the end listener would otherwise send a second simulated play click.
                    autoNextAnimator.removeAllListeners();
                    autoNextAnimator.cancel();
                    autoNextAnimator = null;
                }
                // Close and play both drop the card and reveal the completion layer with the back
                // button; starting the next video is left to the listeners.
                ViewUtils.setVisibility(nextVideoLayout, View.GONE);
                ViewUtils.setVisibility(completeLayout, View.VISIBLE);
                ViewUtils.setVisibility(backButton, View.VISIBLE);
            } else if(v.getId() == R.id.video_back){
                // The back click is posted as a PlayEvent on the default event bus and is also
                // passed to the listeners below.
                EventBus.getDefault().post(new PlayEvent());
            }
            notifyClick(v);
        }
    };

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        // Returning false keeps the first tap from claiming the gesture, so swipes still work; a
        // single tap is reported later through onSingleTapConfirmed once no second tap follows.
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Do not send tap event upon first tap
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // This comes once the detector rules out a double tap, and is routed as a click on the
            // root view, which toggles the controls.
            clickListener.onClick(rootViewHolder);
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // In fullscreen the double tap is not sent to the listeners; it claims the gesture
            // only if the action bar reports itself touchable.
            if(fullscreenMode){
                return bottomBarView != null && bottomBarView.isViewTouchable(NativeRenderView.this);
            } else {
                // Outside fullscreen the listeners get the first chance through onViewLongClick;
                // if none takes it, the double tap toggles the controls as a single tap would.
                // Returning true marks the gesture claimed in onTouch.
                if(!dispatchDoubleTap(NativeRenderView.this)){
                    clickListener.onClick(rootViewHolder);
                }
                return true;
            }
        }
    };

    /**
     * Hides the bottom controls, title, pause button and fullscreen title bar.
     * setFullscreenButtonVisible posts it with a 5 s delay, and bindArticleAutoPlay runs it
     * directly.
     */
    private Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            setBottomControlsVisible(false);
            ViewUtils.setVisibility(titleView, View.GONE);
            ViewUtils.setVisibility(pauseButton, View.GONE);
            ViewUtils.setVisibility(fullscreenTitleLayout, View.GONE);
        }
    };


    /**
     * Looked up lazily on the first tip and null until then, which hideDoubleTapTip checks.
     */
    View doubleTapLikeTip;
    /**
     * The tip view must exist in the inflated layout. Any pending hide is dropped so the new delay
     * counts from now, and the title and controls are hidden while the tip is up.
     */
    private void showDoubleTapTip(int delayMillis) {
        if (doubleTapLikeTip == null) {
            doubleTapLikeTip = findViewById(R.id.double_tap_to_like_tip);
        }
        doubleTapLikeTip.removeCallbacks(hideTipRunnable);
        doubleTapLikeTip.setVisibility(VISIBLE);

        // Hide others to avoid confuse.
        setProgressVisible(false);
        setLoopEnabled(false);
        // Posting on the tip view itself lets removeCallbacks on that same view cancel it.
        doubleTapLikeTip.postDelayed(hideTipRunnable, delayMillis);
    }

    private Runnable hideTipRunnable = new Runnable() {
        @Override
        public void run() {
            hideDoubleTapTip();
        }
    };

    /**
     * Also called when setLoopEnabled or setProgressVisible shows controls or the title, so
     * showing them ends the tip early.
     */
    private void hideDoubleTapTip() {
        if (doubleTapLikeTip != null) {
            doubleTapLikeTip.setVisibility(GONE);
        }
    }
}
