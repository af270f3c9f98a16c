package com.ss.android.application.app.glide.business;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.ss.android.framework.FrameworkContext;

/**
 * Picks the Glide request manager for whatever the caller holds: an activity, a fragment, a view
 * or a context. Glide is set up by GlideGlobalModule before the first request.
 */
public class GlideRequestHelper {
    /**
     * Options of secondary images, which load after the ones the user came for. Changing them
     * gives a copy, so the shared instance stays as it is.
     */
    public static final RequestOptions SECONDARY_CONFIG = RequestOptions.priorityOf(Priority.LOW).autoClone();

    public static RequestManager with(Object ctx) {
        if (ctx instanceof FragmentActivity) {
            GlideGlobalModule.init((Context) ctx);
            return Glide.with((FragmentActivity) ctx);
        } else if (ctx instanceof Activity) {
            GlideGlobalModule.init((Context) ctx);
            return Glide.with((Activity) ctx);
        } else if (ctx instanceof Fragment) {
            GlideGlobalModule.init(((Fragment) ctx).getContext());
            return Glide.with((Fragment) ctx);
        } else if (ctx instanceof android.app.Fragment) {
            GlideGlobalModule.init(((android.app.Fragment) ctx).getActivity());
            return Glide.with((android.app.Fragment) ctx);
        } else if (ctx instanceof View) {
            GlideGlobalModule.init(((View) ctx).getContext());
            return Glide.with((View) ctx);
        } else if (ctx instanceof Context) {
            GlideGlobalModule.init((Context) ctx);
            return Glide.with((Context) ctx);
        }
        GlideGlobalModule.init(FrameworkContext.application);
        return Glide.with(FrameworkContext.application);
    }
}
