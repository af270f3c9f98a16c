/*
 * Base activity that lets the whole page be dragged away to go back. Every setContentView overload
 * hands the content to a SlideBackHelper, which wraps it in a SlideFrameLayout before the platform
 * sees it. onCreate turns sliding on and, from KitKat on, makes the status bar translucent. The
 * other public setters forward to the helper, and the three empty listener methods are hooks
 * subclasses can override.
 */
package com.ss.android.framework.page.slideback;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.bytedance.common.utility.DebugUtils;
import com.ss.android.framework.page.BaseActivity;

public abstract class AbsSlideBackActivity extends BaseActivity implements SlideFrameLayout.SlideListener {
    /**
     * Built during field initialization, so the helper constructor's check that this activity is a
     * PageLifecycleRegistry runs before the constructor body, and it throws if the check fails.
     */
    private SlideBackHelper slideBackHelper = new SlideBackHelper(this);

    public AbsSlideBackActivity() {
        slideBackHelper.addSlideListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slideBackHelper.setSlideable(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    public void setContentView(int resId) {
        // Inflates with no parent, so the root view gets no layout params from a container, then
        // goes through the View overload to be wrapped.
        setContentView(getLayoutInflater().inflate(resId, null));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(slideBackHelper.wrapView(view));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(slideBackHelper.wrapView(view), params);
    }

    public void setStatusBarColor(int color) {
        slideBackHelper.setStatusBarColor(color);
    }

    public void setSlideFitsSystemWindows(boolean fitsSystemWindows) {
        slideBackHelper.setFitsSystemWindows(fitsSystemWindows);
    }

    @Override
    public void onDragStateChanged(int state) {

    }

    @Override
    public void onSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onPanelStateChanged(View drawerView, boolean closed) {
    }

    public void setFitsSystemWindows(boolean b) {
        setSlideFitsSystemWindows(b);
        DebugUtils.log("MY_TEST", "setFitsSystemWindows == " +b);
    }

    public void setSlideable(boolean slideable) {
        slideBackHelper.setSlideable(slideable);
    }

    public void setSlideInterceptor(SlideBackHelper.SlideBackInterceptor interceptor) {
        slideBackHelper.setInterceptor(interceptor);
    }

    /**
     * Content must be set first, because the helper works on the slide layout that wrapView
     * creates.
     */
    public void setPreviewProportion(float proportion) {
        slideBackHelper.setPreviewProportion(proportion);
    }
}
