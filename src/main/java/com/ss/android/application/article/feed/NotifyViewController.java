/*
 * Hides a notice by collapsing the notify row and sliding the banner up. Shows a notice by popping
 * the banner in and, when asked, expanding the row again. hide collapses the row first, animating
 * only while isShowing holds, and then slides the banner. showWithAnimation drops any pending
 * banner slide before showing the banner. heightAnimator is the state that animateHeight,
 * resetNotifyView and cancelAnimations share, so cancelAnimations leaves the next collapse to
 * build a fresh animator.
 */
package com.ss.android.application.article.feed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.TextView;

import com.ss.android.article.pagenewark.R;
import com.ss.android.uilib.util.ViewUtils;

/**
 * Controls two views: a collapsible notify row placed in a list, and the banner view passed to
 * hide and showWithAnimation. One heightAnimator is created on first use and reused until
 * cancelAnimations drops it.
 */
public class NotifyViewController {
    
    
    /**
     * Runs from notifyHeight to 0 over 200 ms. Its end callback sets the row to GONE only when the
     * run was not cancelled.
     */
    private ValueAnimator heightAnimator;
    
    private Context context;
    private View notifyView;
    /**
     * Pixel height of the expanded row. It is the start value of the collapse and the height that
     * resetNotifyView restores.
     */
    private int notifyHeight;
    
    public NotifyViewController(Context context){
        this.context = context;
        notifyHeight = this.context.getResources().getDimensionPixelOffset(R.dimen.notify_view_height);
    }
 
    /**
     * Created once on first call and returned on every later call. The row is full width, has zero
     * height and is GONE, so it takes no space until resetNotifyView
     * expands it.
     */
    public View getNotifyView() {
        if (notifyView == null) {
            notifyView = new View(context);
            notifyView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
            notifyView.setVisibility(View.GONE);
        }
        return notifyView;
    }
  
    public void hide(final View view) {
        
        // Runs before the banner check, so the row still collapses when the banner is null or
        // already hidden. It animates only while both the banner and the row are on screen;
        // otherwise it drops to 0 at once.
        animateHeight(isShowing(view));
        
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
         
        final TextView textView = (TextView)view.findViewById(R.id.notify_view_text);
        // Stops any earlier slide so the new one starts from where the banner stands now.
        view.animate().cancel();
        // Moves the banner up by its own height: a 120 px banner ends at translationY -120.
        view.animate().translationY(-view.getHeight()).setDuration(200L)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (textView != null) {
                            textView.setText("");
                        }
                        // The translation is reset after hiding, so the next show starts in place.
                        view.setVisibility(View.GONE);
                        view.setTranslationY(0f);
                    }
                }).start();
    }
    
    public boolean isShowing(View view) {
        // The banner must be shown, which also requires that its ancestors are visible. The row
        // must be VISIBLE and attached to a parent.
        return view != null && view.isShown() && notifyView != null && notifyView.getVisibility() == View.VISIBLE
                && notifyView.getParent() != null;
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void animateHeight(boolean animate) {
        // A row that getNotifyView never created, or one that is already GONE, is left alone.
        if (notifyView == null || notifyView.getVisibility() != View.VISIBLE) {
            return;
        }
        
        if (!animate) {
            // The height drops to 0 at once and the row becomes GONE, with no animator involved.
            ViewUtils.setLayoutSize(notifyView, -3, 0);
            ViewUtils.setVisibility(notifyView, View.GONE);
        } else {
            
            if (heightAnimator == null) {
                heightAnimator = ValueAnimator.ofInt(new int[]{notifyHeight, 0}).setDuration(200L);
                heightAnimator.addListener(new NotifyAnimations.AnimatorEndListener(notifyView, new NotifyAnimations.AnimationEndCallback() {
                    @Override
                    public void onAnimationDone(View view, Animator animation, boolean canceled) {
                        if (!canceled) {
                            ViewUtils.setVisibility(notifyView, View.GONE);
                        }
                    }
                }));
                heightAnimator.addUpdateListener(new NotifyAnimations.HeightUpdateListener(notifyView));
                heightAnimator.setInterpolator(new LinearInterpolator());
            } else {
                // Cancelling takes AnimatorEndListener's cancel path, so the row is not set to
                // GONE. The restart then runs again from notifyHeight.
                heightAnimator.cancel();
            }
            heightAnimator.start();
        }
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void resetNotifyView() {
        if (notifyView != null) {
            if (heightAnimator != null)  {
                // Cancel comes first: its end listener sets the height to 0, and only then is
                // notifyHeight restored. In the reverse order the row would be left collapsed.
                heightAnimator.cancel();
            }
            ViewUtils.setLayoutSize(notifyView, -3, notifyHeight);
            ViewUtils.setVisibility(notifyView, View.VISIBLE);
        }
    }
    
    /**
     * canRemove decides whether the collapsed row is expanded again under the new notice.
     */
    public void showWithAnimation(View view, View container, boolean canRemove) {
        if (container == null || view == null) {
            return;
        }
        
        // A hide still sliding the banner up must not end over this tip (its end clears the text
        // and hides the banner), as when a refresh answers within the slide.
        view.animate().setListener(null).cancel();
        view.setTranslationY(0f);
        ViewUtils.setVisibility(container, View.VISIBLE);
        ViewUtils.setVisibility(view, View.VISIBLE);

        // A 30 ms pop: the width scale grows from 95% to full while alpha rises from 0.7 to 1.
        ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(view, "ScaleX", new float[]{0.95F, 1.0F});
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", new float[]{0.7F, 1.0F});
        scaleAnimator.setInterpolator(new AccelerateInterpolator());
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(new Animator[]{scaleAnimator, alphaAnimator});
        animatorSet.setDuration(30L);
        animatorSet.start();
               
        if (canRemove) {
            resetNotifyView();
        }
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void cancelAnimations() {
        if (heightAnimator != null) {
            // The listeners are removed before the cancel, so the cancel does not reset the row's
            // height to 0. The row keeps its current height and visibility.
            heightAnimator.removeAllUpdateListeners();
            heightAnimator.removeAllListeners();
            heightAnimator.cancel();
            heightAnimator = null;
        }
    }
}
