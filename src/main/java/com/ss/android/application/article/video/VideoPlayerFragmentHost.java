/*
 * A fragment that passes every VideoPlayerController call, unchanged, to the one
 * YouTubeVideoController it owns, so a page can treat it like any other player. onStart and
 * onDestroyView first run the fragment's own super method, then the player's. onResume(Context)
 * and onPause(Context) belong to the controller interface, not to the fragment lifecycle, so the
 * host page must call them itself. isYouTubeAvailable tells callers whether this player can be
 * used at all.
 */
package com.ss.android.application.article.video;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.ss.android.application.app.core.ArticleEventReporter;
import com.ss.android.application.article.ad.inhouse.BaseAd;
import com.ss.android.application.article.article.Article;

/**
 * The player for YouTube videos where the YouTube app is present. It is a fragment, so a page can
 * host it; the playback itself runs in an embedded YouTube player (YouTubeVideoController).
 */
public class VideoPlayerFragmentHost extends Fragment implements VideoPlayerController {
    /**
     * The package name used to look up the installed app.
     */
    private static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

    /**
     * Created with the fragment and held for its whole life; all playback state lives in this
     * object, not in the fragment.
     */
    private final YouTubeVideoController player = new YouTubeVideoController();

    /**
     * Whether the YouTube app is installed and enabled.
     */
    public static boolean isYouTubeAvailable(Context context) {
        // Without a context nothing can be looked up, so the app counts as missing.
        if (context == null) {
            return false;
        }
        try {
            // An installed but disabled app gives enabled == false and counts as unavailable.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(YOUTUBE_PACKAGE, 0);
            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            // Thrown when the package is not installed.
            return false;
        }
    }

    @Override
    public void init(FragmentActivity activity, VideoLayoutParams videoLayoutParams) {
        // Forwarded before any load; the player needs the activity and the layout parameters
        // first.
        player.init(activity, videoLayoutParams);
    }

    @Override
    public void setAutoPlay(boolean isAutoPlay) {
        player.setAutoPlay(isAutoPlay);
    }

    @Override
    public void setProgressListener(ProgressListener progressListener) {
        player.setProgressListener(progressListener);
    }

    @Override
    public void setCompleteListener(CompleteListener completeListener) {
        player.setCompleteListener(completeListener);
    }

    @Override
    public void initDetail(FragmentActivity activity, VideoLayoutParams videoLayoutParams) {
        // Same as init, but for a detail page; the player decides what differs.
        player.initDetail(activity, videoLayoutParams);
    }

    @Override
    public boolean release(boolean tryStopPlay) {
        // Passes on the player's result unchanged.
        return player.release(tryStopPlay);
    }

    @Override
    public void onArticleBound(ArticleEventReporter adEventReporter, Article article) {
        player.onArticleBound(adEventReporter, article);
    }

    @Override
    public void setArticle(Article article) {
        player.setArticle(article);
    }

    @Override
    public void loadVideo(Article article, int articleWidth, int articleHeight, boolean autoPlay, InterceptCallback interceptCallback) {
        // All loading, URL handling and callbacks happen in the player; the fragment adds nothing.
        player.loadVideo(article, articleWidth, articleHeight, autoPlay, interceptCallback);
    }

    @Override
    public VideoPlayerView getPlayerView() {
        // The view comes from the embedded player, not from this fragment's own view.
        return player.getPlayerView();
    }

    @Override
    public void loadAdVideo(BaseAd ad, boolean isAd, int articleWidth, int articleHeight) {
        // Ad videos go to the player too; whether it supports them is up to the player.
        player.loadAdVideo(ad, isAd, articleWidth, articleHeight);
    }

    @Override
    public void onSizeChanged(int videoWidth, int videoHeight) {
        player.onSizeChanged(videoWidth, videoHeight);
    }

    @Override
    public boolean isBoundTo(Context context) {
        return player.isBoundTo(context);
    }

    @Override
    public void onStart() {
        // Fragment requires the super call; the player starts only after the fragment itself has
        // started.
        super.onStart();
        player.onStart();
    }

    @Override
    public void onResume(Context context) {
        // This overload takes a Context and is not Fragment.onResume(), so the fragment lifecycle
        // never calls it.
        player.onResume(context);
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public boolean isPaused() {
        return player.isPaused();
    }

    @Override
    public boolean isMuted() {
        return player.isMuted();
    }

    @Override
    public boolean isAdPlaying() {
        return player.isAdPlaying();
    }

    @Override
    public boolean isFullscreen() {
        return player.isFullscreen();
    }

    @Override
    public void onComplete() {
        player.onComplete();
    }

    @Override
    public void onPause(Context context) {
        // Like onResume(Context), this is a controller method the host must call; the fragment's
        // own onPause does not reach it.
        player.onPause(context);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment's views are torn down first, then the player's.
        player.onDestroyView();
    }

    @Override
    public Article getArticle() {
        return player.getArticle();
    }

    @Override
    public String getVideoUrl() {
        return player.getVideoUrl();
    }

    @Override
    public int getPosition() {
        return player.getPosition();
    }

    @Override
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public long getBufferedPosition() {
        return player.getBufferedPosition();
    }

    @Override
    public boolean onBackPressed() {
        // True when the player used the back press, for example to leave full screen.
        return player.onBackPressed();
    }
}
