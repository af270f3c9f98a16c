/*
 * Drives the slide-to-go-back gesture for one activity, which it holds weakly through the
 * WeakReference it extends. wrapView puts the content inside a SlideFrameLayout and registers this
 * helper as its slide listener. While the user drags, onSlide draws the activity beneath (found
 * through ActivityStack) as a shifted preview, and a full slide posts backRunnable, which finishes
 * the activity or presses back. Lifecycle listeners on the activity track pause and start to hold
 * back during transitions, and a resume listener on the underlying activity makes the helper look
 * it up again.
 */
package com.ss.android.framework.page.slideback;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.util.Pair;
import android.util.DisplayMetrics;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.page.PageLifecycle;
import com.ss.android.framework.page.PageLifecycleRegistry;

import java.lang.ref.WeakReference;

public class SlideBackHelper extends WeakReference<Activity> implements SlideFrameLayout.SlideListener{

    private SlideFrameLayout slideLayout;

    private Activity underlyingActivity;

    private boolean slideable = true;

    /**
     * Horizontal preview shift at slide 0: a third of the screen width to the left. For example, a
     * 1080 px wide screen gives -360.
     */
    private float slideOffsetWidth;

    private boolean transparentStatusBar = false;

    private boolean underlyingSearchEnabled = true;

    /**
     * Set when the slide reaches 1, so onPanelStateChanged can post the back action again; cleared
     * when backRunnable runs.
     */
    private boolean swipeCompleted = false;

    private SlideBackInterceptor interceptor;

    private PageLifecycle resumeListener = new PageLifecycle.Adapter(){
        @Override
        public void onResume() {
           refreshUnderlying();
        }
    };

    /**
     * True between onPause and the next onStart or onStop, so a back action posted while the
     * activity is leaving or returning is dropped.
     */
    private boolean transitioning = false;

    private boolean finishOnBack = false;

    private PageLifecycle lifecycleListener = new PageLifecycle.Adapter(){

        @Override
        public void onStop() {
            transitioning = false;
        }

        @Override
        public void onStart() {
            transitioning = false;
        }

        @Override
        public void onPause() {
            transitioning = true;
        }

        @Override
        public void onResume() {
            restoreUnderlying();
        }
    };


    private Runnable backRunnable = new Runnable() {
        @Override
        public void run() {
            swipeCompleted = false;
            Activity a = get();
            if(a == null) {
                return;
            }
            if(interceptor != null && interceptor.shouldBlockBack()) {
                return;
            }
            if(transitioning) {
                return;
            }
            if(!finishOnBack) {
                a.onBackPressed();
            } else {
                a.finish();
            }
            get().overridePendingTransition(R.anim.none, R.anim.none);
        }
    };

    public SlideBackHelper(Activity activity) {
        super(activity);
        // Lifecycle events are needed to maintain transitioning, so an activity that cannot report
        // them is rejected here.
        if (!(activity instanceof PageLifecycleRegistry)) {
            throw new IllegalArgumentException("the activity parameter must implement LifeCycleInvoker interface");
        }
        ((PageLifecycleRegistry) activity).addLifecycleListener(lifecycleListener);
    }

    protected View wrapView(View view) {
        if (slideable) {
            Pair<View, Activity> pair = buildUnderlyingPair();
            // With nothing below to reveal, for example the first activity of the task, sliding is
            // turned off before the layout is built.
            if (pair == null) {
                slideable = false;
            }
        }

        DisplayMetrics metrics = get().getResources().getDisplayMetrics();
        slideOffsetWidth = metrics.widthPixels * -0.33333334F;
        slideLayout = new SlideFrameLayout(get());
        slideLayout.setSlideable(slideable);
        slideLayout.addSlideListener(this);
        slideLayout.addView(view);
        slideLayout.setFitsSystemWindows(get(), true);
        slideLayout.setActivityTransitionScaleProportion(0.98f);
        return slideLayout;
    }

    @Override
    public void onDragStateChanged(int state) {
        if (state == 1) {
            getSlideLayout().clearFocus();
        }
    }

    @Override
    public void onSlide(View drawerView, float f) {
        // f is the slide fraction. At 0 or less the preview is cleared. Between 0 and 1 it is
        // shifted by slideOffsetWidth scaled toward 0, so f = 0.5 with -360 gives -180. At 1 or
        // more the back action is triggered.
        swipeCompleted = f >= 1.0f;
        if (f <= 0) {
            applyScrim(null, 0);
        } else if (f < 1) {
            applyScrim(buildUnderlyingPair(), slideOffsetWidth * (1 - f));
        }else {
            applyScrim(buildUnderlyingPair(), 0);
            int vc = slideLayout.getChildCount();
            if(vc >= 2){
                try {
                    // Leaves only the first child, the wrapped content, before back runs; a
                    // failure here is reported to Crashlytics instead of being thrown.
                    slideLayout.removeViews(1, slideLayout.getChildCount() - 1);
                } catch (Exception e){
                    Crashlytics.logException(e);
                }
            }
            // Posted rather than run directly, so the back action happens after the current slide
            // callback returns.
            slideLayout.post(backRunnable);
        }
    }

