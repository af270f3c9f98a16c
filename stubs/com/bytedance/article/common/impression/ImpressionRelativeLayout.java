// Stand-in for the maker's impression library, which no registry serves: a RelativeLayout that is an ImpressionView.
package com.bytedance.article.common.impression;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class ImpressionRelativeLayout extends RelativeLayout implements ImpressionView {
    private final ImpressionViewHelper mHelper = new ImpressionViewHelper(this);

    public ImpressionRelativeLayout(Context context) {
        super(context);
    }

    public ImpressionRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImpressionRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isTracked() {
        return mHelper.isTracked();
    }

    @Override
    public boolean isVisibleNow() {
        return mHelper.isVisibleNow();
    }

    @Override
    public void addVisibilityListener(ImpressionConfig listener) {
        mHelper.addVisibilityListener(listener);
    }

    @Override
    public void removeVisibilityListener(ImpressionConfig listener) {
        mHelper.removeVisibilityListener(listener);
    }

    @Override
    public void bindImpression(ImpressionDetail detail) {
        mHelper.bindImpression(detail);
    }

    @Override
    public ImpressionDetail getImpressionDetail() {
        return mHelper.getImpressionDetail();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mHelper.update();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHelper.update();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        mHelper.update();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mHelper.update();
    }
}
