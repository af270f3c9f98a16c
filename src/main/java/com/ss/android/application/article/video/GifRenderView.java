package com.ss.android.application.article.video;

import android.content.Context;

/**
 * Render view for gif videos: they loop silently, with no seek bar, progress or lock.
 */
public class GifRenderView extends SimpleRenderView {
    public GifRenderView(Context context) {
        super(context);
        setLoopEnabled(true);
        setSeekEnabled(false);
        setProgressVisible(false);
        setLockVisible(false);
        setMuteVisible(false);
    }
}