    @Override
    public void onPanelStateChanged(View drawerView, boolean closed) {
        if (swipeCompleted && !closed) {
            swipeCompleted = false;
            // Removing first keeps at most one back action pending when onSlide has already posted
            // one.
            slideLayout.removeCallbacks(backRunnable);
            slideLayout.post(backRunnable);
        }
    }

    private void restoreUnderlying() {
        detachUnderlying();
    }


    public void setSlideable(boolean slideable) {
        this.slideable = slideable;
        if(slideLayout != null) {
            slideLayout.setSlideable(slideable);
        }
    }

    public void setInterceptor(SlideBackInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    public SlideFrameLayout getSlideLayout() {
        return slideLayout;
    }

    private Pair<View, Activity> buildUnderlyingPair() {
        Activity a = findUnderlyingActivity();
        return a != null ? Pair.create(a.findViewById(android.R.id.content), a) : null;
    }

    private Activity findUnderlyingActivity(){
        // A cached underlying activity that has started finishing is discarded, so the search can
        // pick the next live one.
        Activity a = underlyingActivity;
        if(a != null && a.isFinishing()){
            underlyingActivity = null;
            a = null;
        }
        if(a == null && underlyingSearchEnabled) {
            a = ActivityStack.getActivityBelow(get());
            underlyingActivity = a;
            if(a == null) {
                // 如果找不到的话,就关闭查找功能
                underlyingSearchEnabled = false;
            }
            // Registering on the underlying activity means that its onResume runs
            // refreshUnderlying, which drops this listener and searches again.
            if (a instanceof PageLifecycleRegistry) {
                ((PageLifecycleRegistry) a).addLifecycleListener(resumeListener);
            }
        }
        return a;
    }

    private void applyScrim(Pair<View, Activity> uPair, float offset){
        if (slideLayout != null) {

            if (!transparentStatusBar) {
                // The preview shift applies only with a transparent status bar; otherwise the
                // preview is drawn unshifted.
                offset = 0;
            }

            Drawable previewBackground = null;
            View preview = null;
            // Defaults used when there is no underlying activity: no preview, no background and
            // the default status bar color.
            int previewStatusColor = get().getResources().getColor(R.color.status_bar_color_default);

            if (uPair != null) {
                preview = uPair.first;

                Activity uActivity = uPair.second;

                if(preview != null && uActivity instanceof PreviewPreparer) {
                    ((PreviewPreparer)uActivity).onPreviewReady();
                }

                if (uActivity != null) {
                    // The underlying window's background and, from Lollipop on, its status bar
                    // color are passed along so the preview matches how that page looked.
                    previewBackground = uActivity.getWindow().getDecorView().getBackground();
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        previewStatusColor = uActivity.getWindow().getStatusBarColor();
                    }
                }
            }
            slideLayout.setPreview(preview, offset, previewBackground, previewStatusColor);
        }
    }

    private void refreshUnderlying(){
        detachUnderlying();
        Activity self = get();
        if (self == null || self.isFinishing()) {
            return;
        }
        // After detaching, the search starts fresh; if it finds nothing, both further searches and
        // sliding are turned off.
        underlyingActivity = findUnderlyingActivity();
        if(underlyingActivity == null) {
            underlyingSearchEnabled = false;
            setSlideable(false);
        }
    }

    private void detachUnderlying(){
        if(underlyingActivity instanceof PageLifecycleRegistry){
            ((PageLifecycleRegistry)underlyingActivity).removeLifecycleListener(resumeListener);
        }
        underlyingActivity = null;
    }

    public void setStatusBarColor(int color) {
        if (get() != null && slideLayout != null) {
            slideLayout.setStatusBarColor(color);
        }
    }

    public void setFitsSystemWindows(boolean fitsSystemWindows) {
        if (get() != null && slideLayout != null) {
            slideLayout.setFitsSystemWindows(get(), fitsSystemWindows);
        }
    }

    public void addSlideListener(SlideFrameLayout.SlideListener slideListener) {
        if (get() != null && slideLayout != null) {
            slideLayout.addSlideListener(slideListener);
        }
    }

    public void setPreviewProportion(float proportion) {
        // Forces the preview to be drawn at the given fraction without a drag. wrapView must have
        // run first, and a proportion of 1 or more takes the full-slide path and posts back.
        getSlideLayout().setNeedClipRect(false);
        getSlideLayout().setForceDrawPreview(true);
        onSlide(getSlideLayout(), proportion);
    }

    public interface SlideBackInterceptor {

        /**
         * @return true if back operation should be blocked.
         */
        boolean shouldBlockBack();

    }

    public interface PreviewPreparer {
        void onPreviewReady();
    }
}
