/*
 * Collapses a view's height with two listeners on one int ValueAnimator. HeightUpdateListener
 * writes each animated value into the view's layout height. AnimatorEndListener pins the height at
 * 0 when the run ends and tells an AnimationEndCallback whether the run finished or was cancelled.
 * NotifyViewController attaches both listeners to an animator that runs from its row height to 0.
 */
package com.ss.android.application.article.feed;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

public class NotifyAnimations {
    public interface AnimationEndCallback {
        /**
         * canceled is true when reported from onAnimationCancel and false when reported from
         * onAnimationEnd, so a run reports at most once.
         */
        void onAnimationDone(View view, Animator animation, boolean canceled);
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class AnimatorEndListener implements  Animator.AnimatorListener {

        private AnimationEndCallback callback;
        private final View view;
        /**
         * Cleared at each start, so an animator that is reused after a cancel reports its next
         * normal end again.
         */
        private boolean canceled;
        
        public AnimatorEndListener(View view, AnimationEndCallback callback) {
            this.view = view;
            this.callback = callback;
        }
        
        @Override
        public void onAnimationStart(Animator animation) {
            canceled = false;
            
        }

        /**
         * Forces the height to 0 whatever the last animated value was, then reports canceled as
         * false unless the run was cancelled, which was already reported. Android calls this after
         * a cancel too, so a cancelled run also ends at height 0.
         */
        @Override
        public void onAnimationEnd(Animator animation) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = 0;
            view.setLayoutParams(layoutParams);
            if (callback != null && !canceled) {
                callback.onAnimationDone(view, animation, false);
            }
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // Set before the callback so that the onAnimationEnd which follows a cancel skips a
            // second report.
            canceled = true;
            if (callback != null) {
                callback.onAnimationDone(view, animation, true);
            }
        }
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class HeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        private final View view;
        /**
         * Taken once in the constructor. Each update changes this same object and sets it back, so
         * the view must already have layout params when the listener is built.
         */
        private final ViewGroup.LayoutParams layoutParams;
        
        public HeightUpdateListener(View view) {
            this.view = view;
            layoutParams = view.getLayoutParams();
        }
        
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The cast needs an int animator such as ValueAnimator.ofInt; a float animator would
            // throw ClassCastException here.
            layoutParams.height = (Integer) animation.getAnimatedValue();
            view.setLayoutParams(layoutParams);
        }
    }
}
