/*
 * Fans a TextureView's SurfaceTexture events out to every registered PlayerStateListener. Each
 * event wraps the texture in a new binder that, when handed a player, gives that player a Surface
 * built on the texture. Availability maps to onPlayerSizeChanged, size change to
 * onPlayerLayoutChanged and destruction to onPlayerAttached, all with zero arguments instead of
 * the real size.
 */
package com.ss.android.application.article.video;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * TextureView事件分发器，一个TextureView只有一个TextureView.SurfaceTextureListener监听
 */
public class SurfaceTextureDispatcher implements TextureView.SurfaceTextureListener {

    /**
     * Used as a set keyed by listener, so a duplicate add keeps one entry and a null listener is
     * rejected by ConcurrentHashMap.
     */
    private Map<VideoPlayerView.PlayerStateListener, Object> callbacks = new ConcurrentHashMap<>();

    public void addCallback(VideoPlayerView.PlayerStateListener listener) {
        callbacks.put(listener, listener);
    }

    public void clearCallbacks() {
        callbacks.clear();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        SurfaceTextureBinder binder = new SurfaceTextureBinder(surfaceTexture);
        for (VideoPlayerView.PlayerStateListener listener : callbacks.keySet()) {
            listener.onPlayerSizeChanged(binder, 0, 0);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        SurfaceTextureBinder binder = new SurfaceTextureBinder(surfaceTexture);
        for (VideoPlayerView.PlayerStateListener listener : callbacks.keySet()) {
            // The new width and height are not passed on.
            listener.onPlayerLayoutChanged(binder, 0, 0, 0);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        SurfaceTextureBinder binder = new SurfaceTextureBinder(surfaceTexture);
        for (VideoPlayerView.PlayerStateListener listener : callbacks.keySet()) {
            listener.onPlayerAttached(binder);
        }
        // Returning true tells the TextureView to release the SurfaceTexture itself once this
        // returns.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    /**
     * 将 SurfaceTexture 和 IMediaPlayer 绑定
     */
    private static final class SurfaceTextureBinder implements VideoPlayerView.MediaPlayerCallback {

        private SurfaceTexture texture;

        public SurfaceTextureBinder(SurfaceTexture texture) {
            this.texture = texture;
        }

        @Override
        public void onPlayerCreated(final IMediaPlayer mediaPlayer) {
            if (mediaPlayer != null) {
                // Each call wraps the same texture in a new Surface.
                mediaPlayer.setSurface(new Surface(texture));
            }
        }
    }
}
