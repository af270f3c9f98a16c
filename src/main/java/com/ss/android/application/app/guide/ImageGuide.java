/*
 * Shows a guide image in a given SSImageView through UgcGuideLoader and coordinates with
 * GuideManager. The public show call stores the title and callback and requests display. The show
 * override makes the view visible and loads the image with those stored values. getRect returns
 * the view's on-screen area, or a computed fallback when the view is not visible.
 */
package com.ss.android.application.app.guide;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.ss.android.application.ugc.guide.UgcGuideLoader;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.Logger;

public class ImageGuide extends BaseGuide {
    private SSImageView imageView;

    private UgcGuideLoader.BubbleCallback alertParam;
    private String title;

    private int bottomOffset;

    public ImageGuide(SSImageView imageView, Context context) {
        super(context);
        this.imageView = imageView;
    }

    /**
     * The offset is used only by getRect's fallback to lift the rect above the screen bottom.
     */
    public void setBottomOffset(int bottumOffset) {
        this.bottomOffset = bottumOffset;
    }

    public void show(String title, UgcGuideLoader.BubbleCallback param) {
        if (imageView != null) {
            this.title = title;
            this.alertParam = param;
            GuideManager.getInstance().show(this);
        }
    }

    public void dismiss() {
        if (imageView != null) {
            GuideManager.getInstance().hide(this);
        }
    }


    public boolean isVisible() {
        return imageView != null && imageView.getVisibility() == View.VISIBLE;
    }

    @Override
    Rect getRect() {
        if(imageView == null) {
            return null;
        }

        Rect rect = new Rect();
        // When the view isn't visible, fall back to a horizontally centred rect above the bottom offset
        if (!imageView.getGlobalVisibleRect(rect)) {
            imageView.measure(View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
            // For example, with a 1920×1080 screen, a 72 px status bar, an offset of 0 and density
            // 3, the fallback is 258 px high and 432 px wide. That gives top 1920−72−0−258 = 1590
            // and left (1080−432)/2 = 324.
            int height = (int) ViewUtils.dp2px(appContext, 86F);
            int width = (int) ViewUtils.dp2px(appContext, 144);
            int top = ViewUtils.getScreenHeight(appContext) - ViewUtils.getStatusBarHeight(appContext) - bottomOffset - height;
            int left = (ViewUtils.getScreenWidth(appContext) - width )/2;
            rect = new Rect(left, top, left + width, top + height);
        }

        Logger.d("GuideTag", "guideRect = " + rect);

        return rect;
    }

    @Override
    boolean show() {
        // Returns false only when no image view was supplied; the stored title and callback are
        // passed to the loader.
        if (imageView != null) {
            ViewUtils.setVisibility(imageView, View.VISIBLE);
            UgcGuideLoader.getInstance().loadGuideImage(title, imageView, alertParam);
            return true;
        }
        return false;
    }

    @Override
    void hide() {
        ViewUtils.setVisibility(imageView, View.GONE);
    }

    public void setClickListener(View.OnClickListener listener) {
        if(imageView != null) {
            imageView.setOnClickListener(listener);
        }
    }
}
