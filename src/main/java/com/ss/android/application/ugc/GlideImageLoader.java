/*
 * Each report call loads an image: when the target is an SSImageView, the context, model and
 * position go to ImageLoader.loadImage; any other target does nothing.
 */
package com.ss.android.application.ugc;

import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.article.ugc.callback.UgcEventReporter;
import com.ss.android.uilib.base.SSImageView;

public class GlideImageLoader implements UgcEventReporter {

    @Override
    public void report(Object context, Object model, Object target, int position) {
        if (target instanceof SSImageView) {
            ImageLoader.loadImage(context, model, (SSImageView)target, position);
        }
    }
}
