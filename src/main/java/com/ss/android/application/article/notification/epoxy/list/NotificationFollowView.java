/*
 * Notification row with a follow button, built on NotificationView with its own merge layout.
 * initViews gives the button event params with follow_position set to notification_one_follower.
 * It also adds a log_extra_v1 string that FollowRequester builds from null, "0" and zero
 * arguments. setFollowing binds the button to a ConnectionInfo constructed from the one passed in.
 */
package com.ss.android.application.article.notification.epoxy.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import butterknife.BindView;

import com.ss.android.application.app.nativeprofile.follow.FollowButton;
import com.ss.android.application.app.nativeprofile.follow.FollowRequester;
import com.ss.android.application.social.ConnectionInfo;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.statistic.params.EventParams;

public class NotificationFollowView extends NotificationView {
    @BindView(R.id.notification_follow_btn) FollowButton follow;

    public NotificationFollowView(Context context) {
        super(context);
    }

    public NotificationFollowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotificationFollowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override  // com.ss.android.application.article.notification.epoxy.list.NotificationView
    protected int getLayout() {
        return R.layout.notification_follow_view_merge_cell;
    }

    @Override  // com.ss.android.application.article.notification.epoxy.list.NotificationView
    void initViews() {
        EventParams params = new EventParams(this.getClass());
        params.putString("follow_position", "notification_one_follower");
        FollowRequester.reportArticleEvent(params, null, "0", 0L, 0L, null);
        params.putString("log_extra_v1", FollowRequester.buildEventJson(null, "0", 0L, 0L, null));
        this.follow.setEventParamHelper(params);
    }

    public void setFollowing(ConnectionInfo info) {
        // The button is bound to a new ConnectionInfo built from info, not to info itself.
        this.follow.bindUser(new ConnectionInfo(info));
    }

    public void setFollowListener(View.OnClickListener listener) {
        // A null listener leaves the button's current listener in place.
        if(listener != null) {
            this.follow.setOnClickListener(listener);
        }
    }
}
