/*
 * Fans SurfaceHolder lifecycle events out to every registered PlayerStateListener. Each event
 * wraps the holder in a new binder that, when handed a player, attaches the holder as that
 * player's display. Creation maps to onPlayerSizeChanged, change to onPlayerLayoutChanged and
 * destruction to onPlayerAttached, always with zero arguments instead of the surface's format or
 * size.
 */
package com.ss.android.application.article.video;

import android.view.SurfaceHolder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * SurfaceHolder.Callback事件分发器，将回调转发给所有已注册的监听
 */
public class SurfaceCallbackDispatcher implements SurfaceHolder.Callback {

    /**
     * Used as a set: each listener is its own key and value, so adding the same one twice keeps
     * one entry, and a null listener is rejected by ConcurrentHashMap. Iteration tolerates adds or
     * clears made during a dispatch.
     */
    private Map<VideoPlayerView.PlayerStateListener, Object> callbacks = new ConcurrentHashMap<>();

    public void addCallback(VideoPlayerView.PlayerStateListener listener) {
        callbacks.put(listener, listener);
    }

    public void clearCallbacks() {
        callbacks.clear();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        SurfaceHolderBinder binder = new SurfaceHolderBinder(surfaceHolder);
        for (VideoPlayerView.PlayerStateListener listener : callbacks.keySet()) {
            listener.onPlayerSizeChanged(binder, 0, 0);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        SurfaceHolderBinder binder = new SurfaceHolderBinder(surfaceHolder);
        for (VideoPlayerView.PlayerStateListener listener : callbacks.keySet()) {
            // The format, width and height received here are not passed on.
            listener.onPlayerLayoutChanged(binder, 0, 0, 0);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        SurfaceHolderBinder binder = new SurfaceHolderBinder(surfaceHolder);
        for (VideoPlayerView.PlayerStateListener listener : callbacks.keySet()) {
            listener.onPlayerAttached(binder);
        }
    }

    /**
     * 将 SurfaceHolder 和 IMediaPlayer 绑定
     */
    private static final class SurfaceHolderBinder implements VideoPlayerView.MediaPlayerCallback {

        private SurfaceHolder holder;

        public SurfaceHolderBinder(SurfaceHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onPlayerCreated(final IMediaPlayer mediaPlayer) {
            if (mediaPlayer != null) {
                // setDisplay on the player ties its video output to this holder.
                mediaPlayer.setDisplay(holder);
            }
        }
    }
}
