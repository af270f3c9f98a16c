/*
 * Holds the views, containers, listeners, display flags and statistics labels for one video player
 * layout, built through the nested Builder. Callers chain Builder setters, each of which stores
 * one value and returns the same builder, then call build(), which copies every builder field into
 * a new VideoLayoutParams. Changing the builder afterwards does not change an instance already
 * built, though views, listeners and other objects are shared references rather than copies. The
 * fields are package-private, so only classes in this package can read them.
 */
package com.ss.android.application.article.video;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.application.article.ad.AdController;
import com.ss.android.framework.statistic.event.ObservableEvent;

public class VideoLayoutParams {

    /**
     * The initializers in this class never take effect, because the constructor overwrites every
     * field with the builder's value; the defaults that count are the ones declared in Builder.
     */
    View controlsView;
    boolean inlinePlay = false;
    boolean showControls = true;
    boolean showTitle = true;
    boolean showBackButton = false;
    boolean showProgress = false;
    boolean showLock = false;
    ViewGroup container;
    ViewGroup parentView;
    int position;
    String category;
    String label;
    String action;

    VideoPlayerController.FullscreenListener fullscreenListener;
    VideoPlayerController.HideListener hideListener;
    VideoPlayerController.PreloadListener preloadListener;
    VideoPlayerController.SeekBarListener seekBarListener;

    AdController adController;
    ObservableEvent observableEvent;
    Fragment fragment;

    int type = -1;

    ViewGroup fullscreenContainer;
    boolean landscapeEnabled = true;
    boolean muted = false;
    boolean loop = false;
    boolean showCompleteLayout = false;

    /**
     * Copies each builder field one to one. A field added to Builder has no effect until it is
     * also declared here and assigned in this constructor.
     */
    public VideoLayoutParams(VideoLayoutParams.Builder builder) {
        container = builder.container;
        controlsView = builder.controlsView;
        parentView = builder.parentView;
        position = builder.position;
        category = builder.category;
        label = builder.label;
        action = builder.action;
        fullscreenListener = builder.fullscreenListener;
        hideListener = builder.hideListener;
        preloadListener = builder.preloadListener;
        seekBarListener = builder.seekBarListener;

        adController = builder.adController;
        observableEvent = builder.observableEvent;
        type = builder.type;
        inlinePlay = builder.inlinePlay;
        fragment = builder.fragment;
        showControls = builder.showControls;
        showTitle = builder.showTitle;
        showBackButton = builder.showBackButton;
        showProgress = builder.showProgress;
        showLock = builder.showLock;
        fullscreenContainer = builder.fullscreenContainer;
        landscapeEnabled = builder.landscapeEnabled;
        muted = builder.muted;
        loop = builder.loop;
        showCompleteLayout = builder.showCompleteLayout;
    }


    /**
     * Mutable builder. build() can be called more than once, and each call gives a new instance
     * holding the values current at that moment.
     */
    public static class Builder{
        View controlsView;
        boolean inlinePlay = false;
        /**
         * showControls, showTitle, showBackButton and showProgress default to false here, so a
         * built instance shows controls or a title only if the matching setter is called with
         * true.
         */
        boolean showControls;
        boolean showTitle;
        boolean showBackButton;
        boolean showProgress;
        boolean showLock = false;
        ViewGroup container;
        ViewGroup parentView;
        int position;
        String category;
        String label;
        String action;

        VideoPlayerController.FullscreenListener fullscreenListener;
        VideoPlayerController.HideListener hideListener;
        VideoPlayerController.PreloadListener preloadListener;
        VideoPlayerController.SeekBarListener seekBarListener;

        AdController adController;
        ObservableEvent observableEvent;
        Fragment fragment;
        /**
         * Public, unlike the other builder fields, and stays -1 unless setType is called.
         */
        public int type = -1;
        ViewGroup fullscreenContainer;
        boolean landscapeEnabled = true;
        boolean muted = false;
        boolean loop = false;
        boolean showCompleteLayout = false;

        /**
         * Where the player moves when it goes fullscreen.
         */
        public Builder setFullscreenContainer(ViewGroup viewGroup) {
            fullscreenContainer = viewGroup;
            return this;
        }

        /**
         * Whether turning the device may switch the player to landscape fullscreen.
         */
        public Builder setLandscapeEnabled(boolean enabled) {
            landscapeEnabled = enabled;
            return this;
        }

        public Builder setMute(boolean mute) {
            muted = mute;
            return this;
        }

        public Builder setLoop(boolean loop) {
            this.loop = loop;
            return this;
        }

        /**
         * Whether the layout shown when the video ends is shown and can be tapped.
         */
        public Builder setShowCompleteLayout(boolean show) {
            showCompleteLayout = show;
            return this;
        }

        public Builder setControlsView(View view) {
            controlsView = view;
            return this;
        }

        public Builder setContainer(ViewGroup viewGroup) {
            container = viewGroup;
            return this;
        }

        public Builder setParentView(ViewGroup viewGroup) {
            parentView = viewGroup;
            return this;
        }

        public Builder setPosition(int item) {
            position = item;
            return this;
        }

        /**
         * Sets all three statistics labels in one call; passing null for any of them clears that
         * label.
         */
        public Builder setStatParams(String category, String label, String action) {
            this.category = category;
            this.label = label;
            this.action = action;
            return this;
        }

        public Builder setFullscreenListener(VideoPlayerController.FullscreenListener fullscreenListener) {
            this.fullscreenListener = fullscreenListener;
            return this;
        }

        public Builder setSeekBarListener(VideoPlayerController.SeekBarListener seekBarListener) {
            this.seekBarListener = seekBarListener;
            return this;
        }

        public Builder setAdController(AdController adController) {
            this.adController = adController;
            return this;
        }

        public Builder setObservableEvent(ObservableEvent observableEvent) {
            this.observableEvent = observableEvent;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setInlinePlay(boolean inlinePlay) {
            this.inlinePlay = inlinePlay;
            return this;
        }

        public Builder setFragment(Fragment fragment) {
            this.fragment = fragment;
            return this;
        }

        public Builder setShowControls(boolean show){
            showControls = show;
            return this;
        }

        public Builder setShowTitle(boolean show) {
            showTitle = show;
            return this;
        }

        public Builder setShowBackButton(boolean show) {
            showBackButton = show;
            return this;
        }

        public Builder setShowProgress(boolean show) {
            showProgress = show;
            return this;
        }

        public Builder setPreloadListener(VideoPlayerController.PreloadListener preloadListener) {
            this.preloadListener = preloadListener;
            return this;
        }

        public Builder setHideListener(VideoPlayerController.HideListener hideListener) {
            this.hideListener = hideListener;
            return this;
        }

        public Builder setShowLock(boolean showLock) {
            this.showLock = showLock;
            return this;
        }
        public VideoLayoutParams build(){
            return new VideoLayoutParams(this);
        }
    }
}
