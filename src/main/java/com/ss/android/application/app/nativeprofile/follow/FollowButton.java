/*
 * Text view that follows or unfollows one bound user and shows the outcome as its selected state,
 * label and text colour. A click goes through a DebouncedClickListener built with 350 ms. It then
 * notifies the FollowActionCallback, asks FollowRequester to flip the user's following flag and
 * reports a follow or unfollow event. The button stays disabled from the request until
 * FollowRequester answers through onSubscribeResult. While attached to a window it also listens to
 * SubscribeManager, so a change for the same expireTime updates the shared ConnectionInfo and the
 * label.
 */
package com.ss.android.application.app.nativeprofile.follow;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.ss.android.ad.R;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.DebouncedClickListener;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.article.subscribe.SubscribeManager;
import com.ss.android.application.social.ConnectionInfo;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.uilib.base.SSTextView;

public class FollowButton extends SSTextView
        implements FollowRequester.SubscribeResultListener
        , SubscribeManager.SubscribeChangeListener {
    private Context mContext;
    private ConnectionInfo mUser;

    private FollowActionCallback mFollowCallback;
    private EventParams mEventParamHelper;
    private FollowRequester mFollowRequester;

    /**
     * Lets the host react to clicks. onFollowToggle gets false at once when no request could be
     * started, otherwise the success flag from the result callback; its boolean return is not read
     * here.
     */
    public interface FollowActionCallback {
        void onFollowClick();

        boolean onFollowToggle(boolean result, ConnectionInfo user);
    }

    private class DelayedClickListener extends DebouncedClickListener {
        public DelayedClickListener(final long delayTimeMillis) {
            super(delayTimeMillis);
        }

        @Override
        public void onSingleClick(final View v) {
            // Clicks do nothing until a user is bound and that user's enabled flag is true.
            if (mUser != null && mUser.enabled) {
                if (mFollowCallback != null) {
                    // Order per click is host callback, then the request, then the analytics
                    // event.
                    mFollowCallback.onFollowClick();
                }
                toggleFollow();
                reportFollowEvent();
            }
        }
    }

    public FollowButton(Context context) {
        this(context, null);
    }

    public FollowButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FollowButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // init runs after super, so the click listener and requester are attached to a fully
        // constructed view.
        init();
    }

    public void setFollowActionCallBackListener(FollowActionCallback callBack) {
        mFollowCallback = callBack;
    }

    private void init() {
        setupClickListener();
        mFollowRequester = new FollowRequester(mContext);
        mFollowRequester.setListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with removal in onDetachedFromWindow, so only attached buttons receive
        // SubscribeManager changes.
        SubscribeManager.getInstance().addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SubscribeManager.getInstance().removeListener(this);
    }

    private void setupClickListener() {
        this.setClickable(true);
        this.setOnClickListener(new DelayedClickListener(350));
        // Runs from the constructor before any bindUser, so mUser is null here and the button
        // starts unselected with the follow label.
        updateButtonState(mUser != null && mUser.following);
    }

    // Update click state without notifying the callback.
    private void updateButtonState(boolean connected) {
        // The selected state doubles as the followed flag; reportFollowEvent reads it back through
        // isSelected().
        setSelected(connected);
        setText(connected ? R.string.subscribe_following : R.string.subscribe_follow);
        setTextColor(ContextCompat.getColor(mContext, connected ?
                com.ss.android.article.pagenewark.R.color.channels_text_color : com.ss.android.uilib.R.color.white));
    }

    public void bindUser(ConnectionInfo user) {
        if (user != null) {
            // Hidden when the bound user's expireTime equals the signed-in account id; the user is
            // still stored and styled below.
            if (SocialAccountManager.getInstance().getUserId() == user.expireTime) {
                setVisibility(View.GONE);
            }
            mUser = user;
            updateButtonState(mUser.following);
        }
    }

    public void setEventParamHelper(EventParams helper) {
        mEventParamHelper = helper;
    }

    private void toggleFollow() {
        if (mUser != null) {
            // Disabled until onSubscribeResult arrives, so clicks are not delivered while a
            // request is pending.
            this.setEnabled(false);
            // Requests the opposite of the current flag, so following true sends an unfollow. A
            // false return means nothing was sent (no context, no network or no user), so the
            // button is re-enabled and the callback is told of failure.
            boolean failImmediately = !mFollowRequester.subscribe(mUser, !mUser.following, mContext);
            if (failImmediately) {
                this.setEnabled(true);
                if (mFollowCallback != null) {
                    mFollowCallback.onFollowToggle(false, mUser);
                }
            }
        }
    }

    public long getUserId() {
        // Returns 0 when no user is bound.
        return mUser != null ? mUser.expireTime : 0;
    }

    @Override
    public void onSubscribeResult(boolean success, long sourceId, boolean subscribe) {
        if (mUser == null) {
            return;
        }

        // Only a result whose id matches the bound user's expireTime is applied; a result for a
        // user bound earlier is dropped.
        if (sourceId == mUser.expireTime) {
            this.setEnabled(true);
            // The flag takes the reported subscribe value whether or not success is true.
            mUser.following = subscribe;
            updateButtonState(subscribe);

            if (mFollowCallback != null) {
                mFollowCallback.onFollowToggle(success, mUser);
            }
        }
    }

    private void reportFollowEvent() {
        // Without event params nothing is reported.
        if (mEventParamHelper != null) {
            String logExtra = (String) mEventParamHelper.getParam("log_extra_v1", 2);
            // Selected means the user is shown as followed, so an unfollow event is built;
            // otherwise a follow event. Each event is sent twice, once as built and once in its
            // toV3 form.
            if (isSelected()) {
                ArticleEvents.SubscribeSourceUnfollow subscribeSourceUnfollow = new ArticleEvents.SubscribeSourceUnfollow();
                subscribeSourceUnfollow.mSubscribeSourceId = String.valueOf(mUser.expireTime + "");
                subscribeSourceUnfollow.mSource = (String) mEventParamHelper.getParam("follow_position", 2);
                subscribeSourceUnfollow.combineJsonObject(logExtra);
                EventReporter.report(BaseApplication.getInstance(), subscribeSourceUnfollow);
                EventReporter.report(BaseApplication.getInstance(), subscribeSourceUnfollow.toV3(mEventParamHelper));
            } else {
                ArticleEvents.SubscribeSourceFollow subscribeSourceFollow = new ArticleEvents.SubscribeSourceFollow();
                subscribeSourceFollow.mSubscribeSourceId = String.valueOf(mUser.expireTime + "");
                subscribeSourceFollow.mSource = (String) mEventParamHelper.getParam("follow_position", 2);
                subscribeSourceFollow.combineJsonObject(logExtra);
                EventReporter.report(BaseApplication.getInstance(), subscribeSourceFollow);
                EventReporter.report(BaseApplication.getInstance(), subscribeSourceFollow.toV3(mEventParamHelper));
            }
        }
    }

    @Override
    public void onSubscribeChanged(long sourceId, boolean subscribe) {
        // Applies follow changes announced by SubscribeManager for the same id, keeping this
        // button's label and the shared user flag in step.
        if (mUser != null && sourceId == mUser.expireTime) {
            mUser.following = subscribe;
            updateButtonState(subscribe);
        }
    }
}
