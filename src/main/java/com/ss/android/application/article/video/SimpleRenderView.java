/*
 * Provides a RelativeLayout implementation of VideoPlayerView that offers only a TextureView
 * surface and an error-retry view; most control methods accept their calls and do nothing. Player
 * state callbacks travel through a SurfaceTextureDispatcher registered as the TextureView's
 * surface listener. Clicks on the whole view or on the retry view pass through one
 * DoubleTapListener, which fans out to every registered SeekBarListener. setVideoSize resizes the
 * texture to the view's width and a height derived from the video's aspect ratio.
 * setNetworkTipVisible and getScreenOn drive the view's keep-screen-on flag.
 */
package com.ss.android.application.article.video;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ss.android.application.app.core.ArticleEventReporter;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.application.article.ad.inhouse.TimedAd;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.view.DoubleTapListener;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class SimpleRenderView extends RelativeLayout implements VideoPlayerView {
    private TextureView textureView;
    /**
     * setPlayerStateListener clears this dispatcher's callbacks before adding the new one, so it
     * holds only the latest player state listener.
     */
    private SurfaceTextureDispatcher textureListener;

    @Override
    public View getView() {
        return this;
    }

    /**
     * Left empty, like most of the control-related overrides below; these calls are accepted and
     * have no effect here.
     */
    @Override
    public void setRenderSwipeCallback(RenderSwipeCallback callback) {

    }

    @Override
    public void setVideoSize(int width, int height) {
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        if (layoutParams != null) {
            // MATCH_PARENT is replaced by the current size. Any other value, including the
            // negative WRAP_CONTENT constant, is used as is and then fails the > 0 check, which
            // leaves the texture unchanged.
            int viewWidth = layoutParams.width == LayoutParams.MATCH_PARENT ? getWidth() : layoutParams.width;
            int viewHeight = layoutParams.height == LayoutParams.MATCH_PARENT ? getHeight() : layoutParams.height;
            if (width <= 0 || height <= 0)
                return;
            try {
                float rateVideo = (float) width / height;
                // Width fills the view and height follows the video's aspect ratio, capped at the
                // view height. For a 1080x1920 view and a 1280x720 video, 1080 / 1.777… gives 607,
                // so the texture becomes 1080x607. When the cap applies, the aspect ratio is not
                // kept.
                int newHeight = Math.min((int) (viewWidth / rateVideo), viewHeight);
                if (viewWidth > 0 && newHeight > 0)
                    ViewUtils.setLayoutSize(textureView, viewWidth, newHeight);
            } catch (Exception e) {
                // Any exception leaves the texture at its previous size.
                return;
            }
        }
    }

    @Override
    public void setPlayerStateListener(PlayerStateListener listener) {
        this.textureListener.clearCallbacks();
        this.textureListener.addCallback(listener);
    }

    @Override
    public void setSeekBarListener(VideoPlayerController.SeekBarListener listener) {
        // The map is used as a set, so registering the same listener twice keeps a single entry.
        this.listeners.put(listener, listener);
    }

    @Override
    public void setControlsShown(boolean shown, boolean withAnimation) {

    }

    @Override
    public void setSeekEnabled(boolean seekEnabled) {

    }

    @Override
    public void setLoopEnabled(boolean loopEnabled) {

    }

    @Override
    public void setProgressVisible(boolean visible) {

    }

    @Override
    public boolean isChildOf(View view) {
        return false;
    }

    @Override
    public void setTitleVisible(boolean visible) {

    }

    @Override
    public void setBottomBarVisible(boolean visible) {

    }

    @Override
    public void setTitle(String title) {

    }

    @Override
    public void setDuration(long duration) {

    }

    @Override
    public void updateProgress(long progress, long area, int secondProgress) {

    }

    @Override
    public void setLockVisible(boolean visible) {

    }

    @Override
    public void setIMediaPlayer(IMediaPlayer player) {

    }

    @Override
    public void setRotationEnabled(boolean rotationEnabled) {
        // setTitleVisible is empty here, so only the retry view changes: it is shown when rotation
        // is enabled and gone otherwise.
        setTitleVisible(false);
        if (rotationEnabled) {
            ViewUtils.setVisibility(errorRetryView, View.VISIBLE);
        } else {
            ViewUtils.setVisibility(errorRetryView, View.GONE);
        }
    }

    @Override
    public void setBufferingShown(final boolean shown, final boolean show) {

    }

    @Override
    public void setFullscreenButtonVisible(final boolean visible) {

    }

    @Override
    public void loadCover(String url, ImageLoader.ImageLoadCallback callback) {

    }

    public void setVideoBackgroundDrawable(Drawable drawable) {
    }

    @Override
    public void setVideoBackgroundColor(int color) {
    }

    @Override
    public boolean initControls(boolean isListItem, ArticleEventReporter biz, OnClickListener retryListener, TimedAd ad, ControlCallback callback) {
        return false;
    }

    @Override
    public void setSurfaceVisible(int visibility, boolean showSurface) {
    }

    @Override
    public void setPlayButtonVisible(final boolean visible) {
    }

    @Override
    public void setBackButtonVisible(boolean visible) {
    }

    @Override
    public void bindArticle(Article article) {

    }

    @Override
    public void bindArticleAutoPlay(Article article, boolean autoPlay) {
    }

    @Override
    public boolean isControllerShowing() {
        // Returns true only once the TextureView exists and its surface is available.
        return textureView != null && textureView.isAvailable();
    }

    @Override
    public void setMuteVisible(boolean visible) {
        //nothing to do
    }

    @Override
    public void setVideoFullscreenBtn(boolean visible) {
        //nothing to do
    }

    @Override
    public void setNetworkTipVisible(boolean isVisible) {
        // Sets the keep-screen-on flag from the network-tip argument; getScreenOn reads the same
        // flag back.
        super.setKeepScreenOn(isVisible);
    }

    @Override
    public boolean getScreenOn() {
        return super.getKeepScreenOn();
    }

    @Override
    public void setVideoOritation(boolean isPortrait) {
//不处理方向
    }

    @Override
    public void initPlayer(Context context, EventParams params, ArticleEventReporter reporter) {

    }

    /**
     * A ConcurrentHashMap lets listeners be added while dispatchClick or dispatchTap iterate,
     * without a ConcurrentModificationException.
     */
    private Map<VideoPlayerController.SeekBarListener, Object> listeners;
    private View errorRetryView;
    private SSImageView backgroundImage;

    public SimpleRenderView(Context context) {
        super(context);
        init(context);
    }

    public SimpleRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Calls onViewClick on every registered listener, in the map's iteration order.
     */
    private void dispatchClick(View view) {
        Iterator<VideoPlayerController.SeekBarListener> it = listeners.keySet().iterator();
        while (it.hasNext()) {
            VideoPlayerController.SeekBarListener listener = it.next();
            listener.onViewClick(view);
        }
    }

    /**
     * Double taps go to each listener's onViewLongClick. The |= keeps calling every listener and
     * returns true if any of them returned true.
     */
    private boolean dispatchTap(View view) {
        boolean res = false;
        Iterator<VideoPlayerController.SeekBarListener> it = listeners.keySet().iterator();
        while (it.hasNext()) {
            VideoPlayerController.SeekBarListener listener = it.next();
            res |= listener.onViewLongClick(view);
        }
        return res;
    }

    /**
     * Field initializers run before the constructor body, so this is assigned before init attaches
     * it as a click listener.
     */
    private DoubleTapListener touchListener = new DoubleTapListener() {
        @Override
        protected void onTap(View v) {
            dispatchClick(v);
        }

        @Override
        protected boolean handleDoubleTap(View v) {
            return dispatchTap(v);
        }

        @Override
        protected boolean isImmediate(View v) {
            // A click on the retry view hides it and returns true to DoubleTapListener; every
            // other view returns false.
            if (v.getId() == R.id.error_retry) {
                ViewUtils.setVisibility(errorRetryView, View.GONE);
                return true;
            }

            return false;
        }
    };

    private void init(Context context) {
        setClickable(true);
        // BaseApplication.useLoadingLayout picks the layout. Either layout must contain
        // texture_view and error_retry, because both are used below without null checks.
        inflate(context, BaseApplication.useLoadingLayout ? R.layout.live_video_media_layout_v460_loading : R.layout.live_video_media_layout, this);

        textureListener = new SurfaceTextureDispatcher();
        textureView = (TextureView)findViewById(R.id.texture_view);
        textureView.setSurfaceTextureListener(textureListener);

        errorRetryView = findViewById(R.id.error_retry);
        errorRetryView.setOnClickListener(touchListener);
        // The whole view and the retry view share one listener, so taps on either reach the
        // SeekBarListeners.
        setOnClickListener(touchListener);

        backgroundImage = (SSImageView)findViewById(R.id.bg_image);


        // setSeekBarListener and both dispatch methods rely on this map, which both constructors
        // create through init before any of them can run.
        listeners = new ConcurrentHashMap<>();
    }

    @Override
    public void dismissControls() {

    }
}
