/*
 * Places a container that the subclass supplies above a FeedTab anchor inside a parent, as a guide
 * under GuideManager. updatePosition centres the container over the anchor's tab view through
 * FrameLayout margins. show adds the container with a scale-up animation once the anchor is laid
 * out. dismiss records a reason and goes through GuideManager.hide; hide fades the container out,
 * then detaches it and notifies the dismiss and state listeners. The isShown and animating flags
 * block show, hide and dismiss while an animation runs or the state does not match.
 */
package com.ss.android.application.app.guide;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.ss.android.application.article.feed.view.FeedTab;
import com.ss.android.article.pagenewark.R;
import com.ss.android.utils.app.GsonTypeAdapter;
import com.ss.android.utils.kit.Logger;

public abstract class ViewAnchoredGuide extends BaseGuide {

    public interface OnDismissListener {
        public void onDismiss(int reason);
    }

    /**
     * The context as passed in, used to load animations, unlike the application context held by
     * the base class.
     */
    protected Context context;
    protected ViewGroup parent;
    /**
     * Set when the container is added and cleared only when the fade-out ends, so hide leaves it
     * true during the animation.
     */
    protected boolean isShown;
    protected GsonTypeAdapter<ViewGroup> viewHolder;
    /**
     * True from an animation's start to its end; show, hide and dismiss do nothing while it is
     * set.
     */
    protected boolean animating;
    protected OnDismissListener dismissListener;
    /**
     * Left margin of the container, computed by updatePosition and never below 5.
     */
    protected float offsetX = 0;
    /**
     * Passed to the dismiss listener when the fade-out ends; dismissAfter uses 3.
     */
    private int dismissReason = 0;
    protected FeedTab anchor;
    /**
     * Anchor's on-screen rectangle from updatePosition, reused between calls and null until the
     * first successful one.
     */
    protected Rect bounds;

    public ViewAnchoredGuide(final Context context, final FeedTab anchor, ViewGroup parent) {
        super(context);
        this.context = context;
        viewHolder = new GsonTypeAdapter<ViewGroup>() {
            @Override
            protected ViewGroup create() {
                return getContainer();
            }
        };
        this.parent = parent;
        this.anchor = anchor;
    }

    protected abstract ViewGroup getContainer();

    /**
     * An anchor can carry the guide once its tab view exists and has been laid out.
     */
    protected boolean isAnchorValid(FeedTab anchorView) {
        return anchorView != null && anchorView.getItemView() != null
                && anchorView.getItemView().getMeasuredWidth() != 0;
    }

    /**
     * anchorView must not be null. The call returns false while the tab view is missing or
     * unmeasured, and show then does nothing. For example, an anchor at left 200 and 120 wide with
     * a 160-wide container gives offsetX 200 + 60 - 80 = 180. An anchor at 0 and 100 wide with a
     * 200-wide container gives -50, raised to 5.
     */
    public boolean updatePosition(FeedTab anchorView) {
        //measure by self
        viewHolder.get().measure(0, 0);

        View anchor = null;
        if ((anchor = anchorView.getItemView()) != null) {
            if (bounds == null) {
                bounds = new Rect();
            }
            anchor.getGlobalVisibleRect(bounds);
            int left = bounds.left;
            offsetX = Math.max(5, left + anchor.getWidth() / 2 - viewHolder.get().getMeasuredWidth() / 2);
            if (anchor.getMeasuredWidth() != 0) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewHolder.get().getLayoutParams();
                // Params are built only on the first successful call. When params already exist,
                // only the left margin is moved to offsetX.
                if (layoutParams == null) {
                    layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.gravity = Gravity.BOTTOM;
                    // Gravity BOTTOM plus a bottom margin of the tab bar's height keeps the
                    // container just above the bottom tabs.
                    int tabBarMargin = (int)viewHolder.get().getResources().getDimension(R.dimen.bottom_tab_height);
                    layoutParams.setMargins((int) offsetX, 0, 0, tabBarMargin);
                }
                layoutParams.leftMargin = (int) offsetX;
                viewHolder.get().setLayoutParams(layoutParams);
                return true;
            }
        }
        return false;
    }

    @Override
    Rect getRect() {
        // Refreshes offsetX and bounds first so the predicted rectangle follows the anchor's
        // current place.
        updatePosition(anchor);
        Rect itemRect = new Rect();
        View guideItemView = viewHolder.get();
        Rect rect = new Rect();
        if (guideItemView != null && parent != null) {
            parent.getGlobalVisibleRect(rect);
            // When the container is not on screen yet, its rectangle is predicted to sit just
            // above the anchor, or above the parent's bottom if bounds was never set. For example,
            // offsetX 180, a 160 by 60 container and bounds.top 1700 give (180, 1640, 340, 1700).
            // A rectangle is returned, never null.
            if (!guideItemView.getGlobalVisibleRect(itemRect)) {
                itemRect.left = (int) offsetX;
                itemRect.right = (int) (offsetX + guideItemView.getMeasuredWidth());
                itemRect.top = bounds != null ? bounds.top - guideItemView.getMeasuredHeight() : rect.bottom - guideItemView.getMeasuredHeight();
                itemRect.bottom = itemRect.top + guideItemView.getMeasuredHeight();
            }
            Logger.d("GuideTag", "guideRect = " + itemRect + "    guide = " + getClass().getSimpleName());
        }
        return itemRect;
    }

    @Override
    protected boolean show() {
        if (parent != null && !isShown && !animating) {
            if (updatePosition(anchor)) {
                isShown = true;
                // Removing first keeps the container from being added twice, since addView throws
                // when the child already has a parent.
                parent.removeView(viewHolder.get());
                parent.addView(viewHolder.get());
                Animation anim = AnimationUtils.loadAnimation(context, R.anim.scale_up);
                viewHolder.get().startAnimation(anim);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        animating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animating = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                if (stateListener != null) {
                    stateListener.onGuideShow();
                }
                return true;
            }
        }
        return false;
    }

    protected void ensureContainer() {
        viewHolder.get();
    }

    public void dismiss(int reason) {
        // The reason is stored before the hide call so the fade-out's end reports it to the
        // listener.
        if (isShown && !animating && parent.indexOfChild(viewHolder.get()) >= 0 )    {
            dismissReason = reason;
            GuideManager.getInstance().hide(this);
        }
    }

    @Override
    protected void hide() {
        // GuideManager.hide calls markHidden whether or not this guard passes, so the guide can
        // leave the shown list while its container stays attached.
        if (isShown && !animating && parent.indexOfChild(viewHolder.get()) >= 0 ) {
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.fade_out);
            anim.setStartOffset(0);
            viewHolder.get().startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isShown = false;
                    animating = false;
                    // The container is detached only after the fade-out, so it remains visible and
                    // counted by isShowing during the animation.
                    parent.removeView(viewHolder.get());
                    if (dismissListener != null) {
                        dismissListener.onDismiss(dismissReason);
                    }
                    if (stateListener != null) {
                        stateListener.onGuideHide();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    public void dismissAfter(long delay) {
        // Posted on the container itself. When the delay expires, dismiss ignores the request if
        // the guide is no longer shown or is animating.
        viewHolder.get().postDelayed(new Runnable() {
            @Override
            public void run() {
                // reason code used for a timed dismissal
                dismiss(3);
            }
        }, delay);
    }

    public boolean isShowing() {
        // Both the attachment check and the flag must hold, so this is false during the scale-up
        // window before isShown is set and after the fade-out detaches the container.
        return parent.indexOfChild(viewHolder.get())>=0 && isShown;
    }

    public void setDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }
}
