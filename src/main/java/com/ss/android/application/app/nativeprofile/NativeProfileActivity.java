/*
 * Hosts a NativeProfileFragment and hands it the launching intent's extras as its arguments,
 * reading "user_id" from them too. Touches are routed into the fragment before normal dispatch:
 * the GestureDetector reports flings, vertical moves are sent on as scroll deltas, and each
 * ACTION_DOWN decides whether slide-back is allowed. Back presses go to the fragment first, then
 * to the fragment back stack, then to the default handling.
 */
package com.ss.android.application.app.nativeprofile;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.detail.StatisticsSource;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.framework.statistic.event.ObservableEvent;

public class NativeProfileActivity extends AbsSlideBackActivity implements View.OnClickListener, StatisticsSource {
    private static String TAG = NativeProfileActivity.class.getSimpleName();

    private long userId = 0;
    private NativeProfileFragment profileFragment;

    private GestureDetector gestureDetector;
    /**
     * Flips the sign of velocityY before passing it on, so an upward fling (negative velocity)
     * reaches the fragment as a positive value; the fling counts as handled only when a fragment
     * exists.
     */
    private final GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean handled = false;
            if (profileFragment != null) {
                handled = true;
                profileFragment.handleFlingTouch((int) -velocityY, e2);
            }
            return handled;
        }
    };

    private View layoutView;
    /**
     * Holds the previous touch point, set on ACTION_DOWN and after each ACTION_MOVE, so every move
     * delta is measured from the last event.
     */
    private float lastX = 0;
    private float lastY = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.native_profile_activity);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle params = intent.getExtras();
            if (params != null) {
                // Defaults to 0 when the extras have no "user_id".
                userId = params.getLong("user_id", 0);
            }
        }

        layoutView = findViewById(R.id.native_profile_layout);
        gestureDetector = new GestureDetector(this, gestureListener);

        profileFragment = new NativeProfileFragment();
        // The fragment gets the whole extras bundle, "user_id" included, or null arguments when
        // there is no intent.
        Bundle args = (intent != null) ? intent.getExtras() : null;
        profileFragment.setArguments(args);
        // Unlike commit(), commitAllowingStateLoss() does not throw if the activity state has
        // already been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.native_profile_layout, profileFragment).commitAllowingStateLoss();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The detector sees every event before normal dispatch, and its result is ignored, so a
        // fling never stops the event from reaching the views.
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                // Slide-back is enabled only when the fragment claims the down point; it stays
                // fixed until the next ACTION_DOWN.
                if (isInsideProfileFragment(event.getX(), event.getY())) {
                    setSlideable(true);
                } else {
                    setSlideable(false);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(event.getX() - lastX);
                float dy = Math.abs(event.getY() - lastY);

                // A move counts as vertical when dy/dx exceeds 1, e.g. dx=3, dy=4 gives 1.33. The
                // dx==0 test avoids dividing by zero and also treats a move with no motion as
                // vertical.
                boolean verticalMove = dx == 0 || dy / dx > 1;
                if ((profileFragment != null) && verticalMove) {
                    // Sends lastY minus the current y, which is positive when the finger moves up,
                    // e.g. 500 then 480 gives 20.
                    profileFragment.handleScrollTouch(lastY - event.getY(), event);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;

            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    public boolean isInsideProfileFragment(float x, float y) {
        // With no fragment this returns false, so slide-back is disabled.
        return (profileFragment != null) ? profileFragment.shouldInterceptTouch(x, y) : false;
    }

    protected int getThemeMode() {
        return 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        boolean isHandled = false;
        if (profileFragment != null) {
            // The fragment consumes the press first; the back stack is popped only when it
            // declines.
            isHandled = profileFragment.onBackPressed();
        }
        if (!isHandled) {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStackImmediate();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Logs any exception thrown by super.onDestroy() instead of letting it propagate.
        try {
            super.onDestroy();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void onOffsetChanged(float y) {

    }

    @Override
    public void onCommentAdded(CommentItem commentItem) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public ObservableEvent getSourceParam() {
        return null;
    }

    @Override
    public void onListRefresh() {

    }

    @Override
    public ObservableEvent getStatisticEvent(boolean onlyDetailParams) {
        return null;
    }
}
