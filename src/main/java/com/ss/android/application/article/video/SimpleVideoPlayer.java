/*
 * Video manager variant that renders through a SimpleRenderView and resets the article's saved
 * play time whenever the player reports it is prepared.
 */
package com.ss.android.application.article.video;

import android.content.Context;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class SimpleVideoPlayer extends VideoPlayerManager {

    @Override
    protected VideoPlayerView createRenderView(Context context) {
        // The view is built from the application context, not from the context passed in.
        return new SimpleRenderView(context.getApplicationContext());
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // 清除播放进度
        if (article != null && article.mVideoPlayedTime > 0L) {
            article.mVideoPlayedTime = 0L;
        }
        
        // The reset happens before the base handling, so the base class sees a played time of 0.
        super.onPrepared(mp);
    }
}
