/*
 * Shows a short, non-interactive animated hint at the bottom of the screen. showPrompt passes the
 * package name from PermissionHelper to showForPackage. The AlertView base class is given the
 * window settings, a content view, and values for full screen, interactivity and display time.
 * WhiteListPromptView supplies a fade in, a fade out, and a gesture animation in which a hand
 * slides a switch to its on position.
 */
package com.ss.android.application.app.alert.rate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.permission.PermissionHelper;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.Logger;

public class WhiteListPrompt extends AlertView {

    private static final String TAG = WhiteListPrompt.class.getSimpleName();

    @Override
    protected WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        lp.type = WindowManager.LayoutParams.TYPE_TOAST;
        lp.gravity = Gravity.BOTTOM;
        return lp;
    }

    @Override
    public void showPrompt(Context context) {
        String targetPackageName = PermissionHelper.getTargetPackageName();
        if (TextUtils.isEmpty(targetPackageName)) {
            Logger.v(TAG, "showPrompt, targetPackageName is null, return");
        }

        showForPackage(context, targetPackageName);
    }

    @Override
    protected AlertViewContent createContentView(Context context) {
        return new WhiteListPromptView(context);
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected boolean isInteractive() {
        return false;
    }

    @Override
    protected int getDisplayDurationMs() {
        // Display time of 10,000 ms, that is, ten seconds.
        return 10000;
    }

    static class WhiteListPromptView extends AlertViewContent {

        private View rootView;

        private ImageView switchBtn;
        private ImageView switchBtnBg;
        private ImageView handView;
        private TextView appNameText;

        private Context context;

        public WhiteListPromptView(Context context) {
            super(context);
            this.context = context;

            initViews(context);
        }

        @Override
        void setOnLayoutChangeListener(LayoutChangeListener mLayoutChangeListener) {
        }

        private void initViews(Context context) {
            // Inflates with attach set to true, so the layout is added to this view and rootView
            // is this same container.
            rootView = LayoutInflater.from(context).inflate(R.layout.white_list_prompt, this, true);

            switchBtn = (ImageView) rootView.findViewById(R.id.switch_btn);
            switchBtnBg = (ImageView) rootView.findViewById(R.id.switch_btn_bg);
            handView = (ImageView) rootView.findViewById(R.id.hand);

            appNameText = (TextView) rootView.findViewById(R.id.app_name_text);
            appNameText.setText("BuzzVideo");
        }

        @Override
        void dimIn(final Runnable status) {
            Logger.v(TAG, "dimIn");

            setAlpha(0);
            setVisibility(View.VISIBLE);
            this.animate().alpha(1).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (status != null) {
                        status.run();
                    }
                }
            }).start();
        }

        @Override
        void dimOut(final Runnable status) {
            Logger.v(TAG, "dimOut");

            setAlpha(1);
            setVisibility(View.VISIBLE);
            this.animate().alpha(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    setVisibility(View.INVISIBLE);

                    if (status != null) {
                        status.run();
                    }
                }
            }).start();
        }

        @Override
        void playStarGestureAnim() {
            Logger.v(TAG, "starGestureAnim");

            int distance = (int) ViewUtils.dp2px(context, 18);
            ObjectAnimator switchAnim = ObjectAnimator.ofFloat(switchBtn, "TranslationX", 0, distance);
            ObjectAnimator handAnim = ObjectAnimator.ofFloat(handView, "TranslationX", 0, distance);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(switchAnim, handAnim);
            animatorSet.setDuration(300).setInterpolator(new AccelerateInterpolator());
            animatorSet.setStartDelay(1000);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    switchBtn.setImageResource(R.drawable.white_list_switch_checked);
                    switchBtnBg.setImageResource(R.drawable.white_list_switch_bg_checked);
                }
            });

            animatorSet.start();
        }
    }
}
