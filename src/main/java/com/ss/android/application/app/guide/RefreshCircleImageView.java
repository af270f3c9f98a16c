/*
 * Builds two scale animations for this image view: one pops it in and pulses it, the other shrinks
 * it away. Each builder returns a fresh AnimatorSet whose steps play in sequence. The show set
 * makes the view visible when its first step starts, and the hide set makes it invisible when it
 * ends. Each scale step applies its animated value to both axes on every frame.
 */
package com.ss.android.application.app.guide;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import com.ss.android.uilib.base.SSImageView;

import java.util.ArrayList;
import java.util.List;

public class RefreshCircleImageView extends SSImageView {
    public final static String TAG = RefreshCircleImageView.class.getSimpleName();

    private boolean shown = false;

    public RefreshCircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    /**
     * The scale runs from 0 to 0.9 over 400 ms, then after a pause rises to 1.0, falls to 0.9,
     * rises to 1.0 and falls to 0.9 in 150 ms steps, with a pause before each. The view ends at
     * scale 0.9.
     */
    private AnimatorSet getShowAnimatorSet() {
        ValueAnimator va1 = ValueAnimator.ofFloat(0.0f, 0.9f);
        va1.setDuration(400);
        va1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Visibility is turned on at the start of the first step only; the later pulse
                // steps leave it unchanged.
                RefreshCircleImageView.this.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        va1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value is the scale factor, applied equally to X and Y so the circle
                // keeps its shape.
                float value = (float) animation.getAnimatedValue();
                RefreshCircleImageView.this.setScaleX(value);
                RefreshCircleImageView.this.setScaleY(value);
            }
        });
        ValueAnimator va2 = ValueAnimator.ofFloat(0.9f, 1.0f);
        va2.setDuration(150);
        va2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                RefreshCircleImageView.this.setScaleX(value);
                RefreshCircleImageView.this.setScaleY(value);
            }
        });
        ValueAnimator va3 = ValueAnimator.ofFloat(1f, 0.9f);
        va3.setDuration(150);
        va3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                RefreshCircleImageView.this.setScaleX(value);
                RefreshCircleImageView.this.setScaleY(value);
            }
        });
        // This animator and va4 carry no update listener, so as steps they change nothing and only
        // hold the current scale. Each lasts its start delay (200 or 50 ms) plus ValueAnimator's
        // default 300 ms duration.
        ValueAnimator valueAlphaShow = ValueAnimator.ofFloat(0f, 1f);
        valueAlphaShow.setStartDelay(200);
        ValueAnimator va4 = ValueAnimator.ofFloat(0f, 1f);
        va4.setStartDelay(50);
        AnimatorSet set = new AnimatorSet();
        List<Animator> listAnimator = new ArrayList<>();
        // Each entry is a clone, so va2, va3 and va4 can appear several times as separate steps in
        // the sequence. Clones keep the update listeners, and the originals are never started
        // themselves.
        listAnimator.add(va1.clone());
        listAnimator.add(valueAlphaShow.clone());
        listAnimator.add(va2.clone());
        listAnimator.add(va4.clone());
        listAnimator.add(va3.clone());
        listAnimator.add(va4.clone());
        listAnimator.add(va2.clone());
        listAnimator.add(va4.clone());
        listAnimator.add(va3.clone());
        set.playSequentially(listAnimator);
        return set;
    }

    /**
     * Shrinks the view from full scale to zero over 400 ms in a one-step sequence, then marks it
     * INVISIBLE, which keeps its layout space.
     */
    private AnimatorSet getHideAnimatorSet() {
        ValueAnimator valueHide = ValueAnimator.ofFloat(1f, 0f);
        valueHide.setDuration(400);
        valueHide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                RefreshCircleImageView.this.setScaleX(value);
                RefreshCircleImageView.this.setScaleY(value);
            }
        });
        valueHide.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                RefreshCircleImageView.this.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        AnimatorSet set = new AnimatorSet();
        List<Animator> listAnimator = new ArrayList<>();
        listAnimator.add(valueHide);
        set.playSequentially(listAnimator);
        return set;
    }
}
