package com.ss.android.framework.image;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.ss.android.application.app.image.initializer.ImageInitializer;
import com.ss.android.application.app.imagecache.ImageLoadReport;
import com.ss.android.framework.statistic.ApiSampler;

/** Sets up the image library (Glide) and hands image load reports to the API sampler. */
public class ImageLoaderFactory implements ImageInitializer {

    @Override
    public void initImage(Context context, ImageLoadReport report) {
        if (context == null) {
            return;
        }
        Glide.get(context);
        ApiSampler sampler = ApiSampler.getInstance();
        if (report != null && sampler != null) {
            sampler.sendSampledEvent(context, report);
        }
    }
}
